/*
 * Streams a successful HTTP response body into a file and returns its fetch info. A 304 throws
 * NotModified with the ETag, and any other non-200 status throws AirwebException with that code.
 * The body is read in chunks of up to 8192 bytes and appended to the file, so the caller must pass
 * an empty or absent file.
 */
package org.sollerel.BelraRo.airspace.webservice

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.isEmpty
import io.ktor.utils.io.core.readBytes
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal suspend fun AirspaceFileDownloader(
    response: HttpResponse,
    ofile: File,
): FetchInfo {
    if (response.status.value == 304) {
        throw AirspaceDownloader.NotModified(response.headers["etag"])
    }
    if (response.status.value != 200) {
        throw AirwebException(response.status.value, "Airspace download failed: ${response.status.value}")
    }
    response.body<ByteReadChannel>().let { channel ->
        while (!channel.isClosedForRead) {
            val packet = channel.readRemaining(8192)
            while (!packet.isEmpty) {
                packet.readBytes().let { data ->
                    ofile.appendBytes(data)
                }
            }
        }
    }
    val etag = response.headers["etag"]
    val lastMod = response.headers[HttpHeaders.LastModified]?.let { str ->
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }.parse(str)
    }
    // Without a Last-Modified header, the current time is stored instead.
    return if (lastMod != null) {
        FetchInfo(lastMod.time, etag)
    } else {
        FetchInfo(Date().time, etag)
    }
}
