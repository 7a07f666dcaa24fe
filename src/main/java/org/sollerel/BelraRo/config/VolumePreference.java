/*
 * Preference holding an integer volume that opens a VolumeDialog when clicked. readAttributes
 * fills title, default, range, icon flag and suffix from XML. onSetInitialValue loads and stores
 * the persisted value. The dialog writes back value and calls updateSummary, which shows value
 * followed by the suffix.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.content.res.Resources;
import androidx.preference.Preference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

public class VolumePreference
        extends Preference
        implements Preference.OnPreferenceClickListener {

    /**
     * 100 applies only when built without attributes; with attributes, a missing
     * android:defaultValue gives 0.
     */
    public int defaultValue = 100;
    public int value = 0;
    public int min = 0;
    public int max = 100;
    public boolean showIcons = true;
    public String dialogTitle = null;
    public String valueSuffix = "%";

    // persistInt is protected, so the dialog persists values through this
    public static void persistValue(VolumePreference vp, int value) {
        vp.persistInt(value);
    }

    public final void readAttributes(Context ctx, AttributeSet attrs) {
        setOnPreferenceClickListener(this);
        if (attrs != null) {
            try {
                // An absent attribute yields resource id -1, which getString rejects with
                // NotFoundException. The catch then takes the literal attribute text, which may be
                // null.
                dialogTitle = ctx.getString(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android","dialogTitle",-1));
            } catch(Resources.NotFoundException nfe) {
                dialogTitle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","dialogTitle");
            }
            // When no dialog title was given, falls back to the preference title, looked up the
            // same way.
            if (dialogTitle == null) {
                try {
                    dialogTitle = ctx.getString(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android","title",-1));
                } catch(Resources.NotFoundException nfe) {
                    dialogTitle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","title");
                }
            }
            defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","defaultValue", 0);
            min = attrs.getAttributeIntValue("http://schemas.belraro.org/belraro","min", 0);
            max = attrs.getAttributeIntValue("http://schemas.belraro.org/belraro","max", 100);
            showIcons = attrs.getAttributeBooleanValue("http://schemas.belraro.org/belraro","icons", true);
            String vs = attrs.getAttributeValue("http://schemas.belraro.org/belraro","valsuffix");
            if (vs != null) {
                valueSuffix = vs;
            }
        }
        // The summary shows the default until onSetInitialValue replaces value with the stored
        // one.
        value = defaultValue;
        updateSummary();
    }

    public VolumePreference(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public VolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public VolumePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public final void updateSummary() {
        // For example, value 75 with suffix "%" shows "75%".
        setSummary(String.format("%d%s", value, valueSuffix));
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        VolumeDialog d = new VolumeDialog(this, getContext());
        if (dialogTitle != null) {
            d.setTitle(dialogTitle);
        }
        // The width is set after show so that it applies to the created window. It is 80% of the
        // screen, so a screen 1080 pixels wide gives 864.
        d.show();
        DisplayMetrics metrics = new DisplayMetrics();

        Window dialogWindow = d.getWindow();
        if (dialogWindow != null) {
            dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            dialogWindow.setLayout(screenWidth * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Returning false means the click is not reported as handled.
        return false;
    }

    @Override
    public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // A stored value that is not an int throws ClassCastException and falls back to the
        // default.
        try {
            if (isPersistent()) {
                value = getPersistedInt(this.defaultValue);
            }
        } catch (ClassCastException e) {
            value = this.defaultValue;
        }
        if (isPersistent()) {
            // When restorePersistedValue is false, the defaultValue argument must be a non-null
            // Integer, since it is unboxed here.
            persistInt(restorePersistedValue ? value : ((Integer) defaultValue).intValue());
        }
        updateSummary();
    }
}
