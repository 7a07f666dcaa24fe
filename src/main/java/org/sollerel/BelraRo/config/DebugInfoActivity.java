/*
 * Shows a screen of diagnostic text built from SystemInfo and lets the user send that text through
 * the Android share chooser. onCreate builds an Info snapshot and turns it into sectioned text. It
 * shows the text in the layout's text view and keeps it in debugInfo, which the share action reads
 * later. Info is serialized by Gson through reflection, so its field names become the section and
 * key names in the text.
 */
package org.sollerel.BelraRo.config;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.util.HashMap;
import java.util.Map;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.SystemInfo;
import org.sollerel.BelraRo.util.SystemInfo.Capabilities;
import org.sollerel.BelraRo.util.SystemInfo.DeviceInfo;
import org.sollerel.BelraRo.util.SystemInfo.MemInfo;
import org.sollerel.BelraRo.util.SystemInfo.BelraRoInfo;

public class DebugInfoActivity extends BaseActivity {

    /**
     * Set once in onCreate and used as the share text; it stays null if onCreate threw before
     * reaching that step.
     */
    public String debugInfo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Every failure during setup is only logged, so a failing step leaves the screen without
        // the later content.
        try {
            AppConfig.applyTheme(this);
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.prefTestingDebugInfo);
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // The snapshot is taken once here, so the shown and shared text does not refresh while
            // the activity stays open.
            debugInfo = new Info(this).toString();
            View d = getLayoutInflater().inflate(R.layout.preferences_debug_info, null);
            ((TextView)d.findViewById(R.id.text)).setText(debugInfo);
            setContentView(d);
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            Logger.logVerboseException(e);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onOptionsItemSelected matches to start sharing.
        menu.add(0, 1, 0, R.string.actionShare)
                .setIcon(R.drawable.action_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case 1:
                i = new Intent(Intent.ACTION_SEND);
                // The recipient array is empty, so the user enters addresses in whichever app is
                // chosen.
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                i.putExtra(Intent.EXTRA_SUBJECT, "BelraRo Debug information");
                i.putExtra(Intent.EXTRA_TEXT,debugInfo);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, getString(R.string.shareAppChooser)));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        AppConfig.onActivityResume(this);
        super.onResume();
    }

    /**
     * Gson writes these fields under their own names, and by default it omits null ones. Renaming
     * a field therefore renames its section or key in the output.
     */
    public static class Info implements DontObfuscate {
        MemInfo memInfo;
        DeviceInfo device;
        BelraRoInfo belraro;
        Capabilities capabilities;
        HashMap<String,DontObfuscate> stats;

        public Info(Context ctx) {
            this.device = SystemInfo.getDeviceInfo();
            this.capabilities = SystemInfo.getCapabilities();

            this.belraro = SystemInfo.getBelraRoInfo();

            // Refers to the SystemInfo.cache map itself, so whatever it holds when toString runs
            // is what gets printed.
            this.stats = SystemInfo.cache;

            // getMemoryInfo fills the shared SystemInfo.memInfo object in place. If no
            // ActivityManager is returned, the object keeps whatever values it already had.
            MemInfo sysMem = SystemInfo.memInfo;
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                am.getMemoryInfo(sysMem);
            }
            this.memInfo = sysMem;
        }

        /**
         * Nested objects recurse with their path joined by "/", and other values print as "key:
         * value" under a "[name]" header. Values print in JSON form, so strings keep their quotes.
         * For example, {"device":{"model":"X"}} with a null name recurses with the name "device"
         * and appends the header [device] and then model: "X". A plain value at the top level gets
         * the header "[null]".
         */
        public static void appendSection(StringBuilder sb, String name, JsonObject contents) {
            boolean header = false;

            for (Map.Entry<String, JsonElement> i: contents.entrySet()) {
                String n = i.getKey();
                JsonElement v = i.getValue();
                if (v instanceof JsonObject) {
                    if (name != null) {
                        n = String.format("%s/%s", name, n);
                    }
                    appendSection(sb, n, v.getAsJsonObject());
                    // After a nested section, the next plain value of this object must print its
                    // header again, or it would appear under the nested section.
                    header = false;
                } else {
                    if (!header) {
                        // Puts a blank line between sections but not before the first one.
                        if (sb.length() != 0) {
                            sb.append('\n');
                        }
                        sb.append(String.format("[%s]\n", name));
                        header = true;
                    }
                    sb.append(String.format("%s: %s\n", n, v.toString()));
                }
            }
        }

        @Override
        public final String toString() {
            JsonTreeWriter writer = new JsonTreeWriter();
            // JsonTreeWriter collects Gson's output as a JsonElement tree rather than text, so
            // appendSection can walk it.
            new Gson().toJson(this, Info.class, writer);
            JsonElement elem=writer.get();
            StringBuilder sb = new StringBuilder();
            appendSection(sb, null, elem.getAsJsonObject());
            return sb.toString();
        }

    }
}
