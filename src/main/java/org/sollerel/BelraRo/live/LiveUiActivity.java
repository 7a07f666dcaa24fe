/*
 * Screen hosting a tabbed view pager. onCreate inflates the layout, checks that the tab strip and
 * pager exist before building the binding by hand, sets up the action bar, and connects a
 * TabPagerAdapter, a FlarmTabListener and the tabs to the pager. Between onStart and onStop it is
 * registered on the default EventBus, where a PrepareSendMessage event switches the pager to page
 * 1. A HelpTooltips helper lives from onCreate until onDestroy releases it.
 */
package org.sollerel.BelraRo.live;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.sollerel.BelraRo.help.HelpTooltips;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.TabPagerAdapter;
import org.sollerel.BelraRo.databinding.ViewpagerBinding;

public class LiveUiActivity extends BaseActivity {

    public ViewpagerBinding binding;
    /**
     * Created in onCreate. onDestroy releases it and clears both its activity link and this field.
     */
    public HelpTooltips messageHandler;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppConfig.setupActivity(this);
        // Inflated without a parent, so the root becomes the content view only through
        // setContentView below.
        View view = getLayoutInflater().inflate(R.layout.viewpager, null, false);

        // viewId always names the next view to be checked, so the exception at the end reports
        // whichever one is missing.
        int viewId = R.id.sliding_tabs;
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        if (tabLayout != null) {
            viewId = R.id.viewpager;
            ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            if (viewPager != null) {
                this.binding = new ViewpagerBinding((LinearLayout)view, tabLayout, viewPager);
                setContentView(this.binding.getRoot());
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    if (AppConfig.isActionBarHidden()) {
                        actionBar.hide();
                    } else {
                        actionBar.show();
                    }

                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }

                setTitle(R.string.liveMainTitle);

                this.messageHandler = new HelpTooltips(this);

                TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), 2);
                ((ViewPager) this.binding.pager).setAdapter(tabPagerAdapter);

                ViewPager viewPager2 = (ViewPager) this.binding.pager;
                FlarmTabListener flarmTabListener = new FlarmTabListener(this);
                // Selecting the page at index 2 can trigger FlarmTabListener's intro dialog.
                viewPager2.addOnPageChangeListener(flarmTabListener);

                ViewPager viewPager3 = (ViewPager) this.binding.pager;
                // Keeps up to three pages on each side of the current one alive, so switching tabs
                // does not rebuild their fragments.
                viewPager3.setOffscreenPageLimit(3);

                // setupWithViewPager fills the tabs from the adapter that is already set on the
                // pager.
                ViewpagerBinding binding = this.binding;
                ((TabLayout) binding.tabs).setupWithViewPager((ViewPager) binding.pager);

                // Returns on success. Falling through means the tab strip or the pager was not
                // found in the layout.
                return;
            }
        }

        // Reached only when a required view is missing. The message includes that view's resource
        // name.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The helper is released first, then both references are dropped so it no longer holds the
        // activity.
        HelpTooltips handler = this.messageHandler;
        handler.release();
        handler.activity = null;
        this.messageHandler = null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home (up) button finishes this activity. Every other item goes to the base class.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }

        finish();
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppConfig.resumeActivity(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are delivered only while the activity is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Switches the pager to the page at index 1 whenever a PrepareSendMessage event is posted.
     */
    @Subscribe
    public void onSendMsg(LiveUiMessagesFragment.PrepareSendMessage prepareSendMessage) {
        ((ViewPager) this.binding.pager).setCurrentItem(1);
    }
}
