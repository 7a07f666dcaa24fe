package org.sollerel.BelraRo.navig

import android.app.AlertDialog
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.gms.internal.mlkit_vision_barcode.vd
import com.google.gson.internal.h_2
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.CallbackClickListener
import org.sollerel.BelraRo.config.GenericDialogClickListener
import org.sollerel.BelraRo.live.ValidationWatcher

internal suspend fun TaskImportController.showTaskCodeInput() {
    val taskCode = suspendCoroutine<String?> { cont ->
        val view = activity.layoutInflater.inflate(R.layout.taskcode_download, null, false)
        val input = vd.p(view, R.id.input) as EditText?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.input))
        val binding = h_2(view as LinearLayout, input, 9)
        AlertDialog.Builder(activity)
            .setNegativeButton(R.string.dlgCancel, CallbackClickListener(10, cont))
            .setOnCancelListener(CancelContinuationListener(2, cont))
            .setPositiveButton(R.string.dlgDownload, GenericDialogClickListener(cont, binding, 2))
            .setTitle(R.string.navCompLoadTaskCode)
            .setMessage(R.string.navCompLoadTaskCodeMsg)
            .setView(binding.e as LinearLayout)
            .create()
            .run {
                show()
                getButton(AlertDialog.BUTTON_POSITIVE).let { okButton ->
                    okButton.isEnabled = false
                    (binding.h as EditText).addTextChangedListener(ValidationWatcher(okButton, 2, binding))
                }
            }
    }
    if (taskCode != null)
        withContext(Dispatchers.IO) {
            fetchTaskCode(taskCode)
        }
}
