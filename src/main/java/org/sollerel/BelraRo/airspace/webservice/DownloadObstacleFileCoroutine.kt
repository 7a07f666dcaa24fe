/*
 * Streams an obstacle download into a file and returns its Last-Modified header. Any status other
 * than 200 throws AirwebException.
 */
package org.sollerel.BelraRo.airspace.webservice

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.isEmpty
import io.ktor.utils.io.core.readBytes
import java.io.File

suspend fun DownloadObstacleFileCoroutine(ofile: File, response: HttpResponse): String {
	if (response.status.value != 200)
		throw AirwebException(response.status.value, "Obstacle download failed: ${response.status.value}")

	response.body<ByteReadChannel>().let { bch ->
		// Stream directly to file
		while (!bch.isClosedForRead) {
			// Reads up to 8192 bytes per pass until the channel closes.
			bch.readRemaining(8192).let { readSession ->
				while (!readSession.isEmpty) {
					val bucket = readSession.readBytes()
					// Appends, so any existing file content stays ahead of the download.
					ofile.appendBytes(bucket)
				}
			}
		}
	}
	// Without the header, the fixed text 'missing-header' is returned.
	return response.headers["last-modified"] ?: "missing-header"
}
