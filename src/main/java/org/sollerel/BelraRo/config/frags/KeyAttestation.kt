package org.sollerel.BelraRo.config.frags

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import org.sollerel.BelraRo.KeyAttestationHelper
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec

/** The Android key store's key attestation: a key with an attestation challenge and its certificate chain. */
object KeyAttestation {
    const val KEY_ALIAS = "belraro_attestation"
    private const val KEYSTORE = "AndroidKeyStore"

    /** The attestation certificate chain of the app's key, creating the key when missing (or always with [create]). */
    @JvmStatic
    @RequiresApi(24)
    fun getCertificateChain(create: Boolean): Result<List<X509Certificate>> = runCatching {
        // The Android key store must be loaded, with null, before it can be queried.
        val ks = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        // Generating under an existing alias replaces that key, so [create] always yields a fresh
        // key and chain.
        if (create || !ks.containsAlias(KEY_ALIAS)) {
            val gen = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEYSTORE)
            gen.initialize(
                KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setAttestationChallenge(System.currentTimeMillis().toString().toByteArray())
                    .build()
            )
            gen.generateKeyPair()
        }
        // Every exception, including these two, ends up in the returned Result instead of being
        // thrown.
        val chain = ks.getCertificateChain(KEY_ALIAS) ?: throw KeyAttestationHelper.AttestException("No certificate chain")
        // A chain holding only the key's own certificate means the device gave no attestation.
        if (chain.size < 2) throw KeyAttestationHelper.AttestException("Key attestation not supported")
        chain.map { it as X509Certificate }
    }

    /** Deletes the attestation key; true when it existed. */
    @JvmStatic
    fun deleteKey(): Boolean {
        // Below API 23 this reports false without touching the key store.
        if (Build.VERSION.SDK_INT < 23) return false
        val ks = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        if (!ks.containsAlias(KEY_ALIAS)) return false
        ks.deleteEntry(KEY_ALIAS)
        return true
    }
}
