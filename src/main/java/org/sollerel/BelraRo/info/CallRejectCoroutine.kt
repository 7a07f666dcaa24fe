/*
 * Ends an incoming call that is still ringing after a three-second wait, then one second later
 * fires the call-rejected flight event.
 */
package org.sollerel.BelraRo.info

import android.content.Context
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import org.sollerel.BelraRo.events.DebugFlags
import org.sollerel.BelraRo.events.FlightEventType
import kotlinx.coroutines.delay

suspend fun callRejectCoroutine(context: Context, telecomManager: TelecomManager) {
    delay(3000)
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Ringing that stops within the three-second wait is left alone.
    if (TelephonyManager.CALL_STATE_RINGING == telephonyManager.callState) {
        telecomManager.endCall()
        delay(1000)
        DebugFlags.fire(FlightEventType.CALL_REJECTED, false)
    }
}
