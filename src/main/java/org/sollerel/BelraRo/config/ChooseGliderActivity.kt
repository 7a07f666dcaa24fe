/*
 * Shows the glider settings as framework preferences and keeps the visible set of preferences,
 * their list entries and their summaries in line with AppConfig. onCreate looks up every
 * preference into the lateinit fields, seeds the category lists and calls populateLists, which
 * fills the producer and model lists from GliderType.gliders. Those fields must be set before any
 * other method runs. While the screen is resumed, onSharedPreferenceChanged turns edits to
 * producer, model, name, category, tandem and FAI class into updates of the glider name and
 * category, then redraws the summaries. When the wizard extra is present, the screen uses a layout
 * with Next and Previous buttons and asks before closing on back.
 */
package org.sollerel.BelraRo.config

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceScreen
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.util.AppUtils
import org.sollerel.BelraRo.util.GliderType
import org.sollerel.BelraRo.util.UnitFormatter2

class ChooseGliderActivity : PreferencesActivityAppCompatInjector(), SharedPreferences.OnSharedPreferenceChangeListener {

    lateinit var _prefs: SharedPreferences
    lateinit var _ps: PreferenceScreen
    lateinit var _prefFAIClass: ListPreference
    lateinit var _prefProducer: ListPreference
    lateinit var _prefModel: ListPreference
    lateinit var _prefCtg: ListPreference
    lateinit var _prefCtgHG: ListPreference
    lateinit var _prefEngineType: ListPreference
    lateinit var _prefTandem: CheckBoxPreference
    lateinit var _prefName: EditTextPreference
    lateinit var _prefRefresh: Preference
    lateinit var _prefTrimSpeed: FrameworkFloatPreference
    lateinit var _prefGoalGlideRatio: FrameworkFloatPreference

    /**
     * Set once in onCreate from the "extra-in-wizzard" intent extra. It chooses between the wizard
     * layout and normal setup, and it decides what back does.
     */
    private var inWizzard = false

    // Stored category for the current aircraft type
    val gliderCtg
        get() = run {
            if (AppConfig.isParaglider()) {
                _prefs.getString("Glider._ctg", "")
            } else if (AppConfig.isHangGlider()) {
                _prefs.getString("Glider._ctgHG", "")
            } else {
                ""
            }
        }

    /**
     * The unused View parameter gives the method the signature of a layout click handler. The
     * refresh check runs on the IO dispatcher in GlobalScope.
     */
    fun doRefresh(@Suppress("UNUSED_PARAMETER") view: View) {
        GlobalScope.launch(Dispatchers.IO) {
            GliderRefreshCheckLambda(this@ChooseGliderActivity)()
        }
    }

    /**
     * Empties both category lists together, so neither list keeps a stale class. While the
     * listener is registered, these writes can come back through onSharedPreferenceChanged under
     * the category keys.
     */
    fun clearGliderSelection() {
        val editor = _prefs.edit()
        editor.putString("Glider._ctg", "")
        editor.putString("Glider._ctgHG", "")
        editor.apply()
        AppConfig.setGliderCategory("")
    }

    /**
     * Shifts the producer's aliases down by one slot so that index 0 means "not in list", with an
     * empty value. For example, aliases [A, B] give entries [notInList, A, B] and values ["", A,
     * B]. A null type leaves a single empty entry.
     */
    fun updateModelEntries(type: GliderType?) {
        if (type == null) {
            val emptyStringArray = arrayOf("")
            _prefModel.entries = emptyStringArray
            _prefModel.entryValues = emptyStringArray
        } else {
            val template = type.aliases
            val entries = Array(template.size + 1) { "" }
            entries[0] = getString(R.string.comboNotInList)
            template.copyInto(entries, 1)
            _prefModel.entries = entries
            val entryValues = Array(template.size + 1) { "" }
            template.copyInto(entryValues, 1)
            _prefModel.entryValues = entryValues
        }
    }

