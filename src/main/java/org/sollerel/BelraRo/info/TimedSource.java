/*
 * Holds the configured location, converted with toPlanar at construction; lastTime is -1 until
 * set.
 */
package org.sollerel.BelraRo.info;

import geodesy.LonLat;

import org.sollerel.BelraRo.config.AppConfig;

public final class TimedSource {
  public long lastTime = -1;
  public LonLat source;

  public TimedSource() {
    this.source = AppConfig.getLocation();
    this.source.toPlanar();
  }
}
