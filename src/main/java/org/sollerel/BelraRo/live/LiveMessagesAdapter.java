/*
 * Renders live messages in two row layouts. Received rows show the text, the sender with an
 * optional group name, and the age in minutes. Sent rows show the text, the recipient, the age and
 * a delivery status symbol built from the message's state and its acknowledgement maps.
 * getItemViewType and getViewTypeCount keep recycled views on the matching layout. Group names are
 * read from the fragment's registry while holding its lock.
 */
package org.sollerel.BelraRo.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.UUID;

import kotlin.NoWhenBranchMatchedException;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;

public final class LiveMessagesAdapter extends ArrayAdapter<LiveOutgoingMessage> {

    public final LiveUiMessagesFragment fragment;

    public LiveMessagesAdapter(LiveUiMessagesFragment fragment, FragmentActivity activity) {
        super(activity, 0);
        this.fragment = fragment;
    }

    /**
     * Whole minutes since the timestamp, truncated by integer division: 150000 ms ago gives "2 "
     * plus the unit string, 59 seconds gives 0, and a future timestamp gives a negative count.
     */
    public static String formatMinutesAgo(GregorianCalendar gcal) {
        long diffMins = (System.currentTimeMillis() - gcal.getTimeInMillis()) / 1000 / 60;
        return diffMins + " " + AppConfig.getString(R.string.unitMinute);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list keeps a separate recycle
        // pool per layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Received messages use type 0; every other item, including SentMessage, uses type 1.
        if (getItem(position) instanceof ReceivedMessage) return 0;
        return 1;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View oldView, @NonNull ViewGroup parent) {
        LiveOutgoingMessage item = getItem(position);
        if (item instanceof ReceivedMessage) {
            // Reusing oldView works because getItemViewType keeps received and sent rows in
            // separate recycle pools, so oldView already has the received layout.
            var view = oldView != null ? oldView : fragment.getLayoutInflater().inflate(R.layout.livetrack_message_recvd, parent, false);

            TextView messageView = view.findViewById(R.id.message);
            messageView.setText(((ReceivedMessage) item).text);
            TextView senderView = view.findViewById(R.id.sender);
            UUID sgid = ((ReceivedMessage) item).senderGroup;
            String groupname = null;
            if (sgid != null) {
                FlarmRegistry registry = fragment._info.liveUpdater;
                // Holds the registry's monitor during the lookup, so it cannot overlap other
                // blocks synchronized on the same registry.
                synchronized (registry) {
                    LivetrackApi.GroupInfo groupInfo = (LivetrackApi.GroupInfo) registry.groups.get(sgid);
                    if (groupInfo != null) groupname = groupInfo.name;
                }
            }
            LiveFlightUser luser = ((ReceivedMessage) item).sender;
            @NonNull String sendername = luser.fullname;
            // With a known group the sender line becomes "name [group]", e.g. fullname "A" in
            // group "G" shows "A [G]".
            if (groupname == null) {
                senderView.setText(sendername);
            } else {
                senderView.setText(String.format("%s [%s]", sendername, groupname));
            }

            TextView timeView = view.findViewById(R.id.time);
            timeView.setText(formatMinutesAgo(((ReceivedMessage) item).timestamp));
            return view;
        } else if (item instanceof SentMessage) {
            var view = oldView != null ? oldView : fragment.getLayoutInflater().inflate(R.layout.livetrack_message_sent, parent, false);

            TextView messageView = view.findViewById(R.id.message);
            messageView.setText(((SentMessage) item).text);
            TextView recipientView = view.findViewById(R.id.sender);
            var recipient = ((SentMessage) item).recipient;
            // The recipient kind picks the label: a user shows its full name, a group shows its
            // name in brackets, EmptyMessage shows "??", and any other kind throws.
            if (recipient instanceof RecipientUserMessage) {
                recipientView.setText(((RecipientUserMessage) recipient).user.fullname);
            } else if (recipient instanceof RecipientGroup) {
                recipientView.setText(String.format("[%s]", ((RecipientGroup) recipient).group.name));
            } else if (Objects.equals(recipient, EmptyMessage.INSTANCE)) {
                recipientView.setText("??");
            } else {
                throw new NoWhenBranchMatchedException();
            }

            TextView timeView = view.findViewById(R.id.time);
            timeView.setText(formatMinutesAgo(((SentMessage) item).timestamp));

            TextView statusView = view.findViewById(R.id.status);
            statusView.setTypeface(AppConfig.symbolTypeface);

            String statusText;
            // state is 1-based: 1 shows the clock, 2 shows acknowledgement counts while sending, 3
            // summarises both maps, and any other value throws.
            switch (((SentMessage) item).state - 1) {
                case 0:
                    statusText = "\uD83D\uDD54"; // clock
                    break;
                case 1:
                    var hs = ((SentMessage) item).history;
                    var as = ((SentMessage) item).attachments;
                    // With exactly one target in total, a single check mark is shown whether or
                    // not that target has acknowledged.
                    if (as.size() + hs.size() == 1) {
                        statusText = "✔";
                    } else {
                        // Acks count the non-null attachment values plus every history entry. For
                        // example, attachment values {x, null, y} with one history entry give 3
                        // acks and 1 pending, shown as "3✔ 1" followed by the clock.
                        int acks = 0;
                        for (var ack : as.values()) {
                            if (ack != null) acks++;
                        }
                        acks += hs.size();

                        int pendings = as.size() + hs.size() - acks;
                        statusText = "" + acks + "✔ " + pendings + "\uD83D\uDD54";
                    }
                    break;
                case 2:
                    var historyAcks = ((SentMessage) item).history;
                    var attachmentAcks = ((SentMessage) item).attachments;
                    // Both maps empty shows a cross; a single entry in exactly one of the maps
                    // shows a single symbol.
                    if (attachmentAcks.isEmpty() && historyAcks.isEmpty()) {
                        statusText = "✗"; // no acknowledgements
                    } else if (attachmentAcks.size() == 1 && historyAcks.isEmpty()) {
                        statusText = "✅\uD83D\uDCB8";
                    } else if (attachmentAcks.isEmpty() && historyAcks.size() == 1) {
                        statusText = "✅";
                    } else {
                        // Each non-zero count becomes a part and a zero count becomes an empty
                        // string; trim removes the leftover separating space. For example, 2
                        // attachments and no history give just the attachment part.
                        statusText = String.join(" ", 
                                attachmentAcks.size() > 0 ? "" + attachmentAcks.size() + "✅\uD83D\uDCB8" : "",
                                historyAcks.size() > 0 ? "" + historyAcks.size() + "✅\uD83D\uDCB8" : ""
                        ).trim();
                    }
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            statusView.setText(statusText);

            return view;
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }
}
