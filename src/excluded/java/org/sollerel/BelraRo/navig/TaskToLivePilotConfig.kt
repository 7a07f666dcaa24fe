/*
 * Shows the pilot being followed as a card and lets the user stop following it. The card reads the
 * shared follow state in TaskToLivePilot's companion and the live client's data for the navigated
 * flight. onCreate binds the layout and fills it once through refreshFlightInfo. The options menu
 * offers a trash action, shown only while a username is set, that asks for confirmation; Up
 * returns to NavigationMenu.
 */
package org.sollerel.BelraRo.navig

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R

import unnamed.AddPilotClickHandler
import unnamed.AppState
import unnamed.CoroutineOwner
import unnamed.CoroutineScopes
import unnamed.DialogBuilder
import unnamed.DialogClickHandler
import unnamed.ErrorHelper
import unnamed.ExecutionContext
import unnamed.GeoMath
import unnamed.LivePilotConfigBinding
import unnamed.LivePilotItemBinding
import unnamed.PilotFlightDetails
import unnamed.PilotItem
import unnamed.PilotItemBinder
import unnamed.ViewLookup

class TaskToLivePilotConfig : BaseActivity(), CoroutineOwner {
	private val scope = CoroutineScopes.main()
	
	override fun getCoroutineContext(): ExecutionContext = scope.context
	
	lateinit var binding: LivePilotConfigBinding

    /**
     * Fills the card only when the navigated flight has both info and a position; otherwise it
     * shows just the name header and blanks every detail field. Distance runs from the last own
     * fix to the pilot's last trackpoint, or is 0.0 when there is no fix yet.
     */
    fun refreshFlightInfo() {
        val f = TaskToLivePilot.navigatedFlight
        var sfi: PilotItem? = null
        if (f != null) {
            val info = AppState.liveClient.flightInfo(f)
            if (info != null) {
                val pos = AppState.liveClient.flightPosition(f)
                if (pos != null) {
                    val p = AppState.lastFix?.let {
                        GeoMath.distance(it.position.lon, it.position.lat, pos.lastTrackpoint().lon, pos.lastTrackpoint().lat)
                    } ?: 0.0
                    sfi = PilotItem(
                        info.user!!,
                        PilotFlightDetails(
                            p,
                            pos.lastTrackpoint().gpsAlt,
                            pos.lastTrackpoint().elevation,
                            pos.isLanded(),
                            pos.lastTrackpoint().timestamp.timeInMillis,
                            System.currentTimeMillis(), info.launch ?: "",
                            null
                        ))
                }
            }
        }
        if (sfi != null) {
            PilotItemBinder.bind(binding.activeItem as LivePilotItemBinding, sfi)
        } else {
            updatePilotHeader()
            ((binding.activeItem as LivePilotItemBinding).distance as TextView).text = ""
            ((binding.activeItem as LivePilotItemBinding).altitude as TextView).text = ""
            ((binding.activeItem as LivePilotItemBinding).heightAboveGround as TextView).text = ""
            ((binding.activeItem as LivePilotItemBinding).flightState as TextView).text = ""
            ((binding.activeItem as LivePilotItemBinding).age as TextView).text = ""
            ((binding.activeItem as LivePilotItemBinding).launchSite as TextView).text = ""
        }
    }

    /**
     * The username is shown in brackets, e.g. "[abc]", and left empty when blank. The menu is
     * invalidated so onPrepareOptionsMenu re-checks whether the trash action is visible.
     */
    fun updatePilotHeader() {
        ((binding.activeItem as LivePilotItemBinding).pilotName as TextView).text = TaskToLivePilot.fullName
        ((binding.activeItem as LivePilotItemBinding).pilotUsername as TextView).text = when {
            TaskToLivePilot.username.isNotBlank() -> "[${TaskToLivePilot.username}]"
            else -> ""
        }
        invalidateOptionsMenu()
    }

    public override fun onDestroy() {
		super.onDestroy()
		// Cancels the coroutines started for this activity once it is gone.
		CoroutineScopes.cancel(this, null)
	}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityTitle(R.string.navLivePilotTitle)
        val view = layoutInflater.inflate(R.layout.navig_live_pilot_config, null, false)
        // id always holds the view being checked, so the failure message names whichever one is
        // missing. For example, a layout without activeSection fails with that resource name. The
        // label and section are only checked, not bound.
        var id = R.id.activeItem
        val activeItemView = ViewLookup.find<View>(R.id.activeItem, view)
        if (activeItemView != null) {
            val item = LivePilotItemBinding.bind(activeItemView)
            id = R.id.activeLabel
            if (ViewLookup.find<TextView>(R.id.activeLabel, view) != null) {
                id = R.id.activeSection
                if (ViewLookup.find<CardView>(R.id.activeSection, view) != null) {
                    id = R.id.btnAddPilot
                    val button = ViewLookup.find<Button>(R.id.btnAddPilot, view)
                    if (button != null) {
                        // The root must be a LinearLayout, the type the binding takes.
                        val layout = view as LinearLayout
                        binding = LivePilotConfigBinding(layout, item, button, 15, false)
                        setContentView(layout)
                        (binding.addPilotButton as Button).setOnClickListener(AddPilotClickHandler(2, this))
                        refreshFlightInfo()
                        return
                    }
                }
            }
        }
        ErrorHelper.fail("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    companion object {
        val defaultFlags = 0
    }

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// Item id 1 ties this entry to the handler in onOptionsItemSelected and to the visibility
		// rule in onPrepareOptionsMenu.
		menu.add(0, 1, 0, R.string.navLivePilotConfirmCancel).apply {
			setIcon(R.drawable.action_trash)
			setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
		}
		return true
	}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                // Stopping is only confirmed here. The OK button hands off to DialogClickHandler,
                // and Cancel just closes the dialog.
                DialogBuilder(this).apply {
                    setMessage(R.string.navLivePilotConfirmCancel)
                    setPositiveButton(R.string.dlgOk, DialogClickHandler(14, this@TaskToLivePilotConfig))
                    setNegativeButton(R.string.dlgCancel, null)
                    show()
                }
            }
            android.R.id.home -> {
                // Up goes back to the navigation menu explicitly and closes this screen.
                startActivity(Intent(this, NavigationMenu::class.java))
                finish()
            }
            else -> return false
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Hidden when no pilot is set, since there is nothing to cancel.
        menu.findItem(1)?.isVisible = TaskToLivePilot.username.isNotBlank()
        return super.onPrepareOptionsMenu(menu)
    }
}
