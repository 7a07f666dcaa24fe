package org.sollerel.BelraRo.tracklog;

import java.io.UnsupportedEncodingException;

import geodesy.LonLat;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.util.DrawableUtils;

public final class IgcHeader {

    /**
     * Comes from a keyed header line or, failing that, from the name of the waypoint nearest the
     * first fix.
     */
    public String site;
    public String format;
    public String pilot;
    public String gliderType;
    public boolean hasDate;
    public int year;
    public int month;
    public int day;
    public boolean hasTime;
    public int hour;
    public int minute;

    /**
     * Byte ranges of the LAD and LOD entries from the first line parseTask accepts, or null.
     */
    public IgcLatLonExtensions task;
    public byte[] data;
    public boolean freeFlightClass = true;

    /**
     * Returns the value after prefix and a colon on the line [start, end), trimmed of spaces and
     * decoded as UTF-8, or null. Each byte must equal the prefix char or that char shifted by 'A'
     * - 'a', so a lowercase prefix matches either case: "hppltpilot" matches "HPPLTPILOT:  Name "
     * and yields "Name".
     */
    public static final String readHeaderValue(byte[] buffer, int start, int end, String prefix) {
        int prefixLength = prefix.length();

        if (end <= start + prefixLength) {
            return null;
        }
        if (buffer[start + prefixLength] != ':') {
            return null;
        }
        for (int i = 0; i < prefixLength; i++) {
            byte b = buffer[start + i];
            int c = (int) prefix.charAt(i);
            if (b != c && b != c + 'A' - 'a') {
                return null;
            }
        }
        start += prefixLength + 1;
        while (start < end && buffer[start] == ' ')
            start++;
        int length = end - start;
        while (length > 0 && buffer[start + length - 1] == ' ')
            length--;

        try {
            return new String(buffer, start, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

    }

    /**
     * Reads length ASCII digits at pos as a base-10 number, so bytes '0','4','5' give 45. The
     * bytes are not checked, so the span must already hold digits.
     */
    public static int parseDigits(byte[] buffer, int pos, int length) {
        int res = 0;
        for (int i = 0; i < length; i++) {
            res = res * 10 + buffer[pos + i] - '0';
        }
        return res;
    }

    // Returns the index of the first CR or LF at or after from, or -1 if there is none
    private static int indexOfCRLF(byte[] buffer, int from) {
        for (int i = from; i < buffer.length; i++) {
            if (buffer[i] == '\n' || buffer[i] == '\r') {
                return i;
            }
        }
        return -1;
    }

    public static IgcLatLonExtensions parseTask(byte[] buffer, int l, int r) {
        if (r <= l + 10)
            return null;
        if (buffer[l] != 'I')
            return null;

        int n = parseDigits(buffer, l + 1, 2);

        l = l + 3;
        IgcLatLonExtensions res = new IgcLatLonExtensions();
        for (int i = 0; i < n; i++) {
            // An entry running past r discards the whole result, not only that entry.
            if (l + 7 > r)
                return null;

            boolean found;
            found = true;
            for (int j = 0; j < 3; j++)
                if (buffer[l + 4 + j] != "LAD".toCharArray()[j]) {
                    found = false;
                    break;
                }
            if (found) {
                IgcLatLonExtensions.ByteRange wpt = res.lad;
                wpt.start = parseDigits(buffer, l, 2);
                wpt.end = parseDigits(buffer, l + 2, 2);
            }

            found = true;
            for (int j = 0; j < 3; j++)
                if (buffer[l + 4 + j] != "LOD".toCharArray()[j]) {
                    found = false;
                    break;
                }
            if (found) {
                IgcLatLonExtensions.ByteRange wpt = res.lod;
                wpt.start = parseDigits(buffer, l, 2);
                wpt.end = parseDigits(buffer, l + 2, 2);
            }

            l += 7;
        }

        return res;
    }

    /**
     * Returns an empty string when neither hasDate nor hasTime is set.
     */
    public final String getDateTimeString() {
        String ret = "";
        if (hasDate) {
            ret += String.format("%04d-%02d-%02d", year, month, day);
        }
        if (hasTime) {
            ret += String.format(" %02d:%02d", hour, minute);
        }
        return ret;
    }

    /**
     * Accepts a line H, then F or P, then DTE, with an optional DATE: that shifts the digits five
     * bytes right. Six digits DDMMYY must follow, with the day's first digit 0-3 and the month's
     * first digit 0-1. The two-digit year is added to 2000, and a failed match leaves the fields
     * unchanged.
     */
    public final void parseDateRecord(byte[] buffer, int l, int r) {
        if (l + 10 < r && buffer[l] == 'H' && (buffer[l + 1] == 'F' || buffer[l + 1] == 'P') && buffer[l + 2] == 'D'
                && buffer[l + 3] == 'T' && buffer[l + 4] == 'E') {
            if (buffer[l + 5] == 'D' && buffer[l + 6] == 'A' && buffer[l + 7] == 'T' && buffer[l + 8] == 'E'
                    && buffer[l + 9] == ':') {
                l += 5;
            }
            // Checked again because the DATE: shift moves the digits beyond the first bound.
            if (l + 10 < r) {
                if (buffer[l + 5] >= '0' && buffer[l + 5] <= '3' && buffer[l + 6] >= '0' && buffer[l + 6] <= '9'
                        && buffer[l + 7] >= '0' && buffer[l + 7] <= '1' && buffer[l + 8] >= '0'
                        && buffer[l + 8] <= '9' && buffer[l + 9] >= '0' && buffer[l + 9] <= '9'
                        && buffer[l + 10] >= '0' && buffer[l + 10] <= '9') {
                    hasDate = true;
                    day = (buffer[l + 6] - '0') + 10 * (buffer[l + 5] - '0');
                    month = (buffer[l + 8] - '0') + 10 * (buffer[l + 7] - '0');
                    year = 2000 + (buffer[l + 10] - '0') + 10 * (buffer[l + 9] - '0');
                }
            }
        }
    }

    /**
     * Accepts B followed by HHMMSS, with hour tens 0-2 and minute and second tens 0-5. Seconds are
     * checked but not stored, and setting hasTime ends parse's scan.
     */
    public final void parseFixRecord(byte[] buffer, int l, int r) {
        if (l + 6 < r && buffer[l] == 'B' && buffer[l + 1] >= '0' && buffer[l + 1] <= '2' && buffer[l + 2] >= '0'
                && buffer[l + 2] <= '9' && buffer[l + 3] >= '0' && buffer[l + 3] <= '5' && buffer[l + 4] >= '0'
                && buffer[l + 4] <= '9' && buffer[l + 5] >= '0' && buffer[l + 5] <= '5' && buffer[l + 6] >= '0'
                && buffer[l + 6] <= '9') {
            hasTime = true;
            hour = (buffer[l + 2] - '0') + 10 * (buffer[l + 1] - '0');
            minute = (buffer[l + 4] - '0') + 10 * (buffer[l + 3] - '0');

            // Each coordinate is whole degrees plus five digits of thousandths of minutes divided
            // by 60000, so 30000 adds 0.5 degree. An S or W letter negates its value.
            if ((site == null || site.length() == 0) && l + 23 < r) {
                double lon = parseDigits(buffer, l + 7, 2) + parseDigits(buffer, l + 9, 5) / 60000.0;
                if (buffer[l + 14] == 'S' || buffer[l + 14] == 's')
                    lon = -lon;

                double lat = parseDigits(buffer, l + 15, 3) + parseDigits(buffer, l + 18, 5) / 60000.0;
                if (buffer[l + 23] == 'W' || buffer[l + 23] == 'w')
                    lat = -lat;
                Waypoint wp;
                // The value held in lon is passed to LonLat as the second argument. A waypoint
                // returned by nearestWaypoint supplies the site name.
                if ((wp = DrawableUtils.nearestWaypoint(new LonLat(lat, lon), 5000.0, 2)) != null)
                    site = wp.name;
            }
        }
    }

    /**
     * Returns true only when format, site, glider type, pilot, date and time were all found. A
     * final line with no CR or LF is never scanned.
     */
    public final boolean parse(int size, byte[] buffer) {
        format = null;
        site = null;
        pilot = null;
        gliderType = null;
        hasDate = false;
        hasTime = false;
        task = null;
        // Tri-state local that shadows the field: null means no class line has been seen.
        Boolean freeFlightClass = null;

        try {
            int l = 0, r = 0;
            if (size > 0) {
                while (r < buffer.length && buffer[r] != '\n' && buffer[r] != '\r') {
                    r++;
                }
                // No terminator at all: -1 fails the check below.
                if (r == buffer.length) {
                    r = -1;
                }

                // The first line must hold at least the four-byte format
                if (r < 4) {
                    return false;
                }

                format = new String(buffer, 0, 4, "UTF-8");

                // Scan header lines until the first fix record with a time
                l = r + 1;
                // Each field is sought only until it is set, and a line satisfies at most one
                // branch. Fix lines are examined only after the date, so a fix that comes before
                // the date line is ignored. The empty line between CR and LF matches nothing.
                while (!hasTime && (r = indexOfCRLF(buffer, l)) >= 0) {
                    String v;
                    if (site == null && (v = readHeaderValue(buffer, l, r, "hositsite")) != null) {
                        site = v;
                    } else if (gliderType == null && (v = readHeaderValue(buffer, l, r, "hfgtyglidertype")) != null) {
                        gliderType = v;
                    } else if (gliderType == null && (v = readHeaderValue(buffer, l, r, "hpgtyglidertype")) != null) {
                        gliderType = v;
                    } else if (pilot == null && (v = readHeaderValue(buffer, l, r, "hfpltpilotincharge")) != null) {
                        pilot = v;
                    } else if (pilot == null && (v = readHeaderValue(buffer, l, r, "hppltpilot")) != null) {
                        pilot = v;
                    } else if (freeFlightClass == null && (v = readHeaderValue(buffer, l, r, "hscclcompetition class")) != null) {
                        // A value starting with F or RP means true, and any other value means
                        // false.
                        freeFlightClass = (v.startsWith("F") || v.startsWith("RP"));
                    } else if (!hasDate) {
                        parseDateRecord(buffer, l, r);
                    } else {
                        parseFixRecord(buffer, l, r);
                    }

                    if (task == null) {
                        task = parseTask(buffer, l, r);
                    }
                    l = r + 1;
                }
            }
            if (freeFlightClass == null) {
                this.freeFlightClass = true;
            } else {
                this.freeFlightClass = freeFlightClass;
            }

            return format != null && site != null && gliderType != null && pilot != null && hasDate && hasTime;
        } catch (UnsupportedEncodingException e) {
            return false;

        }
    }


}
