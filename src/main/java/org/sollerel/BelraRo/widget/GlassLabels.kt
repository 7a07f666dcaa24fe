package org.sollerel.BelraRo.widget

import org.sollerel.BelraRo.activelook.glasslib.Layout

/**
 * The fixed layout actions of the screen widgets on the glasses (the shrinker had merged them
 * as labels.SensorLabels): each blanks its area, behind a missing value, an empty text, and
 * the header and sub-header rows that the text lines are then drawn over.
 */
object GlassLabels {
    /**
     * All four actions are alike: each only sets the background to level 0.
     */
    @JvmField
    val noValueAction: (Layout) -> Unit = { it.setBackground(0) }

    @JvmField
    val emptyTextAction: (Layout) -> Unit = { it.setBackground(0) }

    @JvmField
    val textHeaderAction: (Layout) -> Unit = { it.setBackground(0) }

    @JvmField
    val textSubHeaderAction: (Layout) -> Unit = { it.setBackground(0) }
}
