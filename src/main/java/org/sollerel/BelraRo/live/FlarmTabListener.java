/*
 * Reacts to page changes in a view pager. When the page at index 2 is selected and
 * AppConfig.flarmIntroShown is still false, it shows a dialog with a title, an intro message and
 * one OK button. It ignores scroll callbacks.
 */
package org.sollerel.BelraRo.live;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.DialogClickListener;
import org.sollerel.BelraRo.config.AppConfig;

public final class FlarmTabListener implements ViewPager.OnPageChangeListener {
    /**
     * Used as the context for the dialog.
     */
    public final LiveUiActivity activity;

    public FlarmTabListener(LiveUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) { }

    @Override
    public final void onPageSelected(int position) {
        // This check runs on every selection of page 2. The dialog therefore appears each time
        // until flarmIntroShown becomes true, and nothing in this listener sets it. The Boolean
        // cast unboxes the config value, so a null value would throw.
        if (position == 2 && !((Boolean) AppConfig.flarmIntroShown.getValue())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(R.string.liveMainFlarmTitle);
            builder.setMessage(R.string.liveMainFlarmIntro);
            builder.setNeutralButton(R.string.dlgOk, new DialogClickListener(17));
            builder.show();
        }

    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {}
}
