/*
 * Draws a page of placed glass widgets, plus an optional timed notification, as one batch of
 * instructions for a GlassProcessor. Each refresh resolves the notification first. While it is
 * fresh, its instructions lead the batch and widgets beneath it are hidden or get only their
 * exposed strips cleared; once it has expired, it becomes a single clearing rectangle. Widgets are
 * drawn in list order, and one that overlaps a widget already drawn is skipped. A full refresh
 * first empties the processor's layout set and resets every dirty flag.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.activelook.glasslib.GWLayout;
import org.sollerel.BelraRo.activelook.glasslib.GlassConfig;
import org.sollerel.BelraRo.activelook.glasslib.GlassProcessor;
import org.sollerel.BelraRo.activelook.glasslib.Layout;
import org.sollerel.BelraRo.activelook.glasslib.LayoutColor;
import org.sollerel.BelraRo.activelook.glasslib.LayoutItem;
import org.sollerel.BelraRo.activelook.glasslib.LayoutRectf;

public final class WidgetManager {
    /**
     * Widgets in priority order: earlier entries are drawn first and block later ones that overlap
     * them.
     */
    public final List widgets;
    /**
     * The widgets that produced instructions in the last refresh.
     */
    public ArrayList visibleWidgets;
    /**
     * Pair of a start time in epoch milliseconds and a GWPageNotification; null when nothing is
     * pending.
     */
    public Pair pendingNotification;

    /** Whether the ranges a1..a2 and b1..b2 overlap. */
    static boolean overlaps(int a1, int a2, int b1, int b2) {
        // Both ranges are inclusive: 0..20 and 20..40 overlap, while 0..20 and 21..40 do not.
        return a1 <= b2 && b1 <= a2;
    }

    /** The placed glass widgets of a stored page; widget classes no longer known are left out. */
    public static WidgetManager fromJson(GWPageJson page) {
        ArrayList placed = new ArrayList();
        for (Object o : page.widgets) {
            GWPageWidgetJson json = (GWPageWidgetJson) o;
            GlassWidgetItem item = (GlassWidgetItem) GlassWidgetRegistry.widgetsByName.get(json.wClass);
            // Records with an unknown class are logged and skipped, so the manager may hold fewer
            // widgets than the page lists.
            if (item == null) {
                org.sollerel.BelraRo.util.Logger.logErrorTagged("glassManager", "Unknown glass widget " + json.wClass);
                continue;
            }
            // The factory receives a Gson object, so the kotlinx JSON is rendered to text and
            // reparsed; null options reach the factory as null.
            com.google.gson.JsonObject options = json.options == null ? null
                    : com.google.gson.JsonParser.parseString(json.options.toString()).getAsJsonObject();
            GlassDevice device = (GlassDevice) item.create.invoke(options);
            placed.add(new PlacedWidget(json.x, json.y, json.width, json.height, device));
        }
        return new WidgetManager(placed);
    }

    public final void draw(final GlassProcessor processor, final boolean full) {
        refresh(processor, full);
    }

    public WidgetManager(final ArrayList widgets) {

        Intrinsics.checkNotNullParameter(widgets, "widgets");
        this.widgets = widgets;
        this.visibleWidgets = new ArrayList<>();
    }

    public final void refresh(final GlassProcessor glassProcessor, final boolean b) {
        Intrinsics.checkNotNullParameter(glassProcessor, "processor");
        // With dirty reset to false, any widget that has content now gets a clearing rectangle
        // from buildCommands.
        if (b) {
            synchronized (glassProcessor) {
                glassProcessor.layoutItems = kotlin.collections.SetsKt.emptySet();
            }
            this.visibleWidgets = new ArrayList<>();
            final Iterator iterator = ((Iterable) this.widgets).iterator();
            while (iterator.hasNext()) {
                ((PlacedWidget) iterator.next()).dirty = false;
            }
        }
        final GlassConfig config = glassProcessor.config;
        final Pair pending = this.pendingNotification;
        Pair pair;
        if (pending != null) {
            final long longValue = ((Number) pending.getFirst()).longValue();
            final GWPageNotification gwPageNotification = (GWPageNotification) pending.getSecond();
            // the notification has been shown long enough: clear its area
            if (System.currentTimeMillis() > longValue + 3800L) {
                this.pendingNotification = null;
                // Fills the notification rectangle with colour 0. The pair's first element is
                // null, so widgets draw normally this round, after the clear.
                final List items = CollectionsKt.listOf(new LayoutItem[] { new LayoutColor((byte)0), new LayoutRectf(gwPageNotification.width - 1, gwPageNotification.height - 1) });
                final GraphicsLayout graphicsLayout = new GraphicsLayout(gwPageNotification.width, gwPageNotification.height, items);
                final GlassPageItem gwPageItem = new GlassPageItem(gwPageNotification.x, gwPageNotification.y, graphicsLayout);
                List list = CollectionsKt.listOf(new GWLayout(gwPageItem, ""));
                pair = new Pair(null, list);
            }
            else {
                // Both calls only guard against null, and the stored instructions are sent
                // unchanged.
                gwPageNotification.getClass();
                Intrinsics.checkNotNullParameter(config, "config");
                pair = new Pair(gwPageNotification, gwPageNotification.instructions);
            }
        }
        else {
            pair = new Pair(null, CollectionsKt.emptyList());
        }
        final GWPageNotification notification = (GWPageNotification) pair.getFirst();
        final List notificationCommands = (List) pair.getSecond();
        final ArrayList<PlacedWidget> shownWidgets = new ArrayList<>();
        final Iterable<PlacedWidget> widgets = (Iterable<PlacedWidget>) this.widgets;
        final ArrayList commands = new ArrayList<>();
        for (PlacedWidget placedWidget : widgets) {
            Object widgetCommands;
            // Rectangles are compared on both axes with inclusive ends, using the gap-trimmed
            // widget size.
            if (notification != null
                    && overlaps(notification.x, notification.width + notification.x - 1, placedWidget.pixelX(), placedWidget.pixelWidth() + placedWidget.pixelX() - 1)
                    && overlaps(notification.y, notification.height + notification.y - 1, placedWidget.pixelY(), placedWidget.pixelHeight() + placedWidget.pixelY() - 1)) {
                // the widget is under the notification: draw only the parts outside of it
                placedWidget.dirty = false;
                final int notificationBottom = notification.height + notification.y - 1;
                final int widgetBottom = placedWidget.pixelHeight() + placedWidget.pixelY() - 1;
                // dirty was just reset, so once the notification is gone a widget with content is
                // cleared before it redraws. The canvas spans the full screen because the strips
                // are in screen coordinates.
                final Canvas2 canvas = new Canvas2(252, 204, false, glassProcessor.config);
                widgetCommands = CollectionsKt.emptyList();
                // The widget is never drawn here; at most its exposed strips are cleared, and a
                // fully covered widget adds nothing.
                if (placedWidget.pixelY() >= notification.y && widgetBottom <= notificationBottom) {
                    // fully hidden behind the notification
                }
                else if (placedWidget.pixelY() < notification.y && widgetBottom >= notification.y) {
                    // Widget starting above the notification: a widget at y 17 with the
                    // notification at y 34 clears 17 rows from 17.
                    canvas.drawClipped(placedWidget.pixelX(), placedWidget.pixelY(), placedWidget.pixelWidth(), notification.y - placedWidget.pixelY(), Layout.CLEAR);
                    widgetCommands = canvas.commands;
                }
                else if (placedWidget.pixelY() < notificationBottom && widgetBottom >= notificationBottom) {
                    // Widget starting inside and running below: notification bottom 73 and widget
                    // bottom 84 clear rows 74 to 84, a height of 11.
                    canvas.drawClipped(placedWidget.pixelX(), notificationBottom + 1, placedWidget.pixelWidth(), widgetBottom - notificationBottom, Layout.CLEAR);
                    widgetCommands = canvas.commands;
                }
                else if (placedWidget.pixelY() < notification.y && widgetBottom > notificationBottom) {
                    canvas.drawClipped(placedWidget.pixelX(), placedWidget.pixelY(), placedWidget.pixelWidth(), notification.y - placedWidget.pixelY(), Layout.CLEAR);
                    canvas.drawClipped(placedWidget.pixelX(), notificationBottom + 1, placedWidget.pixelWidth(), widgetBottom - notificationBottom, Layout.CLEAR);
                    widgetCommands = canvas.commands;
                }
            }
            else {
                boolean overlap = false;
                for (PlacedWidget shown : shownWidgets) {
                    if (overlaps(placedWidget.pixelX(), placedWidget.pixelWidth() + placedWidget.pixelX() - 1, shown.pixelX(), shown.pixelWidth() + shown.pixelX() - 1)
                            && overlaps(placedWidget.pixelY(), placedWidget.pixelHeight() + placedWidget.pixelY() - 1, shown.pixelY(), shown.pixelHeight() + shown.pixelY() - 1)) {
                        overlap = true;
                        break;
                    }
                }
                if (!overlap) {
                    final ArrayList instructions = placedWidget.buildCommands(glassProcessor.config);
                    widgetCommands = instructions;
                    // Only widgets that produced instructions block later ones, so an empty widget
                    // lets an overlapping widget further down the list draw.
                    if (!instructions.isEmpty()) {
                        shownWidgets.add(placedWidget);
                    }
                }
                else {
                    // The reset means the widget is cleared and redrawn once it becomes visible
                    // again.
                    placedWidget.dirty = false;
                    widgetCommands = CollectionsKt.emptyList();
                }
            }
            CollectionsKt.addAll(commands, (Iterable) widgetCommands);
        }
        // Notification instructions come first, then widget instructions in list order, all in one
        // process call.
        glassProcessor.process(new ArrayList(CollectionsKt.plus((Collection) notificationCommands, (Iterable) commands)), false);
        // Excludes widgets hidden by the notification and those skipped for overlap.
        this.visibleWidgets = shownWidgets;
    }
}
