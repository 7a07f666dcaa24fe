package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.prinevel.a1_2;
import net.prinevel.i1_2;
import net.prinevel.n1_2;

import chrono.SunsetFunction;
import chrono.TimeInstant;
import org.sollerel.BelraRo.util.UnitFormatter;
import functions.IndexedFunction;
import geodesy.LonLat;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;
import app.widget.settings.ContactSetting;
import app.widget.settings.TimeIntervalSetting;
import solar.SunLocation;
import app.widget.draw.ColorKind;
import timeformat.TimeFormatter;
import timeformat.TimeFormatterBuilder;
import org.sollerel.BelraRo.events.DebugFlags;

public class WSunset extends ValueWidget {
    public ContactSetting relativeSetting;
    public TimeIntervalSetting showBeforeSetting;
    public net.prinevel.t0_2 sunsetTime;
    public SunsetFunction sunsetFunction;
    public final TimeFormatter timeFormatter;
    public long lastUpdateTime;
    public int sunMode;

    public WSunset(Context context) {
        this(context, R.string.wSunsetTitle);
    }

    public WSunset(Context context, int title) {
        super(context, title);
        Locale locale = Locale.getDefault();
        net.prinevel.tz.h_2 tz = net.prinevel.tz.l_2.w().j();
        int flags = TimeFormatter.defaultFlags;
        TimeFormatterBuilder patternBasedBuilder = new TimeFormatterBuilder(net.prinevel.t0_2.a0, locale);
        TimeFormatter.addPattern(patternBasedBuilder, "HH:mm");
        TimeFormatter timeFormatter;
        try {
            timeFormatter = patternBasedBuilder.build().withTimezone(net.prinevel.tz.l_2.u(tz));
        } catch (IllegalStateException ise) {
            throw new IllegalArgumentException(ise);
        }
        this.timeFormatter = timeFormatter;
        this.lastUpdateTime = 0L;
        this.sunMode = 1;
    }

    @Override
    public final ArrayList getDefaultSettings() {
        ArrayList settings = super.getDefaultSettings();
        int[] labels = {R.string.wsSunsetAbsolute, R.string.wsSunsetRelative};
        ContactSetting relative = new ContactSetting("relative", R.string.wsSunsetTimeDisplay, 0, labels, TimeMode.ABSOLUTE_TIME);
        this.relativeSetting = relative;
        settings.add(relative);
        TimeIntervalSetting showBefore = new TimeIntervalSetting("showBefore", R.string.wsSunsetShowBefore, 0, new int[]{0, 900000, 1800000, 3600000, 7200000}, R.string.wsSunsetShowBeforeAlways);
        this.showBeforeSetting = showBefore;
        settings.add(showBefore);
        return settings;
    }

    @Override
    public ColoredValue getValue() {
        SensorsLocation loc = AppState.currentLocation();
        if (loc == null) {
            return null;
        }
        long now = SystemClock.elapsedRealtime();
        // recompute the sunset at most every 5 minutes
        if (now - this.lastUpdateTime > 300000L) {
            LonLat c = loc.coord;
            SunLocation sunLocation = SunLocation.of(c.lat, c.lon);
            if (this.sunMode == 2) {
                this.sunsetFunction = sunLocation.toCalculator();
            } else {
                this.sunsetFunction = new IndexedFunction(7, sunLocation);
            }
            a1_2 today = a1_2.a0();
            this.sunsetTime = (net.prinevel.t0_2) this.sunsetFunction.apply(today);
            this.lastUpdateTime = now;
        }
        if (this.sunsetTime != null) {
            TimeInstant currentTime = n1_2.d.b();
            net.prinevel.t0_2 sunset = this.sunsetTime;
            TimeUnit unit = TimeUnit.MINUTES;
            long diff = currentTime.durationUntil(sunset, unit);
            int showBefore = this.showBeforeSetting.value;
            if (showBefore > 0 && 60000L * diff > showBefore) {
                return null;
            }
            ColorKind color = diff < 0 ? ColorKind.RED : diff <= 30 ? ColorKind.ORANGE : ColorKind.NORMAL;
            if (this.relativeSetting.selectedValue == TimeMode.RELATIVE_TIME) {
                if (diff >= 0) {
                    return new ColoredValue(UnitFormatter.fromText(String.format("+%d:%02d", Long.valueOf(diff / 60), Long.valueOf(diff % 60))), color);
                }
                if (loc.isReal && DebugFlags.recording) {
                    return new ColoredValue(UnitFormatter.fromText("GAME OVER"), color);
                }
                // sunset already passed: count down to tomorrow's sunset
                a1_2 tomorrow = (a1_2) a1_2.a0().J(1L, net.prinevel.m_2.DAYS);
                SunsetFunction sunsetFunction = this.sunsetFunction;
                tomorrow.z();
                long adjusted = currentTime.durationUntil((net.prinevel.t0_2) sunsetFunction.apply(tomorrow), unit);
                return new ColoredValue(UnitFormatter.fromText(String.format("+%d:%02d", Long.valueOf(adjusted / 60), Long.valueOf(adjusted % 60))), color);
            }
            net.prinevel.t0_2 sunsetMoment = this.sunsetTime;
            net.prinevel.tz.l_2 zone = net.prinevel.tz.l_2.w();
            net.prinevel.tz.p_2 offset = zone.l(sunsetMoment);
            // a leap second needs an offset in full minutes to be shown as local time
            if (sunsetMoment.U() && (offset.h != 0 || Math.abs(offset.e) % 60 % 60 != 0)) {
                String message = "Leap second can only be represented  with timezone-offset in full minutes: " + offset;
                throw new IllegalArgumentException(message);
            }
            i1_2.N(sunsetMoment, offset);
            net.prinevel.tz.h_2 zoneId = zone.j();
            String text = this.timeFormatter.withTimezone(net.prinevel.tz.l_2.u(zoneId)).format(sunsetMoment);
            return new ColoredValue(UnitFormatter.fromText(text), color);
        }
        return null;
    }
}
