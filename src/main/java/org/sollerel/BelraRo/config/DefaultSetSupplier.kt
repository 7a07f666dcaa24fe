/*
 * Supplies a fixed default string set, returning the same instance each call.
 */
package org.sollerel.BelraRo.config

class DefaultSetSupplier(private val defval: HashSet<String>) : () -> Set<String> {
    override fun invoke(): Set<String> {
        return defval
    }
}
