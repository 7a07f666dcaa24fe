package org.sollerel.BelraRo.config;

public enum ScreenOrientation {
	SENSOR,
	LANDSCAPE,
	PORTRAIT,
	REVERSE_LANDSCAPE,
	REVERSE_PORTRAIT;
}
