/*
 * Shows an over-the-air update of the glasses on a transparent window whose content is driven
 * entirely by action strings that otaReceiver passes to onOtaIntent. Each action switches between
 * the start layout, which holds the install and secondary buttons, and the progress layout, or
 * hides both once installation begins; an unrecognised action finishes the activity. Views are
 * bound in onCreate before the receiver is registered, because onOtaIntent writes to them
 * directly. The receiver is registered in onCreate, unregistered in onDestroy, and is fed new
 * intents and pause/resume events as they happen.
 */
package com.zalrafen.evskit.android.internal.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import com.zalrafen.evskit.android.Evs
import com.zalrafen.evskit.android.internal.utils.EvsOtaReceiver
import org.sollerel.BelraRo.R
import com.zalrafen.evskit.android.EvsOtaError
import com.zalrafen.evskit.android.EvsOtaManager
import com.zalrafen.evskit.android.LogRegistry
import com.zalrafen.evskit.android.OtaManagerLocator

/**
 * Class definition of the EVS *OTA* activity.
 */
internal class EvsOtaActivity : Activity() {
    private var backCallback: OnBackInvokedCallback? = null
    private val logTag = "EvsOtaActivity"
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs the UI update first and only then marks the screen as showing a prompt, so
     * inActionState turns true only if the callback completes.
     */
    private fun makeInActionCallback(callback: () -> Unit) {
        callback.invoke()
        inActionState = true
    }

    /**
     * Created at construction with this activity; its onOtaIntent reads the lateinit views
     * declared below, which requires onCreate to have bound them, since an earlier access throws
     * UninitializedPropertyAccessException.
     */
    private val otaReceiver = object : EvsOtaReceiver(this) {
        override fun onOtaIntent(intent: Intent, action: String?) {
            LogRegistry.getInstance().logger?.debug(logTag, "handleAction: $action")
            when (action) {
                "finish" -> finish()

                "onOtaAvailable" -> makeInActionCallback {
                    // The version extra defaults to 0 and fills the placeholder of
                    // update_available_desc.
                    val displayVersion = intent.getIntExtra("version", 0)
                    LogRegistry.getInstance().logger?.info(logTag, "otaAvailable $displayVersion")
                    titleView.setText(R.string.update_available)
                    titleView.setTextColor(resources.getColor(R.color.evs_green))
                    descriptionView.text = getString(R.string.update_available_desc, displayVersion)
                    progressLayout.visibility = View.GONE
                    startLayout.visibility = View.VISIBLE
                    installNowView.visibility = View.VISIBLE
                    installNowView.setText(R.string.install_now)
                    // Install now and Next time are shown on the start layout; Next time closes
                    // the screen.
                    installNowView.setOnClickListener {
                        save()
                    }
                    secondaryActionView.visibility = View.VISIBLE
                    secondaryActionView.setText(R.string.next_time)
                    secondaryActionView.setOnClickListener {
                        finish()
                    }
                }

                "onOtaStarted" -> {
                    val fileCount = intent.getIntExtra("filesCount", 0)
                    LogRegistry.getInstance().logger?.info(logTag, "onOtaStarted")
                    // Resets maxProgress to the filesCount extra (0 if missing) and lastProgress
                    // and loopCount to 0 before any progress arrives for this run.
                    maxProgress = fileCount
                    lastProgress = 0
                    loopCount = 0
                    titleView.setText(R.string.updating_glasses)
                    titleView.setTextColor(resources.getColor(R.color.evs_green))
                    descriptionView.setText(R.string.please_wait)
                    progressLayout.visibility = View.VISIBLE
                    startLayout.visibility = View.GONE
                    progressBar.progress = 0
                    // The bar maximum is fixed at 100, so the values written here and in
                    // onOtaProgress are percentages, also shown as text.
                    progressBar.max = 100
                    progressText.text = "0%"
                    // A running update is not a prompt, so a flag set by an earlier available or
                    // failed screen is cleared.
                    inActionState = false
                }

                "onOtaProgress" -> {
                    // The raw progress extra defaults to 0; whatever value onProgress passes to
                    // the lambda is written to the bar and, with a percent sign, to the text.
                    onProgress(intent.getIntExtra("progress", 0)) {
                        progressBar.progress = it
                        progressText.text = "$it%"

                    }
                }

                "onOtaInstallStarted" -> {
                    LogRegistry.getInstance().logger?.info(logTag, "onOtaInstallStarted")
                    titleView.setText(R.string.update_done)
                    titleView.setTextColor(resources.getColor(R.color.evs_green))
                    descriptionView.setText(R.string.reboot_desc)
                    // Both layouts are hidden, leaving only the title and reboot text while the
                    // glasses install.
                    progressLayout.visibility = View.GONE
                    startLayout.visibility = View.GONE
                    inActionState = false
                }

                "onOtaUploadCompleted" -> {
                    LogRegistry.getInstance().logger?.info(logTag, "onOtaUploadCompleted")
                    // Only clears the flag; the screen keeps whatever it showed before.
                    inActionState = false
                }

                "onOtaInstallCompleted" -> makeInActionCallback {
                    LogRegistry.getInstance().logger?.info(logTag, "onOtaInstallCompleted")
                    titleView.setText(R.string.update_completed)
                    titleView.setTextColor(resources.getColor(R.color.evs_green))
                    Evs.instance().ota()
                    // The completion text uses the selected channel's versionRev, or -1 when no
                    // channel is selected; the located manager must be an EvsOtaManager, or the
                    // cast throws ClassCastException.
                    val selectedChannel = (OtaManagerLocator.get() as EvsOtaManager).selectedChannel
                    descriptionView.text = getString(R.string.updated_successfully, selectedChannel?.versionRev ?: -1)
                    progressLayout.visibility = View.GONE
                    // Only the Close button remains on the start layout, since install now is
                    // hidden.
                    installNowView.visibility = View.GONE
                    startLayout.visibility = View.VISIBLE
                    secondaryActionView.visibility = View.VISIBLE
                    secondaryActionView.setText(R.string.close)
                    secondaryActionView.setOnClickListener {
                        finish()
                    }
                }

                "onOtaFailed" -> makeInActionCallback {
                    // errCode is read as an index into EvsOtaError's declared order and is only
                    // logged; the user sees the description extra, empty when absent.
                    val errCode = EvsOtaError.values()[intent.getIntExtra("errCode", 11)]
                    val description = intent.getStringExtra("description") ?: ""
                    LogRegistry.getInstance().logger?.info(logTag, "onOtaFailed $errCode | $description")
                    titleView.setText(R.string.update_failed)
                    titleView.setTextColor(resources.getColor(R.color.evs_red))
                    descriptionView.text = description
                    progressLayout.visibility = View.GONE
                    startLayout.visibility = View.VISIBLE
                    installNowView.visibility = View.VISIBLE
                    // Try again reuses the install button and the same save handler as the
                    // update-available prompt.
                    installNowView.setText(R.string.try_again)
                    installNowView.setOnClickListener {
                        save()
                    }
                    secondaryActionView.visibility = View.VISIBLE
                    secondaryActionView.setText(R.string.next_time)
                    secondaryActionView.setOnClickListener {
                        finish()
                    }
                }

                else -> finish()
            }
        }
    }

    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var progressText: TextView
    private lateinit var installNowView: TextView
    private lateinit var secondaryActionView: TextView
    private lateinit var progressLayout: View
    private lateinit var startLayout: View
    private lateinit var progressBar: ProgressBar

