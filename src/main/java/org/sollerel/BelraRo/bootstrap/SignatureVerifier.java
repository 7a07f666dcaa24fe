/*
 * Wraps a SignatureBackend so that checking an Ed25519 signature gives true or false and never
 * throws. A null or wrongly sized signature or key is refused before the backend runs, and any
 * exception the backend raises is logged and counted as a failure. Two static helpers convert byte
 * arrays to and from hex text.
 */
package org.sollerel.BelraRo.bootstrap;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.sollerel.BelraRo.util.Logger;

/** Checks Ed25519 signatures (bootstrap files, the developer "test signing" item). */
public final class SignatureVerifier {
    public final SignatureBackend engine;
    public final Charset charset = StandardCharsets.UTF_8;

    public SignatureVerifier(SignatureBackend engine) {
        this.engine = engine;
    }

    /** True when sig (64 bytes) signs the first len bytes of msg under the 32-byte public key. */
    public boolean verify(byte[] sig, byte[] msg, int len, byte[] publicKey) {
        // Ed25519 signatures are 64 bytes and public keys 32, so any other size fails here without
        // reaching the backend.
        if (sig == null || sig.length != 64 || publicKey == null || publicKey.length != 32)
            return false;
        try {
            return engine.verify(sig, msg, len, publicKey);
        } catch (Exception e) {
            // A malformed key or a missing Ed25519 provider ends up here and reads as an invalid
            // signature.
            Logger.logErrorWithException("Signature check failed", e);
            return false;
        }
    }

    /**
     * Checks the whole of msg, using msg.length as len.
     */
    public boolean verify(byte[] sig, byte[] msg, VerificationKey key) {
        return verify(sig, msg, msg.length, key.bytes);
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives {0x0a, (byte) 0xff}. An odd last digit is
     * dropped, and a pair that is not hex throws NumberFormatException.
     */
    public static byte[] fromHex(String hex) {
        int n = hex.length() / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++)
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // The 0xff mask keeps bytes above 127 positive, so (byte) -1 prints as "ff".
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
