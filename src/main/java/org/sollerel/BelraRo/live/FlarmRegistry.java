/*
 * Merges two traffic feeds into one list of Pilot records. Radio positions arrive through
 * addPosition, keyed by FLARM id; live-server positions arrive through onFlightPositions and
 * onFlightChunk, keyed by flight UUID; updateFlight joins the two when the flight's info names a
 * FLARM radio id. Names are cached in memory and read or stored on a single background thread
 * against the Room database. Acknowledgements move a SentMessage from pending to
 * server-acknowledged to delivered, and the EventBus posts are made outside the registry lock.
 */
package org.sollerel.BelraRo.live;

import androidx.room.Room;

import geodesy.LonLat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;
import org.sollerel.BelraRo.util.Logger;

/**
 * The traffic and messages seen around the pilot (FixProcessor.liveUpdater): aircraft heard on the
 * FLARM/FANET radio, flights and positions sent by the live tracking server, the names of FLARM ids
 * (cache + {@link LiveDatabase}), the live groups, and the live messages received and sent.
 * Lock this object while reading its collections.
 */
public final class FlarmRegistry {
    private static final String TAG = "FlarmRegistry";
    /** traffic not heard for this long is dropped */
    public static final long TRAFFIC_TIMEOUT_MS = 120_000L;

    /** One aircraft around: heard on the radio (flarmId) and/or tracked by the live server (flightId). */
    public static final class Pilot {
        /**
         * The registry writes these fields under its own lock. flarmId is null for a flight known
         * only to the server, and flightId is null for traffic heard only on the radio.
         */
        public String flarmId;
        public UUID flightId;
        public LonLat position;
        public double altitude;
        public double speed;
        public double climb;
        public int aircraftType;
        /**
         * Local clock time for radio fixes but the server's timestamp for live fixes; dropStale
         * compares it with the local clock.
         */
        public long time;

        Pilot(String flarmId, UUID flightId) {
            this.flarmId = flarmId;
            this.flightId = flightId;
        }

        @Override
        public String toString() {
            return "Pilot(flarmId=" + flarmId + ", flightId=" + flightId + ", position=" + position
                    + ", altitude=" + altitude + ", speed=" + speed + ", climb=" + climb
                    + ", aircraftType=" + FlarmIds.typeName(aircraftType) + ", time=" + time + ")";
        }
    }

    /** Gives the live sender of the flight model, when a live session runs. */
    public final class SenderRef {
        public LiveSender getLiveSender() {
            // flushPending and onMessage treat a null result as no session and send nothing.
            return info.getLiveSession();
        }
    }

    public final FixProcessor info;
    public final SenderRef senderRef = new SenderRef();
    public final SelectedFlights selectedFlights = new SelectedFlights(this);

    // live server
    public final ArrayList<LiveOutgoingMessage> messages = new ArrayList<>();
    /**
     * Keyed by message UUID. Server acknowledgements find their message here; an ack for an
     * unknown id is only logged.
     */
    public final HashMap<UUID, SentMessage> sentMessages = new HashMap<>();
    public final HashMap<UUID, LivetrackApi.GroupInfo> groups = new HashMap<>();
    public final HashMap<UUID, LiveFlightInfo> flightInfos = new HashMap<>();
    public final HashMap<UUID, LiveFlightPosition> flightPositions = new HashMap<>();
    public final HashMap<UUID, List<LiveTrackpoint>> flightTracks = new HashMap<>();
    /**
     * Kept in no particular order; pilotForFlarm and pilotForFlight find entries by a linear scan.
     */
    public final ArrayList<Pilot> pilots = new ArrayList<>();
    /** number of flights the server says the pilot's position is followed by */
    public int targetCount = 0;
    public int sequence = 0;
    public boolean connected = false;

    // radio
    public final HashMap<String, PendingState> flarmStates = new HashMap<>();
    /**
     * Names by FLARM id. Filled from the database, setName and putName; getName reads only this
     * map and never queries the database.
     */
    public final HashMap<String, String> flarmCache = new HashMap<>();

    private LiveDatabase db;
    /**
     * The registry's database work runs here in submission order, so a lookup and a later save
     * never overlap.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    public FlarmRegistry(FixProcessor info) {
        this.info = info;
    }

    /**
     * Opens the Room database on first use, under the registry lock; after stop has cleared it,
     * the next call opens it again.
     */
    public synchronized LiveDatabase getDb() {
        if (db == null) {
            db = Room.databaseBuilder(AppConfig.getContext(), LiveDatabase.class, "live.db").build();
        }
        return db;
    }

