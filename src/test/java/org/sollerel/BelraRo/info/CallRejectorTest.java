/*
 * Sends the phone-state broadcast of a ringing call through the manifest's receiver under
 * Robolectric and waits for a CALL_REJECTED flight event in DebugFlags.lastEvent.
 */
package org.sollerel.BelraRo.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.events.DebugFlags;
import org.sollerel.BelraRo.events.FlightEventType;

/** In a real flight, with the setting on, a ringing call is ended after 3 s. */
@RunWith(RobolectricTestRunner.class)
public class CallRejectorTest {
    @Test
    public void ringingCallInFlightIsRejected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ANSWER_PHONE_CALLS is the permission Android requires for ending a call.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        AppConfig.prefRejectCalls.setValue(true);
        // The takeoff event and isRealFlight together put the program in a real flight, the case
        // in which calls are rejected.
        DebugFlags.fire(FlightEventType.TAKEOFF, false);
        DebugFlags.isRealFlight = true;
        // The telephony manager also reports ringing, matching the broadcast's extra.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);

        // the system's broadcast reaches the receiver that the manifest declares
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        // Polls in real time for up to 60 × 100 ms = 6 s, twice the 3 s delay, and stops as soon
        // as the event appears.
        for (int wait = 0; wait < 60 && DebugFlags.lastEvent.type != FlightEventType.CALL_REJECTED; wait++) Thread.sleep(100);
        assertEquals(FlightEventType.CALL_REJECTED, DebugFlags.lastEvent.type);
    }
}
