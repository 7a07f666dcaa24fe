/*
 * Supplier that returns the Int given at construction on every call.
 */
package org.sollerel.BelraRo.config

class ConstantIntSupplier(private val defval: Int) : () -> Int {
    override fun invoke(): Int = defval
}
