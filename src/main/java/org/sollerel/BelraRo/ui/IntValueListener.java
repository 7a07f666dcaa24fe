package org.sollerel.BelraRo.ui;

/** Hears the value an IntSeek was set to. */
public interface IntValueListener extends ValueChangeListener {
    /**
     * Called with the value itself, as a plain int.
     */
    void onValueChanged(int value);
}
