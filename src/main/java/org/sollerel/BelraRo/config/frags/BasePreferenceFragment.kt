package org.sollerel.BelraRo.config.frags

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.config.ConfigExporter
import org.sollerel.BelraRo.config.ExportConfigType
import kotlinx.serialization.json.Json
import org.sollerel.BelraRo.sensors.SensorConfig

/**
 * Base of the settings pages (androidx preference fragments).
 *
 * A page overrides one of [onCreatePreferences] (rootKey only) or [createPreferences],
 * or the two-argument [PreferenceFragmentCompat.onCreatePreferences] directly.
 * [resume] / [pause] are called from onResume / onPause; [pendingScroll] runs once the
 * preference list exists.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {

    /** Task to run once the preference list view is created (e.g. scroll to a key). */
    var pendingScroll: Runnable? = null

    /** The preference list, null before the view is created. */
    val preferenceList: View?
        get() = if (view == null) null else listView

    /** Arguments the page was opened with. */
    val fragmentArgs: Bundle?
        get() = arguments

    /**
     * Call chain: two-argument, then one-argument, then createPreferences. Overriding one level
     * replaces everything below it. savedInstanceState is not passed on.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        onCreatePreferences(rootKey)
    }

    open fun onCreatePreferences(rootKey: String?) {
        createPreferences(rootKey)
    }

    open fun createPreferences(rootKey: String?) {}

    /** Inflates [xml] and shows it (from [rootKey] on, when given). */
    fun inflatePreferences(xml: Int, rootKey: String?) {
        // Replaces the current hierarchy. A non-null rootKey must name a PreferenceScreen inside
        // xml, or androidx throws IllegalArgumentException.
        setPreferencesFromResource(xml, rootKey)
    }

    /**
     * Does the same as inflatePreferences.
     */
    fun addPreferencesFromResource(xml: Int, rootKey: String?) {
        setPreferencesFromResource(xml, rootKey)
    }

    /**
     * Null when no preference has the key.
     */
    fun findPref(key: CharSequence): Preference? = findPreference(key)

    fun requiredContext(): Context = requireContext()

    fun resString(resId: Int): String = getString(resId)

    fun formatResString(resId: Int, vararg args: Any?): String = getString(resId, *args)

    /**
     * androidx accepts this only while the fragment is being created (for example, in a field
     * initializer or onCreate). Registering later throws IllegalStateException.
     */
    fun <I, O> registerForResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> = registerForActivityResult(contract, callback)

    /**
     * Runs [action] in [scope] (a preference click that ends with a background job), then builds the
     * page again, so that it shows what the action changed (the glider list downloaded).
     */
    fun endPreferenceAction(scope: CoroutineScope, action: suspend () -> Unit): Job =
        scope.launch {
            // A failing action ends the job without rebuilding. The isAdded check skips the
            // rebuild once the page has been detached. The rebuild passes a null rootKey, so it
            // always starts at the top of the page.
            action()
            if (isAdded) onCreatePreferences(null)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared before posting, so the task runs once. It is posted so it runs after the list's
        // first layout.
        pendingScroll?.let {
            pendingScroll = null
            view.post(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // resume runs after super.onResume, and pause runs before super.onPause, so the page's own
        // work always happens while the fragment is resumed.
        resume()
    }

    override fun onPause() {
        pause()
        super.onPause()
    }

    open fun resume() {}

    open fun pause() {}

    /** Exports the whole configuration (backup) and offers it for sharing. */
    fun exportConfig(activity: Activity?) {
        // A detached fragment (null activity) exports nothing.
        if (activity == null) return
        ConfigExporter.exportAndShare(activity, ExportConfigType.backup)
    }

    /** Opens the import screen for the picked configuration file. */
    fun importConfig(uri: Uri, activity: Activity?) {
        if (activity == null) return
        ConfigExporter.openImport(activity, uri)
    }

    /** Reads a sensor configuration file (one JSON-encoded [SensorConfig]) and adds the sensor. */
    fun importSensorConfig(uri: Uri, context: Context) {
        try {
            // A provider that gives no stream ends the import silently. The whole file is read as
            // UTF-8.
            val text = context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: return
            // Fields SensorConfig does not declare are skipped instead of failing the decode. Any
            // read or decode error shows a toast and adds no sensor.
            val sensor = Json { ignoreUnknownKeys = true }.decodeFromString(SensorConfig.serializer(), text)
            SensorsFragment.addSensor(sensor)
        } catch (e: Exception) {
            android.widget.Toast.makeText(context, e.message ?: e.toString(), android.widget.Toast.LENGTH_LONG).show()
        }
    }
}

/** The settings object's listener registration under the names the pages use. */
fun android.content.SharedPreferences.registerListener(l: android.content.SharedPreferences.OnSharedPreferenceChangeListener) =
    org.sollerel.BelraRo.config.AppConfig.registerListener(l)

fun android.content.SharedPreferences.unregisterListener(l: android.content.SharedPreferences.OnSharedPreferenceChangeListener) =
    org.sollerel.BelraRo.config.AppConfig.unregisterListener(l)

fun org.sollerel.BelraRo.config.AppConfig.registerChangeListener(l: android.content.SharedPreferences.OnSharedPreferenceChangeListener) =
    org.sollerel.BelraRo.config.AppConfig.registerListener(l)

fun org.sollerel.BelraRo.config.AppConfig.unregisterChangeListener(l: android.content.SharedPreferences.OnSharedPreferenceChangeListener) =
    org.sollerel.BelraRo.config.AppConfig.unregisterListener(l)

/**
 * The glider page's "refresh": downloads the glider list; when it is new, stores it
 * (GliderType.saveGliders) and says so, else says nothing new came.
 */
suspend fun org.sollerel.BelraRo.config.AppConfig.startRefreshData() {
    val context = org.sollerel.BelraRo.config.AppConfig.getContext()
    val downloaded = org.sollerel.BelraRo.rest.apis.GliderLoader.fetchGliders()
    // Gliders are saved and followed only when something new was downloaded. If fetchGliders
    // throws, no message is shown.
    if (downloaded) {
        org.sollerel.BelraRo.util.GliderType.saveGliders(context)
        org.sollerel.BelraRo.util.ParagliderProducer.follow(org.sollerel.BelraRo.util.GliderType.gliders)
    }
    // The message is shown on the main thread, whatever dispatcher the caller runs on.
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
        org.sollerel.BelraRo.util.DrawableUtils.showMessage(
            context,
            if (downloaded) org.sollerel.BelraRo.R.string.prefGliderRefreshDownloaded else org.sollerel.BelraRo.R.string.prefGliderRefreshDownloadedNothingNew,
            false
        )
    }
}
