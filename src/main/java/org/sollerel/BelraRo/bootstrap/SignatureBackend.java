package org.sollerel.BelraRo.bootstrap;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Ed25519 signature checks through the platform's security provider. */
public final class SignatureBackend {

    // X.509 SubjectPublicKeyInfo header of an Ed25519 key (OID 1.3.101.112)
    private static final byte[] ED25519_PREFIX = {
            0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

    /** True when sig is a valid Ed25519 signature of the first len bytes of msg under the 32-byte key. */
    public boolean verify(byte[] sig, byte[] msg, int len, byte[] key) throws GeneralSecurityException {
        // The prefix followed by the raw key is the encoding X509EncodedKeySpec takes: 12 + 32 =
        // 44 bytes.
        byte[] encoded = new byte[ED25519_PREFIX.length + key.length];
        System.arraycopy(ED25519_PREFIX, 0, encoded, 0, ED25519_PREFIX.length);
        System.arraycopy(key, 0, encoded, ED25519_PREFIX.length, key.length);
        // Throws when the provider lacks Ed25519. SignatureVerifier turns that into false.
        PublicKey publicKey = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(encoded));
        Signature signature = Signature.getInstance("Ed25519");
        signature.initVerify(publicKey);
        // Only msg[0, len) is checked. A len beyond msg.length throws.
        signature.update(msg, 0, len);
        // False for a wrong signature. Malformed input may throw instead.
        return signature.verify(sig);
    }
}
