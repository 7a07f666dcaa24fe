/*
 * Specializes the generic enum spinner for the airspace user state enum, forwarding both view
 * constructors so layout XML can inflate it.
 */
package org.sollerel.BelraRo.config

import android.content.Context
import android.util.AttributeSet

import org.sollerel.BelraRo.ui.EnumSpinner

import org.sollerel.BelraRo.airspace.Airspace.UserState as AirspaceState

class AirspaceStateSpinner : EnumSpinner<AirspaceState> {
    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs)

    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle)
}
