package org.sollerel.BelraRo.ui;

/** Posted by a widget that changed its own settings on the flight screen: MainActivity saves the layout. */
public final class SavePageEvent {
}
