/*
 * Shows a tabbed screen: a TabPagerAdapter supplies the pages of a ViewPager, and a TabLayout
 * shows those pages as tabs. Choosing the home item closes the screen with result code -1000. Each
 * onStop writes the airspace repository's states in the background.
 */
package org.sollerel.BelraRo.config

import android.os.Bundle
import android.view.MenuItem
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.airspace.AirspaceRepository

class AirspacesActivity : BaseActivity(), CoroutineScope by (MainScope()) {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConfig.setupActivity(this)
        setContentView(R.layout.viewpager)
        AppConfig.setupContentView(this)

        val adapter = TabPagerAdapter(this, supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.viewpager)
        viewPager.adapter = adapter
        val tabLayout = findViewById<TabLayout>(R.id.sliding_tabs)
        tabLayout.setupWithViewPager(viewPager)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(-1000)
                finish()
                return true
            }
        }
        return false
    }

    public override fun onResume() {
        super.onResume()
        AppConfig.onActivityResumed(this)
    }

    public override fun onStop() {
        super.onStop()
        // The coroutine starts in the MainScope that the activity delegates to, but it runs on
        // Dispatchers.IO, so the disk write stays off the main thread while the screen stops.
        launch(Dispatchers.IO) {
            AirspaceRepository.getInstance().saveStates()
        }
    }
}
