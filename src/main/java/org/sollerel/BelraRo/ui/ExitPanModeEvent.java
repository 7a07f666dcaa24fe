package org.sollerel.BelraRo.ui;

/** Posted by a widget that ends its interactive (pan) mode: the flight screen returns to RENDER. */
public final class ExitPanModeEvent {
}
