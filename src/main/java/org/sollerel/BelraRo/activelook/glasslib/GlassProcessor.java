/*
 * Applies a batch of glass instructions to the renderer. Layout instructions are checked against
 * the set counted as shown last time, and only unseen ones are registered and shown; every other
 * instruction is then dispatched in list order to drawing calls. registerLayout turns a
 * TextLayoutBase into a byte id. When no ticket is stored for the layout, it renders and saves the
 * layout on the glasses and records its size and preview images on the renderer; otherwise it
 * refreshes the stored ticket and hands the ticket's images and gauges to lineItems and textItems.
 * process and reset are synchronized on the instance and share layoutItems and the four k_2
 * fields; reset empties them.
 */
package org.sollerel.BelraRo.activelook.glasslib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.activelook.activelooksdk.Glasses;
import com.activelook.activelooksdk.types.ImgStreamFormat;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Collection;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.sollerel.BelraRo.activelook.GlassPageItem;
import org.sollerel.BelraRo.activelook.GlassRenderer;
import org.sollerel.BelraRo.activelook.ImageBaseId;
import org.sollerel.BelraRo.activelook.ElementMeasure;
import org.sollerel.BelraRo.activelook.TextLayoutBase;
import org.sollerel.BelraRo.util.Logger;

import kotlin.Pair;

/**
 * Turns glass instructions into calls on the glass renderer, registering and caching layouts.
 *
 * @see GlassConfig
 * @see GlassRenderer
 */
public final class GlassProcessor {

    public final GlassRenderer api;
    public final GlassConfig config;
    public final net.prinevel.tz.k_2 idPool;
    public final net.prinevel.tz.k_2 layoutCache;
    public final net.prinevel.tz.k_2 lineItems;
    public final net.prinevel.tz.k_2 textItems;
    /**
     * Layouts counted as currently shown. process replaces the whole set on each call instead of
     * changing it in place, and reset empties it.
     */
    public Set layoutItems;

    public GlassProcessor(GlassRenderer api, GlassConfig config) {
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(config, "config");
        this.api = api;
        this.config = config;
        idPool = new net.prinevel.tz.k_2(3);
        layoutCache = new net.prinevel.tz.k_2(3);
        lineItems = new net.prinevel.tz.k_2(3);
        textItems = new net.prinevel.tz.k_2(3);
        layoutItems = kotlin.collections.SetsKt.emptySet();
    }

    /**
     * Layouts are handled first, then the other instructions in their list order, whatever their
     * mixed order in glassItems; replace chooses how layoutItems is rebuilt.
     */
    public final synchronized void process(ArrayList<GWInstruction> glassItems, boolean replace) {
        long startTimestamp = System.currentTimeMillis();

        ArrayList layoutInstructions = new ArrayList();

        for (Object item : glassItems) {
            if (item instanceof GWLayout) {
                layoutInstructions.add(item);
            }
        }

        // Computed against the previous layoutItems before the set is rebuilt below; doing it
        // after the rebuild would make every layout in this batch look already shown. Equality
        // covers position and text, so a known layout with new text lands here.
        ArrayList layoutsToAdd = new ArrayList();

        for (Object item : layoutInstructions) {
            GWLayout layout = (GWLayout) item;
            if (!layoutItems.contains(layout)) {
                layoutsToAdd.add(item);
            }
        }

        if (replace) {
            // Keep the known layouts, swapping in a new one placed at the same position
            Iterable oldItems = this.layoutItems;
            ArrayList updatedItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(oldItems, 10));

            // Each old layout is replaced by the first new one at the same x and y, and is
            // otherwise kept. For example, old {A at (0,0)} and new [B at (0,0), C at (9,9)] give
            // {B}; C is still shown below because it is in layoutsToAdd, but it is not kept in the
            // set.
            for (GWLayout gwItem : (Iterable<GWLayout>) oldItems) {
                Iterator candidates = layoutInstructions.iterator();

                Object match;
                GlassPageItem candidatePos;
                GlassPageItem oldPos;
                // Linear search for each old item; match ends as null when no candidate shares the
                // position.
                do {
                    if (!candidates.hasNext()) {
                        match = null;
                        break;
                    }

                    match = candidates.next();
                    candidatePos = ((GWLayout) match).pageItem;
                    oldPos = gwItem.pageItem;
                } while (!(candidatePos.x == oldPos.x && candidatePos.y == oldPos.y));

                GWLayout replacement = (GWLayout) match;
                if (replacement != null) {
                    gwItem = replacement;
                }
                updatedItems.add(gwItem);
            }

            this.layoutItems = new HashSet(updatedItems);
        } else {
            // Without replace, the set becomes exactly this batch's layouts, dropping any that
            // were not sent again.
            this.layoutItems = new HashSet(layoutInstructions);
        }

