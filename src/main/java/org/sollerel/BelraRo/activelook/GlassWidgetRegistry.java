/*
 * Builds the static catalogue of widgets the glasses can show. The first static block creates a
 * fixed default group of six widget classes. The second turns WidgetType groups into further
 * groups, keeping only GlassDevice widget types. It then joins all groups into widgetGroups and
 * indexes every item by class name in widgetsByName. loadSettings applies a JSON object's entries
 * to matching WidgetItem settings by name.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.widgets.GWAirspaceWidget;
import org.sollerel.BelraRo.activelook.widgets.GWCompass;
import org.sollerel.BelraRo.activelook.widgets.GWMapWidget;
import org.sollerel.BelraRo.activelook.widgets.GWStatusLine;
import org.sollerel.BelraRo.activelook.widgets.GWVarioColumn;
import org.sollerel.BelraRo.activelook.widgets.GWVarioGauge;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.WidgetSpec;
import org.sollerel.BelraRo.widget.WidgetType;

public final class GlassWidgetRegistry {
    /**
     * Must be initialized before the second static block runs; static blocks execute in textual
     * order, so this one comes first.
     */
    public static final GlassWidgetGroup defaultGroup;

    /**
     * Maps a class name to its GlassWidgetItem across all groups, in the order the groups are
     * listed.
     */
    public static final LinkedHashMap widgetsByName;
    public static final List widgetGroups;


    static {
        // The six built-in widgets appear in picker order, with isDebug false.
        defaultGroup = new GlassWidgetGroup(R.string.activeWidgetGroup, CollectionsKt.listOf(new GlassWidgetItem[]{createWidgetItem(R.string.wStatusLineTitle, R.string.wStatusLineDescription, GWStatusLine.class), createWidgetItem(R.string.wAirspaceProximityTitle, R.string.wAirspaceProximityDescription, GWAirspaceWidget.class), createWidgetItem(R.string.activeWidgetMapTitle, R.string.activeWidgetMapDescription, GWMapWidget.class), createWidgetItem(R.string.wCompassTitleWind, R.string.wCompassDescription, GWCompass.class), createWidgetItem(R.string.activeWidgetVarioGaugeTitle, R.string.activeWidgetVarioGaugeDescription, GWVarioGauge.class), createWidgetItem(R.string.wVarioColumnTitle, R.string.wVarioColumnDescription, GWVarioColumn.class)}), false);
    }

    static {
        WidgetSpec[] groups = WidgetType.getGroups(true);
        Intrinsics.checkNotNullExpressionValue(groups, "getGroups(true)");
        ArrayList arrayList = new ArrayList();
        for (WidgetSpec widgetSpec : groups) {
            WidgetType[] widgetTypeArr = widgetSpec.items;
            Intrinsics.checkNotNullExpressionValue(widgetTypeArr, "wgroup.items");
            ArrayList arrayList2 = new ArrayList();
            // only widget types that can be drawn on the glasses
            for (WidgetType widgetType : widgetTypeArr) {
                // isAssignableFrom accepts any class that implements or extends GlassDevice, and
                // GlassDevice itself.
                if (GlassDevice.class.isAssignableFrom(widgetType.widgetClass)) {
                    arrayList2.add(new GlassWidgetItem(widgetType.titleRes, widgetType.descriptionRes, widgetType.widgetClass.getName(), new CreateWidgetFromJson(widgetType)));
                }
            }
            Object obj = null;
            // A spec with no qualifying widget types produces no group at all, rather than an
            // empty one.
            if (!arrayList2.isEmpty()) {
                // The spec's zoneId becomes the group's resName, and its enabled flag becomes
                // isDebug.
                obj = new GlassWidgetGroup(widgetSpec.zoneId, arrayList2, widgetSpec.enabled);
            }
            if (obj != null) {
                arrayList.add(obj);
            }
        }
        // The default group always comes first, followed by the generated groups in the order
        // getGroups returned them.
        List groups2 = widgetGroups = CollectionsKt.plus((Collection) CollectionsKt.listOf(defaultGroup), (Iterable) arrayList);
        ArrayList arrayList3 = new ArrayList();
        for (Object obj2 : groups2) {
            CollectionsKt.addAll(arrayList3, (Iterable) ((GlassWidgetGroup) obj2).items);
        }
        // The initial capacity is derived from the flattened item count, with a floor of 16.
        int length = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(arrayList3, 10));
        if (length < 16) length = 16;
        LinkedHashMap linkedHashMap = new LinkedHashMap(length);
        for (Object obj22 : arrayList3) {
            // If two items share a className, the later one replaces the value but the key keeps
            // its first insertion position.
            linkedHashMap.put(((GlassWidgetItem) obj22).className, obj22);
        }
        widgetsByName = linkedHashMap;
    }

    /**
     * Every built-in item is keyed by cls.getName(), which is how widgetsByName finds it.
     */
    public static GlassWidgetItem createWidgetItem(int resgroup, int i, final Class cls) {
        return new GlassWidgetItem(resgroup, i, cls.getName(), new CreatePageFromJson(cls));
    }

    /**
     * For each key in obj, finds the first WidgetItem in list whose name equals the key and passes
     * it the matching JSON value. Unmatched keys are logged with str as the class name and
     * skipped. An empty obj does nothing.
     */
    public static final void loadSettings(com.google.gson.JsonObject obj, List list, String str) {
        ArrayList arrayList = new ArrayList();
        for (Object obj2 : list) {
            // Entries that are not WidgetItem are ignored, so they can never match a key.
            if (obj2 instanceof WidgetItem) {
                arrayList.add(obj2);
            }
        }
        Iterator it = obj.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Intrinsics.checkNotNullExpressionValue(entry, "obj.entrySet()");
            String str2 = (String) entry.getKey();
            com.google.gson.JsonElement value = (com.google.gson.JsonElement) entry.getValue();
            Iterator it2 = arrayList.iterator();
            Object found;
            // A linear search; if several items share a name, only the first one receives the
            // settings.
            while (true) {
                if (!it2.hasNext()) {
                    found = null;
                    break;
                }
                found = it2.next();
                if (Intrinsics.areEqual(((WidgetItem) found).name, str2)) {
                    break;
                }
            }
            WidgetItem widgetItem = (WidgetItem) found;
            if (widgetItem != null) {
                widgetItem.loadSettings(value);
            } else {
                Logger.logError("Widget.load(): Cannot find settings " + str2 + " for class " + str);
            }
        }
    }
}
