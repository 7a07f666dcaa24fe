package org.sollerel.BelraRo.config.frags

import android.util.Base64
import androidx.preference.Preference
import org.sollerel.BelraRo.App
import org.sollerel.BelraRo.bootstrap.SignatureVerifier

/** Click actions of the developer pages that need no fragment: 11 crash now, 12 test signing. */
class StaticClickHandler(private val kind: Int) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            // Kind 11 throws on purpose to exercise the crash path, so this listener never returns
            // for it.
            11 -> throw RuntimeException("Induced crash")
            12 -> {
                // checks a bundled signature over a fixed test message
                val key = SignatureVerifier.fromHex("ff56284f9e00237434b9dab1f51fd4da44897b9842f1748d3d958ea93cb4fcb2")
                val sig = Base64.decode("2d9asYT2aIJYSWIGpxPozWMkkuXzSt0OT0DTDHSFGNdO-auo6veKgoVSMg8_KT635J6afhZhdFrGl905XdTEDg", Base64.NO_WRAP or Base64.URL_SAFE)
                val verifier = App.sharedHelper
                // The bytes being verified depend on the charset, so the verifier's own charset is
                // used rather than the platform default.
                val msg = "ahoj".toByteArray(verifier.charset)
                preference.summary = if (verifier.verify(sig, msg, msg.size, key)) "signature correct" else "signature incorrect"
            }
        }
        // Returns true for every kind, so the click counts as handled even when no branch matches.
        return true
    }
}
