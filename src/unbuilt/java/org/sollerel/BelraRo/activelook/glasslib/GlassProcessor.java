package org.sollerel.BelraRo.activelook.glasslib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.lifecycle.a1_2;

import com.activelook.activelooksdk.Glasses;
import com.google.android.gms.internal.mlkit_vision_barcode.z1_2;
import kotlin.jvm.internal.Intrinsics;

import imaging.EncodedImage;
import imaging.ImageFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.sollerel.BelraRo.activelook.GlassPageItem;
import org.sollerel.BelraRo.activelook.GlassRenderer;
import org.sollerel.BelraRo.activelook.ImageBaseId;
import org.sollerel.BelraRo.activelook.LayoutSize;
import org.sollerel.BelraRo.activelook.TextLayoutBase;
import org.sollerel.BelraRo.util.Logger;

import pair.Pair2;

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
        layoutItems = kotlin.collections.u_2.e;
    }

    public final synchronized void process(ArrayList<GWInstruction> glassItems, boolean replace) {
        long startTimestamp = System.currentTimeMillis();

        ArrayList layoutInstructions = new ArrayList();

        for (Object item : glassItems) {
            if (item instanceof GWLayout) {
                layoutInstructions.add(item);
            }
        }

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
            ArrayList updatedItems = new ArrayList(kotlin.collections.m_2.H(oldItems, 10));

            for (GWLayout gwItem : (Iterable<GWLayout>) oldItems) {
                Iterator candidates = layoutInstructions.iterator();

                Object match;
                GlassPageItem candidatePos;
                GlassPageItem oldPos;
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
            this.layoutItems = new HashSet(layoutInstructions);
        }

        if (!layoutsToAdd.isEmpty()) {
            for (GWLayout gwItem : (ArrayList<GWLayout>) layoutsToAdd) {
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

        Byte lastColor = null;

        for (GWInstruction instruction : (ArrayList<GWInstruction>) directInstructions) {
            if (instruction instanceof GWLayout) {
                Logger.logVerboseTagged("glassProcessor", "Layout in direct instructions!");
                continue;
            }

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
                if (bounds != null) {
                    cropped = Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
                } else {
                    cropped = null;
                }

                if (cropped != null) {
                    bitmap = cropped;
                }

                Intrinsics.checkNotNullParameter((EncodedImage) a1_2.d(bitmap).a(), "img");

                int x = ((GWImage) instruction).x;
                int y = ((GWImage) instruction).y;
                Glasses glasses = renderer.glasses;
                if (glasses != null) {
                    // The glasses count coordinates from the opposite corner
                    glasses.a0(bitmap, ImageFormat.MONO_4BPP_HEATSHRINK, (short) ((short) (278 - x - 1) - bitmap.getWidth() + 1),
                            (short) ((short) (230 - y - 1) - bitmap.getHeight() + 1));
                }

                Canvas canvas = renderer.canvas;
                if (canvas != null) {
                    canvas.drawBitmap(bitmap, x, y, renderer.paint);
                }

                continue;
            }

            Intrinsics.areEqual(instruction, GWNop.INSTANCE);
        }
    }

    public final byte registerLayout(long ts, TextLayoutBase layout) {
        net.prinevel.tz.k_2 cache = this.layoutCache;
        StoreTicket ticket = (StoreTicket) ((Map) cache.b).get(layout);
        if (ticket == null) {
            byte layoutID = cache.c(new IgcPoint(this));
            ArrayList imageStream = new ArrayList();
            ArrayList gaugeStream = new ArrayList();
            DependentToggleListener imageRegisterer = new DependentToggleListener(ts, imageStream, this);
            SeekBarChangeListener gaugeFeeder = new SeekBarChangeListener(ts, gaugeStream, this);
            GlassRenderer renderer = this.api;
            Intrinsics.checkNotNullParameter(layout, "layout");
            renderer.layoutSizes.put(layoutID, new LayoutSize(layout.getWidth(), layout.getHeight()));
            Glasses glasses = renderer.glasses;
            if (glasses != null) {
                glasses.T(layout.render(layoutID, imageRegisterer, gaugeFeeder));
            }

            if (renderer.preview != null) {
                Iterable commands = (Iterable) layout.getCommands();
                ArrayList bitmapCommands = new ArrayList();

                for (Object command : commands) {
                    if (command instanceof LayoutBitmap) {
                        bitmapCommands.add(command);
                    }
                }

                int capacity = z1_2.i(kotlin.collections.m_2.H(bitmapCommands, 10));
                Map imageBase = new LinkedHashMap(capacity < 16 ? 16 : capacity);

                for (LayoutBitmap bitmapCommand : (ArrayList<LayoutBitmap>) bitmapCommands) {
                    ImageBaseId imageID = new ImageBaseId(bitmapCommand.width, bitmapCommand.height, bitmapCommand.data);
                    Object instanceID = imageRegisterer.registerImage(bitmapCommand);
                    Pair2 entry = new Pair2(imageID, instanceID);
                    imageBase.put(entry.getFirst(), entry.getSecond());
                }

                renderer.layoutImages.put(layoutID, new Pair2(layout, imageBase));
            }

            ArrayList dualImages = new ArrayList(kotlin.collections.m_2.H(imageStream, 10));

            for (StoredImage image : (ArrayList<StoredImage>) imageStream) {
                dualImages.add(new DualImage(image));
            }

            ArrayList dualGauges = new ArrayList(kotlin.collections.m_2.H(gaugeStream, 10));

            for (GlassGauge gauge : (ArrayList<GlassGauge>) gaugeStream) {
                dualGauges.add(new DualGauge(gauge));
            }

            ArrayList children = kotlin.collections.q_2.Y(dualGauges, dualImages);
            StoreTicket newTicket = new StoreTicket(layoutID, ts, children);
            ((Map) cache.b).put(layout, newTicket);
            return layoutID;
        }

        // Already registered: refresh its timestamp
        ticket.lastAccess = ts;
        Iterable children = (Iterable) ticket.children;
        ArrayList dualImages = kotlin.collections.q_2.N(children, DualImage.class);
        ArrayList images = new ArrayList(kotlin.collections.m_2.H(dualImages, 10));

        for (DualImage dualImage : (ArrayList<DualImage>) dualImages) {
            images.add(dualImage.image);
        }

        this.lineItems.f(ts, images);
        ArrayList dualGauges = kotlin.collections.q_2.N(children, DualGauge.class);
        ArrayList gauges = new ArrayList(kotlin.collections.m_2.H(dualGauges, 10));

        for (DualGauge dualGauge : (ArrayList<DualGauge>) dualGauges) {
            gauges.add(dualGauge.gauge);
        }

        this.textItems.f(ts, gauges);
        return ticket.layoutId;
    }
}
