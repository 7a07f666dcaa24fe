/*
 * Bundles many unrelated helpers into one class that holds an integer kind and two untyped slots,
 * first and second; each constructor sets kind and fills the slots, and a group of methods later
 * casts them back to the types that constructor stored. Only toString and log branch on kind;
 * every other method assumes the matching constructor was used, so calling it on a holder built
 * another way fails with ClassCastException or NullPointerException. The groups cover camera
 * capture sessions, per-camera setup, card padding, tagged logging, analytics upload results,
 * transport backend discovery, availability caching, ordered callbacks, pager insets, emoji-aware
 * text input and task callbacks. All state lives in the two slots, and getBackendFactory and put3
 * fill second lazily on first use.
 */
package app.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.os.BaseBundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.media.session.l_2;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.WindowInsetsAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.camera.core.CameraUnavailableException;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.c0_2;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;
import com.google.android.gms.internal.measurement.g_2;
import com.google.android.gms.internal.measurement.h5_2;
import com.google.android.gms.internal.measurement.m_2;
import com.google.android.gms.internal.measurement.v_2;
import com.google.android.gms.internal.mlkit_common.r_2;
import com.google.android.gms.internal.mlkit_vision_barcode.vd;
import com.google.android.gms.internal.mlkit_vision_common.wa_2;

import clock.WallClock;

import view.ButtonClickListener;
import view.InsetsBuilderImpl;
import view.NullToneStrategy;
import view.WindowInsetsState;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import report.FileList;
import report.WidgetGroup;

import surface.ExponentialCurve;

import analytics.AnalyticsDatabase;
import analytics.AnalyticsHost;
import analytics.AnalyticsService;
import analytics.Logger;
import analytics.LongPreference;
import analytics.NetworkMonitor;
import analytics.RemoteConfigStore;
import analytics.UploadCallback;

import org.sollerel.BelraRo.live.FlarmDao;

import cameracompat.ConfirmListener;
import cameracompat.ExecutorStateCallback;
import cameracompat.PendingState;

import sessionparams.ObstacleFile;
import sessionparams.SessionConfigImpl;
import sessionparams.TaskCalculator;

import tasks.PendingTask;
import tasks.TaskContinuation;
import tasks.TaskSource;

import media.SoundProfile;

import handler.ChartData;

import remote.Obstacle;

import client.SeekBarChangeListener;
import client.SeekValueLabelListener;
import client.TelemetryOptions;

import futures.EnumSelectListener;

import install.InstallClient;
import install.InstallService;
import install.ToggleClickListener;

import binder.ParcelWriter;
import binder.ProxyBase;

import graphics.InsetValues;

import compat.ComponentOptions;
import compat.InsetsBuilder;

import emoji.EmojiTextHelper;

import encoding.FieldSpec;

import persistence.MarkerDirectory;

import styles.StyleableAttrs;

import availability.ServicesAvailability;

import profile.ProfileHelper;

import ranges.RangePoint;

import convert.Numbers;

/**
 * Holds two values whose meaning depends on {@link #kind}.
 */
