/*
 * Abstract base that holds one immutable double value for sample subclasses.
 */
package org.sollerel.BelraRo.info;

public abstract class SampleBase {
    public SampleBase(double value) {
        this.value = value;
    }

    public final double value;
}
