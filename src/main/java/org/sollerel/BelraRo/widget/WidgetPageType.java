/*
 * Registers the selectable widget page kinds, each with its title and description resources and
 * the page class to instantiate, and resolves a stored class name back to its kind. The lookup map
 * is built from ALL on first use.
 */
package org.sollerel.BelraRo.widget;

import java.util.HashMap;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.widget.wp.WPCompetition;
import org.sollerel.BelraRo.widget.wp.WPEmpty;
import org.sollerel.BelraRo.widget.wp.WPThermalAssistant;
import org.sollerel.BelraRo.widget.wp.WPXCAssistant;

public final class WidgetPageType {
    public final int titleRes;
    public final int descriptionRes;
    public final Class widgetClass;

    public WidgetPageType(int titleRes, int descriptionRes, Class wc) {
        this.widgetClass = wc;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }

    /**
     * EMPTY is also the last entry of ALL and the fallback for unknown names.
     */
    public static final WidgetPageType EMPTY = new WidgetPageType(R.string.wpEmptyTitle, R.string.wpEmptyDescription, WPEmpty.class);
    public static final WidgetPageType[] ALL = {
            new WidgetPageType(R.string.wpThermalAssistantTitle, R.string.wpThermalAssistantDescription, WPThermalAssistant.class),
            new WidgetPageType(R.string.wpXCAssistantTitle, R.string.wpXCAssistantDescription, WPXCAssistant.class),
            new WidgetPageType(R.string.wpCompetitionTitle, R.string.wpCompetitionDescription, WPCompetition.class),
            EMPTY
    };

    public static HashMap byClassName = null;

    public static final WidgetPageType findByClassName(String name) {
        if (name == null)
            return null;
        // Built once, on the first call. The WPTracklogMap alias is added after the real entries
        // so that it can reuse WPXCAssistant's type.
        if (byClassName == null) {
            byClassName = new HashMap();
            for (int i = 0; i < ALL.length; i++)
                byClassName.put(ALL[i].widgetClass.getName(), ALL[i]);
            // legacy page class name maps to the XC assistant
            byClassName.put("org.sollerel.BelraRo.widget.wp.WPTracklogMap", byClassName.get("org.sollerel.BelraRo.widget.wp.WPXCAssistant"));
        }

        // Unknown names give EMPTY; only a null name gives null.
        if (byClassName.containsKey(name))
            return (WidgetPageType) byClassName.get(name);
        return EMPTY;
    }
}