public class MultiHolder implements EnumSelectListener, ButtonClickListener, Obstacle, v_2, UploadCallback,
        TaskContinuation {
    /**
     * Chooses how first and second are read; toString treats 7 specially and log treats 15
     * specially, while other methods never look at it.
     */
    public int kind;
    /**
     * Untyped slots whose real types depend on the constructor; each method casts them without
     * checking, so a wrong pairing surfaces only as a runtime cast error.
     */
    public Object first, second;

    public MultiHolder(Object o, Object o2, int kind) {
        this.kind = kind;
        first = o;
        second = o2;
    }

    /**
     * The argument order is swapped compared with the (Object, Object, int) constructor: o goes
     * into second and o2 into first, and the position of the int is what selects this overload.
     */
    public MultiHolder(Object o, int kind, Object o2) {
        this.kind = kind;
        second = o;
        first = o2;
    }

    /**
     * Setting second to null matters to callers: log's kind-15 branch then returns messages
     * unprefixed, build3 yields an empty map and put3 creates a fresh map.
     */
    public MultiHolder(int i, Object o) {
        this.kind = i;
        second = null;
        first = o;
    }

    public MultiHolder(RangePoint lower, RangePoint upper) {
        // Kind 23 pairs two points; the comparison handed to the check call is true for
        // lower.value 2 and upper.value 5, and false for 5 and 2.
        this.kind = 23;
        com.activelook.activelooksdk.core.ble.a_2.b(lower.value <= upper.value);
        first = lower;
        second = upper;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at call sites, so apply and
        // onFailure can pass on checked exceptions from methods that declare none; the
        // RuntimeException return type exists only so callers can write throw rethrow(t), because
        // this method always throws.
        throw (T) t;
    }

    /**
     * Validates a session configuration before createCaptureSession2 uses it: the getClass calls
     * raise NullPointerException for a null camera, config or state callback, and a null output
     * list or executor is rejected with IllegalArgumentException.
     */
    public static void checkCaptureConfig(CameraDevice cameraDevice, ObstacleFile o) {
        cameraDevice.getClass();
        o.getClass();
        SessionConfigImpl c = o.impl;
        c.getStateCallback().getClass();
        List list = c.getOutputConfigurations();
        if (list == null) {
            throw new IllegalArgumentException("Invalid output configurations");
        }
        if (c.getExecutor() == null) {
            throw new IllegalArgumentException("Invalid executor");
        }
        cameraDevice.getId();
        // Touching every entry means a null entry in the output list, or one with a null impl,
        // fails here with NullPointerException rather than later during session creation.
        for (TaskCalculator t : (List<TaskCalculator>) list) {
            t.impl.getPhysicalCameraId();
        }
    }

    /**
     * Produces one surface per output configuration, in list order, with capacity preset to the
     * list size; an empty list gives an empty result.
     */
    public static ArrayList collectOutputs(List list) {
        ArrayList _return = new ArrayList(list.size());
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            TaskCalculator o = (TaskCalculator) it.next();
            _return.add(o.impl.getSurface());
        }
        return _return;
    }

    /**
     * Needs a kind-3 holder (camera device in first, ConfirmListener in second). It checks the
     * configuration, refuses reprocessing and type-1 sessions, then calls the surface-list
     * overload of CameraDevice.createCaptureSession, which receives only each output's surface, so
     * no other per-output settings reach the camera.
     */
    public void createCaptureSession2(ObstacleFile o) throws CameraAccessException {
        checkCaptureConfig((CameraDevice) first, o);
        SessionConfigImpl c = o.impl;
        // checkCaptureConfig must run first: it rejects a null output list, which collectOutputs
        // below would otherwise dereference.
        if (c.getInputConfiguration() != null) {
            throw new IllegalArgumentException("Reprocessing sessions not supported until API 23");
        }
        // Type 1 is refused with the high-speed message; any other type value proceeds as an
        // ordinary session.
        if (c.getSessionType() == 1) {
            throw new IllegalArgumentException("High speed capture sessions not supported until API 23");
        }
        // The configured executor and state callback are combined into one ExecutorStateCallback,
        // which is the callback object handed to the camera.
        ExecutorStateCallback stateCallback = new ExecutorStateCallback(c.getExecutor(), c.getStateCallback());
        ArrayList collectOutputs = collectOutputs(c.getOutputConfigurations());

        ConfirmListener confirmListener = (ConfirmListener) second;
        ((CameraDevice) first).createCaptureSession(collectOutputs, stateCallback, confirmListener.handler);
    }

    public MultiHolder(Context context, PendingState pendingState, LinkedHashSet linkedHashSet)
            throws CameraUnavailableException {
        // Supplies a new ProfileHelper, so each holder built this way gets its own helper.
        this(context, new ProfileHelper(), pendingState, linkedHashSet);
    }

    public MultiHolder(Context context, ProfileHelper profileHelper, PendingState pendingState,
                       LinkedHashSet linkedHashSet) throws CameraUnavailableException {
        // Kind 2 maps each camera id to an ExponentialCurve; every curve shares the same context,
        // pending state and ProfileHelper stored in second.
        this.kind = 2;
        first = new HashMap();
        second = profileHelper;
        // The parameter is declared as PendingState, so this test is false only for null, in which
        // case a state is built from the context and ChartData.getInstance().
        if (!(pendingState instanceof PendingState)) {
            pendingState = PendingState.from(context, ChartData.getInstance());
        }
        // A null context fails here at the latest, before any map entry exists.
        context.getClass();
        // The set removes duplicate ids, but the HashMap in first does not keep the set's
        // insertion order; an empty set leaves an empty map.
        for (Iterator it = linkedHashSet.iterator(); it.hasNext(); ) {
            String cameraId = (String) it.next();
            ((Map) first).put(cameraId, new ExponentialCurve(context, cameraId, pendingState, (ProfileHelper) second));
        }
    }

    /**
     * Needs a kind-6 holder, whose card sits in second.
     */
    public final boolean isCardViewOverlapEnabled() {
        return ((CardView) second).getPreventCornerOverlap();
    }

    public MultiHolder(CameraDevice cameraDevice, ConfirmListener confirmListener) {
        this.kind = 3;
        cameraDevice.getClass();
        first = cameraDevice;
        second = confirmListener;
    }

    @Override
    public final String toString() {
        // Only kind 7 gets readable text, for example Bounds{lower=L upper=U}, with each side
        // printed by InsetValues' own toString; every other kind falls back to Object's
        // class-and-hash form.
        switch (kind) {
            case 7:
                return "Bounds{" +
                        "lower=" + first + ' ' +
                        "upper=" + second + '}';
            default:
                return super.toString();
        }
    }

    public final String log(String str) {
        switch (kind) {
            // Kind 15 puts the prefix from second before the message: prefix "[x] " and message
            // "hi" give "[x] hi", while a null prefix returns the message unchanged.
            case 15:
                String string = ((String) second);
                return string != null ? string.concat(str) : str;
            default:
                // Any other kind reads first as an app id and second as a RemoteConfigStore,
                // returning that app's value for key str, or null when either the app or the key
                // is absent.
                Map map = (Map) ((RemoteConfigStore) second).configsByApp.getOrDefault((String) first, null);
                return (map != null && map.containsKey(str)) ? (String) map.get(str) : null;
        }
    }

    public final void logDebug(String tag, String message) {
        // Level 3 equals Log.DEBUG; the check uses the tag held in first, but the line is written
        // under the tag argument and passes through log so any prefix is applied.
        if (Log.isLoggable((String) first, 3)) {
            Log.d(tag, log(message));
        }
    }

    @Override
    public final FlarmDao a(com.google.android.gms.internal.measurement.n_2 value) {
        // Each call makes a new child of the scope held in first and declares the name from second
        // in it, so repeated calls return separate child scopes.
        FlarmDao scope = ((FlarmDao) first).createChild();
        scope.declare((String) second, value);
        return scope;
    }

    @Override
    public final void accept(SeekBarChangeListener client, Object result) {
        ApiFeatureRequest request = (ApiFeatureRequest) second;
        SeekValueLabelListener baseClient = (InstallClient) client;
        TaskSource source = (TaskSource) result;
        // The TaskSource is wrapped in a callback binder; because the call below is one-way and
        // returns without a reply, the outcome can only come back through this callback.
        ToggleClickListener callback = new ToggleClickListener(source, 0);
        ProxyBase proxy = (InstallService) baseClient.getService();
        Parcel parcel = proxy.obtainData();
        // The binder is written before the request, and the receiver reads a Parcel in write
        // order, so these two writes must stay in this sequence.
        ParcelWriter.writeBinder(parcel, callback);
        ParcelWriter.writeParcelable(parcel, request);
        proxy.transactOneway(parcel, 1);
    }

    /**
     * Requires the file list in first and treats the string in second as optional; with first null
     * it throws "Missing required properties: files".
     */
    public final WidgetGroup build() {
        String strV = "";
        if (this.first == null) {
            strV = " files";
        }
        if (!strV.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + strV);
        }
        return new WidgetGroup((FileList) this.first, (String) this.second);
    }

    public MultiHolder(CardView cardview) {
        this.kind = 6;
        this.second = cardview;
    }

    /**
     * Needs a kind-6 holder.
     */
    public final void setCardPadding(int i, int i2, int i3, int i4) {
        ((CardView) this.second).W.set(i, i2, i3, i4);
        Object obj = this.second;
        // Stores the four raw values in the card's W rect, then passes each one plus the matching
        // side of its w rect to CardView.a; for example left 4 with w.left 2 sends 6.
        CardView.a((CardView) obj, i + ((CardView) obj).w.left, i2 + ((CardView) obj).w.top, i3 + ((CardView) obj).w.right, i4 + ((CardView) obj).w.bottom);
    }

    public final FieldSpec build3() {
        // The map is copied before being wrapped as unmodifiable, so later changes to the map in
        // second, such as put3 calls, do not reach the built FieldSpec; a null map becomes an
        // empty one.
        return new FieldSpec((String) first, (Map) second != null ? Collections.unmodifiableMap(new HashMap((Map) second)) : Collections.emptyMap());
    }

    /**
     * Handles an upload result for the AnalyticsService in second. A 200 or 204 status with no
     * error counts as success, deletes the uploaded queue rows and possibly starts another upload;
     * anything else records the failure and raises retry counts. The finally block always clears
     * the uploading flag and calls finishUpload, even when an exception escapes.
     */
    @Override
    public final void onUploadComplete(String appId, int status, Throwable error, byte[] response, Map headers) {
        AnalyticsService service = (AnalyticsService) second;
        // Must be called on the worker thread after the service is initialized.
        service.scheduler().checkOnWorkerThread();
        service.checkInitialized();
        try {
            // A null body becomes empty so that response.length in the success log reads 0.
            if (response == null) {
                response = new byte[0];
            }
            ArrayList uploadIds = service.pendingUploadIds;
            vd.i(uploadIds);
            // The ids are captured locally and the field cleared before any outcome is handled, so
            // both the success path and the failure path below act on this batch only.
            service.pendingUploadIds = null;
            success:
            {
                // Only 200 and 204 continue to the error check; for example 500 breaks out to the
                // failure path, and a 200 with a non-null error reaches it too because the error
                // == null block is skipped.
                if (status != 200) {
                    if (status != 204) {
                        break success;
                    }
                    status = 204;
                }
                if (error == null) {
                    try {
                        LongPreference successTime = service.settings.lastSuccessfulUploadTime;
                        ((WallClock) service.clock()).getClass();
                        successTime.set(System.currentTimeMillis());
                        // A success resets the last failure time to 0.
                        service.settings.lastFailedUploadTime.set(0L);
                        service.updateUploadSchedule();
                        service.log().verbose.logValues(status, response.length,
                                "Successful upload. Got network response. code, size");
                        AnalyticsDatabase database = service.database;
                        AnalyticsService.requireInitialized(database);
                        // All deletions share one transaction: setTransactionSuccessful runs only
                        // after the loop completes, so a failure that is not tolerated leaves it
                        // unmarked and endTransaction in the finally block rolls back every
                        // deletion.
                        database.beginTransaction();
                        try {
                            for (Long rowId : (ArrayList<Long>) uploadIds) {
                                try {
                                    AnalyticsDatabase db = service.database;
                                    AnalyticsService.requireInitialized(db);
                                    long id = rowId;
                                    db.checkOnWorkerThread();
                                    db.checkInitialized();
                                    SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                                    String[] args = {String.valueOf(id)};
                                    try {
                                        // Each id must remove exactly one row; a row that is
                                        // already gone deletes 0 and is treated as a failure,
                                        // logged and rethrown.
                                        if (sqLiteDatabase.delete("queue", "rowid=?", args) != 1) {
                                            throw new SQLiteException("Deleted fewer rows from queue than expected");
                                        }
                                    } catch (SQLiteException e) {
                                        Logger logger = ((AnalyticsHost) db.host).logger;
                                        AnalyticsHost.requireInitialized(logger);
                                        logger.error.logValue("Failed to delete a bundle in a queue table", e);
                                        throw e;
                                    }
                                } catch (SQLiteException e) {
                                    // Only rows listed as tolerated may fail to be deleted.
                                    ArrayList tolerated = service.deletionTolerantIds;
                                    // A tolerated failure is swallowed and the loop moves on to
                                    // the next id.
                                    if (tolerated == null || !tolerated.contains(rowId)) {
                                        throw e;
                                    }
                                }
                            }
                            AnalyticsDatabase db = service.database;
                            AnalyticsService.requireInitialized(db);
                            db.setTransactionSuccessful();
                        } finally {
                            AnalyticsDatabase db = service.database;
                            AnalyticsService.requireInitialized(db);
                            db.endTransaction();
                        }
                        // The tolerated list is cleared once the transaction has ended.
                        service.deletionTolerantIds = null;
                        NetworkMonitor monitor = service.networkMonitor;
                        AnalyticsService.requireInitialized(monitor);
                        // Keeps uploading while the network is connected and more data remains;
                        // otherwise the scheduled time is reset to -1 and the schedule recomputed.
                        if (monitor.isNetworkConnected() && service.hasMoreToUpload()) {
                            service.uploadData();
                        } else {
                            service.scheduledUploadTime = -1L;
                            service.updateUploadSchedule();
                        }
                        service.uploadDisabledTime = 0L;
                        return;
                    } catch (SQLiteException e) {
                        service.log().error.logValue("Database error while trying to delete uploaded bundles", e);
                        ((WallClock) service.clock()).getClass();
                        service.uploadDisabledTime = SystemClock.elapsedRealtime();
                        service.log().verbose.logValue("Disable upload, time", service.uploadDisabledTime);
                        return;
                    }
                }
            }
            // Reached for any status other than 200 or 204, and for either of those when an error
            // was reported.
            service.log().verbose.logValues(status, error, "Network upload failed. Will retry later. code, error");
            LongPreference failedTime = service.settings.lastFailedUploadTime;
            ((WallClock) service.clock()).getClass();
            failedTime.set(System.currentTimeMillis());
            // Statuses 503 and 429 also stamp the service-unavailable time, in addition to the
            // failure time set above.
            if (status == 503 || status == 429) {
                LongPreference unavailableTime = service.settings.lastServiceUnavailableTime;
                ((WallClock) service.clock()).getClass();
                unavailableTime.set(System.currentTimeMillis());
            }
            AnalyticsDatabase database = service.database;
            AnalyticsService.requireInitialized(database);
            // Uses the ids captured before the field was cleared, so exactly this batch gets its
            // retry count raised.
            database.incrementRetryCount(uploadIds);
            service.updateUploadSchedule();
        } finally {
            // Runs on every path, including the early returns and any exception, so the service is
            // never left marked as uploading.
            service.uploading = false;
            service.finishUpload();
        }
    }

    public MultiHolder(Context context) {
        this.kind = 20;
        // Kind 20 keeps a counter starting at -1 in second and, in first, a client built with
        // "mlkit:vision" telemetry options.
        this.second = new AtomicLong(-1L);
        TelemetryOptions options = new TelemetryOptions("mlkit:vision");
        this.first = new com.google.android.gms.internal.location.a_2(context, options);
    }

    public MultiHolder(ComponentOptions options) {
        this.kind = 0;
        r_2 registry = com.google.android.gms.internal.mlkit_common.v_2.k();
        this.first = options;
        this.second = registry;
    }

    public MultiHolder(String tag) {
        this.kind = 15;
        // logDebug hands this tag to Log.isLoggable, so its length is capped here: a 23-character
        // tag is accepted and a 24-character one throws.
        if (tag.length() > 23) {
            throw new IllegalArgumentException(String.format("tag \"%s\" is longer than the %d character maximum",
                    tag, 23));
        }
        this.first = tag;
        this.second = null;
    }

    public MultiHolder(ServicesAvailability availability) {
        this.kind = 16;
        // Kind 16 caches availability results keyed by minimum version, which
        // getClientAvailability reads and fills.
        this.first = new SparseIntArray();
        vd.i(availability);
        this.second = availability;
    }

    public MultiHolder(int kind) {
        this.kind = kind;
        // Kinds 11, 14 and 28 leave both slots null; 13 fills only second; 19 fills both with
        // TreeMaps, whose sorted keys fix the call order in applyCallbacks; any other value, for
        // example 5, gets a c0_2 and a HashMap.
        switch (kind) {
            case 11:
            case 14:
            case 28:
                break;
            case 13:
                second = new HashMap();
                break;
            case 19:
                first = new TreeMap();
                second = new TreeMap();
                break;
            default:
                first = new c0_2();
                second = new HashMap();
                break;
        }
    }

    public MultiHolder(EditText editText) {
        this.kind = 1;
        this.first = editText;
        this.second = new EmojiTextHelper(editText);
    }

    public MultiHolder(String s, VolleyError error) {
        // Routes through the (Object, Object, int) constructor, so the string lands in first, the
        // error in second and kind is 10.
        this(s, error, 10);
    }

    public MultiHolder(WindowInsetsAnimation.Bounds bounds) {
        this.kind = 7;
        // Kind 7 stores both bounds converted to InsetValues, which toString prints.
        this.first = InsetValues.from(bounds.getLowerBound());
        this.second = InsetValues.from(bounds.getUpperBound());
    }

    /**
     * Needs first to hold the file name and second the MarkerDirectory.
     */
    public final void createMarkerFile() {
        try {
            MarkerDirectory markerDir = (MarkerDirectory) second;
            String str = (String) first;
            markerDir.getClass();
            // An already existing file is left as it is, because the boolean returned by
            // createNewFile is ignored.
            new File((File) markerDir.directory, str).createNewFile();
        } catch (IOException e) {
            // An I/O failure is only logged; the caller never learns the marker is missing.
            Log.e("FirebaseCrashlytics", "Error creating marker: " + ((String) first), e);
        }
    }

    /**
     * The first call, with second still null, reads the metadata of the TransportBackendDiscovery
     * service (128 is PackageManager.GET_META_DATA) and caches a map from backend name to class
     * name in second; later calls reuse it, even an empty one, because an empty map is not null.
     * Each successful lookup builds a new instance through the no-argument constructor.
     */
    public final CctBackendFactory getBackendFactory(String name) {
        if ((Map) this.second == null) {
            Context context = (Context) this.first;
            BaseBundle bundle;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    bundle = null;
                } else {
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context,
                            TransportBackendDiscovery.class), 128);
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData;
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        bundle = null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("BackendRegistry", "Application info not found.");
                bundle = null;
            }
            Map backends;
            // Every failure above leaves bundle null and falls back to an empty map, so a missing
            // component simply makes every lookup return null.
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                backends = Collections.emptyMap();
            } else {
                // Entries "backend:<class>" list the backend names served by that class.
                HashMap found = new HashMap<>();
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    // Values that are not strings are ignored, whatever their key.
                    if (value instanceof String && key.startsWith("backend:")) {
                        // With limit -1 trailing empty pieces are kept but then skipped after
                        // trimming: key "backend:com.example.Factory" with value "cct, other ,"
                        // maps both "cct" and "other" to "com.example.Factory", since substring(8)
                        // drops the 8-character "backend:" prefix.
                        String[] parts = ((String) value).split(",", -1);
                        for (String part : parts) {
                            String backendName = part.trim();
                            if (!backendName.isEmpty()) {
                                // When two keys list the same name, whichever key the bundle
                                // iterates last wins, and Bundle key order is not specified.
                                found.put(backendName, key.substring(8));
                            }
                        }
                    }
                }
                backends = found;
            }
            this.second = backends;
        }
        String className = (String) ((Map) this.second).get(name);
        if (className == null) {
            return null;
        }
        try {
            return (CctBackendFactory) Class.forName(className).asSubclass(CctBackendFactory.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Log.w("BackendRegistry", String.format("Class %s is not found.", className), e);
        } catch (IllegalAccessException e) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s.", className), e);
        } catch (InstantiationException e) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s.", className), e);
        } catch (NoSuchMethodException e) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s", className), e);
        } catch (InvocationTargetException e) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s", className), e);
        }
        // Reached after any of the logged reflection failures, so callers get null both for
        // unknown names and for classes that cannot be built.
        return null;
    }

    public final void put3(Annotation annotation) {
        // The map is created on first use; because it is keyed by annotation type, a second
        // annotation of the same type replaces the first.
        if (null == this.second) {
            this.second = new HashMap();
        }
        ((Map) this.second).put(annotation.annotationType(), annotation);
    }

    public final int getClientAvailability(Context context, com.google.android.gms.common.api.c_2 client) {
        vd.i(context);
        vd.i(client);
        client.g();
        int minVersion = client.h();
        // Needs a kind-16 holder; -1 in the cache means no result is known yet for that version.
        SparseIntArray cache = (SparseIntArray) this.first;
        int result = cache.get(minVersion, -1);
        if (result == -1) {
            // A higher version already known to be available means this one is too.
            result = 0;
            // For example, with the cache holding 12000 mapped to 0, a request for 11000 finds the
            // higher key and returns 0 without asking the service, while 13000 finds no higher key
            // and falls through to checkAvailability.
            int i = 0;
            while (true) {
                if (i >= cache.size()) {
                    result = -1;
                    break;
                }
                int key = cache.keyAt(i);
                if (key > minVersion && cache.get(key) == 0) {
                    break;
                }
                i++;
            }
            if (result == -1) {
                result = ((ServicesAvailability) second).checkAvailability(context, minVersion);
            }
            // Every computed result is cached, including failures, so a version once reported
            // unavailable is never checked again by this holder.
            cache.put(minVersion, result);
            return result;
        }
        return result;
    }

    public final void applyCallbacks(FlarmDao scope, l_2 state) {
        h5_2 wrapper = new h5_2(state);
        // Needs a kind-19 holder and runs first's callbacks in ascending key order, each with the
        // scope and a one-item list wrapping the state.
        for (Integer key : (Set<Integer>) ((TreeMap) first).keySet()) {
            // A fresh clone of state.w is taken before each callback so that callback's changes
            // alone can be undone.
            com.google.android.gms.internal.measurement.b_2 snapshot =
                    ((com.google.android.gms.internal.measurement.b_2) state.w).clone();
            com.google.android.gms.internal.measurement.n_2 result = ((m_2) ((TreeMap) first).get(key))
                    .a(scope, Collections.singletonList(wrapper));
            int code;
            if (result instanceof g_2) {
                code = Numbers.toInt(result.c());
            } else {
                code = -1;
            }
            // A code of 2 or -1 restores the snapshot, -1 also covering any result that is not a
            // g_2; for example code 1 keeps the callback's changes, while 2 discards them.
            if (code != 2 && code != -1) {
                continue;
            }
            state.w = snapshot;
        }
        // second's callbacks then run in key order with no snapshot, so their changes to the state
        // always stay, whatever they return.
        for (Integer key : (Set<Integer>) ((TreeMap) second).keySet()) {
            com.google.android.gms.internal.measurement.n_2 result = ((m_2) ((TreeMap) second).get(key))
                    .a(scope, Collections.singletonList(wrapper));
            if (result instanceof g_2) {
                Numbers.toInt(result.c());
            }
        }
    }

    @Override
    public final WindowInsetsState applyInsetsToPages(View view, WindowInsetsState insets) {
        WindowInsetsState a = NullToneStrategy.onApplyInsets(view, insets);
        // Insets already consumed by the pager's own handling are returned without touching the
        // pages.
        if (a.impl.isConsumed()) {
            return a;
        }
        // first's Rect is rewritten on every call, starting from the pager's own insets, so
        // nothing carries over from an earlier call.
        Rect rect = (Rect) first;
        rect.left = a.getLeftInset();
        rect.top = a.getTopInset();
        rect.right = a.getRightInset();
        rect.bottom = a.getBottomInset();
        int childCount = ((ViewPager) second).getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every page receives the same insets, not what the previous page left, and each side
            // keeps the smallest value any page returns: top 80 with pages returning 80 and 0 ends
            // at 0. With no pages the pager's insets pass through unchanged.
            WindowInsetsState childInsets = NullToneStrategy.dispatchInsets(((ViewPager) second).getChildAt(i), a);
            rect.left = Math.min(childInsets.getLeftInset(), rect.left);
            rect.top = Math.min(childInsets.getTopInset(), rect.top);
            rect.right = Math.min(childInsets.getRightInset(), rect.right);
            rect.bottom = Math.min(childInsets.getBottomInset(), rect.bottom);
        }
        int i2 = rect.left;
        int i3 = rect.top;
        int i4 = rect.right;
        int i5 = rect.bottom;
        // The result keeps everything else from the pager's insets and replaces only the system
        // insets with the per-side minimums.
        InsetsBuilder builder = new InsetsBuilder(a);

        ((InsetsBuilderImpl) builder.impl).setSystemInsets(InsetValues.of(i2, i3, i4, i5));
        return builder.build();
    }

    public MultiHolder(ViewPager viewPager) {
        this.kind = 8;
        second = viewPager;
        first = new Rect();

    }

    public final InputConnection wrapInputConnection(InputConnection inputconnection,
                                                     EditorInfo editorinfo) {
        EmojiTextHelper helper = (EmojiTextHelper) second;
        InputConnection inputconnection1;
        // A null connection returns null without reaching the helper's impl.
        if (inputconnection == null) {
            helper.getClass();
            inputconnection1 = null;
        } else {
            // Needs the kind-1 holder, whose EmojiTextHelper sits in second.
            inputconnection1 = ((wa_2) helper.impl).j(inputconnection, editorinfo);
        }
        return inputconnection1;

    }


    public final KeyListener filterKeyListener(KeyListener keylistener) {
        // Number key listeners are returned untouched; any other listener, including null, goes
        // through the helper's f.
        if (!(keylistener instanceof NumberKeyListener)) {
            return ((wa_2) ((EmojiTextHelper) second).impl).f(keylistener);

        }
        return keylistener;
    }

    public final void applyStyleAttributes(AttributeSet attributeset, int i) {
        Context context = ((EditText) first).getContext();
        // Reads the attributes with default style resource 0, so only the given attribute set and
        // the defStyleAttr i are consulted.
        TypedArray typedarray = context.obtainStyledAttributes(
                attributeset, StyleableAttrs.TEXT_VIEW, i, 0);
        boolean config = true;

        try {

            // Index 14 of StyleableAttrs.TEXT_VIEW defaults to true when absent; the value is
            // copied out before recycle, so passing it to m afterwards is fine.
            if (typedarray.hasValue(14)) {

                config = typedarray.getBoolean(14, true);

            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading it throws.
            typedarray.recycle();
        }
        ((wa_2) ((EmojiTextHelper) second).impl).m(config);
    }

    @Override
    public final void onSuccess(Object result) {
        // Nothing to do when the operation succeeds.
    }

    @Override
    public final Object apply(PendingTask task) {
        try {
            // Runs the Callable in first on every call and ignores the task argument, so each
            // apply repeats the work.
            return ((Callable) first).call();
        } catch (Throwable t) {
            // Any throwable, checked or not, leaves unchanged rather than wrapped.
            throw rethrow(t);
        }
    }

    @Override
    public final void onFailure(Throwable error) {
        // The error argument is ignored; the only effect is closing the SoundProfile in first.
        try {
            ((SoundProfile) first).close();
        } catch (Throwable t) {
            // Failures from close propagate unchanged, with checked exceptions passed through
            // rethrow.
            throw rethrow(t);
        }
    }
}
