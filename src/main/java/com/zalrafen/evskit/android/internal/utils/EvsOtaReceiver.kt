/*
 * Bridges OTA broadcasts to an activity: subclasses handle each action in onOtaIntent. This class
 * registers for the OTA intent, replays the activity's launch intent, and holds back broadcasts
 * while the activity is not resumed. The activity must call register and unregister around its
 * lifetime and forward its pause, resume and new-intent callbacks to the handle methods.
 * onProgress separately turns repeated progress passes into one overall percentage.
 */
package com.zalrafen.evskit.android.internal.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.zalrafen.evskit.android.EvsLog
import com.zalrafen.evskit.android.ProgressListener

abstract class EvsOtaReceiver(private val activity: Activity) : BroadcastReceiver() {

    private val tag = EvsOtaReceiver::class.java.simpleName
    /**
     * Holds only the latest action received while paused, so a newer one overwrites an older one.
     */
    private var pendingAction : String? = null
    /**
     * Starts false, so broadcasts that arrive before the first handleResume are deferred.
     */
    private var resumed = false
    var lastProgress = 0
    var maxProgress = 0
    var loopCount = 0

    abstract fun onOtaIntent(intent: Intent, action: String?)

    fun register() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the receiver is registered as not exported, so it receives only
            // broadcasts sent by the app itself.
            activity.registerReceiver(this, IntentFilter("com.zalrafen.epsilon.sdk.intent.ota"), Context.RECEIVER_NOT_EXPORTED)
        }
        else {
            activity.registerReceiver(this, IntentFilter("com.zalrafen.epsilon.sdk.intent.ota"))
        }

        // handle the intent the activity was started with
        val action = activity.intent.getStringExtra("action")
        // Runs immediately, without the resumed check that applies to broadcasts.
        onOtaIntent(activity.intent, action)
    }

    fun unregister() {
        EvsLog.config().logger?.info(tag, "onDestroy")
        // Announces that the OTA screen is closing before the receiver stops listening.
        activity.sendBroadcast(Intent("com.zalrafen.epsilon.sdk.intent.ota.closed"))
        activity.unregisterReceiver(this)
    }

    fun onProgress(progress: Int, listener: ProgressListener) {
        EvsLog.config().logger?.debug(tag, "onOtaProgress $progress")
        // A drop in progress counts as the start of another pass, and loopCount is held below
        // maxProgress. For example, with maxProgress 3, progress 80 then 10 gives loopCount 1 and
        // (100*1 + 10)/3 = 36. maxProgress must be above zero, because it is the divisor.
        if (progress < lastProgress){
            loopCount++
            if (loopCount == maxProgress){
                loopCount--
            }
        }
        lastProgress = progress
        listener.onProgress((100*loopCount + progress)/maxProgress)
    }

    /** A new intent reached the update activity: handle its action. */
    fun handleIntent(intent: Intent?) {
        if (intent != null) {
            onOtaIntent(intent, intent.getStringExtra("action"))
        }
    }

    /** The activity is paused: actions wait until it is resumed. */
    fun handlePause() {
        resumed = false
    }

    fun handleResume() {
        EvsLog.config().logger?.info(tag, "onResume")
        resumed = true
        if (pendingAction != null) {
            val action = pendingAction
            pendingAction = null
            // Replays the stored action together with the activity's current intent, not the
            // broadcast's intent.
            onOtaIntent(activity.intent, action)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Ignores null intents and any intent with a different action.
        if (intent == null || ("com.zalrafen.epsilon.sdk.intent.ota" != intent.action)
        ) {
            return
        }
        val action = intent.getStringExtra("action")

        if (!resumed) {
            EvsLog.config().logger?.info(tag, "onReceive: $action - pending")
            pendingAction = action
            return
        }

        EvsLog.config().logger?.info(tag, "onReceive: $action")
        onOtaIntent(intent, action)
    }
}
