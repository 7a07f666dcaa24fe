/*
 * Handles clicks for the sound customization screen, choosing its action by kind. Kind 0 flips the
 * activity's display mode, and any other kind toggles sound, keeping the speaker icon, the
 * soundEnabled flag and the sound player in step.
 */
package org.sollerel.BelraRo.config;

import android.view.View;
import android.widget.ImageButton;

import org.sollerel.BelraRo.R;

public final class SoundClickListener implements View.OnClickListener {

    public SoundClickListener(final SoundCustomizationActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final SoundCustomizationActivity activity;
    public final int kind;

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0 -> {
                // Any mode other than 1, such as 0 or 2, becomes 1, and 1 becomes 2.
                activity.setDisplayMode(activity.displayMode == 1 ? 2 : 1);
            }
            default -> {
                // The icon, flag and player change together, so the flag always matches what the
                // button shows and whether the player runs.
                if (activity.soundEnabled) {
                    ((ImageButton) activity.scbind.speakerButton).setImageResource(R.drawable.speaker_muted_icon);
                    activity.soundEnabled = false;
                    activity.getSoundPlayer().stop();
                } else {
                    ((ImageButton) activity.scbind.speakerButton).setImageResource(R.drawable.speaker_on_icon);
                    activity.soundEnabled = true;
                    activity.getSoundPlayer().start();
                }
            }
        }
    }
}
