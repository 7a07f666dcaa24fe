package org.sollerel.BelraRo.config.frags

import com.zalrafen.evskit.android.ConnectionManager
import com.zalrafen.evskit.android.Evs
import com.zalrafen.evskit.android.Screen
import com.zalrafen.evskit.android.ScreenManager
import com.zalrafen.evskit.android.ServicesManager

/*
 * The names the Maverick pages call the EVS SDK by (from the obfuscated release build), as aliases
 * of the SDK's API (the stand-in in stubs/ has the readable names): the pages' lines stay as they were.
 */

/** connection() */
fun Evs.b(): ConnectionManager = connection()

/** services() */
fun Evs.f(): ServicesManager = services()

/** screens() */
fun Evs.k(): ScreenManager = screens()

/** getDeviceName() */
val ConnectionManager.d: String? get() = deviceName

/** isConnected() */
fun ConnectionManager.o(): Boolean = isConnected

/** getFirmwareVersion() */
fun ServicesManager.k(): String? = firmwareVersion

/** the battery state (h.j = getBatteryLevel()) */
val ServicesManager.h: ServicesManager get() = this

/** getBatteryLevel() */
val ServicesManager.j: Int get() = batteryLevel

/** getBatteryTimeMinutes() */
val ServicesManager.l: Double get() = batteryTimeMinutes

/** addScreen(screen, animated) */
fun ScreenManager.i(screen: Screen, animated: Boolean) = addScreen(screen, animated)

/** removeScreen(screen, animated) */
fun ScreenManager.m(screen: Screen, animated: Boolean) = removeScreen(screen, animated)

/** the screen manager's state (b.e = getCurrentScreen()) */
val ScreenManager.b: ScreenManager get() = this

/** getCurrentScreen() */
val ScreenManager.e: Screen? get() = currentScreen
