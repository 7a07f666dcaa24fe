package org.sollerel.BelraRo.config.frags

import android.view.KeyEvent

/** Display names of key bindings (a key code; [LONG_PRESS] marks a long press). */
object KeyNames {
    const val LONG_PRESS = 0x1000000

    @JvmStatic
    fun describe(binding: Int?): String {
        if (binding == null || binding < 0) return ""
        // Masks off the long-press bit. For example, 0x1000018 gives key code 0x18 with " (long
        // press)" appended.
        val code = binding and (LONG_PRESS - 1)
        val name = KeyEvent.keyCodeToString(code).removePrefix("KEYCODE_").replace('_', ' ')
        return if (binding and LONG_PRESS != 0) "$name (long press)" else name
    }
}