    public synchronized Map<UUID, LivetrackApi.GroupInfo> groups() {
        return groups;
    }

    public synchronized LiveFlightInfo flightInfo(UUID flightId) {
        return flightInfos.get(flightId);
    }

    private Pilot pilotForFlarm(String flarmId) {
        for (Pilot p : pilots) {
            if (flarmId.equals(p.flarmId)) {
                return p;
            }
        }
        return null;
    }

    private Pilot pilotForFlight(UUID flightId) {
        for (Pilot p : pilots) {
            if (flightId.equals(p.flightId)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Only radio-only traffic expires: a pilot with a flight id stays until clear, however long it
     * is silent. Example: a pilot last heard at 10000 ms is dropped by the first radio fix after
     * 130000 ms, and its radio state goes with it.
     */
    private void dropStale(long now) {
        Iterator<Pilot> it = pilots.iterator();
        while (it.hasNext()) {
            Pilot p = it.next();
            if (p.flightId == null && now - p.time > TRAFFIC_TIMEOUT_MS) {
                it.remove();
                flarmStates.remove(p.flarmId);
            }
        }
    }

    /** A position heard on the FLARM/FANET radio. */
    public synchronized void addPosition(String flarmId, LonLat position, double altitude, double speed, double climb, int aircraftType) {
        long now = System.currentTimeMillis();
        // Pruning runs only here, on each radio fix and before this id is looked up, so an id
        // silent past the timeout comes back as a new Pilot.
        dropStale(now);
        Pilot p = pilotForFlarm(flarmId);
        if (p == null) {
            p = new Pilot(flarmId, null);
            pilots.add(p);
            // look the name up once, in the background
            if (!flarmCache.containsKey(flarmId)) {
                final String id = flarmId;
                dbExecutor.execute(() -> {
                    // Runs on the worker thread without the registry lock, so other registry calls
                    // are not held up by the query.
                    FlarmEntry e = getDb().getFlarmDao().getEntry(id);
                    if (e != null) {
                        synchronized (FlarmRegistry.this) {
                            // Checked again under the lock: setName or putName may have filled the
                            // cache while the query ran, and the stored name must not overwrite
                            // that newer one.
                            if (!flarmCache.containsKey(id)) {
                                flarmCache.put(id, e.user);
                            }
                        }
                    }
                });
            }
        }
        p.position = position;
        p.altitude = altitude;
        p.speed = speed;
        p.climb = climb;
        p.aircraftType = aircraftType;
        p.time = now;
        // Each fix replaces the id's state with a fresh ConnectedFlarmState carrying this time.
        flarmStates.put(flarmId, new ConnectedFlarmState(now));
    }

    /** Name for a FLARM id, or null. */
    public synchronized String getName(String flarmId) {
        return flarmCache.get(flarmId);
    }

    /** Puts a name into the cache only. */
    public synchronized void putName(String flarmId, String name) {
        // Unlike setName, nothing goes to the database.
        flarmCache.put(flarmId, name);
    }

    /**
     * A name for a FLARM id, from the given source ({@link FlarmIds.Source} code). It is stored unless
     * the pilot entered a name for this id by hand.
     */
    public void setName(final String flarmId, final String name, final int source) {
        // The cache changes at once, so getName shows the new name right away. If the stored entry
        // was entered by hand and this source is not manual, the worker then puts the hand-entered
        // name back into the cache; for example, a live-server name appears only briefly.
        synchronized (this) {
            flarmCache.put(flarmId, name);
        }
        dbExecutor.execute(() -> {
            FlarmDao dao = getDb().getFlarmDao();
            FlarmEntry old = dao.getEntry(flarmId);
            if (old != null && old.source == FlarmIds.SRC_MANUAL && source != FlarmIds.SRC_MANUAL) {
                synchronized (FlarmRegistry.this) {
                    flarmCache.put(flarmId, old.user);
                }
                return;
            }
            // Skips the write when the stored row already has this name and source, as when the
            // same live name arrives with each flight info update.
            if (old == null || !old.user.equals(name) || old.source != source) {
                dao.save(new FlarmEntry(flarmId, name, source));
            }
        });
    }

    // ---- live server ----

    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** Forgets the flights of the last connection (the server sends them again). */
    public synchronized void clear() {
        // Only server data goes. A pilot also heard on the radio keeps its record and loses just
        // its flight id, so the radio feed continues; pilots known only to the server are removed.
        flightInfos.clear();
        flightPositions.clear();
        flightTracks.clear();
        Iterator<Pilot> it = pilots.iterator();
        while (it.hasNext()) {
            Pilot p = it.next();
            if (p.flightId != null) {
                if (p.flarmId != null) {
                    p.flightId = null;
                } else {
                    it.remove();
                }
            }
        }
    }

    /** Sends again the messages that the server has not acknowledged yet, and the followed flights. */
    public synchronized void flushPending() {
        // Resends only messages still pending; those the server has acknowledged are not sent
        // again.
        LiveSender sender = senderRef.getLiveSender();
        if (sender == null) {
            return;
        }
        selectedFlights.sendFollow();
        for (SentMessage m : sentMessages.values()) {
            if (m.state == FlarmIds.MSG_PENDING) {
                sender.sendMessage(m.message);
            }
        }
    }

    /**
     * Each name carried by the flight infos goes to setName as SRC_LIVE, so it never replaces a
     * name entered by hand; infos with a missing or empty radio id are skipped.
     */
    public void onFlightInfos(Map<UUID, LiveFlightInfo> infos) {
        if (infos == null) {
            return;
        }
        synchronized (this) {
            flightInfos.putAll(infos);
        }
        for (LiveFlightInfo fi : infos.values()) {
            if (fi != null && fi.user != null && fi.user.flarmRadioId != null && !fi.user.flarmRadioId.isEmpty()) {
                setName(fi.user.flarmRadioId, fi.user.fullname, FlarmIds.SRC_LIVE);
            }
        }
        EventBus.getDefault().post(new LiveGroupUpdate() {});
    }

    /**
     * Called with the registry lock held. A flight with no Pilot yet joins the radio pilot with
     * the same FLARM id, if there is one, or else becomes a new Pilot. The match needs flightInfos
     * to hold the flight already: if the info comes after the first position, the flight keeps its
     * own Pilot, separate from the radio one.
     */
    private void updateFlight(UUID flightId, LiveFlightPosition pos) {
        if (flightId == null || pos == null) {
            return;
        }
        flightPositions.put(flightId, pos);
        Pilot p = pilotForFlight(flightId);
        if (p == null) {
            LiveFlightInfo fi = flightInfos.get(flightId);
            String flarmId = fi != null && fi.user != null ? fi.user.flarmRadioId : null;
            if (flarmId != null) {
                p = pilotForFlarm(flarmId);
            }
            if (p == null) {
                p = new Pilot(flarmId, flightId);
                pilots.add(p);
            }
            p.flightId = flightId;
        }
        // Without a point only speed and climb change; position, altitude and time keep their last
        // values.
        if (pos.point != null) {
            p.position = new LonLat(pos.point.lon, pos.point.lat);
            p.altitude = pos.point.gpsAlt;
            p.time = pos.point.timestamp.getTimeInMillis();
        }
        p.speed = pos.speed;
        p.climb = pos.vspeed;
    }

    /**
     * Entries whose key or value is null are skipped in updateFlight.
     */
    public synchronized void onFlightPositions(Map<UUID, LiveFlightPosition> positions) {
        if (positions == null) {
            return;
        }
        for (Map.Entry<UUID, LiveFlightPosition> e : positions.entrySet()) {
            updateFlight(e.getKey(), e.getValue());
        }
    }

    public synchronized void onFlightChunk(UUID flightId, LiveProto.SvrFlightChunk chunk) {
        if (flightId == null) {
            return;
        }
        // Track chunks are appended in arrival order; the chunk's position then goes through
        // updateFlight, which ignores a null one.
        if (chunk.trackChunk != null) {
            List<LiveTrackpoint> track = flightTracks.get(flightId);
            if (track == null) {
                track = new ArrayList<>();
                flightTracks.put(flightId, track);
            }
            track.addAll(chunk.trackChunk);
        }
        updateFlight(flightId, chunk.position);
    }

    public void onMessage(LiveProto.SvrMessage m) {
        // A text is stored with the server timestamp, or the current local time when there is
        // none; other non-null content is posted for its handler. In every case a message with a
        // uuid is acknowledged when a session runs.
        if (m.content instanceof LiveUserMessage.TextMessage) {
            ReceivedMessage rm = new ReceivedMessage(((LiveUserMessage.TextMessage) m.content).text,
                    m.tstamp != null ? m.tstamp : new GregorianCalendar(), System.currentTimeMillis(), m.from, m.srcGroup);
            synchronized (this) {
                messages.add(rm);
            }
            EventBus.getDefault().post(new LiveMessagesChanged());
        } else if (m.content != null) {
            // commands (navigate to a waypoint, show/hide a track) go to whoever handles them
            EventBus.getDefault().post(m.content);
        }
        LiveSender sender = senderRef.getLiveSender();
        if (sender != null && m.uuid != null) {
            sender.sendMessage(new LiveProto.XCMsgAck(m.uuid));
        }
    }

    /** The server took the message and tells which devices it goes to. */
    public void onMessageAckServer(LiveProto.SvrAckMsgSvr ack) {
        synchronized (this) {
            SentMessage sm = sentMessages.get(ack.uuid);
            if (sm == null) {
                Logger.logErrorTagged(TAG, "Server ack for unknown message " + ack.uuid);
                return;
            }
            // Each target device becomes a key with a null acknowledgement; existing keys keep
            // their value, so a repeated server ack does not erase recorded acknowledgements.
            if (ack.targetDevices != null) {
                for (String target : ack.targetDevices.keySet()) {
                    if (!sm.attachments.containsKey(target)) {
                        sm.attachments.put(target, null);
                    }
                }
            }
            // Moves forward only from pending, so a late server ack does not demote a delivered
            // message.
            if (sm.state == FlarmIds.MSG_PENDING) {
                sm.state = FlarmIds.MSG_SERVER_ACK;
            }
        }
        EventBus.getDefault().post(new LiveMessagesChanged());
    }

    /** A recipient got the message. */
    public void onMessageAck(LiveProto.SvrAckMsg ack) {
        synchronized (this) {
            SentMessage sm = sentMessages.get(ack.uuid);
            if (sm == null) {
                Logger.logErrorTagged(TAG, "Ack for unknown message " + ack.uuid);
                return;
            }
            // Acks from users not listed as targets go to history and do not count toward
            // delivery.
            if (sm.attachments.containsKey(ack.targetUser)) {
                sm.attachments.put(ack.targetUser, ack.ackTimestamp);
            } else {
                sm.history.add(ack.ackTimestamp);
            }
            // Delivered once every target has a timestamp. Example: targets A and B with an ack
            // from A only gives SERVER_ACK. With no targets at all nothing is null, so the message
            // counts as delivered.
            boolean all = true;
            for (Object v : sm.attachments.values()) {
                if (v == null) {
                    all = false;
                    break;
                }
            }
            sm.state = all ? FlarmIds.MSG_DELIVERED : FlarmIds.MSG_SERVER_ACK;
        }
        EventBus.getDefault().post(new LiveMessagesChanged());
    }

    public void onServerInfo(LiveProto.SvrServerInfo si) {
        synchronized (this) {
            // Groups are replaced, not merged: a group missing from the latest server info
            // disappears.
            groups.clear();
            if (si.groups != null) {
                for (LivetrackApi.GroupInfo g : si.groups) {
                    groups.put(g.id, g);
                }
            }
            targetCount = si.following;
        }
        EventBus.getDefault().post(new LiveGroupUpdate() {});
    }

    public synchronized List<LiveOutgoingMessage> messageList() {
        // A copy, so callers can walk it without the registry lock while new messages arrive.
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    /** The received messages only (messages also holds the sent ones), oldest first. */
    public synchronized List<ReceivedMessage> receivedMessages() {
        // Filtered by runtime type, in the order the messages were added.
        ArrayList<ReceivedMessage> received = new ArrayList<>();
        for (LiveOutgoingMessage m : messages) {
            if (m instanceof ReceivedMessage) {
                received.add((ReceivedMessage) m);
            }
        }
        return Collections.unmodifiableList(received);
    }

    /** Ends the registry with the flight model. */
    public void stop() {
        // The executor takes no new tasks after this, but tasks already queued may still run.
        dbExecutor.shutdown();
        synchronized (this) {
            // Closed and cleared under the lock, so a later getDb builds a new database.
            if (db != null) {
                db.close();
                db = null;
            }
        }
    }
}
