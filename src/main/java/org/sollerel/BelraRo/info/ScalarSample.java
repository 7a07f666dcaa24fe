/*
 * Concrete sample that carries only the value held by SampleBase.
 */
package org.sollerel.BelraRo.info;

public final class ScalarSample extends SampleBase{
    public ScalarSample(double value) {
        super(value);
    }
}
