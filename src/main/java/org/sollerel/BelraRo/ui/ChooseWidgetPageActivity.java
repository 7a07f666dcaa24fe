/*
 * Lists the page types from WidgetPageType.ALL, returns the tapped row's position to the caller as
 * the "result" extra, and closes. The base context is wrapped through BaseActivity.wrapContext
 * even though this activity extends ListActivity rather than BaseActivity.
 */
package org.sollerel.BelraRo.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.MixedListAdapter;
import org.sollerel.BelraRo.widget.WidgetPageType;

public class ChooseWidgetPageActivity extends ListActivity {
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(BaseActivity.wrapContext(context, false));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.initActivity(this);
        setListAdapter(new MixedListAdapter(this, this, WidgetPageType.ALL));
    }

    @Override
    public final void onListItemClick(ListView listView, View view, int position, long id) {
        Intent intent = new Intent();
        // The caller receives only the row position, not the page type itself.
        intent.putExtra("result", position);
        // -1 is Activity.RESULT_OK.
        setResult(-1, intent);
        finish();
    }
}
