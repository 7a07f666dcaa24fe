/*
 * Connects the app to Firebase Cloud Messaging for dynamic airspace updates. subscribeToTopic
 * checks the preference, subscribes to the configured topic and launches InitAirwebCoroutine once.
 * resubscribeToTopic unsubscribes from the topic and launches CancelFailbackCoroutine.
 * onMessageReceived acts only on messages from that topic that arrive while TrackService is
 * running, and passes their updates payload to ProcessUpdateCoroutine.
 */
package org.sollerel.BelraRo.airspace.webservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.BaseBundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import kotlinx.coroutines.Job;

import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public final class AirwebMessagingService extends FirebaseMessagingService {

    /**
     * Set by the first subscribeToTopic call that gets past the preference check, and never
     * cleared in this class, so later calls do not launch InitAirwebCoroutine again.
     */
    public static Job subscriptionJob = null;
    /**
     * Set to true only when Firebase reports a successful subscription; nothing in this class sets
     * it back to false.
     */
    public static boolean receiverRegistered = false;

    public static final void subscribeToTopic(Context ctx) {
        if (!(Boolean) AppConfig.airwebDynamicUpdates.getValue()) {
            Logger.logInfoTagged("airwebMsg", "dynamic airspace updates turned off in preferences");
            return;
        }

        // FirebaseMessaging.getInstance throws IllegalStateException when Firebase is not
        // initialized. That case is only logged, and the coroutine below is still launched.
        try {
            String topic = AppConfig.airwebTopic();

            String str = String.format("FCM trying to subscribe topic %s", Arrays.copyOf(new Object[]{topic}, 1));
            Logger.logInfoTagged("airwebMsg", str);
            com.google.android.gms.tasks.Task<Void> task = FirebaseMessaging.getInstance().subscribeToTopic(topic);
            // Listeners added without an executor run on the main thread, the same thread the
            // failure listener names explicitly.
            task.addOnSuccessListener(unused -> { receiverRegistered = true; Logger.logInfoTagged("airwebMsg", "FCM subscribed to topic " + topic); });
            task.addOnFailureListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, e -> Logger.logErrorTagged("airwebMsg", "FCM topic subscription failed: " + e));
            task.addOnCanceledListener(() -> Logger.logErrorTagged("airwebMsg", "FCM topic subscription canceled"));

        } catch (IllegalStateException e1) {
            Logger.logErrorTagged("airwebMsg", "Failed to subscribe to topic - FireBase probably not initialized.");
        }

        kotlinx.coroutines.CoroutineScope scope = kotlinx.coroutines.CoroutineScopeKt.MainScope();
        // Start the initial airweb job only once
        if (subscriptionJob == null) {
            // Uses the IO dispatcher even though the scope is a fresh MainScope, so
            // InitAirwebCoroutine runs off the main thread.
            subscriptionJob = kotlinx.coroutines.BuildersKt.launch(scope, kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, (s, cont) -> InitAirwebCoroutineKt.InitAirwebCoroutine(ctx, cont));
        }
    }

    public static final void resubscribeToTopic() {

        try {
            String topic = AppConfig.airwebTopic();
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnSuccessListener(unused -> Logger.logInfoTagged("airwebMsg", "FCM unsubscribed from topic " + topic));

        } catch (IllegalStateException e1) {
            Logger.logErrorTagged("airwebMsg", "Failed to subscribe to topic - FireBase probably not initialized.");
        }

        // With no dispatcher given, this coroutine runs on MainScope's main dispatcher. It is
        // launched whether unsubscribing succeeded, failed or is still pending.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.MainScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, cont) -> CancelFailbackCoroutineKt.CancelFailbackCoroutine(cont));
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        BaseBundle bundle = remoteMessage.toIntent().getExtras();
        Logger.logInfoTagged("airwebMsg", "FCM From: " + bundle.getString("from"));

        for (Map.Entry<String, String> x : remoteMessage.getData().entrySet())
            Logger.logInfoTagged("airwebMsg", "FCM Recived web message: " + x.getKey() + ": " + x.getValue());

        TrackService service = TrackService.instance;
        // Messages that arrive while no TrackService is running are only logged and dropped.
        if (service != null ? service.running : false) {
            if (Objects.equals(bundle.getString("from"), "/topics/".concat(AppConfig.airwebTopic()))) {
                try {
                    String data = remoteMessage.getData().getOrDefault("updates", null);
                    if (data != null) {
                        // runBlocking holds onMessageReceived, which FCM calls on a background
                        // thread, until the update has been processed. Any exception is caught and
                        // logged below.
                        kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (s, cont) -> ProcessUpdateCoroutineKt.ProcessUpdateCoroutine(data, cont));
                    }
                } catch (Exception e1) {
                    Logger.logErrorWithException("airwebMsg", e1);
                }
            }
        } else {
            Logger.logErrorTagged("airwebMsg", "Received a FCM air message on the background!");
        }
    }


    public static final Companion companion = new Companion();

    public static final class Companion {
        // Runs the failback download loop of AirwebFailbackDownloader until FCM is known to work
        public static void runFailback() throws InterruptedException {
            // Blocks the calling thread until the failback downloader's runFailback finishes.
            kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (s, cont) -> new AirwebFailbackDownloader().runFailback(cont));
        }
    }
}
