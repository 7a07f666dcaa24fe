/*
 * Imports a configuration file passed as the intent's data URI: it reads the file with a size
 * limit, parses the JSON into an ExportConfig named after the file, and publishes the result
 * through the ConfigViewModel's state. An observer on that state shows exactly one of four panels.
 * When the state is readyToImport, the observer also keeps the parsed config as pendingImport for
 * the import button. The observer is registered before the first state is set, so the parsing
 * panel appears at once.
 */
package org.sollerel.BelraRo.config

import android.content.ContentResolver
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.documentfile.provider.DocumentFile
import app.ui.clicks.ViewClickHandler


import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.live.LiveGson
import org.sollerel.BelraRo.util.AppUtils
import org.sollerel.BelraRo.util.Logger

class ImportConfigActivity : BaseActivity() {
    lateinit var binding: ImportConfigBinding
    /**
     * Holds the parsed config once the state reaches readyToImport; it stays null while parsing,
     * on errors, or when that state carries no config.
     */
    @JvmField
    var pendingImport: PendingImport? = null

    /**
     * viewModels() scopes the ConfigViewModel to this activity, so the state survives
     * configuration changes.
     */
    @JvmField
    val viewModel: Lazy<ConfigViewModel> = viewModels()
    private val model: ConfigViewModel get() = viewModel.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConfig.initialize(this)

        val importFileUri = intent.data

        binding = ImportConfigBinding.inflate(layoutInflater)
        binding.apply {
            supportActionBar?.run {
                setTitle(R.string.prefImportConfig)
                setDisplayShowHomeEnabled(true)
                setDisplayHomeAsUpEnabled(true)
            }
        }
        setContentView(binding.root)

        // show only the panel that belongs to the current import state
        model.state.observe(this) { importState ->
            binding.apply {
                importConfigDone.visibility = View.GONE
                importConfigParsed.visibility = View.GONE
                importConfigParsing.visibility = View.GONE
                importConfigParsingError.visibility = View.GONE
            }
            when (importState.state) {
                // A missing file and a parse error share the same error panel.
                ImportConfigState.State.parseError, ImportConfigState.State.noFile -> binding.importConfigParsingError.visibility = View.VISIBLE
                ImportConfigState.State.parsing -> binding.importConfigParsing.visibility = View.VISIBLE
                ImportConfigState.State.success -> binding.importConfigDone.visibility = View.VISIBLE
                ImportConfigState.State.readyToImport -> {
                    pendingImport = importState.namedConfig?.let { PendingImport(it) }
                    binding.importConfigParsed.visibility = View.VISIBLE
                }
            }
        }
        model.state.value = ImportConfigState(ImportConfigState.State.parsing, null)

        if (importFileUri == null) {
            // Without a data URI there is nothing to read, so the current state object is switched
            // to noFile in place.
            model.state.value?.state = ImportConfigState.State.noFile
        } else {
            val t = try {
                // The read is capped at 1024 * 1024 = 1,048,576 by readLimitedText; any exception
                // yields null and the noFile state.
                AppUtils.readLimitedText(this, importFileUri, 1024 * 1024)
            } catch (e: Exception) {
                Logger.log(3, "ImportConfig", "Exception reading content of $importFileUri", e)
                model.state.value?.state = ImportConfigState.State.noFile
                null
            }
            // For file: URIs the name is the last path segment; other URIs ask DocumentFile, and a
            // null name becomes "unknown".
            val fileName = if (importFileUri.scheme == ContentResolver.SCHEME_FILE) {
                importFileUri.lastPathSegment
            } else {
                DocumentFile.fromSingleUri(this, importFileUri)?.name
            } ?: "unknown"


            if (t == null) {
                model.state.value?.state = ImportConfigState.State.noFile
            } else {
                try {
                    // Any Throwable from Gson, such as malformed JSON, is reported as noFile
                    // rather than parseError, and the state keeps no config.
                    model.state.value =
                        ImportConfigState(ImportConfigState.State.readyToImport, NamedExportConfig(LiveGson.gson.fromJson(t, ExportConfig::class.java), fileName))
                } catch (e: Throwable) {
                    model.state.value?.state = ImportConfigState.State.noFile
                    Logger.log(3, "ImportConfig", "Cannot parse file $fileName", e)
                }
            }
        }

        // The done, error and cancel buttons share one listener class, told apart by the indexes
        // 0, 1 and 2.
        binding.importConfigDoneBtn.setOnClickListener(ImportConfigClickListener(this, 0))
        binding.importConfigParsingErrorBtn.setOnClickListener(ImportConfigClickListener(this, 1))
        binding.importConfigCancel.setOnClickListener(ImportConfigClickListener(this, 2))
        binding.importConfigImport.setOnClickListener(ViewClickHandler(binding, 2, this))
        // the import button waits for the choice of an import mode
        binding.importConfigImport.isEnabled = false
        binding.importMode.setOnCheckedChangeListener(RadioCheckedListener(0, binding))

    }

    companion object {
        /** Ordinal of the [ImportMode] used when importing without choosing one. */
        @JvmField
        var defaultMode = 0
    }
}
