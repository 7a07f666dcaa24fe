/*
 * Plain holder of two package-private strings, iso and name, with no behavior.
 */
package org.sollerel.BelraRo.live;

import org.sollerel.BelraRo.util.DontObfuscate;

public class LiveFlightCountry implements DontObfuscate {
    String iso;
    String name;
}
