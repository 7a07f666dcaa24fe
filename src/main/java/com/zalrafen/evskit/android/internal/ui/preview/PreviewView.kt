/*
 * Shows a preview image that native code renders into a fixed 640x400 bitmap, and loads the EvsSim
 * library once when the class is first used. Attaching to a window sets the bitmap and hands it to
 * init_sim along with a redraw callback. It then routes Evs data to a PreviewDataLogger and starts
 * the data source. Detaching clears that listener before free_sim releases the native side.
 */
package com.zalrafen.evskit.android.internal.ui.preview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import com.zalrafen.evskit.android.Evs
import java.io.Serializable


@SuppressLint("AppCompatCustomView")
class PreviewView : ImageView, Serializable {
    private val bitmap = Bitmap.createBitmap(640,400, Bitmap.Config.ARGB_8888, false)

    private val dataLogger = PreviewDataLogger(this)

    /**
     * postInvalidate may be called from any thread, so native code can signal a new frame without
     * switching to the UI thread.
     */
    private val previewCallback: () -> Unit = { postInvalidate() }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setImageBitmap(bitmap)
        Log.e("PREVIEW", "onAttachedToWindow called")
        // The native side is set up before any data starts flowing, and its return code is only
        // logged.
        val ret = init_sim(bitmap, previewCallback)
        val comm = Evs.comm()
        // Without an Evs communication object no data is fed, but the bitmap is still shown.
        if (comm != null) {
            comm.setDataListener(dataLogger)
            comm.dataSource.start()
        }
        Log.e("PREVIEW", "Init sim returned $ret")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The listener is cleared first, so no data is delivered after free_sim.
        Evs.comm()?.setDataListener(null)
        free_sim()
        Log.e("PREVIEW", "onDetachFromWindow called")
    }

    external fun free_sim()
    external fun init_sim(bmp: Bitmap, cb : () -> Unit) : Int
    external fun previewData(data:ByteArray, offset:Int, len:Int)

    companion object {
        const val NO_VALUE = 0

        init {
            System.loadLibrary("EvsSim")
        }
    }
}
