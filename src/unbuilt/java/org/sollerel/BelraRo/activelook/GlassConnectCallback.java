package org.sollerel.BelraRo.activelook;

import callback.Consumer;

import com.activelook.activelooksdk.DiscoveredGlasses;
import com.activelook.activelooksdk.Glasses;
import kotlin.jvm.internal.Intrinsics;

import glassinfo.DeviceInfo;

import kotlinx.coroutines.h_2;
import kotlinx.coroutines.i_2;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.PreferenceEntry;
import org.sollerel.BelraRo.util.Logger;

public final class GlassConnectCallback implements Consumer {
    public final int kind;
    public final Object value;

    public final GlassManager glassManager;
      public final h_2 channel;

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
                    glasses.v();
                    GlassManager glassManager = this.glassManager;
                    DeviceInfo deviceInfo = glasses.v();
                    String str = "Manufacturer: " + deviceInfo.manufacturer + " Model: " + deviceInfo.model + " Serial: " + deviceInfo.serial + " FW: " + deviceInfo.firmwareVersion
                            + " HW: " + deviceInfo.hardwareVersion + " SW: " + deviceInfo.softwareVersion;
                    Logger.logInfoTagged("glassManager", str);
                    String address = glasses.m();
                    String wanted = (String) this.value;
                    boolean sameGlasses = Intrinsics.areEqual(address, wanted);
                    h_2 channel = this.channel;
                    if (!sameGlasses) {
                        Logger.logErrorTagged("glassManager", "Connected different glasses than expected: wanted " + wanted + ", got " + glasses.m());
                        glasses.l();
                        ((i_2) channel).j(null);
                    } else {
                        AppConfig.glassDeviceInfo.setValue(str);
                        PreferenceEntry oldFirmware = AppConfig.glassOldFirmware;
                        String firmwareVersion = deviceInfo.firmwareVersion;
                        Intrinsics.checkNotNullExpressionValue(firmwareVersion, "di.firmwareVersion");
                        oldFirmware.setValue(glassManager.parseFirmwareVersion(firmwareVersion) < glassManager.parseFirmwareVersion("v4.6.0b")
);
                        ((i_2) channel).j(glasses);
                    }
                    return;
                }
            default:
                onGlassesFound((DiscoveredGlasses) obj);
                return;
        }
    }

    public final void onGlassesFound(DiscoveredGlasses glasses) {
        int kind = this.kind;
        h_2 channel = this.channel;
        GlassManager glassManager = this.glassManager;
        Object value = this.value;
        switch (kind) {
            case 0:
                if (Intrinsics.areEqual(glasses.m(), (String) value)) {
                    com.activelook.activelooksdk.core.ble.n_2 sdk = (com.activelook.activelooksdk.core.ble.n_2) glassManager.getSdk();
                    sdk.d.stopScan(sdk.g);
                    sdk.g = null;
                    ((i_2) channel).j(glasses);
                }
                return;
            default:
                Logger.logErrorTagged("glassManager", "Connection failed: " + glasses);
                glassManager.getSdk();
                ((DiscoveredGlasses) value).T0();
                ((i_2) channel).j(null);
                return;
        }
    }

    public GlassConnectCallback(String str, GlassManager glassManager, i_2 channel) {
        this.kind = 0;
        this.value = str;
        this.glassManager = glassManager;
        this.channel = channel;
    }

    public GlassConnectCallback(GlassManager glassManager, Object obj, i_2 channel, int i) {
         this.kind = i;
         this.glassManager = glassManager;
         this.value = obj;
         this.channel = channel;
    }
}
