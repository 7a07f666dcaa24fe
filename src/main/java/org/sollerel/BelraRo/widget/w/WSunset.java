/*
 * Shows the sunset at the current fix, either as local clock time or as hours and minutes
 * remaining, colored by how near it is. The sunset instant is cached and recomputed only after
 * five minutes of elapsed realtime. sunMode chooses the civil calculator when it is 2 and the
 * official one otherwise. The show-before setting hides the value until sunset is within the
 * chosen interval.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.os.SystemClock;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Locale;

import org.sollerel.BelraRo.util.UnitFormatter;
import geodesy.LonLat;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;
import app.widget.settings.ContactSetting;
import app.widget.settings.TimeIntervalSetting;
import org.sollerel.BelraRo.widget.helper.SunsetCalculator;
import app.widget.draw.ColorKind;
import org.sollerel.BelraRo.events.DebugFlags;

public class WSunset extends ValueWidget {
    public ContactSetting relativeSetting;
    public TimeIntervalSetting showBeforeSetting;
    /**
     * Null when the calculator gives no sunset for the day, in which case getValue returns null.
     */
    public Instant sunsetTime;
    public SunsetCalculator sunsetFunction;
    public final DateTimeFormatter timeFormatter;
    /**
     * Elapsed-realtime milliseconds of the last computation; it starts at 0.
     */
    public long lastUpdateTime;
    /**
     * 1 by default; the value 2 selects the civil calculator.
     */
    public int sunMode;

    public WSunset(Context context) {
        this(context, R.string.wSunsetTitle);
    }

    public WSunset(Context context, int title) {
        super(context, title);
        Locale locale = Locale.getDefault();
        this.timeFormatter = DateTimeFormatter.ofPattern("HH:mm", locale);
        this.lastUpdateTime = 0L;
        this.sunMode = 1;
    }

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList settings = super.createDefaultSettings();
        // Label order matches the two modes, absolute first, with absolute time as the default.
        int[] labels = {R.string.wsSunsetAbsolute, R.string.wsSunsetRelative};
        ContactSetting relative = new ContactSetting("relative", R.string.wsSunsetTimeDisplay, 0, labels, TimeMode.ABSOLUTE_TIME);
        this.relativeSetting = relative;
        settings.add(relative);
        // Intervals in milliseconds are 0 (labelled always), 15 minutes, 30 minutes, 1 hour and 2
        // hours.
        TimeIntervalSetting showBefore = new TimeIntervalSetting("showBefore", R.string.wsSunsetShowBefore, 0, new int[]{0, 900000, 1800000, 3600000, 7200000}, R.string.wsSunsetShowBeforeAlways);
        this.showBeforeSetting = showBefore;
        settings.add(showBefore);
        return settings;
    }

    @Override
    public ColoredValue getValue() {
        SensorsLocation loc = info.getCurrentFix();
        if (loc == null) {
            return null;
        }
        long now = SystemClock.elapsedRealtime();
        // recompute the sunset at most every 5 minutes
        if (now - this.lastUpdateTime > 300000L) {
            LonLat c = loc.coord;
            if (this.sunMode == 2) {
                this.sunsetFunction = new SunsetCalculator(c.lat, c.lon, SunsetCalculator.CIVIL);
            } else {
                this.sunsetFunction = new SunsetCalculator(c.lat, c.lon, SunsetCalculator.OFFICIAL);
            }
            // Today's date is taken in UTC and passed to the calculator.
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            this.sunsetTime = this.sunsetFunction.apply(today);
            this.lastUpdateTime = now;
        }
        if (this.sunsetTime != null) {
            Instant currentTime = Instant.now();
            Instant sunset = this.sunsetTime;
            ChronoUnit unit = ChronoUnit.MINUTES;
            // Whole minutes from now to sunset, truncated; the value is negative once sunset has
            // passed.
            long diff = unit.between(currentTime, sunset);
            int showBefore = this.showBeforeSetting.value;
            // For example, with 1800000 (30 minutes) chosen and 45 minutes left, 2700000 exceeds
            // it and the widget hides. A setting of 0 never hides.
            if (showBefore > 0 && 60000L * diff > showBefore) {
                return null;
            }
            // Past sunset is red, up to 30 minutes left is orange, and anything later is normal.
            ColorKind color = diff < 0 ? ColorKind.RED : diff <= 30 ? ColorKind.ORANGE : ColorKind.NORMAL;
            if (this.relativeSetting.name2 == TimeMode.RELATIVE_TIME) {
                if (diff >= 0) {
                    // For example, 95 minutes gives "+1:35".
                    return new ColoredValue(UnitFormatter.fromText(String.format("+%d:%02d", Long.valueOf(diff / 60), Long.valueOf(diff % 60))), color);
                }
                // After sunset, a real fix while recording shows "GAME OVER" instead of a
                // countdown.
                if (loc.isReal && DebugFlags.recording) {
                    return new ColoredValue(UnitFormatter.fromText("GAME OVER"), color);
                }
                // sunset already passed: count down to tomorrow's sunset
                LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1L);
                // Tomorrow uses the same calculator. If it gives no sunset the widget hides, and
                // the color stays red from the negative difference.
                SunsetCalculator sunsetFunction = this.sunsetFunction;
                Instant tomorrowSunset = sunsetFunction.apply(tomorrow);
                if (tomorrowSunset == null) {
                    return null;
                }
                long adjusted = unit.between(currentTime, tomorrowSunset);
                return new ColoredValue(UnitFormatter.fromText(String.format("+%d:%02d", Long.valueOf(adjusted / 60), Long.valueOf(adjusted % 60))), color);
            }
            Instant sunsetMoment = this.sunsetTime;
            ZoneId zoneId = ZoneId.systemDefault();
            // Absolute mode formats today's sunset instant as HH:mm in the device's time zone.
            String text = this.timeFormatter.withZone(zoneId).format(sunsetMoment);
            return new ColoredValue(UnitFormatter.fromText(text), color);
        }
        return null;
    }
}
