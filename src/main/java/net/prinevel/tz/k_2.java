/*
 * Kind-3 instances pool glass ids: c() hands out a free id or evicts the oldest entry, f()
 * refreshes lastAccess for given keys, b() frees entries up to a cutoff, d() frees all. These
 * methods cast b and c to Map and Set, so they work only on kind 3.
 */
package net.prinevel.tz;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.widget.draw.ColorKind;
import java.util.function.LongConsumer;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import org.sollerel.BelraRo.activelook.glasslib.StoreTicket;
import org.sollerel.BelraRo.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * What is left of an R8-merged class: kind 3 is a store of glass ids (the ids 10..200 that the
 * glasses' layouts, images and gauges are registered under; b maps each item to its StoreTicket,
 * c holds the free ids; the least recently used item gives its id up when none is free);
 * kind 5 is the view binding of layout map_center_dialog_waypoint (b the root, c text1);
 * kind 7 an empty text line list (b) with its colour (c). Its other kinds stay out (k_2Library).
 */
public final class k_2 {
    /**
     * Fixed at construction; decides what b and c hold.
     */
    public final int a;
    public Object b;
    public Object c;

    public k_2(Object value, int kind, Object source) {
        this.a = kind;
        this.c = source;
        this.b = value;
    }

    /**
     * The root must be a LinearLayout, else the cast throws ClassCastException, and must contain
     * android.R.id.text1, else a NullPointerException names that id.
     */
    public static k_2 a(View rootView) {
        TextView loadingText = (TextView) rootView.findViewById(android.R.id.text1);
        if (loadingText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(android.R.id.text1));
        }
        LinearLayout loadingContainer = (LinearLayout) rootView;
        return new k_2(loadingContainer, 5, loadingText);
    }

    /**
     * Any kind other than 3 or 7 leaves b and c null.
     */
    public k_2(int kind) {
        this.a = kind;
        switch (kind) {
            case 3:
                this.b = new LinkedHashMap();
                // IntRange is inclusive, so the pool holds 191 ids, 10 through 200, in ascending
                // insertion order.
                IntRange obj = new IntRange(10, 200);
                this.c = CollectionsKt.toMutableSet(obj);
                return;
            case 7:
                this.b = CollectionsKt.emptyList();
                this.c = ColorKind.NORMAL;
                return;
        }
    }

    /**
     * Frees entries whose lastAccess is at or before threshold: with 100, an entry at 100 is freed
     * and one at 101 kept.
     */
    public final void b(long threshold) {
        Iterable iterable = ((Map) this.b).entrySet();
        // Matches are gathered first because removing from the map while iterating its entrySet
        // would throw ConcurrentModificationException.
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

    /**
     * A free id is used first, so a fresh store yields 10; only with none free is the entry with
     * the smallest lastAccess evicted, its lastAccess passed to callback and its id handed
     * straight out.
     */
    public final byte c(LongConsumer callback) {
        Set<Number> tids = (Set<Number>) this.c;
        boolean hasTid = false;
        if (tids.iterator().hasNext()) {
            int tid = ((Number) tids.iterator().next()).intValue();
            tids.remove(Integer.valueOf(tid));
            // The cast keeps the low 8 bits, so id 200 comes back as -56.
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
                // Only a strictly smaller lastAccess replaces the minimum, so ties keep the
                // earlier entry: with 5, 3, 3 the second is chosen.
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
        // Reached only when the map is empty too; 0 lies outside 10..200.
        if (!hasTid || minLine == null) {
            Logger.logVerboseTagged("glassProcessor", "Expire didn't find minimum!");
            return 0;
        }
        byte tid2 = minLine.getValue().ticketId;
        ((Map) this.b).remove(minLine.getKey());
        callback.accept(minLine.getValue().lastAccess);
        return tid2;
    }

    /**
     * Ids already free keep their place, since the set ignores duplicates; the rest follow
     * ascending.
     */
    public final void d() {
        ((Map) this.b).clear();
        Set free = (Set) this.c;
        IntRange obj = new IntRange(10, 200);
        CollectionsKt.addAll(free, obj);
    }

    /**
     * Marks the items under the given keys as just used, so c() evicts them last; keys not in the
     * map are skipped.
     */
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
            // Each ticket's children must be Iterable, or this cast throws ClassCastException.
            Iterable ticketChildren = (Iterable) ((StoreTicket) ticket).children;
            CollectionsKt.addAll(children, ticketChildren);
        }
    }
}
