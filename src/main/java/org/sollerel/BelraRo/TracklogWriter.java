/*
 * Records a flight as an IGC text file. open picks an unused file name in the tracklog directory
 * and writes the first header records. logFix then adds one B record per second of fix time,
 * writing the remaining headers on the first fix. closeTracklog either deletes a short log or adds
 * closing records and flushes. Every line goes through writeLine, which encodes it into a
 * 4096-byte output buffer and copies the same bytes into a digest buffer; flush appends them to
 * the file and, when init2 set up signing, adds hex G lines holding an RSA signature of the SHA-1
 * hash of all data so far. init2 must run before open because it allocates the buffers and the
 * encoder.
 */
package org.sollerel.BelraRo;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import kotlin.collections.CollectionsKt;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.LandingDetectionMode;
import org.sollerel.BelraRo.info.CrcStatsTracker;
import org.sollerel.BelraRo.navig.TaskDefinition;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.navig.WaypointCircle;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.NativeLibrary;
import org.sollerel.BelraRo.util.SystemInfo;
import org.sollerel.BelraRo.util.SystemInfo.Capabilities;
import org.sollerel.BelraRo.util.SystemInfo.DeviceInfo;
import org.sollerel.BelraRo.util.SystemInfo.MemInfo;
import org.sollerel.BelraRo.util.SystemInfo.BelraRoInfo;



/**
 * Public methods are synchronized on the instance, so the fix path, the header writers and flush
 * never interleave their buffer updates.
 */
public final class TracklogWriter {
    /**
     * READY after init2 and after closing, OPEN between a successful open and closeTracklog, ERROR
     * when storage cannot be used or open throws.
     */
    private final static int STATE_READY = 1;
    private final static int STATE_OPEN = 2;
    private final static int STATE_ERROR = 3;
    public int state;
    public String filePath;
    public int fileIndex;
    /**
     * Byte offset in the file where the next flush writes. It counts only data bytes, so each
     * flush writes over the signature left by the previous one.
     */
    public int writePos;
    public ByteBuffer outBuffer;
    /**
     * Mirrors the bytes encoded since the last flush; flush feeds them to the running digest and
     * then rewinds both buffers together.
     */
    public ByteBuffer digestBuffer;
    public CharBuffer charBuffer;
    public CharsetEncoder encoder;
    /**
     * Running SHA-1 over every data byte written since open, which resets it.
     */
    public MessageDigest digest;
    /**
     * Null means no G records are written; init2 or a failed signing in flush leaves it null.
     */
    public Cipher signCipher;
    public Context context;
    public Waypoint navState;
    /**
     * Millisecond time of the first logged fix, or -1 until logFix accepts one; closeTracklog
     * compares it with lastTime.
     */
    public long startTime;
    public long lastTime;
    public boolean faiCompliant;
    /**
     * CRC accumulator fed from headers and fixes; open sets crc to -1 and count to 0.
     */
    public CrcStatsTracker recordBuffer;


    /**
     * Write a printable text line to the Tracklog file
     * @param line the string to be written
     */
    public final void writeLine(String line) {
        // The char buffer is reused for every line: rewinding and restoring the full 4096-char
        // limit discards the previous line, and a line that does not fit together with CRLF makes
        // put throw.
        charBuffer.rewind();
        charBuffer.limit(charBuffer.capacity());
        charBuffer.put(line);
        charBuffer.put('\r');
        charBuffer.put('\n');
        // now update the binary buffer
        if (encoder.maxBytesPerChar() * charBuffer.position() > outBuffer.remaining()) {
            // A line needing more than the whole 4096-byte buffer in the worst case (over 1365
            // chars with CRLF) is dropped and not written.
            if (encoder.maxBytesPerChar() * charBuffer.position() > outBuffer.capacity()) {
                Logger.logVerbose("Too long line!?! ignoring... :(");
                return;
            }
            flush();
        }
        // Flip by hand so the encoder reads from the start up to the line end.
        charBuffer.limit(charBuffer.position());
        charBuffer.position(0);
        // Start offset of this line, so only its newly encoded bytes are mirrored into
        // digestBuffer.
        int position = outBuffer.position();
        encoder.encode(charBuffer, outBuffer, false);
        digestBuffer.put(outBuffer.array(), position, outBuffer.position() - position);
    }

