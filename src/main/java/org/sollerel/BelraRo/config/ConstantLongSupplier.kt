/*
 * Supplier that returns the Long 0 on every call.
 */
package org.sollerel.BelraRo.config

class ConstantLongSupplier : () -> Long {
    override fun invoke(): Long = defval

    private val defval: Long = 0
}
