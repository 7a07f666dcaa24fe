/*
 * Shows the glider settings screen and keeps it in step with the stored values. It covers the
 * producer and model pickers filled from ParagliderProducer.ALL, a free-text name, category lists
 * for paragliders and hang gliders, a tandem switch, engine type, FAI class, trim speed and goal
 * glide ratio. onCreatePreferences binds each field and ends in updateProducerList, which fills
 * both pickers, selects the entries that match the stored glider name and refreshes the summaries.
 * While the fragment is started it listens to AppConfig.Prefs. Each change first rewrites the
 * values that depend on it and then calls updateSummaries to set the texts, visibility and enabled
 * state.
 */
package org.sollerel.BelraRo.config.frags

import android.content.SharedPreferences

import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.FloatPreference
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.ParagliderProducer

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.sollerel.BelraRo.config.frags.Formats as UnitFormat

class GliderFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener, CoroutineScope {

    /**
     * Main-thread scope that backs coroutineContext; it is passed to the refresh action and
     * cancelled in onDestroy through cancel(null).
     */
    val scope = MainScope()

    lateinit var prefFAIClass: ListPreference
    lateinit var prefProducer: ListPreference
    lateinit var prefModel: ListPreference
    lateinit var prefCtg: ListPreference
    lateinit var prefCtgHG: ListPreference
    lateinit var prefEngineType: ListPreference
    lateinit var prefTandem: CheckBoxPreference
    lateinit var prefName: EditTextPreference
    lateinit var prefRefresh: Preference
    lateinit var prefTrimSpeed: FloatPreference
    lateinit var prefGoalGlideRatio: FloatPreference

    /**
     * Category stored for the current class: the paraglider list when the class is a paraglider,
     * otherwise the hang glider list when the class is a hang glider, otherwise an empty string.
     */
    val currentCategory: String
        get() {
            return if (AppConfig.isParagliderClass(AppConfig.Prefs)) AppConfig.gliderCategory.get()
            else if (AppConfig.isHangGliderClass(null)) AppConfig.gliderCategoryHg.get()
            else ""
        }

    /**
     * The listener is registered only between onStart and onStop, so changes made while the
     * fragment is stopped are not applied here.
     */
    override fun onStart() {
        AppConfig.Prefs.registerChangeListener(this)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        AppConfig.Prefs.unregisterChangeListener(this)
    }

    /**
     * Every findPreference result is forced with !!, so a key missing from preferences_glider
     * throws at creation.
     */
    override fun onCreatePreferences(rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_glider, rootKey)

        val prefs = AppConfig.Prefs

