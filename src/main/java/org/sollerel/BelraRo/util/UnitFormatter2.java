/*
 * Turns numbers, durations, times of day, byte counts, bearings and coordinates into display text
 * for the app's widgets. The static formatter fields are built once when the class loads, and the
 * second group of fields only aliases those same instances under the names callers use, so several
 * names share one object. The localized unit words and compass points live in static arrays that
 * initStrings fills from AppConfig strings; compassPoint, formatDuration and formatDurationTenths
 * call it lazily on first use, and formatDurationTenths hands its coarse cases to formatDuration.
 * The clock-style, coordinate and byte formatters need no such set-up.
 */
package org.sollerel.BelraRo.util;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

import java.util.Locale;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;

public abstract class UnitFormatter2 {

    /**
     * Static fields initialize from top to bottom, so these base formatters must stay above the
     * alias fields that copy them; the aliases hold the same objects, not copies.
     */
    public static final GlideRatioFormatter varioGlideRatioFormatter = new GlideRatioFormatter(UnitPreference.vario);
    public static final UnitFormatter varioUnitFormatter = new UnitFormatter(UnitPreference.vario, 1);
    public static final TenthsFormatter speedTenthsFormatter = new TenthsFormatter(UnitPreference.speed);
    public static final TenthsFormatter groundSpeedTenthsFormatter = new TenthsFormatter(UnitPreference.groundSpeed);
    public static final TenthsFormatter verticalSpeedTenthsFormatter = new TenthsFormatter(UnitPreference.verticalSpeed);
    public static final TenthsFormatter speedMphTenthsFormatter = new TenthsFormatter(UnitPreference.speedMph);
    public static final TenthsFormatter speedKnotsTenthsFormatter = new TenthsFormatter(UnitPreference.speedKnots);
    public static final StepFormatter tenthsFormat = new StepFormatter(UnitPreference.speed, 0.1, "0.0");
    public static final StepFormatter preciseFormat = new StepFormatter(UnitPreference.pressure, 0.01, "0.00");
    public static final TenthsFormatter airSpeedTenthsFormatter = new TenthsFormatter(UnitPreference.airSpeed);
    public static final StepFormatter integerFormat = new StepFormatter(UnitPreference.altitude, 1, "0");
    public static final StepFormatter signedIntegerFormat = new StepFormatter(UnitPreference.altitude, 1, "+0;-0");
    public static final StepFormatter tenStepFormat = new StepFormatter(UnitPreference.height, 10, "0");
    public static final StepFormatter distanceStepFormat = new StepFormatter(UnitPreference.distance, 1, "0");
    public static final StepFormatter altitudeFeetStepFormat = new StepFormatter(UnitPreference.altitudeFeet, 1, "0");
    public static final StepFormatter distanceYardsStepFormat = new StepFormatter(UnitPreference.distanceYards, 1, "0");
    public static final AdaptiveNumberFormat distanceMetersAdaptiveFormat = new AdaptiveNumberFormat(UnitPreference.distanceMeters, 500);
    public static final DecimalPrecisionFormatter distanceMetersPrecisionFormatter = new DecimalPrecisionFormatter(UnitPreference.distanceMeters);
    public static final AdaptiveNumberFormat distanceLongAdaptiveFormat = new AdaptiveNumberFormat(UnitPreference.distanceLong, 1000);
    public static final UnitFormatter distanceLongUnitFormatter = new UnitFormatter(UnitPreference.distanceLong, 0);
    public static final GlideRatioFormatter defaultGlideRatioFormatter = new GlideRatioFormatter();
    public static final PlainGlideRatioFormatter plainGlideRatioFormatter = new PlainGlideRatioFormatter();
    public static final ArrowFormatter defaultArrowFormatter = new ArrowFormatter();
    public static final ArrowFormatter angleArrowFormatter = new ArrowFormatter(UnitPreference.angle);
    public static final StepFormatter angleStepFormat = new StepFormatter(UnitPreference.angle, 1, "0");

