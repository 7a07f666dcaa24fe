/*
 * Pairs an option's integer number, boxed on construction, with a weight that is stored without a
 * null check.
 */
package org.sollerel.BelraRo.tracklog;

public final class OptionValue {
    public final Integer number;
    public final Float weight;

    public OptionValue(int i, Float f) {
        this.number = Integer.valueOf(i);
        this.weight = f;
    }
}
