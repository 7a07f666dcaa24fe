package org.sollerel.BelraRo.info;

// Tone strategy: turns a climb rate into tones and pauses played through a
// PlaySoundReference.
public interface ToneGenerator {
  /**
   * Called once per loop pass of the sound thread with the latest climb rate.
   */
  void emit(double climbRate, PlaySoundReference player);
}
