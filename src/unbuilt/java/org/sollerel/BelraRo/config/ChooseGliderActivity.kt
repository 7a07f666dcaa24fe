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
import `j$`.time.LocalDateTime
import `j$`.time.format.DateTimeFormatter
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
    lateinit var _prefTrimSpeed: FloatPreference
    lateinit var _prefGoalGlideRatio: FloatPreference

    private var inWizzard = false

    // Stored category for the current aircraft type
    val gliderCtg
        get() = run {
            if (AppSettings.isParaglider()) {
                _prefs.getString("Glider._ctg", "")
            } else if (AppSettings.isHangGlider()) {
                _prefs.getString("Glider._ctgHG", "")
            } else {
                ""
            }
        }

    fun doRefresh(@Suppress("UNUSED_PARAMETER") view: View) {
        GlobalScope.launch(Dispatchers.IO) {
            gliderListUpdateManager.isUpdateAvailable()
        }
    }

    fun clearGliderSelection() {
        val editor = _prefs.edit()
        editor.putString("Glider._ctg", "")
        editor.putString("Glider._ctgHG", "")
        editor.apply()
        AppSettings.setGliderCategory("")
    }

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
        val i = GliderType.indexOfGlider(AppSettings.gliderName.getValue())
        _prefProducer.setValueIndex(i + 1)
        updateModelEntries(if (i >= 0) template[i] else null)

        updateCtgSelection()
        updateSummaries()
    }

    fun updateCtgSelection() {
        if (AppSettings.isParaglider()) {
            val gliderName = AppSettings.gliderName.getValue()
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
                    if (j > 0 && !AppSettings.isTandem()) {
                        clearGliderSelection()
                    }
                }
            }
        }
    }

    fun updateSummaries() {
        _prefTandem.isChecked = AppSettings.isTandem()

        if (AppSettings.refreshTime.getValue().length > 0) {
            val date = LocalDateTime.parse(AppSettings.refreshTime.getValue(), DateTimeFormatter.RFC_1123_DATE_TIME)
            _prefRefresh.summary = getString(R.string.prefGliderRefreshSummary) +
                "\n" +
                getString(
                    R.string.prefGliderRefreshVersion,
                    date.format(DateTimeFormatter.ISO_DATE_TIME)
                )
        }

        // Paragliders choose producer and model from the lists
        if (AppSettings.isParaglider()) {
            _ps.removePreference(_prefCtgHG)
            _ps.removePreference(_prefCtg)
            _ps.addPreference(_prefProducer)
            _ps.addPreference(_prefModel)

            val producer = _prefs.getString("Glider._producer", "")
            val model = _prefs.getString("Glider._model", "")

            _prefProducer.summary = producer
            _prefProducer.isEnabled = true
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
            if (AppSettings.isHangGlider()) {
                _ps.addPreference(_prefCtgHG)
            } else {
                _ps.removePreference(_prefCtgHG)
            }
        }

        // If tandem is selected, class cannot be selected
        if (AppSettings.isTandem()) {
            _ps.removePreference(_prefCtg)
            _ps.removePreference(_prefCtgHG)
        }

        // Engine type preference
        if (AppSettings.hasEngine()) {
            _ps.addPreference(_prefEngineType)
        } else {
            _ps.removePreference(_prefEngineType)
        }

        _prefName.setTitle(
            if (AppUtils.parseIntOrDefault(3, AppSettings.faiClass.getValue()) <= 12) {
                R.string.prefGliderName
            } else {
                R.string.prefAircraftName
            }
        )

        val faiClassId = AppSettings.faiClass.getValue()
        _prefFAIClass.summary = AppSettings.lookupArrayEntry(faiClassId, R.array.prefGliderFAIClassValues, R.array.prefGliderFAIClass)

        _prefName.setSummary(AppSettings.gliderName.getValue())
        _prefCtg.setSummary(AppSettings.getGliderCategoryLabel())
        _prefCtgHG.setSummary(AppSettings.getGliderCategoryLabel())
        val engineId = AppSettings.engineType.getValue()
        _prefEngineType.setSummary(AppSettings.lookupArrayEntry(engineId, R.array.prefAircraftEngineTypeValues, R.array.prefAircraftEngineType))
        _prefTrimSpeed.setSummary(UnitFormatter2.tenthsFormat.format(AppSettings.getTrimSpeed(), false))
        _prefGoalGlideRatio.setSummary(String.format("%.1f:1", AppSettings.goalGlideRatio.getValue()))

        if (AppSettings.isSuperuser()) {
            _prefTandem.setSummary("${getString(R.string.prefAircraftTandemBiplaceSummary)}\n" +
                "Superuserinfo: trackstring: %s, cat: %s, name:%s".format(
                    AppSettings.getTrackString(),
                    AppSettings.getGliderCategory(), AppSettings.gliderName.getValue()))
        }
    }

    public override fun onBackPressed() {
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
            AppSettings.setupActivity(this)
        }

        _ps = preferenceScreen
        _prefs = _ps.getSharedPreferences()

        _prefFAIClass = _ps.findPreference(AppSettings.faiClass.name) as ListPreference
        _prefProducer = _ps.findPreference("Glider._producer") as ListPreference
        _prefModel = _ps.findPreference("Glider._model") as ListPreference
        _prefName = _ps.findPreference(AppSettings.gliderName.name) as EditTextPreference
        _prefRefresh = _ps.findPreference("Glider._refresh")
        _prefTandem = _ps.findPreference("Glider._tandem") as CheckBoxPreference
        _prefTandem.isChecked = AppSettings.isTandem()
        _prefCtg = _ps.findPreference("Glider._ctg") as ListPreference
        _prefCtgHG = _ps.findPreference("Glider._ctgHG") as ListPreference
        if (!AppSettings.isTandem()) {
            if (AppSettings.isParaglider()) {
                _prefCtg.setValue(AppSettings.getGliderCategory())
            }
            if (AppSettings.isHangGlider()) {
                _prefCtgHG.setValue(AppSettings.getGliderCategory())
            }
        } else {
            _prefCtg.setValue("")
            _prefCtgHG.setValue("")
        }

        _prefTrimSpeed = _ps.findPreference(AppSettings.trimSpeed.name) as FloatPreference
        _prefGoalGlideRatio = _ps.findPreference(AppSettings.goalGlideRatio.name) as FloatPreference

        _prefEngineType = _ps.findPreference(AppSettings.engineType.name) as ListPreference

        populateLists()
    }

    override fun onPause() {
        AppSettings.unregisterPrefsListener(this)
        super.onPause()
    }

    override fun onResume() {
        AppSettings.onActivityResumed(this)
        AppSettings.registerPrefsListener(this)
        super.onResume()
    }

    override fun onSharedPreferenceChanged(pref: SharedPreferences, key: String) {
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
            if (_prefs.getString("Glider._model", "") == "") { // Not in list
                _prefName.text = _prefs.getString("Glider._producer", "")
            } else {
                clearGliderSelection()
                _prefName.text = _prefs.getString("Glider._producer", "") + " " +
                    _prefs.getString("Glider._model", "")
            }
            _prefTandem.isChecked = false
        } else if (key == AppSettings.gliderName.name) {
            updateCtgSelection()
        } else if (key == "Glider._ctg" || key == "Glider._ctgHG") {
            AppSettings.setGliderCategory(gliderCtg!!)
        } else if (key == "Glider._tandem") {
            if (_prefs.getBoolean("Glider._tandem", false)) {
                AppSettings.setGliderCategory("T")
            } else {
                AppSettings.setGliderCategory(gliderCtg!!)
            }
        } else if (key == AppSettings.faiClass.name && !AppSettings.isParaglider() && !AppSettings.isHangGlider() && !AppSettings.isTandem()) {
            clearGliderSelection()
        }
        updateSummaries()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
