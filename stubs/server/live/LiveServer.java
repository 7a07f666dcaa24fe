/*
 * Stand-in for the live tracking server (see README), which cannot be had: the REST API of
 * rest.apis.LivetrackApi and MessageHintApi at the app's setting Server.LiveApiUrl, the live
 * websocket of live.LiveSenderWorker (the LiveProto frames), and the password login of
 * rest.UserAccount (AuthLoginApi) at Server.LoginApiUrl, whose tokens the live server checks.
 * Its operator keeps a folder with the file pilots.txt, a line a pilot:
 *   username;password;full name;FLARM radio id
 * POST /oauth/token_noauth gives a pilot a token (403 for a wrong password). Under /api/:
 * POST flight opens a flight (401 for an unknown token, 403 when client-hmac is not the
 * HMAC-SHA256 of the body under the client's key) and answers its websocket /ws/ID; GET
 * flight/active lists the flights in the air (of the pilot's groups, or all public ones with
 * showAll); group, group/ID, group/ID/enable|disable, group/ID/member[/USER] keep the groups and
 * their members (admins only change them; a member removes himself to leave); memberHint/ID and
 * messageHint find pilots by name.
 * On the websocket it first sends the server info (groups, interval; again when a group of the
 * pilot changes) and the last time stamp that it holds of the flight, acks each chunk of track
 * points with its last time stamp, acks the landing, relays messages to the pilots of their target
 * (kept until a pilot connects), passes their acks back, sends the positions of the flights to the
 * other pilots and the track of a followed flight. What it does is printed and kept in `answered`.
 * Run: java stubs/server/live/LiveServer.java FOLDER PORT, and set the app's settings
 * Server.LiveApiUrl to http://localhost:PORT/api/ and Server.LoginApiUrl to http://localhost:PORT/oauth/.
 */
