/*
 * Fills in one position as decimal degrees, degrees and minutes, degrees-minutes-seconds and UTM
 * on each setLonLat call, then shows only the block for the current format. The format button
 * steps through the formats in enum order, and its label names the active one. init runs from both
 * constructors because the other methods look up child views from the inflated layout.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import geodesy.LonLat;
import geodesy.UtmCoord;

import org.sollerel.BelraRo.R;

public class CoordView extends FrameLayout {
    public CoordinateFormat displayType;

    public final void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            addView(inflater.inflate(R.layout.coordview, null));
        }
        // Each tap moves to the next format by ordinal and wraps from the last constant back to
        // the first.
        findViewById(R.id.btnFormat).setOnClickListener(v -> setDisplayType(CoordinateFormat.values()[(this.displayType.ordinal() + 1) % CoordinateFormat.values().length]));
        // DEG is the starting format and must be set before updateFormatButtons reads it.
        this.displayType = CoordinateFormat.DEG;
        updateFormatButtons();
        // A fixed sample position fills every field, so the view shows values before its first
        // real setLonLat call.
        setLonLat(new LonLat(13.771513d, 50.407033d));
    }

    public CoordView(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    public CoordView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    public CoordinateFormat getDisplayType() {
        return this.displayType;
    }

    public void setDisplayType(CoordinateFormat format) {
        this.displayType = format;
        updateFormatButtons();
    }

    public final void updateFormatButtons() {
        // Hidden blocks use INVISIBLE rather than GONE, so they keep their space in the layout.
        findViewById(R.id.deg).setVisibility(this.displayType == CoordinateFormat.DEG ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.degmin).setVisibility(this.displayType == CoordinateFormat.DEG_MIN ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.degminsec).setVisibility(this.displayType == CoordinateFormat.DEG_MIN_SEC ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.utm).setVisibility(this.displayType == CoordinateFormat.UTM ? View.VISIBLE : View.INVISIBLE);
        TextView btnFormat = (TextView) findViewById(R.id.btnFormat);
        // Any format other than the three degree formats gets the UTM label.
        if (this.displayType == CoordinateFormat.DEG) {
            btnFormat.setText(R.string.wptCoordsDeg);
        } else if (this.displayType == CoordinateFormat.DEG_MIN) {
            btnFormat.setText(R.string.wptCoordsDegMin);
        } else if (this.displayType == CoordinateFormat.DEG_MIN_SEC) {
            btnFormat.setText(R.string.wptCoordsDegMinSec);
        } else {
            btnFormat.setText(R.string.wptCoordsUTM);
        }
    }

    /**
     * The sign becomes the hemisphere letter and the magnitude is split into degrees, minutes and
     * seconds; for example, lon -13.771513 gives W, 13.771513, 13 and 46.2908 minutes, and 13, 46
     * and 17.45 seconds.
     */
    public void setLonLat(LonLat coord) {
        ((TextView) findViewById(R.id.lonDHemisphere)).setText(coord.lon < 0.0d ? "W" : "E");
        ((TextView) findViewById(R.id.lonDMHemisphere)).setText(coord.lon < 0.0d ? "W" : "E");
        ((TextView) findViewById(R.id.lonDMSHemisphere)).setText(coord.lon < 0.0d ? "W" : "E");
        ((TextView) findViewById(R.id.latDHemisphere)).setText(coord.lat < 0.0d ? "S" : "N");
        ((TextView) findViewById(R.id.latDMHemisphere)).setText(coord.lat < 0.0d ? "S" : "N");
        ((TextView) findViewById(R.id.latDMSHemisphere)).setText(coord.lat < 0.0d ? "S" : "N");
        // The value is made positive here because the sign has already gone into the hemisphere
        // letters.
        double lon = Math.abs(coord.lon);
        double dlon = Math.floor(lon);
        ((TextView) findViewById(R.id.lonDDeg)).setText(String.format("%.6f", new Object[]{Double.valueOf(lon)}));
        ((TextView) findViewById(R.id.lonDMDeg)).setText(String.format("%.0f", new Object[]{Double.valueOf(dlon)}));
        ((TextView) findViewById(R.id.lonDMSDeg)).setText(String.format("%.0f", new Object[]{Double.valueOf(dlon)}));
        // lon now holds only the fraction of a degree.
        lon -= dlon;
        double lonm = 60.0d * lon;
        // Whole minutes feed the DMS view while the DM view keeps the fraction; %07.4f pads to
        // seven characters, so 5.5 minutes shows as 05.5000.
        double dlonmin = Math.floor(lonm);
        ((TextView) findViewById(R.id.lonDMMin)).setText(String.format("%07.4f", new Object[]{Double.valueOf(lonm)}));
        ((TextView) findViewById(R.id.lonDMSMin)).setText(String.format("%02.0f", new Object[]{Double.valueOf(dlonmin)}));
        ((TextView) findViewById(R.id.lonDMSSec)).setText(String.format("%05.2f", new Object[]{Double.valueOf(60.0d * (lonm - dlonmin))}));
        // Latitude goes through the same split: 50.407033 gives 50 and 24.4220 minutes, or 24
        // minutes and 25.32 seconds.
        double lat = Math.abs(coord.lat);
        double dlat = Math.floor(lat);
        ((TextView) findViewById(R.id.latDDeg)).setText(String.format("%.6f", new Object[]{Double.valueOf(lat)}));
        ((TextView) findViewById(R.id.latDMDeg)).setText(String.format("%.0f", new Object[]{Double.valueOf(dlat)}));
        ((TextView) findViewById(R.id.latDMSDeg)).setText(String.format("%.0f", new Object[]{Double.valueOf(dlat)}));
        lat -= dlat;
        double latm = 60.0d * lat;
        double dlatmin = Math.floor(latm);
        ((TextView) findViewById(R.id.latDMMin)).setText(String.format("%07.4f", new Object[]{Double.valueOf(latm)}));
        ((TextView) findViewById(R.id.latDMSMin)).setText(String.format("%02.0f", new Object[]{Double.valueOf(dlatmin)}));
        ((TextView) findViewById(R.id.latDMSSec)).setText(String.format("%05.2f", new Object[]{Double.valueOf(60.0d * (latm - dlatmin))}));
        // UTM is computed from the signed coordinate; the zone number and band letter print
        // together, and easting and northing are rounded and zero-padded to at least seven digits.
        UtmCoord utm = UtmCoord.fromLonLat(coord);
        ((TextView) findViewById(R.id.utmZone)).setText(String.format("%d%c", new Object[]{Integer.valueOf(utm.zone), Character.valueOf(utm.band)}));
        ((TextView) findViewById(R.id.utmEasting)).setText(String.format("%07.0f", new Object[]{Double.valueOf(utm.easting)}));
        ((TextView) findViewById(R.id.utmNorthing)).setText(String.format("%07.0f", new Object[]{Double.valueOf(utm.northing)}));
    }
}
