/*
 * Wraps a view that must itself be the VerticalLabeledSeekbar: bind checks the view's type and
 * keeps it as root, and both the field and getRoot return that same view.
 */
package org.sollerel.BelraRo.live;

import android.view.View;

import org.sollerel.BelraRo.ui.VerticalLabeledSeekbar;

/** Layout vertical_labeled_seekbar (one VerticalLabeledSeekbar), as view binding would hold it. */
public final class VerticalLabeledSeekbarBinding {
    public final VerticalLabeledSeekbar root;

    private VerticalLabeledSeekbarBinding(VerticalLabeledSeekbar root) {
        this.root = root;
    }

    public static VerticalLabeledSeekbarBinding bind(View view) {
        // A view of any other type, or null, ends in a NullPointerException rather than a cast
        // failure.
        if (!(view instanceof VerticalLabeledSeekbar)) {
            throw new NullPointerException("rootView is not a VerticalLabeledSeekbar");
        }
        return new VerticalLabeledSeekbarBinding((VerticalLabeledSeekbar) view);
    }

    public VerticalLabeledSeekbar getRoot() {
        return root;
    }
}
