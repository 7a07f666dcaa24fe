/*
 * Holds a flight's altitude and climb data: six TimeSeries histories, the last and highest
 * altitude, and TreeMaps kept sorted by ascending band key. Nothing in this class fills them;
 * reset returns every field to empty or null.
 */
package org.sollerel.BelraRo.info;

public final class VarioData {
  public final TimeSeries gpsSamples = new TimeSeries();
  public final TimeSeries baroSamples = new TimeSeries();
  public final TimeSeries climbSamples = new TimeSeries();
  public final TimeSeries verticalSamples = new TimeSeries();
  public final TimeSeries pressureSamples = new TimeSeries();
  public final TimeSeries filterSamples = new TimeSeries();
  public Double lastAltitude;

  // Statistics of the flight per altitude band of 100 m
  public Double maxAltitude;
  /**
   * Values are Unit, so this map serves as a sorted set of band keys.
   */
  public final java.util.TreeMap<Long, kotlin.Unit> altitudeBands = new java.util.TreeMap<>();
  public final java.util.TreeMap<Long, Double> varioByAltitude = new java.util.TreeMap<>();
  public final java.util.TreeMap<Long, Double> speedByAltitude = new java.util.TreeMap<>();
  public final java.util.TreeMap<Long, PressureInfo> windByAltitude = new java.util.TreeMap<>();
  public final java.util.TreeMap<Long, Long> climbTimeByAltitude = new java.util.TreeMap<>();
  public final java.util.TreeMap<Long, Double> climbByAltitude = new java.util.TreeMap<>();

  /**
   * Any field added above must be cleared here too, or it keeps its data through a reset.
   */
  public final void reset() {
    this.baroSamples.clear();
    this.gpsSamples.clear();
    this.climbSamples.clear();
    this.pressureSamples.clear();
    this.verticalSamples.clear();
    this.filterSamples.clear();
    this.lastAltitude = null;
    this.maxAltitude = null;
    this.altitudeBands.clear();
    this.varioByAltitude.clear();
    this.speedByAltitude.clear();
    this.windByAltitude.clear();
    this.climbTimeByAltitude.clear();
    this.climbByAltitude.clear();
  }
}
