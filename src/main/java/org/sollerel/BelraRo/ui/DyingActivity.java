/*
 * Finishes at once; it first starts MainActivity with an extra flag unless App.launchCount equals
 * this activity's task id.
 */
package org.sollerel.BelraRo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.sollerel.BelraRo.App;

public class DyingActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.launchCount != getTaskId()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(16777216);
            startActivity(intent);
        }
        finish();
    }
}
