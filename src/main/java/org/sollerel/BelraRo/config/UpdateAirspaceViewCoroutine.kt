/*
 * Fills an airspace list row with a count description and sets whether its checkbox is enabled. It
 * also lists up to four parse errors in the errors view and makes that view visible.
 */
package org.sollerel.BelraRo.config

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.airspace.Airspace
import org.sollerel.BelraRo.airspace.ParseError

internal fun updateAirspaceView(view: View, airspaces: ArrayList<Airspace>, errors: ArrayList<ParseError>) {
    val checkbox = view.findViewById<CheckBox>(R.id.checkbox)
    val description = view.findViewById<TextView>(R.id.description)
    val errorsView = view.findViewById<TextView>(R.id.errors)

    if (airspaces.size == 0) {
        description.setText(R.string.airspaceNoAirspaces)
        // With no airspaces, the checkbox is enabled only if it is already checked; otherwise its
        // enabled state is left unchanged.
        if (checkbox.isChecked) {
            checkbox.isEnabled = true
        }
    } else {
        checkbox.isEnabled = true
        description.text = AppConfig.getString(R.string.airspaceNAirspaces).format(airspaces.size)
    }
    // With no errors, the errors view is not touched.
    if (errors.size > 0) {
        var es = ""
        // With six errors, entries 0 to 2 are shown and slot 3 reads as 3 more. With exactly four
        // errors, all four are shown.
        for (idx in 0 until 4) {
            if (idx >= errors.size) break
            if (idx > 0) es += "\n"
            es += if (idx == 3 && idx != errors.size - 1) {
                AppConfig.getString(R.string.airspaceNMoreErrors).format(errors.size - idx)
            } else {
                // A negative line number drops the "line" prefix.
                if (errors[idx].line >= 0) "line %d: %s".format(
                    errors[idx].line,
                    errors[idx].message
                ) else errors[idx].message
            }
        }
        errorsView.text = es
        errorsView.visibility = View.VISIBLE
    }
}
