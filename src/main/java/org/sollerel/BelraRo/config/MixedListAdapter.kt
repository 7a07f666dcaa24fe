/*
 * One ArrayAdapter serves five different lists: airspace activation rows, airspace web channels
 * with their files, live-tracking member hints, message delivery reports and widget page types.
 * Each constructor stores the owning screen in host and a fixed number in viewKind. getView
 * switches on that number, casts host back to the matching type, reuses or inflates that screen's
 * row layout and binds the item at the position. The constructors that take no records start with
 * an empty list.
 */
package org.sollerel.BelraRo.config

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.airspace.Airspace
import org.sollerel.BelraRo.airspace.webservice.Channel
import org.sollerel.BelraRo.airspace.webservice.FileRecord
import org.sollerel.BelraRo.airspace.xcgson.DateRange
import org.sollerel.BelraRo.live.LiveFlightUser
import org.sollerel.BelraRo.live.LiveUiGroupsMembersActivity
import org.sollerel.BelraRo.live.LiveUiMessagesFragment
import org.sollerel.BelraRo.ui.ChooseWidgetPageActivity
import org.sollerel.BelraRo.widget.WidgetPageType

class MixedListAdapter : ArrayAdapter<Any?> {

    /**
     * Picks the row binding in getView: 0 airspace list, 1 web channels, 2 group members, 3
     * message reports, 4 widget page types. Each constructor sets it once, together with host.
     */
    val viewKind: Int
    /**
     * Typed as Any because the five owners share no type. Every constructor sets host and viewKind
     * as a matching pair, so each cast in getView hits the type its constructor stored.
     */
    val host: Any

    constructor(activity: AirspaceListFragment, context: FragmentActivity) : super(context, 0) {
        viewKind = 0
        host = activity
    }

    constructor(activity: AirspaceWebFragment, context: FragmentActivity, records: ArrayList<Channel>) : super(context, 0, records) {
        viewKind = 1
        host = activity
    }

    constructor(activity: LiveUiGroupsMembersActivity, context: LiveUiGroupsMembersActivity) : super(context, 0) {
        viewKind = 2
        host = activity
    }

    constructor(activity: LiveUiMessagesFragment, context: FragmentActivity, records: ArrayList<Pair<*, *>>) : super(context, R.layout.livetrack_mesage_delivery_report, records) {
        viewKind = 3
        host = activity
    }

    constructor(activity: ChooseWidgetPageActivity, context: Context, adata: Array<WidgetPageType>) : super(context, R.layout.list_item, adata) {
        viewKind = 4
        host = activity
    }

