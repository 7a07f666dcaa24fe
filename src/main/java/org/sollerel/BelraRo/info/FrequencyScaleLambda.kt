/*
 * Scales any number linearly by a fixed frequency and returns a Double.
 */
package org.sollerel.BelraRo.info

class FrequencyScaleLambda(private val freq: Double) : (Number) -> Double {
    override fun invoke(value: Number) = value.toDouble() * freq
}
