/*
 * Runs the confirm action for many dialogs, picking one of nineteen branches by caseId. Each
 * branch casts target and argument to the types it needs, so a caseId paired with the wrong
 * objects fails with a ClassCastException at click time. Most branches change the state of the
 * fragment, activity or view they receive and then reload or redraw it. Some start another
 * activity, a download or a coroutine. Only the first branch uses the clicked button index.
 */
package org.sollerel.BelraRo.activelook

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.AirspaceFilesFragment
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.ConfigFileEntry
import org.sollerel.BelraRo.config.ConfigViewModel
import org.sollerel.BelraRo.config.ImportConfigActivity
import org.sollerel.BelraRo.config.ImportMode
import org.sollerel.BelraRo.live.AddMemberAction
import org.sollerel.BelraRo.live.CreateGroupAction
import org.sollerel.BelraRo.live.LiveFlightUser
import org.sollerel.BelraRo.live.LiveGroupsFragment
import org.sollerel.BelraRo.live.LiveUiGroupsMembersActivity
import org.sollerel.BelraRo.live.LiveUiMessagesFragment
import org.sollerel.BelraRo.live.RecipientUserMessage
import org.sollerel.BelraRo.navig.NavCompetitionSwitchFragment
import org.sollerel.BelraRo.navig.TaskImportController
import org.sollerel.BelraRo.navig.TaskManager
import org.sollerel.BelraRo.navig.Waypoint
import org.sollerel.BelraRo.navig.WaypointEditActivity
import org.sollerel.BelraRo.navig.WaypointFileEntry
import org.sollerel.BelraRo.navig.WaypointFilesFragment
import org.sollerel.BelraRo.navig.WaypointListAdapter
import org.sollerel.BelraRo.navig.WaypointViewHolder
import org.sollerel.BelraRo.startup.StartupActivity
import org.sollerel.BelraRo.tracklog.TracklogSolleRelFragment
import org.sollerel.BelraRo.ui.DonateActivity
import org.sollerel.BelraRo.ui.DownloadMapActivity
import org.sollerel.BelraRo.ui.MapDownloadMgr
import org.sollerel.BelraRo.ui.MapFileItem
import org.sollerel.BelraRo.ui.VerticalLabeledSeekbar
import org.sollerel.BelraRo.util.DrawableUtils
import org.sollerel.BelraRo.util.SystemInfo
import org.sollerel.BelraRo.widget.w.WWebView
import app.pageedit.PageSetView as DynamicLayout

/**
 * caseId picks the branch in onClick. target and argument are untyped so that one class can serve
 * every dialog, which means whoever builds the listener must match them to the casts in that
 * branch.
 */
class ClickActionListener(val target: Any, val caseId: Int, val argument: Any): DialogInterface.OnClickListener {


