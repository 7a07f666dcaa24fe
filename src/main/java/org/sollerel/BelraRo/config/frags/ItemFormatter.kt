package org.sollerel.BelraRo.config.frags

import java.security.cert.X509Certificate

/** Text of one list item for joinToString: 15 = a certificate (subject, issuer, validity). */
class ItemFormatter(private val kind: Int) : (Any?) -> CharSequence {
    override fun invoke(item: Any?): CharSequence = when {
        // Any other kind, or an item that is not a certificate, falls back to toString, which
        // gives "null" for null.
        kind == 15 && item is X509Certificate ->
            "${item.subjectX500Principal.name}\n  issuer: ${item.issuerX500Principal.name}\n  valid: ${item.notBefore} - ${item.notAfter}"
        else -> item.toString()
    }
}
