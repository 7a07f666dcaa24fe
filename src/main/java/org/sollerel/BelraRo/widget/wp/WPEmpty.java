package org.sollerel.BelraRo.widget.wp;

import org.sollerel.BelraRo.widget.WidgetPage;

/**
 * A page that starts without widgets: the pilot fills it in the page editor.
 * Its widgets and navigations come from the page JSON (see {@link WidgetPage#load}).
 */
public final class WPEmpty extends WidgetPage {
}
