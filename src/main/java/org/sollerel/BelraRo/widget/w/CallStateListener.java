/*
 * Phone-state listener that serves a phone button widget. Every callback increments callCount.
 * When the state is 2, the off-hook value in TelephonyManager, the listener unregisters itself. It
 * then turns on the speakerphone for loud calls and, if background calling is enabled, brings
 * MainActivity back to the front. Whatever the state, the second callback also unregisters it.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.sollerel.BelraRo.ui.MainActivity;

public final class CallStateListener extends PhoneStateListener {
    public final WButtonPhone button;
    public final TelephonyManager telephony;
    public int callCount = 0;

    public CallStateListener(WButtonPhone button, TelephonyManager telephony) {
        this.button = button;
        this.telephony = telephony;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        callCount++;
        TelephonyManager mngr = telephony;
        if (state == 2) {
            mngr.listen(this, 0);
            WButtonPhone button = this.button;
            // The speakerphone is forced only below API level 29, and only when the audio service
            // is available.
            if (button.callTypeSetting.name2 == CallMode.C_CALL_LOUD && Build.VERSION.SDK_INT < 29) {
                AudioManager audioManager = (AudioManager) button.getContext().getSystemService("audio");
                if (audioManager != null) audioManager.setSpeakerphoneOn(true);
            }
            if (button.backgroundCallSetting.checked) {
                Intent intent = new Intent(button.getContext().getApplicationContext(), MainActivity.class);
                // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, which moves an existing
                // MainActivity to the front instead of stacking a new one.
                intent.setFlags(131072);
                button.getContext().startActivity(intent);
            }
        }

        // Ends listening after two callbacks, even if the state never reached 2.
        if (callCount >= 2)
            mngr.listen(this, 0);
    }
}
