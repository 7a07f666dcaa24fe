/*
 * Converts between a LonLat and the waypoint editor's coordinate fields for each CoordinateFormat.
 * showInputs reveals only the fields a format uses, writeCoordinates fills them from a position,
 * and readCoordinates parses them back, returning null when a field is missing, malformed or out
 * of range. The degree fields only ever hold magnitudes: readCoordinates applies the signs from
 * its isEast and isNorth flags. UTM text is produced by UtmCoord and parsed back here by an
 * inverse transverse Mercator series.
 */
package org.sollerel.BelraRo.navig

import android.view.View
import android.widget.EditText
import geodesy.LonLat
import geodesy.UtmCoord
import java.util.Locale
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.ui.CoordinateFormat

/*
 * The coordinate inputs of the waypoint editor (layout waypoint_edit) in each display format
 * (ui.CoordinateFormat, which the editor calls IgcPoint): DEG (decimal degrees), DEG_MIN (degrees,
 * decimal minutes), DEG_MIN_SEC (degrees, minutes, decimal seconds) and UTM (zone with band,
 * easting, northing in metres, WGS84). The hemispheres of the degree formats are the N/S and E/W
 * buttons of the editor.
 */

/** The label of the format button. */
fun CoordinateFormat.titleRes(): Int = when (this) {
    CoordinateFormat.DEG -> R.string.wptCoordsDeg
    CoordinateFormat.DEG_MIN -> R.string.wptCoordsDegMin
    CoordinateFormat.DEG_MIN_SEC -> R.string.wptCoordsDegMinSec
    CoordinateFormat.UTM -> R.string.wptCoordsUTM
}

/** Makes the inputs of this format visible (the editor has hidden all of them before). */
fun CoordinateFormat.showInputs(binding: WaypointEditBinding) {
    // UTM shows its own table and returns early, so the lon/lat table stays hidden.
    if (this == CoordinateFormat.UTM) {
        show(binding.tableUTM, binding.utmZone, binding.utmEasting, binding.utmNorthing)
        return
    }
    show(binding.tableLonLat, binding.latDeg, binding.lonDeg)
    // DEG_MIN_SEC passes both checks, so it shows the degree, minute and second fields together
    // with their sign views.
    if (this == CoordinateFormat.DEG_MIN || this == CoordinateFormat.DEG_MIN_SEC) {
        show(binding.latMin, binding.lonMin, binding.latMinSign, binding.lonMinSign)
    }
    if (this == CoordinateFormat.DEG_MIN_SEC) {
        show(binding.latSec, binding.lonSec, binding.latSecSign, binding.lonSecSign)
    }
}

private fun show(vararg views: View) {
    for (v in views) v.visibility = View.VISIBLE
}

/** Fills the inputs of this format with the position. */
fun CoordinateFormat.writeCoordinates(binding: WaypointEditBinding, c: LonLat) {
    when (this) {
        CoordinateFormat.UTM -> {
            val utm = UtmCoord.fromLonLat(c)
            // Zone and band share one field, e.g. zone 32 band T gives "32T", which is the form
            // readUtm's pattern accepts.
            binding.utmZone.setText(String.format(Locale.ENGLISH, "%d%c", utm.zone, utm.band))
            binding.utmEasting.setText(String.format(Locale.ENGLISH, "%.0f", utm.easting))
            binding.utmNorthing.setText(String.format(Locale.ENGLISH, "%.0f", utm.northing))
        }
        else -> {
            writeAngle(this, abs(c.lat), binding.latDeg, binding.latMin, binding.latSec)
            writeAngle(this, abs(c.lon), binding.lonDeg, binding.lonMin, binding.lonSec)
        }
    }
}

private fun writeAngle(format: CoordinateFormat, value: Double, deg: EditText, min: EditText, sec: EditText) {
    when (format) {
        CoordinateFormat.DEG -> {
            deg.setText(String.format(Locale.ENGLISH, "%.6f", value))
            min.setText("")
            sec.setText("")
        }
        CoordinateFormat.DEG_MIN -> {
            // rounded to 1/1000 minute first, so that 59.9999 shows as the next degree
            val total = Math.round(value * 60000.0)
            // Example: 10.9999999 gives 659999.994, which rounds to 660000, so the field shows 11
            // degrees and 0.000 minutes instead of 10 and 60.000.
            deg.setText((total / 60000).toString())
            min.setText(String.format(Locale.ENGLISH, "%.3f", (total % 60000) / 1000.0))
            sec.setText("")
        }
        else -> {
            // Counts tenths of a second (36000 per degree, 600 per minute) and rounds once, so
            // carries reach the minutes and degrees; e.g. 8.25 gives 297000, which is 8 degrees,
            // 15 minutes and 0.0 seconds.
            val total = Math.round(value * 36000.0)
            deg.setText((total / 36000).toString())
            min.setText(((total % 36000) / 600).toString())
            sec.setText(String.format(Locale.ENGLISH, "%.1f", (total % 600) / 10.0))
        }
    }
}

/** The position the inputs of this format hold, or null when they do not hold a valid one. */
fun CoordinateFormat.readCoordinates(binding: WaypointEditBinding, isEast: Boolean, isNorth: Boolean): LonLat? {
    if (this == CoordinateFormat.UTM) {
        return readUtm(binding)
    }
    val lat = readAngle(this, binding.latDeg, binding.latMin, binding.latSec, 90.0) ?: return null
    val lon = readAngle(this, binding.lonDeg, binding.lonMin, binding.lonSec, 180.0) ?: return null
    // The sign is applied only here; e.g. a latitude field of 45.5 with isNorth false gives -45.5.
    return LonLat(if (isEast) lon else -lon, if (isNorth) lat else -lat)
}

