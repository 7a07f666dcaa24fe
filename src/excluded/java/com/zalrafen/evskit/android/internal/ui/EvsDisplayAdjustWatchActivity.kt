/*
 * Shows the watch version of the display-adjust screen as Compose content inside Navigation.
 * glassesModeInfo is collected as state, so evsDisplayAdjustActivityComponent recomposes with the
 * navController and the current glasses mode each time that value changes.
 */
package com.zalrafen.evskit.android.internal.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState

/**
 * Class definition of the EVS *DisplayAdjust Watch* activity.
 */
internal class EvsDisplayAdjustWatchActivity : ComponentActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Navigation { navController ->
                val glassesMode = EvsUserPrefs.glassesModeInfo.collectAsState()

                evsDisplayAdjustActivityComponent(navController, glassesMode = glassesMode.value)
            }
        }
    }

    companion object {
        const val defaultFlags = 0
    }
}
