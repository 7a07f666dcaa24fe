package org.sollerel.BelraRo.config

/**
 * Supplier that returns the float default given at construction on every call.
 */
internal class ConstantFloatDefaultLambda(private val defval: Float) : () -> Float {
    override operator fun invoke():Float {return this.defval}
}
