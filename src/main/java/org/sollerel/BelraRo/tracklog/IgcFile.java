package org.sollerel.BelraRo.tracklog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A flight read from an IGC file: its A/H/I/B records give the header, the fixes and the
 * statistics. The fixes follow the conventions of {@link TrackPoint} that its users rely on:
 * {@code latitude} holds the longitude and {@code longitude} the latitude (degrees),
 * {@code altitude} the GNSS altitude and {@code gpsAltitude} the pressure altitude (meters,
 * 0 when the recorder had no barometer), {@code timeMillis} the UTC time of the fix.
 * {@link #parse} and {@link #read} return null when the file is not a valid IGC file
 * (no A record first, no date, or no valid B record); IGCReplayGPS turns that into its
 * IGCReadException.
 */
public final class IgcFile {
    public final String path;
    public final String fileName;
    public final long size;
    public final String md5;
    public final String manufacturer;
    public final IgcHeader header;
    public final TrackPoint[] points;
    public final TrackStatistics statistics;
    public final java.util.LinkedHashMap<String, int[]> extensions = new java.util.LinkedHashMap<>();

    public IgcFile(String path, long size, String md5, String manufacturer, IgcHeader header, TrackPoint[] points) {
        this.path = path;
        this.fileName = path;
        this.size = size;
        this.md5 = md5;
        this.manufacturer = manufacturer;
        this.header = header;
        this.points = points;
        this.statistics = new TrackStatistics(points);
    }

    public static IgcFile read(String path) {
        return parse(path);
    }

    public static IgcFile parse(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            data = readAll(in);
        } catch (IOException e) {
            return null;
        }
        return parse(file.getAbsolutePath(), data);
    }

    public static IgcFile parse(String path, byte[] data) {
        int n = data.length;
        // A record: manufacturer code and logger id, the first line of every IGC file
        int lineEnd = lineEnd(data, 0);
        // The A line needs at least the letter and the three manufacturer characters.
        if (lineEnd < 4 || data[0] != 'A') {
            return null;
        }
        String manufacturer = new String(data, 1, 3, java.nio.charset.StandardCharsets.US_ASCII);

        IgcHeader header = new IgcHeader();
        // The header parser scans the whole buffer by itself, apart from the loop below.
        header.parse(n, data);

        int dateDay = -1, dateMonth = -1, dateYear = -1;
        // I record: the extensions appended to every B record, code -> {start, end} (1-based, inclusive)
        java.util.LinkedHashMap<String, int[]> extensions = new java.util.LinkedHashMap<>();
        ArrayList<TrackPoint> fixes = new ArrayList<>();
        long dayOffset = 0;
        long lastTime = -1;

        int pos = lineEnd;
        while (pos < n) {
            // Skipping CR and LF runs makes CRLF endings and blank lines yield no empty records.
            while (pos < n && (data[pos] == '\r' || data[pos] == '\n')) {
                pos++;
            }
            if (pos >= n) {
                break;
            }
            int end = lineEnd(data, pos);
            int len = end - pos;
            byte type = data[pos];
            // HFDTE plus six digits is 11 characters; the character after H is not checked.
            if (type == 'H' && len >= 11 && startsWith(data, pos + 2, "DTE")) {
                // HFDTEDDMMYY or HFDTEDATE:DDMMYY[,NN]
                int p = pos + 5;
                if (startsWith(data, p, "DATE:")) {
                    p += 5;
                }
                if (p + 6 <= end && digits(data, p, 6)) {
                    dateDay = number(data, p, 2);
                    dateMonth = number(data, p + 2, 2);
                    int yy = number(data, p + 4, 2);
                    // Two-digit years below 80 count as 20yy and the rest as 19yy, so 79 gives
                    // 2079 and 80 gives 1980.
                    dateYear = yy < 80 ? 2000 + yy : 1900 + yy;
                }
            } else if (type == 'I' && len >= 3 && digits(data, pos + 1, 2)) {
                int count = number(data, pos + 1, 2);
                for (int i = 0; i < count; i++) {
                    // Each entry is 7 characters, start, end, code; "I023638XYZ3940ABC" gives XYZ
                    // at bytes 36 to 38 and ABC at 39 to 40. A repeated code overwrites the
                    // earlier range.
                    int p = pos + 3 + i * 7;
                    if (p + 7 > end || !digits(data, p, 4)) {
                        break;
                    }
                    extensions.put(new String(data, p + 4, 3, java.nio.charset.StandardCharsets.US_ASCII),
                            new int[]{number(data, p, 2), number(data, p + 2, 2)});
                }
            } else if (type == 'B' && len >= 35) {
                TrackPoint point = parseFix(data, pos, end);
                // Fixes before the first date line are dropped.
                if (point != null && dateYear > 0) {
                    long time = point.timeMillis;
                    // A time more than 12 h before the previous fix starts a new day: 23:59:50
                    // (86390000 ms) then 00:00:05 (5000 ms) adds 86400000, giving 86405000; a
                    // backward step under 12 h stays on the same day.
                    if (lastTime >= 0 && time + dayOffset < lastTime - 12 * 3600 * 1000L) {
                        // the flight went past midnight UTC
                        dayOffset += 24 * 3600 * 1000L;
                    }
                    point.timeMillis = time + dayOffset;
                    lastTime = point.timeMillis;
                    fixes.add(point);
                }
            }
            pos = end;
        }
        // Without a date or any kept fix the file is not valid IGC.
        if (dateYear < 0 || fixes.isEmpty()) {
            return null;
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear resets every field, including milliseconds, so the result is exactly midnight UTC.
        calendar.clear();
        calendar.set(dateYear, dateMonth - 1, dateDay, 0, 0, 0);
        long midnight = calendar.getTimeInMillis();
        TrackPoint[] points = new TrackPoint[fixes.size()];
        for (int i = 0; i < points.length; i++) {
            TrackPoint p = fixes.get(i);
            p.timeMillis += midnight;
            points[i] = p;
        }
        // size is the byte count of the whole file and the MD5 is taken over all of it.
        IgcFile igc = new IgcFile(path, n, md5Hex(data), manufacturer, header, points);
        // The final extensions map is filled after construction, since the constructor does not
        // take it.
        igc.extensions.putAll(extensions);
        return igc;
    }

    /**
     * B HHMMSS DDMMmmmN DDDMMmmmE V PPPPP GGGGG: time, latitude, longitude, fix validity,
     * pressure altitude and GNSS altitude. Returns null for a malformed record.
     */
    static TrackPoint parseFix(byte[] data, int pos, int end) {
        // These checks also bound the reads up to pos + 22; the sign and validity letters at pos +
        // 14, 23 and 24 lie inside the 35-character line.
        if (!digits(data, pos + 1, 6) || !digits(data, pos + 7, 7) || !digits(data, pos + 15, 8)) {
            return null;
        }
        int hh = number(data, pos + 1, 2);
        int mm = number(data, pos + 3, 2);
        int ss = number(data, pos + 5, 2);
        if (hh > 23 || mm > 59 || ss > 59) {
            return null;
        }
        byte ns = data[pos + 14];
        byte ew = data[pos + 23];
        if ((ns != 'N' && ns != 'S') || (ew != 'E' && ew != 'W')) {
            return null;
        }
        byte validity = data[pos + 24];
        if (validity != 'A' && validity != 'V') {
            return null;
        }
        // Degrees plus thousandths of minutes over 60000: 4730500N gives 47 + 30500 / 60000 =
        // 47.508333.
        double lat = number(data, pos + 7, 2) + number(data, pos + 9, 5) / 60000.0;
        double lon = number(data, pos + 15, 3) + number(data, pos + 18, 5) / 60000.0;
        if (ns == 'S') {
            lat = -lat;
        }
        if (ew == 'W') {
            lon = -lon;
        }
        if (lat > 90.0 || lon > 180.0) {
            return null;
        }
        Integer pressureAlt = altitude(data, pos + 25);
        Integer gnssAlt = altitude(data, pos + 30);
        if (pressureAlt == null || gnssAlt == null) {
            return null;
        }
        TrackPoint p = new TrackPoint();
        // Time of day only, e.g. 12:34:56 gives 45296000 ms; parse adds the day offset and the
        // date later.
        p.timeMillis = ((hh * 60L + mm) * 60L + ss) * 1000L;
        p.latitude = lon;
        p.longitude = lat;
        p.altitude = gnssAlt;
        p.gpsAltitude = pressureAlt;
        return p;
    }

    // a five-character altitude field: digits, or a minus sign and four digits
    static Integer altitude(byte[] data, int p) {
        // "-0123" gives -123 and "00123" gives 123; anything else gives null and the fix is
        // dropped.
        if (data[p] == '-') {
            return digits(data, p + 1, 4) ? -number(data, p + 1, 4) : null;
        }
        return digits(data, p, 5) ? number(data, p, 5) : null;
    }

    static int lineEnd(byte[] data, int from) {
        int i = from;
        // A line ends at CR, LF or the end of the data, so the last line needs no terminator.
        while (i < data.length && data[i] != '\n' && data[i] != '\r') {
            i++;
        }
        return i;
    }

    static boolean startsWith(byte[] data, int pos, String s) {
        if (pos + s.length() > data.length) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (data[pos + i] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    static boolean digits(byte[] data, int pos, int count) {
        if (pos + count > data.length) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            byte b = data[pos + i];
            if (b < '0' || b > '9') {
                return false;
            }
        }
        return true;
    }

    static int number(byte[] data, int pos, int count) {
        int v = 0;
        for (int i = 0; i < count; i++) {
            v = v * 10 + (data[pos + i] - '0');
        }
        return v;
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int r;
        // Reads until read reports no more bytes.
        while ((r = in.read(buffer)) > 0) {
            out.write(buffer, 0, r);
        }
        return out.toByteArray();
    }

    static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the 16-byte MD5 gives 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "IgcFile(" + path + ", " + points.length + " fixes)";
    }
}