    fun populateLists() {
        val template = GliderType.gliders

        // Populate producers
        val producers = Array(template.size + 1) {
            if (it == 0) {
                getString(R.string.comboNotInList)
            } else {
                template[it - 0x1].name
            }
        }
        _prefProducer.entries = producers

        val producersValues = Array(template.size + 1) {
            if (it == 0) {
                ""
            } else {
                template[it - 0x1].name
            }
        }
        _prefProducer.entryValues = producersValues

        // Find producer position and fill its models
        val i = GliderType.indexOfGlider(AppConfig.gliderName.getValue())
        _prefProducer.setValueIndex(i + 1)
        updateModelEntries(if (i >= 0) template[i] else null)

        updateCtgSelection()
        updateSummaries()
    }

    /**
     * Only paragliders are handled. The stored glider name is split back into producer and model.
     * For example, "Foo Bar" with producer "Foo" passes the checks, because 7 > 4 and the
     * character at index 3 is a space. That leaves model "Bar", and if "Bar" is alias k, entry k +
     * 1 is selected. A name with no matching model selects entry 0.
     */
    fun updateCtgSelection() {
        if (AppConfig.isParaglider()) {
            val gliderName = AppConfig.gliderName.getValue()
            val id = GliderType.indexOfGlider(gliderName)
            _prefProducer.setValueIndex(id + 1)
            if (id >= 0) {
                with(GliderType.gliders[id]) {
                    // Finding model position
                    var j = -1
                    if (gliderName.length > name.length + 1 &&
                        gliderName.startsWith(name) &&
                        gliderName[name.length] == ' '
                    ) {
                        val model = gliderName.substring(name.length + 1)
                        for (k in aliases.indices) {
                            if (aliases[k] == model) {
                                j = k
                                break
                            }
                        }
                    }
                    _prefModel.setValueIndex(j + 1)

                    // A model picked from the list clears the category unless tandem
                    if (j >= 0 && !AppConfig.isTandem()) {
                        clearGliderSelection()
                    }
                }
            }
        }
    }

