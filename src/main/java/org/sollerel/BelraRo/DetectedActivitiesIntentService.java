/*
 * Handles activity-recognition intents. It first looks for a raw result extra, either parcel bytes
 * or a result object, and falls back to ActivityRecognitionResult.extractResult. It takes the
 * first probable activity and maps it to a DetectedXCActivity. If that activity is known, its type
 * and confidence are stored in TrackService.fixProcessor. When the activity differs from the
 * previously stored one while TrackService has an instance, an ACTIVITY line is written to an
 * active tracklog.
 */
package org.sollerel.BelraRo;

import android.app.IntentService;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

import org.sollerel.BelraRo.util.Logger;

public class DetectedActivitiesIntentService extends IntentService {

    private static final String TAG = "DetectedActivitiesIS";

    public DetectedActivitiesIntentService() {
        super(TAG);
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        ActivityRecognitionResult result = null;
        boolean isActivityRecognitionResult = false;
        // This first pass only decides whether the intent carries a result. The extra is read
        // below.
        if (intent != null) {
            boolean hasExtra =
                    intent.hasExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
            if (hasExtra) {
                isActivityRecognitionResult = true;
            } else {
                List probableActivities = ActivityRecognitionResult.hasResult(intent) ? java.util.Collections.singletonList(ActivityRecognitionResult.extractResult(intent)) : null;
                if (probableActivities != null && !probableActivities.isEmpty()) {
                    isActivityRecognitionResult = true;
                }
            }
        }

        if (isActivityRecognitionResult) {
            ActivityRecognitionResult extractedResult = null;
            BaseBundle extras = intent.getExtras();
            if (extras != null) {
                Object obj = extras.get("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
                // The byte-array form is a marshalled parcel, and the position is reset to 0 after
                // unmarshall so that createFromParcel reads from the start. The parcel is recycled
                // once the result is built.
                if (obj instanceof byte[]) {
                    byte[] bytes = (byte[]) obj;
                    Parcelable.Creator<ActivityRecognitionResult> creator = ActivityRecognitionResult.CREATOR;
                    java.util.Objects.requireNonNull(creator);
                    Parcel obtain = Parcel.obtain();
                    obtain.unmarshall(bytes, 0, bytes.length);
                    obtain.setDataPosition(0);
                    SafeParcelable deserialized = creator.createFromParcel(obtain);
                    obtain.recycle();
                    extractedResult = (ActivityRecognitionResult) deserialized;
                } else if (obj instanceof ActivityRecognitionResult) {
                    extractedResult = (ActivityRecognitionResult) obj;
                }
            }
            result = extractedResult;
        }

        // The fallback is used when the raw extra is missing or is neither a byte array nor a
        // result object.
        if (result == null) {
            List probableActivities = ActivityRecognitionResult.hasResult(intent) ? java.util.Collections.singletonList(ActivityRecognitionResult.extractResult(intent)) : null;
            if (probableActivities != null && !probableActivities.isEmpty()) {
                // The list holds only the extracted result, so its last element is that result.
                result = (ActivityRecognitionResult) probableActivities.get(probableActivities.size() - 1);
            }
        }


        if (result == null)
            return;

        // The code treats the first entry of the probable activities as the most probable one.
        DetectedActivity mostProbableActivity = (DetectedActivity) result.getProbableActivities().get(0);
        DetectedXCActivity newDA = DetectedXCActivity.fromType(mostProbableActivity.getType());
        // The previous activity is read from fixProcessor before its type is overwritten below.
        DetectedXCActivity previousDA = DetectedXCActivity.fromType(TrackService.fixProcessor.activityType.get());


        // For an unknown activity, the fields in fixProcessor keep their old values and nothing is
        // logged.
        if (newDA == DetectedXCActivity.UNKNOWN)
            return;

        TrackService.fixProcessor.activityType.set(mostProbableActivity.getType());
        TrackService.fixProcessor.activityConfidence.set(mostProbableActivity.getConfidence());
        Logger.logDebugTagged(TAG, String.format("Detected activity: %d, %d%%", mostProbableActivity.getType(), mostProbableActivity.getConfidence()));

        // A line is written only when the activity category has changed and TrackService has an
        // instance.
        if (previousDA != newDA && TrackService.getInstance() != null) {
            int activityConfidence = mostProbableActivity.getConfidence();
            TracklogWriter twriter = TrackService.tracklogWriter;
            if (twriter != null) {
                // Writing happens while holding the writer's lock, and only while state equals 2.
                // Any error is logged rather than thrown.
                synchronized (twriter) {
                    if (twriter.state == 2) {
                        try {
                            twriter.writeLxctLine("ACTIVITY", newDA.toString() + " " + activityConfidence, false);
                        } catch (Throwable t) {
                            Logger.logErrorWithException("Error logging activity", t);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }
}
