/*
 * Runs the side view widget's drawing loop: each pass builds a list of route segments for the
 * current fix and active task, rebuilds the trajectory from them, and renders a profile into a
 * fresh bitmap. The layers are drawn in a fixed order: terrain, altitude grid, distance ticks,
 * airspaces crossed, task segment markers, predicted glide path, current glide line and a type
 * icon. All layers share one reused path and the widget's paints, so each section sets the paint
 * style, colour and effect it needs before drawing. After each pass the loop waits for a redraw
 * request or a timeout.
 */
package org.sollerel.BelraRo.widget.w

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import org.sollerel.BelraRo.airspace.xcgson.DateRange
import app.widget.draw.GaugeRenderer
import geodesy.AirspaceHit
import geodesy.Geodesy
import geodesy.PointXY
import geodesy.ProfileSampler
import geodesy.SegmentInfo
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.round as rint
import kotlin.math.sqrt
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.airspace.Airspace
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.navig.TaskCompetition
import org.sollerel.BelraRo.navig.TaskManager
import org.sollerel.BelraRo.navig.TaskTriangleClosing
import org.sollerel.BelraRo.navig.WaypointCircle
import org.sollerel.BelraRo.util.PlacesPaymentsDb

/**
 * Redraws the side view into a bitmap, then waits up to 900 ms for the
 * next redraw request before drawing again.
 */
