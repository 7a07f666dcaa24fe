package org.sollerel.BelraRo.live;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The live flights the pilot chose to follow (checked in the flights tab), each with its map colour.
 * Every change is sent to the live server (XCFollow), which then sends their tracks.
 */
public final class SelectedFlights {
    private static final int[] PALETTE = {
            Color.rgb(230, 25, 75), Color.rgb(60, 180, 75), Color.rgb(0, 130, 200), Color.rgb(245, 130, 48),
            Color.rgb(145, 30, 180), Color.rgb(70, 240, 240), Color.rgb(240, 50, 230), Color.rgb(128, 128, 0)
    };

    private final FlarmRegistry registry;
    /**
     * LinkedHashMap keeps the order in which flights were followed; list() and XCFollow use that
     * order.
     */
    private final LinkedHashMap<UUID, Integer> colors = new LinkedHashMap<>();
    private int nextColor = 0;

    public SelectedFlights(FlarmRegistry registry) {
        this.registry = registry;
    }

    public synchronized boolean contains(UUID flightId) {
        return colors.containsKey(flightId);
    }

    public void add(UUID flightId) {
        synchronized (this) {
            if (colors.containsKey(flightId)) {
                return;
            }
            // Colours cycle through the 8 entries, and nextColor does not step back on remove, so
            // the ninth flight followed gets the first colour again.
            colors.put(flightId, PALETTE[nextColor % PALETTE.length]);
            nextColor++;
        }
        // Sent outside the lock; sendFollow takes the lock itself to copy the list.
        sendFollow();
    }

    public void remove(UUID flightId) {
        synchronized (this) {
            // Removing a flight that is not followed sends nothing.
            if (colors.remove(flightId) == null) {
                return;
            }
        }
        sendFollow();
    }

    /** Map colour of a followed flight; black for the others. */
    public synchronized int colorOf(UUID flightId) {
        Integer c = colors.get(flightId);
        return c != null ? c : Color.BLACK;
    }

    public synchronized ArrayList<UUID> list() {
        return new ArrayList<>(colors.keySet());
    }

    /** Tells the live server which flights to send (their whole track since launch). */
    public void sendFollow() {
        LiveSender sender = registry.senderRef.getLiveSender();
        if (sender == null) {
            return;
        }
        LiveProto.XCFollow follow = new LiveProto.XCFollow();
        follow.flights = new ArrayList<>();
        // Start time 0 in GMT, the epoch, so the server sends every followed track from its
        // beginning.
        GregorianCalendar start = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        start.setTimeInMillis(0L);
        synchronized (this) {
            for (Map.Entry<UUID, Integer> e : colors.entrySet()) {
                follow.flights.add(new LiveProto.FollowParam(e.getKey(), start));
            }
        }
        // The whole set is sent each time: a flight no longer listed stops being followed, and
        // after the last remove an empty list goes out.
        sender.sendMessage(follow);
    }
}
