/*
 * Three landing-detection choices: automatic, manual, or no detection at all.
 */
package org.sollerel.BelraRo.config;

public enum LandingDetectionMode {
	LANDING_AUTOMATIC,

	LANDING_MANUAL,

	LANDING_NODETECTION;
}
