/*
 * Mirrors the system's currently posted notifications into an in-memory set, leaving out any that
 * isIgnorable rejects. onListenerConnected rebuilds the set from the system's active
 * notifications. Each new post is checked against the set and added. When a NotificationsContext
 * instance exists and has a session, a NotificationsCallback is then dispatched through its
 * dispatcher. Removals drop the stored entry whose status-bar key matches.
 */
package com.zalrafen.evskit.android.internal.notifications

import android.app.Notification
import android.content.Intent
import android.os.HandlerThread
import android.os.IBinder
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log





/**
 * The EvsAndroidNotificationListenerService class is responsible for managing Android notification listening services. It captures notifications posted on the system and filters them based on specific criteria, such as ignoring certain types of notifications. This class maintains a set of posted notifications and provides methods to handle notification events, connect and disconnect listeners, and manage service lifecycle events.
 */
internal class EvsAndroidNotificationListenerService : NotificationListenerService() {
    /**
     * Declared as a val set to true, so the dispatch branch in onNotificationPosted is never
     * skipped by this check.
     */
    val enabled = true

    /**
     * The duplicate check in onNotificationPosted is a HashSet lookup, so it depends on how
     * EvsAndroidPostedNotification defines equals and hashCode; removal matches on the status-bar
     * key instead.
     */
    val notifications = HashSet<EvsAndroidPostedNotification>()

    override fun onBind(intent: Intent): IBinder? {
        Log.d("NotificationsService", "onBind: $packageName")
        return super.onBind(intent)
    }

    override fun onCreate() {
        Log.d("NotificationsService", "onCreate: $packageName")
        super.onCreate()
        HandlerThread("NotificationHandler").start()
    }

    override fun onDestroy() {
        try {
            Log.d("NotificationsService", "onDestroy: $packageName")
            // Any exception from this call is swallowed, so super.onDestroy still runs.
            unregisterReceiver(null)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        // Clearing first makes the set a fresh snapshot on every reconnect, so entries removed
        // while disconnected do not linger.
        notifications.clear()
        (activeNotifications
            ?.filter { !isIgnorable(it) }
            ?.map { EvsAndroidPostedNotification(this, it) }
            ?.apply { notifications.addAll(this) })
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        Log.d("NotificationsService", "onListenerDisconnected: $packageName")
    }

    override fun onNotificationPosted(
        sbn: StatusBarNotification,
        rankingMap: RankingMap
    ) {
        // The framework's default two-argument handler forwards to the single-argument overload
        // below, where the filtering and dispatch happen.
        super.onNotificationPosted(sbn, rankingMap)
        Log.d("NotificationsService", "onNotificationPosted: $packageName")
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        if (isIgnorable(sbn))
            return

        Log.d("NotificationsService", "onNotificationPosted2: ${this.packageName}")

        val newlyPosted = EvsAndroidPostedNotification(this, sbn)

        // A notification that compares equal to a stored one returns here, so it triggers no
        // second dispatch and does not reach the super call.
        if (notifications.contains(newlyPosted))
            return

        notifications.add(newlyPosted)

        if (enabled) {
            // Dispatch needs both a context instance and an active session; without a session the
            // post is only logged.
            NotificationsContext.instance?.let { context ->
                if (context.session == null) {
                    Log.d("EvsNotificationsContext", "callListeners but not active")
                } else {
                    Log.d("EvsNotificationsContext", "callListeners")
                    context.dispatcher.dispatch(NotificationsCallback(9))
                }
            }
        }
        super.onNotificationPosted(sbn)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        // Matches by key, not by equality, so an ignorable notification that was never stored
        // simply finds nothing.
        val toRemove = notifications.firstOrNull { it.statusBarNotification.key == sbn.key }
        toRemove?.let {
            notifications.remove(it)
        }
        super.onNotificationRemoved(sbn)
    }

    override fun onUnbind(intent: Intent): Boolean {
        Log.d("NotificationsService", "onUnbind: $packageName")
        return super.onUnbind(intent)
    }

    companion object {
        const val ZERO_CODE = 0

        @JvmStatic
        fun isIgnorable(sbn: StatusBarNotification): Boolean {
            val notification = sbn.notification
            val packageName = sbn.packageName
            if (packageName == "com.android.mms")
                return false
            val flags = notification.flags
            if (flags and Notification.FLAG_LOCAL_ONLY != 0)
                return true
            if (flags and Notification.FLAG_ONGOING_EVENT != 0)
                return true
            if (flags and Notification.FLAG_FOREGROUND_SERVICE != 0)
                return true
            if (notification.extras.containsKey(Notification.EXTRA_TEXT_LINES))
                return true

            return false
        }
    }
}
