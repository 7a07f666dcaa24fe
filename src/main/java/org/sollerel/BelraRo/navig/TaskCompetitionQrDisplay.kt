/*
 * Shows the active task as a QR code and lets the user share that code as a PNG file. onCreate
 * picks the task by the "taskType" extra, adds the "XCTSK:" prefix and renders the bitmap. It
 * keeps the bitmap in qrBitmap so the share button's shareQrImage can write it into the Tasks
 * subdirectory and hand it to other apps through a FileProvider URI. Each onResume locks the
 * screen to portrait.
 */
package org.sollerel.BelraRo.navig

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Logger
import org.sollerel.BelraRo.util.PlacesPaymentsDb

/**
 * Shows the active task as a QR code ("XCTSK:" + the compact task JSON) and shares it as a PNG.
 * Extra "taskType": 1 = the competition task, 2 = the XC waypoint task.
 */
class TaskCompetitionQrDisplay : BaseActivity() {

    private val qrSize = 800

    /**
     * Stays null until a QR bitmap is made, and shareQrImage returns at once while it is null.
     */
    private var qrBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.navigation_competition_share_qr)

        val taskType = intent.getIntExtra("taskType", 1)
        // A missing extra defaults to 1 (the competition task), and any value other than 1 selects
        // the waypoint task.
        val taskData = if (taskType == 1) {
            TaskManager.competition.buildJson(TaskVersion.TASK_VERSION_QR).toString()
        } else {
            TaskManager.toWaypoint.saveForQr().toString()
        }
        val qrData = "XCTSK:$taskData"
        Logger.logInfoTagged("QrDisplay", String.format("Converting to QR code - length: %d", qrData.length))

        val bitmap = PlacesPaymentsDb.createQrCode(qrSize, qrData)
        // If createQrCode returns null, the image stays empty and the share button does nothing,
        // because qrBitmap is still null.
        if (bitmap != null) {
            qrBitmap = bitmap
            findViewById<ImageView>(R.id.imageView)!!.setImageBitmap(bitmap)
        }
        findViewById<ImageButton>(R.id.share)!!.setOnClickListener { shareQrImage() }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onResume() {
        super.onResume()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun shareQrImage() {
        val bitmap = qrBitmap ?: return
        // The file is named by the local date, so sharing again on the same day overwrites that
        // day's file.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        format.timeZone = TimeZone.getDefault()
        val outFile = File(AppConfig.getSubdirectory("Tasks"), String.format("task_%s.png", format.format(Date())))
        try {
            outFile.parentFile?.mkdirs()
            FileOutputStream(outFile).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        } catch (e: IOException) {
            Logger.logErrorWithException("QrDisplay", e)
            return
        }
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            // The URI uses the package name plus ".belraro.provider" as its authority, and the
            // read flag lets the receiving app open the file.
            putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@TaskCompetitionQrDisplay, packageName + ".belraro.provider", outFile))
            type = "image/png"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(shareIntent, getString(R.string.shareAppChooser))
        // The chooser starts only when some app handles ACTION_SEND for image/png; otherwise the
        // tap has no visible effect.
        if (shareIntent.resolveActivity(packageManager) != null) {
            startActivity(chooser)
        }
    }
}
