/*
 * Drives a FANET radio module over a line-based serial link and turns its reports into live
 * aircraft positions and names. parseLine is fed one received line at a time: reply lines (#DGR,
 * #FAR, #FNC, #FNR) advance a numbered init sequence held in state, while data lines (#DGV, #FNA,
 * #FAX) carry values the sequence needs. Each step answers with the next command through sendLine,
 * which hands text to the connection callback. Once state reaches 10, a timer re-sends the
 * configured name every minute, and sendStatusReport starts sending our own fix as #FNS lines,
 * either at once or delayed by coroutine.
 */
package org.sollerel.BelraRo;

import geodesy.LonLat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.PreferenceEntry;
import org.sollerel.BelraRo.events.DebugFlags;
import org.sollerel.BelraRo.info.AveragingWindow;
import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.live.FlarmIds;
import org.sollerel.BelraRo.live.FlarmRegistry;
import org.sollerel.BelraRo.util.AppUtils;
import org.sollerel.BelraRo.util.Logger;

public final class FanetSerialParser {
    /**
     * Created on the first reply received in state 9 and reused afterwards; it carries the
     * 60-second keep-alive task.
     */
    public Timer keepAliveTimer;
    public final ConnectionType infoType;
    public final FixProcessor info;
    public final Function1<String, Boolean> connection;
    public final String tag = "FanetParserSerial";
    /**
     * Init step from 1 to 10. 10 means the module is fully set up, and only then are status
     * reports sent.
     */
    public int state = 1;
    /**
     * 1 or 2, written only by buildModeCommand, so it always matches the last #FNM command that
     * was built.
     */
    public int mode = 2;
    /**
     * 1 when the #DGV reply shows "build" at offset 5, otherwise 2. It picks #DGL and #DGS versus
     * the other command path.
     */
    public int firmwareType = 1;
    public final AveragingWindow throttle;

    public FanetSerialParser(FixProcessor info, Function1<String, Boolean> connection) {
        this.infoType = ConnectionType.TYPE_SERIAL_FANET;
        this.info = info;
        this.connection = connection;
        this.throttle = new AveragingWindow(1000, 200);
    }

