package org.sollerel.BelraRo.bootstrap;

/** A 32-byte Ed25519 public key that bootstrap files are checked against. */
public final class VerificationKey {
    public final byte[] bytes;

    public VerificationKey(byte[] bytes) {
        if (bytes == null || bytes.length != 32)
            throw new IllegalArgumentException("An Ed25519 public key has 32 bytes");
        // The array is stored as passed, not copied, so the caller must not change it after
        // building the key.
        this.bytes = bytes;
    }
}
