/*
 * Reacts to phone-state broadcasts by starting the delayed call-rejection coroutine when the phone
 * rings. Several conditions must all hold: the device runs Android 9 (API 28) or newer, call
 * rejection is enabled in AppConfig, both DebugFlags flight conditions are true, and the
 * answer-phone-calls permission is granted. If any condition fails the receiver returns silently,
 * except that a missing permission is logged as an error.
 */
package org.sollerel.BelraRo.info

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import org.sollerel.BelraRo.events.DebugFlags
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Logger

class CallRejector : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED != intent.action) return
        val state = intent.extras?.getString(TelephonyManager.EXTRA_STATE)
        if (TelephonyManager.EXTRA_STATE_RINGING != state) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (AppConfig.rejectCalls.get()) {
                // Both flags must be true; if either is false the call keeps ringing.
                if (DebugFlags.isFlying && DebugFlags.isRealFlight) {
                    val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS)
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        // GlobalScope ties the coroutine to no lifecycle, so its delays continue
                        // after onReceive returns.
                        GlobalScope.launch {
                            callRejectCoroutine(context, telecomManager)
                        }
                    } else {
                        Logger.logErrorTagged("reject-call", "Missing permission to reject call.")
                    }
                } else
                    return
            }
        } else
            return
    }
}
