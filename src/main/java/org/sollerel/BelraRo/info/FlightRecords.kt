package org.sollerel.BelraRo.info

import java.util.concurrent.atomic.AtomicReference

/** The newest and the previous record sent to the live server (the debug widget shows both). */
class LiveDataRecords {
    /**
     * "-" until the first push; it is what the widget shows.
     */
    @JvmField
    var current: Any = "-"
    @JvmField
    var previous: Any = "-"

    fun push(record: Any) {
        previous = current
        current = record
    }
}

/** The direction of travel over ground (degrees) of the last fix: the map turns it to the top. */
class TravelDirection {
    /**
     * 0 until the first fix sets it.
     */
    @JvmField
    var direction = 0.0
}

/** The data items an external sensor reports besides the flight data (the external data widget shows one). */
class ExternalData : AtomicReference<ArrayList<String>>()
