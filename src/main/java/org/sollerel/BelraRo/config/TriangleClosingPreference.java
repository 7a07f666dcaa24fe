/*
 * Preference holding a float value, stored through the framework's float persistence, that opens a
 * TriangleValueDialog when clicked. Its title and default value come from the android: XML
 * attributes. currentValue is valid only when it is non-negative.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;

public class TriangleClosingPreference
        extends
            Preference
        implements
            Preference.OnPreferenceClickListener {

    public float defaultValue;
    public float currentValue;
    /**
     * True when currentValue is at least 0, for example 0.5. A value of -1 makes it false.
     */
    public boolean isValid;

    public String dialogTitle;

    public TriangleClosingPreference(Context context) {
        super(context);
        this.defaultValue = 0f;
        this.currentValue = 0f;
        this.isValid = true;
        this.dialogTitle = null;
        this.readAttributes(context, null);
    }

    public TriangleClosingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.defaultValue = 0f;
        this.currentValue = 0f;
        this.isValid = true;
        this.dialogTitle = null;
        readAttributes(context, attrs);
    }

    public TriangleClosingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.defaultValue = 0f;
        this.currentValue = 0f;
        this.isValid = true;
        this.dialogTitle = null;
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        // The preference is always its own click listener, even without attributes.
        this.setOnPreferenceClickListener(this);
        if (attrs != null) {
            try {
                // getAttributeResourceValue returns -1 when android:dialogTitle is missing or not
                // a resource reference. getString(-1) then throws NotFoundException, and the
                // literal attribute text is used instead.
                this.dialogTitle = context.getString(
                    attrs.getAttributeResourceValue(
                        "http://schemas.android.com/apk/res/android",
                        "dialogTitle",
                        -1));
            } catch (Resources.NotFoundException ex) {
                this.dialogTitle = attrs.getAttributeValue(
                    "http://schemas.android.com/apk/res/android",
                    "dialogTitle");
            }
            // Falls back to android:title, resolved the same way. If both are absent, dialogTitle
            // stays null and the dialog keeps its own title.
            if (this.dialogTitle == null) {
                try {
                    this.dialogTitle = context.getString(
                        attrs.getAttributeResourceValue(
                            "http://schemas.android.com/apk/res/android",
                            "title",
                            -1));
                } catch (Resources.NotFoundException ex) {
                    this.dialogTitle = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res/android",
                        "title");
                }
            }
            // android:defaultValue is read as a float, falling back to 0 when absent.
            this.defaultValue = attrs.getAttributeFloatValue(
                "http://schemas.android.com/apk/res/android",
                "defaultValue",
                0f);
        }
        this.currentValue = this.defaultValue;
        this.isValid = this.currentValue >= 0f;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        TriangleValueDialog tvd = new TriangleValueDialog(this, getContext());
        if (dialogTitle != null) {
            tvd.setTitle(dialogTitle);
        }
        tvd.show();
        // Returning false reports the click as not handled.
        return false;
    }

    @Override
    public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        try {
            if (isPersistent()) {
                // Falls back to defaultValue when nothing is stored yet.
                this.currentValue = getPersistedFloat(this.defaultValue);
                this.isValid = currentValue >= 0f;
            }
        } catch (ClassCastException ex) {
            this.currentValue = this.defaultValue;
            this.isValid = this.currentValue >= 0f;
        }
        if (isPersistent()) {
            if (restoreValue) {
                // Writes back the value that was read.
                persistFloat(this.currentValue);
            } else {
                // Writes the framework-supplied default, which must be a Float.
                persistFloat(((Float) defaultValue).floatValue());
            }
        }
    }

    // Lets other classes store a value through the protected persistFloat.
    public static void persistValue(TriangleClosingPreference preference, float value) {
        // persistFloat is protected, so this static method lets other classes store a value for a
        // given preference.
        preference.persistFloat(value);
    }
}
