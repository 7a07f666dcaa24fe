/*
 * Pairs a spinner label with an int value; toString returns the label, so adapters display the
 * label.
 */
package org.sollerel.BelraRo.config;

/**
 * Labelled value shown in a spinner
 */
public final class SpinnerEntry {
    public SpinnerEntry(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public final String label;
    public final int value;

    @Override
    public final String toString() {
        return label;
    }
}
