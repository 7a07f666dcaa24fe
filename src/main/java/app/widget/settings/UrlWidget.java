/*
 * Edits a URL setting stored as a plain JSON string, with a default web address when none loads.
 * createView registers an activity-result launcher for QR scanning, builds a label with optional
 * help, a URL input, and scan and share buttons. Typing in the input, or a scan result written
 * into it, updates url and notifies.
 */
package app.widget.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import app.ui.clicks.ViewClickHandler;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.qrvision.QrCode;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class UrlWidget extends WidgetItem {
    /**
     * The input is kept in a field because the scan-result callback runs later and must write into
     * the input that is currently shown.
     */
    public AppCompatEditText urlInput;
    /** The help text of the row (WidgetItem.style). */
    public final int helpResId = style;
    public String url;
    @Override
    public final View createView(final WidgetSettingsFragment widgetSettingsFragment) {
        final ActivityResultContracts.StartActivityForResult resultContract = new ActivityResultContracts.StartActivityForResult();
        // AndroidX requires result launchers to be registered before the fragment is started,
        // which this relies on createView doing.
        final ActivityResultLauncher<Intent> launcher = widgetSettingsFragment.registerForActivityResult(resultContract, result -> {
            // a scanned QR code replaces the URL
            Intent data = result.getData();
            // The scan is used only when the result is RESULT_OK, an intent came back and it
            // carries a "Barcode" parcelable with a non-null value.
            QrCode qrCode = result.getResultCode() == Activity.RESULT_OK && data != null ? data.getParcelableExtra("Barcode") : null;
            if (qrCode != null && qrCode.value != null) {
                // Only the input is changed here. url follows through the text listener attached
                // below.
                this.urlInput.setText(qrCode.value);
            }
        });
        final FragmentActivity activity = widgetSettingsFragment.X();
        // Keeps the keyboard hidden when the screen opens, as in TitleWidget.
        activity.getWindow().setSoftInputMode(2);
        final TextView textView = new TextView(activity);
        textView.setText(R.string.widgetSettingsWebViewUrl);
        (this.urlInput = new AppCompatEditText(activity, null)).setText(this.url);
        // Input type 16 is the URI variation bit.
        this.urlInput.setInputType(16);
        this.urlInput.addTextChangedListener(new TextChangedWatcher(s -> {
            this.url = s;
            this.notifyListener();
        }));
        final LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(1);
        // With a help resource, the label and help sit side by side in a vertically centred
        // horizontal row. Otherwise the label alone is added.
        if (this.helpResId > 0) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.gravity = 16;
            final RelativeLayout layout = this.createLayout(widgetSettingsFragment);
            final LinearLayout linearLayout2 = new LinearLayout(activity);
            linearLayout2.setOrientation(0);
            linearLayout2.addView(textView, layoutParams);
            linearLayout2.addView(layout, layoutParams);
            linearLayout.addView(linearLayout2);
        }
        else {
            linearLayout.addView(textView);
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the input spans the full width.
        linearLayout.addView(this.urlInput, new LinearLayout.LayoutParams(-1, -2));
        final Button button = new Button(activity);
        button.setText(R.string.widgetSettingsWebViewUrlScanQR);
        // The scan button gets the launcher registered above, so its result reaches the callback
        // that fills the input.
        button.setOnClickListener(new PickerClickListener(activity, launcher));
        final Button button2 = new Button(activity);
        button2.setText(R.string.widgetSettingsWebViewUrlShareQR);
        button2.setOnClickListener(new ViewClickHandler(this, 15, activity));
        final LinearLayout linearLayout3 = new LinearLayout(activity);
        linearLayout3.setOrientation(0);
        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
        linearLayout3.addView(button, buttonParams);
        linearLayout3.addView(button2, buttonParams);
        linearLayout.addView(linearLayout3, new LinearLayout.LayoutParams(-1, -2));
        return linearLayout;
    }
    @Override
    public final void loadSettings(final com.google.gson.JsonElement json) {
        try {
            // Non-primitive JSON throws here, and the catch falls back to the default address.
            this.url = json.getAsString();
        }
        catch (Throwable t) {
            Logger.logErrorWithException("WSEditText(): Cannot load widget settings", t);
            this.url = "https://www.google.com/";
        }
    }
    @Override
    public final com.google.gson.JsonElement saveSettings() {
        return new com.google.gson.JsonPrimitive(this.url);
    }
    public UrlWidget() {
        super("url", R.string.widgetSettingsWebViewUrlHelp2);
        this.url = "https://www.google.com/";
    }
}
