/*
 * Supplies a fixed default string, returning the same value on each call.
 */
package org.sollerel.BelraRo.config

class DefaultStringSupplier(private val defval: String) : () -> String {
    override fun invoke(): String {
        return defval
    }
}
