/*
 * Holds one page of dashboard widgets together with a bitmask of the task types it is shown for,
 * and converts the page to and from JSON. Bit n of navigationMask stands for TaskManager.tasks[n],
 * so with n tasks the full mask is 2^n − 1. load reads back the page class, the widgets and the
 * navigations, and tolerates widgets that fail to load and bad navigation values. toJson writes
 * the same three keys.
 */
package org.sollerel.BelraRo.widget;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;

import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.ui.ScreenMetrics;
import org.sollerel.BelraRo.util.AppUtils;
import org.sollerel.BelraRo.util.Logger;

public abstract class WidgetPage {

    public int pageIndex;
    /**
     * With 3 tasks this is 0b111 = 7, which shows the page for every task.
     */
    public int navigationMask = (1 << TaskManager.tasks.length) - 1; // by default display everywhere
    public BaseWidget[] widgets = new BaseWidget[]{};

    /**
     * Returns the touchable widget with the largest width times height. Ties keep the earlier
     * widget, and the result is null when no widget is touchable or all have zero area.
     */
    public final BaseWidget findLargestTouchable() {
        BaseWidget maxWidget = null;
        int maxSize = 0;
        for (BaseWidget widget : widgets)
            if (widget.getInteractivity() == InteractionMode.INTER_TOUCHABLE) {
                final int size = widget.getHeight() * widget.getWidth();
                if (size > maxSize) {
                    maxWidget = widget;
                    maxSize = size;
                }
            }
        return maxWidget;
    }

    /**
     * Gives each current widget the shared fix processor and viewport before calling onStart.
     */
    public final void init(int pageIndex, FixProcessor c, ScreenMetrics viewport) {
        this.pageIndex = pageIndex;
        for (BaseWidget w : widgets) {
            w.info = c;
            w.viewport = viewport;
            w.onStart();
        }
    }

    public final JsonObject toJson() {
        JsonObject s = new JsonObject();
        s.addProperty("CLASS", getClass().getName());
        // A mask with bits beyond the task list still counts as "all", because only the task bits
        // are compared.
        if ((navigationMask & ((1 << TaskManager.tasks.length) - 1)) == ((1 << TaskManager.tasks.length) - 1))
            s.addProperty("navigations", "all");
        else if (navigationMask == 0)
            s.addProperty("navigations", "none");
        else {
            JsonArray ns = new JsonArray();
            // nm doubles alongside n, so, for example, mask 5 with 3 tasks lists the class names
            // of tasks 0 and 2.
            for (int n = 0, nm = 1; n < TaskManager.tasks.length; n++, nm *= 2)
                if ((navigationMask & nm) > 0)
                    ns.add(new JsonPrimitive(TaskManager.tasks[n].getClass().getName()));
            s.add("navigations", ns);
        }
        JsonArray ws = new JsonArray();
        for (BaseWidget w : widgets)
            ws.add(w.toJson());
        s.add("widgets", ws);
        return s;
    }

    public static WidgetPage load(JsonElement ses, int pageIndex, FixProcessor c, ScreenMetrics viewport, Context ctx) {
        try {
            JsonObject s = (JsonObject) ses;
            String type = s.get("CLASS").getAsString();
            WidgetPageType pt = WidgetPageType.findByClassName(type);
            // findByClassName maps unknown names to EMPTY, so a null result here comes only from a
            // null name.
            if (pt == null) {
                Logger.logError("WidgetPage.load(): invalid type=" + type);
                return null;
            }
            WidgetPage p = null;
            try {
                p = (WidgetPage) pt.widgetClass.newInstance();
                // The page's widgets array is still the empty default here, so init only records
                // pageIndex. The widgets are passed c and viewport through BaseWidget.load below.
                p.init(pageIndex, c, viewport);
            } catch (IllegalAccessException e) {
                Logger.logVerboseWithException("cannot create instance of WidgetPage", e);
            } catch (InstantiationException e) {
                Logger.logVerboseWithException("cannot create instance of WidgetPage", e);
            }
            if (p == null) {
                Logger.logVerbose("WidgetPage.load(): cannot make newInstance(): type=" + type);
                return null;
            }
            JsonArray ws = (JsonArray) s.get("widgets");
            final int wc = ws.size();
            BaseWidget wsa[] = new BaseWidget[wc];
            for (int wi = 0; wi < wc; wi++)
                wsa[wi] = BaseWidget.load(ws.get(wi), c, viewport, ctx);
            HashMap cache = AppUtils.cache;
            // drop widgets that failed to load
            int loaded = 0;
            for (int wi = 0; wi < wc; wi++)
                if (wsa[wi] != null)
                    loaded++;
            if (loaded != wc) {
                BaseWidget[] compact = new BaseWidget[loaded];
                int ci = 0;
                for (int wi = 0; wi < wc; wi++) {
                    BaseWidget w = wsa[wi];
                    if (w != null) {
                        compact[ci] = w;
                        ci++;
                    }
                }
                wsa = compact;
            }
            p.widgets = wsa;

            // Each array entry is matched against the task class names and sets that task's bit;
            // entries with no matching task are ignored.
            JsonElement ns = s.get("navigations");
            if (ns instanceof JsonArray) {
                p.navigationMask = 0;
                for (int i = 0; i < ((JsonArray) ns).size(); i++) {
                    String n = ((JsonArray) ns).get(i).getAsString();
                    int ni;
                    for (ni = 0; ni < TaskManager.tasks.length; ni++)
                        if (n.equals(TaskManager.tasks[ni].getClass().getName()))
                            break;
                    if (ni < TaskManager.tasks.length)
                        p.navigationMask |= 1 << ni;
                }
            } else if (ns instanceof JsonPrimitive) {
                switch (ns.getAsString()) {
                    case "all":
                        p.navigationMask = (1 << TaskManager.tasks.length) - 1;
                        break;
                    case "none":
                        p.navigationMask = 0;
                        break;
                    default:
                        Logger.logError("WidgetPage.load(): invalid navigation string");
                        p.navigationMask = (1 << TaskManager.tasks.length) - 1;
                        break;
                }
            } else {
                // A missing key also lands here, because get then returns null; the page falls
                // back to showing for all tasks.
                Logger.logError("WidgetPage.load(): invalid navigation object");
                p.navigationMask = (1 << TaskManager.tasks.length) - 1;
            }

            return p;

        } catch (Throwable t) {
            // Any failure, such as a missing CLASS or widgets key or a wrong JSON type, is logged,
            // and load returns null.
            Logger.logErrorWithException("WidgetPage.load()", t);
        }
        return null;
    }
}
