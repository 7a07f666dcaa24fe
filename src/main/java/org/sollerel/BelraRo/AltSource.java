/*
 * Enum with two constants and no fields; its explicit constructor does nothing.
 */
package org.sollerel.BelraRo;

public enum AltSource {
  SENSOR,
  IGC;

  AltSource() {
  }
}
