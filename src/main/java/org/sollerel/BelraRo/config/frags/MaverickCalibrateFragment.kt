/*
 * Hosts the calibration screen for the glasses. onCreateView inflates the layout, finds its
 * CalibrationPolygon, wraps it in a ScreenPolygon and hands that to the SDK through
 * Evs.instance().k().i. onDestroyView calls k().m with the SDK's stored object and then saves
 * polygon.calibration into AppConfig, which relies on polygon having been set in onCreateView.
 */
package org.sollerel.BelraRo.config.frags

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.zalrafen.evskit.android.Evs
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.zalrafen.CalibrationPolygon
import org.sollerel.BelraRo.zalrafen.ScreenPolygon
import org.sollerel.BelraRo.zalrafen.ScreenPolygon as ap7

class MaverickCalibrateFragment : Fragment() {

    lateinit var screenPolygon: ScreenPolygon
    lateinit var polygon: CalibrationPolygon

    override fun onCreateView( inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.maverick_calibrate_frag, viewGroup, false)
        val polygonView = view.findViewById<View>(R.id.calibration_polygon) as CalibrationPolygon?
        if (polygonView == null) {
            val resName = view.resources.getResourceName(R.id.calibration_polygon)
            throw NullPointerException("Missing required view with ID: $resName")
            return null
        }
        polygon = polygonView

        screenPolygon = ScreenPolygon(polygon)
        Evs.instance().k().i(screenPolygon, false)

        // This cast requires the root of maverick_calibrate_frag to be a LinearLayout.
        return view as LinearLayout
    }

    override fun onDestroyView() {
        Evs.instance().k().apply {
            // The value read from k().b.e is cast to ScreenPolygon, imported here as ap7.
            m(this.b.e as ap7, false)
        }

        AppConfig.maverickCalibration.set(
            polygon.calibration, false,
        )

        super.onDestroyView()
    }
}
