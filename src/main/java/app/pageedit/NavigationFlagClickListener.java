/*
 * Toggles one navigation bit on the activity when an icon is clicked, updates that icon, returns
 * the flags and page index as an OK result and briefly shows the item's label.
 */
package app.pageedit;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.ui.pageedit.PageSetNavigationsActivity;

public final class NavigationFlagClickListener implements View.OnClickListener {
    public final PageSetNavigationsActivity activity;
    /**
     * Both flag and index must be set before a click; index picks the entry in TaskManager.tasks
     * whose icons and label are used.
     */
    public int flag;
    public int index;

    public NavigationFlagClickListener(PageSetNavigationsActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MenuItem2[] itemArr = TaskManager.tasks;
        PageSetNavigationsActivity activity = this.activity;
        // XOR flips only this bit, so a second click on the same icon turns it back; the resulting
        // bit picks the enabled or disabled icon.
        activity.navigationFlags ^= this.flag;
        ((ImageView) view).setImageResource((activity.navigationFlags & this.flag) > 0 ? itemArr[this.index].getPagesetEnabledIcon() : itemArr[this.index].getPagesetDisabledIcon());
        Intent intent = new Intent();
        intent.putExtra("NavigationFlags", activity.navigationFlags);
        intent.putExtra("PageIndex", activity.pageIndex);
        activity.setResult(-1, intent);
        activity.hintView.setText(itemArr[this.index].getLabel(activity));
        activity.hintView.setVisibility(View.VISIBLE);
        // Removing the pending hide first keeps the hint up 2 seconds after the latest click.
        activity.handler.removeCallbacks(activity.hideHintTask);
        activity.handler.postDelayed(activity.hideHintTask, 2000L);
    }
}
