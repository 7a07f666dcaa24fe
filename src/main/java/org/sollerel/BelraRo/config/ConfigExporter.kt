package org.sollerel.BelraRo.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.MutableLiveData
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.util.Logger

/**
 * Export and import of the configuration as JSON ([ExportConfig]).
 *
 * Export: [exportAndShare] writes `<data>/Config/config_<type>_<time>.json` ("backup" = every
 * preference, the selected Airweb channels and the manual FLARM names, plus the page layouts;
 * "pages" = the page layouts only) and offers it through the share chooser.
 * Import: [ImportConfigActivity] parses a file, [ConfigViewModel.importConfig] applies it here.
 */
object ConfigExporter : CoroutineScope by MainScope() {

    private val timeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val fileTimeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")

    /**
     * Jobs run on the main thread, so toasts and LiveData.value updates are allowed there.
     */
    private val scope: CoroutineScope get() = this

    /** Exports the configuration of [type] and offers the file for sharing. */
    @JvmStatic
    fun exportAndShare(activity: Activity, type: ExportConfigType): Job = scope.launch {
        // Failures in export or share end up as a toast; the job itself completes normally.
        try {
            val file = export(activity, type)
            share(activity, file)
        } catch (e: Exception) {
            Logger.logErrorWithException("cannot export settings", e)
            Toast.makeText(activity, e.message ?: e.toString(), Toast.LENGTH_LONG).show()
        }
    }

    /** Builds the export JSON of [type] and writes it into the Config directory. */
    suspend fun export(context: Context, type: ExportConfigType): File {
        // One timestamp serves both the info header and the file name, so the two match.
        val now = LocalDateTime.now()
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        val info = ExportConfigInfo(
            pi.versionCode,
            pi.versionName ?: "",
            now.format(timeFormat),
            Build.MANUFACTURER + " " + Build.MODEL,
            type
        )
        return withContext(Dispatchers.IO) {
            // (the export reads the databases of the airspace channels and the FLARM names)
            val json = buildExportJson(context, ExportConfig(info), type)
            val dir = AppConfig.getDirectory("Config")
            dir.mkdirs()
            // For example, config_pages_2000-01-01_12-30-05.json. Two exports of one type within
            // the same second overwrite each other.
            val file = File(dir, "config_" + type.name + "_" + now.format(fileTimeFormat) + ".json")
            file.writeText(json)
            file
        }
    }

    /** Shares [file] through the app's file provider. */
    fun share(activity: Activity, file: File) {
        // The authority must match the declared FileProvider, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".belraro.provider", file)
        val intent = Intent(Intent.ACTION_SEND)
        intent.setDataAndTypeAndNormalize(uri, "application/json")
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // This lets the app chosen in the share chooser read the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.shareAppChooser)))
    }

    /** Opens [ImportConfigActivity] for the configuration file [uri]. */
    @JvmStatic
    fun openImport(activity: Activity, uri: Uri) {
        val intent = Intent(activity, ImportConfigActivity::class.java)
        intent.data = uri
        activity.startActivity(intent)
    }

    /** Imports the file pending in [activity] in its default mode. */
    @JvmStatic
    fun launch(activity: ImportConfigActivity): Job {
        val pending = activity.pendingImport
        // With nothing pending, cfg is null and runImport reports parseError. defaultMode must be
        // a valid ImportMode index.
        return runImport(pending?.cfg, ImportMode.values()[ImportConfigActivity.defaultMode], activity.viewModel.value.state)
    }

    /** Applies [cfg] in [mode] and reports the outcome in [state]. */
    @JvmStatic
    fun runImport(cfg: ExportConfig?, mode: ImportMode, state: MutableLiveData<ImportConfigState>): Job = scope.launch {
        // The named config is carried through every state, so the screen keeps showing which file
        // is being imported.
        val pending = state.value?.namedConfig
        state.value = ImportConfigState(ImportConfigState.State.parsing, pending)
        val ok = try {
            // A missing config counts as a failure, and so does any exception; both are shown as
            // parseError.
            if (cfg == null) false else {
                importConfig(AppConfig.appContext, cfg, mode)
                true
            }
        } catch (e: Exception) {
            Logger.logErrorWithException("cannot import settings", e)
            false
        }
        state.value = ImportConfigState(
            if (ok) ImportConfigState.State.success else ImportConfigState.State.parseError,
            pending
        )
    }

    /**
     * Applies [cfg]: with [ImportMode.OVERWRITE_ALL] its preferences, selected airspace channels
     * and FLARM names first; then its page layouts (replacing or adding pages as [mode] says).
     */
    suspend fun importConfig(context: Context, cfg: ExportConfig, mode: ImportMode) {
        // Other modes only touch page layouts.
        if (mode == ImportMode.OVERWRITE_ALL) {
            cfg.preferences?.let { AppConfig.importPreferences(it) }
            cfg.airspaceSelectedChannels?.let { channels ->
                withContext(Dispatchers.IO) {
                    // The instance is discarded; after it, only the static database is used.
                    org.sollerel.BelraRo.airspace.webservice.AirwebStorage(context)
                    val db = org.sollerel.BelraRo.airspace.webservice.AirwebStorage.database
                    // Every channel is cleared first, then only the listed ids are selected. Ids
                    // missing from the table change nothing.
                    db.execSQL("UPDATE channelselection SET chanselected = 0")
                    for (chan in channels) {
                        db.execSQL("UPDATE channelselection SET chanselected = 1 WHERE chanid = ?", arrayOf<Any>(chan))
                    }
                }
            }
        }
        // Page layouts are applied only while TrackService info is available; otherwise they are
        // skipped.
        val info = TrackService.getInfo()
        if (info != null) {
            LayoutExportImporter(cfg, context, mode, info).run()
        }
        // Runs after every change, so the app picks up the imported values together.
        AppConfig.refresh(context)
    }

    /** Applies the language setting to the app (per-app locales). */
    @JvmStatic
    fun applyLanguage(activity: Activity) {
        // A null or empty language gives the empty locale list, which means following the system.
        val language = AppConfig.language.value as String? ?: ""
        // Turns "de_CH" into the language tag "de-CH".
        val tag = language.replace('_', '-')
        AppCompatDelegate.setApplicationLocales(
            if (tag.isEmpty()) LocaleListCompat.getEmptyLocaleList() else LocaleListCompat.forLanguageTags(tag)
        )
        // Rebuilds the activity so its texts appear in the new language.
        activity.recreate()
    }
}
