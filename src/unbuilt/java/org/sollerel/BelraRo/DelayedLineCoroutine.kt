package org.sollerel.BelraRo

import kotlinx.coroutines.delay

import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Logger

suspend fun FanetSerialParser.delayedLine(
    delay: Long,
    TOLLERANCE_MS: Int,
    fireTime: Long,
    preciseOrGiveUp: Boolean,
    line: String,
    extraLog: String
) {
    if (delay <= TOLLERANCE_MS * 2) {
        delay(delay)
    } else {
        // wait roughly first, then the remaining time up to the intended moment
        delay(delay - TOLLERANCE_MS)
        val finalWait = fireTime - System.currentTimeMillis()
        delay(finalWait)
    }
    if (preciseOrGiveUp) {
        val diff = Math.abs(System.currentTimeMillis() - fireTime)
        if (diff > TOLLERANCE_MS) {
            // if too far away to intended moment, skip the outdated line
            if (AppConfig.giveUpLogging.value)
                Logger.logDebugTagged(tag, "Giving up the line, because dimediff is too big " + diff + ", '" + line + "'")
            return
        }
    }
    sendLine(line, extraLog)
}