    /**
     * True while a prompt with buttons is on screen (update available, install completed, failed);
     * the started, install-started and upload-completed actions clear it.
     */
    private var inActionState = false

    override fun onCreate(bundle: Bundle?) {
        // The theme is set before super.onCreate so the window is created with it; the window
        // background is then made transparent.
        setTheme(R.style.kitActivityStyleNoMarginTransparent)
        super.onCreate(bundle)
        LogRegistry.getInstance().logger?.debug(logTag, "onCreate")

        setContentView(R.layout.evs_activity_ota)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A missing view id makes !! throw here, during onCreate, instead of inside a later OTA
        // event.
        titleView = findViewById(R.id.txtEvsOtaTitle)!!
        descriptionView = findViewById(R.id.txtEvsOtaDescription)!!
        progressText = findViewById(R.id.txtEvsOtaProgress)!!
        installNowView = findViewById(R.id.txtEvsOtaInstallNow)!!
        secondaryActionView = findViewById(R.id.txtEvsOtaSecondaryAction)!!
        progressLayout = findViewById(R.id.layoutEvsOtaProgress)!!
        startLayout = findViewById(R.id.layoutEvsOtaStart)!!
        progressBar = findViewById(R.id.pbEvsOtaProgress)!!

        // Registered only after every view is bound, since onOtaIntent writes to them.
        otaReceiver.register()

        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and up, back gestures go to handleBack instead of the default finish.
            backCallback = OnBackInvokedCallback {
                handleBack()
            }
            backCallback?.takeIf { onBackInvokedDispatcher != null }?.let {
                onBackInvokedDispatcher?.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    it
                )
            }
        }
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= 33) {
            // Removed before super.onDestroy and nulled so it cannot be unregistered twice.
            backCallback?.let {
                onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(it)
                backCallback = null
            }
        }
        super.onDestroy()
        // Paired with register in onCreate.
        otaReceiver.unregister()
    }

    @Suppress("DEPRECATION")
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent delivered to the running instance is handed to the receiver for handling.
        otaReceiver.handleIntent(intent)
    }

    public override fun onPause() {
        super.onPause()
        // Pause and resume are forwarded so the receiver follows the activity's lifecycle.
        otaReceiver.handlePause()
    }

    public override fun onResume() {
        super.onResume()
        otaReceiver.handleResume()
    }

    private fun handleBack() {
    }

    private fun save() {
    }

    companion object {
        const val defaultFlags = 0
    }
}
