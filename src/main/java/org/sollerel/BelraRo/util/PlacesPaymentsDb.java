/*
 * Static helpers with no instance state, covering local database work, a compact number codec and
 * navigation maths. Payment rows are read or flagged through short-lived connections opened and
 * closed within one call. The Places table is reloaded through a single shared connection whose
 * lifetime follows a reference count, so every openDatabase needs a later closeDatabase. A text
 * codec packs rows of integers into printable characters and back, with helpers to split a flat
 * list into rows and undo delta encoding. The remaining helpers render QR bitmaps, estimate ground
 * speed and route time under wind, and start a sync task at most once an hour.
 */
package org.sollerel.BelraRo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import geodesy.Geodesy;
import geodesy.LonLat;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.airspace.webservice.AirwebDbHelper;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.navig.WaypointCircle;
import org.sollerel.BelraRo.navig.WaypointManager;

public abstract class PlacesPaymentsDb {
    /**
     * Shared connection handed out by openDatabase; it is null before the first open and again
     * after the count returns to zero.
     */
    public static SQLiteDatabase database;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; the connection is released
     * when it falls back to zero.
     */
    public static int refCount;
    /**
     * Elapsed realtime of the last hourly check; starting at minus one hour makes the first check
     * pass, since -3600000 + 3600000 = 0 is never above the clock.
     */
    public static long lastUpdate = -3600000L;

