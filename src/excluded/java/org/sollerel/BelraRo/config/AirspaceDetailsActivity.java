/*
 * Shows the details of one airspace. The static starter copies an Airspace's name, class, floor
 * and ceiling texts, its activation texts and one chosen description into Intent extras, then
 * starts the activity. onCreate reads those same extras back into the layout's text views, so the
 * string constants are the keys both sides must share. App settings are applied again on each
 * resume.
 */
package org.sollerel.BelraRo.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.activation.Activation;

public class AirspaceDetailsActivity extends Activity {

    public final static String NAME = "AirspaceDetailsActivity.NAME";
    public final static String CLASS = "AirspaceDetailsActivity.CLASS";
    public final static String LOWER = "AirspaceDetailsActivity.LOWER";
    public final static String UPPER = "AirspaceDetailsActivity.UPPER";
    public final static String ACTIVATIONS = "AirspaceDetailsActivity.ACTIVATIONS";
    public final static String DESCRIPTION = "AirspaceDetailsActivity.DESCRIPTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airspace_details);

        Intent i = getIntent();

        TextView tv = (TextView) findViewById(R.id.airspaceName);
        tv.setText(i.getStringExtra(NAME));

        tv = (TextView) findViewById(R.id.airspaceClass);
        tv.setText(i.getStringExtra(CLASS));

        tv = (TextView) findViewById(R.id.airspaceFloor);
        tv.setText(i.getStringExtra(LOWER));

        tv = (TextView) findViewById(R.id.airspaceCeiling);
        tv.setText(i.getStringExtra(UPPER));

        ArrayList<String> activations = i.getStringArrayListExtra(ACTIVATIONS);
        // When activations are absent or empty, the activations view keeps whatever text the
        // layout gives it.
        if (activations != null && activations.size() > 0) {
            // Each activation goes on its own line, and a newline also follows the last one; for
            // example, two entries give "a\nb\n".
            String s = "";
            for (String a: activations)
                s += a + "\n";

            tv = (TextView) findViewById(R.id.airspaceActivations);
            tv.setText(s);
        }

        String desc = i.getStringExtra(DESCRIPTION);
        // The description extra is only present when the starter found a non-empty descriptions
        // map, so the view is left untouched otherwise.
        if (desc != null) {
            tv = (TextView) findViewById(R.id.airspaceDescription);
            tv.setText(desc);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so settings changed in another screen take
        // effect here too.
        org.sollerel.BelraRo.config.AppConfig.applyToActivity(this);
    }

    public static void startDetails(Activity a, Airspace as) {

        Intent i = new Intent(a, AirspaceDetailsActivity.class);
        i.putExtra(NAME, as.name);
        i.putExtra(CLASS, as.airspaceClass);
        i.putExtra(LOWER, as.lower.toString());
        i.putExtra(UPPER, as.upper.toString());

        // The extra is omitted when there are no activations, which is why onCreate checks it for
        // null.
        if (as.activations != null) {
            ArrayList<String> la = new ArrayList<String>();
            for (Activation aa: as.activations)
                la.add(aa.toText(false));
            i.putExtra(ACTIVATIONS, la);
        }

        // prefer the device country, then English, then any available description
        String country = a.getResources().getConfiguration().locale.getCountry();
        // A null or empty map leaves out the DESCRIPTION extra entirely.
        if (as.descriptions != null && as.descriptions.size() > 0) {
            if ( as.descriptions.containsKey(country) )
                i.putExtra(DESCRIPTION, as.descriptions.get(country));
            else if ( as.descriptions.containsKey("en") )
                i.putExtra(DESCRIPTION, as.descriptions.get("en"));
            else {
                // This last fallback takes the first key in the map's iteration order, so which
                // description is shown depends on that map's ordering.
                Iterator<String> it = as.descriptions.keySet().iterator();
                if (it.hasNext()) {
                    String k = it.next();
                    i.putExtra(DESCRIPTION, as.descriptions.get(k));
                }
            }
        }

        a.startActivity(i);
    }
}
