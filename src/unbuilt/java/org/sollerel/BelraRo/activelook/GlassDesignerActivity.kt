package org.sollerel.BelraRo.activelook

import android.os.Bundle
import android.support.v4.media.l_2
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton

import com.google.gson.Gson

import java.util.ArrayList

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.ui.WidgetSettingsFragment
import org.sollerel.BelraRo.widget.WidgetItem

class GlassDesignerActivity: BaseActivity(), CoroutineScope  {

    private val coroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private lateinit var binding: l_2

    private var designJob: Job? = null

    override fun onBackPressed() {
        saveWidgets()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConfig.bindActivity(this)

        val inflater2 = layoutInflater
        val view = inflater2.inflate(R.layout.activelook_designer, null, false)
        // a missing view is reported with its resource name
        fun <T : View> requiredView(id: Int): T = view.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        binding = l_2(
            view as LinearLayout,
            requiredView<AppCompatButton>(R.id.addWidget),
            requiredView<AppCompatButton>(R.id.bringFrontWidget),
            requiredView<AppCompatButton>(R.id.configWidget),
            requiredView<AppCompatButton>(R.id.deleteWidget),
            requiredView<GlassDesignView>(R.id.editor),
            requiredView<AppCompatButton>(R.id.resetLayout),
            requiredView<AppCompatButton>(R.id.sendBackWidget),
            3,
        )

        val binding1 = binding
        setContentView(
            when (binding1.a) {
                3 -> (binding1.b as LinearLayout)
                else -> (binding1.b as LinearLayout)
            }
        )

        val pages = (AppConfig.glassWidgetsPref.value).pages
        val p = pages.getOrNull(0) ?: GWPageJson(emptyList())
        val g = com.google.android.gms.internal.mlkit_common.x_2.u(p)
        (binding.g as GlassDesignView).setWidgets(g.widgets)

        (binding.f as AppCompatButton).setOnClickListener(ButtonClickListener(this, 0))
        (binding.e as AppCompatButton).setOnClickListener(ButtonClickListener(this, 1))
        (binding.c as AppCompatButton).setOnClickListener(ButtonClickListener(this, 2))
        (binding.h as AppCompatButton).setOnClickListener(ButtonClickListener(this, 3))
        (binding.d as AppCompatButton).setOnClickListener(ButtonClickListener(this, 4))
        (binding.i as AppCompatButton).setOnClickListener(ButtonClickListener(this, 5))

        (binding.g as GlassDesignView).setOnConfigCall { frame: GlassPageLayout.GWPageEditWidget -> configureWidget(frame) }

        (binding.g as GlassDesignView).setOnSelectedCall { frame: GlassPageLayout.GWPageEditWidget? -> updateButtons(frame) }

        updateButtons(null)
    }

    private fun configureWidget(frame: GlassPageLayout.GWPageEditWidget) {
        val wc = GlassWidgetRegistry.widgetsByName[frame.widget.javaClass.name] ?: return
        val newFragment = WidgetSettingsFragment(getString(wc.resTitle), frame.widget.getGSettings())
        newFragment.updateCallback = { (binding.g as GlassDesignView).refresh() }
        newFragment.show(supportFragmentManager)
    }

    private fun updateButtons(glassWidgetFrame: GlassPageLayout.GWPageEditWidget?) {
        // delete and configure need a selected widget
        val z: Boolean = glassWidgetFrame != null
        (this.binding.f as AppCompatButton).setEnabled(z)
        (this.binding.e as AppCompatButton).setEnabled(z)
    }

    class ButtonClickListener(private val activity: GlassDesignerActivity,
        private val buttonIndex: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            val designView = activity.binding.g as GlassDesignView
            when (this.buttonIndex) {
                0 -> designView.selDelete()
                1 -> designView.selConfig()
                2 -> designView.selAdd()
                3 -> designView.reset()
                4 -> designView.selRaise()
                5 -> designView.selLower()
                else -> {}
            }
            activity.saveWidgets()
        }
    }

    private fun saveWidgets() {
        val widgets = (this.binding.g as GlassDesignView).getWidgets()
        val arrayList = ArrayList<GWPageWidgetJson>()
        val pref = AppConfig.glassWidgetsPref
        val gson = Gson()

        val list = widgets.map { frame ->
            val opts = frame.widget.getGSettings().filterIsInstance<WidgetItem>()
                .associate { Pair(it.name, it.saveSettings()) }
            val opt = Json.decodeFromString<JsonObject>(gson.toJson(opts))
            GWPageWidgetJson(
                frame.getColumn(),
                frame.getRow(),
                frame.getHeight(),
                frame.getWidth(),
                frame.widget.javaClass.name,
                opt
            )
        }
        pref.value = GWPageCollection(listOf(GWPageJson(list)))
        TrackService.instance.glassManager.resendGlassLayouts()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                saveWidgets()
                finish()
                return true
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        runBlocking { designJob?.cancel() }
    }

    override fun onResume() {
        super.onResume()
        designJob = launch(kotlinx.coroutines.i0_2.c) { GlassDesignRedrawLoop(this@GlassDesignerActivity) }
    }
}
