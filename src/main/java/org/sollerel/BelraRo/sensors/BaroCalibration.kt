/*
 * Maps a 0–100 slider logarithmically onto low-pass weights from 0.005 to 1.0. The slider opens at
 * the stored weight, and its label follows the slider. Save passes the slider's weight to
 * onWeight, the neutral button passes the default weight, and Cancel passes nothing.
 */
package org.sollerel.BelraRo.sensors

import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.frags.SensorsFragment
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt

// weights of the barometer low-pass filter the slider spans (logarithmic): left smooth, right fast
private const val MIN_WEIGHT = 0.005
private const val MAX_WEIGHT = 1.0
private const val STEPS = 100

/**
 * Geometric interpolation: progress 0 gives 0.005, 100 gives 1.0, and 50 gives 0.005 × √200 ≈
 * 0.0707, so each step multiplies the weight by the same factor.
 */
private fun weightAt(progress: Int): Double = MIN_WEIGHT * (MAX_WEIGHT / MIN_WEIGHT).pow(progress / STEPS.toDouble())

/**
 * Inverse of weightAt, with out-of-range weights clamped to the ends. Rounding moves values to the
 * nearest step: 0.1 gives ln 20 / ln 200 × 100 ≈ 56.5, so 57, which reads back as about 0.1025.
 * Saving without touching the slider can therefore change the weight slightly.
 */
private fun progressOf(weight: Double): Int =
    (ln(weight.coerceIn(MIN_WEIGHT, MAX_WEIGHT) / MIN_WEIGHT) / ln(MAX_WEIGHT / MIN_WEIGHT) * STEPS).roundToInt()

/**
 * The barometer calibration dialog of the internal sensors' settings: the weight of the barometer's
 * low-pass filter (SensorConfig.lpWeight) on a slider; onWeight gets the chosen weight on save.
 */
fun SensorsFragment.showBaroCalibration(config: SensorConfig, onWeight: (Double) -> Unit) {
    val ctx = requireContext()
    val layout = LinearLayout(ctx)
    layout.orientation = LinearLayout.VERTICAL
    // 16 dp converted to pixels for the current screen density.
    val pad = (16 * ctx.resources.displayMetrics.density).roundToInt()
    layout.setPadding(pad, pad, pad, pad)
    val hint = TextView(ctx)
    hint.setText(R.string.prefSensorsBarometerFilter)
    layout.addView(hint)
    val label = TextView(ctx)
    layout.addView(label)
    val seek = SeekBar(ctx)
    seek.max = STEPS
    // The progress is set before the listener is attached, so the label has to be filled in
    // explicitly on the next line.
    seek.progress = progressOf(config.lpWeight)
    label.text = ctx.getString(R.string.sensorBaroCalibrationWeight, weightAt(seek.progress))
    seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            label.text = ctx.getString(R.string.sensorBaroCalibrationWeight, weightAt(progress))
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
    layout.addView(seek)
    AlertDialog.Builder(ctx)
        .setTitle(R.string.prefSensorsBarometerCalibrationTitle)
        .setView(layout)
        .setNegativeButton(R.string.dlgCancel, null)
        .setNeutralButton(R.string.sensorBaroCalibrationDefault) { _, _ -> onWeight(SensorConfig.BARO_DEFAULT_LP_FILTER) }
        .setPositiveButton(R.string.dlgSave) { _, _ -> onWeight(weightAt(seek.progress)) }
        .show()
}