        if (!layoutsToAdd.isEmpty()) {
            for (GWLayout gwItem : (ArrayList<GWLayout>) layoutsToAdd) {
                // registerLayout supplies the layout's byte id, saving the layout on the glasses
                // first when it has no ticket, before showLayout places it with its text.
                byte layoutID = this.registerLayout(startTimestamp, gwItem.pageItem.layout);
                GlassPageItem pageItem = gwItem.pageItem;
                this.api.showLayout(layoutID, pageItem.x, pageItem.y, gwItem.text);
            }
        }

        ArrayList directInstructions = new ArrayList();

        for (Object item : glassItems) {
            if (!(item instanceof GWLayout)) {
                directInstructions.add(item);
            }
        }

        // Local to each call, so the first color of every batch is always sent; for example the
        // colors 5,5,7,5 send 5, 7, 5.
        Byte lastColor = null;

        for (GWInstruction instruction : (ArrayList<GWInstruction>) directInstructions) {
            if (instruction instanceof GWLayout) {
                Logger.logVerboseTagged("glassProcessor", "Layout in direct instructions!");
                continue;
            }

            // Compares through equals, which GWClear inherits from Object, so only the shared
            // INSTANCE triggers a clear.
            if (Intrinsics.areEqual(instruction, GWClear.INSTANCE)) {
                this.api.clear();
                continue;
            }

            if (instruction instanceof GWColor) {
                byte color = ((GWColor) instruction).color;
                if (!(lastColor != null && color == lastColor.byteValue())) {
                    this.api.setColor(color);
                    lastColor = color;
                }
                continue;
            }

            if (instruction instanceof GWRect) {
                this.api.fillRect(((GWRect) instruction).x1, ((GWRect) instruction).y1, ((GWRect) instruction).x2, ((GWRect) instruction).y2);
                continue;
            }

            if (instruction instanceof GWLine) {
                this.api.drawLine(((GWLine) instruction).x1, ((GWLine) instruction).y1, ((GWLine) instruction).x2, ((GWLine) instruction).y2);
                continue;
            }

            if (instruction instanceof GWPolyline) {
                this.api.drawPolyline(((GWPolyline) instruction).points);
                continue;
            }

            if (instruction instanceof GWImage) {
                GlassRenderer renderer = this.api;
                Bitmap bitmap = ((GWImage) instruction).bitmap;
                Rect bounds = ((GWImage) instruction).bounds;
                Intrinsics.checkNotNullParameter(bitmap, "bmp");
                Bitmap cropped;
                // Bitmap.createBitmap throws if the bounds reach outside the bitmap; null bounds
                // keep the whole bitmap.
                if (bounds != null) {
                    cropped = Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
                } else {
                    cropped = null;
                }

                if (cropped != null) {
                    bitmap = cropped;
                }



                // The preview canvas gets x and y as given, while the glasses get a mirrored
                // position. For example, x=10 with width 20 gives 278-10-1-20+1 = 248, and y=5
                // with height 15 gives 230-5-1-15+1 = 210.
                int x = ((GWImage) instruction).x;
                int y = ((GWImage) instruction).y;
                Glasses glasses = renderer.getGlasses();
                if (glasses != null) {
                    // The glasses count coordinates from the opposite corner
                    glasses.imgStream(bitmap, ImgStreamFormat.MONO_4BPP_HEATSHRINK, (short) ((short) (278 - x - 1) - bitmap.getWidth() + 1),
                            (short) ((short) (230 - y - 1) - bitmap.getHeight() + 1));
                }

                // Glasses and canvas are handled independently; either may be null and is then
                // skipped, so drawing still reaches the one that exists.
                Canvas canvas = renderer.getCanvas();
                if (canvas != null) {
                    canvas.drawBitmap(bitmap, x, y, renderer.getPaint());

                }

                continue;
            }

            Intrinsics.areEqual(instruction, GWNop.INSTANCE);
        }
    }

    /** Forgets everything stored on the glasses: all ids become free again. */
    public final synchronized void reset() {
        // An empty set makes the next process treat every layout as new and show it again through
        // registerLayout and showLayout.
        layoutItems = kotlin.collections.SetsKt.emptySet();
        idPool.d();
        layoutCache.d();
        lineItems.d();
        textItems.d();
    }

    /**
     * Returns the byte id for a layout, looked up by the layout object in the map held by
     * layoutCache. On a miss it takes a new id, records the size, saves the rendered layout on the
     * glasses and stores a ticket; on a hit it only refreshes the ticket with ts. process calls it
     * while holding the instance lock.
     */
    public final byte registerLayout(long ts, TextLayoutBase layout) {

        net.prinevel.tz.k_2 cache = this.layoutCache;
        StoreTicket ticket = (StoreTicket) ((Map) cache.b).get(layout);
        if (ticket == null) {
            // The callback passes whatever it receives to both lineItems and textItems.
            byte layoutID = cache.c(evicted -> { lineItems.b(evicted); textItems.b(evicted); });
            ArrayList imageStream = new ArrayList();
            ArrayList gaugeStream = new ArrayList();
            GlassImageStore imageRegisterer = new GlassImageStore(ts, imageStream, this);
            GlassGaugeStore gaugeFeeder = new GlassGaugeStore(ts, gaugeStream, this);
            GlassRenderer renderer = this.api;
            Intrinsics.checkNotNullParameter(layout, "layout");
            // The size is recorded even when getGlasses returns null.
            renderer.getLayoutSizes().put(layoutID, new ElementMeasure(layout.getWidth(), layout.getHeight()));
            Glasses glasses = renderer.getGlasses();
            // render receives the id and both stores; the lists given to the stores are read after
            // this to build the ticket's children.
            if (glasses != null) {
                glasses.layoutSave(layout.render(layoutID, imageRegisterer, gaugeFeeder));
            }

            // Preview only: registers each LayoutBitmap again and maps its resource id and size to
            // the returned image id paired with 0.
            if (renderer.getPreview() != null) {
                Iterable commands = (Iterable) layout.getCommands();
                ArrayList bitmapCommands = new ArrayList();

                for (Object command : commands) {
                    if (command instanceof LayoutBitmap) {
                        bitmapCommands.add(command);
                    }
                }

                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(bitmapCommands, 10));
                // At least 16 slots. Two bitmaps with the same resource id and size share a key,
                // so the last one wins.
                Map imageBase = new LinkedHashMap(capacity < 16 ? 16 : capacity);

                for (LayoutBitmap bitmapCommand : (ArrayList<LayoutBitmap>) bitmapCommands) {
                    ImageBaseId imageID = new ImageBaseId(bitmapCommand.resourceId, bitmapCommand.width, bitmapCommand.height);
                    Object instanceID = new Pair((int) imageRegisterer.registerImage(bitmapCommand), 0);
                    Pair entry = new Pair(imageID, instanceID);
                    imageBase.put(entry.getFirst(), entry.getSecond());
                }

                renderer.getLayoutImages().put(layoutID, new Pair(layout, imageBase));
            }

            ArrayList dualImages = new ArrayList(CollectionsKt.collectionSizeOrDefault(imageStream, 10));

            for (StoredImage image : (ArrayList<StoredImage>) imageStream) {
                dualImages.add(new DualImage(image));
            }

            ArrayList dualGauges = new ArrayList(CollectionsKt.collectionSizeOrDefault(gaugeStream, 10));

            for (GlassGauge gauge : (ArrayList<GlassGauge>) gaugeStream) {
                dualGauges.add(new DualGauge(gauge));
            }

            // Images come before gauges in children, and the ticket is stored under the same
            // layout key looked up above, so the next call with this layout takes the hit path.
            List children = CollectionsKt.plus((Collection) dualImages, (Iterable) dualGauges);
            StoreTicket newTicket = new StoreTicket(layoutID, ts, children);
            ((Map) cache.b).put(layout, newTicket);
            return layoutID;
        }

        // Already registered: refresh its timestamp
        ticket.lastAccess = ts;
        // Hit path: splits the stored children back into images and gauges by class and passes
        // each group with ts to lineItems and textItems; nothing is sent to the glasses again.
        Iterable children = (Iterable) ticket.children;
        List dualImages = CollectionsKt.filterIsInstance(children, DualImage.class);
        ArrayList images = new ArrayList(CollectionsKt.collectionSizeOrDefault(dualImages, 10));

        for (DualImage dualImage : (List<DualImage>) dualImages) {
            images.add(dualImage.img);
        }

        this.lineItems.f(ts, images);
        List dualGauges = CollectionsKt.filterIsInstance(children, DualGauge.class);
        ArrayList gauges = new ArrayList(CollectionsKt.collectionSizeOrDefault(dualGauges, 10));

        for (DualGauge dualGauge : (List<DualGauge>) dualGauges) {

            gauges.add(dualGauge.gauge);
        }

        this.textItems.f(ts, gauges);
        // The id returned is the one fixed when the ticket was created.
        return ticket.layoutId;
    }
}
