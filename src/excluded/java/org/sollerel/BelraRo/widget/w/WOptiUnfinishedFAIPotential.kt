/*
 * Estimates possible triangle distances for a flight still under way, using the optimizer's fai
 * statistics. The values getter picks usable leg lengths from the three leg values, based on the
 * triangle's proportions against the closing value and on how the track sits relative to the
 * glider's home. It takes the largest chosen leg and divides it by 0.28 for a maximum and by 0.44
 * for a minimum, never going below stats.total. Three toggles decide which of the real, maximum
 * and minimum rows appear. The label gets a suffix only when exactly one toggle is on.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.widget.MultiValueWidget
import unnamed.BooleanSetting
import unnamed.Calc
import unnamed.DetectionMode
import unnamed.Format
import unnamed.FormattedValue
import unnamed.Geo
import unnamed.RoundingMode
import unnamed.Setting
import unnamed.ValueColor
import unnamed.ValueResult
import unnamed.WidgetInfo
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

@Suppress("UNUSED")
class WOptiUnfinishedFAIPotential(context: Context) : MultiValueWidget(context, R.string.wOptiUnfinishedFAIPotentialTitle) {

    val maxToggle = BooleanSetting("max", R.string.wOptiUnfinishedFAIPotentialMax, 0, true)
    val realToggle = BooleanSetting("real", R.string.wOptiUnfinishedFAIPotentialReal, 0, true)
    val minToggle = BooleanSetting("min", R.string.wOptiUnfinishedFAIPotentialMin, 0, true)

    private val settingsList: List<Setting?> = super.settings + listOf (
            realToggle,
            maxToggle,
            minToggle
    )

    init {
        maxToggle.listener = { updateSuffix() }
        realToggle.listener = { updateSuffix() }
        minToggle.listener = { updateSuffix() }
    }

    /**
     * With exactly one toggle on, the label becomes the base label plus that toggle's suffix. With
     * any other combination, including none or all, it is just the base label.
     */
    fun updateSuffix() {
        val s = when {
            maxToggle.value && !realToggle.value && !minToggle.value -> R.string.wSuffixMax
            !maxToggle.value && realToggle.value && !minToggle.value -> R.string.wSuffixReal
            !maxToggle.value && !realToggle.value && minToggle.value -> R.string.wSuffixMin
            else -> 0
        }
        val suffix = if (s != 0) resources.getString(s) else ""
        label = if (suffix.isNotEmpty()) "$baseLabel $suffix" else baseLabel
    }

    override val settings: List<Setting?>
        get() = settingsList

    override fun updateLabel() {
        updateSuffix()
    }

    /**
     * Holds the legs chosen for the prediction and the largest of them, which feeds both
     * estimates.
     */
    private data class PredictionValues(val values: List<Double>, val total: Double)

    override val values: List<ValueResult>?
        get() {
            val stats = Calc.track.optimizer.fai
            val dw = Calc.glider
            val values = stats.latlon
            val tpValues = stats.values
            // leg values usable for the prediction, depending on the triangle shape and position relative to home
            val tempPrediction = if (tpValues != null && !stats.total.isNaN()) {
                // The first three entries of the values array are treated as the three leg values.
                val f = tpValues[0]
                val b = tpValues[1]
                val fb = tpValues[2]
                val tot = max(f, max(b, fb))
                val offset = min(f, min(b, fb))
                // Example with closing 100: legs 30, 40 and 30 have a shortest leg of at least 21
                // and a longest leg under 47. They therefore go on to the home-based branch. Legs
                // 15, 50 and 35 would use 50 alone.
                if (offset < stats.closing.toDouble() * 0.21 || tot >= stats.closing.toDouble() * 0.47) {
                    listOf(tot)
                } else {
                    // Without a glider this whole branch gives null, so no prediction is made.
                    dw?.let { dw ->
                        val isReturningNearEnd = Geo.distance(dw.home.lat, dw.home.lon, values[4], values[5]) < 0.8 * Geo.distance(dw.home.lat, dw.home.lon, values[0], values[1])
                        val distanceFromLastToEnd = Geo.distance(values[0], values[1], values[6], values[7])
                        // The track counts as fully contained only if it is returning and the
                        // point at entries 0 and 1 is within 10% of closing from the point at
                        // entries 6 and 7.
                        val isFullyContained = isReturningNearEnd && distanceFromLastToEnd < stats.closing.toDouble() * 0.1

                        if (isFullyContained) {
                            listOf(f, b)
                        }
                        else if (isReturningNearEnd) {
                            listOf(f)
                        }
                        else if (!isReturningNearEnd || distanceFromLastToEnd < stats.closing.toDouble() * 0.1) {
                            listOf(b)
                        }
                        else { null }
                    }
                }

            } else { null }

            /**
             * The total is the largest chosen leg, and reduce is safe here because every branch
             * yields a non-empty list.
             */
            val prediction = (if (tempPrediction != null) {
                PredictionValues(
                        values = tempPrediction,
                        total = tempPrediction.reduce { acc, v -> if (v > acc) v else acc }
                )
            } else if (AppConfig.STARTTYPE.get() != DetectionMode.LANDING_NODETECTION) {
                null
            } else {
                return listOf(
                        ValueResult(
                                FormattedValue(resources.getString(R.string.pagesetPageDisabled), null),
                                ValueColor.NORMAL,
                                R.drawable.menu_preferences,
                                0,
                                ""
                        )
                )
            }) ?: return null

            val out = ArrayList<ValueResult>(3)

            if (realToggle.value) {
                // An infinite or NaN real distance fails this bound check, so it is shown as 0.0.
                val realDist = if (stats.realDistance.absoluteValue <= Float.MAX_VALUE) {
                    stats.realDistance.toDouble()
                } else {
                    0.0
                }
                val f = if (realDist.isNaN()) Format.distance.empty() else Format.distance.format(realDist, RoundingMode.FLOOR, false, true)
                out.add(ValueResult(f, "\u25B2"))
            }
            if (maxToggle.value) {
                // A largest leg of 28 km gives 100 km, unless stats.total is already larger.
                val fmax = maxOf(prediction.total / 0.28, stats.total)
                val f = if (fmax.isNaN()) Format.distance.empty() else Format.distance.format(fmax, RoundingMode.FLOOR, false, true)
                out.add(ValueResult(f, "\u2191"))
            }
            if (minToggle.value) {
                // A largest leg of 44 km gives 100 km, which is always at most the maximum
                // estimate.
                val fmin = maxOf(prediction.total / 0.44, stats.total)
                val f = if (fmin.isNaN()) Format.distance.empty() else Format.distance.format(fmin, RoundingMode.FLOOR, false, true)
                out.add(ValueResult(f, "\u2193"))
            }
            /**
             * Rows always come out in the order real, maximum, minimum. With every toggle off,
             * nothing is shown.
             */
            return if (out.isNotEmpty()) { out } else { null }
        }

    companion object : WidgetInfo(
            R.string.wOptiUnfinishedFAIPotentialTitle,
            R.string.wOptiUnfinishedFAIPotentialDescription2,
            true,
            arrayOf("https://flightdocs.example/fpw.html"))
}