    // the names the value widgets use for the formatters above
    public static final UnitFormatter varioFormat = varioUnitFormatter;
    public static final GlideRatioFormatter formatterVario = varioGlideRatioFormatter;
    public static final GlideRatioFormatter formatterGlide = defaultGlideRatioFormatter;
    public static final AdaptiveNumberFormat distanceFormat = distanceLongAdaptiveFormat;
    public static final AdaptiveNumberFormat distance = distanceLongAdaptiveFormat;
    public static final UnitFormatter compDistanceFormatter = distanceLongUnitFormatter;
    public static final TenthsFormatter speedFormatter = speedTenthsFormatter;
    public static final TenthsFormatter windSpeedFormatter = speedTenthsFormatter;
    public static final StepFormatter feetFormat = altitudeFeetStepFormat;
    public static final StepFormatter hectopascalFormat = preciseFormat;
    public static final StepFormatter flightLevelFormat = new StepFormatter(UnitPreference.flightLevel, 1, "000");
    /** Whole metres, whatever the altitude unit setting (the widgets' "meters" unit choice). */
    public static final StepFormatter metersStepFormat = new StepFormatter(new UnitPreference(UnitPreference.unitMeters), 1, "0");
    /** Altitudes in the unit of the altitude setting. */
    public static final StepFormatter altitude = integerFormat;
    public static final StepFormatter altitudeFormatter = integerFormat;
    // the altitude widgets' unit choice (system, meters, feet, yards): the fixed-unit formatters
    public static final StepFormatter formatterN = metersStepFormat;
    public static final StepFormatter formatterO = altitudeFeetStepFormat;
    public static final StepFormatter formatterP = distanceYardsStepFormat;
    /** Bearings in whole degrees. */
    public static final StepFormatter angleFormatter = angleStepFormat;
    public static final TenthsFormatter speedFormat = speedTenthsFormatter;
    public static final TenthsFormatter windSpeedFormat = speedTenthsFormatter;
    /** Vertical speeds (vario scale labels, sound profile values, vertical speed widget). */
    public static final UnitFormatter formatterB = varioUnitFormatter;
    public static final UnitFormatter formatterC = varioUnitFormatter;
    // glide ratios: "1:8.5", or the number alone when the widget is set to headless
    public static final GlideRatioFormatter glideFormatter = defaultGlideRatioFormatter;
    public static final GlideRatioFormatter glideHeadlessFormatter = plainGlideRatioFormatter;
    public static final GlideRatioFormatter formatterGlideAlt = plainGlideRatioFormatter;
    // task and leg distances (m below 1 km, then km), cylinder radii (m, km from 500 m)
    public static final AdaptiveNumberFormat formatterS = distanceLongAdaptiveFormat;
    public static final AdaptiveNumberFormat distanceFormatter = distanceLongAdaptiveFormat;
    public static final AdaptiveNumberFormat formatterT = distanceMetersAdaptiveFormat;
    public static final AdaptiveNumberFormat radiusFormatter = distanceMetersAdaptiveFormat;

    /** The time of day of a fix time (ms), in the local zone, as HH:mm:ss. */
    public static String localTime(long millitime) {
        return formatTimeOfDay(millitime);
    }

    /**
     * These stay null until initStrings runs; compassPoint and the duration methods check
     * initialized first, and any other reader must do the same.
     */
    public static char[] compassLetters;
    public static String[] compassPoints;
    public static String[] secUnits;
    public static String[] secondsUnits;
    public static String[] minUnits;
    public static String[] minutesUnits;
    public static String[] hoursUnits;
    /**
     * Set only at the end of initStrings, so a failure part-way through leaves it false and the
     * next caller retries the whole load.
     */
    public static boolean initialized = false;

