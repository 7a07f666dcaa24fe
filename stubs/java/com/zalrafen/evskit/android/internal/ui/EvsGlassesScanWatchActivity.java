// Stand-in for the EVS SDK's glasses scan screen (its Compose screen, src/excluded, stands on SDK
// parts that are not served), which the Maverick page's Connect opens. It scans for nothing: there
// is no BLE link to glasses behind the stand-in, so it never finds any and says so.
package com.zalrafen.evskit.android.internal.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EvsGlassesScanWatchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("No glasses found");
        setContentView(text);
    }
}