/**
 * Trims spaces and accepts a decimal comma, so "7,5" reads as 7.5; an empty or non-numeric field
 * gives null.
 */
private fun number(e: EditText): Double? = e.text.toString().trim().replace(',', '.').toDoubleOrNull()

private fun readAngle(format: CoordinateFormat, deg: EditText, min: EditText, sec: EditText, limit: Double): Double? {
    val d = number(deg) ?: return null
    // Negative degrees are refused because the sign comes only from the hemisphere flags.
    if (d < 0) return null
    var value = d
    if (format == CoordinateFormat.DEG_MIN || format == CoordinateFormat.DEG_MIN_SEC) {
        // In the minute formats the degrees must be whole; a minute or second field that is empty
        // or does not parse counts as 0.
        if (d != floor(d)) return null
        val m = number(min) ?: 0.0
        if (m < 0 || m >= 60) return null
        if (format == CoordinateFormat.DEG_MIN_SEC) {
            if (m != floor(m)) return null
            val s = number(sec) ?: 0.0
            if (s < 0 || s >= 60) return null
            // Example: 10 degrees, 30 minutes and 36 seconds give 10 + 0.01 + 0.5 = 10.51.
            value += s / 3600.0
        }
        value += m / 60.0
    }
    // The limit is checked on the sum, so a latitude of exactly 90 passes but 89 degrees and 60.5
    // minutes cannot arise, and 90 degrees plus 0.1 seconds is refused.
    return if (value > limit) null else value
}

private const val UTM_BANDS = "CDEFGHJKLMNPQRSTUVWX"

// inverse transverse Mercator (WGS84, USGS series): UTM zone/band/easting/northing -> position
private fun readUtm(binding: WaypointEditBinding): LonLat? {
    val zoneText = binding.utmZone.text.toString().trim().uppercase(Locale.ENGLISH)
    val match = Regex("^(\\d{1,2})\\s*([C-HJ-NP-X])$").matchEntire(zoneText) ?: return null
    val zone = match.groupValues[1].toInt()
    if (zone < 1 || zone > 60) return null
    // Bands from N upward are northern: M has index 9 and is southern, N has index 10 and is
    // northern.
    val north = UTM_BANDS.indexOf(match.groupValues[2][0]) >= UTM_BANDS.indexOf('N')
    val easting = number(binding.utmEasting) ?: return null
    val northingValue = number(binding.utmNorthing) ?: return null
    // Ranges are checked before any maths: easting from 100 to 900 km, northing from 0 to 10,000
    // km.
    if (easting < 100000.0 || easting > 900000.0 || northingValue < 0.0 || northingValue > 10000000.0) return null

    val a = 6378137.0
    val f = 1.0 / 298.257223563
    val e2 = f * (2.0 - f)
    val ep2 = e2 / (1.0 - e2)
    val k0 = 0.9996
    // Removes the 500 km false easting; in the south the 10,000 km false northing is subtracted,
    // which gives a negative y.
    val x = easting - 500000.0
    val y = if (north) northingValue else northingValue - 10000000.0

    // Footpoint latitude: meridian arc m, then rectifying latitude mu, then phi1 from the series
    // in e1.
    val m = y / k0
    val mu = m / (a * (1.0 - e2 / 4.0 - 3.0 * e2 * e2 / 64.0 - 5.0 * e2 * e2 * e2 / 256.0))
    val e1 = (1.0 - sqrt(1.0 - e2)) / (1.0 + sqrt(1.0 - e2))
    val phi1 = mu + (3.0 * e1 / 2.0 - 27.0 * e1.pow(3) / 32.0) * sin(2.0 * mu) +
        (21.0 * e1 * e1 / 16.0 - 55.0 * e1.pow(4) / 32.0) * sin(4.0 * mu) +
        (151.0 * e1.pow(3) / 96.0) * sin(6.0 * mu) +
        (1097.0 * e1.pow(4) / 512.0) * sin(8.0 * mu)

    val sinPhi1 = sin(phi1)
    val cosPhi1 = cos(phi1)
    val tanPhi1 = tan(phi1)
    val n1 = a / sqrt(1.0 - e2 * sinPhi1 * sinPhi1)
    val t1 = tanPhi1 * tanPhi1
    val c1 = ep2 * cosPhi1 * cosPhi1
    val r1 = a * (1.0 - e2) / (1.0 - e2 * sinPhi1 * sinPhi1).pow(1.5)
    // d is the scaled distance from the central meridian, and the latitude and longitude series
    // below are polynomials in d.
    val d = x / (n1 * k0)

    val lat = phi1 - (n1 * tanPhi1 / r1) * (d * d / 2.0 -
        (5.0 + 3.0 * t1 + 10.0 * c1 - 4.0 * c1 * c1 - 9.0 * ep2) * d.pow(4) / 24.0 +
        (61.0 + 90.0 * t1 + 298.0 * c1 + 45.0 * t1 * t1 - 252.0 * ep2 - 3.0 * c1 * c1) * d.pow(6) / 720.0)
    val lon = (d - (1.0 + 2.0 * t1 + c1) * d.pow(3) / 6.0 +
        (5.0 - 2.0 * c1 + 28.0 * t1 - 3.0 * c1 * c1 + 8.0 * ep2 + 24.0 * t1 * t1) * d.pow(5) / 120.0) / cosPhi1
    // Central meridian of the zone: zone 1 gives -177 degrees and zone 32 gives 9 degrees.
    val lon0 = Math.toRadians((zone - 1) * 6.0 - 180.0 + 3.0)
    return LonLat(Math.toDegrees(lon0 + lon), Math.toDegrees(lat))
}
