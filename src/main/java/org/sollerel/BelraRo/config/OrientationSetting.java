/*
 * Orientation choice: follow the configured setting, or force landscape or portrait.
 */
package org.sollerel.BelraRo.config;

public enum OrientationSetting {
	CONFIG,
	FORCE_LANDSCAPE,
	FORCE_PORTRAIT;
}
