package org.sollerel.BelraRo.rest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.util.Logger

internal suspend fun checkRequestCoroutine(callback: (Boolean) -> Unit) {
    try {
        val resp = withContext(Dispatchers.IO) { DeviceAuthFetcher.fetch() }
        Logger.logInfoTagged("bss", "/check, status=%d".format(resp.code()))
        withContext(Dispatchers.Main) { checkResultCallbackLambda(callback, resp) }
    } catch (ex: Exception) {
        Logger.logErrorException(ex)
    }
}