    /**
     * Always two digits per field, on a 24-hour clock, with no fraction or zone: 9 h 5 min 3 s
     * prints as "09:05:03".
     */
    public static final DateTimeFormatter timeOfDayFormatter = new DateTimeFormatterBuilder()
            .appendValue(ChronoField.HOUR_OF_DAY, 2)
            .appendLiteral(':')
            .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
            .appendLiteral(':')
            .appendValue(ChronoField.SECOND_OF_MINUTE, 2)
            .toFormatter();

    // Maps a bearing in degrees to one of the 16 compass points, centred on each sector.
    public static String compassPoint(double bearing) {
        if (!initialized) {
            initStrings();
        }
        // Shifting by half a sector (11.25°) centres each point's sector on it, and dividing by
        // 360 and dropping the integer part wraps any bearing, negative or above 360, into [0, 1).
        // Example: 350 becomes 361.25, then 1.0035, then 0.0035, and times 16 gives 0.06, index 0
        // (north); 100 gives 4.94, index 4 (east).
        bearing = bearing + 360.0 / (4 * 4) / 2.0;
        bearing = bearing / 360.0;
        bearing = bearing - Math.floor(bearing);
        bearing = bearing * (4 * 4);
        // A NaN bearing stays NaN through the floor and casts to 0, so it shows as north.
        return compassPoints[(int) Math.floor(bearing)];
    }

    public static final String formatBytes(long l) {
        // Below 100 KB and below 100 MB one decimal is kept; above those limits whole units are
        // truncated. 2048 gives "2.0KB", 150000 gives "146KB" and 5242880 gives "5.0MB".
        // Locale.ENGLISH fixes the decimal point as ".", and negative counts all take this first
        // branch.
        if (l < 1024L) {
            return String.format(Locale.ENGLISH, "%dB", l);
        } else if (l < 100 * 1024L) {
            return String.format(Locale.ENGLISH, "%.1fKB", (float) l / 1024f);
        } else if (l < 1024 * 1024L) {
            return String.format(Locale.ENGLISH, "%dKB", l / 1024);
        } else if (l < 100 * 1024 * 1024L) {
            return String.format(Locale.ENGLISH, "%.1fMB", (float) l / (1024f * 1024f));
        } else {
            return String.format(Locale.ENGLISH, "%dMB", l / (1024 * 1024));
        }
    }

    public static void initStrings() {
        // Each unit array has five entries, the forms that unitLabel picks for counts 0 to 4;
        // index 0 also serves every other count.
        secUnits = new String[]{
                AppConfig.getString(R.string.generalSec),
                AppConfig.getString(R.string.generalSec1),
                AppConfig.getString(R.string.generalSec2),
                AppConfig.getString(R.string.generalSec3),
                AppConfig.getString(R.string.generalSec4)
        };
        secondsUnits = new String[]{
                AppConfig.getString(R.string.generalSeconds),
                AppConfig.getString(R.string.generalSeconds1),
                AppConfig.getString(R.string.generalSeconds2),
                AppConfig.getString(R.string.generalSeconds3),
                AppConfig.getString(R.string.generalSeconds4)
        };
        minUnits = new String[]{
                AppConfig.getString(R.string.generalMin),
                AppConfig.getString(R.string.generalMin1),
                AppConfig.getString(R.string.generalMin2),
                AppConfig.getString(R.string.generalMin3),
                AppConfig.getString(R.string.generalMin4)
        };
        minutesUnits = new String[]{
                AppConfig.getString(R.string.generalMinutes),
                AppConfig.getString(R.string.generalMinutes1),
                AppConfig.getString(R.string.generalMinutes2),
                AppConfig.getString(R.string.generalMinutes3),
                AppConfig.getString(R.string.generalMinutes4)
        };
        hoursUnits = new String[]{
                AppConfig.getString(R.string.generalHoursShort),
                AppConfig.getString(R.string.generalHoursShort1),
                AppConfig.getString(R.string.generalHoursShort2),
                AppConfig.getString(R.string.generalHoursShort3),
                AppConfig.getString(R.string.generalHoursShort4)
        };

        // Only the first character of each direction string is used, so an empty string would
        // throw here.
        compassLetters = new char[]{
                AppConfig.getString(R.string.generalLetterNorth).charAt(0),
                AppConfig.getString(R.string.generalLetterEast).charAt(0),
                AppConfig.getString(R.string.generalLetterSouth).charAt(0),
                AppConfig.getString(R.string.generalLetterWest).charAt(0)};
        // Each quadrant contributes four points: cardinal, cardinal+intercardinal, intercardinal, next+intercardinal
        compassPoints = new String[4 * 4];
        for (int i = 0; i < compassLetters.length; ++i) {
            final char c0 = compassLetters[i];
            final char c1 = compassLetters[(i + 1) % compassLetters.length];
            final String cm;
            // For quadrants 0 and 2 the letter pair is current then next (NE, SW); for 1 and 3 it
            // is next then current (SE, NW). This keeps north or south first in every
            // intercardinal point.
            if (i == 0 || i == 2) {
                cm = "" + c0 + c1;
            } else {
                cm = "" + c1 + c0;
            }
            // With letters N, E, S, W this gives N NNE NE ENE, E ESE SE SSE, S SSW SW WSW, W WNW
            // NW NNW, so each index is the sector number counted clockwise from north.
            compassPoints[i * 4] = "" + c0;
            compassPoints[i * 4 + 1] = "" + c0 + cm;
            compassPoints[i * 4 + 2] = cm;
            compassPoints[i * 4 + 3] = "" + c1 + cm;
        }
        initialized = true;
    }

