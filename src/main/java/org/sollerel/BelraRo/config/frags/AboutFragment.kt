/*
 * Fills the About settings screen from the package manager, AppConfig and the API level. On
 * creation it inflates the about preferences and sets summaries for the version, pro status and
 * data directory entries. It attaches an AboutClickListener with a distinct index from 0 to 3 to
 * each of these and to the changelog entry. Every lookup uses !!, so a key missing from the XML
 * throws during creation.
 */
package org.sollerel.BelraRo.config.frags

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import androidx.preference.Preference
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import androidx.core.content.pm.PackageInfoCompat
import kotlinx.coroutines.MainScope

@SuppressLint("HardwareIds")
class AboutFragment : BasePreferenceFragment() {

    var pendingVersionCode = 0
    var lastUpdateTime = 0L

    val coroutineHelper = MainScope()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_about, rootKey)

        // version num
        run {
            val version = findPreference<Preference>("About.VersionText")!!
            val pi = requireContext()
                .packageManager
                .getPackageInfo(requireContext().packageName, 0)
            // From Android P on, the long version code is read through PackageInfoCompat. Older
            // releases fall back to the int versionCode field. So versionName 2.1 with code 57
            // shows as "2.1 (VC 57)".
            val vc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageInfoCompat.getLongVersionCode(pi) else pi.versionCode
            version.summary = pi.versionName + " (VC $vc)"
            version.onPreferenceClickListener = AboutClickListener(this, 0)
        }

        // pro version num
        run {
            // Pro users see the text returned by AppConfig.proTexts(). All others get the
            // prefAboutProNo string resource.
            val summaryText = if (AppConfig.isPro())
                AppConfig.proTexts()
            else AppConfig.getString(R.string.prefAboutProNo)
            val proText = findPreference<Preference>("About.ProText")!!
            proText.summary = summaryText
            proText.onPreferenceClickListener = AboutClickListener(this, 1)
        }

        // changelog
        run {
            val changelog = findPreference<Preference>("About.Changelog")!!
            changelog.onPreferenceClickListener = AboutClickListener(this, 2)
        }

        // data dir (android >= 10)
        run {
            // The shown path depends only on the API level. Android 10 (Q) and later get the
            // app-specific folder under Android/data; older releases get a top-level folder.
            val dataDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                "/Android/data/org.sollerel.BelraRo/files" else
                "/BelraRo"
            val descPref = findPreference<Preference>("About.DataDir")!!
            descPref.summary = dataDir
            descPref.onPreferenceClickListener = AboutClickListener(this, 3)
        }
    }
}
