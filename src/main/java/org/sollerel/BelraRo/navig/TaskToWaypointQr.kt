/*
 * Shows the current waypoint task as a QR image and lets the user share it as a PNG file. onCreate
 * builds the QR from the task's QR form with an "XCTSK:" prefix, displays it, and keeps it in
 * qrBitmap. The share button writes that stored bitmap to a file named by date and offers it
 * through a chooser. If no bitmap was produced, sharing does nothing.
 */
package org.sollerel.BelraRo.navig

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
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

class TaskToWaypointQr : BaseActivity() {

    companion object {
    }

    private val QR_SIZE = 800

    private var qrBitmap: Bitmap? = null

    fun setQrBitmap(bitmap: Bitmap?) {
        qrBitmap = bitmap
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.navigation_competition_share_qr)

        generateQrCode()

        findViewById<ImageButton>(R.id.share).setOnClickListener { view -> onShareButtonClick(view) }
    }

    private fun onShareButtonClick(view: View) {
        shareQrImage()
    }

    /**
     * The name holds only the local date, as task_yyyy-MM-dd.png, so sharing more than once on the
     * same day overwrites the same file.
     */
    private fun createTaskImageFile(): File {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        format.timeZone = TimeZone.getDefault()
        val day = format.format(Date())

        val fileName = String.format("task_%s.png", day)
        return File(AppConfig.getSubdirectory("Tasks"), fileName)
    }

    private fun generateQrCode() {
        val taskData = TaskManager.toWaypoint.saveForQr().toString()
        val imageView = findViewById<View>(R.id.imageView) as ImageView

        // Add XCTSK: prefix
        val qrData = "XCTSK:$taskData"
        Logger.logInfoTagged("QrDisplay", String.format("Converting to QR code - length: %d", qrData.length))

        val bitmap = PlacesPaymentsDb.createQrCode(QR_SIZE, qrData)
        // If createQrCode returns null, qrBitmap keeps its previous value and the image view stays
        // empty.
        if (bitmap != null) {
            qrBitmap = bitmap
            imageView.setImageBitmap(bitmap)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onResume() {
        super.onResume()
        // Portrait is requested again on every resume, not just once at creation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun shareQrImage() {
        // Without a bitmap, the share button has no effect.
        val bitmap = qrBitmap ?: return

        val outFile = createTaskImageFile()
        try {
            FileOutputStream(outFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

        } catch (e: IOException) {
            // A failed write stops here, so no share intent is built or sent.
            return
        }

        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    applicationContext,
                    applicationContext.packageName + ".belraro.provider",
                    outFile
                )
            )
            type = "image/png" // the MIME type
        }
        val shareChooser = Intent.createChooser(shareIntent, this.getString(R.string.shareAppChooser))
        // The chooser opens only when some activity can handle the send intent.
        if (shareIntent.resolveActivity(packageManager) != null) {
            startActivity(shareChooser)
        }
    }

}
