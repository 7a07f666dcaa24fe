/*
 * Runs as a service that puts a non-focusable overlay window, inflated from the preview layout, on
 * top of other apps and keeps it in step with the Evs connection. onCreate builds the window
 * parameters, inflates the view, checks that Evs is initialised, shows the window and registers as
 * a connection listener. The started flag is set only when all of these steps succeed. The shown
 * flag guards every add and remove, so connect, start, task-removal and destroy events never add
 * the view twice or remove it when it is absent. Showing the window also queues a critical cache
 * task when the tech addon and a core session both exist.
 */
package com.zalrafen.evskit.android.internal.ui.preview

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.zalrafen.evskit.android.Evs
import kotlin.math.min
import kotlin.math.roundToInt
import org.sollerel.BelraRo.R
import com.zalrafen.evskit.android.CacheManager
import com.zalrafen.evskit.android.CacheTask
import com.zalrafen.evskit.android.CacheType
import com.zalrafen.evskit.android.Core
import com.zalrafen.evskit.android.CoreServices
import com.zalrafen.evskit.android.EvsConnectionListener
import com.zalrafen.evskit.android.OnFloatyTouchListener
import com.zalrafen.evskit.android.Priority
import com.zalrafen.evskit.android.TechAddon

/**
 * Shows the preview window on top of other apps.
 */
class PreviewService : Service(), EvsConnectionListener {

    private var shown = false
    private var started = false
    private var connected = false
    private val mainHandler = Handler(Looper.getMainLooper())

    private lateinit var windowManager: WindowManager
    private lateinit var layoutParams : WindowManager.LayoutParams
    private lateinit var view : View

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        val displayMetrics = applicationContext.resources.displayMetrics
        // The window width is 80% of the shorter screen side, so 1080 x 2340 pixels gives 864; the
        // window height is left to wrap its content.
        val size = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val margin = 32
        val width = (size * 0.8f).roundToInt()
        val height = (width * 0.625f + (margin * resources.displayMetrics.density).toInt()).roundToInt()

        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        layoutParams = WindowManager.LayoutParams(width,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT)



        layoutParams.x = 0
        layoutParams.y = 0

        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // if no arm64-v8a available, this fails
        try {
            view = layoutInflater.inflate(R.layout.evs_preview_window, null)
        }
        catch (e: UnsatisfiedLinkError) {
            // Either error leaves view uninitialised, but stopping here comes before any window is
            // added or listener registered, so shown and started stay false and onDestroy touches
            // neither.
            Toast.makeText(this, "Preview only supports arm64-v8a (not: " + System.getProperty("os.arch") + ")", Toast.LENGTH_LONG).show()
            stopSelf()
            return
        }
        catch (e: NoClassDefFoundError) {
            Toast.makeText(this, "Preview only supports arm64-v8a (not: " + System.getProperty("os.arch") + ")", Toast.LENGTH_LONG).show()
            stopSelf()
            return
        }
        view.setOnTouchListener(OnFloatyTouchListener(this))

        // This check runs after inflation, and stopping here also leaves started false, so
        // onDestroy skips listener removal.
        if (!Evs.wasInitialized()) {
            Log.e("PREVIEW", "Attempt to start preview service, but Evs is not initialized.")
            stopSelf()
            return
        }

        // Seeds connected with the current state, so onDisconnected removes only a window that was
        // shown while a connection was known.
        connected = Evs.instance().connection().isConnected()

        val btnClose = view.findViewById<TextView>(R.id.btnClose)
        // The close button ends the service, and onDestroy then unregisters the listener and
        // removes the window.
        btnClose!!.setOnClickListener { stopSelf() }

        // The window is shown right away, whether or not a connection exists yet.
        addWindow()

        Evs.instance().connection().addListener(this)
        // Set last, so onDestroy and onStartCommand act on the listener and window only after a
        // complete setup.
        started = true
    }

    private fun addWindow() {
        if (!shown) {
            windowManager.addView(view, layoutParams)
            shown = true

            // The cache task is queued only when the tech addon is registered and the core has a
            // session; data is used only in the log line.
            if (Evs.instance().getAddon("EVS_ADDON_TECH") as TechAddon? != null) {
                val cache : CacheManager = (CoreServices.core() as Core).cache
                val data = CacheType.all
                if ((CoreServices.core() as Core).session != null) {
                    CoreServices.log.logger?.debug(cache.tag, "clearCacheRequest - $data")
                    (CoreServices.core() as Core).enqueue(Priority.Critical, CacheTask(cache, 0))
                }
            }

            Log.e("PREVIEW", "addWindow, shown = true")
        }
    }

    private fun removeWindow() {
        Log.e("PREVIEW", "removeWindow, shown=$shown")
        if (shown) {
            Log.e("PREVIEW", "removeWindow, windowManager.removeView(view)!!!")
            windowManager.removeView(view)
            shown = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a completed onCreate registered the listener, so only then is it removed.
        if (started) {
            Evs.instance().connection().removeListener(this)
            started = false
        }
        // Calling this again after onTaskRemoved has already removed the view does nothing,
        // because shown is then false.
        removeWindow()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, id: Int): Int {
        val res = super.onStartCommand(intent, flags, id)
        // A later start command, such as one after a disconnect hid the window, shows the window
        // again once setup has completed.
        if (started ) {
            addWindow()
        }
        return res
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.e("PREVIEW", "PS: OnTaskRemoved, removeWindow")
        // Removal is posted to the main looper, and if onDestroy removes the view first, the shown
        // check turns this posted call into a no-op.
        mainHandler.post{removeWindow()}
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    override fun onConnected() {
        Log.e("PREVIEW", "Service, onConnected")
        // Reconnecting brings the window back, and addWindow does nothing if the window is already
        // shown.
        addWindow()
        connected = true
    }

    override fun onConnecting() {
    }

    override fun onDisconnected() {
        Log.e("PREVIEW", "PS: OnDisconnected, removeWindow")
        // Hides the window only when a connection had been seen, so a disconnect before any
        // connection leaves the window that onCreate showed.
        if (connected) removeWindow()
        connected = false
    }

    override fun onDataReceived() {
    }

    override fun onStateChanged(connected: Boolean) {
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
