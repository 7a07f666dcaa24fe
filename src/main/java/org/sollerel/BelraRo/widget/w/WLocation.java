/*
 * Shows the current fix position as text lines in one of four formats chosen by formatSetting:
 * decimal degrees, degrees with decimal minutes, degrees-minutes-seconds, or UTM. getText checks
 * for degrees-minutes, then degrees-minutes-seconds, then UTM, and falls through to decimal
 * degrees for anything else. Each branch writes dash placeholders when there is no fix, and
 * latitude and longitude appear as magnitudes with a hemisphere letter.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.widget.settings.ContactSetting;

import geodesy.LonLat;
import geodesy.UtmCoord;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

public final class WLocation extends TextWidget {
    /**
     * A single display holder reused by every getText call; the constructor sets its priority to
     * 2.
     */
    public final WidgetDisplayOptions text;

    /**
     * degFormat prints the UTM zone without padding, and utmFormat pads easting and northing to
     * seven digits, so 500000 becomes "0500000".
     */
    public final DecimalFormat degFormat = new DecimalFormat("0");
    public final DecimalFormat utmFormat = new DecimalFormat("0000000");

    public ContactSetting formatSetting;

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList settings = super.createDefaultSettings();
        // Labels pair with formats by position. The default is CoordinateFormat.DEG, which getText
        // handles in its final fall-through.
        settings.add(formatSetting = new ContactSetting("_format", R.string.wsFormat, 0, new int[]{R.string.wptCoordsDeg, R.string.wptCoordsDegMin, R.string.wptCoordsDegMinSec, R.string.wptCoordsUTM}, CoordinateFormat.DEG));
        return settings;
    }


    @Override
    public WidgetDisplayOptions getText() {
        final SensorsLocation sensors = this.info.getCurrentFix();
        if (CoordinateFormat.DEG_MIN.equals(formatSetting.name2)) {
            if (sensors == null) {
                text.setItems(CollectionsKt.listOf("--° --.----' -", "--° --.----' -"));
                return text;
            }
            LonLat coord = sensors.coord;
            // Magnitudes are taken before flooring, so negative coordinates split into degrees and
            // minutes like positive ones. The sign only picks the letter, and zero counts as N or
            // E.
            double lat = Math.abs(coord.lat);
            double lon = Math.abs(coord.lon);

            // The fractional degree times 60 gives minutes, so 47.5 becomes 47° 30.0000' N.
            double latmin = ( lat - Math.floor( lat ) ) * 60d;
            double lonmin = ( lon - Math.floor( lon ) ) * 60d;
            String latstr = String.format("%.0f° %.4f' %c", new Object[]{Math.floor(lat), latmin, coord.lat >= 0 ? 'N' : 'S'});
            String lonstr = String.format("%.0f° %.4f' %c", new Object[]{Math.floor(lon), lonmin, coord.lon >= 0 ? 'E' : 'W'});
            text.setItems(CollectionsKt.listOf(latstr, lonstr));
            return text;
        }

        if (CoordinateFormat.DEG_MIN_SEC.equals((Enum) formatSetting.name2)) {
            if (sensors == null) {
                text.setItems(CollectionsKt.listOf("--° --' --\" -", "--° --' --\" -"));
                return text;
            }
            LonLat coord = sensors.coord;
            double lat = Math.abs(coord.lat);
            double lon = Math.abs(coord.lon);

            double latmin = ( lat - Math.floor( lat ) ) * 60d;
            double lonmin = ( lon - Math.floor( lon ) ) * 60d;
            // Seconds come from the fractional minutes: 47.5125 gives 30.75 minutes, so it shows
            // as 47° 30' 45" N. Minutes are floored, while %.0f rounds the seconds.
            double latsec = ( latmin - Math.floor( latmin ) ) * 60d;
            double lonsec = ( lonmin - Math.floor( lonmin ) ) * 60d;
            String latstr = String.format("%.0f° %.0f' %.0f\" %c", new Object[]{Math.floor(lat), Math.floor(latmin), latsec, coord.lat >= 0 ? 'N' : 'S'});
            String lonstr = String.format("%.0f° %.0f' %.0f\" %c", new Object[]{Math.floor(lon), Math.floor(lonmin), lonsec, coord.lon >= 0 ? 'E' : 'W'});
            text.setItems(CollectionsKt.listOf(latstr, lonstr));
            return text;
        }

        if (CoordinateFormat.UTM.equals((Enum) formatSetting.name2)) {
            if (sensors == null) {
                // UTM uses three lines (zone with band, easting, northing), so its placeholder has
                // three lines too.
                text.setItems(CollectionsKt.listOf("-- -", "-------", "-------"));
                return text;
            }
            // The zone and band share the first line, so zone 32 with band T shows "32 T".
            UtmCoord utm = UtmCoord.fromLonLat(sensors.coord);
            text.setItems(CollectionsKt.listOf(new StringBuilder().append(degFormat.format(utm.getZone())).append(" ").append(utm.getBand()).toString(),
                    utmFormat.format(utm.getEasting()),
                    utmFormat.format(utm.getNorthing())));
            return text;
        }


        // Reached for DEG and for any selection not matched above.
        if (sensors == null) {
            text.setItems(CollectionsKt.listOf("--.---- -", "--.---- -"));
            return text;
        }
        LonLat coord = sensors.coord;
        // Four decimals of a degree are shown; for example, longitude -8.25 prints "8.2500 W".
        String latstr = String.format("%.4f %c", new Object[]{Math.abs(coord.lat), coord.lat >= 0 ? 'N' : 'S'});
        String lonstr = String.format("%.4f %c", new Object[]{Math.abs(coord.lon), coord.lon >= 0 ? 'E' : 'W'});
        text.setItems(CollectionsKt.listOf(latstr, lonstr));
        return text;

    }

    public WLocation(Context context) {
        super(context, R.string.wLocationTitle, 5, 4);
        text = new WidgetDisplayOptions();
        text.setPriority(2);

    }
}