    public static String formatTimeOfDay(long millitime) {
        // Converts the instant to the zone in AppConfig.zoneId, so the same time reads differently
        // when that zone changes; the date is dropped.
        return Instant.ofEpochMilli(millitime)
                .atZone(AppConfig.zoneId)
                .toOffsetDateTime()
                .format(timeOfDayFormatter);
    }

    public static String formatDuration(long msec, String negativeSign) {
        if (!initialized) {
            initStrings();
        }
        boolean isNegative = false;
        // The sign is stripped first so all the arithmetic below runs on a non-negative count.
        // Negatives always print "-", while non-negatives print negativeSign, which callers may
        // set to "" or to another prefix.
        if (msec < 0L) {
            isNegative = true;
            msec = -msec;
        }
        // Whole seconds; the millisecond remainder is truncated, not rounded.
        int value = (int) (msec / 1000L);
        if (value < 60) {
            return String.format("%s%d %s", isNegative ? "-" : negativeSign, (value), unitLabel(value, secondsUnits));
        }
        // Under 20 minutes both minutes and seconds show. For example, 125000 ms is 125 s and
        // gives "2 <minUnits[2]> 5 <secUnits[0]>", since 5 falls outside 0 to 4.
        if (value < 20 * 60) {
            return String.format("%s%d %s %d %s", isNegative ? "-" : negativeSign,
                    value / 60, unitLabel(value / 60, minUnits),
                    value % 60, unitLabel(value % 60, secUnits)
            );
        }
        // From 20 minutes up to an hour the seconds are dropped: 1500 s shows as 25 minutes.
        if (value < 60 * 60) {
            return String.format("%s%d %s", isNegative ? "-" : negativeSign
                    , value / 60, unitLabel(value / 60, minutesUnits));
        }
        // From one hour on, value becomes whole minutes and then splits into hours and minutes:
        // 3723 s is 62 min, which shows as 1 h 2 min in the localized forms.
        value = value / 60;
        return String.format("%s%d %s %d %s", isNegative ? "-" : negativeSign,
                value / 60, unitLabel(value / 60, hoursUnits),
                value % 60, unitLabel(value % 60, minUnits)
        );
    }

