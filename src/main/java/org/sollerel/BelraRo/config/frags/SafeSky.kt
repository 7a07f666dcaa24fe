package org.sollerel.BelraRo.config.frags

/**
 * State of the SafeSky traffic sharing as the live page shows it. The sender that shares the
 * position with SafeSky reports here through [update].
 */
object SafeSky {
    class Status(@JvmField val text: String, @JvmField val isError: Boolean)

    /**
     * Status is replaced as a whole and never changed in place, so a reader on another thread sees
     * text and flag from the same update.
     */
    @Volatile
    @JvmStatic
    var status = Status("", false)
        private set

    @JvmStatic
    fun update(text: String, isError: Boolean) {
        status = Status(text, isError)
    }
}
