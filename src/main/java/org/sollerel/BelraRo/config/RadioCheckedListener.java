/*
 * Reacts to a radio group change on one of two screens, chosen by the kind. Kind 0 enables the
 * import button of an ImportConfigBinding. Any other kind compares the checked id with the three
 * mode buttons of SoundCustomizationActivity and calls updateSeekbarLabels with 1, 2 or 3.
 */
package org.sollerel.BelraRo.config;

import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.config.SoundCustomizationBinding;

import java.util.List;

public final class RadioCheckedListener
implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    /**
     * This is an ImportConfigBinding for kind 0 and a SoundCustomizationActivity otherwise.
     */
    public final Object target;

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int n2) {
        switch (this.kind) {
            default: {
                SoundCustomizationActivity activity = (SoundCustomizationActivity)this.target;
                List list = SoundCustomizationActivity.sounds;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SoundCustomizationBinding binding = activity.scbind;
                // scbind is set later in the activity's life. Reading it while it is still null
                // throws UninitializedPropertyAccessException, and each comparison below checks it
                // again.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scbind");
                    throw null;
                }
                // For example, if the checked id equals radioMode2's id, updateSeekbarLabels(2)
                // runs. An id that matches no button, such as -1 when the group is cleared, leaves
                // the labels as they are.
                if (n2 == ((AppCompatRadioButton)binding.radioMode1).getId()) {
                    activity.updateSeekbarLabels(1);
                    return;
                }
                SoundCustomizationBinding binding2 = activity.scbind;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scbind");
                    throw null;
                }
                if (n2 == ((AppCompatRadioButton)binding2.radioMode2).getId()) {
                    activity.updateSeekbarLabels(2);
                    return;
                }
                SoundCustomizationBinding binding3 = activity.scbind;
                if (binding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scbind");
                    throw null;
                }
                if (n2 == ((AppCompatRadioButton)binding3.radioMode3).getId()) {
                    activity.updateSeekbarLabels(3);
                }
                return;
            }
            case 0: {
                ImportConfigBinding importConfigBinding = (ImportConfigBinding)this.target;
                // The checked id is overwritten and never compared, so any change, even a cleared
                // group, enables the import button.
                n2 = ImportConfigActivity.defaultMode;
                Intrinsics.checkNotNullParameter(importConfigBinding, "$this_apply");
                importConfigBinding.importConfigImport.setEnabled(true);
                return;
            }
        }
    }

    public RadioCheckedListener(int n2, Object object) {
        this.kind = n2;
        this.target = object;
    }
}