    // holder serialized to JSON for the DEVICE record
    public static class IGCSystemInfo {
        public DeviceInfo device;
        public Capabilities capabilities;
        public BelraRoInfo belraro;
    }

    /**
     * Wrapper that gives the STATS JSON a single "stats" key.
     */
    private static class IGCSystemStats {
        MemInfo stats;
    }

    public final void writeHeaders(SensorsLocation bestLocation) {
        faiCompliant = isRecordingAllowed();
        long ts = bestLocation.time / 1000L;
        // round down to midnight
        ts = ts - ts % (24 * 3600);
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(ts * 1000);
        writeLine(String.format(Locale.ENGLISH,
                "HFDTEDATE:%02d%02d%02d,%02d",
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.YEAR) % 100,
                fileIndex)
        );
        synchronized (this) {
            // Any failure while gathering or serializing device info is only logged, so the
            // remaining headers are still written.
            try {
                final IGCSystemInfo sysinfo = new IGCSystemInfo();
                sysinfo.device = SystemInfo.getDeviceInfo();
                sysinfo.capabilities = SystemInfo.getCapabilities();
                sysinfo.belraro = SystemInfo.getBelraRoInfo();
                writeLxctLine("DEVICE", new Gson().toJson(sysinfo, IGCSystemInfo.class), true);
            } catch (Throwable e) {
                Logger.logVerboseWithException("Error logging system info", e);
            }
        }
        writeSensorState("SENSOR");
        // Declares two one-character extensions at bytes 36 and 37, matching the two digits logFix
        // appends after the two five-digit altitudes.
        writeLine("I023636LAD3737LOD");
        writeTaskDeclaration(navState, bestLocation);
        ts = bestLocation.time / 1000L;
        // The low 32 bits of the fix time in seconds enter the CRC one byte at a time, least
        // significant first.
        recordBuffer.updateCrc((int) (ts & 0xFF));
        recordBuffer.updateCrc((int) ((ts >> 8) & 0xFF));
        recordBuffer.updateCrc((int) ((ts >> 16) & 0xFF));
        recordBuffer.updateCrc((int) ((ts >> 24) & 0xFF));
    }

    public final synchronized void init2(Context context) {
        this.context = context;
        // The output and digest buffers have equal size, so the digest copy of one buffer's worth
        // of lines always fits.
        outBuffer = ByteBuffer.allocate(4096);
        digestBuffer = ByteBuffer.allocate(4096);
        encoder = Charset.forName("UTF-8").newEncoder();
        // Capacity in chars equals the output capacity in bytes.
        charBuffer = CharBuffer.allocate(outBuffer.capacity());
        recordBuffer = new CrcStatsTracker();
        state = STATE_READY;
        // initialize encryption
        try {
            digest = MessageDigest.getInstance("SHA-1");
            KeyFactory fact = KeyFactory.getInstance("RSA");
            // The first 129 bytes of the key material are read as the modulus and the next 129 as
            // the private exponent, each as a signed big-endian BigInteger.
            RSAPrivateKeySpec spec = new RSAPrivateKeySpec(
                    new BigInteger(Arrays.copyOfRange(NativeLibrary.borders, 0, 129)),
                    new BigInteger(Arrays.copyOfRange(NativeLibrary.borders, 129, 258)));
            RSAPrivateKey priv = (RSAPrivateKey) fact.generatePrivate(spec);
            // Encrypting with the private key under PKCS#1 padding turns the hash passed in by
            // flush into the signature.
            signCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            signCipher.init(Cipher.ENCRYPT_MODE, priv);
        } catch (NoSuchPaddingException e) {
            Logger.logVerboseWithException("Cannot initialize RSA signature => no G-records...", e);
            signCipher = null;
        } catch (NoSuchAlgorithmException e) {
            Logger.logVerboseWithException("Cannot initialize SHA+RSA signing, no such algorithm => no G-records...",e);
            signCipher = null;
        } catch (InvalidKeyException e) {
            Logger.logVerboseWithException("Cannot initialize RSA signature => no G-records...", e);
            signCipher = null;
        } catch (InvalidKeySpecException e) {
            Logger.logVerboseWithException("Cannot load RSA key => no G-records...", e);
            signCipher = null;
        } catch (RuntimeException e) {
            Logger.logVerboseWithException("No key material (native library missing) => no G-records...", e);
            signCipher = null;
        }
    }

    public final synchronized void open(Waypoint nav) {
        try {
            this.navState = nav;
            File f = AppConfig.getStorageDir("Tracklogs");
            // This local shadows the state field, hence the explicit this.state below.
            String state = Environment.getExternalStorageState();

            // Only these three storage states are handled; any other one falls through without
            // creating the directory.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                f.mkdirs();
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                Logger.logError("Cannot access external storage (SD card) - mounted read only!");
                this.state = STATE_ERROR;
                return;
            } else if (Environment.MEDIA_UNMOUNTED.equals(state)) {
                Logger.logError("Cannot access external storage (SD card)!");
                this.state = STATE_ERROR;
                return;
            }
            // The file name uses today's UTC date from the system clock, not the fix time,
            // followed by XCT and the pilot code.
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis(System.currentTimeMillis());
            String baseFilename = String.format(Locale.ENGLISH,
                    "%04d-%02d-%02d-XCT-%s-",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH),
                    pilotCode((String) AppConfig.pilotName.getValue()));
            fileIndex = 1;
            File file;

            // Takes the first unused index from 1: if -01.igc and -02.igc exist, fileIndex becomes
            // 3, which HFDTE also records later.
            while (true) {
                file = new File(f, baseFilename + String.format(Locale.ENGLISH, "%02d.igc", fileIndex));
                if (!file.exists())
                    break;
                fileIndex++;
            }

            filePath = file.getAbsolutePath();

            recordBuffer.crc = -1;
            recordBuffer.count = 0;
            writePos = 0;
            // flush and the record writers such as writeSensorState do nothing unless the state is
            // OPEN.
            this.state = STATE_OPEN;  // needs to be set here
            // -1 tells logFix that the next accepted fix is the first and must write the remaining
            // headers.
            startTime = -1;
            lastTime = -1;
            // The buffers are never flipped, so rewinding to position 0 with the full limit
            // empties them.
            outBuffer.rewind();
            digestBuffer.rewind();
            if (digest != null)
                digest.reset();
            Logger.logInfo(String.format("Creating new tracklog file: %s", filePath));
            // The A record is the first line of the file. firstLineOf keeps setting values to one
            // line, so a newline in a setting cannot start a further record.
            writeDeviceHeaders();
            writeLine("HFPLTPILOTINCHARGE:" + firstLineOf((String) AppConfig.pilotName.getValue()));
            writeLine("HOSITSite:" + (nav.isUnknown ? "?" : nav.name));
            writeLine("HOCCLCOMPETITION CLASS:" + AppConfig.getCompetitionClass());
            writeLine("HFGTYGLIDERTYPE:" + firstLineOf((String) AppConfig.gliderType.getValue()));
            writeLine("HODTM100GPSDATUM:WGS-84");
            writeLine("HFALPALTPRESSURE:ISA");
            writeLine("HFALG:GEO");

        } catch (Exception ex) {
            // state here is the field again, since the local string is out of scope.
            Logger.logErrorWithException("Cannot write tracklog!", ex);
            state = STATE_ERROR;
        }
    }

    public final void writeDeviceHeaders() {
        final DeviceInfo info = SystemInfo.getDeviceInfo();
        // A record built from the Android ID, followed by the recorder type and firmware version
        // headers.
        writeLine(String.format(Locale.ENGLISH, "AXCT%s", info.androidId));
        writeLine(String.format(Locale.ENGLISH,
                "HFFTYFRTYPE:%s",
                info.deviceString));
        writeLine(String.format(Locale.ENGLISH,
                "HFRFWFIRMWAREVERSION:%s",
                SystemInfo.getBelraRoInfo().versionName));

        // The pressure sensor header is written only when the internal barometer exists and is
        // enabled.
        if (TrackService.getInstance().hasBarometer() && (Boolean)AppConfig.useInternalBaro.getValue()) {
            writeLine(String.format(Locale.ENGLISH,
                "HFPRSPRESSALTSENSOR:%s",
                TrackService.getInstance().getBarometerName()));
        }
    }

    /**
     * Builds a three-letter code after removing diacritics by NFD decomposition. With a space
     * after the first char: first letter plus up to two letters after the last space, padded with
     * X, so "Abc Def" gives ADE, "Abc D" ADX, "Abc " AXX. Otherwise the first three chars padded
     * with X: "Ab" gives ABX and "" gives XXX. A name whose only space is at index 0 takes the
     * second branch, so " Ab" gives " AB".
     */
    public static String pilotCode(String pilot) {
        String norm = Normalizer.normalize(pilot, Normalizer.Form.NFD);
        pilot = norm.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        int p = pilot.lastIndexOf(' ');
        if (p > 0) {
            if (pilot.length() >= p + 1 + 2) {
                return pilot.substring(0, 1).toUpperCase()
                        + pilot.substring(p + 1, p + 1 + 2).toUpperCase();
            } else if (pilot.length() == p + 1 + 1) {
                return pilot.substring(0, 1).toUpperCase()
                        + pilot.substring(p + 1, p + 1 + 1).toUpperCase() + "X";
            } else {
                return pilot.substring(0, 1).toUpperCase() + "XX";
            }
        } else {
            if (pilot.length() >= 3) {
                return pilot.substring(0, 3).toUpperCase();
            } else if (pilot.length() == 2) {
                return pilot.toUpperCase() + "X";
            } else if (pilot.length() == 1) {
                return pilot.toUpperCase() + "XX";
            } else {
                return "XXX";
            }
        }
    }

    /**
     * True only with the service running, the internal barometer present and used, no external GPS
     * or barometer, internal GPS NMEA on and a zero rollover shift; writeHeaders stores the result
     * for the FAICIVLCOMPLIANT record.
     */
    public static boolean isRecordingAllowed() {
        return TrackService.getInstance() != null
            && TrackService.getInstance().hasBarometer()
            && (Boolean) AppConfig.useInternalBaro.getValue()
            && !(Boolean) AppConfig.externalGps.getValue()
            && !(Boolean) AppConfig.externalBaro.getValue()
            && (Boolean) AppConfig.internalGpsNmea.getValue()
            && ((Long) AppConfig.rolloverShiftMs.getValue()) == 0;
    }

    // the names the flight model (info.FixProcessor) drives the writer with
    public final void add(SensorsLocation location, boolean force) {
        logFix(location, force);
    }

    public final String finish() {
        return closeTracklog();
    }

    /** Opens the tracklog at takeoff (once). */
    public final synchronized void setTakeoff(Waypoint takeoff) {
        if (state != STATE_OPEN)
            open(takeoff);
    }

    public final Waypoint getTakeoff() {
        return navState;
    }

    /** The path of the open tracklog, null while none is open. */
    public final String getOutput() {
        return state == STATE_OPEN ? filePath : null;
    }

    public final synchronized void logFix(SensorsLocation location, boolean force) {
        // Without force, a fix is logged only if its whole second is later than the last one:
        // after 12.900 s, a fix at 12.999 s is skipped and 13.001 s is written.
        if (state == STATE_OPEN && (force || location.time / 1000 > lastTime / 1000)) {
            if (startTime < 0) {
                startTime = location.time;
                writeHeaders(location);
            }
            lastTime = location.time;
            // Seconds into the UTC day: 45296 gives 12:34:56 in the B record.
            long ts = (location.time / 1000L) % 86400L;
            long gpsAltRaw = Math.round(location.altGps);
            // Without a pressure reading the barometric altitude is written as 0.
            long baroAltRaw = (location.pressure != null)
                    ? Math.round(location.getComputedAltitude()) : 0;
            long gpsAlt = gpsAltRaw;
            long baroAlt = baroAltRaw;
            boolean safeAlts = true;
            // Values are clamped to the five-digit fields, GPS to 0..99999 and baro to
            // -9999..99999. Example: a GPS altitude of -12 is written as 00000, and the raw -12
            // goes into a REPORTEDALT record.
            if (gpsAlt < 0) {
                gpsAlt = 0;
                safeAlts = false;
            } else if (gpsAlt > 99999) {
                gpsAlt = 99999;
                safeAlts = false;
            }
            if (baroAlt < -9999) {
                baroAlt = -9999;
                safeAlts = false;
            } else if (baroAlt > 99999) {
                baroAlt = 99999;
                safeAlts = false;
            }
            PathClipper latlon = new PathClipper(location.coord, true);
            String line = String.format(Locale.ENGLISH,
                "B%02d%02d%02d%s%c%05d%05d%1d%1d",
                ts / 3600,
                (ts / 60) % 60,
                ts % 60,
                latlon.payload,
                location.isValid ? 'A' : 'V',
                baroAlt,
                gpsAlt,
                latlon.left,
                latlon.top
            );
            // The low two bytes of the clipper's right and bottom fields and of each clamped
            // altitude enter the CRC, least significant first, before the line is written.
            recordBuffer.updateCrc(latlon.right & 0xFF);
            recordBuffer.updateCrc((latlon.right >> 8) & 0xFF);
            recordBuffer.updateCrc(latlon.bottom & 0xFF);
            recordBuffer.updateCrc((latlon.bottom >> 8) & 0xFF);
            recordBuffer.updateCrc((int) baroAlt & 0xFF);
            recordBuffer.updateCrc((int) (baroAlt >> 8) & 0xFF);
            recordBuffer.updateCrc((int) gpsAlt & 0xFF);
            recordBuffer.updateCrc((int) (gpsAlt >> 8) & 0xFF);
            writeLine(line);
            if (!safeAlts) {
                // report the original, unclamped altitudes
                writeLxctLine("REPORTEDALT", String.format(Locale.ENGLISH,"GPS:%d, BARO:%d", gpsAltRaw, baroAltRaw), false);
            }
        }
        // When raw GPS logging is enabled this line is added on every call, whether or not a B
        // record was written above.
        if ((Boolean) AppConfig.logRawGps.getValue()) {
            writeLine(String.format(Locale.ENGLISH, "LGP%d,%.10f,%.10f,%.2f,%.3f,%.3f", location.time, location.coord.lon, location.coord.lat,location.altGps,location.speedGps, location.bearingGps));

        }
    }

    /**
     * Writes a line formatted as LXCT record to the Tracklog file
     * @param type LXCT type
     * @param value The value
     * @param isBase64 Should be this coded to Base64?
     */
    public final synchronized void writeLxctLine(String type, String value, boolean isBase64) {
        String header = String.format (Locale.ENGLISH, "LXCT%s ", type);
        // Example: "LXCTDEVICE " is 11 chars, so the value is cut into 65-char pieces, and a
        // 150-char value becomes lines of 65, 65 and 20 chars. An empty value writes no line.
        int len = 76 - header.length();  // header + data is at most 76 characters
        if (isBase64) {
            try {
                // NO_WRAP keeps the Base64 text free of line breaks, so only the chunking below
                // splits it.
                value = Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException ue) {
                Logger.logVerboseWithException("cannot put lxct line", ue);
                return;
            }
        }
        for(int i = 0; i < value.length(); i += len){
            writeLine(header + value.substring(i, Math.min(i + len, value.length())));
        }
    }

    public final synchronized void writeEarthModel(int earthModel) {
        // Inside writeTaskDeclaration the log is already open, because that path runs only from
        // logFix on an open file.
        if (state != STATE_OPEN) return;
        try {
            Logger.logInfo(String.format("Earth model: %s", EarthModel.getName(earthModel)));
            writeLxctLine("EARTHMODEL", EarthModel.getName(earthModel), false);
        } catch (Throwable e) {
            Logger.logVerboseWithException("Error logging earth model", e);
        }
    }


    public final synchronized void writeSystemStats() {
        try {
            final IGCSystemStats stats = new IGCSystemStats();
            stats.stats = SystemInfo.memInfo;
            // Memory info is written as Base64 JSON under the STATS type.
            writeLxctLine("STATS", new Gson().toJson(stats, IGCSystemStats.class), true);
        } catch (Throwable e) {
            Logger.logVerboseWithException("Error logging system stats", e);
        }
    }

    /**
     * Example: "Ab\r\nCd" gives "Ab", and text without line breaks is returned whole.
     */
    public static String firstLineOf(String text) {
        int r = text.indexOf('\r');
        int n = text.indexOf('\n');
        if (r < 0) {
            // r == n == -1 => return all
            // r == -1, n != -1 => return till n
            return n < 0 ? text : text.substring(0, n);
        } else {
            // r != -1, n == -1 => return till r
            // r != -1, n != -1 => return till min (r, n)
            return n < 0 ? text.substring(0, r) : text.substring(0, Math.min(r, n));
        }
    }

    public final synchronized void writeSensorState(String tag) {
        if (state != STATE_OPEN) return;
        try {
            String bar_internal;
            // The record shows the barometer name when the internal barometer is present and used,
            // otherwise "false".
            if (TrackService.getInstance().hasBarometer() && (Boolean)AppConfig.useInternalBaro.getValue()) {
                bar_internal = TrackService.getInstance().getBarometerName();
            } else {
                bar_internal = "false";
            }
            String source = String.format(Locale.ENGLISH,
                "Sensors: %s, external GPS:%s, external baro:%s, internal baro:%s, internal GPS nmea: %s",
                CollectionsKt.joinToString((Iterable) AppConfig.sensors.getValue(), ", ", "", "", -1, "...",
                        null),
                AppConfig.externalGps.getValue(),
                AppConfig.externalBaro.getValue(),
                bar_internal,
                AppConfig.internalGpsNmea.getValue()
            );
            Logger.logInfo(source);
            writeLxctLine(tag, source, false);
        } catch (Throwable e) {
            Logger.logVerboseWithException("Error logging sensor state", e);
        }
    }

    public static void writeSignatureHex(RandomAccessFile out, byte[] signature) throws IOException {
        // Two hex chars per byte plus 'G', CR and LF for each started 32-byte chunk: a 128-byte
        // signature gives 256 + 3 * 4 = 268 bytes in four G lines of 64 digits.
        byte[] hex = new byte[2 * signature.length + 3 * ((signature.length + 31) / 32)];
        int pos = 0;
        for (int i = 0; i < signature.length; i++) {
            if ((i % 32) == 0)
                hex[pos++] = 'G';
            int c = signature[i] & 0xFF;
            int halfb = c >> 4;
            if (halfb < 10) {
                // 48 is the ASCII code of '0' and 65 of 'A', so digits are upper-case hex.
                hex[pos++] = (byte) (48 + halfb);
            } else {
                hex[pos++] = (byte) (65 + halfb - 10);
            }
            halfb = c & 15;
            if (halfb < 10) {
                hex[pos++] = (byte) (48 + halfb);
            } else {
                hex[pos++] = (byte) (65 + halfb - 10);
            }
            if (((i % 32) == 31) || (i == (signature.length - 1))) {
                hex[pos++] = 13;
                hex[pos++] = 10;
            }
        }
        out.write(hex);
    }

    /**
     * Writes the file buffer to the Tracklog file in external storage (SD card)
     */
    public final synchronized void flush() {
        if (state != STATE_OPEN) return;
        IOException ex = null;
        try {
            byte[] signature = null;
            if (signCipher != null) {
                // calculate SHA hash
                try {
                    // Hashing a clone leaves the running digest unfinished, so later flushes keep
                    // extending the hash over the whole file.
                    digest.update(digestBuffer.array(), 0, digestBuffer.position());
                    MessageDigest d = (MessageDigest) digest.clone();
                    byte[] hash = d.digest();
                    signature = signCipher.doFinal(hash);
                } catch (Exception e) {
                    Logger.logVerboseWithException("Cannot compute SHA+RSA digest => no G-Record!", e);
                    // Any signing failure turns signing off for the rest of this run, not only for
                    // this flush.
                    signCipher = null;  // this effectively switches off G-record signing
                }
            }
            // "rws" opens for read and write, creates the file if needed and writes content and
            // metadata synchronously.
            RandomAccessFile out = new RandomAccessFile(filePath, "rws");
            // Seeking to writePos places the new data over the previous signature, so the
            // signature ends up after the last data written.
            out.seek(writePos);
            out.write(outBuffer.array(), 0, outBuffer.position());
            if (signature != null)
                writeSignatureHex(out, signature);
            // The signature length is left out on purpose, so the next flush overwrites it.
            writePos += outBuffer.position();
            outBuffer.rewind();
            digestBuffer.rewind();
            out.close();
            return;
        } catch (IOException e) {
            ex = e;
        }
        Logger.logErrorWithException("Cannot write IGC file!", ex);
    }

    /**
     * Closes the tracklog, writes the closing records and flushes the data to the file system
     * @return the path of the closed file for further use
     */
    public final synchronized String closeTracklog() {
        Logger.logInfo("landed");
        String res = null;
        if (state == STATE_OPEN) {
            // Example: fixes spanning 90000 ms, not more than 120000, get the file deleted unless
            // short logs are kept or landing detection is manual. With no fix logged both times
            // are -1, so the span is 0 and the file is deleted under the same settings.
            if (lastTime - startTime <= 2 * 60 * 1000 && !(Boolean) AppConfig.keepShortTracklogs.getValue()
                && AppConfig.landingDetection.getValue() != LandingDetectionMode.LANDING_MANUAL) {
                // the tracklog is shorter than 2 minutes
                // remove it, it's probably a waste...
                File file = new File(filePath);
                if (file.exists()) {
                    Logger.logInfo(String.format("Removing too short file: %s", filePath));
                    file.delete();
                }
                filePath = null;
            } else {
                // Closing records come last in this order, so the final flush signs all of them
                // together with the track.
                recordBuffer.publishStats();
                writeSystemStats();
                // log rollover shift only if it is set
                if (((Long) AppConfig.rolloverShiftMs.getValue()) != 0) {
                    writeLxctLine("ROLLOVERSHIFTMS", String.valueOf((Long) AppConfig.rolloverShiftMs.getValue()), false);
                }
                writeLxctLine("FAICIVLCOMPLIANT", String.valueOf(faiCompliant), false);
                res = filePath;
                flush();
                new MediaFileScanner(context, filePath);
            }
            Logger.logInfo(String.format("Tracklog file %s closed", filePath));
            // Back to READY, so setTakeoff can open a new file. The method returns the path only
            // for a kept file, and null otherwise.
            state = STATE_READY;
        }
        return res;
    }

    public final synchronized void writeTaskDeclaration(Waypoint nav, SensorsLocation bestLocation) {
        // Declares only the competition task, and only when it is the active one.
        if (TaskManager.active == TaskManager.competition) {
            TaskDefinition task = TaskManager.competition.definition;
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(bestLocation.time);
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            writeEarthModel(task.raceType);
            PathClipper to;
            String name;
            if (nav == null) {
                to = new PathClipper(bestLocation.coord, false);
                name = "?";
            } else {
                to = new PathClipper(nav.coord, false);
                name = nav.isUnknown ? "?" : nav.name;
            }
            // The first C record carries the fix's UTC time as ddMMyyHHmmss, ten zero digits and
            // the turnpoint count, which leaves out start and finish: 5 gates give 03.
            writeLine(String.format(Locale.ENGLISH, "C%s0000000000%02d Competition task",
                    format.format(calendar.getTime()), task.gates.size() - 2));
            // The takeoff is the given waypoint, or the current position named "?" when none is
            // given.
            writeLine(String.format(Locale.ENGLISH, "C%sTAKEOFF %s", to.payload, name));
            for (int i = 0; i < task.gates.size(); i++) {
                WaypointCircle wto = task.gates.get(i);
                Waypoint w = wto.waypoint;
                String desc;
                // The first gate is START, the last FINISH, and all others TURN.
                if (i == 0) {
                    desc = "START";
                } else if (i < task.gates.size() - 1) {
                    desc = "TURN";
                } else {
                    desc = "FINISH";
                }
                writeLine(String.format(Locale.ENGLISH, "C%s%s %s",
                        (new PathClipper(w.coord, false)).payload, desc, w.isUnknown ? "?" : w.name));
            }
            // A fixed landing record with zeroed coordinates ends the declaration.
            writeLine("C0000000N00000000ELANDING");
        }
    }
}
