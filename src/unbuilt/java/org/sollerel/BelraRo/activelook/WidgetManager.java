package org.sollerel.BelraRo.activelook;

import com.google.android.gms.internal.mlkit_common.x_2;
import com.google.android.gms.internal.mlkit_vision_barcode.e2_2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.activelook.glasslib.GWLayout;
import org.sollerel.BelraRo.activelook.glasslib.GlassConfig;
import org.sollerel.BelraRo.activelook.glasslib.GlassProcessor;
import org.sollerel.BelraRo.activelook.glasslib.LayoutColor;
import org.sollerel.BelraRo.activelook.glasslib.LayoutItem;
import org.sollerel.BelraRo.activelook.glasslib.LayoutRectf;

public final class WidgetManager {
    public final List widgets;
    public ArrayList visibleWidgets;
    public ba.g_2 pendingNotification;

    static {
        new x_2();
    }

    public WidgetManager(final ArrayList widgets) {
        Intrinsics.checkNotNullParameter(widgets, "widgets");
        this.widgets = widgets;
        this.visibleWidgets = new ArrayList<>();
    }

    public final void refresh(final GlassProcessor glassProcessor, final boolean b) {
        Intrinsics.checkNotNullParameter(glassProcessor, "processor");
        if (b) {
            synchronized (glassProcessor) {
                glassProcessor.layoutItems = kotlin.collections.u_2.e;
            }
            this.visibleWidgets = new ArrayList<>();
            final Iterator iterator = ((Iterable) this.widgets).iterator();
            while (iterator.hasNext()) {
                ((PlacedWidget) iterator.next()).dirty = false;
            }
        }
        final GlassConfig config = glassProcessor.config;
        final ba.g_2 pending = this.pendingNotification;
        ba.g_2 pair;
        if (pending != null) {
            final long longValue = ((Number) pending.a()).longValue();
            final GWPageNotification gwPageNotification = (GWPageNotification) pending.b();
            // the notification has been shown long enough: clear its area
            if (System.currentTimeMillis() > longValue + 3800L) {
                this.pendingNotification = null;
                final List items = e2_2.y(new LayoutItem[] { new LayoutColor((byte)0), new LayoutRectf(gwPageNotification.width - 1, gwPageNotification.height - 1) });
                final GraphicsLayout graphicsLayout = new GraphicsLayout(gwPageNotification.width, gwPageNotification.height, items);
                final GlassPageItem gwPageItem = new GlassPageItem(gwPageNotification.x, gwPageNotification.y, graphicsLayout);
                List list = e2_2.x(new GWLayout(gwPageItem, ""));
                pair = new ba.g_2(null, list);
            }
            else {
                gwPageNotification.getClass();
                Intrinsics.checkNotNullParameter(config, "config");
                pair = new ba.g_2(gwPageNotification, gwPageNotification.instructions);
            }
        }
        else {
            pair = new ba.g_2(null, kotlin.collections.s_2.e);
        }
        final GWPageNotification notification = (GWPageNotification) pair.a();
        final List notificationCommands = (List) pair.b();
        final ArrayList<PlacedWidget> shownWidgets = new ArrayList<>();
        final Iterable<PlacedWidget> widgets = (Iterable<PlacedWidget>) this.widgets;
        final ArrayList commands = new ArrayList<>();
        for (PlacedWidget placedWidget : widgets) {
            Object widgetCommands;
            if (notification != null
                    && x_2.e(notification.x, notification.width + notification.x - 1, placedWidget.pixelX(), placedWidget.pixelWidth() + placedWidget.pixelX() - 1)
                    && x_2.e(notification.y, notification.height + notification.y - 1, placedWidget.pixelY(), placedWidget.pixelHeight() + placedWidget.pixelY() - 1)) {
                // the widget is under the notification: draw only the parts outside of it
                placedWidget.dirty = false;
                final int notificationBottom = notification.height + notification.y - 1;
                final int widgetBottom = placedWidget.pixelHeight() + placedWidget.pixelY() - 1;
                final Canvas2 canvas = new Canvas2(252, 204, false, glassProcessor.config);
                widgetCommands = kotlin.collections.s_2.e;
                if (placedWidget.pixelY() >= notification.y && widgetBottom <= notificationBottom) {
                    // fully hidden behind the notification
                }
                else if (placedWidget.pixelY() < notification.y && widgetBottom >= notification.y) {
                    canvas.drawClipped(placedWidget.pixelX(), placedWidget.pixelY(), placedWidget.pixelWidth(), notification.y - placedWidget.pixelY(), sa.v_2.X);
                    widgetCommands = canvas.commands;
                }
                else if (placedWidget.pixelY() < notificationBottom && widgetBottom >= notificationBottom) {
                    canvas.drawClipped(placedWidget.pixelX(), notificationBottom + 1, placedWidget.pixelWidth(), widgetBottom - notificationBottom, sa.v_2.Y);
                    widgetCommands = canvas.commands;
                }
                else if (placedWidget.pixelY() < notification.y && widgetBottom > notificationBottom) {
                    canvas.drawClipped(placedWidget.pixelX(), placedWidget.pixelY(), placedWidget.pixelWidth(), notification.y - placedWidget.pixelY(), sa.v_2.Z);
                    canvas.drawClipped(placedWidget.pixelX(), notificationBottom + 1, placedWidget.pixelWidth(), widgetBottom - notificationBottom, sa.v_2.a0);
                    widgetCommands = canvas.commands;
                }
            }
            else {
                boolean overlap = false;
                for (PlacedWidget shown : shownWidgets) {
                    if (x_2.e(placedWidget.pixelX(), placedWidget.pixelWidth() + placedWidget.pixelX() - 1, shown.pixelX(), shown.pixelWidth() + shown.pixelX() - 1)
                            && x_2.e(placedWidget.pixelY(), placedWidget.pixelHeight() + placedWidget.pixelY() - 1, shown.pixelY(), shown.pixelHeight() + shown.pixelY() - 1)) {
                        overlap = true;
                        break;
                    }
                }
                if (!overlap) {
                    final ArrayList instructions = placedWidget.buildCommands(glassProcessor.config);
                    widgetCommands = instructions;
                    if (!instructions.isEmpty()) {
                        shownWidgets.add(placedWidget);
                    }
                }
                else {
                    placedWidget.dirty = false;
                    widgetCommands = kotlin.collections.s_2.e;
                }
            }
            kotlin.collections.o_2.K((Iterable) widgetCommands, commands);
        }
        glassProcessor.process(kotlin.collections.q_2.Y(commands, (Collection) notificationCommands), false);
        this.visibleWidgets = shownWidgets;
    }
}
