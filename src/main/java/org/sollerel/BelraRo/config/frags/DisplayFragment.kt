/*
 * Shows the display settings screen and keeps its summaries and color pickers in step with
 * AppConfig. onCreatePreferences inflates preferences_display and binds eight lateinit fields,
 * then updatePreferenceValues writes summaries from the stored values. The fragment listens to
 * AppConfig.prefs only between onResume and onPause. Every change reruns updatePreferenceValues,
 * and a language change also retunes the speech output of a running TrackService and applies the
 * tag as the app locale through AppCompatDelegate. onResume works the other way, copying the app
 * locale into the language list when the two differ.
 */
package org.sollerel.BelraRo.config.frags

import android.content.SharedPreferences
import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import java.util.Locale
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.ColorPickerPreferencePro
import org.sollerel.BelraRo.config.ScreenOrientation

class DisplayFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * These fields are bound in onCreatePreferences; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefDisplayLanguage: ListPreference
    lateinit var prefDisplayOrientation: ListPreference
    lateinit var prefDisplayTheme: ListPreference
    lateinit var prefDisplayRepaintInterval: ListPreference
    lateinit var prefDisplayWidgetTitleSize: ListPreference
    lateinit var prefDisplayWidgetTitleFont: ListPreference
    lateinit var prefWidgetTitleColor: ColorPickerPreferencePro
    lateinit var prefWidgetTitleOutlineColor: ColorPickerPreferencePro

    override fun onPause() {
        AppConfig.prefs.unregisterListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppConfig.prefs.registerListener(this)
        val appLocales = AppCompatDelegate.getApplicationLocales()
        // Takes the first tag of the app locale list, or "" when the list is empty; for example,
        // "de-DE,en" gives "de-DE".
        val currentLocale = if (appLocales.isEmpty) "" else appLocales.toLanguageTags().split(",").first()
        // The stored language uses underscores, so a stored "pt_BR" is compared as "pt-BR".
        if (currentLocale != (AppConfig.displayLanguage.get() as String).replace('_', '-')) {
            // Unregistering around setValue keeps this fragment's listener from reacting to its
            // own write, so updatePreferenceValues is called directly afterwards.
            AppConfig.prefs.unregisterListener(this)
            prefDisplayLanguage.setValue(currentLocale)
            AppConfig.prefs.registerListener(this)
            updatePreferenceValues()
        }
    }

    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_display, rootKey);

        // A missing key gives null, and the elvis then throws NullPointerException; a preference
        // of another class throws ClassCastException from the cast.
        prefDisplayLanguage = findPreference<Preference>(AppConfig.displayLanguage.key) as ListPreference? ?: throw NullPointerException()
        prefDisplayOrientation = findPreference<Preference>(AppConfig.screenOrientation.key) as ListPreference? ?: throw NullPointerException()
        prefDisplayTheme = findPreference<Preference>(AppConfig.displayTheme.key) as ListPreference? ?: throw NullPointerException()
        prefDisplayRepaintInterval = findPreference<Preference>(AppConfig.repaintInterval.key) as ListPreference? ?: throw NullPointerException()
        prefDisplayWidgetTitleSize = findPreference<Preference>(AppConfig.widgetTitleSize.key) as ListPreference? ?: throw NullPointerException()
        prefDisplayWidgetTitleFont = findPreference<Preference>(AppConfig.widgetTitleFont.key) as ListPreference? ?: throw NullPointerException()
        prefWidgetTitleColor = findPreference<Preference>(AppConfig.widgetTitleColor.key) as ColorPickerPreferencePro? ?: throw NullPointerException()
        prefWidgetTitleOutlineColor = findPreference<Preference>(AppConfig.widgetTitleOutlineColor.key) as ColorPickerPreferencePro? ?: throw NullPointerException()

        updatePreferenceValues()
    }

    // Refreshes the list summaries and the color pickers from the current config
    fun updatePreferenceValues() {
        // Always looks up the stored widgetTitleSize value, whatever arrays are passed; it is used
        // only for the title size summary below.
        fun getPreferenceValue(objArray: Int, textArray: Int) =
            AppConfig.entryLabel(
                AppConfig.widgetTitleSize.get() as String,
                objArray,
                textArray
            )

        prefDisplayLanguage.setSummary(
            AppConfig.entryLabel(
                (AppConfig.displayLanguage.get() as String?)!!,
                R.array.prefLanguageValues,
                R.array.prefLanguage
            )
        )

        prefDisplayTheme.setSummary(
            AppConfig.entryLabel(
                (AppConfig.displayTheme.get() as String?)!!,
                R.array.prefThemeValues,
                R.array.prefTheme
            )
        )

        prefDisplayOrientation.setSummary(
            AppConfig.entryLabel(
                (AppConfig.screenOrientation.get() as ScreenOrientation?)!!.name,
                R.array.prefOrientationValues,
                R.array.prefOrientation
            )
        )

        prefDisplayRepaintInterval.setSummary(
            AppConfig.entryLabel(
                (AppConfig.repaintInterval.get() as String?)!!,
                R.array.prefDisplayRepaintIntervalValues,
                R.array.prefDisplayRepaintIntervalTexts
            )
        )

        getPreferenceValue(
            R.array.prefDisplayWidgetTitleSizeValues,
            R.array.prefDisplayWidgetTitleSizeTexts
        ).let {
            // A label ending in "%" gets a second "%" appended, so "120%" is set as "120%%"; other
            // labels pass through unchanged.
            prefDisplayWidgetTitleSize.setSummary(if (it.endsWith("%")) "$it%" else it)
        }

        prefDisplayWidgetTitleFont.setSummary(
            AppConfig.entryLabel(
                (AppConfig.widgetTitleFont.get() as String?)!!,
                R.array.prefDisplayWidgetTitleFontValues,
                R.array.prefDisplayWidgetTitleFontTexts
            )
        )

        // The outline color can be picked only when the outline is switched on and
        // colorsEditable() is true.
        prefWidgetTitleOutlineColor.setEnabled((AppConfig.widgetTitleOutline.get() as Boolean?)!! && AppConfig.colorsEditable())
        prefWidgetTitleColor.setEnabled(AppConfig.colorsEditable())

        fun reset(widget: ColorPickerPreferencePro, def: Int) {
            widget.saveValue(def)
        }

        // When colors aren't editable, both pickers are overwritten on every refresh: the outline
        // gets defaultOutlineColor() and the title color gets rgb(127, 127, 127).
        if (!AppConfig.colorsEditable()) reset(
            prefWidgetTitleOutlineColor,
            AppConfig.defaultOutlineColor()
        )
        if (!AppConfig.colorsEditable()) reset(
            prefWidgetTitleColor,
            if (AppConfig.colorsEditable())
                (AppConfig.widgetTitleColor.get() as Number).toInt()
            else
                Color.rgb(127, 127, 127)
        )
    }

    /**
     * Runs for any changed key: summaries are refreshed first, and only the language key gets the
     * extra work below.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {

        updatePreferenceValues()

        when (key) {
            AppConfig.displayLanguage.key -> {
                TrackService.instance?.let { service ->
                    val speech = service.speechOutput()
                    // If the speech output accepts the app locale, it stays available. Otherwise
                    // it falls back to English and is available only if English is accepted.
                    // update() runs in both cases, and all of this is skipped when no TrackService
                    // instance exists.
                    speech.localeSupported = speech.setLocale(AppConfig.locale())
                    if (speech.localeSupported) {
                        speech.available = true
                    } else {
                        speech.available = speech.setLocale(Locale.ENGLISH)
                    }
                    speech.update()
                }
                val language = AppConfig.displayLanguage.get() as String
                // An empty language becomes an empty locale list, which returns locale choice to
                // the system; a language such as "en_US" becomes the tag "en-US".
                val tag = if (language.isEmpty()) "" else language.replace('_', '-')
                AppCompatDelegate.setApplicationLocales(
                    if (tag.isEmpty()) LocaleListCompat.getEmptyLocaleList() else LocaleListCompat.forLanguageTags(tag)
                )
            }
        }
    }
}
