/*
 * Static wrappers over Android notification-channel, pending-intent and audio-focus calls, letting
 * callers build these objects in one call each.
 */
package org.sollerel.BelraRo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public abstract class NotificationUtils {

    public static Notification.Builder createNotificationBuilder(Context c, String channel) {
        return new Notification.Builder(c, channel);
    }

    public static void noOp() {}

    public static NotificationChannel createTrackServiceChannel() {
        // Low importance suits the persistent tracking notification.
        return new NotificationChannel("channel_trackservice", "BelraRo", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getGmsChannel(NotificationManager m) {
        return m.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * Creates the channel under the same id that getGmsChannel looks up, so a later lookup finds
     * it once it is registered.
     */
    public static NotificationChannel createGmsChannel(String gmsChannelName) {
        return new NotificationChannel("com.google.android.gms.availability", gmsChannelName, NotificationManager.IMPORTANCE_HIGH);
    }

    public static PendingIntent createForegroundPendingIntent(Context c, Intent i) {
        // FLAG_CANCEL_CURRENT replaces any existing pending intent with request code 0 for this
        // service intent, and FLAG_IMMUTABLE keeps senders from changing it.
        return PendingIntent.getForegroundService(c, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void abandonFocus(AudioManager am, AudioFocusRequest aufr) {
        am.abandonAudioFocusRequest(aufr);
    }
    
    public static AudioFocusRequest.Builder createAudioFocusBuilder() {
        // Requests full, non-transient audio focus.
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
    }


    public static void doNothing() {}
}
