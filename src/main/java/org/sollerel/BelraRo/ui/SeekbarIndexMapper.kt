/*
 * Maps a seekbar value to its step index, truncated: with min 1 and step 0.5, value 2.2 gives 2.
 */
package org.sollerel.BelraRo.ui

import kotlin.jvm.internal.Lambda

class SeekbarIndexMapper(private val seekbar: VerticalLabeledSeekbar) : Lambda<Int>(1), (Number) -> Int {
    override fun invoke(it: Number): Int {
        return ((it.toDouble() - seekbar.minValue) / seekbar.step).toInt()
    }
}