    /**
     * Reuses convertView when one is given and otherwise inflates. In branches 0, 1, 2 and the
     * last one, a null item returns the row untouched, so a recycled row keeps its old contents.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        when (viewKind)  {

            0 -> {
                host as AirspaceListFragment
                val view = convertView ?: host.layoutInflater.inflate(R.layout.airspace_activate_item, parent, false)
                val airspace = getItem(position) as Airspace?
                if (airspace != null) {
                    val aName = view.findViewById<TextView>(R.id.name)
                    aName.text = airspace.description

                    val aFile = view.findViewById<TextView>(R.id.filename)
                    aFile.text = airspace.source

                    val last4description = view.findViewById<TextView>(R.id.activations)

                    // Row style depends on the position of the activation state in its enum
                    when (airspace.alertState - 1) {
                        0 -> {
                            AirspaceListFragment.styleRow(view, 0, 0, 255)
                        }
                        1 -> {
                            AirspaceListFragment.styleRow(view, R.string.airspaceActivateDisabledPermanently, Color.rgb(255,0,0),80)
                        }
                        2 -> {
                            AirspaceListFragment.styleRow(view, R.string.airspaceActivateDisabledToday, Color.rgb(255,0,0), 255)
                        }
                        3 -> {
                            AirspaceListFragment.styleRow(view, R.string.airspaceActivateActivePermanently, Color.rgb(0,179,68), 255)
                        }
                        4 -> {
                            AirspaceListFragment.styleRow(view, R.string.airspaceActivateActiveToday, Color.rgb(0,179,68), 255)
                        }
                    }

                    // With no valid dates the activations line is hidden. With dates whose
                    // formatted text comes out empty, the "not planned" string is shown instead.
                    if (airspace.validDates == null) {
                        last4description.text = ""
                        last4description.visibility = TextView.GONE
                    } else {
                        last4description.visibility = TextView.VISIBLE
                        val last = airspace.validDates!!
                        val last_ = last.formatActivations(DateRange.now().zone, null, true)
                        if (last_.isEmpty()) {
                            last4description.setText(R.string.airspaceNotPlanned)
                        } else {
                            last4description.text = last_
                        }
                    }
                }
                return view
            }

            1 -> {
                host as AirspaceWebFragment
                val channel = getItem(position) as Channel?
                val view = convertView ?: host.layoutInflater.inflate(R.layout.airspace_web_item, parent, false)
                if (channel != null) {
                    view.findViewById<TextView>(R.id.chanName).text = channel.channelName
                    val checkbox = view.findViewById<CheckBox>(R.id.checkbox)

                    // Detach the listener first so that setChecked() on a reused row
                    // doesn't trigger onCheckedChanged().
                    checkbox.setOnCheckedChangeListener(null)
                    checkbox.isChecked = channel.selected
                    // Reattached only after isChecked is set, so the listener fires only on user
                    // changes for this row's channel.
                    checkbox.setOnCheckedChangeListener(CompoundCheckListener(this, 1, channel))

                    val files = view.findViewById<LinearLayout>(R.id.oafiles)
                    // Rows are recycled, so file entries left by the previous channel are removed
                    // before this channel's files are added.
                    files.removeAllViews()

                    val rimap = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)

                    for (record in channel.files as List<FileRecord>) {
                        val layout = RelativeLayout(context)
                        files.addView(layout, rimap)

                        val lpLeft = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        val lpRight = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        lpLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

                        val mfile = TextView(context)
                        mfile.text = record.name
                        layout.addView(mfile, lpLeft)

                        val lu = record.lastFetch
                        // A file that was never fetched, in an unselected channel, shows only its
                        // name and no status label.
                        if (lu == null && !channel.selected) continue

                        val mfetched = TextView(context)
                        if (lu != null) {
                            var string = R.string.airspaceDownloaded
                            // A fetched file shows "downloaded" unless its fetch time is before
                            // the record's last update, in which case it shows "outdated". For
                            // example, fetched yesterday and updated today gives "outdated".
                            if (lu.isBefore(record.lastUpdate)) string = R.string.airspaceOutdated
                            mfetched.setText(string)
                        } else {
                            mfetched.setText(R.string.airspaceRefreshToDownload)
                        }

                        layout.addView(mfetched, lpRight)
                    }
                }
                return view
            }

            2 -> {
                host as LiveUiGroupsMembersActivity
                val view = convertView ?: host.layoutInflater.inflate(R.layout.livetrack_addmember_hint, parent, false)
                val item = getItem(position) as LiveFlightUser?
                if (item != null) {
                    view.findViewById<TextView>(R.id.txtFullname).text = item.fullname
                    view.findViewById<TextView>(R.id.txtUsername).text = item.username
                }
                return view
            }

            3 -> {
                host as LiveUiMessagesFragment
                // The view is reused only if it is a LinearLayout. Otherwise, including when it is
                // null, the report layout is inflated through the fragment's inflater().
                val lview = convertView as? LinearLayout ?: host.inflater().inflate(R.layout.livetrack_mesage_delivery_report, parent, false) as LinearLayout
                val sign = lview.findViewById<TextView>(R.id.mdr_sign)
                // Each item is a Pair: first is the sign and second is the message. Unlike the
                // other branches, both texts are always rewritten, and a null item sets them to
                // null.
                sign.text = (getItem(position) as Pair<*, *>?)?.first as String?
                val message = lview.findViewById<TextView>(R.id.mdr_message)
                message.text = (getItem(position) as Pair<*, *>?)?.second as String?
                return lview
            }

            else -> {
                // Any viewKind other than 0 to 3 lands here, and only the widget page constructor
                // sets such a value (4).
                host as ChooseWidgetPageActivity
                val view = convertView ?: host.layoutInflater.inflate(R.layout.list_item, parent, false)
                val item = getItem(position) as WidgetPageType?
                if (item != null) {
                    (view.findViewById<View>(R.id.caption) as TextView).setText(item.titleRes)
                    (view.findViewById<View>(R.id.description) as TextView).setText(item.descriptionRes)
                }
                return view
            }
        }
    }
}
