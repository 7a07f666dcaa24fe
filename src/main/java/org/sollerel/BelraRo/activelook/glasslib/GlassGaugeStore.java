package org.sollerel.BelraRo.activelook.glasslib;

import com.activelook.activelooksdk.Glasses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The gauges of the layout GlassProcessor registers: each gauge shape is stored once on the
 * glasses under an id of the processor's gauge store and its value shown; the gauges the layout
 * uses are listed in {@code used}.
 */
public final class GlassGaugeStore implements GaugeTable {
    private final long timestamp;
    private final ArrayList used;
    private final GlassProcessor processor;

    public GlassGaugeStore(long timestamp, ArrayList used, GlassProcessor processor) {
        this.timestamp = timestamp;
        this.used = used;
        this.processor = processor;
    }

    @Override
    public byte registerGauge(LayoutGauge gauge) {
        // The value is not part of the key; only the shape decides whether a stored gauge is
        // reused.
        GlassGauge shape = new GlassGauge((short) gauge.originX, (short) gauge.originY, gauge.radius,
                gauge.innerRadius, (short) gauge.startAngle, (short) gauge.endAngle, gauge.clockwise);
        net.prinevel.tz.k_2 store = processor.textItems;
        StoreTicket ticket = (StoreTicket) ((Map) store.b).get(shape);
        // Listed as used whether the shape is new or reused.
        used.add(shape);
        Glasses glasses = processor.api.getGlasses();
        byte id;
        if (ticket != null) {
            // Reuse refreshes the access time to this draw's timestamp.
            ticket.lastAccess = timestamp;
            id = ticket.ticketId;
        } else {
            // The id is reserved and the ticket recorded even without connected glasses; only the
            // save needs them.
            id = store.c(evicted -> { });
            if (glasses != null) {
                glasses.gaugeSave(id, shape.originX, shape.originY, shape.radius, shape.innerRadius,
                        shape.startAngle, shape.endAngle, shape.clockwise);
            }
            ((Map) store.b).put(shape, new StoreTicket(id, timestamp, Collections.emptyList()));
        }
        // The value is shown on every registration, new or reused, cast to a byte.
        if (glasses != null) {
            glasses.gaugeDisplay(id, (byte) gauge.value);
        }
        return id;
    }
}
