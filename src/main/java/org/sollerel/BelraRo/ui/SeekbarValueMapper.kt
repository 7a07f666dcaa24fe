/*
 * Maps an index to its value: with min 1 and step 0.5, index 3 gives 1 + 3 × 0.5 = 2.5.
 */
package org.sollerel.BelraRo.ui

import kotlin.jvm.internal.Lambda

class SeekbarValueMapper(private val seekbar: VerticalLabeledSeekbar) : Lambda<Double>(1), (Int) -> Double {
    override fun invoke(par: Int): Double {
        return seekbar.minValue + par * seekbar.step
    }
}
