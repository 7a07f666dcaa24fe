package org.sollerel.BelraRo.widget.wp;

import org.sollerel.BelraRo.widget.WidgetPage;

/**
 * The cross-country page: the moving map (WXCAssistant) with the flight values around it.
 * Its widgets and navigations come from the page JSON (see {@link WidgetPage#load}).
 */
public final class WPXCAssistant extends WidgetPage {
}