    /**
     * Flags each given payment as synchronized by setting IsSynchronized to 1 on the row with its
     * id. It uses its own connection, not the shared counted one, and no transaction, so if an
     * update throws, earlier rows stay flagged, later ones are skipped, and the error is only
     * logged.
     */
    public static void markSynchronized(ArrayList list) {
        SQLiteDatabase db = null;
        try {
            db = new AirwebDbHelper(AppConfig.getContext(), 1).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("IsSynchronized", Integer.valueOf(1));
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                db.update("Payments", values,
                        "Id=" + ((DBPayments.Payment) iterator.next()).id, null);
            }
        } catch (SQLException e) {
            Logger.logErrorWithException("DBPayments Cannot update payment", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Must follow an earlier openDatabase; only the call that brings the count to zero closes the
     * connection and clears it, so the next open creates a fresh one.
     */
    public static synchronized void closeDatabase() {
        if (--refCount == 0) {
            database.close();
            database = null;
        }
    }

    /**
     * Creates the shared connection lazily and counts every caller, so concurrent users share one
     * handle; class-level synchronization keeps the count and the handle consistent.
     */
    public static synchronized SQLiteDatabase openDatabase() {
        if (database == null) {
            database = new AirwebDbHelper(AppConfig.getContext(), 2).getWritableDatabase();
        }
        refCount++;
        return database;
    }

    // Decodes a polyline-style string: 5-bit chunks offset by 63, zig-zag signed values.
    public static ArrayList decodeWinch(String s) {
        ArrayList list = new ArrayList<>();
        char[] chars = s.toCharArray();
        long value = 0L;
        int shift = 0;
        for (char ch : chars) {
            // After subtracting 63 each character carries five data bits; a chunk above 31 has the
            // 0x20 continuation bit set, so the value continues in the next character five bits
            // higher.
            long chunk = ch - 63L;
            value |= (chunk & 0x1fL) << shift;
            shift += 5;
            if (chunk <= 31L) {
                // The low bit is the sign: raw 1 gives -1, raw 2 gives 1, and '_' then '@' (chunks
                // 32 and 1) rebuild raw 32, which decodes to 16.
                long decoded = value >>> 1;
                if ((value & 1L) == 1L) {
                    decoded ^= 0xffffffffffffffffL;
                }
                list.add(Integer.valueOf((int) decoded));
                value = 0L;
                shift = 0;
            }
        }
        // A value cut off at the end of the string, with no terminating chunk, is dropped.
        return list;
    }

    // XORs the URL-safe Base64 payload with the key and drops everything from the last '|'.
    public static String decodeXor(String s, String key) {
        // Flag 11 is URL_SAFE | NO_WRAP | NO_PADDING; the key repeats cyclically over the data and
        // must be non-empty, or the modulo throws.
        byte[] data = Base64.decode(s, 11);
        byte[] keyBytes = key.getBytes();
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        // Bytes are turned into text with the platform default charset.
        String text = new String(result);
        int lastIndexOf = text.lastIndexOf(124);
        if (lastIndexOf == -1) {
            return text;
        }
        return text.substring(0, lastIndexOf);
    }

    // Turns delta-encoded rows into absolute values.
    public static void accumulateRows(ArrayList list) {
        // Runs forward from the second row, so each previous row is already absolute when added:
        // rows [1,2],[3,4],[5,6] become [1,2],[4,6],[9,12]. Rows change in place, and each row
        // must be at least as long as the one before it.
        for (int i = 1; i < list.size(); i++) {
            int[] previous = (int[]) list.get(i - 1);
            int[] current = (int[]) list.get(i);
            for (int j = 0; j < previous.length; j++) {
                current[j] += previous[j];
            }
        }
    }

    /**
     * Inverse of decodeWinch: writes every int of every row in order with no row separator, so a
     * reader must know the row width to regroup them with splitRows.
     */
    public static String encodeWinch(ArrayList list) {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            for (int i : (int[]) iterator.next()) {
                // Zig-zag sign folding: 16 becomes 32, and -1 becomes -2 and then 1 after
                // inversion, so small magnitudes of either sign stay short.
                long l = (long) i << 1;
                if (i < 0) {
                    l ^= 0xffffffffffffffffL;
                }
                if (l == 0L) {
                    builder.append('?');
                } else {
                    // Emits the low five bits first, with 0x20 marking more to come: 32 gives '_'
                    // then '@'.
                    for (; l > 31L; l >>>= 5) {
                        builder.append((char) (int) ((0x1fL & l | 0x20L) + 63L));
                    }
                    builder.append((char) (int) (l + 63L));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Returns a black-on-white QR bitmap sized from the encoded matrix, or null if encoding fails;
     * an IllegalArgumentException is swallowed silently while a WriterException is logged.
     */
    public static Bitmap createQrCode(int size, String s) {
        BitMatrix matrix;
        try {
            HashMap map = new HashMap<>();
            map.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            matrix = new QRCodeWriter().encode(s, BarcodeFormat.QR_CODE, size, size, map);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (WriterException e) {
            Logger.log(5, null, "QR code", e);
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // -16777216 is opaque black (0xFF000000) and -1 is opaque white in ARGB.
                pixels[offset + x] = matrix.get(x, y) ? -16777216 : -1;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // Ground speed along the course for the given air speed and wind; NaN when the wind cannot be compensated.
    public static double groundSpeed(double course, double airSpeed, PressureInfo wind) {
        // With no usable wind direction or speed, ground speed falls back to the air speed.
        if (!Double.isNaN(wind.direction)) {
            double windSpeed = wind.speed;
            if (!Double.isNaN(windSpeed)) {
                // Adding 180 turns the direction the wind blows from into the direction it blows
                // toward; cos is that direction's share along the course, with angles in degrees.
                double cos = Math.cos((wind.direction + 180.0 - course) * Math.PI / 180.0);
                // Equals airSpeed² − windSpeed²·sin², the square of the along-course air speed
                // left after heading into the crosswind; air 10 with a crosswind of 12 gives 100 −
                // 144, so negative.
                double discriminant = (cos * cos - 1.0) * (windSpeed * windSpeed) + airSpeed * airSpeed;
                if (discriminant < 0.0) {
                    return Double.NaN;
                }
                // Air 10 with a 5 tailwind gives 5 + 10 = 15, and with a 5 crosswind √75 ≈ 8.66; a
                // headwind stronger than the air speed yields a negative result.
                return windSpeed * cos + Math.sqrt(discriminant);
            }
        }
        return airSpeed;
    }

    /**
     * Sums leg times from the start point through each waypoint center in list order; each center
     * becomes the start of the next leg.
     */
    public static double computeEta(LonLat from, List list, double speed, PressureInfo wind) {
        // An empty route gives NaN, not zero.
        if (list.size() == 0) {
            return Double.NaN;
        }
        double total = 0.0;
        for (WaypointCircle waypoint : (List<WaypointCircle>) list) {
            LonLat center = waypoint.center;
            double bearing = Geodesy.distance(from, center, 2);
            double distance = Geodesy.bearing(from, center, 2);
            double legSpeed = groundSpeed(bearing, speed, wind);
            double time;
            // A zero or negative ground speed is handled the same as wind that cannot be
            // compensated.
            if (legSpeed > 0.0) {
                time = distance / legSpeed;
            } else {
                time = Double.NaN;
            }
            // One bad leg makes the whole estimate NaN rather than a partial sum.
            if (Double.isNaN(time)) {
                return Double.NaN;
            }
            total += time;
            from = center;
        }
        return total;
    }

    /**
     * Reads every payment ordered by Id and writes each one to the debug log; nothing is returned.
     */
    public static void logAllPayments(Context context) {
        SQLiteDatabase db = null;
        try {
            db = new AirwebDbHelper(context, 1).getReadableDatabase();
            Cursor cursor = db.query("Payments",
                    new String[]{"Id", "PurchaseTime", "PriceEurCent", "ProductId", "OrderId", "PurchaseToken",
                    "PurchaseContext", "IsSynchronized"}, null, null, null, null, "Id");
            // Moves to the first row before testing isAfterLast; an empty table is after-last at
            // once, so the loop body never runs.
            cursor.moveToNext();
            while (!cursor.isAfterLast()) {
                DBPayments.Payment payment = new DBPayments.Payment();
                payment.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                // Stored in seconds, held in milliseconds.
                payment.purchaseTime = cursor.getLong(cursor.getColumnIndexOrThrow("PurchaseTime")) * 1000L;
                payment.priceEurCent = cursor.getInt(cursor.getColumnIndexOrThrow("PriceEurCent"));
                payment.productId = cursor.getString(cursor.getColumnIndexOrThrow("ProductId"));
                payment.orderId = cursor.getString(cursor.getColumnIndexOrThrow("OrderId"));
                payment.purchaseToken = cursor.getString(cursor.getColumnIndexOrThrow("PurchaseToken"));
                payment.purchaseContext = cursor.getString(cursor.getColumnIndexOrThrow("PurchaseContext"));
                payment.isSynchronized = cursor.getInt(cursor.getColumnIndexOrThrow("IsSynchronized")) != 0;
                Logger.logDebugTagged("LocalPayment", payment.toString());
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            Logger.logErrorWithException("DBPayments Cannot get all payments", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // Groups a flat list into rows of the given width; an incomplete last row is dropped.
    public static ArrayList splitRows(int width, ArrayList list) {
        // Width 3 with 7 values gives two rows of three and drops the seventh value; each stored
        // row is a fresh array.
        ArrayList rows = new ArrayList<>();
        int[] row = new int[width];
        for (int i = 0; i < list.size(); i++) {
            int column = i % width;
            row[column] = (Integer) list.get(i);
            if (column == width - 1) {
                rows.add(row);
                row = new int[width];
            }
        }
        return rows;
    }

    /**
     * Throttles sync to once per hour of elapsed realtime. The timestamp advances even when bit 0
     * of syncFlags is clear, so the next attempt waits another hour either way; any Throwable is
     * logged, never passed on.
     */
    public static void checkPeriodicUpdate() {
        try {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (lastUpdate + 3600000L <= elapsedRealtime) {
                lastUpdate = elapsedRealtime;
                if ((((Integer) AppConfig.syncFlags.getValue()).intValue() & 1) != 0) {
                    new PeriodicSyncTask().execute(new Void[0]);
                }
            }
        } catch (Throwable e) {
            Logger.logErrorException(e);
        }
    }

    /**
     * Replaces the Places table with the bundled initial set unless force is false and the table
     * already has rows.
     */
    public static final void loadInitialPlaces(boolean force) {
        SQLiteDatabase db = openDatabase();
        try {
            if (!force) {
                Cursor cursor = db.query("Places", new String[]{"count(*)"}, null, null, null, null,
                        null);
                cursor.moveToNext();
                int count = cursor.getInt(0);
                cursor.close();
                // This early return still runs the finally block but skips the navigator reset
                // below.
                if (count > 0) {
                    return;
                }
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            String[][] chunks = {initialPlacesHead(), initialPlacesMiddle(), initialPlacesTail()};
            for (int i = 0; i < 3; i++) {
                int length = chunks[i].length;
            }
            // The delete and every insert share one transaction, which is committed by
            // endTransaction after being marked successful.
            db.beginTransaction();
            Logger.logInfo("Deleting contents of PLACES.");
            db.execSQL("delete from places");
            Logger.logInfo("Inserting initial set of places into database.");
            for (int i = 0; i < 3; i++) {
                String[] places = chunks[i];
                int length = places.length;
                for (int j = 0; j < length; j++) {
                    // Each asset line is spliced verbatim into the VALUES list, so it must be a
                    // complete SQL value list in the seven-column order named here.
                    db.execSQL("insert into Places(Type,Size,Lon,Lat,Alt,Name,Country) values ("
                            + places[j] + ")");
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            String s = String.format("Insert done in %dms",
                    Long.valueOf(SystemClock.elapsedRealtime() - elapsedRealtime));
            Logger.logInfo(s);
        } catch (Exception e) {
            Logger.logErrorException(e);
        } finally {
            closeDatabase();
        }
        // Reached after any load attempt that passed the count check, successful or not; marks the
        // navigator's position unknown and increments its version counter.
        WaypointManager manager = TrackService.fixProcessor.navigator;
        manager.positionKnown = false;
        manager.version++;
    }

    // The initial set of places ships as the asset initial_places.txt: one row of the Places
    // table a line, as SQL values "Type,Size,Lon,Lat,Alt,'Name','Country'"; loadInitialPlaces
    // inserts it in three parts (head, middle, tail).
    static String[] initialPlacesHead() throws java.io.IOException {
        return initialPlacesPart(0);
    }

    static String[] initialPlacesMiddle() throws java.io.IOException {
        return initialPlacesPart(1);
    }

    static String[] initialPlacesTail() throws java.io.IOException {
        return initialPlacesPart(2);
    }

    /**
     * Reads the whole asset on each call, trimming lines and skipping blank ones, then returns the
     * requested third.
     */
    private static String[] initialPlacesPart(int part) throws java.io.IOException {
        ArrayList<String> rows = new ArrayList<>();
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
                AppConfig.getContext().getAssets().open("initial_places.txt"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    rows.add(line.trim());
                }
            }
        }
        // The part size rounds up: 10 rows give slices [0,4), [4,8) and [8,10), while 2 rows give
        // one row to each of the first two parts and an empty tail; clamping keeps every slice in
        // range.
        int third = (rows.size() + 2) / 3;
        int from = Math.min(rows.size(), part * third);
        int to = Math.min(rows.size(), from + third);
        return rows.subList(from, to).toArray(new String[0]);
    }
}
