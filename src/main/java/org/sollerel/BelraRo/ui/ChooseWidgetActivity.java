/*
 * Shows a list of widgets to choose from, grouped under headers. The intent's "type" extra picks
 * the source: "glass" reads the glass widget registry, and anything else reads the widget groups
 * offered to the current user. Both paths flatten the groups into one list in which each header is
 * followed by its widgets. The same array backs the adapter and the click listener, so positions
 * line up.
 */
package org.sollerel.BelraRo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.GlassWidgetGroup;
import org.sollerel.BelraRo.activelook.GlassWidgetItem;
import org.sollerel.BelraRo.activelook.GlassWidgetRegistry;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.ListItemClickListener;
import org.sollerel.BelraRo.widget.WidgetSpec;
import org.sollerel.BelraRo.widget.WidgetType;

public final class ChooseWidgetActivity extends BaseActivity {
    public static final int DEFAULT_TYPE = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppConfig.initActivity(this);
        View root = getLayoutInflater().inflate(R.layout.choose_widget, null, false);
        ListView listView = (ListView) root.findViewById(R.id.listView);
        // The layout must contain the list, or the activity fails at once with the missing view's
        // resource name.
        if (listView == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.listView)));
        }
        setContentView((LinearLayout) root);
        ArrayList arrayList = new ArrayList();
        // areEqual accepts a missing extra, and a null value falls through to the regular widget
        // list.
        if (Intrinsics.areEqual(getIntent().getStringExtra("type"), "glass")) {
            for (GlassWidgetGroup group : (ArrayList<GlassWidgetGroup>) GlassWidgetRegistry.widgetGroups) {
                Intrinsics.checkNotNullParameter(group, "g");
                int i = group.resName;
                arrayList.add(new ItemGroup(i));
                Iterable items = (Iterable) group.items;
                ArrayList widgets = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10));
                for (GlassWidgetItem glassWidgetItem : (Iterable<GlassWidgetItem>) items) {
                    Intrinsics.checkNotNullParameter(glassWidgetItem, "c");
                    // Glass widgets are added with the pro-only flag fixed at false.
                    widgets.add(new ItemWidget(glassWidgetItem.resTitle, glassWidgetItem.resDescription,
                            glassWidgetItem.className, false));
                }
                arrayList.addAll(widgets);
            }
        } else {
            // Which groups come back depends on whether the user counts as an extra user.
            WidgetSpec[] groups = WidgetType.getGroups(AppConfig.amIExtraUser());
            Intrinsics.checkNotNullExpressionValue(groups, "getGroups(amIExtraUser())");
            for (WidgetSpec widgetSpec : groups) {
                Intrinsics.checkNotNullExpressionValue(widgetSpec, "group");
                int i2 = widgetSpec.zoneId;
                arrayList.add(new ItemGroup(i2));
                WidgetType[] widgetTypeArr = widgetSpec.zones;
                Intrinsics.checkNotNullExpressionValue(widgetTypeArr, "group.items");
                ArrayList widgets = new ArrayList(widgetTypeArr.length);
                for (WidgetType widgetType : widgetTypeArr) {
                    Intrinsics.checkNotNullExpressionValue(widgetType, "it");
                    // The widget class is stored by its name, and the pro-only flag is taken from
                    // the type.
                    widgets.add(new ItemWidget(widgetType.titleRes, widgetType.descriptionRes,
                            widgetType.widgetClass.getName(), widgetType.proOnly));
                }
                arrayList.addAll(widgets);
            }
        }
        // Header and widget rows share one array: for a first group with two widgets, positions
        // run header 0, widgets 1 and 2, and the next header 3.
        ListItem[] listItems = (ListItem[]) arrayList.toArray(new ListItem[0]);
        listView.setAdapter(new WidgetListAdapter(this, listItems));
        // The listener gets the same array, so a clicked position resolves to the item the adapter
        // drew there.
        listView.setOnItemClickListener(new ListItemClickListener(listItems, 3, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reports each resume to the app configuration, alongside the init call made in onCreate.
        AppConfig.onActivityResume(this);
    }
}
