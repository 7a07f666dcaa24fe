package org.sollerel.BelraRo.config

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.info.VarioProfileConfig
import java.io.File

/**
 * Save button of the sound profile export dialog: writes the profile being edited (or the stored
 * custom one) as JSON into the SoundProfiles directory under the name typed.
 */
class SoundProfileExportListener(
    private val nameEdit: EditText,
    private val activity: FragmentActivity,
    private val view: View,
    private val dialog: DialogFragment
) : DialogInterface.OnClickListener {

    /**
     * Forbidden characters are replaced before trimming. A name that ends up empty writes nothing.
     * The extension is added only when missing ("alps" becomes "alps.xcvsp"), and a file of the
     * same name is overwritten.
     */
    override fun onClick(d: DialogInterface?, which: Int) {
        var name = sanitizeFileName(nameEdit.text.toString()).trim()
        if (name.isEmpty()) return
        if (!name.endsWith(".xcvsp")) name += ".xcvsp"
        // Outside SoundCustomizationActivity, the stored custom profile is written instead.
        val profile = (activity as? SoundCustomizationActivity)?.profile ?: AppConfig.customSoundProfile.value
        try {
            val dir = AppConfig.getDirectory("SoundProfiles")
            dir.mkdirs()
            val file = File(dir, name)
            file.writeText(VarioProfileConfig.JSON.encodeToString(VarioProfileConfig.serializer(), profile))
            Toast.makeText(activity, activity.getString(R.string.customSoundExported, file.absolutePath), Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            // Any failure, including a directory that could not be created, shows only the
            // exception text.
            Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /** Replaces the characters a file name may not hold. */
        @JvmStatic
        fun sanitizeFileName(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|\\u0000-\\u001f]"), "_")
    }
}
