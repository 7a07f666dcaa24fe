/*
 * Shows all pages side by side in a horizontal scroll view for arranging them. Child activities
 * report back through onActivityResult. Request 1 returns a page type as an index into
 * WidgetPageType.ALL, and request 2 returns a bundle of navigation flags for one page. Both are
 * only stored in fields and applied in onResume, after the page list has been reloaded from
 * AppConfig, so the reload cannot overwrite them. onPause writes the pages back before calling
 * super.
 */
package org.sollerel.BelraRo.ui.pageedit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.DialogClickHandler;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.ScreenMetrics;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetPageType;

import app.pageedit.PageInfo;
import app.pageedit.PageSetView;

public class PageSetActivity extends BaseActivity {
    public PageSetView pageSetLayout;
    public ScreenMetrics screen;

    public static final int ZERO = 0;

    /**
     * Extras from request 2, carrying "PageIndex" and "NavigationFlags"; null once applied.
     */
    public Bundle pendingResult;
    /**
     * Page type chosen through request 1, waiting for onResume to insert it.
     */
    public WidgetPageType pendingChoice;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // -1 is Activity.RESULT_OK; any other result code discards the reply.
            if (resultCode == -1) {
                this.pendingResult = data.getExtras();
                return;
            }
            return;
        }
        // ZERO + 1 is request code 1, the page type choice.
        if (requestCode != ZERO + 1) {
            return;
        }
        if (resultCode == -1) {
            Bundle extras = data.getExtras();
            if (extras == null || !extras.containsKey("result")) {
                return;
            }
            int result = extras.getInt("result");
            // The returned int is used directly as an array index. Example: a result of 0 selects
            // WidgetPageType.ALL[0].
            this.pendingChoice = WidgetPageType.ALL[result];
            return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AppConfig.applyTheme(this);
            final ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.show();
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setTitle(R.string.prefPagesLayout);
            }

            this.screen = new ScreenMetrics(this, false);

            // The scroll view is created first and passed to PageSetView, which then becomes its
            // only child.
            PageSetScrollView pssv = new PageSetScrollView(this);
            this.pageSetLayout = new PageSetView(this, pssv, this.screen);
            pssv.addView(this.pageSetLayout);
            this.setContentView(pssv);
        } catch (Exception e) {
            Logger.logErrorException(e);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.options_pagesetmenu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Restoring the default layout asks for confirmation first. "Yes" is handled by a
        // DialogClickHandler with code 13, and "No" just closes the dialog.
        if (i == R.id.menuRestore) {
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            alt_bld.setIcon(android.R.drawable.ic_dialog_alert);
            alt_bld.setTitle(R.string.pagesetRestoreDefaultLayoutConfirmTitle);
            alt_bld.setMessage(R.string.pagesetRestoreDefaultLayoutConfirmMessage);
            alt_bld.setPositiveButton(R.string.dlgYes,
                    new DialogClickHandler(13, this));
            alt_bld.setNegativeButton(R.string.dlgNo, null);
            alt_bld.show();
            return true;
        } else if (i == android.R.id.home) {
            this.finish();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {

        try {
            ArrayList wp = new ArrayList();
            // Pages are collected in the layout's current order, which is the order saved.
            for (PageInfo pi : (List<PageInfo>) this.pageSetLayout.pages) {
                wp.add(pi.widgetPage);
            }

            AppConfig.savePages(this, this.screen, wp, true);
        } catch (Exception e) {
            Logger.logErrorException(e);
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        try {
            AppConfig.reloadSettings(this);

            // Reloading replaces the layout's pages on every resume, which is why pending results
            // are applied only after this line.
            this.pageSetLayout.loadPages(AppConfig.loadPagesOrDefault(this, this.screen));

            if (this.pendingChoice != null) {
                this.pageSetLayout.insertWidgetPage(this.pendingChoice);
                this.pendingChoice = null;
            }
            if (this.pendingResult != null) {
                // PageIndex is used as a position in the layout's page list.
                int pageIndex = this.pendingResult.getInt("PageIndex");
                int navigationFlags = this.pendingResult.getInt("NavigationFlags");
                ((PageInfo) this.pageSetLayout.pages.get(pageIndex)).widgetPage.navigationMask = navigationFlags;
                this.pageSetLayout.invalidate();
                this.pendingResult = null;
            }
        } catch (Exception e) {
            Logger.logErrorException(e);
        }

        super.onResume();
    }
}
