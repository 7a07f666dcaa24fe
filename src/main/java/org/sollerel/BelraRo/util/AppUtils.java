/*
 * Static helpers shared across the app, none keeping state apart from the cache map at the end.
 * They cover hashing text to hex SHA-1, filling a Gson object from another, lookups over parallel
 * string arrays, HTML to Spanned, deferred spinner listeners, UTC time formatting, the
 * battery-optimization exemption request, lenient number and coordinate parsing, and reading a
 * bounded amount of text from a Uri. Failures in parsing and reading are turned into NaN, a
 * default or null rather than thrown.
 */
package org.sollerel.BelraRo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AndroidRuntimeException;
import android.widget.AdapterView;
import android.widget.Spinner;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.sollerel.BelraRo.config.AppConfig;

public abstract class AppUtils {

    //
    // Utility functions
    //

    public static String sha1Hex(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Each digest byte becomes two lowercase hex digits, high nibble first, so SHA-1's 20
        // bytes give 40 characters; the mask after the shift drops the sign bits that byte-to-int
        // promotion adds, so byte 0xA3 yields 'a' then '3'.
        MessageDigest m = MessageDigest.getInstance("SHA-1");
        m.update(s.getBytes("UTF-8"));
        byte[] digest = m.digest();

        StringBuffer hexString = new StringBuffer(2*digest.length);
        for(int i = 0; i < digest.length; i++) {
            int hi = (digest[i] >>> 4) & 0x0F;
            if (hi <= 9)
                hexString.append((char)(hi + '0'));
            else
                hexString.append((char)(hi - 10 + 'a'));
            int lo = digest[i] & 0x0F;
            if (lo <= 9)
                hexString.append((char)(lo + '0'));
            else
                hexString.append((char)(lo - 10 + 'a'));
        }
        return hexString.toString();
    }

    /**
     * Only keys that base lacks are copied; where both have a key, base's value wins.
     */
    public static void mergeMissing(com.google.gson.JsonObject base, com.google.gson.JsonObject other) {
        for (String key: other.keySet())
            if (!base.has(key))
                base.add(key, other.get(key));
    }

    /**
     * Returns the entry of values at the first index where cmps matches value, or "" when nothing
     * matches or values is shorter than that index; a null value matches nothing.
     */
    public static String valueFor(String value, String[] values, String[] cmps) {
        for (int i = 0; i < cmps.length; i++)
            if (cmps[i].equals(value))
                return i < values.length ? values[i] : "";
        return "";
    }

    /**
     * First matching index wins; indexOf passes -1 as the default.
     */
    public static int indexOrDefault(int _default, String value, String[] cmps) {
        for (int i = 0; i < cmps.length; i++)
            if (cmps[i].equals(value))
                return i;
        return _default;
    }

    public static int indexOf(String value, String[] cmps) {
        return indexOrDefault(-1, value, cmps);
    }


    //
    //
    // Android utils
    //
    //

    public static Spanned toSpanned(String value) {
        // Null gives an empty span; on Android N and later the legacy-mode flag is passed, older
        // releases only have the one-argument overload.
        if (value == null) {
            return new SpannableString("");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(value);
        }
    }

    public static void setSelectionListener(final Spinner spinner, final AdapterView.OnItemSelectedListener listener) {
        // Clearing takes effect at once, with no posting, so the old listener stops immediately.
        if (listener == null) {
            spinner.setOnItemSelectedListener(null);
        } else {
            // Attach the listener only after the spinner has processed pending layout
            spinner.post(() -> spinner.setOnItemSelectedListener(listener));
        }
    }

    //
    //
    // Date and time utils
    //
    //

    public static GregorianCalendar utcCalendar(final long millis) {
        // Round to whole seconds
        long roundedMillis = Math.round(millis / 1000.) * 1000;

        // After the rounding above, 1499 ms becomes 1000 and 1500 becomes 2000, while -1500 gives
        // -1.5, which Math.round takes to -1, so -1000.
        final TimeZone tzUTC = TimeZone.getTimeZone("GMT");
        final GregorianCalendar res = new GregorianCalendar(tzUTC);
        res.setTimeInMillis(roundedMillis);
        return res;
    }

