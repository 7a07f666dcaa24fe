/*
 * Final class with no declared members, so it holds no state.
 */
package org.sollerel.BelraRo.live;

public final class LiveEmptyHolder {
}
