/*
 * Builds one vertical labeled seekbar for each entry of SoundCustomizationActivity.SEEKBAR_VALUES
 * and returns them in the same order. Each seekbar is labeled with its value rounded by
 * UnitFormatter2.formatterC. Each one gets a SoundValueChangeHandler that holds its index, so a
 * change on seekbar i edits the profile point for SEEKBAR_VALUES[i]. A click on the bound value
 * label passes the seekbar to a ViewClickHandler.
 */
package org.sollerel.BelraRo.config

import android.widget.TextView
import app.ui.clicks.ViewClickHandler
import labels.ValueLabels
import org.sollerel.BelraRo.live.FlarmDao
import org.sollerel.BelraRo.ui.VerticalLabeledSeekbar
import org.sollerel.BelraRo.util.UnitFormatter2

internal class CreateSeekbarsFunction(private val activity: SoundCustomizationActivity) :
    () -> Array<VerticalLabeledSeekbar?> {
    override fun invoke(): Array<VerticalLabeledSeekbar?> {
        // Create the seekbars
        val seekbars: Array<VerticalLabeledSeekbar?> = arrayOfNulls(SoundCustomizationActivity.SEEKBAR_VALUES.size)

        for (i in SoundCustomizationActivity.SEEKBAR_VALUES.indices) {
            val valueText: String =
                UnitFormatter2.formatterC.round(SoundCustomizationActivity.SEEKBAR_VALUES[i].toDouble()).text

            val newSeekbar = VerticalLabeledSeekbar(activity, null)
            newSeekbar.label.setText(valueText)
            newSeekbar.setValueToLabel(ValueLabels.SEEKBAR_LABEL)
            newSeekbar.setOnValueChangeListener(
                SoundValueChangeHandler(
                    activity,
                    i
                )
            )

            (FlarmDao.bind(newSeekbar.view).valueLabel as TextView).setOnClickListener(
                ViewClickHandler(
                    activity,
                    3,
                    newSeekbar
                )
            )

            newSeekbar.vsb

            // The slot index is the same i that the handler holds, so array order must match
            // SEEKBAR_VALUES.
            seekbars[i] = newSeekbar
        }
        return seekbars
    }
}
