/*
 * Callback from the glasses SDK that ends a suspended connect or scan step by resuming a
 * CancellableContinuation. Kind 0 watches scan results for one address. Kind 1 checks freshly
 * connected glasses against the expected address and stores their device information and an
 * old-firmware flag in AppConfig. Any other kind handles a failed connection by cancelling the
 * connection held in value. Successful outcomes resume with the glasses; mismatches and failures
 * resume with null.
 */
package org.sollerel.BelraRo.activelook;

import androidx.core.util.Consumer;

import com.activelook.activelooksdk.DiscoveredGlasses;
import com.activelook.activelooksdk.Glasses;
import kotlin.jvm.internal.Intrinsics;

import app.device.DeviceInformation;

import kotlinx.coroutines.CancellableContinuation;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.PreferenceEntry;
import org.sollerel.BelraRo.util.Logger;

public final class GlassConnectCallback implements Consumer {
    /**
     * Decides both the branch taken and how value is read: a String address for kinds 0 and 1, and
     * a DiscoveredGlasses for any other kind.
     */
    public final int kind;
    public final Object value;

    public final GlassManager glassManager;
      /**
       * A scan result whose address does not match never resumes this continuation; every other
       * outcome does.
       */
      public final CancellableContinuation channel;

    @Override
    public final void accept(Object obj) {
        // 0: glasses found while scanning, 1: glasses connected, else: connection failed
        switch (kind) {
            case 0:
                onGlassesFound((DiscoveredGlasses) obj);
                return;
            case 1:
                {
                    Glasses glasses = (Glasses) obj;
                    GlassManager glassManager = this.glassManager;
                    DeviceInformation deviceInfo = glasses.getDeviceInformation();
                    // Logged for every connection; it is also persisted later, but only when the
                    // address matches.
                    String str = "Manufacturer: " + deviceInfo.manufacturerName + " Model: " + deviceInfo.modelNumber + " Serial: " + deviceInfo.serialNumber + " FW: " + deviceInfo.firmwareVersion
                            + " HW: " + deviceInfo.hardwareVersion + " SW: " + deviceInfo.softwareVersion;
                    Logger.logInfoTagged("glassManager", str);
                    String address = glasses.getAddress();
                    String wanted = (String) this.value;
                    // Intrinsics.areEqual tolerates null on either side, so a null address simply
                    // counts as a mismatch.
                    boolean sameGlasses = Intrinsics.areEqual(address, wanted);
                    CancellableContinuation channel = this.channel;
                    if (!sameGlasses) {
                        Logger.logErrorTagged("glassManager", "Connected different glasses than expected: wanted " + wanted + ", got " + glasses.getAddress());
                        // The unexpected glasses are disconnected before the waiting caller is
                        // resumed with null.
                        glasses.disconnect();
                        channel.resumeWith(null);
                    } else {
                        AppConfig.glassDeviceInfo.setValue(str);
                        PreferenceEntry oldFirmware = AppConfig.glassOldFirmware;
                        String firmwareVersion = deviceInfo.firmwareVersion;
                        Intrinsics.checkNotNullExpressionValue(firmwareVersion, "di.firmwareVersion");
                        // Both versions go through the same parseFirmwareVersion call, so the flag
                        // is true exactly when the connected firmware parses lower than v4.6.0b.
                        oldFirmware.setValue(glassManager.parseFirmwareVersion(firmwareVersion) < glassManager.parseFirmwareVersion("v4.6.0b")
);
                        channel.resumeWith(glasses);
                    }
                    return;
                }
            default:
                // For any kind other than 0 and 1, the argument is used only in the log message
                // inside onGlassesFound.
                onGlassesFound((DiscoveredGlasses) obj);
                return;
        }
    }

    public final void onGlassesFound(DiscoveredGlasses glasses) {
        int kind = this.kind;
        CancellableContinuation channel = this.channel;
        GlassManager glassManager = this.glassManager;
        Object value = this.value;
        switch (kind) {
            case 0:
                // A non-matching address returns without stopping the scan or resuming, so the
                // caller keeps waiting for the right glasses.
                if (Intrinsics.areEqual(glasses.getAddress(), (String) value)) {
                    // Scanning stops before the caller resumes with the matching glasses.
                    glassManager.getSdk().stopScan();
                    channel.resumeWith(glasses);
                }
                return;
            default:
                Logger.logErrorTagged("glassManager", "Connection failed: " + glasses);
                glassManager.getSdk();
                ((DiscoveredGlasses) value).cancelConnection();
                channel.resumeWith(null);
                return;
        }
    }

    /**
     * Scan constructor: always kind 0, with str as the address to match.
     */
    public GlassConnectCallback(String str, GlassManager glassManager, CancellableContinuation channel) {
        this.kind = 0;
        this.value = str;
        this.glassManager = glassManager;
        this.channel = channel;
    }

    /**
     * General constructor; the kind argument must agree with what obj is, since value is cast by
     * kind.
     */
    public GlassConnectCallback(GlassManager glassManager, Object obj, CancellableContinuation channel, int i) {
         this.kind = i;
         this.glassManager = glassManager;
         this.value = obj;
         this.channel = channel;
    }
}
