/*
 * Declares no fields or methods. Its only content is the marker interface it implements.
 */
package org.sollerel.BelraRo.live;

import org.sollerel.BelraRo.util.DontObfuscate;

public class LiveBadVersion implements DontObfuscate {
}
