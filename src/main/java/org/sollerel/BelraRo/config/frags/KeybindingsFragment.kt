/*
 * Lists one preference per MapKeyAction entry, each opening a KeybindingAssignFragment dialog for
 * its action, plus a setting for the map pan step size. updateSummaries rebuilds all summaries
 * after inflation and after each preference change seen while the fragment is started.
 */
package org.sollerel.BelraRo.config.frags

import android.content.SharedPreferences
import android.os.Bundle

import androidx.preference.Preference

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.FloatPreference
import org.sollerel.BelraRo.config.AppConfig

import org.sollerel.BelraRo.config.MapKeyAction as KeyAction
import org.sollerel.BelraRo.config.frags.KeyNames

/**
 * Fragment for configuring key bindings.
 */
class KeybindingsFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Pan step setting; it is enabled only while at least one map pan key is bound.
     */
    lateinit var prefMapPanStepSize: FloatPreference

    override fun onStart() {
        AppConfig.Prefs.registerChangeListener(this)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        AppConfig.Prefs.unregisterChangeListener(this)
    }

    override fun onCreatePreferences(rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_keybindings, rootKey)

        // Register a click handler for each keybinding preference
        for (kb in KeyAction.entries) {
            // Each action's preference is found through its config item key; one missing from
            // preferences_keybindings throws through !!.
            findPreference<Preference>(kb.configItem().key)!!.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    val prefs = AppConfig.Prefs
                    KeybindingAssignFragment().apply {
                                // The dialog receives the action's ordinal, its display title and,
                                // through initModifiers, the action's current binding, and is
                                // shown at once with the tag "kb".
                                arguments = Bundle().apply {
                                    putInt(
                                        KeybindingAssignFragment.KB_ACTION_KEY,
                                        kb.ordinal
                                    )
                                    putString(KeybindingAssignFragment.KB_DISPLAY_NAME_KEY, kb.configItem().title)
                                    initModifiers(prefs.getKeybinding(kb))
                                }
                            }
                            .showNow(parentFragmentManager, "kb")
                    true
                }
        }
        AppConfig.Prefs.let {
            prefMapPanStepSize = findPreference(AppConfig.mapPanStepSize.key)!!
        }

        updateSummaries()
    }

    fun updateSummaries() {
        // Each action's summary is the text that KeyNames.describe gives for its current binding.
        for (kb in KeyAction.entries) {
            val m = AppConfig.Prefs.getKeybinding(kb)
            val p = findPreference<Preference>(kb.configItem().key)!!
            p.summary = KeyNames.describe(m)
        }
        // For example, a stored step of 2.5 shows as "2.5 %".
        prefMapPanStepSize.summary = "%.1f %%".format(AppConfig.mapPanStepSize.get())
        prefMapPanStepSize.isEnabled = // Whether at least one map panning keybinding is set
            listOf(
                KeyAction.MAP_PAN_LEFT,
                KeyAction.MAP_PAN_RIGHT,
                KeyAction.MAP_PAN_UP,
                KeyAction.MAP_PAN_DOWN
            ).any { AppConfig.Prefs.getKeybinding(it) != null }
    }

    /**
     * Any changed key triggers a full rebuild, because a binding change can alter both the
     * summaries and the pan step's enabled state.
     */
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?,
    ) {
        updateSummaries()
    }
}
