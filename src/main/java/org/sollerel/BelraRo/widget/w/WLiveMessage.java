/*
 * Shows the latest received live messages, newest first, while the newest one is within the
 * configured maximum age. collectMessages builds the display lines from info.liveUpdater, and
 * hasRecentMessage gates both drawing and refresh. lastMessages keeps the lines of the last draw,
 * so invalidateAll can skip a redraw when nothing changed. Both settings must exist before any of
 * these run.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.widget.draw.ColorKind;
import app.widget.draw.TextFitState;
import app.widget.settings.LineCountWidget;
import app.widget.settings.ShowTimeWidget;

import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.live.FlarmRegistry;
import org.sollerel.BelraRo.live.ReceivedMessage;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;
import org.sollerel.BelraRo.widget.BaseWidget;

public class WLiveMessage extends BaseWidget {
    public final TextFitState messageStyle = new TextFitState();
    public ShowTimeWidget maxAgeSetting;
    public LineCountWidget maxCountSetting;

    /**
     * Lines drawn in the last frame, or null when the last draw showed no messages. Only onDraw
     * writes it, and invalidateAll compares against it.
     */
    public ArrayList lastMessages;

    public WLiveMessage(Context context) {
        super(context, 20, 5);
    }

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList ss = createSettings(true);
        ss.add(maxCountSetting = new LineCountWidget());
        ss.add(maxAgeSetting = new ShowTimeWidget());
        return ss;
    }


    /**
     * Walks backwards from the end of the received list, taking at most maxCount entries. It stops
     * at the first entry created more than maxAge seconds before time, so entries behind it are
     * skipped even when within the count. With maxAge 60, the cutoff is time minus 60000 ms.
     */
    public final ArrayList collectMessages(long time) {
        List messages = this.info.liveUpdater.receivedMessages();
        int count = Math.min(maxCountSetting.getValue(), messages.size());
        ArrayList result = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            ReceivedMessage msg = (ReceivedMessage) messages.get(messages.size() - i - 1);
            if (msg.creationTime < time - maxAgeSetting.value * 1000L)
                break;
            // Age uses the message timestamp, while the cutoff above uses creationTime. Integer
            // division floors the age, so 119999 ms is 1 minute.
            long ageMin = (time - msg.timestamp.getTimeInMillis()) / (1000 * 60);
            String senderInfo = "(" + msg.sender.username + ")";
            UUID src = msg.senderGroup;
            if (src != null) {
                FlarmRegistry registry = this.info.liveUpdater;
                String groupName;
                // The groups lookup runs inside a block synchronized on the registry, so it does
                // not interleave with other blocks synchronized on that same object.
                synchronized (registry) {
                    LivetrackApi.GroupInfo groupInfo = (LivetrackApi.GroupInfo) registry.groups.get(src);
                    if (groupInfo != null) {
                        groupName = groupInfo.name;
                    } else {
                        groupName = null;
                    }
                }
                // An unknown group adds nothing, and a known one appends its name in brackets
                // after the parenthesised username.
                if (groupName != null)
                    senderInfo = senderInfo + "[" + groupName + "]";
            }
            String text = msg.text;
            // Messages younger than 2 minutes have no age prefix; older ones read like "5 min
            // (user) text".
            if (ageMin < 2) {
                result.add(senderInfo + " " + text);
            } else {
                result.add(ageMin + " min " + senderInfo + " " + text);
            }
        }
        return result;
    }

    /**
     * Only the last list entry is checked, the one collectMessages takes first. An empty list
     * means there is no recent message.
     */
    public final boolean hasRecentMessage(long time) {
        List messages = this.info.liveUpdater.receivedMessages();
        if (messages.size() > 0)
            if (((ReceivedMessage) messages.get(messages.size() - 1)).creationTime > time - maxAgeSetting.value * 1000L)
                return true;
        return false;
    }

    @Override
    public final void invalidateAll() {
        ArrayList nm = null;
        long t = System.currentTimeMillis();
        if (hasRecentMessage(t))
            nm = collectMessages(t);

        // A redraw is requested when exactly one side is null or the lists differ element by
        // element under ArrayList.equals. When both are null, nothing happens.
        if (nm != null || lastMessages != null) {
            if (nm == null || lastMessages == null || !nm.equals(lastMessages))
                invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        long t = System.currentTimeMillis();

        // When no message is recent, neither the base drawing nor any text is drawn. lastMessages
        // is cleared, so the next recent message makes invalidateAll request a redraw.
        if (hasRecentMessage(t)) {
            super.onDraw(canvas);

            // The fit state is reset so that sizing is worked out afresh for the current lines.
            messageStyle.reset();
            ArrayList msg = collectMessages(t);
            style.drawFittedText(canvas, 0, 0, getWidth(), getHeight(), messageStyle,
                    1, 0, ColorKind.SIMPLE, (String[])msg.toArray(new String[0]), 1);

            lastMessages = msg;
        } else {
            lastMessages = null;
        }
    }
}
