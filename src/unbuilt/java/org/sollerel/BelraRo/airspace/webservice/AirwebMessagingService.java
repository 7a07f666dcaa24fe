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

import kotlinx.coroutines.a1_2;

import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public final class AirwebMessagingService extends FirebaseMessagingService {

    public static a1_2 subscriptionJob = null;
    public static boolean receiverRegistered = false;

    public static final void subscribeToTopic(Context ctx) {
        if (!(Boolean) AppConfig.airwebDynamicUpdates.getValue()) {
            Logger.logInfoTagged("airwebMsg", "dynamic airspace updates turned off in preferences");
            return;
        }

        try {
            String topic = AppConfig.airwebTopic();

            String str = String.format("FCM trying to subscribe topic %s", Arrays.copyOf(new Object[]{topic}, 1));
            Logger.logInfoTagged("airwebMsg", str);
            t4.s_2 task = FirebaseMessaging.getInstance().g.n(new h7.m_2(topic, 1));
            task.l(new h7.m_2(topic, 1));
            task.a(t4.j_2.a, new f6.j_2(10));
            task.m(new f6.j_2(11));

        } catch (IllegalStateException e1) {
            Logger.logErrorTagged("airwebMsg", "Failed to subscribe to topic - FireBase probably not initialized.");
        }

        kotlinx.coroutines.internal.c_2 scope = kotlinx.coroutines.a0_2.a();
        // Start the initial airweb job only once
        if (subscriptionJob == null) {
            subscriptionJob = kotlinx.coroutines.a0_2.n(scope, kotlinx.coroutines.i0_2.c, new InitAirwebCoroutine(ctx, null), 2);
        }
    }

    public static final void resubscribeToTopic() {

        try {
            String topic = AppConfig.airwebTopic();
            FirebaseMessaging.getInstance().g.n(new h7.m_2(topic, 0))
                .l(new h7.m_2(topic, 0));

        } catch (IllegalStateException e1) {
            Logger.logErrorTagged("airwebMsg", "Failed to subscribe to topic - FireBase probably not initialized.");
        }

        kotlinx.coroutines.a0_2.n(kotlinx.coroutines.a0_2.a(), null, new CancelFailbackCoroutine(null), 3);
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        BaseBundle bundle = remoteMessage.e;
        Logger.logInfoTagged("airwebMsg", "FCM From: " + bundle.getString("from"));

        for (Map.Entry<String, String> x : remoteMessage.s().entrySet())
            Logger.logInfoTagged("airwebMsg", "FCM Recived web message: " + x.getKey() + ": " + x.getValue());

        TrackService service = TrackService.instance;
        if (service != null ? service.running : false) {
            if (Objects.equals(bundle.getString("from"), "/topics/".concat(AppConfig.airwebTopic()))) {
                try {
                    String data = remoteMessage.s().getOrDefault("updates", null);
                    if (data != null) {
                        kotlinx.coroutines.a0_2.q(new ProcessUpdateCoroutine(data, null));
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
}
