/*
 * Hands this activity to launchNextScreen; being suspend, it needs a coroutine caller.
 */
package org.sollerel.BelraRo.startup

suspend fun StartupActivity.startupActivityCheckStep() {
    launchNextScreen(this)
}
