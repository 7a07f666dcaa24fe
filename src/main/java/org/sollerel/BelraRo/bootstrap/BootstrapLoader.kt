package org.sollerel.BelraRo.bootstrap

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Base64
import androidx.core.content.ContextCompat
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.App
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Logger

/**
 * Applies the bootstrap files (.xcbs, delivered to Bootstrap/ by FileCopyReceiver). A file counts
 * only when its signature checks out under the key its kind names and it is bound to this device;
 * a missing, unknown or badly signed file unlocks nothing.
 */
object BootstrapLoader {

    /** The public keys by kind ("air3d", "air3", "god", "air3d10"); App installs them. */
    @JvmField
    var signatureKeys: HashMap<String, VerificationKey> = HashMap()

    /** Reads and applies every bootstrap file; throws when a file needs the IMEI and it may not be read. */
    @JvmStatic
    suspend fun load(ctx: Context) = withContext(Dispatchers.IO) {
        val dir = AppConfig.getDirectory("Bootstrap")
        // listFiles gives null when the directory can't be listed, and then nothing is applied.
        val files = dir.listFiles { f -> f.isFile && f.name.endsWith(".xcbs") } ?: return@withContext
        val found = ArrayList<Pair<FileInfo, Bootstrap>>()
        for (file in files) {
            // A file that fails the check is skipped, and the others still apply.
            val entry = check(file) ?: continue
            found.add(entry)
        }
        // Highest priority first. The sort is stable, so equal priorities keep the listing order.
        found.sortByDescending { it.first.priority }
        for ((info, bootstrap) in found) {
            // getImei throws when READ_PHONE_STATE is not granted, which ends the load. Files
            // already applied stay applied.
            val deviceId = if (bootstrap.boundToAndroidId) AppConfig.androidId else getImei(ctx)
            // When no device id can be read, the file is not applied.
            if (deviceId == null || deviceId != bootstrap.device) {
                Logger.logInfoTagged("bootstrap", "${info.file.name}: bound to another device")
                continue
            }
            apply(info, bootstrap)
        }
    }

    /** Reads one file; returns it when its signature is valid under the key of its kind, else null. */
    @JvmStatic
    fun check(file: File): Pair<FileInfo, Bootstrap>? {
        try {
            // trim drops a trailing line break. Lines after the second are ignored.
            val lines = file.readText(Charsets.UTF_8).trim().lines()
            if (lines.size < 2) {
                Logger.logInfoTagged("bootstrap", "${file.name}: no signature")
                return null
            }
            val payload = lines[0].trim()
            val signature = lines[1].trim()
            val bootstrap = Bootstrap.parse(payload)
            // The key is chosen by the kind in the payload. The signature must then match under
            // that key, so a changed kind fails the check.
            val key = signatureKeys[bootstrap.kind]
            if (key == null) {
                Logger.logInfoTagged("bootstrap", "${file.name}: unknown kind ${bootstrap.kind}")
                return null
            }
            // Base64url without padding or line breaks.
            val sig = Base64.decode(signature, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            val msg = payload.toByteArray(Charsets.UTF_8)
            // The signature covers the exact bytes of the trimmed first line, so any reformatting
            // of the payload fails.
            if (!App.sharedHelper.verify(sig, msg, msg.size, key.bytes)) {
                Logger.logInfoTagged("bootstrap", "${file.name}: bad signature")
                return null
            }
            // The signature text is what identifies the file in processedBootstraps.
            return Pair(FileInfo(file, signature, bootstrap.kind, bootstrap.priority), bootstrap)
        } catch (e: Exception) {
            Logger.logErrorWithException("bootstrap ${file.name}", e)
            return null
        }
    }

    private fun apply(info: FileInfo, bootstrap: Bootstrap) {
        val processed = AppConfig.processedBootstraps.value
        when (bootstrap.type) {
            Bootstrap.BootstrapType.LIFETIME -> {}
            // A ONETIME file already applied is skipped. Since it is known by its signature, a
            // copy under another name is skipped too.
            Bootstrap.BootstrapType.ONETIME -> if (info.signature in processed) return
        }
        // Only extends: a file with an earlier end never shortens the pro period.
        if (bootstrap.proUpTo > AppConfig.secProToTimestamp.value) {
            Logger.logInfoTagged("bootstrap", "${info.file.name}: pro up to ${bootstrap.proUpTo}")
            AppConfig.storeSecure(bootstrap.proUpTo, "bootstrap:" + bootstrap.kind)
        }
        if (bootstrap.type == Bootstrap.BootstrapType.ONETIME) {
            // Recorded only after the pro period is stored, as a new set holding the old entries
            // plus this signature.
            AppConfig.processedBootstraps.value = HashSet(processed + info.signature)
        }
    }

    /** The IMEI of the device, or the ANDROID_ID where the system no longer gives the IMEI to apps. */
    @JvmStatic
    @SuppressLint("MissingPermission", "HardwareIds")
    @Throws(UnsufficientPermissionsException::class)
    fun getImei(ctx: Context): String? {
        // Throws instead of returning null, so a missing permission is told apart from a device
        // without telephony.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            throw UnsufficientPermissionsException(arrayOf(Manifest.permission.READ_PHONE_STATE))
        }
        // Without a telephony service the result is null, and files bound to the IMEI are skipped.
        val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return null
        return try {
            // tm.imei from API 26, deviceId before that.
            if (Build.VERSION.SDK_INT >= 26) tm.imei else tm.deviceId
        } catch (e: SecurityException) {
            // When the system refuses the IMEI despite the permission, the ANDROID_ID is returned
            // instead.
            AppConfig.androidId
        }
    }
}
