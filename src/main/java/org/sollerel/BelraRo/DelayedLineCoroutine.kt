package org.sollerel.BelraRo

import kotlinx.coroutines.delay

/**
 * Sends a line to the FANET module at a set time (FanetSerialParser.scheduleSend): waits `delayMs`;
 * with `reschedule`, a wait that ended more than `toleranceMs` before `sendTime` is continued for the rest.
 */
suspend fun delayedLine(
    parser: FanetSerialParser,
    delayMs: Long,
    toleranceMs: Int,
    sendTime: Long,
    reschedule: Boolean,
    line: String,
    extraLog: String
) {
    delay(delayMs)
    if (reschedule) {
        var early = sendTime - System.currentTimeMillis()
        // Re-reads the wall clock after each wait and sleeps again until at most toleranceMs
        // remain. If sendTime has already passed, the line goes at once.
        while (early > toleranceMs) {
            delay(early)
            early = sendTime - System.currentTimeMillis()
        }
    }
    parser.sendLine(line, extraLog)
}
