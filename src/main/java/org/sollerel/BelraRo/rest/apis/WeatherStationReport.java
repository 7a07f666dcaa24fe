/*
 * Gson model of one weather station reading. It holds a name, an ISO time that ISODateAdapter
 * parses into an Instant, and position and pressure as boxed Doubles that stay null when absent.
 */
package org.sollerel.BelraRo.rest.apis;

import androidx.annotation.Keep;

import java.time.Instant;

import org.sollerel.BelraRo.airspace.xcgson.ISODateAdapter;

@Keep
public final class WeatherStationReport {
    private String name;
    @com.google.gson.annotations.JsonAdapter(ISODateAdapter.class)
    private Instant timestamp;
    private Double lat;
    private Double lon;
    private Double pressure;

    public final String getName() {
        return this.name;
    }

    public final Instant getTimestamp() {
        return this.timestamp;
    }

    public final Double getLat() {
        return this.lat;
    }

    public final Double getLon() {
        return this.lon;
    }

    public final Double getPressure() {
        return this.pressure;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setTimestamp(Instant timestamp) {
        this.timestamp = timestamp;
    }

    public final void setLat(Double lat) {
        this.lat = lat;
    }

    public final void setPressure(Double pressure) {
        this.pressure = pressure;
    }
}