suspend fun WSideView.redrawLoop(): Nothing {
    // The loop never returns normally; it only leaves through an exception, such as a cancellation
    // of the coroutine while waiting, which the timeout catch below does not swallow.
    while (true) {
        // Returning from this labelled block skips drawing only; the wait at the bottom still
        // runs, so a missing fix or a zero-sized view just delays the next attempt.
        run redraw@ {
            val location = info.currentFix ?: return@redraw

            if (width <= 0 || height <= 0) return@redraw

            // Variant 0 builds only the point where the current course meets the target; any other
            // variant lays out the route itself as a chain of segments.
            when (trajectory.variant) {
                0 -> {
                    val course = location.bearingGps
                    run {
                        val segmentsBuf = trajectory.buffer
                        segmentsBuf.clear()
                        val activeTask = TaskManager.active
                        when (activeTask) {
                            is TaskCompetition -> {
                                val i = activeTask.currentIndex
                                // An index outside the turnpoint list leaves no target circle, so
                                // no segment is added here and the fallback below applies.
                                val circle = if (i >= 0 && i < activeTask.turnpoints.size) {
                                    activeTask.turnpoints[i] as WaypointCircle
                                } else null
                                if (circle != null) {
                                    val wp = circle.waypoint
                                    val center = wp.coord
                                    val here = location.coord
                                    // This value is used as the distance from the circle centre
                                    // and is compared with the radius to tell whether the pilot is
                                    // outside or inside the cylinder.
                                    val dist = Geodesy.bearing(center, here, 1)
                                    val radius = circle.radius
                                    if (dist > radius) {
                                        val betweenBearing = Geodesy.sphericalBearingBetween(here, center)
                                        val intersection = trajectory.rayDistance(
                                            dist,
                                            radius,
                                            course,
                                            betweenBearing
                                        )
                                        // A NaN result means the course line does not reach the
                                        // circle, so no segment is added.
                                        if (!intersection.isNaN()) {
                                            segmentsBuf.add(SegmentInfo(wp.name, intersection, course))
                                        }
                                    } else {
                                        // Angle between the current course and the bearing to the
                                        // centre, in radians; a value above PI is folded back,
                                        // e.g. course 350 and bearing 10 give 340 degrees, folded
                                        // to 20 degrees.
                                        val delta = (
                                                course - Geodesy.sphericalBearingBetween(
                                                    here,
                                                    center
                                                )
                                                ) * PI / 180.0
                                        val deltaAdj = if (delta > PI) abs(delta - 2 * PI) else delta
                                        val n = -2.0 * dist * cos(deltaAdj)
                                        // Inside the circle this solves t² + n·t + (dist² −
                                        // radius²) = 0 for the larger root, the distance along the
                                        // course to the circle edge. With dist 300, radius 1000
                                        // and course straight at the centre, n = −600 and the root
                                        // is (2000 + 600) / 2 = 1300, i.e. 300 to the centre plus
                                        // 1000 beyond. At dist 0 the result is the radius.
                                        val intersection = (sqrt(n * n - 4.0 * (dist * dist - radius * radius)) - n) / 2.0
                                        if (!intersection.isNaN() && intersection < trajectory.rangeMeters) {
                                            segmentsBuf.add(SegmentInfo(wp.name, intersection, course))
                                        }
                                    }
                                }
                            }
                            is TaskTriangleClosing -> {
                                val navigation = activeTask.target
                                if (navigation != null) {
                                    val distToTp = navigation.distanceToNextTurnpoint
                                    val distToOptTp = navigation.distanceToOptimalTP
                                    // A segment is only added while the optimal point is nearer
                                    // than the next turnpoint; the difference between them is
                                    // passed to rayDistance as the radius.
                                    if (distToOptTp < distToTp) {
                                        val intersection = trajectory.rayDistance(distToTp, distToTp - distToOptTp, course, navigation.course)
                                        if (!intersection.isNaN()) {
                                            val label = trajectory.context.resources.getString(R.string.navTriangleClosing)
                                            segmentsBuf.add(SegmentInfo(label, intersection, course))
                                        }
                                    }
                                }
                            }
                            else -> {}
                        }
                        // With no hit, one unnamed segment covering the whole range along the GPS
                        // course keeps the trajectory non-empty.
                        if (segmentsBuf.size == 0) segmentsBuf.add(SegmentInfo("", trajectory.rangeMeters, course))
                        trajectory.rebuild(location, segmentsBuf)
                    }
                }
                else -> {
                    val segmentsBuf = trajectory.buffer
                    segmentsBuf.clear()
                    val activeTask = TaskManager.active
                    when (activeTask) {
                        is TaskCompetition -> {
                            val gates = activeTask.definition.gates
                            var cursor = location.coord
                            var remaining = 0.0
                            var idx = activeTask.currentIndex
                            // Gates are chained from the current index, each segment running from
                            // the previous gate point, so the route stops once the summed distance
                            // covers the visible range or the gates run out.
                            while (idx < gates.size && remaining < trajectory.rangeMeters) {
                                val gate = gates[idx] as WaypointCircle
                                val np = gate.currentPoint
                                val b = Geodesy.sphericalBearingBetween(cursor, np)
                                val segDist = Geodesy.haversineDistanceBetween(cursor, gate.currentPoint)
                                remaining += segDist
                                segmentsBuf.add(SegmentInfo(gate.waypoint.name, segDist, b))
                                cursor = gate.currentPoint
                                idx++
                            }
                        }
                        is TaskTriangleClosing -> {
                            val navigation = activeTask.target
                            if (navigation != null) {
                                val distToOptTp = navigation.distanceToOptimalTP
                                val distToTp = navigation.distanceToNextTurnpoint
                                val wp = navigation.nextWaypoint
                                // When the optimal point is nearer, two segments are laid on the
                                // same course: up to the optimal point, then the waypoint radius;
                                // otherwise a single segment named after the waypoint.
                                if (distToOptTp < distToTp) {
                                    val label = trajectory.context.resources.getString(R.string.navTriangleClosing)
                                    segmentsBuf.add(SegmentInfo(label, navigation.distanceToOptimalTP, navigation.course))
                                    segmentsBuf.add(SegmentInfo(wp.name, navigation.nextWaypointRadius.toDouble(), navigation.course))
                                } else {
                                    segmentsBuf.add(SegmentInfo(wp.name, distToOptTp, navigation.course))
                                }
                            } else {
                                segmentsBuf.add(SegmentInfo("", trajectory.rangeMeters, location.bearingGps))
                            }
                        }
                        else -> {
                            // Other task types give one segment to the next waypoint; without a
                            // target the list stays empty, unlike variant 0, which always adds a
                            // fallback segment.
                            val navigation = activeTask.target
                            if (navigation != null)
                                segmentsBuf.add(SegmentInfo(navigation.nextWaypoint.name, navigation.distanceToNextTurnpoint, navigation.course))
                        }
                    }
                    trajectory.rebuild(location, segmentsBuf)
                }
            }

            // Lowest sample altitude, or 0 when there are no samples; together with the current
            // GPS altitude it sets the vertical span.
            val spanMinAlt = trajectory.samples.let {
                if (it.isEmpty()) 0.0 else it.fold(it[0].altitude) { lowest, sample ->
                    if (sample.altitude < lowest) sample.altitude else lowest
                }
            }.toFloat()
            trackStats = TrackStats(spanMinAlt, location.altGps.toFloat(), AppConfig.units.value()[0], height)
            if (trackStats.min == trackStats.max) return@redraw // don't proceed with an empty side view

            // A new bitmap is drawn off-screen and only handed to the widget at the end of the
            // block, so the shown bitmap is never half drawn.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The renderer's placed list is cleared before any label of this frame is drawn.
            textRenderer.placed.clear()

            val stride = 2 // draws cost, stride = 2 is enough (?)
            val deltaDistance = width.toDouble()
            // Metres of range per pixel column, e.g. a 20000 m range over 400 px gives 50 m per
            // column.
            val deltaAltitude = trajectory.rangeMeters / deltaDistance

            //
            // Terrain
            //

            val path = linePath
            // The terrain polygon runs down the left edge, along the terrain sampled every stride
            // pixels, then along the bottom, so the fill covers everything below the terrain line.
            path.reset()
            path.lineTo(0f, height.toFloat())
            path.lineTo(0f, trackStats.toY(trajectory.getValueAt(0.0)))

            var left = 1
            while (left < width) {
                // TODO: we can walk all samples, in theory
                val v = trajectory.getValueAt(left * deltaAltitude)
                path.lineTo(left.toFloat(), trackStats.toY(v))
                left += stride
            }
            // The last point is taken at exactly the right edge, since the stride loop can stop
            // short of it, e.g. width 100 ends the loop at 99.
            run {
                val v = trajectory.getValueAt(width * deltaAltitude)
                path.lineTo(width.toFloat(), trackStats.toY(v))
            }

            path.lineTo(width.toFloat(), height.toFloat())
            path.lineTo(0f, height.toFloat())

            // The same path is filled translucent and then stroked opaque for the outline.
            areaPaint.style = Paint.Style.FILL
            areaPaint.color = gauge.colorCompass
            areaPaint.alpha = 170
            canvas.drawPath(path, areaPaint)

            areaPaint.style = Paint.Style.STROKE
            areaPaint.strokeWidth = gauge.strokeUnit * 0.1f
            areaPaint.color = gauge.colorSecondary
            areaPaint.alpha = 255
            canvas.drawPath(path, areaPaint)

            //
            // Grid
            //

            gridPaint.color = gauge.colorSecondary
            labelPaint.color = gauge.colorSecondary
            labelPaint.textSize = gauge.strokeUnit * 1.8f
            run lines@ {
                // The dash effect applies only to the horizontal altitude lines and is cleared
                // after them, so the distance ticks below are drawn solid.
                gridPaint.pathEffect = dashEffect
                val min = trackStats.min
                val max = trackStats.max
                data class Line(val v: Double, val bold: Boolean)
                val step = trackStats.step
                // One line per step from min up to max: min 0, max 1000, step 250 give lines at 0,
                // 250, 500, 750, 1000, bold where round(v / step) is even (0, 500, 1000).
                val lines = (0..((max - min) / step).toInt()).map { idx ->
                    val v = (idx * step + min).toDouble()
                    Line(v, (rint(v / step).toInt() % 2 == 0))
                } // generate grid lines

                for ((idx, line) in lines.withIndex()) {
                    // The lowest line, at min, is labelled but its line is not drawn.
                    if (idx > 0)
                    run {
                        if (line.bold) gridPaint.strokeWidth = gauge.strokeUnit * 0.15f
                        else           gridPaint.strokeWidth = gauge.strokeUnit * 0.10f

                        path.reset()
                        path.moveTo(0f, trackStats.toY(line.v))
                        path.lineTo(width.toFloat(), trackStats.toY(line.v))
                        canvas.drawPath(path, gridPaint)
                    }

                    labelPaint.textAlign = Paint.Align.RIGHT
                    // The label converts the altitude with the unit factor and rounds to a whole
                    // number before appending the unit label.
                    val text = rint(line.v * trackStats.unit.factor).toInt().toString() + trackStats.unit.label
                    textRenderer.draw(canvas, text, width, trackStats.toY(line.v).toInt() + 3,
                        labelPaint, width, 2, (gauge.strokeUnit * .2).toInt())
                }
                gridPaint.pathEffect = null
            }

            var x = 0f
            var y = 0.0

            // One tick every 5 display units, stored in metres because the label multiplies by the
            // factor again; a factor of 0.001 would give ticks every 5000 m labelled 5, 10, and so
            // on.
            val distanceStep = 5.0 / unitDistance.factor
            run vlines@ {
                var i = 0
                while (distanceStep * i < trajectory.rangeMeters) {
                    x = timeToX(distanceStep * i)

                    path.reset()
                    path.moveTo(x, height.toFloat())
                    // Even ticks are thicker and reach 12% of the height, odd ones 7%; with height
                    // 200 that is 24 px and 14 px from the bottom.
                    y = if (i % 2 == 0) {
                        gridPaint.strokeWidth = gauge.strokeUnit * 0.2f
                        0.12
                    } else {
                        gridPaint.strokeWidth = gauge.strokeUnit * 0.10f
                        0.07
                    }
                    path.lineTo(x, (height - rint(y * height)).toFloat())
                    canvas.drawPath(path, gridPaint)

                    // The tick at distance 0 gets no label.
                    if (i > 0) {
                        val text = (rint(distanceStep * i * unitDistance.factor).toInt().toString() + unitDistance.label)
                        labelPaint.textAlign = Paint.Align.LEFT
                        canvas.drawText(text, x + gauge.strokeUnit * 0.3f, (height - gauge.strokeUnit * 0.3f), labelPaint)
                    }
                    i++
                }
            }

            //
            // airspaces
            //

            val dr = DateRange.forFix(location)

            val airspaceLabelPaint = this.airspaceLabelPaint
            airspaceLabelPaint.textSize = gauge.strokeUnit * 2f

            val airspaceSegments = ArrayList<AirspaceHit>()
            run(airspaces@{
                val n = trajectory.sampleCount
                val samples = trajectory.samples
                // Sample i stands for i·100 m along the trajectory, so the collection is skipped
                // unless at least sampleCount samples exist.
                if (samples.size < n) return@airspaces
                // Collect the airspaces crossed along the trajectory, one sample every 100 m;
                // each airspace remembers the distance where it was first entered.
                val open = HashMap<String, Pair<Airspace, Double>>()
                for (i in 0 until n) {
                    val s = samples[i]
                    val d = i * 100.0
                    for ((name, airspace) in s.airspaces) {
                        if (name !in open) open[name] = Pair(airspace, d)
                    }
                    ProfileSampler.drainStale(airspaceSegments, open, s.airspaces, d)
                }
                // An empty current set with the full range as distance is passed once more, so
                // airspaces still open at the far end are handed over with the range end.
                ProfileSampler.drainStale(airspaceSegments, open, HashMap<String, Airspace>(), trajectory.rangeMeters)
            })

            for (hit in airspaceSegments) {
                val airspace = hit.airspace
                val distance = hit.distance
                val altitude = trajectory.getValueAt(distance)

                val top = airspace.upperLimit
                val topHeight = top.toAmsl(altitude, location)
                val topAltitude = trackStats.toScaledValue(topHeight)
                // A fixed-altitude airspace whose top lies above the chart is skipped; AGL tops
                // follow the terrain and are always drawn.
                if ((topAltitude > trackStats.max) && !top.isAgl) continue

                // Each hit spans from its entry distance to its limit; both ends are rounded up to
                // whole pixels.
                val left = ceil(timeToX(distance)).toInt()
                val right = ceil(timeToX(hit.limit)).toInt()

                path.reset()
                path.moveTo(left.toFloat(), trackStats.toY(topAltitude))

                // An AGL top is traced left to right every stride pixels, converting each pixel
                // back to a distance, e.g. pixel 100 of 400 with a 20000 m range is 5000 m.
                if (top.isAgl) {
                    var i = left
                    while (i < right) {
                        val d = trajectory.rangeMeters * i / width.toFloat()
                        val v = trackStats.toScaledValue(top.toAmsl(trajectory.getValueAt(d), location))
                        path.lineTo(i.toFloat(), trackStats.toY(v))
                        i += stride
                    }
                } else {
                    val v = trackStats.toScaledValue(top.toAmsl(trajectory.getValueAt(distance), location))
                    path.lineTo(left.toFloat(), trackStats.toY(v))
                    path.lineTo(right.toFloat(), trackStats.toY(v))
                }

                val bottom = airspace.lowerLimit
                if (bottom.isAgl) {
                    // The AGL bottom is traced right to left, so top and bottom together form one
                    // closed outline.
                    var i = right - 1
                    while (i >= left) {
                        val d = trajectory.rangeMeters * i / width.toFloat()
                        val v = trackStats.toScaledValue(bottom.toAmsl(trajectory.getValueAt(d), location))
                        path.lineTo(i.toFloat(), trackStats.toY(v))
                        i -= stride
                    }
                } else {
                    val v = trackStats.toScaledValue(bottom.toAmsl(trajectory.getValueAt(distance), location))
                    path.lineTo(right.toFloat(), trackStats.toY(v))
                    path.lineTo(left.toFloat(), trackStats.toY(v))
                }

                path.lineTo(left.toFloat(), trackStats.toY(topAltitude))

                airspacePaint.style = Paint.Style.FILL
                // Airspaces not valid at the fix's instant are drawn grey; valid ones take the
                // colour for their class code.
                if (!airspace.isValidAt(dr.instant)) {
                    airspacePaint.color = GaugeRenderer.colorDimGray
                } else {
                    airspacePaint.color = GaugeRenderer.colorForLevel(airspace.classCode, false)
                }
                airspacePaint.alpha = 80
                canvas.drawPath(path, airspacePaint)

                airspacePaint.style = Paint.Style.STROKE
                airspacePaint.color = gauge.colorSecondary
                airspacePaint.strokeWidth = gauge.strokeUnit * 0.1f
                airspacePaint.alpha = 255

                canvas.drawPath(path, airspacePaint)

                // The label sits at the bottom limit, clamped to 0 so it never goes above the top
                // edge.
                val y = max(0f, trackStats.toY(bottom.toAmsl(altitude, location)))
                val label = airspace.shortName
                airspaceLabelPaint.color = gauge.colorSecondary
                textRenderer.draw(canvas, label, left, y.toInt(),
                    airspaceLabelPaint,
                    width, 1, (gauge.strokeUnit * .3f).toInt())
            }

            //
            // task plan
            //

            val segmentPaint = this.segmentPaint
            segmentPaint.color = gauge.colorSecondary
            segmentPaint.strokeWidth = gauge.strokeUnit * .4f

            val segmentTextPaint = this.segmentTextPaint
            segmentTextPaint.textSize = gauge.strokeUnit * 2f
            segmentTextPaint.color = gauge.colorSecondary

            run tp@ {
                val unit = gauge.strokeUnit
                var dist = 0.0
                // A vertical line and name mark each segment end by cumulative distance; markers
                // stop once the sum reaches the range.
                for (segment in trajectory.profile) {
                    dist += segment.distance
                    if (dist >= trajectory.rangeMeters) break

                    // drawing distance lines
                    path.reset()
                    x = timeToX(dist)
                    path.moveTo(x, 0f)
                    path.lineTo(x, height.toFloat())
                    canvas.drawPath(path, segmentPaint)

                    // drawing distance labels
                    textRenderer.draw(canvas, segment.name, (x + unit * .3f).toInt(), 0, segmentTextPaint, width, 1, (unit * .3f).toInt())
                }
            }

            //
            // glide path
            //

            val windPaint = this.windPaint
            windPaint.color = gauge.colorSecondary
            windPaint.strokeWidth = gauge.strokeUnit * 0.2f
            windPaint.pathEffect = windDashEffect

            // Wind from the estimator feeds the ground-speed calculation for each segment's
            // bearing.
            val pressure = info.windEstimator.getWind()
            val profileWithPredictedWinds = ArrayList<PointXY>(1)
            run {
                var altitudeV = location.altGps
                val segments = trajectory.profile
                if (segments.size >= 1) {
                    var j = 0
                    var totalDistance = 0.0 // meters
                    profile@ while (j < segments.size) {
                        val segment = segments[j]
                        // glide ratio over ground along this segment's bearing
                        val glide = PlacesPaymentsDb.groundSpeed(segment.bearing, glideSpeed, pressure) * glideRatio / glideSpeed
                        // The last segment is stretched to the range end so the predicted path
                        // spans the whole view.
                        val segmentDistance =
                            if (j == segments.size - 1) trajectory.rangeMeters - totalDistance // last segment to be extended
                            else segment.distance

                        var i = 0
                        while (true) {
                            val stepDistance = i * 100.0
                            // At the segment end one point is added with the altitude lost over
                            // the whole segment, e.g. 1000 m start, glide 8, 800 m segment gives
                            // 900 m.
                            if (!(stepDistance < segmentDistance)) {
                                altitudeV -= segmentDistance / glide
                                totalDistance += segmentDistance
                                profileWithPredictedWinds.add(PointXY(totalDistance, altitudeV))
                                j++
                                break
                            }
                            val stepAltitude = altitudeV - stepDistance / glide
                            val stepTotal = stepDistance + totalDistance
                            // Checked every 100 m; the first step below terrain adds that point
                            // and ends the whole profile, not just this segment.
                            if (stepAltitude < trajectory.getValueAt(stepTotal)) {
                                profileWithPredictedWinds.add(PointXY(stepTotal, stepAltitude))
                                break@profile
                            }
                            i++
                        }
                    }
                }
            }

            path.reset()
            // The predicted path starts at the current GPS altitude at the left edge.
            path.moveTo(0.0f, trackStats.toY(location.altGps))
            for (p in profileWithPredictedWinds) {
                path.lineTo(timeToX(p.x), trackStats.toY(p.y))
            }
            canvas.drawPath(path, windPaint)

            run ground@ {
                val avgMs = info.speedBuffer.averageAgo(_wsAvg.value.toLong())
                val vs = info.fixFilter.verticalSpeed(_wsAvg.value)
                val track = location.bearingGps
                val profile = trajectory.profile
                val angle = if (profile.size < 1) 0.0 else profile[0].bearing
                // Cosine of the angle between the GPS track and the first segment's bearing; it is
                // positive only when the track is within 90 degrees of that bearing.
                val inWindMs = cos((track - angle) * PI / 180)
                // Drawn only when moving toward the first segment and sinking, so the ratio below
                // is positive.
                if ((inWindMs > 0.0) && vs < 0.0) {
                    // current glide ratio from average ground speed and sink
                    val verticalSpeedMs = inWindMs * avgMs / -vs

                    val samples = trajectory.profile
                    val altitude = location.altGps
                    val windSourceShort = if (samples.size >= 1) {
                        // distance of the first straight stretch, limited to the visible range
                        var totalDistance = samples[0].distance
                        var turns = false
                        for (z in 1 until samples.size) {
                            if (samples[z].bearing != samples[0].bearing) {
                                turns = true; break
                            }
                            totalDistance += samples[z].distance
                        }
                        // The first straight stretch is the sum of segments sharing the first
                        // bearing; with no turn, or a stretch past the view, the full range is
                        // used.
                        if (!turns || totalDistance > trajectory.rangeMeters) totalDistance = trajectory.rangeMeters
                        run list@ {
                            for (i in 1 until trajectory.sampleCount) {
                                val x = i * 100.0
                                val y = altitude - x / verticalSpeedMs
                                // Stepping 100 m at a time, the line ends at the stretch end or
                                // where it first drops below terrain.
                                if (x > totalDistance) return@list PointXY(totalDistance, y)
                                if (y < trajectory.getValueAt(x)) return@list PointXY(x, y)
                            }
                            // If the sample steps run out first, the line ends at the stretch end.
                            PointXY(totalDistance, altitude - totalDistance / verticalSpeedMs)
                        }
                    } else {
                        // Without segments the line ends at point (0, 0).
                        PointXY(0.0, 0.0)
                    }

                    windPaint.color = gauge.colorSecondary
                    windPaint.strokeWidth = gauge.strokeUnit * 0.3f
                    windPaint.pathEffect = null

                    path.reset()
                    path.moveTo(0f, trackStats.toY(altitude))
                    path.lineTo(timeToX(windSourceShort.x), trackStats.toY(windSourceShort.y))
                    canvas.drawPath(path, windPaint)
                }
            }

            //
            // next turnpoint
            //

            with (iconPaint) {
                color = gauge.colorSecondary
                textSize = height / 6f
                // The glyph depends on the side view type and is drawn at one sixth of the height
                // near the bottom-right corner.
                canvas.drawText(if (_wsType.value == SideViewType.SIDE_BEARING) "\uE4C5" else "\u26F3", width - height / 6f * 1.2f, height - height / 6f, iconPaint)
            }

            // Publishing the bitmap before postInvalidate lets the next onDraw show this frame.
            this@redrawLoop.bitmap = bitmap
            postInvalidate() // request onDraw asap
        }

        try {
            withTimeout(900L) {
                // wait for the next redraw request; force a redraw after the timeout
                redrawRequests.receive()
            }
        } catch (e: TimeoutCancellationException) {}
    }
}
