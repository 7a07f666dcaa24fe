package org.sollerel.BelraRo.info

import kotlin.math.exp

/**
 * Maps t to the integral of a·e^(bs); b must be nonzero, or the result is NaN.
 */
class ExponentialDecayLambda(private val a: Double, private val b: Double) : (Number) -> Double {
    override fun invoke(value: Number): Double {
        val t = value.toDouble()

        // Integral of a * exp(b * s) over s from 0 to t: a * exp(bt) / b - a / b
        return a * exp(b * t) / b - a / b
    }
}
