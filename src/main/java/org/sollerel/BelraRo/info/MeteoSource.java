/*
 * Two weather data sources, METEO and METAR.
 */
package org.sollerel.BelraRo.info;

public enum MeteoSource {METEO, METAR}
