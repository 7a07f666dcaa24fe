package org.sollerel.BelraRo.widget.wp;

import org.sollerel.BelraRo.widget.WidgetPage;

/**
 * The competition page: the task map (WCompMap) with the distances, glides and times to the task's start, ESS and goal.
 * Its widgets and navigations come from the page JSON (see {@link WidgetPage#load}).
 */
public final class WPCompetition extends WidgetPage {
}