        prefName = findPreference(AppConfig.gliderName.key)!!
        prefFAIClass = findPreference(AppConfig.gliderFaiClass.key)!!
        prefProducer = findPreference(AppConfig.gliderProducer.key)!!
        prefModel = findPreference(AppConfig.gliderModel.key)!!
        prefCtg = findPreference(AppConfig.gliderCategory.key)!!
        prefCtgHG = findPreference(AppConfig.gliderCategoryHg.key)!!
        prefEngineType = findPreference(AppConfig.engineType.key)!!
        prefTandem = findPreference(AppConfig.gliderTandem.key)!!
        prefRefresh = findPreference("Glider._refresh")!!
        // Returning true marks the click as handled; the refresh itself runs through
        // endPreferenceAction with this fragment's scope.
        prefRefresh.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            endPreferenceAction(scope, AppConfig.Prefs::startRefreshData)
            true
        }
        prefTrimSpeed = findPreference(AppConfig.trimSpeed.key)!!
        prefGoalGlideRatio = findPreference(AppConfig.goalGlideRatio.key)!!

        prefTandem.isChecked = prefs.isTandem()

        // A tandem glider keeps no stored category in either list, so both are blanked; otherwise
        // the list that applies to the class is seeded from AppConfig.getCategory.
        if (!prefs.isTandem()) {
            if (AppConfig.usesProducerList(null)) {
                prefCtg.value = AppConfig.getCategory(prefs)
            }
            if (AppConfig.isHangGliderClass(null)) {
                prefCtgHG.value = AppConfig.getCategory(prefs)
            }
        } else {
            prefCtg.value = ""
            prefCtgHG.value = ""
        }

        updateProducerList()
    }

    /**
     * Clears both list values and also the stored category, so the two stay consistent.
     */
    fun clearCategory() {
        prefCtg.value = ""
        prefCtgHG.value = ""
        AppConfig.Prefs.setCategory("")
    }

    /**
     * With no producer the list holds a single empty entry. Otherwise slot 0 shows the "not in
     * list" label with an empty value. For example, models [A, B] give entries [label, A, B] and
     * values ["", A, B].
     */
    fun updateModelList(producer: ParagliderProducer?) {
        if (producer == null) {
            prefModel.entries = arrayOf("")
            prefModel.entryValues = arrayOf("")
            return
        }
        val models = producer.models
        val entries = Array(models.size + 1) { "" }
        entries[0] = AppConfig.getResString(R.string.comboNotInList)
        System.arraycopy(models, 0, entries, 1, models.size)
        prefModel.entries = entries

        val values = Array(models.size + 1) { "" }
        System.arraycopy(models, 0, values, 1, models.size)
        prefModel.entryValues = values
    }

    /**
     * Producer entries follow the same layout: the "not in list" label with an empty value first,
     * then one slot per producer name.
     */
    fun updateProducerList() {
        val producers = ParagliderProducer.ALL

        val entries = Array(producers.size + 1) { "" }
        entries[0] = AppConfig.getResString(R.string.comboNotInList)
        for (i in producers.indices) {
            entries[i + 1] = producers[i].name
        }
        prefProducer.entries = entries

        val values = Array(producers.size + 1) { "" }
        for (i in producers.indices) {
            values[i + 1] = producers[i].name
        }
        prefProducer.entryValues = values

        // The producer is located from the stored glider name, not from the producer setting.
        // findIndex returning -1 selects slot 0, and a null producer is passed to updateModelList.
        val selectedIndex = ParagliderProducer.findIndex(AppConfig.gliderName.get())
        prefProducer.setValueIndex(selectedIndex + 1)
        updateModelList(if (selectedIndex >= 0) producers[selectedIndex] else null)
        updateModelSelection()
        updateSummaries()
    }

    /**
     * Runs only for the paraglider class. It selects the producer and model that the glider name
     * spells out and leaves both pickers unchanged otherwise.
     */
    fun updateModelSelection() {
        if (AppConfig.isParagliderClass(AppConfig.Prefs)) {
            val producerName = AppConfig.gliderName.get()
            var producerIndex = ParagliderProducer.findIndex(producerName)
            prefProducer.setValueIndex(producerIndex + 1)
            if (producerIndex >= 0) {
                val producer = ParagliderProducer.ALL[producerIndex]
                var modelIndex = -1
                // The glider name is "<producer> <model>"
                if (producerName.length > producer.name.length + 1 &&
                    producerName.startsWith(producer.name) &&
                    producerName[producer.name.length] == ' '
                ) {
                    val modelName = producerName.substring(producer.name.length + 1)
                    for (i in producer.models.indices) {
                        if (producer.models[i] == modelName) {
                            modelIndex = i
                            break
                        }
                    }
                }
                // An unmatched model gives index -1, which selects slot 0, the "not in list"
                // entry.
                prefModel.setValueIndex(modelIndex + 1)
                // A model found in the list identifies the glider, so a manually chosen category
                // is cleared unless the glider is tandem.
                if (modelIndex >= 0 && !AppConfig.Prefs.isTandem()) {
                    clearCategory()
                }
            }
        }
    }

    fun updateSummaries() {
        val prefs = AppConfig.Prefs

        prefTandem.isChecked = prefs.isTandem()
        // The list version must be an RFC 1123 date-time; it is shown in ISO form, and any other
        // non-empty text makes the parse throw.
        if (AppConfig.gliderListVersion.get().isNotEmpty()) {
            val reftime = LocalDateTime.parse(
                AppConfig.gliderListVersion.get(),
                DateTimeFormatter.RFC_1123_DATE_TIME
            )
            prefRefresh.summary = "${getString(R.string.prefGliderRefreshSummary)}\n${
                getString(
                    R.string.prefGliderRefreshVersion,
                    reftime.format(DateTimeFormatter.ISO_DATE_TIME)
                )
            }"
        }

        prefCtgHG.isVisible = AppConfig.isHangGliderClass(null)
        // The producer list hides the manual category. The name and category reappear only while
        // no producer is set or the model is "not in list", because a listed model supplies both.
        if (AppConfig.usesProducerList(null)) {
            prefCtg.isVisible = false
            prefProducer.isVisible = true
            prefModel.isVisible = true
            val producer = AppConfig.gliderProducer.get()
            val model = AppConfig.gliderModel.get()
            prefProducer.summary = producer
            prefProducer.isEnabled = true
            if (producer == "") {
                prefModel.isEnabled = false
                prefModel.summary = ""
                prefName.isVisible = true
                prefCtg.isVisible = true
            } else {
                prefModel.isEnabled = true
                if (model == "") {
                    prefModel.setSummary(R.string.comboNotInList)
                    prefName.isVisible = true
                    prefCtg.isVisible = true
                } else {
                    prefModel.summary = model
                    prefName.isVisible = false
                    prefCtg.isVisible = false
                }
            }
        } else {
            prefName.isVisible = true
            prefProducer.isVisible = false
            prefModel.isVisible = false
            prefCtg.isVisible = false
        }

        // Tandem is checked last, so it hides both category lists whatever the branches above set.
        if (prefs.isTandem()) {
            prefCtg.isVisible = false
            prefCtgHG.isVisible = false
        }

        prefEngineType.isVisible = AppConfig.hasEngine(null)

        val faiClass: String = AppConfig.gliderFaiClass.get()
        // A non-numeric FAI class counts as 3. Values up to 12 use the glider-name title and
        // higher ones the aircraft-name title, so "3" gives the glider title and "13" the aircraft
        // title.
        val digits =
            faiClass.toIntOrNull() ?: 3
        val isPara = digits <= 12
        prefName.setTitle(if (isPara) R.string.prefGliderName else R.string.prefAircraftName)
        prefFAIClass.summary = AppConfig.labelFor(
            faiClass,
            R.array.prefGliderFAIClassValues,
            R.array.prefGliderFAIClass
        )
        prefName.summary = AppConfig.gliderName.get()
        prefCtg.summary = AppConfig.getCategorySummary(null, null)
        prefCtgHG.summary = AppConfig.getCategorySummary(null, null)
        prefEngineType.summary = AppConfig.labelFor(
            AppConfig.engineType.get(),
            R.array.prefAircraftEngineTypeValues,
            R.array.prefAircraftEngineType
        )
        prefTrimSpeed.summary = UnitFormat.speed.format(AppConfig.getTrimSpeed(), false)
        prefGoalGlideRatio.summary = String.format("%.1f:1", AppConfig.goalGlideRatio.get())
        if (AppConfig.isSuperuser()) {
            prefTandem.summary =
                "${getString(R.string.prefAircraftTandemBiplaceSummary)}\n" +
                        String.format(
                            "Superuserinfo: trackstring: %s, cat: %s, name:%s",
                            prefs.getTrackString(), AppConfig.getCategory(prefs), AppConfig.gliderName.get()
                        )
        }
    }

    /**
     * Setting prefModel and prefName here also stores their values, which can call this listener
     * again with the model or name key.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        val prefs = AppConfig.Prefs
        if (key == AppConfig.gliderProducer.key) {
            val producerName = AppConfig.gliderProducer.get()
            var producer: ParagliderProducer? = null
            if (producerName != null && producerName != "") {
                // Looks up the producer by exact name; an empty name or no match leaves it null,
                // which gives the one empty model entry.
                for (i in ParagliderProducer.ALL.indices) if (producerName == ParagliderProducer.ALL[i].name) {
                    producer = ParagliderProducer.ALL[i]
                    break
                }
            }
            updateModelList(producer)
            // A new producer resets the model to "not in list", clears tandem and makes the name
            // just the producer.
            prefModel.setValueIndex(0)
            prefTandem.isChecked = false
            prefName.text = producerName
        } else if (key == AppConfig.gliderModel.key) {
            val model = AppConfig.gliderModel.get()
            if (model == "") {
                prefName.text = AppConfig.gliderProducer.get()
            } else {
                // Picking a listed model clears the manual category and builds the name as
                // producer, space, model, the form updateModelSelection parses back.
                clearCategory()
                prefName.text = AppConfig.gliderProducer.get() + " " + model
            }
            prefTandem.isChecked = false
        } else if (key == AppConfig.gliderName.key) {
            updateModelSelection()
        } else if (key == AppConfig.gliderCategory.key || key == AppConfig.gliderCategoryHg.key) {
            prefs.setCategory(currentCategory)
        } else if (key == AppConfig.gliderTandem.key) {
            // Tandem stores the category "T"; unchecking it restores the category of the current
            // class list.
            prefs.setCategory(if (AppConfig.gliderTandem.get() as Boolean) "T" else currentCategory)
        } else if (key == AppConfig.gliderFaiClass.key) {
            // A class that uses neither the producer list nor the hang glider list has no category
            // to keep unless the glider is tandem.
            if (!AppConfig.usesProducerList(null) && !AppConfig.isHangGliderClass(null) && !AppConfig.Prefs.isTandem()) {
                clearCategory()
            }
        }
        // Summaries and visibility are rebuilt after every key, including keys that need no other
        // handling.
        updateSummaries()
    }

    override fun onDestroy() {
        // Cancels the coroutines started in this fragment's scope before the fragment is torn
        // down.
        cancel(null)
        super.onDestroy()
    }

    override val coroutineContext: CoroutineContext get() = scope.coroutineContext
}
