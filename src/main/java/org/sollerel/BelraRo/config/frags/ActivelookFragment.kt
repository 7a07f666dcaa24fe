/*
 * Drives the ActiveLook settings screen. onCreatePreferences inflates it, keeps four entries in
 * fields, and attaches ActivelookClickListener instances with indices 0 to 3 to the old-firmware,
 * reset, device and designer entries. updateSummaries builds the device summary, firmware notice,
 * connection info and battery level from AppConfig. It hides the device-specific entries when no
 * device id is stored. The fragment listens to AppConfig from onStart to onStop and reruns
 * updateSummaries on any change, then once more on stopping.
 */
package org.sollerel.BelraRo.config.frags

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.VolumePreference
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.ProLabel

class ActivelookFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    lateinit var prefActiveLookDevice: Preference
    lateinit var prefActiveLookDeviceInfo: Preference
    lateinit var prefActiveLookBattery: Preference
    lateinit var prefActiveLookOldFw: Preference

    override fun onStart() {
        AppConfig.registerListener(this)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        AppConfig.unregisterListener(this)
        updateSummaries()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_activelook, rootKey)

        prefActiveLookDevice = findPreference("_activelook.device")!!
        prefActiveLookDevice.onPreferenceClickListener = ActivelookClickListener(this, 2)

        findPreference<Preference>("_activelook.designer")!!.apply {
            title = ProLabel.get(requireContext(), R.string.prefActiveLookDesigner, false)
            onPreferenceClickListener = ActivelookClickListener(this@ActivelookFragment, 3)
        }

        prefActiveLookDeviceInfo = findPreference("_activelook.info")!!
        prefActiveLookBattery = findPreference("_activelook.battery")!!

        prefActiveLookOldFw = findPreference<Preference>("_activelook.oldfw")!!.apply {
            onPreferenceClickListener = ActivelookClickListener(this@ActivelookFragment, 0)
        }

        findPreference<Preference>("_activelook.reset")!!.apply {
            onPreferenceClickListener = ActivelookClickListener(this@ActivelookFragment, 1)
        }

        updateSummaries()
    }

    /**
     * Besides the four fields, each call looks up six entries by key. Every !! throws if one of
     * them is missing from the layout.
     */
    fun updateSummaries() {
        val deviceId = AppConfig.activeLookDeviceId
        // An empty stored id counts as no device registered; any other value counts as a device.
        val noDevice = deviceId.value() == ""
        val hasDevice = !noDevice
        if (hasDevice) {
            val isOldFw = AppConfig.oldFirmware.value()
            // The old-firmware notice appears only when a device is registered and the flag is
            // set. In every other case it is hidden.
            if (isOldFw) {
                prefActiveLookOldFw.setSummary(R.string.prefActiveLookOldFwDescription)
                prefActiveLookOldFw.isVisible = true
            } else {
                prefActiveLookOldFw.setSummary(R.string.dlgOk)
                prefActiveLookOldFw.isVisible = false
            }
            // we have a device id
            val name = AppConfig.deviceName.value()
            val id = deviceId.value()
            // A name N and id X give the summary "N (X)".
            prefActiveLookDevice.summary = String.format("%s (%s)", name, id)
        } else {
            // no device registered
            prefActiveLookDevice.summary = ""
            prefActiveLookOldFw.summary = ""
            prefActiveLookOldFw.isVisible = false
        }

        val info = AppConfig.deviceInfo.value()
        // Connection state rests only on the stored device info text, independent of the device
        // id. Empty text shows the disconnected string and clears the battery summary.
        val noInfo = info == ""

        if (noInfo) {
            prefActiveLookDeviceInfo.setSummary(R.string.prefActiveLookDisconnected)
            prefActiveLookBattery.summary = ""
        } else {
            prefActiveLookDeviceInfo.summary = info
            // If TrackService has no info or no glass manager, the battery reads "0%", the same as
            // a real level of 0.
            prefActiveLookBattery.summary = String.format("%d%%", TrackService.getInfo()?.glassManager?.batteryLevel ?: 0)
        }

        findPreference<VolumePreference>(AppConfig.activeLookVolume1.key)!!.apply {
            isVisible = hasDevice
        }
        findPreference<SwitchPreferenceCompat>(AppConfig.activeLookDesigner.key)!!.apply {
            isVisible = hasDevice
        }
        findPreference<VolumePreference>(AppConfig.activeLookVolume2.key)!!.apply {
            isVisible = hasDevice
        }
        findPreference<VolumePreference>(AppConfig.activeLookVolume3.key)!!.apply {
            isVisible = hasDevice
        }
        findPreference<Preference>("_activelook.designer")!!.apply {
            // Unlike the volume and reset entries, the designer entry also needs pro status.
            isVisible = hasDevice && AppConfig.isPro()
        }
        findPreference<Preference>("_activelook.reset")!!.apply {
            isVisible = hasDevice
        }
    }

    /**
     * Any key triggers a full refresh, since the arguments are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        updateSummaries()
    }
}
