/*
 * Each invocation builds a new ItemTouchHelper driven by a new LiveSwipeCallback over the given
 * adapter.
 */
package org.sollerel.BelraRo.navig

import androidx.recyclerview.widget.ItemTouchHelper
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.live.LiveSwipeCallback

class CreateRecyclerAdapterAction(private val adapter: WaypointListAdapter) : Lambda<ItemTouchHelper>(0), Function0<ItemTouchHelper> {
    override fun invoke(): ItemTouchHelper = ItemTouchHelper(LiveSwipeCallback(adapter))

}
