package org.sollerel.BelraRo.info;

public final class VarioData {
  public final DraggingState gpsSamples = new DraggingState();
  public final DraggingState baroSamples = new DraggingState();
  public final DraggingState climbSamples = new DraggingState();
  public final DraggingState verticalSamples = new DraggingState();
  public final DraggingState pressureSamples = new DraggingState();
  public final DraggingState filterSamples = new DraggingState();
  public Double lastAltitude;

  public final void reset() {
    this.baroSamples.clear();
    this.gpsSamples.clear();
    this.climbSamples.clear();
    this.pressureSamples.clear();
    this.verticalSamples.clear();
    this.lastAltitude = null;
  }
}
