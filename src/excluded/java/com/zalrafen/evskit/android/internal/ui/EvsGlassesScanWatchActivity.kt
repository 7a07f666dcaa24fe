/*
 * Shows the glasses scan screen for watches as the DeviceScanComponent composable, passing the
 * supportSimulator extra, which is false when absent.
 */
package com.zalrafen.evskit.android.internal.ui

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

internal class EvsGlassesScanWatchActivity : ComponentActivity() {
    /**
     * Permission set chosen by SDK level: Android 12 (S) and later split Bluetooth into
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT, earlier levels use the legacy BLUETOOTH permission,
     * and fine location is listed on both.
     */
    private val requiredPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    } else {
        listOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val supportSimulator = intent.getBooleanExtra("supportSimulator", false)

        setContent {
            DeviceScanComponent(supportSimulator = supportSimulator)
        }
    }


    companion object {
        const val defaultFlags = 0
    }
}
