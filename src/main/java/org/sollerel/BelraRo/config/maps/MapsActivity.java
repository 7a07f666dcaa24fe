/*
 * Hosts a two-tab pager whose fragments come from tabFragment through TabPagerAdapter kind 1. The
 * activity stays registered on the default EventBus from onCreate to onDestroy. While registered,
 * a posted CallSuperBackPressed runs the base class's back handling on the main thread.
 */
package org.sollerel.BelraRo.config.maps;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.TabPagerAdapter;

import app.terrain.OpenStreetMapsFragment;

/** The maps screen: tab 0 downloads terrain tiles, tab 1 picks OpenStreetMap maps and their theme. */
public final class MapsActivity extends BaseActivity {

    /** Posted when the pilot confirmed leaving the screen (e.g. with downloads running). */
    public static final class CallSuperBackPressed {}

    /** The fragment of each tab (TabPagerAdapter kind 1). */
    public static Fragment tabFragment(int position) {
        // Any position other than 1, including 0, gives the download fragment.
        return position == 1 ? new OpenStreetMapsFragment() : new MapDownloadFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.setupActivity(this);
        setContentView(R.layout.viewpager);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.mapsTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager(), 1));
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Registration is needed to receive CallSuperBackPressed. It is paired with the unregister
        // in onDestroy, so the bus stops referring to the activity once it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallSuperBackPressed(CallSuperBackPressed event) {
        // Calls the superclass handler directly, so it takes the default back path.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity directly rather than going through back handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
