package org.sollerel.BelraRo.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Toast;

import geodesy.BoundingBox;
import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;

import java.util.List;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.navig.ItemFilter;
import org.sollerel.BelraRo.navig.Waypoint;

/**
 * Short messages to the user (toasts), from any thread; bitmaps of drawable resources; places of
 * the places database (PlacesPaymentsDb) near a position; the sun's direction.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** Shows text as a toast; a long one when longDuration (warnings). */
    public static void showMessage(final Context ctx, final String text, final boolean longDuration) {
        if (ctx == null || text == null)
            return;
        // The application context keeps the toast from holding on to an activity. It falls back to
        // ctx when there is none.
        final Context appCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Runnable show = () -> Toast.makeText(appCtx, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        // Toasts are shown on the main thread: run at once when already there, posted from any
        // other thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            new Handler(Looper.getMainLooper()).post(show);
    }

    public static void showMessage(Context ctx, int resId, boolean longDuration) {
        // With a null ctx nothing is shown and the string is not looked up.
        if (ctx != null)
            showMessage(ctx, ctx.getString(resId), longDuration);
    }

    public static void showMessage(Context ctx, String text) {
        showMessage(ctx, text, false);
    }

    public static void showToast(Context ctx, String text) {
        showMessage(ctx, text, false);
    }

    private static final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    /** The bitmap of a drawable resource of the app, decoded once. */
    public static synchronized Bitmap getBitmap(int resId) {
        // One cache serves all threads, hence synchronized. Each resource is decoded once.
        Bitmap b = bitmaps.get(resId);
        if (b == null) {
            b = BitmapFactory.decodeResource(AppConfig.getContext().getResources(), resId);
            // A failed decode (null) is not cached, so it is tried again on the next call.
            if (b != null)
                bitmaps.put(resId, b);
        }
        return b;
    }

    // ---- places database (table Places: Type 1 = takeoff, 2 = city) ----

    private static final String[] PLACE_COLUMNS = {"Type", "Size", "Lon", "Lat", "Alt", "Name", "Country"};

    private static Waypoint place(Cursor c) {
        return Waypoint.createPlace(c.getString(5), c.getInt(0), c.getInt(1), c.getString(6),
                new LonLat(c.getDouble(2), c.getDouble(3)), c.getDouble(4));
    }

    /** The nearest place of the type within maxMeters of the position, or null. */
    public static Waypoint nearestWaypoint(LonLat pos, double maxMeters, int placeType) {
        // a box of maxMeters around the position (1 degree of latitude = 111 km)
        double dLat = maxMeters / 111000.0;
        // The longitude span widens by 1 / cos(latitude): at 60 degrees a box 0.1 degree high is
        // 0.2 wide. The 0.01 floor keeps it finite near the poles.
        double dLon = dLat / Math.max(0.01, Math.cos(Math.toRadians(pos.lat)));
        SQLiteDatabase db = PlacesPaymentsDb.openDatabase();
        try (Cursor c = db.query("Places", PLACE_COLUMNS, "Type=? AND Lon BETWEEN ? AND ? AND Lat BETWEEN ? AND ?",
                new String[]{String.valueOf(placeType), String.valueOf(pos.lon - dLon), String.valueOf(pos.lon + dLon),
                        String.valueOf(pos.lat - dLat), String.valueOf(pos.lat + dLat)}, null, null, null)) {
            Waypoint best = null;
            // Starting at maxMeters drops places in the box's corners that lie farther than
            // maxMeters. On equal distance the later row wins.
            double bestDistance = maxMeters;
            while (c.moveToNext()) {
                LonLat p = new LonLat(c.getDouble(2), c.getDouble(3));
                // Geodesy.bearing gives the distance in meters
                double d = Geodesy.bearing(pos, p, 1);
                if (d <= bestDistance) {
                    bestDistance = d;
                    best = place(c);
                }
            }
            return best;
        } finally {
            // try-with-resources closes the cursor before this runs. The database is closed even
            // when the query throws.
            PlacesPaymentsDb.closeDatabase();
        }
    }

    public static Waypoint findNearestWaypoint(LonLat pos, double maxMeters, int placeType) {
        return nearestWaypoint(pos, maxMeters, placeType);
    }

    /** Adds to the list every place lying in the (planar) bounding box that the filter accepts. */
    public static void collectMatching(BoundingBox box, ItemFilter filter, List list) {
        SQLiteDatabase db = PlacesPaymentsDb.openDatabase();
        // Every row is read and tested here in planar coordinates, and the box edges count as
        // inside.
        try (Cursor c = db.query("Places", PLACE_COLUMNS, null, null, null, null, null)) {
            while (c.moveToNext()) {
                PlanarPoint p = new LonLat(c.getDouble(2), c.getDouble(3)).toPlanar();
                if (p.x < box.minX || p.x > box.maxX || p.y < box.minY || p.y > box.maxY)
                    continue;
                Waypoint wp = place(c);
                // A null filter takes every place in the box.
                if (filter == null || filter.accept(wp))
                    list.add(wp);
            }
        } finally {
            PlacesPaymentsDb.closeDatabase();
        }
    }

    // ---- the sun ----

    /** Azimuth (degrees from north) and elevation (degrees) of the sun at the last updateSun. */
    public static double sunAzimuth = Double.NaN;
    /**
     * Both are NaN until the first updateSun, so readers should test them with Double.isNaN.
     */
    public static double sunElevation = Double.NaN;
    /** Time (ms) of the last updateSun, 0 before the first. */
    public static long lastSunUpdate;

    /** Computes the sun's azimuth and elevation seen from lon/lat at the time (ms since 1970, UTC). */
    public static void updateSun(double lon, double lat, long time) {
        // d counts days, with fractions, from an epoch: time 0 gives 2440587.5 - 2451545.0 =
        // -10957.5.
        double d = time / 86400000.0 + 2440587.5 - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l));
        double dec = Math.asin(Math.sin(e) * Math.sin(l));
        double gmst = 18.697374558 + 24.06570982441908 * d;
        // gmst in hours times 15 degrees per hour, plus the longitude, less ra, gives h in
        // radians.
        double h = Math.toRadians(gmst * 15.0 + lon) - ra;
        double phi = Math.toRadians(lat);
        sunElevation = Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(h)));
        double az = Math.toDegrees(Math.atan2(-Math.sin(h), Math.tan(dec) * Math.cos(phi) - Math.sin(phi) * Math.cos(h)));
        // atan2 gives -180..180, and this maps it to 0..360, so -90 becomes 270.
        sunAzimuth = (az + 360.0) % 360.0;
    }
}
