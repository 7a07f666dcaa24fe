/*
 * Decides from an update message whether the stored airspaces of the selected channels are out of
 * date, and starts a refresh if so. The message becomes a map of channel id to Instant; the newest
 * stored file time of each selected channel is then read under AirwebStorage.lock between creating
 * AirwebStorage and closing it. A single refresh runs when at least one channel is newer in the
 * message.
 */
package org.sollerel.BelraRo.airspace.webservice

import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Logger
import java.time.Instant

// An update message of the web service (FCM topic or the failback check): '|' separated
// "chanid=timestamp" entries; refreshes the airspaces when a selected channel changed
// after the files stored of it
suspend fun ProcessUpdateCoroutine(msg: String) {
    val updates = try {
        // Ids and times are trimmed, so " 7 " reads as 7; a repeated channel id keeps its last
        // entry.
        AirwebFailbackDownloader.parseMessage(msg).map { (chan, ts) -> chan.trim().toInt() to Instant.parse(ts.trim()) }.toMap()
    } catch (e: Exception) {
        Logger.logWarningTagged("airwebMsg", "FCM Failed to decode airweb message")
        Logger.logErrorWithException("airwebMsg", e)
        // One malformed entry drops the whole message and nothing is refreshed.
        return
    }
    AirwebStorage(AppConfig.getContext())
    val changed = try {
        // any stops at the first changed channel, so later channels are not logged.
        channelTimestamps().any { (chanId, saved) ->
            val newTs = updates[chanId]
            Logger.logDebugTagged("airweb", "Airweb FCM incremental info - channel $chanId, old TS: $saved, new TS: $newTs")
            // A channel missing from the message never counts; a null stored time counts as older
            // than any message time.
            newTs != null && (saved == null || newTs.isAfter(saved))
        }
    } finally {
        AirwebStorage.close()
    }
    if (!changed) {
        Logger.logInfoTagged("airweb", "Airweb FCM - nothing to do")
        return
    }
    Logger.logInfoTagged("airweb", "Airweb FCM incremental update - starting refresh")
    AirspaceDownloader.refreshAirspaces(false)
}

// The newest file time of each selected channel
private fun channelTimestamps(): List<Pair<Int, Instant?>> {
    synchronized(AirwebStorage.lock) {
        // Without an open database no channel is compared, so the message ends as nothing to do.
        val db = AirwebStorage.database ?: return emptyList()
        val result = ArrayList<Pair<Int, Instant?>>()
        // The inner joins leave out selected channels that have no files.
        db.rawQuery(
            "SELECT channels.chanid, max(lastupdate) FROM channels inner join oafiles on channels.chanid=oafiles.chanid" +
                " inner join channelselection on channels.chanid=channelselection.chanid WHERE chanselected GROUP BY channels.chanid",
            null,
        ).use { c ->
            while (c.moveToNext()) {
                result.add(c.getInt(0) to if (c.isNull(1)) null else Instant.ofEpochMilli(c.getLong(1)))
            }
        }
        return result
    }
}
