package org.sollerel.BelraRo.navig

import androidx.appcompat.app.j_2
import androidx.appcompat.app.k_2
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.DialogClickListener

internal suspend fun showImportErrorDialog(activity: WaypointsActivity, e: Exception): k_2 {
    return j_2(activity)
        .A(android.R.drawable.ic_dialog_info)
        .J(R.string.wptActionImportTitle)
        .D(e.toString())
        .F(R.string.dlgOk, DialogClickListener(29))
        .M()
}
