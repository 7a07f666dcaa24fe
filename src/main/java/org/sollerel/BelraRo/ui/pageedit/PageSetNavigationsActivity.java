/*
 * Lets the user switch navigation flags for one page. It shows one icon per TaskManager task, and
 * task i is tied to bit value 2^i in navigationFlags. The flags and page index come from the
 * intent, or from saved state after recreation, and are saved again in onSaveInstanceState. Each
 * icon gets a NavigationFlagClickListener holding the activity, the task index and its bit. A
 * handler, a hideHintTask and an initially invisible hintView are also created.
 */
package org.sollerel.BelraRo.ui.pageedit;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.DeviceWorker;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.TaskManager;

import app.pageedit.NavigationFlagClickListener;

public class PageSetNavigationsActivity extends BaseActivity {
    public Handler handler;
    public DeviceWorker hideHintTask;
    public int navigationFlags;
    public int pageIndex;
    public TextView hintView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int wd;

        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the intent, so toggles made before a recreation are
        // kept.
        if (savedInstanceState != null) {
            this.navigationFlags = savedInstanceState.getInt("NavigationFlags");
            this.pageIndex = savedInstanceState.getInt("PageIndex");
        } else {
            this.navigationFlags = this.getIntent().getIntExtra("NavigationFlags", 0);
            // -1 marks a missing page index.
            this.pageIndex = this.getIntent().getIntExtra("PageIndex", -1);
        }

        this.handler = new Handler();
        this.hideHintTask = new DeviceWorker(11, this);
        this.setTitle(R.string.pagesetNavDialogTitle);

        ScrollView sv = new ScrollView(this);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        sv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        // 17 is Gravity.CENTER (CENTER_VERTICAL 16 plus CENTER_HORIZONTAL 1).
        ll.setGravity(17);
        ll.setPadding(4, 0, 4, 16);

        TextView tv = new TextView(this);
        tv.setText(R.string.pagesetNavDialogMessage);
        tv.setPadding(5, 0, 5, 6);
        ll.addView(tv);

        LinearLayout rl = new LinearLayout(this);
        rl.setOrientation(LinearLayout.HORIZONTAL);
        rl.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));

        // bmask doubles after each task: task 0 uses 1, task 1 uses 2, task 2 uses 4. Example:
        // flags 5 show the selected icon for tasks 0 and 2.
        int bmask = 1;
        for (int i2 = 0; i2 < TaskManager.tasks.length; i2++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            if ((this.navigationFlags & bmask) > 0) {
                wd = TaskManager.tasks[i2].getSelectedIcon();
            } else {
                wd = TaskManager.tasks[i2].getIcon();
            }
            iv.setImageResource(wd);
            iv.setPadding(5, 15, 5, 16);
            // The listener needs the index and the flag so a click can find the right icon and
            // bit.
            NavigationFlagClickListener ncl = new NavigationFlagClickListener(this);
            ncl.index = i2;
            ncl.flag = bmask;
            iv.setOnClickListener(ncl);

            // the task's name under its icon
            LinearLayout cell = new LinearLayout(this);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(17);
            // The cell is 76 dp wide, converted to pixels with the display density; at density 2
            // that is 152 px.
            cell.setLayoutParams(new ViewGroup.LayoutParams((int) (76 * getResources().getDisplayMetrics().density), -2));
            TextView name = new TextView(this);
            name.setText(TaskManager.tasks[i2].getLabelRes());
            // The icon reuses the task's label as its content description for screen readers.
            iv.setContentDescription(name.getText());
            name.setGravity(17);
            cell.addView(iv);
            cell.addView(name);
            rl.addView(cell);
            bmask *= 2;
        }
        ll.addView(rl);

        this.hintView = new TextView(this);
        this.hintView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        this.hintView.setGravity(17);
        this.hintView.setTypeface(Typeface.DEFAULT_BOLD);
        this.hintView.setText("");
        this.hintView.setVisibility(View.INVISIBLE);
        ll.addView(this.hintView);

        sv.addView(ll);
        this.setContentView(sv);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored under the same keys onCreate reads, so the current toggles survive a recreation.
        savedInstanceState.putInt("NavigationFlags", this.navigationFlags);
        savedInstanceState.putInt("PageIndex", this.pageIndex);
        super.onSaveInstanceState(savedInstanceState);
    }
}