    /**
     * Hex-encodes the configured name into a #FNT line. For example "Ab" gives hex "4162", byte
     * count 2, and "#FNT 2,00,0000,1,0,2,4162\n". The count is written in hex, so 26 bytes appear
     * as "1a". An empty name gives null, which sendLine ignores.
     */
    public static String buildConfigCommand() {
        String configName = (String) AppConfig.fanetName.get();
        if (configName.length() == 0) {
            return null;
        }
        StringBuilder bldr = new StringBuilder();
        int length = configName.length();
        for (int index = 0; index < length; index++) {
            char c = configName.charAt(index);
            // only single-byte characters can be hex-encoded as two digits
            if (c < '\u0100') {
                // Each char becomes exactly two lowercase hex digits, so halving the string length
                // below gives the byte count.
                String hexDigits = String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(c)}, 1));
                bldr.append(hexDigits);
            }
        }
        String hexData = bldr.toString();
        int byteCount = hexData.length() / 2;
        String byteCountHex = Integer.toString(byteCount, 16);
        return "#FNT 2,00,0000,1,0," + byteCountHex + "," + hexData + "\n";
    }

    public final void parseLine(String line) {
        PreferenceEntry debugLog = AppConfig.debugFanetSerial;
        boolean debug = (Boolean) debugLog.get();
        if (debug) {
            Logger.logDebugTagged(tag, "state: " + this.state + ", line: " + line);
        }
        if (!line.startsWith("#")) {
            Logger.logDebugTagged(tag, "Unknown line: '" + line + "'");
            return;
        }
        // A line that starts with '#' but is shorter than four characters makes substring throw
        // out of this method.
        String command = line.substring(0, 4);
        String aircraftCode = "1";
        SerialAction transition;
        // The labels route the result. "break done" leaves with a transition set, "break
        // noTransition" clears it, and "break response" falls into the OK/error check for reply
        // lines.
        done: {
            noTransition: {
                response: {
                    switch (command) {
                        case "#DGR":
                        case "#FAR":
                        case "#FNC":
                        case "#FNR":
                            break response;
                        case "#DGV": {
                            // Needs at least ten characters. "build" at offset 5 selects firmware
                            // type 1.
                            String version = line.substring(5, 10);
                            firmwareType = version.equals("build") ? 1 : 2;
                            transition = new SerialAction(3, "#FNA\n");
                            break done;
                        }
                        case "#FAO": {
                            String fields = line.substring(5);
                            // Fields after the prefix: 1 is the id part, 2 is the prefix, 3 is the
                            // type, 4 and 5 are lat and lon, 6 is height, 7 is speed, 8 is climb.
                            // Any extra fields are ignored.
                            List list = StringsKt.split(fields, new String[]{","}, false, 0);
                            if (list.size() < 9) {
                                Logger.logInfoTagged(tag, "invalid #FAO line");
                                break noTransition;
                            }
                            String flarmIdPart = (String) list.get(1);
                            String flarmPrefix = (String) list.get(2);
                            int aircraftType = PendingState.parseAircraftType((String) list.get(3));
                            double lat = Double.parseDouble((String) list.get(4));
                            double lon = Double.parseDouble((String) list.get(5));
                            double height = Double.parseDouble((String) list.get(6));
                            double speed = Double.parseDouble((String) list.get(7));
                            double climb = Double.parseDouble((String) list.get(8));
                            String flarmId = PendingState.getFlarmId(flarmPrefix, flarmIdPart);
                            // Adds the geoid separation at this point to the reported height, then
                            // truncates toward zero to whole units.
                            long altitude = (long) (FixProcessor.geoid.separation(lon, lat) + height);
                            Logger.logDebugTagged(tag,
                                    "adding new flarm position " + flarmId + ", LonnLat(" + lon + ", "
                                    + lat + "), " + altitude + ", " + speed + ", " + climb + ", "
                                    + FlarmIds.typeName(aircraftType));
                            FlarmRegistry flarmRegistry = info.liveUpdater;
                            flarmRegistry.addPosition(flarmId, new LonLat(lon, lat), altitude, speed, climb, aircraftType);
                            break noTransition;
                        }
                        case "#FAX": {
                            String fields = line.substring(5);
                            List list = StringsKt.split(fields, new String[]{","}, false, 0);
                            // The three fields are read even when this count check fails. Fewer
                            // fields throw from list.get.
                            if (list.size() != 3) {
                                Logger.logInfoTagged(tag, "invalid #FAX line");
                            }
                            PreferenceEntry firmwareDate = AppConfig.fanetFirmwareDate;
                            // The fields are years since 1900, a zero-based month and a day. For
                            // example "121,0,15" is stored as "2021-01-15". sendStatusReport
                            // writes its date in the same form.
                            String date = String.format("%d-%02d-%02d",
                                    Arrays.copyOf(new Object[]{Integer.valueOf(Integer.parseInt((String) list.get(0))
                                    + 1900), Integer.valueOf(Integer.parseInt((String) list.get(1)) + 1),
                                    Integer.valueOf(Integer.parseInt((String) list.get(2)))}, 3));
                            firmwareDate.set(date);
                            // Firmware type 1 takes an extra #DGL step (state 8) before the mode
                            // command. Type 2 goes straight to state 9.
                            if (firmwareType == 1) {
                                transition = new SerialAction(8, "#DGL 868,12\n");
                                break done;
                            }
                            transition = new SerialAction(9, buildModeCommand(2));
                            break done;
                        }
                        case "#FNA": {
                            String fields = line.substring(5);
                            // Limit 2 splits only at the first comma, so any later commas stay in
                            // the second field. A line with no comma falls back to state 2 and
                            // asks for the version again.
                            List list = StringsKt.split(fields, new String[]{","}, false, 2);
                            if (list.size() != 2) {
                                Logger.logDebugTagged(tag, "bad #FNA line");
                                transition = new SerialAction(2, "#DGV\n");
                                break done;
                            }
                            String fanetId = PendingState.getFanetId((String) list.get(0), (String) list.get(1));
                            info.cache.setDeviceId(infoType, fanetId);
                            // map the configured aircraft type to the FANET aircraft code
                            String aircraftPref = (String) AppConfig.aircraftType.get();
                            // Preference "3" keeps the initial code "1". Any value not listed maps
                            // to "0".
                            switch (aircraftPref) {
                                case "1":
                                    aircraftCode = "2";
                                    break;
                                case "2":
                                case "5":
                                    aircraftCode = "4";
                                    break;
                                case "3":
                                    break;
                                case "11":
                                case "12":
                                case "13":
                                case "14":
                                case "15":
                                case "16":
                                    aircraftCode = "5";
                                    break;
                                default:
                                    aircraftCode = "0";
                                    break;
                            }
                            transition = new SerialAction(4, "#FNC " + aircraftCode + ",1\n");
                            break done;
                        }
                        case "#FNF":
                            try {
                                String fields = line.substring(5);
                                List list = StringsKt.split(fields, new String[]{","}, false, 0);
                                // Exactly seven fields are needed. Only manufacturer (0), id (1),
                                // packet type (4) and payload (6) are read.
                                if (list.size() != 7) {
                                    Logger.logInfoTagged(tag, "invalid #FNF line");
                                    break noTransition;
                                }
                                String manuf = (String) list.get(0);
                                String id = (String) list.get(1);
                                String packetType = (String) list.get(4);
                                String payload = (String) list.get(6);
                                switch (packetType) {
                                    case "1":
                                        handleTracking(manuf, id, payload);
                                        break;
                                    case "2":
                                        handleName(manuf, id, payload);
                                        break;
                                    case "7":
                                        if (FanetPayload.position(payload) == null) {
                                            break;
                                        }
                                        String altLowHex = payload.substring(12, 14);
                                        Integer.parseInt(altLowHex, 16);
                                        PendingState.getFanetId(manuf, id);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                Logger.logInfoTagged(tag, "Invalid #FNF: " + e + ": '" + line + "'");
                            }
                            break noTransition;
                        default:
                            break;
                    }
                    Logger.logDebugTagged(tag, "Unknown line: '" + line + "'");
                    break noTransition;
                }
                if ((Boolean) debugLog.get()) {
                    Logger.logDebugTagged(tag, "state: " + this.state + ", response: " + line);
                }
                // The status sits at columns 5 and 6 (e.g. "#FNC OK"), so anything shorter than
                // seven characters cannot be judged.
                if (line.length() < 7) {
                    Logger.logInfoTagged(tag, "invalid line: ".concat(line));
                } else {
                    String status = line.substring(5, 7);
                    boolean ok = status.equals("OK") || line.startsWith("#FNR MSG,1,initialized");
                    // An error reply before state 10 marks the connection failed and throws, which
                    // ends the sequence. Once set up, error replies are only logged.
                    if (!ok && this.state != 10) {
                        info.cache.markFailed(infoType);
                        throw new RuntimeException("Error from module, bailing out");
                    }
                    // advance the initialization sequence depending on the current state
                    int ordinal = this.state - 1;
                    if (ordinal == 0) {
                        transition = new SerialAction(2, "#DGV\n");
                        break done;
                    }
                    if (ordinal == 3) {
                        transition = new SerialAction(5, "#DGP 1\n");
                        break done;
                    }
                    if (ordinal == 4) {
                        transition = new SerialAction(6, "#FAP 1\n");
                        break done;
                    }
                    if (ordinal == 5) {
                        transition = new SerialAction(7, "#FAX\n");
                        break done;
                    }
                    if (ordinal == 7) {
                        transition = new SerialAction(9, buildModeCommand(2));
                        break done;
                    }
                    if (ordinal == 8) {
                        // Each time this branch runs it schedules a further repeating task on the
                        // same timer. The first send comes after 60 s, then one every 60 s.
                        if (this.keepAliveTimer == null) {
                            this.keepAliveTimer = new Timer();
                        }
                        Timer timer = this.keepAliveTimer;
                        if (timer != null) {
                            timer.scheduleAtFixedRate(new TimerTask() { public void run() { sendLine(buildConfigCommand(), "keep alive"); } }, 60000L, 60000L);
                        }
                        transition = new SerialAction(10, buildConfigCommand());
                        break done;
                    }
                    if (ordinal != 9) {
                        Logger.logDebugTagged(tag, "Unexpected state: " + this.state);
                    }
                }
            }
            transition = null;
        }
        if (transition != null) {
            int nextState = transition.newState;
            // A newState of 0 leaves the state unchanged.
            if (nextState != 0) {
                this.state = nextState;
            }
        }
        if (transition != null) {
            String nextCommand = transition.lineToSend;
            if (nextCommand != null) {
                sendLine(nextCommand, "");
            }
        }
    }

    public final void handleName(String manuf, String id, String payload) {
        // payload holds the name as two hex digits per character
        StringBuilder bldr = new StringBuilder();
        // Reads the payload as two hex digits per character: "4142" gives "AB". A trailing odd
        // digit is dropped because partial windows are off.
        for (String hexByte : (List<String>) StringsKt.windowed(payload, 2, 2, false)) {
            bldr.append((char) Integer.parseInt(hexByte, 16));
        }
        String name = bldr.toString();
        // An empty name does not overwrite a known one.
        if (name.length() > 0) {
            String flarmId = PendingState.getFanetId(manuf, id);
            FlarmRegistry flarmRegistry = info.liveUpdater;
            flarmRegistry.setName(flarmId, name, 1);
        }
    }

    /**
     * Reads fixed hex offsets after the position, so the payload must have at least 22 hex digits
     * or substring throws. That exception is caught in parseLine.
     */
    public final void handleTracking(String manuf, String id, String payload) {
        LonLat position = FanetPayload.position(payload);
        if (position == null) {
            return;
        }
        String altLowHex = payload.substring(12, 14);
        int altLow = Integer.parseInt(altLowHex, 16);
        String typeAndAltHighHex = payload.substring(14, 16);
        int typeAndAltHigh = Integer.parseInt(typeAndAltHighHex, 16);
        String speedHex = payload.substring(16, 18);
        int speedByte = Integer.parseInt(speedHex, 16);
        String climbHex = payload.substring(18, 20);
        int climbByte = Integer.parseInt(climbHex, 16);
        String headingHex = payload.substring(20, 22);
        Integer.parseInt(headingHex, 16);
        // The low 3 bits of byte 7 are the high part and bit 3 scales by 4. For example altLow
        // 0x10 and byte 0x19 give (1*256+16)*4 = 1088.
        int altitude = ((typeAndAltHigh & 7) * 256 + altLow) * ((typeAndAltHigh & 8) != 0 ? 4 : 1);
        // Seven bits of value, in 2.5 or 0.5 km/h steps chosen by bit 7, then converted to m/s.
        // 0x8A gives 25 km/h, about 6.94 m/s. 0x0A gives 5 km/h, about 1.39 m/s.
        double speed = (speedByte & 0x7f) * ((speedByte & 0x80) != 0 ? 2.5 : 0.5) / 3.6;
        // Shifting left then right by 25 sign-extends the low 7 bits. 0x7F gives -1*0.1 = -0.1,
        // and 0x85 gives 5*0.5 = 2.5.
        double climb = ((climbByte & 0x80) == 0 ? 0.1 : 0.5) * ((climbByte << 25) >> 25);
        // Bits 4 to 6 of byte 7 are the FANET type. For example 0x19 gives 1 before mapping to the
        // FLARM type.
        int aircraftType = FanetPayload.flarmAircraftType((typeAndAltHigh & 0x70) >> 4);
        String flarmId = PendingState.getFanetId(manuf, id);
        FlarmRegistry flarmRegistry = info.liveUpdater;
        flarmRegistry.addPosition(flarmId, position, altitude, speed, climb, aircraftType);
    }

    /**
     * Synchronized so that the timer thread, coroutines and the parsing caller do not interleave
     * their writes on this instance. Null and empty lines are dropped here, which absorbs a null
     * config command.
     */
    public final synchronized void sendLine(String line, String extralog) {
        if (line == null || line.length() == 0) {
            return;
        }
        if ((Boolean) AppConfig.debugFanetSerial.get()) {
            Logger.logDebugTagged(tag,
                    "Sending @" + System.currentTimeMillis() % 1000L + " ms: " + extralog + ">"
                    + line.replace("\n", "\\n") + "<");
        }
        connection.invoke(line);
    }

    /**
     * Returns at once. The target wall-clock time is computed now and passed, with the relative
     * delay, to delayedLine running on the default dispatcher.
     */
    public final void scheduleSend(String line, long delay, boolean reschedule, String extraLog) {
        long sendTime = System.currentTimeMillis() + delay;
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getDefault(), CoroutineStart.DEFAULT,
                (scope, cont) -> DelayedLineCoroutineKt.delayedLine(this, delay, 10, sendTime, reschedule, line, extraLog, cont));
    }

    public final void sendStatusReport(SensorsLocation location) {
        // Only real fixes are sent, and only after init has reached state 10.
        if (!location.isReal) {
            return;
        }
        if (state != 10) {
            return;
        }
        boolean groundMode = DebugFlags.groundMode;
        // When ground mode and the module mode disagree, this call sends only the #FNM switch.
        // buildModeCommand updates mode, so the next report sends the position.
        if (groundMode && mode == 2) {
            sendLine(buildModeCommand(1), "");
            return;
        }
        if (!groundMode && mode == 1) {
            sendLine(buildModeCommand(2), "");
            return;
        }
        Calendar utcCalendar = AppUtils.utcCalendar(location.time);
        // English locale keeps '.' as the decimal separator, which the comma-separated line
        // depends on.
        Locale locale = Locale.ENGLISH;
        Object[] latArgs = new Object[1];
        LonLat coord = location.coord;
        latArgs[0] = coord.lat;
        String latText = String.format(locale, "%.6f", Arrays.copyOf(latArgs, 1));
        Object[] lonArgs = new Object[1];
        double lon = coord.lon;
        lonArgs[0] = lon;
        String lonText = String.format(locale, "%.6f", Arrays.copyOf(lonArgs, 1));
        String climbText = String.format(locale, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(info.fixFilter.climbRate(1000))}, 1));
        // Converts m/s to whole km/h. For example 10 m/s gives 36.
        int speedKmh = MathKt.roundToInt(location.speedGps * 3.6);
        double heading = location.getHeading();
        // Uses years since 1900 and a zero-based month, matching the #FAX date form.
        int year = utcCalendar.get(Calendar.YEAR) - 1900;
        int month = utcCalendar.get(Calendar.MONTH);
        int day = utcCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = utcCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = utcCalendar.get(Calendar.MINUTE);
        int second = utcCalendar.get(Calendar.SECOND);
        int geoidSeparation = MathKt.roundToInt(FixProcessor.geoid.separation(lon, coord.lat));
        String fnsLine = "#FNS " + latText + "," + lonText + "," + location.getAltitude() + "," + speedKmh + "," + climbText + ","
                + heading + "," + year + "," + month + "," + day + "," + hour + "," + minute + "," + second + ","
                + geoidSeparation + ",0\n";
        Long timeOverride = location.timeOverride;
        if (timeOverride != null) {
            long now = System.currentTimeMillis();
            long age = now - timeOverride;
            // A timed fix older than one second is not sent at all.
            if (age < 1000L) {
                long period = 1000;
                AveragingWindow window = throttle;
                // The sample is the delay left until one second after the fix, less 25 ms. For
                // example an age of 100 ms adds 875. The send delay is then the window's average.
                window.add(now, period - age + -25);
                long sendDelay = (long) window.averageAgo(200000L);
                // A trigger command matching the firmware type goes first, and the #FNS line
                // follows 50 ms later.
                scheduleSend(firmwareType == 1 ? "#DGS\n" : "#FAT 0\n", sendDelay, true, "loc @" + timeOverride % period + "ms");
                scheduleSend(fnsLine, sendDelay + 50, false, "");
            }
        } else {
            sendLine(fnsLine, "");
        }
    }

    /**
     * Records the mode before formatting, so sendStatusReport sees the change. Mode 2 sends "#FNM
     * 1" and any other value sends "#FNM 0".
     */
    public final String buildModeCommand(int mode) {
        this.mode = mode;
        return "#FNM " + (mode == 2 ? 1 : 0) + "\n";
    }
}
