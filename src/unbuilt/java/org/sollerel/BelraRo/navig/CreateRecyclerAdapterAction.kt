package org.sollerel.BelraRo.navig

import androidx.recyclerview.widget.y_2
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.live.LiveSwipeCallback

class CreateRecyclerAdapterAction(private val adapter: WaypointListAdapter) : Lambda<y_2>(0), Function0<y_2> {
    override fun invoke(): y_2 = y_2(LiveSwipeCallback(adapter))
}
