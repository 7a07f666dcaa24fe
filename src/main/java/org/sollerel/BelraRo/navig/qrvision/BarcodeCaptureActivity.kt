/*
 * Checks the camera permission, asking for it if needed, and waits until the TextureView has a
 * surface before it binds a CameraX preview and an image analysis to the back camera. Each
 * analysed frame becomes a bitmap that the ML Kit scanner, limited to QR codes, searches. The
 * first non-null raw value is delivered once as the activity result, and the activity then
 * finishes. Preview frames reach the TextureView through a Surface that the surface provider wraps
 * around its SurfaceTexture. onDestroy releases the camera bindings, the scanner and the analysis
 * thread.
 */
package org.sollerel.BelraRo.navig.qrvision

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.Surface
import android.view.TextureView
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.ui.clicks.ViewClickHandler
import com.google.android.material.snackbar.Snackbar
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.DialogClickHandler
import org.sollerel.BelraRo.util.Logger

/**
 * Reads a QR code with the camera (CameraX preview and image analysis, ML Kit barcode scanning)
 * and returns it as a [QrCode] in the result extra "Barcode". The caller's intent extra "request"
 * says what the code is for (1 a task, 2 a URL widget); it is returned unchanged.
 */
class BarcodeCaptureActivity : BaseActivity() {

    /**
     * RC_HANDLE_CAMERA_PERM is the request code that onRequestPermissionsResult matches, and
     * BARCODE_OBJECT is the key of the QrCode extra in the result.
     */
    companion object {
        const val REQUEST_CODE = 1
        const val RC_HANDLE_CAMERA_PERM = 2
        const val BARCODE_OBJECT = "Barcode"
    }

    private lateinit var previewView: TextureView
    private lateinit var analysisExecutor: ExecutorService
    private lateinit var scanner: BarcodeScanner
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Set by the first deliver call only. Several frames can each report a code before finish
     * takes effect, and this keeps the result from being set twice.
     */
    private var delivered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.barcode_capture)
        previewView = findViewById(R.id.preview)!!
        // A single thread, so frames are analysed one after another and off the main thread. It is
        // shut down in onDestroy.
        analysisExecutor = Executors.newSingleThreadExecutor()
        // Limiting the scanner to QR codes keeps other barcode formats from being reported as
        // results.
        scanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
        )
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startWhenPreviewReady()
        } else {
            requestCameraPermission()
        }
    }

    private fun requestCameraPermission() {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        // When the system says no rationale is needed, the permission is requested at once.
        // Otherwise an indefinite snackbar explains why, and its OK action goes to
        // ViewClickHandler.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM)
            return
        }
        Snackbar.make(previewView, R.string.barcodePermissionCameraRationale, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.dlgOk, ViewClickHandler(this, 7, permissions))
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        // An empty grantResults, as after an interrupted request, counts as a denial and shows the
        // same dialog.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startWhenPreviewReady()
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.barcodeTitle)
            .setMessage(R.string.barcodeNoCameraPermission)
            .setPositiveButton(R.string.dlgOk, DialogClickHandler(10, this))
            .show()
    }

    private fun startWhenPreviewReady() {
        // If the texture already exists, the camera starts now. Otherwise it starts in the
        // listener, so the surface provider never sees a null texture on the first request.
        if (previewView.isAvailable) {
            startCamera()
            return
        }
        previewView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                startCamera()
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

            // Returning true lets the TextureView release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main thread once the provider future is complete, so get() does
        // not block. Any failure while binding is logged and ends the activity with no result set.
        future.addListener({
            try {
                val provider = future.get()
                cameraProvider = provider
                val mainExecutor = ContextCompat.getMainExecutor(this)

                val preview = Preview.Builder().build()
                // If there is no texture, the request is refused. Otherwise the buffer is sized to
                // the camera's resolution and wrapped in a Surface, which is released once CameraX
                // is done with it.
                preview.setSurfaceProvider(mainExecutor) { request ->
                    val texture = previewView.surfaceTexture
                    if (texture == null) {
                        request.willNotProvideSurface()
                        return@setSurfaceProvider
                    }
                    texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
                    val surface = Surface(texture)
                    request.provideSurface(surface, mainExecutor) { surface.release() }
                }

                // KEEP_ONLY_LATEST drops frames while one is still open. Because analyze closes a
                // frame only after ML Kit finishes, at most one frame is scanned at a time, and
                // the next one is the newest.
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                analysis.setAnalyzer(analysisExecutor) { image -> analyze(image) }

                // Clears any use cases from an earlier bind, so that only this preview and
                // analysis stay bound, tied to the activity's lifecycle.
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            } catch (e: Exception) {
                Logger.logErrorWithException("BarcodeCapture", e)
                finish()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    // one frame: scan it for a QR code; the frame is closed when ML Kit is done with it
    private fun analyze(image: ImageProxy) {
        // If the bitmap conversion fails, the frame is closed and skipped. An unclosed frame would
        // stop new frames from reaching the analyzer.
        val input = try {
            InputImage.fromBitmap(image.toBitmap(), image.imageInfo.rotationDegrees)
        } catch (e: Exception) {
            image.close()
            return
        }
        // Success is handled on the main executor, so deliver and its flag run on the UI thread.
        // The complete listener closes the frame whether the scan succeeded or failed.
        scanner.process(input)
            .addOnSuccessListener(ContextCompat.getMainExecutor(this)) { barcodes ->
                val value = barcodes.firstOrNull { it.rawValue != null }?.rawValue
                if (value != null) {
                    deliver(value)
                }
            }
            .addOnCompleteListener { image.close() }
    }

    private fun deliver(value: String) {
        if (delivered || isFinishing) {
            return
        }
        delivered = true
        val data = Intent()
        data.putExtra(BARCODE_OBJECT, QrCode(value))
        // The caller's request code is echoed back, or 0 when the caller gave none.
        data.putExtra("request", intent.getIntExtra("request", 0))
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onDestroy() {
        cameraProvider?.unbindAll()
        // These checks keep onDestroy from throwing if onCreate did not get as far as creating the
        // scanner or the executor.
        if (::scanner.isInitialized) {
            scanner.close()
        }
        if (::analysisExecutor.isInitialized) {
            analysisExecutor.shutdown()
        }
        super.onDestroy()
    }
}
