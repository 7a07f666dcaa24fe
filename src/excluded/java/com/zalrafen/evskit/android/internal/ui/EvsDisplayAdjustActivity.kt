/*
 * Displays a two-page ViewPager2 for adjusting the glasses' display, and only while the glasses
 * stay connected. onCreate keeps the layout clear of the system bars, reads the hide flags from
 * the launching intent and hands them to DisplayAdjustPagerAdapter, then registers evsListener so
 * a disconnect event finishes the screen. If the glasses are already disconnected at launch, it
 * finishes before binding any view. On API 33 and up a no-op back callback takes the back gesture,
 * leaving the exit card and a disconnect as the ways out. onDestroy removes that callback and the
 * event listener, and shows a toast when the glasses are not connected.
 */
package com.zalrafen.evskit.android.internal.ui

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewpager2.widget.ViewPager2
import com.zalrafen.evskit.android.Evs
import org.sollerel.BelraRo.R
import unnamed.DisplayAdjustPagerAdapter

/**
 * Class definition of the EVS *DisplayAdjust* activity.
 */
internal class EvsDisplayAdjustActivity : AppCompatActivity() {
    private var backCallback: OnBackInvokedCallback? = null

    /**
     * Page indicators by page index; slots 0 and 1 are filled from the layout in onCreate, and
     * onPageSelected repaints them.
     */
    private val indicators = arrayOfNulls<View>(2)

    private lateinit var viewPager: ViewPager2
    private lateinit var exitCard: CardView
    private lateinit var glassesInfoView: ComposeView

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.evs_activity_display_adjust_viewpager)
        findViewById<View>(android.R.id.content).apply {
            // Pads the content view by the system-bar insets and returns the insets unconsumed, so
            // the layout is kept clear of the status and navigation bars.
            ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                insets
            }
        }
        // Dark status-bar icons over a solid color from evs_main_app_color; clearing the
        // translucent flag and adding the draws-background flag is what lets statusBarColor take
        // effect.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.evs_main_app_color)

        // A missing "adjust" extra becomes an empty string, which split turns into a single empty
        // entry; the hide flags default to false when absent.
        val intentAction = intent.getStringExtra("adjust") ?: ""
        val adjustType = intentAction.split(",")
        val hideTouch = intent.getBooleanExtra("hideTouch", false)
        val hideAutoBrightness = intent.getBooleanExtra("hideAutoBrightness", false)
        val hideProximity = intent.getBooleanExtra("hideProximity", false)


        Log.d("EvsDisplayAdjustActivity", "init: $intentAction")
        // Bails out before binding views or registering the listener; onDestroy still runs
        // afterwards and shows the not-connected toast.
        if (!Evs.instance().isConnected) {
            finish()
            return
        }

        viewPager = findViewById(R.id.viewPager2)
        exitCard = findViewById(R.id.cardViewExit)
        glassesInfoView = findViewById(R.id.composeViewGlassesInfo)
        indicators[0] = findViewById(R.id.indicatorFirst)
        indicators[1] = findViewById(R.id.indicatorSecond)
        glassesInfoView.setContent { GlassesInfoView() }

        for (i in indicators) {
            // Tapping either indicator returns the pager to its first page.
            i?.setOnClickListener { viewPager.currentItem = 0 }
        }

        exitCard.setOnClickListener { finish() }

        viewPager.apply {
            adapter = DisplayAdjustPagerAdapter(
                supportFragmentManager,
                lifecycle,
                viewPager,
                hideTouch,
                hideAutoBrightness,
                hideProximity
            )
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Only the indicator whose index equals the selected page gets evs_bullet;
                    // e.g. selecting page 1 gives indicator 0 evs_bullet_off and indicator 1
                    // evs_bullet.
                    indicators.forEachIndexed { index, view ->
                        view?.background = ContextCompat.getDrawable(
                            this@EvsDisplayAdjustActivity,
                            when (index) {
                                position -> R.drawable.evs_bullet
                                else -> R.drawable.evs_bullet_off
                            }
                        )
                    }
                }
            })

        }

        // evsListener is a property initialized at construction, so it is ready here even though
        // it is declared below; onDestroy unregisters it.
        Evs.instance().events().register(evsListener)

        if (Build.VERSION.SDK_INT >= 33) {
            backCallback = OnBackInvokedCallback {
                // Back gesture is ignored on this screen
            }
            // Registers only when the dispatcher is available; the stored callback is what
            // onDestroy later unregisters.
            backCallback?.takeIf { onBackInvokedDispatcher != null }?.let {
                onBackInvokedDispatcher?.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    it
                )
            }
        }
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= 33) {
            // Unregisters the back callback before super.onDestroy and clears the field so it is
            // not removed twice.
            backCallback?.let {
                onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(it)
                backCallback = null
            }
        }
        super.onDestroy()
        Evs.instance().events().unregister(evsListener)

        // Reached both after a disconnect event and after the early finish in onCreate, telling
        // the user why the screen closed.
        if (!Evs.instance().isConnected) {
            Toast.makeText(this, getString(R.string.glasses_are_not_connected), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Listener to handle glasses connection changes
     */
    private val evsListener = EvsEventListener { event ->
        when (event) {
            is EvsEventDisconnected -> finish()
        }
    }



    companion object {
        const val defaultFlags = 0
    }
}
