/*
 * Screen for laying out widgets on the first page of the glasses layout. onCreate builds the view
 * binding by hand, loads page 0 from AppConfig.glassWidgetsPref into the GlassDesignView, and
 * wires six buttons through ButtonClickListener. Every button click, back or home press and widget
 * addition ends in saveWidgets, which writes the page back to the preference and asks
 * TrackService's glass manager to resend layouts. Between onResume and onPause, a coroutine on the
 * IO dispatcher runs GlassDesignRedrawLoop.
 */
package org.sollerel.BelraRo.activelook

import android.os.Bundle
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
import org.sollerel.BelraRo.widget.Widget

class GlassDesignerActivity: BaseActivity(), CoroutineScope  {

    /**
     * Backs this activity's CoroutineScope, so launch here runs on the main dispatcher unless
     * another dispatcher is given.
     */
    private val coroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * A cancelled result or a name missing from GlassWidgetRegistry adds nothing. Otherwise the
     * item's create is invoked with null, and the new widget is placed and saved at once.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // the widget chosen in ChooseWidgetActivity goes on the page
        val name = if (result.resultCode == RESULT_OK) result.data?.getStringExtra("result") else null
        val item = name?.let { GlassWidgetRegistry.widgetsByName[it] as GlassWidgetItem? }
        if (item != null) {
            binding.glassDesignView.addWidget(item.create.invoke(null) as GlassDevice)
            saveWidgets()
        }
    }

    lateinit var binding: ActivelookDesignerBinding

    /**
     * Redraw loop started in onResume and cancelled in onPause; it is null before the first
     * resume.
     */
    private var designJob: Job? = null

    companion object {
        // constants the Java listeners of this screen read
        @JvmField
        val ZERO = 0

        @JvmField
        val `$stable` = 0
    }

    /**
     * Saves before super, so the layout is stored before the activity finishes.
     */
    override fun onBackPressed() {
        saveWidgets()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConfig.bindActivity(this)

        val inflater2 = layoutInflater
        // Inflated without a parent, because it becomes the root given to setContentView below.
        val view = inflater2.inflate(R.layout.activelook_designer, null, false)
        // a missing view is reported with its resource name
        fun <T : View> requiredView(id: Int): T = view.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // Positional arguments: the root first, then the buttons and the editor in alphabetical
        // order of their ids.
        binding = ActivelookDesignerBinding(
            view as LinearLayout,
            requiredView<AppCompatButton>(R.id.addWidget),
            requiredView<AppCompatButton>(R.id.bringFrontWidget),
            requiredView<AppCompatButton>(R.id.configWidget),
            requiredView<AppCompatButton>(R.id.deleteWidget),
            requiredView<GlassDesignView>(R.id.editor),
            requiredView<AppCompatButton>(R.id.resetLayout),
            requiredView<AppCompatButton>(R.id.sendBackWidget),
        )

        val binding1 = binding
        setContentView(binding1.root)

        // Only the first page is edited; with no stored pages, an empty page is used and the
        // editor starts blank.
        val pages = (AppConfig.glassWidgetsPref.value).pages
        val p = pages.getOrNull(0) ?: GWPageJson(emptyList<GWPageWidgetJson>())
        val g = WidgetManager.fromJson(p as GWPageJson)
        (binding.glassDesignView as GlassDesignView).setWidgets(g.widgets as List<PlacedWidget>)

        (binding.deleteWidget as AppCompatButton).setOnClickListener(ButtonClickListener(this, 0))
        (binding.configWidget as AppCompatButton).setOnClickListener(ButtonClickListener(this, 1))
        (binding.addWidget as AppCompatButton).setOnClickListener(ButtonClickListener(this, 2))
        (binding.resetLayout as AppCompatButton).setOnClickListener(ButtonClickListener(this, 3))
        (binding.bringFrontWidget as AppCompatButton).setOnClickListener(ButtonClickListener(this, 4))
        (binding.sendBackWidget as AppCompatButton).setOnClickListener(ButtonClickListener(this, 5))

        (binding.glassDesignView as GlassDesignView).setOnConfigCall { frame: GlassWidgetFrame -> configureWidget(frame) }

        (binding.glassDesignView as GlassDesignView).setOnSelectedCall { frame: GlassWidgetFrame? -> updateButtons(frame) }

        // Nothing is selected at start, so delete and configure begin disabled.
        updateButtons(null)
    }

    fun configureWidget(frame: GlassWidgetFrame) {
        // The registry lookup uses the widget's Java class name, the same value saveWidgets stores
        // as its type; an unregistered class opens no dialog. The callback only refreshes the
        // view, and changed settings are stored by the next saveWidgets.
        val wc = GlassWidgetRegistry.widgetsByName[frame.widget.javaClass.name] as GlassWidgetItem? ?: return
        val newFragment = WidgetSettingsFragment(getString(wc.resTitle), frame.widget.getGSettings() as List<Widget>)
        newFragment.updateCallback = { (binding.glassDesignView as GlassDesignView).refresh() }
        newFragment.show(supportFragmentManager)
    }

    fun updateButtons(glassWidgetFrame: GlassWidgetFrame?) {
        // delete and configure need a selected widget
        val z: Boolean = glassWidgetFrame != null
        (this.binding.deleteWidget as AppCompatButton).setEnabled(z)
        (this.binding.configWidget as AppCompatButton).setEnabled(z)
    }

    /**
     * Each click builds a new DesignerClickListener for this index to carry out the action, then
     * saves, so whatever state the action leaves is persisted.
     */
    class ButtonClickListener(private val activity: GlassDesignerActivity,
        private val buttonIndex: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            // delete, configure, add, reset, bring to front, send back
            DesignerClickListener(activity, this.buttonIndex).onClick(v)
            activity.saveWidgets()
        }
    }

    /**
     * Replaces every stored page with the single edited page, then asks the glass manager to
     * resend layouts.
     */
    fun saveWidgets() {
        val widgets = (this.binding.glassDesignView as GlassDesignView).getWidgets()
        val arrayList = ArrayList<GWPageWidgetJson>()
        val pref = AppConfig.glassWidgetsPref
        val gson = Gson()

        val list = widgets.map { frame ->
            val opts = frame.widget.getGSettings().filterIsInstance<WidgetItem>()
                .associate { Pair(it.name, it.saveSettings()) }
            // Gson writes the map as a JSON string, which kotlinx.serialization parses back into a
            // JsonObject.
            val opt = Json.decodeFromString<JsonObject>(gson.toJson(opts))
            // Stored as column, row, height, width in that order, with the widget's Java class
            // name as its type.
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

    /**
     * Home saves and finishes; any other item returns false and is left to default handling.
     */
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
        // cancel doesn't wait for the job, so the loop stops only when it reaches a cancellable
        // suspension point.
        runBlocking { designJob?.cancel() }
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts a new loop on the IO dispatcher; this@GlassDesignerActivity is needed
        // because inside launch, this is the coroutine's scope.
        designJob = launch(kotlinx.coroutines.Dispatchers.IO) { GlassDesignRedrawLoop(this@GlassDesignerActivity)() }
    }
}
