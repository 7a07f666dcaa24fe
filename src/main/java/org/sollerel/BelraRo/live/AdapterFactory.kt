/*
 * Creates an ItemTouchHelper whose swipe callback is given the owning list adapter.
 */
package org.sollerel.BelraRo.live

import androidx.recyclerview.widget.ItemTouchHelper

class AdapterFactory(private val owner: FlarmListAdapter) : () -> ItemTouchHelper {
    override fun invoke() = ItemTouchHelper(
            LiveSwipeCallback(owner)
    )
}
