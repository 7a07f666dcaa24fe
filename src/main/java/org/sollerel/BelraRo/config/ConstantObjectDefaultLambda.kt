package org.sollerel.BelraRo.config

import org.sollerel.BelraRo.info.VarioProfileConfig

/**
 * Supplier that returns the same profile config instance given at construction on every call,
 * without copying it.
 */
internal class ConstantObjectDefaultLambda(private val defval: VarioProfileConfig) : () -> VarioProfileConfig {
	override operator fun invoke(): VarioProfileConfig {
		return this.defval
	}
}
