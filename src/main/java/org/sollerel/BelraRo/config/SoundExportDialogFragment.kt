package org.sollerel.BelraRo.config

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.sollerel.BelraRo.R

/**
 * Dialog for exporting a sound profile. It prefills a file-name field with a dated default and
 * wires the save button to SoundProfileExportListener. That listener receives the field, the
 * activity, the inflated view and this fragment. Cancel only closes the dialog.
 */
class SoundExportDialogFragment : DialogFragment() {
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val activity: FragmentActivity? = this.activity
		if (activity != null) {
			val builder = AlertDialog.Builder(activity)
			// The US locale gives the yyyy-MM-dd date plain ASCII digits whatever the device
			// language. The time zone is the device default.
			val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
			sdf.timeZone = TimeZone.getDefault()
			val name = String.format("sound_profile_%s%s", sdf.format(Date()), ".xcvsp")
			// The default name is sanitized and trimmed before it is shown, so the user starts
			// from a name the listener's own sanitizing accepts.
			val sanitizedName = SoundProfileExportListener.sanitizeFileName(name).trim()

			val inflater: LayoutInflater = activity.layoutInflater
			val view = inflater.inflate(R.layout.navigation_competition_save_as, null)
			builder.setView(view)
			val et = view.findViewById<EditText>(R.id.filename)
			et.setText(sanitizedName)
			builder.setTitle(R.string.customSoundExportFileTitle)
			builder.setPositiveButton(
				R.string.dlgSave,
				SoundProfileExportListener(et, activity, view, this)
			)
			builder.setNegativeButton(R.string.dlgCancel, null)
			return builder.create()
		}
		// Reached only when the fragment has no activity when the dialog is created.
		throw IllegalStateException("Activity cannot be null")
	}
}