    public static String formatUtc(long millis) {
        Calendar cal = utcCalendar(millis);
        // The formatter needs its own GMT zone, otherwise SimpleDateFormat prints in the device
        // zone; the English locale keeps the digits ASCII.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return fmt.format(cal.getTime()) + " UTC";
    }

    /**
     * Asks for this package to be exempted directly; if no activity handles that intent it opens
     * the general settings list instead. It returns false only when the fallback fails too, and
     * the user's answer comes back through the activity's result callback under code.
     */
    public static boolean requestIgnoreBatteryOptimization(Activity activity, int code) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + AppConfig.appContext().getPackageName()));
        try {
            activity.startActivityForResult(intent, code);
        }
        catch (ActivityNotFoundException e) {
            // Only this fallback also catches AndroidRuntimeException; one from the first attempt
            // propagates to the caller.
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            try {
                activity.startActivityForResult(intent, code);
            }
            catch (ActivityNotFoundException eactivity) {
                Logger.logVerboseException(eactivity);
                return false;
            }
            catch (AndroidRuntimeException eruntime) {
                Logger.logVerboseException(eruntime);
                return false;
            }
        }
        return true;
    }


    public static double parseDoubleOrNaN(String x) {
        double res;
        try {
            res = Double.parseDouble(x);
        }
        catch (NumberFormatException e) {
            res = Double.NaN;
        }
        return res;
    }

    public static int parseIntOrDefault(int def, String x) {
        int res;
        try {
            res = Integer.parseInt(x, 10);
        }
        catch (NumberFormatException e) {
            res = def;
        }
        return res;
    }

    /**
     * Reads degrees followed by two-digit whole minutes and a fraction, as in "4807.038": dot is
     * 4, minutes parse "07.038" to 7.038, degrees are 48, giving 48 + 7.038/60 = 48.1173.
     */
    public static double parseCoordinate(String s) {
        int dot = s.indexOf('.');
        // The dot must sit at index 4 or later, so at least two degree digits are required; with
        // no dot indexOf gives -1 and this returns NaN.
        if (dot - 2 < 2)
            return Double.NaN;
        double mins = parseDoubleOrNaN(s.substring(dot - 2));
        int degs = parseIntOrDefault(-1, s.substring(0, dot - 2));
        if (Double.isNaN(mins) || degs == -1)
            return Double.NaN;
        return (double) degs + mins / 60;
    }

    /**
     * Returns the whole text decoded as UTF-8, or null when the stream can't be opened, reading
     * fails or the size limit is passed; every failure is logged.
     */
    public static String readLimitedText(Context context, Uri uri, int limit) {
        try {
            ContentResolver cr = context.getContentResolver();
            InputStream is;
            // A Uri without a scheme is read as a plain file path; others go through the content
            // resolver.
            if (uri.getScheme() == null) {
                // Convert possibly a normal file path (can that still happen?)
                is = new FileInputStream(new File(uri.getPath()));
            } else {
                is = cr.openInputStream(uri);
            }
            if (is == null) {
                Logger.logError("Could not open stream: "+uri.toString());
                return null;
            }

            char[] buffer = new char[4096];
            Reader r = new InputStreamReader(is, "UTF-8");
            StringWriter sw = new StringWriter();
            int n;
            int tot = 0;
            while ((n = r.read(buffer)) != -1) {
                tot += n;
                // The limit counts decoded chars, not bytes, and is checked before writing, so the
                // result never exceeds it; with a limit of 0 only empty content succeeds.
                if (tot > limit) {
                    throw new IOException("Navigation file excceeded size limit.");
                }
                sw.write(buffer, 0, n);
            }
            is.close();
            return sw.toString();
        } catch (IOException e) {
            Logger.logVerboseException(e);
            return null;
        }
    }

    /**
     * A process-wide raw map; HashMap is not synchronized, so use from several threads needs
     * outside locking.
     */
    public static final HashMap cache = new HashMap();
}
