/*
 * Tells the callback whether the response status was in the 2xx range.
 */
package org.sollerel.BelraRo.rest

import retrofit2.Response

internal fun checkResultCallbackLambda(callback: (Boolean) -> Unit, resp: Response<Void>) =
    callback(resp.isSuccessful)
