package org.sollerel.BelraRo.bootstrap

import org.json.JSONObject

/**
 * The content of a bootstrap (.xcbs) file: a pro entitlement for one device, issued by the
 * bootstrap signer under one of the keys that App installs in [BootstrapLoader.signatureKeys].
 *
 * File layout: the first line is the payload (JSON: kind, type, device, proUpTo, priority), the
 * second line the base64url Ed25519 signature of the payload's UTF-8 bytes under the key [kind].
 */
class Bootstrap(
    val kind: String,
    val type: BootstrapType,
    /** IMEI (kinds air3d, air3, god) or ANDROID_ID (kind air3d10) of the device it is bound to. */
    val device: String,
    /** End of the pro period, in seconds since 1970. */
    val proUpTo: Long,
    val priority: Int
) {
    enum class BootstrapType {
        /** Applied at every start. */
        LIFETIME,
        /** Applied once; remembered in processedBootstraps. */
        ONETIME
    }

    /** True for the kinds that are bound to the ANDROID_ID rather than the IMEI. */
    val boundToAndroidId: Boolean get() = kind == "air3d10"

    companion object {
        fun parse(payload: String): Bootstrap {
            // A missing kind, type or device, or an unknown type, throws. check catches this and
            // skips the file.
            val json = JSONObject(payload)
            // proUpTo and priority are optional and are 0 when absent.
            return Bootstrap(
                json.getString("kind"),
                BootstrapType.valueOf(json.getString("type")),
                json.getString("device"),
                json.optLong("proUpTo", 0L),
                json.optInt("priority", 0)
            )
        }
    }
}