    /**
     * Cases 4, 6 and 7 call dismiss() only after their input checks pass, so invalid input leaves
     * the dialog as it is. Case 5 dismisses without checking.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any caseId outside 0 to 17 falls to the else branch, which expects a WWebView and a
        // String.
        when (caseId) {
            0 -> {
                // which is the position picked in the dialog list and is passed through as the
                // index into the frame list.
                GlassDesignView.selectFromList(this.target as GlassDesignView, this.argument as List<GlassWidgetFrame>, which)
            }
            1 -> {
                val fragment = this.target as AirspaceFilesFragment
                val entry = this.argument as ConfigFileEntry
                // Unchecks the entry before deleting its file, then reloads the list. The delete
                // result is not read, so the reload happens either way.
                fragment.setFileChecked(entry, false)
                entry.file.delete()
                fragment.reloadFileList()
            }
            2 -> {
                val context = this.target as Context
                val file = this.argument as File
                // Builds a share intent that carries the config file as a one-element stream list.
                val intent = Intent("android.intent.action.SEND_MULTIPLE")
                val emailList = arrayOf<String>()
                intent.putExtra("android.intent.extra.EMAIL", emailList)
                intent.putExtra(
                    "android.intent.extra.SUBJECT",
                    "BelraRo Configuration"
                )
                intent.putExtra("android.intent.extra.TEXT", "")
                intent.setType("application/x-xccfg")
                val uris = ArrayList<Uri>()
                val appContext = context.applicationContext
                // The authority is built from the package name plus a fixed suffix.
                // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
                // outside the paths configured for that authority.
                val authority = context.applicationContext.packageName + ".belraro.provider"
                val uri = FileProvider.getUriForFile(appContext, authority, file)
                uris.add(uri)
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris)
                intent.addFlags(268435456)
                intent.addFlags(1)
                val title = AppConfig.getString(R.string.shareAppChooser)
                val chooser = Intent.createChooser(intent, title)
                context.startActivity(chooser)
            }
            3 -> {
                val activity = this.target as ImportConfigActivity
                val importMode = this.argument as ImportMode
                val viewModel = activity.viewModel.value as ConfigViewModel
                val pending = activity.pendingImport
                // With no pending import, importConfig is called with a null config.
                val config = if (pending == null) null else pending.cfg
                // Launched in viewModelScope, so the import is cancelled when the view model is
                // cleared, not when the dialog closes.
                viewModel.viewModelScope.launch {
                    viewModel.importConfig(config, importMode)
                }
            }
            4 -> {
                val text = this.target as EditText
                val seekbar = this.argument as VerticalLabeledSeekbar
                try {
                    // For example, "12.5" sets 12.5 and closes the dialog. "abc" throws
                    // NumberFormatException, which is caught, and "NaN" parses but is rejected, so
                    // both leave the value unchanged and the dialog open.
                    val d = text.text.toString().toDouble()
                    if (!d.isNaN()) {
                        seekbar.setValue(d)
                        dialog.dismiss()
                    }
                } catch (x: Exception) {
                }
            }
            5 -> {
                val input = this.target as EditText
                val fragment = this.argument as LiveGroupsFragment
                val name = input.text.toString()
                // Dismisses first and passes the name on even when it is empty, unlike case 6.
                dialog.dismiss()
                val action = CreateGroupAction(name)
                fragment.runAction(action)
            }
            6 -> {
                val input = this.target as EditText
                val activity = this.argument as LiveUiGroupsMembersActivity
                val name = input.text.toString()
                // An empty name returns before dismiss(), so nothing is added.
                if (name.length <= 0) return
                dialog.dismiss()
                // Throws NullPointerException if the activity has no group uuid set.
                val groupUuid = activity.groupUuid!!
                val action = AddMemberAction(name, groupUuid)
                activity.loadMembers(action)
            }
            7 -> {
                val view = this.target as View
                val fragment = this.argument as LiveUiMessagesFragment
                val recipientText = view.findViewById<EditText>(R.id.textRecipient)
                val recipient = recipientText!!.text.toString()
                val userButton = view.findViewById<RadioButton>(R.id.liveRecipUser)
                // Acts only when the user radio button is checked and the recipient text is
                // non-empty; otherwise the click does nothing.
                if (userButton!!.isChecked() && recipient.length > 0) {
                    val user = LiveFlightUser()
                    user.username = recipient
                    user.fullname = recipient
                    user.login = 0
                    val message = RecipientUserMessage(user)
                    fragment.setRecipient(message)
                    dialog.dismiss()
                }
            }
            8 -> {
                val holder = this.target as NavCompetitionSwitchFragment
                val view = this.argument as View
                // The clicked view's tag must hold the competition index as an Int. The waypoint
                // views are rebuilt after the index changes.
                TaskManager.competition.setCurrentIndex(view.getTag() as Int)
                val fragment = holder
                fragment.rebuildWaypointViews()

            }
            9 -> {
                val activity = this.target as WaypointEditActivity
                val waypointHolder = this.argument as Pair<*, *>
                val waypoints = TrackService.info.navigator.internal
                // Only the second element of the pair is used, as the waypoint to delete from the
                // navigator's internal list.
                val waypoint = waypointHolder.second as Waypoint
                waypoints.deleteWaypoint(activity, waypoint)
                // The result code is set before finish() so the caller receives it in its activity
                // result.
                activity.setResult(-1002)
                activity.finish()
            }
            10 -> {
                val fragment = this.target as WaypointFilesFragment
                val entry = this.argument as WaypointFileEntry
                val deleted = entry.file.delete()
                // The file list is reloaded only when the delete succeeded.
                if (!deleted) return
                fragment.reloadFiles()
            }
            11 -> {
                val adapter = this.target as WaypointListAdapter
                val viewHolder = this.argument as WaypointViewHolder
                // getAdapterPosition returns -1 when the holder is not bound, which would store -1
                // as the selection. The whole list is redrawn so that both the old and the new
                // selected rows update.
                adapter.selectedIndex = viewHolder.getAdapterPosition()
                adapter.notifyDataSetChanged()
            }
            12 -> {
                val controller = this.target as TaskImportController
                val finalName = this.argument as String
                val result = controller.saveAs(finalName, true)
                // A non-null result from saveAs ends the branch. A null result shows the save-as
                // error toast.
                if (result != null) return
                val context = controller.activity
                val message = controller.activity.getString(R.string.navCompSaveAsError)
                DrawableUtils.showToast(context, message)
            }
            13 -> {
                val donateWasRun = this.target as Ref.BooleanRef
                val activity = this.argument as StartupActivity
                // Writing through the shared BooleanRef lets the code that created this listener
                // see that the donate screen was opened.
                donateWasRun.element = true
                val intent = Intent(activity, DonateActivity::class.java)
                val versionName = SystemInfo.getBelraRoInfo().versionName
                // For example, versionName "2.4" gives the extra "upgrade 2.4".
                intent.putExtra("context", "upgrade " + versionName)
                // Started for a result under the activity's adsRequestCode, so the result comes
                // back to StartupActivity.
                activity.startActivityForResult(intent, activity.adsRequestCode)
            }
            14 -> {
                val fragment = this.target as TracklogSolleRelFragment
                val view = this.argument as View
                // Hides the uploaded panel inside the view passed as argument.
                TracklogSolleRelFragment.showUploadedPanel(view, false)
            }
            15 -> {
                val activity = this.target as DownloadMapActivity
                val uri = this.argument as Uri
                val request = DownloadManager.Request(uri)
                request.setAllowedOverMetered(true)
                request.setDescription("BelraRo Map download")
                // The last path segment serves as both the title and the file name. For example, a
                // URI ending in /maps/alps.map saves to alps.map in the public Downloads
                // directory.
                request.setTitle(uri.getLastPathSegment())
                val directory = Environment.DIRECTORY_DOWNLOADS
                val fileName = uri.getLastPathSegment()
                request.setDestinationInExternalPublicDir(directory, fileName)
                // Metered networks are allowed, and the enqueued download runs under the system
                // DownloadManager.
                activity.downloadManager.enqueue(request)
            }
            16 -> {
                val item = this.target as MapFileItem
                val activity = this.argument as DownloadMapActivity
                val file = item.file
                file.delete()
                // After deleting the file, clears its map-directory flag in MapDownloadMgr and
                // then refreshes the activity's map list.
                MapDownloadMgr.setMapDirectory(file, false)
                activity.launchMapRefresh()
            }
            17 -> {
                val layout = this.target as DynamicLayout
                // The index may be null and is passed to deletePage as it is.
                val index = this.argument as Int?
                DynamicLayout.deletePage(layout, index)
            }
            else -> {
                val view = this.target as WWebView
                val url = this.argument as String
                // Stores the URL in the view's setting before saveAndClose, so that step sees the
                // new value.
                view.urlSetting.value = url
                view.saveAndClose()

            }
        }
    }
}
