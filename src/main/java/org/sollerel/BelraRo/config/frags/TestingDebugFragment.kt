/*
 * Builds the testing and debug screen. After the layout is inflated, four entries get
 * DebugPreferenceAction click handlers told apart by index 0 to 3, and the version entry shows the
 * installed package's version name.
 */
package org.sollerel.BelraRo.config.frags

import org.sollerel.BelraRo.R

import org.sollerel.BelraRo.config.frags.DebugPreferenceAction

class TestingDebugFragment : BasePreferenceFragment() {

    override fun createPreferences(rootKey: String?) {
        inflatePreferences(R.xml.preferences_testing_debug, rootKey)

        // Each !! needs its key to exist in the layout; a missing one throws while the screen is
        // built.
        val prefShareLogFile = findPref("_shareLogFile")!!
        prefShareLogFile.onPreferenceClickListener = DebugPreferenceAction(this, 0)

        val prefShowLastExits = findPref("_lastExits")!!
        prefShowLastExits.onPreferenceClickListener = DebugPreferenceAction(this, 1)

        val reprocessBootstraps = findPref("Testing.OEMReprocessBootstraps")!!
        reprocessBootstraps.onPreferenceClickListener = DebugPreferenceAction(this, 2)

        val prefManualTakeoff = findPref("Testing.ManualTakeoff")!!
        prefManualTakeoff.onPreferenceClickListener = DebugPreferenceAction(this, 3)

        // Show application version
        val prefVersion = findPref("Testing.Version")!!
        // Flags 0 request basic package info only, and a null versionName leaves the summary
        // empty.
        prefVersion.setSummary(requiredContext().packageManager.getPackageInfo(requiredContext().packageName, 0).versionName)
    }
}
