package org.sollerel.BelraRo.widget.wp;

import org.sollerel.BelraRo.widget.WidgetPage;

/**
 * The thermal assistant page: the widgets for centring and climbing in a thermal (vario, thermal assistant, altitude gain, wind).
 * Its widgets and navigations come from the page JSON (see {@link WidgetPage#load}).
 */
public final class WPThermalAssistant extends WidgetPage {
}
