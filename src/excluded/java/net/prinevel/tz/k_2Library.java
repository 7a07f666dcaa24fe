/*
 * Keeps a kind in a and two payload fields b and c, whose meaning depends on the constructor used.
 * With kind 6 it describes a map theme: b is the theme name or path, c is its ThemeSourceType, and
 * e() turns that pair into a style for an EventDispatcher. The int constructor builds two sorted,
 * read-only zone lists, and the ExecutorProvider constructor keeps the provider in c and a
 * four-thread pool in b.
 */
package net.prinevel.tz;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.internal.mlkit_vision_barcode.lb_2;
import com.google.android.gms.internal.mlkit_vision_barcode.vd;

import app.widget.draw.ColorKind;
import callbacks.Callback;
import events.EventDispatcher;
import limits.CacheLimits;
import styles.MapStyle;
import styles.StringStyle;
import org.sollerel.BelraRo.activelook.glasslib.StoreTicket;
import org.sollerel.BelraRo.map.ThemeSourceType;
import org.sollerel.BelraRo.util.Logger;
import executors.ExecutorProvider;
import threads.NamedThreadFactory;
import loaders.AssetThemeLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * The parts of the R8-merged class {@link k_2} that no built code uses: the map theme source
 * (now org.sollerel.BelraRo.theme.MapThemeSource), the time-zone provider's zone lists of the
 * relocated time library and a library executor. They stay out of the build.
 */
final class k_2Library {
    public final int a;
    public Object b;
    public Object c;

    /**
     * A leading slash marks an external path; otherwise a name that MapStyle.valueOf accepts is
     * built in, and anything else counts as an asset. For example, "/themes/t.xml" is EXTERNAL,
     * while "foo.xml" is ASSET.
     */
    public k_2Library(String value) {
        this.a = 6;
        ThemeSourceType sourceType;
        this.b = value;
        if (value.startsWith("/")) {
            sourceType = ThemeSourceType.EXTERNAL;
        } else {
            try {
                MapStyle.valueOf(value);
                sourceType = ThemeSourceType.BUILTIN;
            } catch (IllegalArgumentException e) {
                sourceType = ThemeSourceType.ASSET;
            }
        }
        this.c = sourceType;
    }

    /**
     * extra is not used, and the value is always taken as an asset name.
     */
    public k_2Library(String value, int extra) {
        this.a = 6;
        this.c = ThemeSourceType.ASSET;
        this.b = value;
    }

    public k_2Library(MapStyle value) {
        this.a = 6;
        this.c = ThemeSourceType.BUILTIN;
        this.b = value.name();
    }

    public k_2Library(int kind) {
        this.a = kind;
        // The kind is stored, but every value takes the same default branch.
        switch (kind) {
            default:
                ArrayList zoneHandles = new ArrayList(1024);
                ArrayList zoneNames = new ArrayList(1024);
                zoneHandles.add(p_2.c0);
                for (Map.Entry entry : (Set<Map.Entry>) l_2.i0.entrySet()) {
                    Object group = entry.getValue();
                    // A group equal to l_2.d0 is processed only when it is also l_2.e0; every
                    // other group is always processed.
                    if (group == l_2.d0) {
                        Object activeSetting = l_2.e0;
                        if (!(group == activeSetting)) {
                            continue;
                        }
                    }
                    Iterator it = ((r_2) group).b().iterator();
                    while (it.hasNext()) {
                        h_2 h = l_2.y((String) it.next());
                        if (!zoneHandles.contains(h)) {
                            zoneHandles.add(h);
                        }
                    }
                    // zoneNames first takes every handle gathered so far, then the keys of the
                    // group's h() map, with contains() keeping each entry unique.
                    for (Object handle : zoneHandles) {
                        if (!zoneNames.contains(handle)) {
                            zoneNames.add(handle);
                        }
                    }
                    Iterator it2 = ((r_2) group).h().keySet().iterator();
                    while (it2.hasNext()) {
                        h_2 h = l_2.y((String) it2.next());
                        if (!zoneNames.contains(h)) {
                            zoneNames.add(h);
                        }
                    }
                }
                // Both lists are sorted with l_2.h and wrapped as unmodifiable, so callers cannot
                // change them.
                Collections.sort(zoneHandles, l_2.h);
                Collections.sort(zoneNames, l_2.h);
                this.b = Collections.unmodifiableList(zoneHandles);
                this.c = Collections.unmodifiableList(zoneNames);
                return;
        }
    }

    public k_2Library(ExecutorProvider provider) {
        this.a = 2;
        this.c = provider;
        // The pool has four threads, made by a NamedThreadFactory that is given this object.
        Object object = Executors.newFixedThreadPool(4, new NamedThreadFactory(1, this));
        this.b = object;
    }

    public final void e(Context context, EventDispatcher renderer) {
        // Works by the ordinal of the source type: ordinal 0 loads MapStyle by name, 1 loads an
        // asset under vtm_themes, 2 builds a StringStyle from b, and any other ordinal dispatches
        // nothing.
        int ordinal = ((ThemeSourceType) this.c).ordinal();
        if (ordinal == 0) {
            renderer.dispatch(lb_2.d(MapStyle.valueOf((String) this.b)));
            return;
        }
        if (ordinal == 1) {
            // For example, b = "dark/x.xml" loads from parent "vtm_themes/dark" with the path
            // "/x.xml".
            File assetFile = new File("vtm_themes", (String) this.b);
            renderer.dispatch(lb_2.d(new AssetThemeLoader(context.getAssets(), assetFile.getParent(), "/" + assetFile.getName())));
            return;
        }
        if (ordinal == 2) {
            renderer.dispatch(lb_2.d(new StringStyle((String) this.b)));
        }
    }

}
