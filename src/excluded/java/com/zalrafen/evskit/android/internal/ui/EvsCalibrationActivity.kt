/*
 * Sets the activity's content to the Compose CalibrationScreen on creation, passing the activity
 * itself to that screen; ZERO_CODE is a companion constant holding 0.
 */
package com.zalrafen.evskit.android.internal.ui

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import unnamed.CalibrationScreen

class EvsCalibrationActivity : ComponentActivity() {

    companion object {
        const val ZERO_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            CalibrationScreen(this)
        }
    }
}
