package org.sollerel.BelraRo.live;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import binding.LayoutBinding;

import com.google.android.gms.internal.mlkit_vision_barcode.vd;
import com.google.android.material.tabs.TabLayout;

import handlers.MessageHandler;

import java.util.ArrayList;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.TabPagerAdapter;

public class LiveUiActivity extends BaseActivity {

    public LayoutBinding binding;
    public MessageHandler messageHandler;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppConfig.setupActivity(this);
        View view = getLayoutInflater().inflate(R.layout.viewpager, null, false);

        int viewId = R.id.sliding_tabs;
        TabLayout tabLayout = (TabLayout) vd.p(view, R.id.sliding_tabs);
        if (tabLayout != null) {
            viewId = R.id.viewpager;
            ViewPager viewPager = (ViewPager) vd.p(view, R.id.viewpager);
            if (viewPager != null) {
                this.binding = new LayoutBinding((LinearLayout)view, tabLayout, viewPager, 24);
                setContentView(this.binding.getRoot());
                androidx.appcompat.app.y0_2 actionBar = y();
                if (actionBar != null) {
                    if (AppConfig.isActionBarHidden()) {
                        if (!actionBar.q) {
                            actionBar.q = true;
                            actionBar.k(false);
                        }
                    } else if (actionBar.q) {
                        actionBar.q = false;
                        actionBar.k(false);
                    }

                    actionBar.h();
                    actionBar.e(true);
                }

                setTitle(R.string.liveMainTitle);

                this.messageHandler = new MessageHandler(this);

                TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this, u(), 2);
                ((ViewPager) this.binding.pager).setAdapter(tabPagerAdapter);

                ViewPager viewPager2 = (ViewPager) this.binding.pager;
                FlarmTabListener flarmTabListener = new FlarmTabListener(this);
                if (viewPager2.M0 == null) {
                    viewPager2.M0 = new ArrayList();
                }

                viewPager2.M0.add(flarmTabListener);

                ViewPager viewPager3 = (ViewPager) this.binding.pager;
                viewPager3.setOffscreenPageLimit(3);

                LayoutBinding binding = this.binding;
                ((TabLayout) binding.tabs).setupWithViewPager((ViewPager) binding.pager);

                return;
            }
        }

        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        MessageHandler handler = this.messageHandler;
        handler.release();
        handler.owner = null;
        this.messageHandler = null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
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
        ub.e_2.b().i(this);
    }

    @Override
    public final void onStop() {
        ub.e_2.b().k(this);
        super.onStop();
    }

    @ub.j_2
    public void onSendMsg(LiveUiMessagesFragment.PrepareSendMessage prepareSendMessage) {
        ((ViewPager) this.binding.pager).setCurrentItem(1);
    }
}
