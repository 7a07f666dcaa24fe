/*
 * Abstract sample that adds a kind code, a boxed tag that may be null, a weight and an index to
 * the inherited value.
 */
package org.sollerel.BelraRo.info;

public abstract class TypedSample extends SampleBase {

    public final int kind;
    public final Double tag;
    public final double weight;
    public final int index;

    public TypedSample(int kind, Double tag, double weight, double value, int index) {
        super(value);
        this.kind = kind;
        this.tag = tag;
        this.weight = weight;
        this.index = index;
    }
}
