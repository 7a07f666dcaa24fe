package org.sollerel.BelraRo.config.frags

import org.sollerel.BelraRo.R

import unnamed.BasePreferenceFragment
import unnamed.DebugPreferenceAction

class TestingDebugFragment : BasePreferenceFragment() {

    override fun createPreferences(rootKey: String?) {
        inflatePreferences(R.xml.preferences_testing_debug, rootKey)

        val prefShareLogFile = findPref("_shareLogFile")!!
        prefShareLogFile.k = DebugPreferenceAction(this, 0)

        val prefShowLastExits = findPref("_lastExits")!!
        prefShowLastExits.k = DebugPreferenceAction(this, 1)

        val reprocessBootstraps = findPref("Testing.OEMReprocessBootstraps")!!
        reprocessBootstraps.k = DebugPreferenceAction(this, 2)

        val prefManualTakeoff = findPref("Testing.ManualTakeoff")!!
        prefManualTakeoff.k = DebugPreferenceAction(this, 3)

        // Show application version
        val prefVersion = findPref("Testing.Version")!!
        prefVersion.F(requiredContext().packageManager.getPackageInfo(requiredContext().packageName, 0).versionName)
    }
}
