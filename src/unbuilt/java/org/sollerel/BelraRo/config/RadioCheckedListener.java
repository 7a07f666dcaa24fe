package org.sollerel.BelraRo.config;

import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

import databinding.ImportConfigBinding;
import databinding.SoundCustomizationBinding;

import java.util.List;

public final class RadioCheckedListener
implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int n2) {
        switch (this.kind) {
            default: {
                SoundCustomizationActivity activity = (SoundCustomizationActivity)this.target;
                List list = SoundCustomizationActivity.sounds;
                n9_2.i("this$0", activity);
                SoundCustomizationBinding binding = activity.scbind;
                if (binding == null) {
                    n9_2.y("scbind");
                    throw null;
                }
                if (n2 == ((AppCompatRadioButton)binding.radioMode1).getId()) {
                    activity.updateSeekbarLabels(1);
                    return;
                }
                SoundCustomizationBinding binding2 = activity.scbind;
                if (binding2 == null) {
                    n9_2.y("scbind");
                    throw null;
                }
                if (n2 == ((AppCompatRadioButton)binding2.radioMode2).getId()) {
                    activity.updateSeekbarLabels(2);
                    return;
                }
                SoundCustomizationBinding binding3 = activity.scbind;
                if (binding3 == null) {
                    n9_2.y("scbind");
                    throw null;
                }
                if (n2 == ((AppCompatRadioButton)binding3.radioMode3).getId()) {
                    activity.updateSeekbarLabels(3);
                }
                return;
            }
            case 0: {
                ImportConfigBinding importConfigBinding = (ImportConfigBinding)this.target;
                n2 = ImportConfigActivity.defaultMode;
                n9_2.i("$this_apply", importConfigBinding);
                importConfigBinding.actionButton.setEnabled(true);
                return;
            }
        }
    }

    public RadioCheckedListener(int n2, Object object) {
        this.kind = n2;
        this.target = object;
    }
}
