/*
 * A zero-argument callback that, when invoked, calls WaypointEditActivity.goBackDirectly on the
 * activity it was built with.
 */
package org.sollerel.BelraRo.navig

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class RefreshWaypointEditAction(private val activity: org.sollerel.BelraRo.navig.WaypointEditActivity) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() = WaypointEditActivity.goBackDirectly(activity)
}
