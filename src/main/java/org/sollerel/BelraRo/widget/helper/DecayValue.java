/*
 * Decays a value exponentially over time and snaps it to zero once its magnitude falls below a
 * threshold.
 */
package org.sollerel.BelraRo.widget.helper;

/** Helper class for value decaying in time. */
public final class DecayValue {
  public float rate, threshold, value;

  public DecayValue() {
    this.rate = -4.2f;
    this.threshold = 31.25f;
  }

  public DecayValue(float rate, float threshold, float value) {
    this.rate = rate;
    this.threshold = threshold;
    this.value = value;
  }

  public float step(long dtMillis) {
    float previous = this.value;
    // With the default rate −4.2, one second multiplies by about 0.015: 1000 becomes about 15,
    // which is below 31.25, so the value snaps to 0 while the returned change stays about −985.
    this.value *= Math.exp(dtMillis / 1000.0f * rate);
    float dv = this.value - previous;
    boolean thresholdReached = Math.abs(this.value) < this.threshold;
    if (thresholdReached) this.value = 0;
    return dv;
  }
}
