package org.sollerel.BelraRo.navig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

/** View binding of layout/waypoint_edit.xml (the waypoint editor, {@link WaypointEditActivity}). */
public final class WaypointEditBinding {
    public final ScrollView root;
    public final EditText name;
    public final EditText description;
    public final EditText altitude;
    public final TextView unit;
    public final Button btnFormat;
    public final LinearLayout coordInputs;
    public final TableLayout tableLonLat;
    public final Button btnLat;
    public final EditText latDeg;
    public final EditText latMin;
    public final TextView latMinSign;
    public final EditText latSec;
    public final TextView latSecSign;
    public final Button btnLon;
    public final EditText lonDeg;
    public final EditText lonMin;
    public final TextView lonMinSign;
    public final EditText lonSec;
    public final TextView lonSecSign;
    public final TableLayout tableUTM;
    public final EditText utmZone;
    public final EditText utmEasting;
    public final EditText utmNorthing;

    private WaypointEditBinding(View rootView) {
        // The layout's root must be a ScrollView, or the cast throws.
        this.root = (ScrollView) rootView;
        // Every view is required: the first missing one throws, naming its id.
        this.name = (EditText) required(rootView, R.id.name);
        this.description = (EditText) required(rootView, R.id.description);
        this.altitude = (EditText) required(rootView, R.id.altitude);
        this.unit = (TextView) required(rootView, R.id.unit);
        this.btnFormat = (Button) required(rootView, R.id.btnFormat);
        this.coordInputs = (LinearLayout) required(rootView, R.id.coordInputs);
        this.tableLonLat = (TableLayout) required(rootView, R.id.tableLonLat);
        this.btnLat = (Button) required(rootView, R.id.btnLat);
        this.latDeg = (EditText) required(rootView, R.id.latDeg);
        this.latMin = (EditText) required(rootView, R.id.latMin);
        this.latMinSign = (TextView) required(rootView, R.id.latMinSign);
        this.latSec = (EditText) required(rootView, R.id.latSec);
        this.latSecSign = (TextView) required(rootView, R.id.latSecSign);
        this.btnLon = (Button) required(rootView, R.id.btnLon);
        this.lonDeg = (EditText) required(rootView, R.id.lonDeg);
        this.lonMin = (EditText) required(rootView, R.id.lonMin);
        this.lonMinSign = (TextView) required(rootView, R.id.lonMinSign);
        this.lonSec = (EditText) required(rootView, R.id.lonSec);
        this.lonSecSign = (TextView) required(rootView, R.id.lonSecSign);
        this.tableUTM = (TableLayout) required(rootView, R.id.tableUTM);
        this.utmZone = (EditText) required(rootView, R.id.utmZone);
        this.utmEasting = (EditText) required(rootView, R.id.utmEasting);
        this.utmNorthing = (EditText) required(rootView, R.id.utmNorthing);
    }

    public ScrollView getRoot() {
        return root;
    }

    public static WaypointEditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and then added, so bind gets the inflated view and not the parent.
        View root = inflater.inflate(R.layout.waypoint_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WaypointEditBinding bind(View rootView) {
        return new WaypointEditBinding(rootView);
    }

    /**
     * Throws with the resource name of the missing id instead of returning null.
     */
    private static View required(View rootView, int id) {
        View v = rootView.findViewById(id);
        if (v == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return v;
    }
}
