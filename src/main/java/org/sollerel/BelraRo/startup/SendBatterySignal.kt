/*
 * Posts a Unit signal on batteryChannel, suspending until the channel accepts it.
 */
package org.sollerel.BelraRo.startup

suspend fun StartupActivity.sendBatterySignal() {
    batteryChannel.send(Unit)
}
