package org.sollerel.BelraRo.ui;

/** A listener of a value slider (IntSeek: IntValueListener, ZoomSeek: ZoomListener). */
public interface ValueChangeListener {
}