    /**
     * Rebuilds which preferences appear on the screen from the aircraft type, then refreshes every
     * summary. Adding or removing a preference is repeated on each call, so the order of the steps
     * below decides the final set.
     */
    fun updateSummaries() {
        _prefTandem.isChecked = AppConfig.isTandem()

        if (AppConfig.refreshTime.getValue().length > 0) {
            // The stored refresh time must be in RFC 1123 form. It is shown again in ISO form.
            val date = LocalDateTime.parse(AppConfig.refreshTime.getValue(), DateTimeFormatter.RFC_1123_DATE_TIME)
            _prefRefresh.summary = getString(R.string.prefGliderRefreshSummary) +
                "\n" +
                getString(
                    R.string.prefGliderRefreshVersion,
                    date.format(DateTimeFormatter.ISO_DATE_TIME)
                )
        }

        // Paragliders choose producer and model from the lists
        if (AppConfig.isParaglider()) {
            _ps.removePreference(_prefCtgHG)
            _ps.removePreference(_prefCtg)
            _ps.addPreference(_prefProducer)
            _ps.addPreference(_prefModel)

            val producer = _prefs.getString("Glider._producer", "")
            val model = _prefs.getString("Glider._model", "")

            _prefProducer.summary = producer
            _prefProducer.isEnabled = true
            // An empty producer is the "not in list" entry, so the user types the name and picks
            // the category by hand.
            if (producer == "") {
                _prefModel.isEnabled = false
                _prefModel.summary = ""
                _ps.addPreference(_prefName)
                _ps.addPreference(_prefCtg)
            } else {
                _prefModel.isEnabled = true
                if (model == "") { // Not in list
                    _prefModel.setSummary(R.string.comboNotInList)
                    _ps.addPreference(_prefName)
                    _ps.addPreference(_prefCtg)
                } else {
                    _prefModel.summary = model
                    _ps.removePreference(_prefName)
                    _ps.removePreference(_prefCtg)
                }
            }
        } else {
            _ps.addPreference(_prefName)
            _ps.removePreference(_prefProducer)
            _ps.removePreference(_prefModel)
            _ps.removePreference(_prefCtg)
            if (AppConfig.isHangGlider()) {
                _ps.addPreference(_prefCtgHG)
            } else {
                _ps.removePreference(_prefCtgHG)
            }
        }

        // If tandem is selected, class cannot be selected
        if (AppConfig.isTandem()) {
            _ps.removePreference(_prefCtg)
            _ps.removePreference(_prefCtgHG)
        }

        // Engine type preference
        if (AppConfig.hasEngine()) {
            _ps.addPreference(_prefEngineType)
        } else {
            _ps.removePreference(_prefEngineType)
        }

        // The FAI class value picks the title. Values up to 12 use the glider label, and higher
        // values use the aircraft label.
        _prefName.setTitle(
            if (AppUtils.parseIntOrDefault(3, AppConfig.faiClass.getValue()) <= 12) {
                R.string.prefGliderName
            } else {
                R.string.prefAircraftName
            }
        )

        val faiClassId = AppConfig.faiClass.getValue()
        _prefFAIClass.summary = AppConfig.lookupArrayEntry(faiClassId, R.array.prefGliderFAIClassValues, R.array.prefGliderFAIClass)

        _prefName.setSummary(AppConfig.gliderName.getValue())
        _prefCtg.setSummary(AppConfig.getGliderCategoryLabel())
        _prefCtgHG.setSummary(AppConfig.getGliderCategoryLabel())
        val engineId = AppConfig.engineType.getValue()
        _prefEngineType.setSummary(AppConfig.lookupArrayEntry(engineId, R.array.prefAircraftEngineTypeValues, R.array.prefAircraftEngineType))
        _prefTrimSpeed.setSummary(UnitFormatter2.tenthsFormat.format(AppConfig.getTrimSpeed(), false))
        _prefGoalGlideRatio.setSummary(String.format("%.1f:1", AppConfig.goalGlideRatio.getValue()))

        // Superusers also see the track string, category and name in the tandem summary.
        if (AppConfig.isSuperuser()) {
            _prefTandem.setSummary("${getString(R.string.prefAircraftTandemBiplaceSummary)}\n" +
                "Superuserinfo: trackstring: %s, cat: %s, name:%s".format(
                    AppConfig.getTrackString(),
                    AppConfig.getGliderCategory(), AppConfig.gliderName.getValue()))
        }
    }

