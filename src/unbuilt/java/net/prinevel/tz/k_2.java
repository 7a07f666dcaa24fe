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

public final class k_2 {
    public final int a;
    public Object b;
    public Object c;

    public k_2(String value) {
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

    public k_2(String value, int extra) {
        this.a = 6;
        this.c = ThemeSourceType.ASSET;
        this.b = value;
    }

    public k_2(MapStyle value) {
        this.a = 6;
        this.c = ThemeSourceType.BUILTIN;
        this.b = value.name();
    }

    public k_2(Object value, int kind, Object source) {
        this.a = kind;
        this.c = source;
        this.b = value;
    }

    public static k_2 a(View rootView) {
        TextView loadingText = (TextView) vd.p(rootView, android.R.id.text1);
        if (loadingText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(android.R.id.text1));
        }
        LinearLayout loadingContainer = (LinearLayout) rootView;
        return new k_2(loadingContainer, 5, loadingText);
    }

    public k_2(int kind) {
        this.a = kind;
        switch (kind) {
            case 3:
                this.b = new LinkedHashMap();
                CacheLimits obj = new CacheLimits(10, 200);
                this.c = kotlin.collections.q_2.j0(obj);
                return;
            case 7:
                this.b = kotlin.collections.s_2.e;
                this.c = ColorKind.NORMAL;
                return;
            default:
                ArrayList zoneHandles = new ArrayList(1024);
                ArrayList zoneNames = new ArrayList(1024);
                zoneHandles.add(p_2.c0);
                for (Map.Entry entry : (Set<Map.Entry>) l_2.i0.entrySet()) {
                    Object group = entry.getValue();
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
                    zoneNames.addAll(zoneHandles);
                    Iterator it2 = ((r_2) group).h().keySet().iterator();
                    while (it2.hasNext()) {
                        h_2 h = l_2.y((String) it2.next());
                        if (!zoneNames.contains(h)) {
                            zoneNames.add(h);
                        }
                    }
                }
                Collections.sort(zoneHandles, l_2.h);
                Collections.sort(zoneNames, l_2.h);
                this.b = Collections.unmodifiableList(zoneHandles);
                this.c = Collections.unmodifiableList(zoneNames);
                return;
        }
    }

    public k_2(ExecutorProvider provider) {
        this.a = 2;
        this.c = provider;
        Object object = Executors.newFixedThreadPool(4, new NamedThreadFactory(1, this));
        this.b = object;
    }

    public final void b(long threshold) {
        Iterable iterable = ((Map) this.b).entrySet();
        Collection arrayList = new ArrayList();
        for (Object e : iterable) {
            if (((StoreTicket) ((Map.Entry) e).getValue()).lastAccess <= threshold) {
                arrayList.add(e);
            }
        }
        for (Map.Entry entry : (Collection<Map.Entry>) arrayList) {
            ((Map) this.b).remove(entry.getKey());
            ((Set) this.c).add(Integer.valueOf(((StoreTicket) entry.getValue()).ticketId));
        }
    }

    public final byte c(Callback callback) {
        Set<Number> tids = (Set<Number>) this.c;
        boolean hasTid = false;
        if (tids.iterator().hasNext()) {
            int tid = ((Number) tids.iterator().next()).intValue();
            tids.remove(Integer.valueOf(tid));
            return (byte) tid;
        }
        Map.Entry<Object, StoreTicket> minLine = null;
        Iterator<Map.Entry<Object, StoreTicket>> it = ((Map<Object, StoreTicket>) this.b).entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry<Object, StoreTicket> elem1 = it.next();
            if (!it.hasNext()) {
                minLine = elem1;
                hasTid = true;
            } else {
                Map.Entry<Object, StoreTicket> elem2 = elem1;
                long min = elem2.getValue().lastAccess;
                do {
                    Map.Entry<Object, StoreTicket> elem = it.next();
                    long samp = elem.getValue().lastAccess;
                    if (min > samp) {
                        elem2 = elem;
                        min = samp;
                    }
                } while (it.hasNext());
                minLine = elem2;
                hasTid = true;
            }
        }
        if (!hasTid || minLine == null) {
            Logger.logVerboseTagged("glassProcessor", "Expire didn't find minimum!");
            return 0;
        }
        byte tid2 = minLine.getValue().ticketId;
        ((Map) this.b).remove(minLine.getKey());
        callback.onEvicted(minLine.getValue().lastAccess);
        return tid2;
    }

    public final void d() {
        ((Map) this.b).clear();
        Set free = (Set) this.c;
        CacheLimits obj = new CacheLimits(10, 200);
        kotlin.collections.o_2.K(obj, free);
    }

    public final void e(Context context, EventDispatcher renderer) {
        int ordinal = ((ThemeSourceType) this.c).ordinal();
        if (ordinal == 0) {
            renderer.dispatch(lb_2.d(MapStyle.valueOf((String) this.b)));
            return;
        }
        if (ordinal == 1) {
            File assetFile = new File("vtm_themes", (String) this.b);
            renderer.dispatch(lb_2.d(new AssetThemeLoader(context.getAssets(), assetFile.getParent(), "/" + assetFile.getName())));
            return;
        }
        if (ordinal == 2) {
            renderer.dispatch(lb_2.d(new StringStyle((String) this.b)));
        }
    }

    public final void f(long curNanos, ArrayList lines) {
        Iterable lineKeys = lines;
        Collection tickets = new ArrayList();
        for (Object key : lineKeys) {
            Object ticket = ((Map) this.b).get(key);
            if (ticket != null) {
                tickets.add(ticket);
            }
        }
        for (Object ticket : tickets) {
            ((StoreTicket) ticket).lastAccess = curNanos;
        }
        Collection children = new ArrayList();
        Iterator it = tickets.iterator();
        while (it.hasNext()) {
            Object ticket = it.next();
            Iterable ticketChildren = (Iterable) ((StoreTicket) ticket).children;
            kotlin.collections.o_2.K(ticketChildren, children);
        }
    }
}