    public static String formatClock(long msec, String negativeSign) {
        boolean isNegative = false;
        if (msec < 0L) {
            isNegative = true;
            msec = -msec;
        }
        int value = (int) (msec / 1000L);
        // Under an hour this prints "mm:ss" with zero-padded minutes, so 754 s is "12:34". From an
        // hour on, hours are unpadded and unbounded, so 3725 s is "1:02:05".
        if (value < 60 * 60) {
            return String.format("%s%02d:%02d", isNegative ? "-" : negativeSign, (value % (60 * 60)) / 60, value % 60);
        }
        return String.format("%s%d:%02d:%02d", isNegative ? "-" : negativeSign, value / (60 * 60), (value % (60 * 60)) / 60, value % 60);
    }

    public static String formatDurationTenths(long msec) {
        if (!initialized) {
            initStrings();
        }
        boolean isNegative = false;
        if (msec < 0L) {
            isNegative = true;
            msec = -msec;
        }
        int secValue = (int) (msec / 1000L);
        // The tenths digit: 75400 ms gives 754 tenths, digit 4.
        int tens = (int) (msec / 100L % 10L);
        // With no tenths, or from 20 minutes on where formatDuration drops the seconds anyway, the
        // whole-second text is used. msec is already positive here, so the sign is passed as
        // negativeSign to reach the output.
        if (tens == 0 || secValue >= 60 * 20) {
            return formatDuration(msec, isNegative ? "-" : "");
        }
        if (secValue < 60) {
            // Decimal values always take the first plural form; for example, 12300 ms gives "12.3
            // <secondsUnits[0]>".
            return String.format("%s%d.%d %s", isNegative ? "-" : "", secValue, tens, secondsUnits[0]);
        }
        // Example: 75400 ms gives "1 <minUnits[1]> 15.4 <secUnits[0]>".
        return String.format("%s%d %s %d.%d %s", isNegative ? "-" : "",
                secValue / 60, unitLabel(secValue / 60, minUnits),
                secValue % 60,
                tens, secUnits[0]
        );
    }

    public static String formatHoursMinutes(long msec, String negativeSign) {
        boolean isNegative = false;
        if (msec < 0L) {
            isNegative = true;
            msec = -msec;
        }
        int value = (int) (msec / 1000L);
        // Hours are not wrapped at 24 and seconds are truncated: 5400000 ms gives "1:30" and
        // 90000000 ms gives "25:00".
        return String.format("%s%d:%02d", isNegative ? "-" : negativeSign, value / (60 * 60), (value % (60 * 60)) / 60);
    }

    public static String formatHms(long msec, String negativeSign) {
        boolean isNegative = false;
        if (msec < 0L) {
            isNegative = true;
            msec = -msec;
        }
        int value = (int) (msec / 1000L);
        // Always shows hours, even zero: 307000 ms gives "0:05:07", where formatClock gives
        // "05:07".
        return String.format("%s%d:%02d:%02d", isNegative ? "-" : negativeSign, value / (60 * 60), (value % (60 * 60)) / 60, value % 60);
    }

    // Picks the plural form for a count; out-of-range counts use the first form.
    public static String unitLabel(final int val, String[] labels) {
        final int idx;
        // labels must hold at least five entries. Counts 0 to 4 index directly, so 3 takes
        // labels[3], while 7 or -1 take labels[0].
        if (val < 0 || val >= 5)
            idx = 0;
        else
            idx = val;
        return labels[idx];
    }

    public static String formatLatitude(double latitude) {
        char cp = 'N';
        if (latitude < 0) {
            latitude = -latitude;
            cp = 'S';
        }
        // The sign becomes the hemisphere letter. Width 9 with zero padding keeps two integer
        // digits, so 5.5 gives "05.500000 N" and -33.865 gives "33.865000 S".
        return String.format(
                Locale.ENGLISH,
                "%09.6f %c",
                latitude, cp
        );
    }

    public static String formatLongitude(double longitude) {
        char cp = 'E';
        if (longitude < 0) {
            longitude = -longitude;
            cp = 'W';
        }
        // Width 10 keeps three integer digits: 2.35 gives "002.350000 E" and -122.4 gives
        // "122.400000 W".
        return String.format(
                Locale.ENGLISH,
                "%010.6f %c",
                longitude, cp
        );
    }

}
