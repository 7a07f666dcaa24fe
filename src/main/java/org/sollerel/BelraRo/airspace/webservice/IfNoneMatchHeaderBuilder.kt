/*
 * Sets If-None-Match to the stored etag. It adds nothing when the info or etag is null.
 */
package org.sollerel.BelraRo.airspace.webservice

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

class IfNoneMatchHeaderBuilder(private val dinfo: FetchInfo?): (HeadersBuilder) -> Unit {
	override fun invoke(h: HeadersBuilder) {
		dinfo?.etag?.also {
			h[HttpHeaders.IfNoneMatch] = it
		}
	}
}
