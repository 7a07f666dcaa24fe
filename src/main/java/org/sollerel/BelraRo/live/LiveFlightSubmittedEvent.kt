/*
 * Holds the result of a live flight submission: IGC text, an optional URL and flight id, and an
 * md5 string. Only igc and url have getters. equals and hashCode use all four fields, and a null
 * url or id hashes as 0, so equal events hash alike.
 */
package org.sollerel.BelraRo.live

import org.sollerel.BelraRo.util.DontObfuscate

class LiveFlightSubmittedEvent(
    private val xcFlightId: Int?,
    private val igc: String,
    private val url: String?,
    private val md5: String
) : DontObfuscate {
    fun getIgc(): String {
        return this.igc
    }

    fun getUrl(): String? {
        return this.url
    }

    override fun toString(): String {
        return "LiveFlightSubmittedEvent(igc=" + this.igc + ", url=" + this.url + ", xcFlightId=" + this.xcFlightId + ", md5=" + this.md5 + ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LiveFlightSubmittedEvent) {
            return false
        }
        return if (this.igc != other.igc) {
            false
        } else if (this.url != other.url) false
        else if (this.xcFlightId != other.xcFlightId) false
        else {
            this.md5 == other.md5
        }
    }

    override fun hashCode(): Int {
        return (((this.igc.hashCode() * 31 + ((if (this.url != null) this.url.hashCode() else 0))) * 31 + ((if (this.xcFlightId != null) this.xcFlightId.hashCode() else 0))) * 31) + this.md5.hashCode()
    }
}
