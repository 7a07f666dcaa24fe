/*
 * Polls the file API for airspace updates until AirwebMessagingService reports its receiver as
 * registered. After a ten-second wait it checks that flag. While the flag is unset, it sleeps ten
 * minutes, fetches a file name and passes it to ProcessUpdateCoroutine. Request failures are
 * logged and polling continues.
 */
package org.sollerel.BelraRo.airspace.webservice

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.rest.HttpClientFactory
import org.sollerel.BelraRo.rest.apis.AirwebFileApi
import org.sollerel.BelraRo.util.Logger
import retrofit2.Retrofit

class AirwebFailbackDownloader {
	companion object {
		// Parses a '|' separated message into key/value pairs
		fun parseMessage(msg: String): Map<String, String> {
			// The entry is split at the first '=', so 'a=1|b|c=x=y' gives a→1 and c→x=y. A
			// repeated key keeps its last value.
			return msg.split('|').mapNotNull { entry ->
				// Entries without a separator are skipped
				val sep = entry.indexOf('=')
				if (sep < 0) null else entry.substring(0, sep) to entry.substring(sep + 1)
			}.toMap()
		}
	}

	suspend fun runFailback() {
		// Set up API
		val service = Retrofit.Builder()
			.client(HttpClientFactory.createClient())
			.baseUrl(AppConfig.apiBaseUrl())
			.build().create(AirwebFileApi::class.java)

		// Initial grace time
		delay (1000 * 10)
		// Poll until FCM is known to work
		while (true) {
			if (AirwebMessagingService.receiverRegistered) {
				Logger.logInfoTagged("airweb", "Airweb failback finished, FCM works.")
				break
			}
			// Because the sleep comes before the request, the first check runs about ten minutes
			// after the grace wait.
			delay(1000 * 60 * 10)
			Logger.logInfoTagged("airweb", "Airweb failback checking for airspaces")
			try {
				val response = service.checkService()
				if (response.isSuccessful) {
					val fileName = response.body()?.string()
					if (fileName != null) {
						runBlocking { ProcessUpdateCoroutine(fileName) }
					}
					else {
						Logger.logErrorTagged("airwebMsg", response.raw().body?.string())
					}
				} else {
					Logger.logErrorTagged("airwebMsg",
						response.errorBody()?.string().let {
							// An empty error body becomes the status code, e.g. 'Download failed:
							// 404'. A null body is logged as is.
							if (it != null && it.isEmpty()) String.format("Download failed: %d", response.code()) else it
						}
					)
				}
			}
			catch(e: Exception){
				Logger.logErrorTagged("airweb", "Airweb - failback failed: $e")
			}
		}
	}
}
