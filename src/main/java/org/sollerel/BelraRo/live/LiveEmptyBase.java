/*
 * Abstract class with no declared members, so it adds no state or behaviour.
 */
package org.sollerel.BelraRo.live;

public abstract class LiveEmptyBase {
}