package live;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class LiveServer {
    /** the key of the app's client-hmac signature (LiveSenderWorker.createFlight) */
    static final String CLIENT_KEY = "HMAC_KEY_PLACEHOLDER";
    /** seconds between the chunks that the server asks of the senders */
    static final int INTERVAL = 10;

    private final Path folder;
    private ServerSocket socket;
    private int port;
    public final List<String> answered = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, Flight> flights = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final List<Client> clients = new ArrayList<>();
    private int landings = 0;

    public LiveServer(Path folder) {
        this.folder = folder;
    }

    public int start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.port = socket.getLocalPort();
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    new Thread(() -> serve(s), "live-server-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "live-server");
        t.setDaemon(true);
        t.start();
        return this.port;
    }

    public void stop() throws IOException {
        socket.close();
        synchronized (this) {
            for (Client c : clients) c.close();
        }
    }

    private void log(String s) {
        answered.add(s);
        System.out.println("live server: " + s);
    }

    // ---- the operator's file ----

    private static final class Pilot {
        String username, password, fullname, flarmId;
        int login;
    }

    private List<Pilot> pilots() throws IOException {
        List<Pilot> list = new ArrayList<>();
        for (String line : Files.readAllLines(folder.resolve("pilots.txt"))) {
            String[] f = line.split(";", -1);
            if (f.length < 4 || line.startsWith("#")) continue;
            Pilot p = new Pilot();
            p.username = f[0];
            p.password = f[1];
            p.fullname = f[2];
            p.flarmId = f[3];
            p.login = list.size() + 1;
            list.add(p);
        }
        return list;
    }

    private Pilot pilot(String username) throws IOException {
        for (Pilot p : pilots()) if (p.username.equals(username)) return p;
        return null;
    }

    private Map<String, Object> user(String username) throws IOException {
        Pilot p = pilot(username);
        return obj("fullname", p.fullname, "login", p.login, "username", p.username, "flarmRadioId", p.flarmId);
    }

    // ---- what the server keeps ----

    private static final class Flight {
        String id, user, glider;
        boolean isPublic, landed;
        final List<long[]> points = new ArrayList<>(); // lat, lon (millionths), time (s), gps alt, baro alt, elevation
    }

    private static final class Group {
        String id, name;
        final Map<String, Boolean> admins = new LinkedHashMap<>(); // member -> admin
        final Set<String> disabled = new LinkedHashSet<>();
    }

    private static final class Message {
        String from;
        Map<String, Object> frame;
        final Set<String> targets = new LinkedHashSet<>();
        final Map<String, String> acks = new LinkedHashMap<>();
    }

    private final class Client {
        final Socket s;
        final OutputStream out;
        final String user;
        final Flight flight;

        Client(Socket s, OutputStream out, String user, Flight flight) {
            this.s = s;
            this.out = out;
            this.user = user;
            this.flight = flight;
        }

        void send(Object frames) {
            byte[] b = json(frames).getBytes(StandardCharsets.UTF_8);
            try {
                synchronized (out) {
                    out.write(0x81);
                    if (b.length < 126) {
                        out.write(b.length);
                    } else if (b.length < 65536) {
                        out.write(126);
                        out.write(b.length >> 8);
                        out.write(b.length & 0xff);
                    } else {
                        out.write(127);
                        for (int i = 7; i >= 0; i--) out.write(i < 4 ? (b.length >> (8 * i)) & 0xff : 0);
                    }
                    out.write(b);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private boolean member(Group g, String user) {
        return g.admins.containsKey(user);
    }

    /** Flights in the air that the user sees: of his groups, or all public ones. */
    private List<Flight> visible(String user, boolean all) {
        List<Flight> list = new ArrayList<>();
        for (Flight f : flights.values()) {
            if (f.landed || f.points.isEmpty() || f.user.equals(user)) continue;
            boolean shared = false;
            for (Group g : groups.values()) shared |= member(g, user) && member(g, f.user) && !g.disabled.contains(f.user);
            if (shared || (all && f.isPublic)) list.add(f);
        }
        return list;
    }

    private Map<String, Object> groupInfo(Group g, String user) {
        int admins = 0;
        for (boolean a : g.admins.values()) if (a) admins++;
        return obj("admin", g.admins.getOrDefault(user, false), "id", g.id, "name", g.name,
                "enabled", !g.disabled.contains(user), "memberCount", g.admins.size(), "adminCount", admins);
    }

    private List<Object> groupsOf(String user) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values()) if (member(g, user)) list.add(groupInfo(g, user));
        return list;
    }

    private static Map<String, Object> point(long[] p, double scale) {
        return obj("lat", p[0] / scale, "lon", p[1] / scale, "timestamp", time(p[2]), "gpsAlt", p[3], "baroAlt", p[4], "elevation", p[5]);
    }

    private static Map<String, Object> position(Flight f) {
        long[] last = f.points.get(f.points.size() - 1);
        double speed = 0, vspeed = 0;
        if (f.points.size() > 1) {
            long[] prev = f.points.get(f.points.size() - 2);
            double dt = Math.max(1, last[2] - prev[2]);
            double dLat = (last[0] - prev[0]) / 1e6 * 111195, dLon = (last[1] - prev[1]) / 1e6 * 111195 * Math.cos(Math.toRadians(last[0] / 1e6));
            speed = Math.hypot(dLat, dLon) / dt;
            vspeed = (last[3] - prev[3]) / dt;
        }
        return obj("point", point(last, 1e6), "speed", speed, "vspeed", vspeed, "landed", f.landed);
    }

    private Map<String, Object> info(Flight f) throws IOException {
        return obj("glider", f.glider, "launch", "", "launchPoint", point(f.points.get(0), 1e6), "user", user(f.user));
    }

    // ---- HTTP ----

    private void serve(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                String requestLine = line(in);
                if (requestLine == null || requestLine.isEmpty()) return;
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    int c = h.indexOf(':');
                    headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
                }
                // The body is read only by Content-Length, so a request with chunked
                // Transfer-Encoding is taken as having no body, and its chunks are then read as
                // the next request line. HTTP/1.1 servers have to accept chunked request bodies.
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String[] r = requestLine.split(" ");
                if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                    websocket(s, in, out, r[1], headers);
                    return;
                }
                Object[] answer;
                try {
                    answer = rest(r[0], r[1], headers, new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    answer = new Object[]{400, e.toString()};
                }
                String text = answer[1] instanceof String ? (String) answer[1] : json(answer[1]);
                byte[] b = text.getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 " + answer[0] + " X\r\nContent-Type: " + (answer[1] instanceof String ? "text/plain" : "application/json")
                        + "\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(b);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
                    e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private synchronized Object[] rest(String method, String target, Map<String, String> headers, String body) throws IOException {
        int qm = target.indexOf('?');
        String path = qm < 0 ? target : target.substring(0, qm);
        Map<String, String> q = query(qm < 0 ? null : target.substring(qm + 1));
        if (method.equals("POST") && path.equals("/oauth/token_noauth")) {
            Map<String, String> form = query(body);
            Pilot p = pilot(form.get("username"));
            if (p == null || !p.password.equals(form.get("password"))) {
                log("login refused: " + form.get("username"));
                return new Object[]{403, obj("error", "invalid_grant")};
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, p.username);
            log("login: " + p.username);
            return new Object[]{200, obj("access_token", token, "uid", String.valueOf(p.login))};
        }
        String auth = headers.getOrDefault("authorization", "");
        String user = tokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : "");
        if (user == null) {
            log("token refused: " + method + " " + path);
            return new Object[]{401, "Unauthorized"};
        }
        String[] p = path.substring(1).split("/");
        if (p.length < 2 || !p[0].equals("api")) return new Object[]{404, "Not found"};
        if (method.equals("POST") && path.equals("/api/flight")) {
            String hmac;
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(CLIENT_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                hmac = Base64.getEncoder().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            if (!hmac.equals(headers.get("client-hmac"))) {
                log("flight refused, bad signature: " + user);
                return new Object[]{403, "Bad signature"};
            }
            Map<?, ?> options = (Map<?, ?>) parse(body);
            Flight f = new Flight();
            f.id = UUID.randomUUID().toString();
            f.user = user;
            f.glider = (String) options.get("glider");
            f.isPublic = Boolean.TRUE.equals(options.get("public"));
            flights.put(f.id, f);
            log("flight " + f.id + " opened: " + user + ", " + f.glider);
            return new Object[]{200, obj("uri", "ws://" + headers.getOrDefault("host", "localhost:" + port) + "/ws/" + f.id)};
        }
        if (method.equals("GET") && path.equals("/api/flight/active")) {
            List<Object> list = new ArrayList<>();
            for (Flight f : visible(user, q.containsKey("showAll"))) {
                Pilot pl = pilot(f.user);
                list.add(obj("flightId", f.id, "position", position(f), "glider", f.glider, "login", pl.login,
                        "fullName", pl.fullname, "userName", pl.username, "launch", "", "launchTime", time(f.points.get(0)[2]), "score", obj()));
            }
            log("flights in the air for " + user + ": " + list.size());
            return new Object[]{200, list};
        }
        if (method.equals("GET") && (p[1].equals("messageHint") || p[1].equals("memberHint"))) {
            String hint = q.getOrDefault("hint", "").toLowerCase();
            Group g = p.length > 2 ? groups.get(p[2]) : null;
            List<Object> list = new ArrayList<>();
            for (Pilot pl : pilots()) {
                if (!pl.username.equals(user) && (g == null || !member(g, pl.username))
                        && (pl.username.toLowerCase().contains(hint) || pl.fullname.toLowerCase().contains(hint))) {
                    list.add(user(pl.username));
                }
            }
            return new Object[]{200, list};
        }
        if (!p[1].equals("group")) return new Object[]{404, "Not found"};
        if (p.length == 2) {
            if (method.equals("GET")) return new Object[]{200, groupsOf(user)};
            Group g = new Group();
            g.id = UUID.randomUUID().toString();
            g.name = (String) ((Map<?, ?>) parse(body)).get("name");
            g.admins.put(user, true);
            groups.put(g.id, g);
            log("group " + g.name + " created by " + user);
            sendServerInfo(Set.of(user));
            return new Object[]{200, groupInfo(g, user)};
        }
        Group g = groups.get(p[2]);
        if (g == null || !member(g, user)) return new Object[]{404, "No such group"};
        boolean admin = g.admins.get(user);
        Set<String> pilots = new LinkedHashSet<>(g.admins.keySet());  // told of the change, with those added
        Object[] answer = group(g, user, admin, method, p, body);
        pilots.addAll(g.admins.keySet());
        if ((Integer) answer[0] < 300) sendServerInfo(pilots);
        return answer;
    }

    /** A change of a group that the user is a member of; the member's name is p[4]. */
    private Object[] group(Group g, String user, boolean admin, String method, String[] p, String body) throws IOException {
        if (p.length == 3 && method.equals("DELETE")) {
            if (admin) {
                groups.remove(g.id);
                log("group " + g.name + " deleted");
            } else {
                g.admins.remove(user);
                log(user + " left group " + g.name);
            }
            return new Object[]{204, ""};
        }
        if (p.length == 4 && method.equals("PUT")) {
            if (p[3].equals("enable")) g.disabled.remove(user);
            else g.disabled.add(user);
            return new Object[]{204, ""};
        }
        if (p.length == 4 && method.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Boolean> m : g.admins.entrySet()) {
                list.add(obj("user", user(m.getKey()), "admin", m.getValue(), "enabled", !g.disabled.contains(m.getKey())));
            }
            return new Object[]{200, list};
        }
        if (p.length == 5) {
            String name = URLDecoder.decode(p[4], StandardCharsets.UTF_8);
            boolean leaving = method.equals("DELETE") && name.equals(user);
            if (!admin && !leaving) return new Object[]{403, "Only the group's admins change its members"};
            if (pilot(name) == null) return new Object[]{404, "No such pilot: " + name};
            if (method.equals("DELETE")) {
                g.admins.remove(name);
                log(name + (leaving ? " left group " : " removed from group ") + g.name);
            } else {
                boolean added = !member(g, name);
                g.admins.put(name, Boolean.TRUE.equals(((Map<?, ?>) parse(body)).get("admin")));
                log(name + (added ? " added to group " : " changed in group ") + g.name + (g.admins.get(name) ? " as admin" : ""));
            }
            return new Object[]{204, ""};
        }
        return new Object[]{404, "Not found"};
    }

    /** The server info, with the groups, again to the connected clients of these pilots: their groups changed. */
    private void sendServerInfo(Set<String> pilots) {
        for (Client c : clients) if (pilots.contains(c.user)) c.send(List.of(serverInfo(c.user)));
    }

    private Map<String, Object> serverInfo(String user) {
        return obj("tag", "serverInfo", "groups", groupsOf(user), "interval", INTERVAL, "following", 0);
    }

    // ---- websocket ----

    private void websocket(Socket s, InputStream in, OutputStream out, String target, Map<String, String> headers) throws IOException {
        String auth = headers.getOrDefault("authorization", "");
        Flight flight;
        String user;
        synchronized (this) {
            user = tokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : "");
            flight = flights.get(target.substring(target.lastIndexOf('/') + 1));
        }
        if (user == null || flight == null || !flight.user.equals(user)) {
            log("websocket refused: " + target);
            out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                    (headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        Client c = new Client(s, out, user, flight);
        synchronized (this) {
            clients.add(c);
            log("websocket of flight " + flight.id + " connected: " + user);
            Map<String, Object> infos = obj();
            for (Flight f : visible(user, false)) infos.put(f.id, info(f));
            c.send(List.of(serverInfo(user),
                    obj("tag", "ackChunk", "lastTstamp", flight.points.isEmpty() ? null : time(flight.points.get(flight.points.size() - 1)[2])),
                    obj("tag", "flightInfos", "contents", infos)));
            for (Message m : messages.values()) {
                if (m.targets.contains(user) && !m.acks.containsKey(user)) c.send(List.of(m.frame));
            }
        }
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) return;
                long len = b1 & 0x7f;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
                }
                // A client frame is taken whether it is masked or not. RFC 6455 has a server close
                // the connection when a client sends an unmasked frame, and this stub does not.
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] payload = in.readNBytes((int) len);
                for (int i = 0; mask != null && i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    synchronized (out) {
                        out.write(new byte[]{(byte) 0x88, 0});
                        out.flush();
                    }
                    return;
                } else if (opcode == 9) {
                    synchronized (out) {
                        out.write(0x8a);
                        out.write(payload.length);
                        out.write(payload);
                        out.flush();
                    }
                } else if (opcode == 1 || opcode == 0) {
                    text.write(payload);
                    if ((b0 & 0x80) != 0) {
                        frame(c, (Map<?, ?>) parse(text.toString(StandardCharsets.UTF_8)));
                        text.reset();
                    }
                }
            }
        } finally {
            synchronized (this) {
                clients.remove(c);
            }
            log("websocket of flight " + flight.id + " closed");
        }
    }

    private synchronized void frame(Client c, Map<?, ?> f) throws IOException {
        String tag = (String) f.get("tag");
        String now = time(Instant.now().getEpochSecond());
        switch (tag) {
            case "xcSendChunkHP": {
                List<Integer> values = decode((String) f.get("pointsHP"));
                long[] prev = new long[6];
                for (int i = 0; i + 5 < values.size(); i += 6) {
                    long[] pt = new long[6];
                    for (int k = 0; k < 6; k++) pt[k] = prev[k] + values.get(i + k);
                    prev = pt;
                    if (c.flight.points.isEmpty() || pt[2] > c.flight.points.get(c.flight.points.size() - 1)[2]) c.flight.points.add(pt);
                }
                String last = c.flight.points.isEmpty() ? null : time(c.flight.points.get(c.flight.points.size() - 1)[2]);
                log("chunk of " + values.size() / 6 + " points acked, last " + last + " (" + c.flight.points.size() + " in flight " + c.flight.id + ")");
                c.send(List.of(obj("tag", "ackChunk", "lastTstamp", last)));
                if (!c.flight.points.isEmpty()) {
                    for (Client o : clients) {
                        if (o != c && visible(o.user, false).contains(c.flight)) {
                            o.send(List.of(obj("tag", "flightInfos", "contents", obj(c.flight.id, info(c.flight))),
                                    obj("tag", "flightPositions", "contents", obj(c.flight.id, position(c.flight)))));
                        }
                    }
                }
                break;
            }
            case "xcLanding": {
                c.flight.landed = true;
                boolean claim = Boolean.TRUE.equals(f.get("claimContest"));
                int id = claim ? ++landings : 0;
                log("landing of flight " + c.flight.id + " acked" + (claim ? ", claimed as flight " + id : ""));
                c.send(List.of(obj("tag", "landingAck", "xcFlightId", id, "url", claim ? "http://localhost:" + port + "/flights/" + id : null)));
                break;
            }
            case "xcSendMessage": {
                Message m = new Message();
                m.from = c.user;
                Map<?, ?> t = (Map<?, ?>) f.get("target");
                String srcGroup = null;
                if ("user".equals(t.get("tag"))) {
                    if (pilot((String) t.get("contents")) != null) m.targets.add((String) t.get("contents"));
                } else {
                    Group g = groups.get((String) t.get("contents"));
                    if (g != null && member(g, c.user)) {
                        srcGroup = g.id;
                        for (String u : g.admins.keySet()) if (!u.equals(c.user) && !g.disabled.contains(u)) m.targets.add(u);
                    }
                }
                m.frame = obj("tag", "message", "uuid", f.get("uuid"), "srcGroup", srcGroup, "tstamp", f.get("tstamp"),
                        "from", user(c.user), "content", f.get("content"));
                messages.put((String) f.get("uuid"), m);
                Map<String, Object> devices = obj();
                for (String u : m.targets) devices.put(u, true);
                log("message " + f.get("uuid") + " from " + c.user + " to " + m.targets);
                c.send(List.of(obj("tag", "ackMsgSvr", "uuid", f.get("uuid"), "targetDevices", devices)));
                for (Client o : clients) if (m.targets.contains(o.user)) o.send(List.of(m.frame));
                break;
            }
            case "xcMsgAck": {
                Message m = messages.get((String) f.get("uuid"));
                if (m == null || !m.targets.contains(c.user)) break;
                m.acks.put(c.user, now);
                log("message " + f.get("uuid") + " received by " + c.user);
                for (Client o : clients) {
                    if (o.user.equals(m.from)) o.send(List.of(obj("tag", "ackMsg", "uuid", f.get("uuid"), "targetUser", c.user, "ackTimestamp", now)));
                }
                break;
            }
            case "xcGetMessageStatus": {
                Message m = messages.get((String) f.get("uuid"));
                if (m == null) break;
                for (Map.Entry<String, String> a : m.acks.entrySet()) {
                    c.send(List.of(obj("tag", "ackMsg", "uuid", f.get("uuid"), "targetUser", a.getKey(), "ackTimestamp", a.getValue())));
                }
                break;
            }
            case "xcFollow": {
                for (Object o : (List<?>) f.get("contents")) {
                    Flight fl = flights.get((String) ((Map<?, ?>) o).get("flightUuid"));
                    if (fl == null || fl.points.isEmpty() || !visible(c.user, true).contains(fl)) continue;
                    List<long[]> track = new ArrayList<>();
                    for (long[] pt : fl.points) track.add(new long[]{Math.round(pt[0] / 10.0), Math.round(pt[1] / 10.0), pt[2], pt[3], pt[4], pt[5]});
                    c.send(List.of(obj("tag", "flightChunk", "flightId", fl.id, "position", position(fl), "trackChunk", encode(track))));
                    log("track of flight " + fl.id + " sent to " + c.user);
                }
                break;
            }
            default:
                break;
        }
    }

    // ---- the app's point encoding (each value as the difference to the point before) ----

    private static List<Integer> decode(String s) {
        List<Integer> list = new ArrayList<>();
        long value = 0;
        int shift = 0;
        for (char ch : s.toCharArray()) {
            long chunk = ch - 63;
            value |= (chunk & 0x1f) << shift;
            shift += 5;
            if (chunk < 32) {
                list.add((int) ((value & 1) == 1 ? ~(value >>> 1) : value >>> 1));
                value = 0;
                shift = 0;
            }
        }
        return list;
    }

    private static String encode(List<long[]> points) {
        StringBuilder b = new StringBuilder();
        long[] prev = new long[6];
        for (long[] pt : points) {
            for (int k = 0; k < 6; k++) {
                long v = pt[k] - prev[k];
                long l = v < 0 ? ~(v << 1) : v << 1;
                for (; l > 31; l >>>= 5) b.append((char) ((l & 0x1f | 0x20) + 63));
                b.append((char) (l + 63));
            }
            prev = pt;
        }
        return b.toString();
    }

    private static String time(long seconds) {
        return Instant.ofEpochSecond(seconds).toString();
    }

    // ---- JSON ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char ch : ((String) o).toCharArray()) {
                if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                else b.append(ch);
            }
            return b.append('"').toString();
        }
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (b.length() > 1) b.append(',');
                b.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object e : (List<?>) o) b.append(b.length() > 1 ? "," : "").append(json(e));
            return b.append(']').toString();
        }
        return o.toString();
    }

    private static Object parse(String s) {
        int[] at = {0};
        return value(s, at);
    }

    private static Object value(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) at[0]++;
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            at[0]++;
            while (true) {
                while (Character.isWhitespace(s.charAt(at[0])) || s.charAt(at[0]) == ',') at[0]++;
                if (s.charAt(at[0]) == (c == '{' ? '}' : ']')) {
                    at[0]++;
                    return c == '{' ? m : l;
                }
                if (c == '[') {
                    l.add(value(s, at));
                    continue;
                }
                String key = (String) value(s, at);
                while (s.charAt(at[0]) != ':') at[0]++;
                at[0]++;
                m.put(key, value(s, at));
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
                char ch = s.charAt(at[0]);
                if (ch == '\\') {
                    ch = s.charAt(++at[0]);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
                        at[0] += 4;
                    } else if (ch == 'n') ch = '\n';
                    else if (ch == 't') ch = '\t';
                }
                b.append(ch);
            }
            at[0]++;
            return b.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",}] \n\r\t".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String word = s.substring(start, at[0]);
        if (word.equals("null")) return null;
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        return Double.valueOf(word);
    }

    public static void main(String[] args) throws IOException {
        LiveServer server = new LiveServer(Paths.get(args[0]));
        System.out.println("live server on port " + server.start(Integer.parseInt(args[1])));
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }
}
