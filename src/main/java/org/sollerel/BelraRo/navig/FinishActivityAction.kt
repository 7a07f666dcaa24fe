/*
 * A zero-argument callback that finishes the held WaypointEditActivity when invoked.
 */
package org.sollerel.BelraRo.navig

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class FinishActivityAction(private val activity: WaypointEditActivity) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() { activity.finish() }
}