    public override fun onBackPressed() {
        // In the wizard, back asks for confirmation first. Yes finishes without setting a result,
        // and No only dismisses the dialog.
        if (inWizzard) {
            val builder = AlertDialog.Builder(this)
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setTitle(R.string.frwCloseWizzardTitle)
            builder.setMessage(R.string.frwCloseWizzardMessage)
            builder.setCancelable(true)
            builder.setPositiveButton(R.string.dlgYes) { _, _ -> finish() }
            builder.setNegativeButton(R.string.dlgNo, DismissDialogListener())
            builder.show()
        } else {
            super.onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addPreferencesFromResource(R.xml.choose_glider_preferences)

        inWizzard = intent.hasExtra("extra-in-wizzard")
        if (inWizzard) {
            setContentView(R.layout.frw_glider)
            val bnext = findViewById<Button>(R.id.btnNext)
            bnext.setOnClickListener(ResultClickListener(this, 0))
            val bprevious = findViewById<Button>(R.id.btnPrev)
            bprevious.setOnClickListener(ResultClickListener(this, 1))
        } else {
            AppConfig.setupActivity(this)
        }

        _ps = preferenceScreen
        // The listener keys below are these preferences' own keys, because the SharedPreferences
        // object is taken from the screen itself.
        _prefs = _ps.getSharedPreferences()

        _prefFAIClass = _ps.findPreference(AppConfig.faiClass.name) as ListPreference
        _prefProducer = _ps.findPreference("Glider._producer") as ListPreference
        _prefModel = _ps.findPreference("Glider._model") as ListPreference
        _prefName = _ps.findPreference(AppConfig.gliderName.name) as EditTextPreference
        _prefRefresh = _ps.findPreference("Glider._refresh")
        _prefTandem = _ps.findPreference("Glider._tandem") as CheckBoxPreference
        _prefTandem.isChecked = AppConfig.isTandem()
        _prefCtg = _ps.findPreference("Glider._ctg") as ListPreference
        _prefCtgHG = _ps.findPreference("Glider._ctgHG") as ListPreference
        // Tandem forces both category lists empty, because the tandem category is "T" and is not
        // an entry in either list.
        if (!AppConfig.isTandem()) {
            if (AppConfig.isParaglider()) {
                _prefCtg.setValue(AppConfig.getGliderCategory())
            }
            if (AppConfig.isHangGlider()) {
                _prefCtgHG.setValue(AppConfig.getGliderCategory())
            }
        } else {
            _prefCtg.setValue("")
            _prefCtgHG.setValue("")
        }

        _prefTrimSpeed = _ps.findPreference(AppConfig.trimSpeed.name) as FrameworkFloatPreference
        _prefGoalGlideRatio = _ps.findPreference(AppConfig.goalGlideRatio.name) as FrameworkFloatPreference

        _prefEngineType = _ps.findPreference(AppConfig.engineType.name) as ListPreference

        // This runs last because it and updateSummaries read every preference field that was
        // assigned above.
        populateLists()
    }

    override fun onPause() {
        // The listener is removed here and added again in onResume, so no change callbacks arrive
        // while the screen is paused.
        AppConfig.unregisterPrefsListener(this)
        super.onPause()
    }

    override fun onResume() {
        AppConfig.onActivityResumed(this)
        AppConfig.registerPrefsListener(this)
        super.onResume()
    }

    /**
     * Every branch ends in updateSummaries. Setting a preference's value from here persists it and
     * can call this method again under that preference's own key.
     */
    override fun onSharedPreferenceChanged(pref: SharedPreferences, key: String?) {
        // A new producer resets the model to "not in list", clears tandem and sets the name to the
        // producer. That name write comes back under the gliderName key and runs
        // updateCtgSelection.
        if (key == "Glider._producer") {
            // Updating model entries
            val producer = _prefs.getString("Glider._producer", "")
            val template = GliderType.gliders
            val t = if (producer != null && producer != "") {
                template.firstOrNull { producer == it.name }
            } else {
                null
            }
            updateModelEntries(t)
            _prefModel.setValueIndex(0)
            _prefTandem.isChecked = false
            _prefName.text = producer
        } else if (key == "Glider._model") {
            // An empty model means "not in list", so the name is the producer alone. Otherwise the
            // name is producer, space, model, such as "Foo" + "Bar" giving "Foo Bar", which is the
            // form updateCtgSelection splits.
            if (_prefs.getString("Glider._model", "") == "") { // Not in list
                _prefName.text = _prefs.getString("Glider._producer", "")
            } else {
                clearGliderSelection()
                _prefName.text = _prefs.getString("Glider._producer", "") + " " +
                    _prefs.getString("Glider._model", "")
            }
            _prefTandem.isChecked = false
        } else if (key == AppConfig.gliderName.name) {
            updateCtgSelection()
        } else if (key == "Glider._ctg" || key == "Glider._ctgHG") {
            AppConfig.setGliderCategory(gliderCtg!!)
        } else if (key == "Glider._tandem") {
            // Checking tandem sets category "T". Unchecking it restores the category from the list
            // that matches the current aircraft type.
            if (_prefs.getBoolean("Glider._tandem", false)) {
                AppConfig.setGliderCategory("T")
            } else {
                AppConfig.setGliderCategory(gliderCtg!!)
            }
        } else if (key == AppConfig.faiClass.name && !AppConfig.isParaglider() && !AppConfig.isHangGlider() && !AppConfig.isTandem()) {
            clearGliderSelection()
        }
        updateSummaries()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
