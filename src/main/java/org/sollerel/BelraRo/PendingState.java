package org.sollerel.BelraRo;


import geodesy.LonLat;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.util.Logger;

/**
 * The NMEA line parser of an external device (USB, UDP, TCP): position from $xxRMC + $xxGGA,
 * pressure from $LK8EX1, $LXWP0 (baro altitude), $POV (OpenVario) and $PRS (hex Pa). Valid data
 * marks the connection as connected; each complete fix goes to the flight model.
 * Also the id helpers of the FLARM/FANET traffic (FanetSerialParser).
 */
public class PendingState {
    public final FixProcessor info;
    public final ConnectionType type;

    /**
     * NaN until a GGA sentence with a fix arrives. RMC uses the GGA altitude only when both
     * positions agree.
     */
    private double lastLat = Double.NaN;
    private double lastLon = Double.NaN;
    private double lastAlt = Double.NaN;
    private SensorsLocation lastLocation;
    /**
     * One Calendar is reused for every RMC sentence. Calendar is not thread-safe, so one parser
     * must not be fed from two threads at once.
     */
    private final Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ROOT);

    public PendingState(FixProcessor info, ConnectionType type) {
        this.info = info;
        this.type = type;
    }

    /** Parses one NMEA sentence; with checkChecksum, sentences with a wrong checksum are dropped. */
    public void processLine(String line, boolean checkChecksum) {
        if (line == null)
            return;
        line = line.trim();
        // Lines not starting with '$' or '!' are ignored.
        if (!line.startsWith("$") && !line.startsWith("!"))
            return;
        // The last '*' is used. Index 0 is the start character, so star > 0 means a checksum is
        // present.
        int star = line.lastIndexOf('*');
        // The body leaves out the start character and the checksum, which is exactly the range the
        // NMEA checksum covers.
        String body = star > 0 ? line.substring(1, star) : line.substring(1);
        // A line without '*' is accepted unchecked, even when checkChecksum is set.
        if (checkChecksum && star > 0) {
            // XOR of all body characters. For example the body "AB" gives 0x41 ^ 0x42 = 0x03, so
            // "*03" passes.
            int sum = 0;
            for (int i = 0; i < body.length(); i++)
                sum ^= body.charAt(i);
            try {
                if (Integer.parseInt(line.substring(star + 1).trim(), 16) != sum)
                    return;
            } catch (NumberFormatException e) {
                return;
            }
        }
        // The limit -1 keeps trailing empty fields, so field indexes stay fixed.
        String[] f = body.split(",", -1);
        String id = f[0];
        try {
            // The length of 5 accepts any two-letter talker, such as GP, GN or GL, but rejects
            // longer ids that end in GGA.
            if (id.endsWith("GGA") && id.length() == 5) {
                parseGga(f);
            } else if (id.endsWith("RMC") && id.length() == 5) {
                parseRmc(f);
            } else if (id.equals("LK8EX1")) {
                // LK8EX1,pressure(Pa),altitude,vario(cm/s),temperature,battery
                if (!f[1].isEmpty() && !f[1].equals("999999"))
                    pressure(Double.parseDouble(f[1]));
            } else if (id.equals("POV")) {
                // POV,P,pressure(hPa),...
                for (int i = 1; i + 1 < f.length; i += 2) {
                    // Fields come in key/value pairs, and only key P is read. The value is in hPa,
                    // so 1013.25 becomes 101325 Pa.
                    if (f[i].equals("P") && !f[i + 1].isEmpty())
                        pressure(Double.parseDouble(f[i + 1]) * 100.0);
                }
            } else if (id.equals("PRS")) {
                // PRS,pressure in Pa as hex
                pressure(Integer.parseInt(f[1], 16));
            } else if (id.equals("LXWP0")) {
                // LXWP0,logger,ias,baroalt,...: the standard-atmosphere altitude gives the pressure
                if (!f[3].isEmpty())
                    pressure(101325.0 * Math.pow(1 - Double.parseDouble(f[3]) / 44330.7692307692, 5.255));
            }
        } catch (RuntimeException e) {
            // Also catches index errors from sentences with too few fields. The line is dropped
            // and the parser goes on.
            Logger.logDebugTagged("NMEA", "Cannot parse '" + line + "': " + e);
        }
    }

    private void parseGga(String[] f) {
        // GGA,time,lat,N,lon,E,quality,sats,hdop,alt,M,...
        FixProcessor.geoid.updateFromGga(f);
        // The geoid update runs before this check, so it uses GGA sentences without a fix too. A
        // quality of "0" or an empty quality means no fix.
        if (f.length < 10 || f[6].isEmpty() || f[6].equals("0"))
            return;
        // GGA only remembers position and altitude. Fixes are sent from RMC.
        lastLat = coordinate(f[2], f[3]);
        lastLon = coordinate(f[4], f[5]);
        if (!f[9].isEmpty())
            lastAlt = Double.parseDouble(f[9]);
    }

    private void parseRmc(String[] f) {
        // RMC,time,status,lat,N,lon,E,speed(kn),course,date,...
        if (f.length < 10 || !"A".equals(f[2]))
            return;
        double lat = coordinate(f[3], f[4]);
        double lon = coordinate(f[5], f[6]);
        // Knots to m/s: 10 kn is about 5.144 m/s.
        double speed = f[7].isEmpty() ? 0.0 : Double.parseDouble(f[7]) * 1852.0 / 3600.0;
        double course = f[8].isEmpty() ? 0.0 : Double.parseDouble(f[8]);
        String t = f[1];
        String d = f[9];
        // Without a full hhmmss time and ddmmyy date no fix is sent.
        if (t.length() < 6 || d.length() < 6)
            return;
        // Clearing resets the milliseconds, which set() does not touch.
        utc.clear();
        // The date is ddmmyy and the year is read as 2000 + yy. Calendar months start at 0.
        utc.set(2000 + Integer.parseInt(d.substring(4, 6)), Integer.parseInt(d.substring(2, 4)) - 1,
                Integer.parseInt(d.substring(0, 2)), Integer.parseInt(t.substring(0, 2)),
                Integer.parseInt(t.substring(2, 4)), Integer.parseInt(t.substring(4, 6)));
        long time = utc.getTimeInMillis();
        // A fractional second such as "hhmmss.25" adds 250 ms. Length > 7 requires at least one
        // digit after the dot.
        if (t.length() > 7 && t.charAt(6) == '.')
            time += Math.round(Double.parseDouble("0" + t.substring(6)) * 1000.0);
        // The GGA altitude is used only when its position is within 0.01° of the RMC position.
        // Otherwise the altitude is 0.
        double alt = (!Double.isNaN(lastAlt) && Math.abs(lastLat - lat) < 0.01 && Math.abs(lastLon - lon) < 0.01) ? lastAlt : 0.0;
        SensorsLocation loc = new SensorsLocation(true, true, time, new LonLat(lon, lat), alt, speed, course,
                null, null, null, null, speed, course, 0.0, 0.0);
        lastLocation = loc;
        // The connection counts as connected only when a complete RMC fix has been parsed.
        info.cache.setConnected(type);
        info.addLocation(loc);
    }

    private void pressure(double pa) {
        // Values outside 10000–120000 Pa (100–1200 hhPa) are dropped and do not mark the
        // connection as connected.
        if (pa < 10000 || pa > 120000)
            return;
        info.cache.setConnected(type);
        // Time-stamped with the phone clock on arrival, not a device time.
        info.fixFilter.update(pa, Double.NaN, System.currentTimeMillis());
    }

    private static double coordinate(String value, String hemisphere) {
        double v = Double.parseDouble(value);
        // ddmm.mmmm form: 4730.5 becomes 47 + 30.5/60 = 47.5083°.
        double deg = Math.floor(v / 100.0);
        double result = deg + (v - deg * 100.0) / 60.0;
        return ("S".equals(hemisphere) || "W".equals(hemisphere)) ? -result : result;
    }

    /** The last position parsed, or null. */
    public SensorsLocation getLastLocation() {
        return lastLocation;
    }

    /** FLARM aircraft type code from its hex digit in a FLARM/FANET line; 0 (unknown) when invalid. */
    public static int parseAircraftType(String hex) {
        try {
            // "7" gives 7 and "A" gives 10.
            return Integer.parseInt(hex.trim(), 16);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The id of a FLARM target: address type prefix and address, upper case. */
    public static String getFlarmId(String prefix, String id) {
        // The prefix and id are joined with no separator.
        return (prefix + id).toUpperCase(Locale.ROOT);
    }

    /** The id of a FANET device: manufacturer (2 hex digits) and device id (4 hex digits), upper case. */
    public static String getFanetId(String manufacturer, String id) {
        // Short parts are left-padded with zeros: ("1", "a2") gives "0100A2". Longer parts are not
        // cut.
        return String.format(Locale.ROOT, "%2s%4s", manufacturer, id).replace(' ', '0').toUpperCase(Locale.ROOT);
    }
}
