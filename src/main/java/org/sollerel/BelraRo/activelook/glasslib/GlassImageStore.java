/*
 * Gives a glass id for each image a layout shows, keyed by resource and box size in the
 * processor's lineItems map. A hit refreshes the ticket's lastAccess and returns its id. A miss
 * takes a new id from store.c, then decodes and scales the drawable, saves it to the glasses when
 * they are connected, and keeps the bitmap in the renderer's map under that id. Every call, hit or
 * miss, appends the image to used.
 */
package org.sollerel.BelraRo.activelook.glasslib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.activelook.activelooksdk.Glasses;
import com.activelook.activelooksdk.types.ImgStreamFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.sollerel.BelraRo.activelook.GlassRenderer;
import org.sollerel.BelraRo.config.AppConfig;

/**
 * The images of the layout GlassProcessor registers: each image (drawable in a box) is stored
 * once on the glasses under an id of the processor's image store and kept for the preview; the
 * images the layout uses are listed in {@code used}.
 */
public final class GlassImageStore implements ImageTable {
    private final long timestamp;
    private final ArrayList used;
    private final GlassProcessor processor;

    public GlassImageStore(long timestamp, ArrayList used, GlassProcessor processor) {
        this.timestamp = timestamp;
        this.used = used;
        this.processor = processor;
    }

    @Override
    public byte registerImage(LayoutBitmap bitmap) {
        StoredImage image = new StoredImage(bitmap.resourceId, bitmap.width, bitmap.height);
        net.prinevel.tz.k_2 store = processor.lineItems;
        StoreTicket ticket = (StoreTicket) ((Map) store.b).get(image);
        used.add(image);
        if (ticket != null) {
            ticket.lastAccess = timestamp;
            return ticket.ticketId;
        }
        byte id = store.c(evicted -> { });
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this the decoded size would follow the screen density instead of the resource's
        // own pixels.
        options.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(AppConfig.getContext().getResources(), bitmap.resourceId, options);
        // A box with a zero or negative side skips scaling, so the bitmap keeps its decoded size.
        if (bmp != null && bitmap.width > 0 && bitmap.height > 0) {
            // The smaller ratio keeps the aspect and fits the box: 100x50 into 40x40 gives
            // min(0.4, 0.8) = 0.4, so 40x20. Math.max(1, …) keeps each side at least one pixel.
            float scale = Math.min((float) bitmap.width / bmp.getWidth(), (float) bitmap.height / bmp.getHeight());
            bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                    Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        }
        GlassRenderer renderer = processor.api;
        // If decoding gives null, nothing is saved or kept, yet the ticket below is still
        // recorded, so later calls return this id at once.
        if (bmp != null) {
            Glasses glasses = renderer.getGlasses();
            if (glasses != null) {
                glasses.imgSave(id, bmp, ImgStreamFormat.MONO_4BPP_HEATSHRINK);
            }
            renderer.getBitmaps().put(id, bmp);
        }
        ((Map) store.b).put(image, new StoreTicket(id, timestamp, Collections.emptyList()));
        return id;
    }
}
