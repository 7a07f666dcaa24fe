/*
 * Packs many unrelated roles into one class with two untyped slots, first and second, and a final
 * kind code set by the constructor. Most methods cast the slots to the types their own role
 * stores, so calling them on an instance built for another role throws ClassCastException. The
 * largest role evaluates statements: the kind 17 constructor registers evaluators by command name
 * in first, and t sends each call statement to one of them, recursing through the FlarmDao scope
 * for arguments, blocks and loops. Other roles hold a cross-process file lock (acquireFileLock,
 * then release), camera manager calls, billing and analytics logging, use-case entries keyed by
 * name, and maps of pending results to fail.
 */
package app.holder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.core.impl.d1_2;
import androidx.camera.core.impl.v0_2;
import androidx.camera.core.impl.y0_2;
import androidx.camera.core.impl.z0_2;
import androidx.recyclerview.widget.r0_2;
import androidx.room.u_2;

import analytics.AnalyticsReceiver;
import apiclient.ApiClient;
import apiclient.BaseApiClient;
import binders.LetBinder;
import binderutil.BaseProxy;
import binderutil.ParcelWriter;
import callbacks.ResultCallback;
import cameracompat.AirspaceItem;
import cameracompat.CharacteristicsWrapper;
import cameracompat.ObstacleArea;
import cameracompat.StateCallbackWrapper;
import camerasession.DraggingState;
import camerasession.MeteringRepeatingConfig;
import camerasession.ToneSink;

import com.google.android.gms.cloudmessaging.zzd;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.internal.measurement.d_2;
import com.google.android.gms.internal.measurement.e_2;
import com.google.android.gms.internal.measurement.f_2;
import com.google.android.gms.internal.measurement.g_2;
import com.google.android.gms.internal.measurement.h_2;
import com.google.android.gms.internal.measurement.j_2;
import com.google.android.gms.internal.measurement.k_2;
import com.google.android.gms.internal.measurement.m3_2;
import com.google.android.gms.internal.measurement.m_2;
import com.google.android.gms.internal.measurement.n_2;
import com.google.android.gms.internal.measurement.o_2;
import com.google.android.gms.internal.measurement.q_2;
import com.google.android.gms.internal.measurement.r_2;
import com.google.android.gms.internal.measurement.s_2;
import com.google.android.gms.internal.measurement.v_2;
import com.google.android.gms.internal.measurement.w_2;
import com.google.android.gms.internal.mlkit_vision_barcode.e2_2;
import com.google.android.gms.internal.mlkit_vision_barcode.jc_2;
import com.google.android.gms.internal.mlkit_vision_barcode.uc_2;
import com.google.android.gms.internal.mlkit_vision_barcode.vd;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.internal.play_billing.a2;
import com.google.android.gms.internal.play_billing.h2;
import com.google.android.gms.internal.play_billing.s1_2;
import com.google.android.gms.internal.play_billing.v1_2;
import com.google.android.gms.internal.play_billing.x_2;
import com.google.android.material.internal.e0_2;

import contextual.ClientConfig;
import contextual.ContextClient;
import crashcore.CrashCore;
import delegates.Delegate;
import evalutil.EvalUtil;
import executors.SerialExecutor;
import executors.TargetRef;
import factories.InstanceFactory;
import guards.Guard;
import insets.InsetsListener;
import insets.InsetsSnapshot;

import j$.util.DesugarCollections;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import loopeval.LoopVariableBinder;

import org.sollerel.BelraRo.live.FlarmDao;

import remotecall.RemoteCall;
import remotecall.TaskResultCallback;

import reports.TaskState;

import serviceclient.ServiceApiClient;
import serviceclient.ServiceProxy;

import startup.StartupCheck;

import stores.KeyedStore;

import surfaces.AirspaceObstaclesBinding;
import surfaces.FixedSurface;
import surfaces.TrackPointLog;

import tasks.PendingTask;
import tasks.TaskContinuation;
import tasks.TaskSource;

/** Two-slot holder whose role is selected by {@link #kind}. */
public class DualHolder implements ResultCallback, InstanceFactory, RemoteCall, v_2, LoopVariableBinder, InsetsListener, TaskContinuation {
    /**
     * Role code fixed by the constructor. Only toString switches on it; every other method assumes
     * the slots already hold what its own role stored.
     */
    public final int kind;
    /**
     * First slot. Its type depends on the role, e.g. the evaluator map for kind 17, the
     * FileChannel in the holder returned by acquireFileLock, or the CameraManager for kind 3.
     */
    public Object first;
    /**
     * Second slot, e.g. the fallback evaluator for kind 17, the FileLock for kind 29, or the
     * name-to-entry map read by markInactive and collectConfigs.
     */
    public Object second;

    /**
     * The no-argument form uses kind 8 and leaves both slots null.
     */
    public DualHolder() {
        kind = 8;
    }

    /**
     * Kind 1 keeps the TextView in first. tv.getClass() makes a null argument throw
     * NullPointerException here rather than at first use.
     */
    public DualHolder(TextView tv) { kind = 1; tv.getClass(); first = tv; }
    /**
     * Kind 5 stores the authentication method string and a fresh empty HashMap in second.
     */
    public DualHolder(String authenticationMethod) { kind = 5; first = authenticationMethod; second = new HashMap(); }
    /**
     * Two-color form. Colors go in first and positions 0 and 1 in second, so both arrays have the
     * same length.
     */
    public DualHolder(int startColor, int endColor) { kind = 6;
        first = new int[]{startColor, endColor};
        second = new float[]{0.0f, 1.0f};
    }
    /**
     * Three-color form. The middle color sits at position 0.5, e.g. red, white and blue get
     * positions 0, 0.5 and 1.
     */
    public DualHolder(int startColor, int centerColor, int endColor) { kind = 6;
        first = new int[] { startColor, centerColor, endColor };
        second = new float[]{0.0f, 0.5f, 1.0f};
    }
    /**
     * Builds parallel arrays from two lists. The length comes from argbList alone, so positionList
     * needs at least as many entries or get throws IndexOutOfBoundsException. A null element in
     * either list fails on unboxing.
     */
    public DualHolder(ArrayList argbList, ArrayList positionList) { kind = 6;
        int i = argbList.size();
        first = new int[i];
        second = new float[i];
        for (int j = 0; j < i; j++) {
            ((int[]) first)[j] = (Integer) argbList.get(j);
            ((float[]) second)[j] = (Float) positionList.get(j);
        }
    }
    /**
     * Takes an exclusive lock on generatefid.lock in the app files directory, blocking until any
     * other holder, in this or another process, lets go. Returns a kind 29 holder with the channel
     * in first and the lock in second, or null when opening or locking fails.
     */
    public static DualHolder acquireFileLock(Context context) {
        FileChannel channel = null;
        FileLock lock = null;
        try {
            File lockFile = new File(context.getFilesDir(), "generatefid.lock");
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
            // FileChannel.lock blocks until the whole-file lock is granted.
            // OverlappingFileLockException comes up when this JVM already holds an overlapping
            // lock through another channel.
            lock = channel.lock();
            // The argument order matches the (firstValue, kind, secondValue) constructor, and
            // release relies on it: it unlocks second, then closes first.
            return new DualHolder(channel, 29, lock);
        } catch (IOException | Error  | OverlappingFileLockException e) {
            // Errors are logged and swallowed so the caller carries on without the lock. The
            // caller must read a null result as "not locked" and must not call release on it.
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
        }
        // Reached only after a failure. Whatever was obtained before the failure is released, then
        // the channel is closed, and further IOExceptions are ignored so that cleanup finishes.
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException ignored) {
            }
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }


    /**
     * Hands inset handling to the e0_2 in first. On every call it passes a new r0_2 built from the
     * one kept in second, so the stored object itself is never handed over.
     */
    @Override
    public final InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot insets) {
        return ((e0_2) first).t(view, insets, new r0_2((r0_2) second));
    }

    /**
     * Binder for the plain FOR_IN and FOR_OF branches of t. Those branches build it as kind 18,
     * with the scope in first and the loop variable name in second. It declares that name in the
     * same scope with the current element and returns that scope.
     */
    @Override
    public final FlarmDao bind(n_2 statement) {
        ((FlarmDao) first).declare((String) second, statement);
        return (FlarmDao) first;
    }

    /**
     * Discards the result. The cast only checks that the value is null or a Void; anything else
     * throws ClassCastException.
     */
    @Override
    public final void onSuccess(Object object) {
        Void ignored = (Void) object;
    }

    /**
     * Makes a binder call on the service behind the client. The task source is wrapped in a
     * callback binder, a null binder slot follows it, and the parcel goes out with transaction
     * code 6.
     */
    @Override
    public final void accept(ApiClient status, Object obj) {
        // The guard on second runs before the parcel is obtained, so if it throws, nothing is
        // written or sent.
        Guard.check(second);
        BaseApiClient client = (ServiceApiClient) status;
        TaskSource source = (TaskSource) obj;
        TaskResultCallback callback = new TaskResultCallback(source);
        BaseProxy proxy = (ServiceProxy) client.getService();
        Parcel parcel = proxy.obtainData();
        // Parcel contents are read in the order they were written, so the callback binder has to
        // come before the second, null binder slot.
        ParcelWriter.writeBinder(parcel, callback);
        ParcelWriter.writeBinder(parcel, null);
        proxy.transact(parcel, 6);
    }

    /**
     * Only kinds 14, 17 and 27 get their slots set up here. Any other code leaves both slots null.
     */
    public DualHolder(int kind) {
        this.kind = kind;
        if (kind == 14) {
            // Weak keys let an entry vanish once its key object is no longer referenced elsewhere.
            // failPending locks on these same synchronized map objects while it copies them.
            first = DesugarCollections.synchronizedMap(new WeakHashMap<>());
            second = DesugarCollections.synchronizedMap(new WeakHashMap<>());
        } else if (kind == 17) {
            // first must exist before the addEvaluator calls below, because they put into it.
            // second is the evaluator t uses for commands that have no registered entry.
            first = new HashMap<>();
            second = new s_2(6);
            addEvaluator(new s_2(0));
            addEvaluator(new s_2(1));
            addEvaluator(new s_2(2));
            addEvaluator(new s_2(3));
            addEvaluator(new s_2(4));
            addEvaluator(new s_2(5));
            // Each addEvaluator call maps every operation name of that evaluator to it. A name
            // listed by two evaluators ends up with the one registered later.
            addEvaluator(new s_2(7));
        } else if (kind == 27) {
            // Kind 27 holds two independent counters, both starting at zero.
            first = new AtomicInteger();
            second = new AtomicInteger();
        }
    }

    /**
     * Sets only the kind; both slots stay null.
     */
    public DualHolder(int kind, Object unused) {
        this.kind = kind;
    }

    /**
     * Kind 13 wraps a messenger binder. Exactly one of first (a platform Messenger) or second (a
     * zzd wrapper) is set, chosen by the binder's interface descriptor.
     */
    public DualHolder(IBinder binder) {
        try {
            kind = 13;
            // getInterfaceDescriptor is itself a remote call and may throw RemoteException, which
            // the catch below passes on as well.
            String interfaceDescriptor = binder.getInterfaceDescriptor();
            if ("android.os.IMessenger".equals(interfaceDescriptor)) {
                // A platform messenger descriptor leaves second null.
                first = new Messenger(binder);
                second = null;
            } else {
                // Any descriptor other than the two accepted ones is logged and rejected with
                // RemoteException.
                if (!"com.google.android.gms.iid.IMessengerCompat".equals(interfaceDescriptor)) {
                    String descriptor = String.valueOf(interfaceDescriptor);
                    Log.w("MessengerIpcClient",
                            descriptor.length() != 0 ? "Invalid interface descriptor: ".concat(descriptor)
                            : new String("Invalid interface descriptor: "));
                    throw new RemoteException();
                }
                // For the compat descriptor, second holds the zzd wrapper and first is cleared.
                second = new zzd(binder);
                first = null;
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original throwable unchanged, so callers see a
            // RemoteException even though this constructor declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kind 7 keeps the database in first and an empty set in second.
     */
    public DualHolder(u_2 database) {
        kind = 7;
        Intrinsics.checkNotNullParameter(database, "database");
        first = database;
        // The set is backed by an IdentityHashMap, so members are compared with == rather than
        // equals. Two equal but distinct objects are both kept.
        Set set = Collections.newSetFromMap(new IdentityHashMap<>());
        Intrinsics.checkNotNullExpressionValue(set, "newSetFromMap(IdentityHashMap())");
        second = set;
    }

    /**
     * General form taking first, kind and second in that order. acquireFileLock and the loop
     * binders in t use it.
     */
    public DualHolder(Object firstValue, int kind, Object secondValue) {
        this.kind = kind;
        first = firstValue;
        second = secondValue;
    }

    /**
     * Same as the form above with the slots in the opposite order. The two overloads are told
     * apart only by where the int sits, so swapping arguments by mistake silently picks the other
     * one.
     */
    public DualHolder(Object secondValue, Object firstValue, int kind) {
        this.kind = kind;
        second = secondValue;
        first = firstValue;
    }

    /**
     * Kind 21 stores only the delegate, in second; first stays null.
     */
    public DualHolder(Delegate delegate) {
        kind = 21;
        second = delegate;
    }

    /**
     * Kind 9 billing logger. first is an optional header that logEvent and logStats add to every
     * record; second is the sink created from the context.
     */
    public DualHolder(Context context, a2 header) {
        kind = 9;
        second = new com.android.billingclient.api.k_2(context);
        first = header;
    }

    /**
     * Kind 3 camera access. first is the system CameraManager; second is the compat object whose
     * callbacks map and handler the methods below share.
     */
    public DualHolder(Context context, AirspaceItem compat) {
        kind = 3;
        first = (CameraManager) context.getSystemService("camera");
        second = compat;
    }

    /**
     * Kind 10. first stays null until getCacheRoot first needs it.
     */
    public DualHolder(Context context) {
        kind = 10;
        second = context;
        first = null;
    }

    /**
     * Kind 2 builds the camera output the log tag calls MeteringRepeating: a SurfaceTexture sized
     * from the camera's supported outputs, wrapped in a FixedSurface kept in first, with the
     * session configuration built around it kept in second.
     */
    public DualHolder(CharacteristicsWrapper characteristics) {
        kind = 2;
        MeteringRepeatingConfig dynamicRangeConflict = new MeteringRepeatingConfig();
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        // 0x0 is the fallback size, kept when the stream map or the size list is missing.
        Size meteringRepeatingSize = new Size(0, 0);
        StreamConfigurationMap streamConfigurationMap =
                (StreamConfigurationMap) characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            // A missing stream map is only logged; construction goes on with the 0x0 size.
            jc_2.b("MeteringRepeating", "Can not retrieve SCALER_STREAM_CONFIGURATION_MAP.", null);
        } else {
            // API 23 and later ask for the sizes of format code 34; earlier releases ask for the
            // sizes usable by SurfaceTexture.
            Size[] surfaceTextureSizes =
                    Build.VERSION.SDK_INT >= 23
                            ? streamConfigurationMap.getOutputSizes(34)
                            : streamConfigurationMap.getOutputSizes(SurfaceTexture.class);

            if (surfaceTextureSizes == null) {
                jc_2.b("MeteringRepeating", "Can not get output size list.", null);
            } else {
                // Picks the minimum element under the ToneSink(0) comparator. When several
                // elements tie, Collections.min keeps the first one it meets.
                meteringRepeatingSize =
                        Collections.min(Arrays.asList(surfaceTextureSizes), new ToneSink(0));
            }
        }
        jc_2.a("MeteringRepeating", "MerteringSession SurfaceTexture size: " + meteringRepeatingSize,
                null);
        // The chosen size, 0x0 in the fallback cases, becomes the texture's default buffer size
        // before the Surface is created from it.
        surfaceTexture.setDefaultBufferSize(meteringRepeatingSize.getWidth(), meteringRepeatingSize.getHeight());
        Surface surface2 = new Surface(surfaceTexture);
        // The configuration builder starts from the MeteringRepeatingConfig created above; the
        // surface is added to it only after first is set.
        v0_2 surfaceProcessor= v0_2.m(dynamicRangeConflict);
        ((androidx.camera.core.impl.r_2) surfaceProcessor.b).e = 1;
        // first has to be set here, because the listener registration and the k call below both
        // read it back as a y_2.
        first = new FixedSurface(surface2);
        // When the future from d() completes, the l_2 listener runs on the executor from a_2.j().
        // It receives this holder together with the surface and the texture built above.
        uc_2.a(((androidx.camera.core.impl.y_2) first).d(),
                new android.support.v4.media.session.l_2(this, surface2, surfaceTexture, 5),
                com.activelook.activelooksdk.core.ble.a_2.j());
        surfaceProcessor.k((androidx.camera.core.impl.y_2) first);
        // second holds the configuration built after the surface was added.
        second = surfaceProcessor.l();
    }
    /**
     * Kind 20 keeps the client in first and an empty KeyedStore in second, and it calls
     * StartupCheck.run on every construction.
     */
    public DualHolder(android.support.v4.media.session.l_2 client) { kind = 20;
        second = new KeyedStore(0);
        first = client;
        StartupCheck.run();
    }
    /**
     * Turns the platform CameraAccessException into the compat type through
     * CameraAccessExceptionCompat.b, so callers handle a single exception type. first must be a
     * CameraManager, as in kind 3.
     */
    public CameraCharacteristics getCameraCharacteristics(String cameraId) throws CameraAccessExceptionCompat {
        try {
            return ((CameraManager) first).getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            throw CameraAccessExceptionCompat.b(e);
        }
    }
    /**
     * Routes an analytics event to one of two receivers: events whose params have _o equal to clx
     * go to first, all others to second.
     */
    public final void onAnalyticsMessage(int event, Bundle extras) {
        AnalyticsReceiver listener;
        Locale locale = Locale.US;
        // The message is formatted with Locale.US on every call, even when verbose logging is off.
        String message = String.format(locale, "Analytics listener received message. ID: %d, Extras: %s", Integer.valueOf(event), extras);
        // Log.v runs only when verbose logging is enabled for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2))
            Log.v("FirebaseCrashlytics",message,null);
        String name = extras.getString("name");
        // An event without a name stops here, before params are read, so neither receiver is
        // called.
        if (name == null) return;
        Bundle params = extras.getBundle("params");
        // With an empty bundle in place, an event without params still reaches second, because its
        // _o lookup gives null.
        if (params == null) params = new Bundle();
        if ("clx".equals(params.getString("_o"))) {
            listener = (AnalyticsReceiver) first;
        } else {
            listener = (AnalyticsReceiver) second;
        }
        // A receiver slot that was never set is skipped silently.
        if (listener != null) {
            listener.onEvent(params, name);
        }
    }
    /**
     * Builds a new ContextClient on every call, reading the context and config suppliers in first
     * and second each time.
     */
    @Override
    public final Object get() {
        Context context = (Context) ((suppliers.ValueSupplier) first).get();
        Object config = ((suppliers.ValueSupplier) second).get();
        return new ContextClient(context, (ClientConfig) config);
    }
    /**
     * Registers the availability callback through an ObstacleArea wrapper bound to the executor.
     * Wrappers are cached per callback in the shared callbacks map, so registering the same
     * callback again reuses its first wrapper and executor.
     */
    public void registerAvailabilityCallback(SerialExecutor executor, DraggingState availabilityCallback) {
        ObstacleArea wrapper;
        // The map is locked only while the wrapper is looked up or inserted; the platform
        // registration below runs outside the lock.
        synchronized (((AirspaceItem) second).callbacks) {
            wrapper = (ObstacleArea) ((AirspaceItem) second)
                    .callbacks.get(availabilityCallback);
            if (wrapper == null) {
                wrapper = new ObstacleArea(executor, availabilityCallback);
                ((AirspaceItem) second).callbacks.put(availabilityCallback, wrapper);
            }
        }
        ((CameraManager) first)
                .registerAvailabilityCallback(wrapper,((AirspaceItem) second).handler);
    }
    /**
     * A null callback skips the map lookup, so wrapper stays null when it reaches the manager
     * call.
     */
    public void unregisterAvailabilityCallback(DraggingState availabilityCallback) {
        ObstacleArea wrapper = null;
        if (availabilityCallback != null) {
            synchronized (((AirspaceItem) second).callbacks) {
                wrapper = (ObstacleArea) ((AirspaceItem) second)
                        .callbacks.remove(availabilityCallback);
            }
        }
        // The cached wrapper is disabled before the manager unregisters it.
        if (wrapper != null) {
            wrapper.disable();
        }
        ((CameraManager) first)
                .unregisterAvailabilityCallback(wrapper);
    }
    /**
     * Opens the camera with the callback wrapped for the executor and the compat object's handler.
     * The getClass calls make a null executor or callback throw NullPointerException before the
     * camera is touched.
     */
    public void openCamera(String cameraId, SerialExecutor executor, CameraDevice.StateCallback callback) throws CameraAccessExceptionCompat {
        executor.getClass();
        callback.getClass();
        try {
            ((CameraManager) first).openCamera(
                    cameraId, new StateCallbackWrapper(executor, callback),
                    ((AirspaceItem) second).handler);
        } catch (CameraAccessException e) {
            // Here the compat exception is built with its constructor, whereas
            // getCameraCharacteristics uses the b factory.
            throw new CameraAccessExceptionCompat(e);
        }
    }
    /**
     * Kind 15 string helper. second is the target whose simple class name starts toString, and
     * first is the list of key=value entries from addValue. vd.i runs on the target before it is
     * stored.
     */
    public DualHolder(Object target) { kind = 15; vd.i(target); second = target; first = new ArrayList<>(); }
    @Override
    public final PendingTask then(Object appData){
        // A null settings object logs a warning and returns a task already finished with null,
        // without touching either signal.
        if (appData == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
            return e2_2.n(null);
        }
        // After the state check, the send signal is posted with the executor in first, and only
        // then is the done signal completed. Both belong to the CrashCore reached through the
        // target of second.
        CrashCore.checkState((CrashCore) ((m3_2) ((TargetRef) second).target).w);
        ((CrashCore) ((m3_2) ((TargetRef) second).target).w).sendSignal.post(null, (Executor) first);
        ((CrashCore) ((m3_2) ((TargetRef) second).target).w).doneSignal.complete(null);
        // Both paths return a task completed with null, so callers cannot tell the null-settings
        // case from the normal one by the result.
        return e2_2.n(null);
    }
    /**
     * Each pair is formatted as key=value by string concatenation, so a null value shows as null.
     * toString prints entries in the order they were added.
     */
    public final void addValue(String key,Object o){
        ((List)first).add(key+"="+o);
    }

    /**
     * Collects every missing property name before throwing, e.g. both slots null gives "Missing
     * required properties: filename contents". first must be a String and second a byte array.
     */
    public final TaskState build() {
        String str = "";
        if (first == null) {
            str = " filename";
        }
        if (second == null) {
            str = str.concat(" contents");
        }
        if (!str.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(str));
        }
        return new TaskState((String) first, (byte[]) second);
    }

    /**
     * Creates the File lazily on the first call and reuses it afterwards. This only builds the
     * path under the context's cache directory; it does not create the directory.
     */
    public final File getCacheRoot() {
        if ((File) first == null) {
            first = new File(((Context) second).getCacheDir(), "volley");
        }
        return (File) first;
    }

    /**
     * On failure, the binding in first is closed.
     */
    @Override
    public final void onFailure(Throwable error) {
        ((AirspaceObstaclesBinding) first).close();
    }

    @Override
    public final String toString() {
        // Only kind 15 has its own format; every other kind falls back to Object.toString.
        switch (kind) {
            case 15: {
                // For example, a target of class Foo with a=1 and b=2 added prints Foo{a=1, b=2}.
                // The builder starts with room for 100 characters.
                StringBuilder builder = new StringBuilder(100);
                builder.append(second.getClass().getSimpleName());
                builder.append('{');
                int size = ((List) first).size();
                for (int i = 0; i < size; i++) {
                    builder.append((String) ((List) first).get(i));
                    // The separator goes only between entries, never after the last one.
                    if (i < size - 1) {
                        builder.append(", ");
                    }
                }
                return builder.append('}').toString();
            }
            default:
                return super.toString();
        }
    }

    /** Evaluates a call statement with the evaluator registered for its command; other statements are returned as they are. */
    public final n_2 t(FlarmDao flarmdao, n_2 statement) {
        // The scope is checked first. A call statement is then routed by its command name; any
        // statement that is not an o_2 call falls through and is returned unchanged at the end.
        EvalUtil.requireScope(flarmdao);
        if (statement instanceof o_2) {
            o_2 call = (o_2) statement;
            ArrayList args = call.h;
            String command = call.e;
            s_2 evaluator;
            // Commands with no entry in the map built by addEvaluator fall back to the evaluator
            // held in second.
            if (((Map) first).containsKey(command)) {
                evaluator = (s_2) ((Map) first).get(command);
            } else {
                evaluator = (s_2) second;
            }
            // evaluator.b picks the family of commands. Inside a family, the ordinal from
            // EvalUtil.command picks the operation, and a command the family does not handle is
            // passed to evaluator.a.
            switch (evaluator.b) {
                case 0: {
                    w_2 defaultOp = w_2.ADD;
                    // Bitwise family. Operands go through toInt32, except the left side of the
                    // unsigned shift, which uses toUint32. Every result is widened back to a
                    // double inside a g_2.
                    switch (EvalUtil.command(command).ordinal()) {
                        case 4: {
                            // The left operand is evaluated before the right one, so side effects
                            // happen in left-to-right order.
                            EvalUtil.checkArgCount("BITWISE_AND", 2, args);
                            int left = EvalUtil.toInt32(flarmdao.evaluate((n_2) args.get(0)).c());
                            Double number = (double) (EvalUtil.toInt32(flarmdao.evaluate((n_2) args.get(1)).c()) & left);
                            return new g_2(number);
                        }
                        case 5: {
                            EvalUtil.checkArgCount("BITWISE_LEFT_SHIFT", 2, args);
                            // Shift counts are masked to their low five bits, so a count of 33
                            // shifts by 1, e.g. 3 shifted left by 33 gives 6.
                            Double number = (double) (EvalUtil.toInt32(flarmdao.evaluate((n_2) args.get(0)).c())
                                    << (int) (EvalUtil.toUint32(flarmdao.evaluate((n_2) args.get(1)).c()) & 0x1fL));
                            return new g_2(number);
                        }
                        case 6: {
                            EvalUtil.checkArgCount("BITWISE_NOT", 1, args);
                            // ~ flips all 32 bits, e.g. 5 becomes -6.
                            Double number = (double) ~EvalUtil.toInt32(flarmdao.evaluate((n_2) args.get(0)).c());
                            return new g_2(number);
                        }
                        case 7: {
                            EvalUtil.checkArgCount("BITWISE_OR", 2, args);
                            int left = EvalUtil.toInt32(flarmdao.evaluate((n_2) args.get(0)).c());
                            Double number = (double) (EvalUtil.toInt32(flarmdao.evaluate((n_2) args.get(1)).c()) | left);
                            return new g_2(number);
                        }
                        case 8: {
                            EvalUtil.checkArgCount("BITWISE_RIGHT_SHIFT", 2, args);
                            // >> keeps the sign, e.g. -8 shifted right by 1 gives -4.
                            Double number = (double) (EvalUtil.toInt32(flarmdao.evaluate((n_2) args.get(0)).c())
                                    >> (int) (EvalUtil.toUint32(flarmdao.evaluate((n_2) args.get(1)).c()) & 0x1fL));
                            return new g_2(number);
                        }
                        case 9: {
                            EvalUtil.checkArgCount("BITWISE_UNSIGNED_RIGHT_SHIFT", 2, args);
                            // The left side goes through toUint32 here instead of toInt32, and >>>
                            // fills the vacated bits with zeros.
                            Double number = (double) (EvalUtil.toUint32(flarmdao.evaluate((n_2) args.get(0)).c())
                                    >>> (int) (EvalUtil.toUint32(flarmdao.evaluate((n_2) args.get(1)).c()) & 0x1fL));
                            return new g_2(number);
                        }
                        case 10: {
                            EvalUtil.checkArgCount("BITWISE_XOR", 2, args);
                            int left = EvalUtil.toInt32(flarmdao.evaluate((n_2) args.get(0)).c());
                            Double number = (double) (EvalUtil.toInt32(flarmdao.evaluate((n_2) args.get(1)).c()) ^ left);
                            return new g_2(number);
                        }
                        default:
                            evaluator.a(command);
                            throw null;
                    }
                }
                case 1: {
                    // Comparison family. Both operands are evaluated exactly once, left first, and
                    // the result is one of the two constants n_2.y (match) or n_2.z (no match).
                    EvalUtil.checkArgCount(EvalUtil.command(command).name(), 2, args);
                    n_2 left = flarmdao.evaluate((n_2) args.get(0));
                    n_2 right = flarmdao.evaluate((n_2) args.get(1));
                    int ordinal = EvalUtil.command(command).ordinal();
                    boolean matches;
                    // Ordinals 23 and 48 are complements through s_2.d, and 39 and 40 are
                    // complements through strictEquals. Ordinals 37 and 38 call the same helpers
                    // as 42 and 43 with the operands swapped.
                    if (ordinal == 23) {
                        matches = s_2.d(left, right);
                    } else if (ordinal == 48) {
                        matches = !s_2.d(left, right);
                    } else if (ordinal == 42) {
                        matches = s_2.e(left, right);
                    } else if (ordinal == 43) {
                        matches = s_2.g(left, right);
                    } else {
                        switch (ordinal) {
                            case 37:
                                matches = s_2.e(right, left);
                                break;
                            case 38:
                                matches = s_2.g(right, left);
                                break;
                            case 39:
                                matches = EvalUtil.strictEquals(left, right);
                                break;
                            case 40:
                                matches = !EvalUtil.strictEquals(left, right);
                                break;
                            default:
                                evaluator.a(command);
                                throw null;
                        }
                    }
                    if (matches) {
                        return n_2.y;
                    }
                    return n_2.z;
                }
                case 2: {
                    // Control-flow family.
                    w_2 defaultOp = w_2.ADD;
                    int ordinal = EvalUtil.command(command).ordinal();
                    switch (ordinal) {
                        case 2: {
                            // APPLY evaluates the target, the name and the argument list in that
                            // order, then calls the named method on the target.
                            EvalUtil.checkArgCount("APPLY", 3, args);
                            n_2 target = flarmdao.evaluate((n_2) args.get(0));
                            String name = flarmdao.evaluate((n_2) args.get(1)).e();
                            n_2 arguments = flarmdao.evaluate((n_2) args.get(2));
                            // The arguments must evaluate to a d_2. Its r() contents are passed to
                            // k along with the scope, and an empty name is refused before the
                            // call.
                            if (!(arguments instanceof d_2)) {
                                throw new IllegalArgumentException(String.format(
                                        "Function arguments for Apply are not a list found %s",
                                        arguments.getClass().getCanonicalName()));
                            }
                            if (name.isEmpty()) {
                                throw new IllegalArgumentException("Function name for apply is undefined");
                            }
                            return target.k(name, flarmdao, ((d_2) arguments).r());
                        }
                        // Ordinals 15 and 12 both check for zero arguments under the label BREAK,
                        // but they return different constants, n_2.u and n_2.v.
                        case 15:
                            EvalUtil.checkArgCount("BREAK", 0, args);
                            return n_2.u;
                        // Ordinal 25 builds a function value with s_2.b but, unlike
                        // DEFINE_FUNCTION, binds no name to it.
                        case 25:
                            return s_2.b(flarmdao, args);
                        case 41: {
                            // IF evaluates the condition and both branch arguments up front, and
                            // only then runs one of them as a block. A branch value that is not a
                            // d_2 fails the cast.
                            EvalUtil.checkMinArgCount("IF", 2, args);
                            n_2 condition = flarmdao.evaluate((n_2) args.get(0));
                            n_2 thenBranch = flarmdao.evaluate((n_2) args.get(1));
                            n_2 elseBranch = null;
                            // The else branch is optional. With two arguments and a false
                            // condition, the result is n_2.s.
                            if (args.size() > 2) {
                                elseBranch = flarmdao.evaluate((n_2) args.get(2));
                            }
                            n_2 outcome;
                            if (condition.m()) {
                                outcome = flarmdao.evaluateBlock((d_2) thenBranch);
                            } else if (elseBranch != null) {
                                outcome = flarmdao.evaluateBlock((d_2) elseBranch);
                            } else {
                                outcome = n_2.s;
                            }
                            // Only an f_2 outcome from the block, such as a return, is passed up;
                            // any other outcome becomes n_2.s.
                            if (outcome instanceof f_2) {
                                return outcome;
                            }
                            return n_2.s;
                        }
                        case 54:
                            // Ordinal 54 wraps the raw, unevaluated arguments in a d_2.
                            return new d_2(args);
                        case 57: {
                            // RETURN without an argument gives n_2.x; with one argument it gives
                            // an f_2 tagged return, which loops and blocks pass outward. More than
                            // one argument fails the count check.
                            if (args.isEmpty()) {
                                return n_2.x;
                            }
                            EvalUtil.checkArgCount("RETURN", 1, args);
                            n_2 value = flarmdao.evaluate((n_2) args.get(0));
                            return new f_2("return", value);
                        }
                        case 13:
                        case 19: {
                            // Ordinals 13 and 19 run their first argument as a block if it
                            // evaluates to a d_2. Extra arguments are ignored.
                            if (args.isEmpty()) {
                                return n_2.s;
                            }
                            n_2 block = flarmdao.evaluate((n_2) args.get(0));
                            if (block instanceof d_2) {
                                return flarmdao.evaluateBlock((d_2) block);
                            }
                            return n_2.s;
                        }
                        case 20: {
                            // DEFINE_FUNCTION needs at least two arguments. s_2.b builds the m_2,
                            // which is bound under its own name in flarmdao and then returned.
                            EvalUtil.checkMinArgCount("DEFINE_FUNCTION", 2, args);
                            m_2 function = s_2.b(flarmdao, args);
                            String name = function.e;
                            // A function without a name is stored under the empty string, so a
                            // second anonymous definition replaces the first.
                            if (name == null) {
                                flarmdao.assign("", function);
                            } else {
                                flarmdao.assign(name, function);
                            }
                            return function;
                        }
                        case 60: {
                            // SWITCH falls through: once a case matches, every later body also
                            // runs until one yields an f_2. A break becomes n_2.s, and any other
                            // f_2 is returned as it is.
                            EvalUtil.checkArgCount("SWITCH", 3, args);
                            n_2 subject = flarmdao.evaluate((n_2) args.get(0));
                            n_2 cases = flarmdao.evaluate((n_2) args.get(1));
                            n_2 bodies = flarmdao.evaluate((n_2) args.get(2));
                            // Both lists are checked before any case is compared.
                            if (!(cases instanceof d_2)) {
                                throw new IllegalArgumentException("Malformed SWITCH statement, cases are not a list");
                            }
                            if (!(bodies instanceof d_2)) {
                                throw new IllegalArgumentException("Malformed SWITCH statement, case statements are not a list");
                            }
                            d_2 caseList = (d_2) cases;
                            d_2 bodyList = (d_2) bodies;
                            boolean matched = false;
                            for (int i = 0; i < caseList.n(); i++) {
                                // Once matched is true, the || short-circuits, so case expressions
                                // after the first match are never evaluated.
                                if (matched || subject.equals(flarmdao.evaluate(caseList.o(i)))) {
                                    n_2 outcome = flarmdao.evaluate(bodyList.o(i));
                                    if (outcome instanceof f_2) {
                                        if (((f_2) outcome).h.equals("break")) {
                                            outcome = n_2.s;
                                        }
                                        return outcome;
                                    }
                                    // For example, cases [1, 2] with subject 1 run body 0 and
                                    // then, if body 0 yields no f_2, body 1 as well.
                                    matched = true;
                                }
                            }
                            // an extra trailing body is the default case
                            if (caseList.n() + 1 == bodyList.n()) {
                                // The default body also runs when fall-through reaches the end,
                                // e.g. cases [1, 2], bodies [A, B, D] and subject 2 run B and then
                                // D.
                                n_2 outcome = flarmdao.evaluate(bodyList.o(caseList.n()));
                                if (outcome instanceof f_2) {
                                    String control = ((f_2) outcome).h;
                                    // From the default body, only return and continue propagate. A
                                    // break there, or a plain value, ends as n_2.s.
                                    if (control.equals("return") || control.equals("continue")) {
                                        return outcome;
                                    }
                                }
                            }
                            return n_2.s;
                        }
                        case 61:
                            // Unlike IF, TERNARY evaluates only the branch it picks.
                            EvalUtil.checkArgCount("TERNARY", 3, args);
                            if (flarmdao.evaluate((n_2) args.get(0)).m()) {
                                return flarmdao.evaluate((n_2) args.get(1));
                            }
                            return flarmdao.evaluate((n_2) args.get(2));
                        case 11:
                            // Ordinal 11 runs its arguments as one block in the scope from
                            // flarmdao.newChild(), not in flarmdao itself.
                            return flarmdao.newChild().evaluateBlock(new d_2(args));
                        case 12:
                            EvalUtil.checkArgCount("BREAK", 0, args);
                            return n_2.v;
                        default:
                            evaluator.a(command);
                            throw null;
                    }
                }
                case 3: {
                    // Logical family. AND and OR short-circuit and return the deciding operand
                    // itself, not a boolean: AND returns the left operand without evaluating the
                    // right one when left.m() is false.
                    w_2 defaultOp = w_2.ADD;
                    int ordinal = EvalUtil.command(command).ordinal();
                    if (ordinal == 1) {
                        EvalUtil.checkArgCount("AND", 2, args);
                        n_2 left = flarmdao.evaluate((n_2) args.get(0));
                        if (!left.m()) {
                            return left;
                        }
                        return flarmdao.evaluate((n_2) args.get(1));
                    } else if (ordinal == 47) {
                        EvalUtil.checkArgCount("NOT", 1, args);
                        // NOT always returns an e_2 holding the negated m() result.
                        Boolean negated = !flarmdao.evaluate((n_2) args.get(0)).m();
                        return new e_2(negated);
                    } else if (ordinal == 50) {
                        EvalUtil.checkArgCount("OR", 2, args);
                        n_2 left = flarmdao.evaluate((n_2) args.get(0));
                        if (left.m()) {
                            return left;
                        }
                        return flarmdao.evaluate((n_2) args.get(1));
                    } else {
                        evaluator.a(command);
                        throw null;
                    }
                }
                case 4: {
                    // Loop family. Each FOR_IN and FOR_OF variant passes a binder, the source and
                    // the evaluated body to a helper: s_2.c with source.i() for FOR_IN, s_2.f with
                    // the source itself for FOR_OF.
                    w_2 defaultOp = w_2.ADD;
                    int ordinal = EvalUtil.command(command).ordinal();
                    switch (ordinal) {
                        case 26: {
                            EvalUtil.checkArgCount("FOR_IN", 3, args);
                            // The check is on the raw argument, before evaluation, so a name
                            // computed by an expression is refused.
                            if (!(args.get(0) instanceof q_2)) {
                                throw new IllegalArgumentException("Variable name in FOR_IN must be a string");
                            }
                            String name = ((n_2) args.get(0)).e();
                            n_2 source = flarmdao.evaluate((n_2) args.get(1));
                            n_2 body = flarmdao.evaluate((n_2) args.get(2));
                            // The plain variant uses this class as its binder (kind 18), which
                            // declares the variable directly in flarmdao. The const and let
                            // variants use m3_2 and LetBinder instead.
                            return s_2.c(new DualHolder(flarmdao, 18, name), source.i(), body);
                        }
                        case 27: {
                            EvalUtil.checkArgCount("FOR_IN_CONST", 3, args);
                            if (!(args.get(0) instanceof q_2)) {
                                throw new IllegalArgumentException("Variable name in FOR_IN_CONST must be a string");
                            }
                            String name = ((n_2) args.get(0)).e();
                            n_2 source = flarmdao.evaluate((n_2) args.get(1));
                            n_2 body = flarmdao.evaluate((n_2) args.get(2));
                            return s_2.c(new m3_2(flarmdao, name, 16), source.i(), body);
                        }
                        case 28: {
                            EvalUtil.checkArgCount("FOR_IN_LET", 3, args);
                            if (!(args.get(0) instanceof q_2)) {
                                throw new IllegalArgumentException("Variable name in FOR_IN_LET must be a string");
                            }
                            String name = ((n_2) args.get(0)).e();
                            n_2 source = flarmdao.evaluate((n_2) args.get(1));
                            n_2 body = flarmdao.evaluate((n_2) args.get(2));
                            return s_2.c(new LetBinder(flarmdao, name, 18), source.i(), body);
                        }
                        case 29: {
                            EvalUtil.checkArgCount("FOR_LET", 4, args);
                            // FOR_LET evaluates the initializer list once, and its names seed a
                            // child scope with their current values from flarmdao.
                            n_2 initializers = flarmdao.evaluate((n_2) args.get(0));
                            if (!(initializers instanceof d_2)) {
                                throw new IllegalArgumentException("Initializer variables in FOR_LET must be an ArrayList");
                            }
                            d_2 variables = (d_2) initializers;
                            n_2 condition = (n_2) args.get(1);
                            n_2 update = (n_2) args.get(2);
                            // The condition and the update stay unevaluated statements. The body
                            // is evaluated once here, and the resulting block runs on every pass.
                            n_2 body = flarmdao.evaluate((n_2) args.get(3));
                            FlarmDao loopScope = flarmdao.newChild();
                            for (int i = 0; i < variables.n(); i++) {
                                String name = variables.o(i).e();
                                loopScope.assign(name, flarmdao.lookup(name));
                            }
                            // The condition and the body go through flarmdao. A break ends the
                            // loop with n_2.s, a return is passed up unchanged, and any other f_2
                            // falls through to the update.
                            while (flarmdao.evaluate(condition).m()) {
                                n_2 outcome = flarmdao.evaluateBlock((d_2) body);
                                if (outcome instanceof f_2) {
                                    f_2 control = (f_2) outcome;
                                    if ("break".equals(control.h)) {
                                        return n_2.s;
                                    }
                                    if ("return".equals(control.h)) {
                                        return control;
                                    }
                                }
                                // each iteration gets a fresh scope seeded with the previous values
                                FlarmDao nextScope = flarmdao.newChild();
                                // Values are copied from the previous pass's scope into a new one,
                                // and the update runs in the new scope, so it never writes into
                                // the old one.
                                for (int i = 0; i < variables.n(); i++) {
                                    String name = variables.o(i).e();
                                    nextScope.assign(name, loopScope.lookup(name));
                                }
                                nextScope.evaluate(update);
                                loopScope = nextScope;
                            }
                            return n_2.s;
                        }
                        case 30: {
                            EvalUtil.checkArgCount("FOR_OF", 3, args);
                            if (!(args.get(0) instanceof q_2)) {
                                throw new IllegalArgumentException("Variable name in FOR_OF must be a string");
                            }
                            String name = ((n_2) args.get(0)).e();
                            n_2 source = flarmdao.evaluate((n_2) args.get(1));
                            n_2 body = flarmdao.evaluate((n_2) args.get(2));
                            return s_2.f(new DualHolder(flarmdao, 18, name), source, body);
                        }
                        case 31: {
                            EvalUtil.checkArgCount("FOR_OF_CONST", 3, args);
                            if (!(args.get(0) instanceof q_2)) {
                                throw new IllegalArgumentException("Variable name in FOR_OF_CONST must be a string");
                            }
                            String name = ((n_2) args.get(0)).e();
                            n_2 source = flarmdao.evaluate((n_2) args.get(1));
                            n_2 body = flarmdao.evaluate((n_2) args.get(2));
                            return s_2.f(new m3_2(flarmdao, name, 16), source, body);
                        }
                        case 32: {
                            EvalUtil.checkArgCount("FOR_OF_LET", 3, args);
                            if (!(args.get(0) instanceof q_2)) {
                                throw new IllegalArgumentException("Variable name in FOR_OF_LET must be a string");
                            }
                            String name = ((n_2) args.get(0)).e();
                            n_2 source = flarmdao.evaluate((n_2) args.get(1));
                            n_2 body = flarmdao.evaluate((n_2) args.get(2));
                            return s_2.f(new LetBinder(flarmdao, name, 18), source, body);
                        }
                        case 65: {
                            // WHILE takes condition, step, first condition and body. The first
                            // condition alone decides whether the body runs once up front. After
                            // that, the loop tests condition before each body and runs step after
                            // it.
                            EvalUtil.checkArgCount("WHILE", 4, args);
                            n_2 condition = (n_2) args.get(0);
                            n_2 step = (n_2) args.get(1);
                            n_2 firstCondition = (n_2) args.get(2);
                            n_2 body = flarmdao.evaluate((n_2) args.get(3));
                            if (flarmdao.evaluate(firstCondition).m()) {
                                n_2 outcome = flarmdao.evaluateBlock((d_2) body);
                                if (outcome instanceof f_2) {
                                    f_2 control = (f_2) outcome;
                                    if ("break".equals(control.h)) {
                                        return n_2.s;
                                    }
                                    if ("return".equals(control.h)) {
                                        return control;
                                    }
                                }
                            }
                            while (flarmdao.evaluate(condition).m()) {
                                n_2 outcome = flarmdao.evaluateBlock((d_2) body);
                                if (outcome instanceof f_2) {
                                    f_2 control = (f_2) outcome;
                                    if ("break".equals(control.h)) {
                                        return n_2.s;
                                    }
                                    if ("return".equals(control.h)) {
                                        return control;
                                    }
                                }
                                // step follows every body inside this loop but not the optional
                                // first body above, e.g. a first condition that is always true
                                // runs the body once before condition is tested at all.
                                flarmdao.evaluate(step);
                            }
                            return n_2.s;
                        }
                        default:
                            evaluator.a(command);
                            throw null;
                    }
                }
                case 5: {
                    // Arithmetic family. Results are g_2 numbers, except ADD when a string or j_2
                    // is involved.
                    w_2 defaultOp = w_2.ADD;
                    int ordinal = EvalUtil.command(command).ordinal();
                    switch (ordinal) {
                        case 0: {
                            EvalUtil.checkArgCount("ADD", 2, args);
                            n_2 left = flarmdao.evaluate((n_2) args.get(0));
                            n_2 right = flarmdao.evaluate((n_2) args.get(1));
                            // ADD is numeric only when neither side is a j_2 or a q_2. Otherwise
                            // both sides' text from e() is joined, e.g. "a" and "b" give "ab".
                            if (!(left instanceof j_2) && !(left instanceof q_2)
                                    && !(right instanceof j_2) && !(right instanceof q_2)) {
                                double leftValue = left.c();
                                Double sum = right.c() + leftValue;
                                return new g_2(sum);
                            }
                            String leftText = left.e();
                            String rightText = right.e();
                            return new q_2(String.valueOf(leftText).concat(String.valueOf(rightText)));
                        }
                        case 21: {
                            EvalUtil.checkArgCount("DIVIDE", 2, args);
                            // This is plain double division, so dividing by zero gives infinity or
                            // NaN instead of throwing.
                            Double quotient = flarmdao.evaluate((n_2) args.get(0)).c()
                                    / flarmdao.evaluate((n_2) args.get(1)).c();
                            return new g_2(quotient);
                        }
                        case 59: {
                            EvalUtil.checkArgCount("SUBTRACT", 2, args);
                            n_2 left = flarmdao.evaluate((n_2) args.get(0));
                            // SUBTRACT is computed as the left value plus the negated right, e.g.
                            // 5 and 3 give -3 + 5 = 2. The left argument is still evaluated first.
                            Double negated = -flarmdao.evaluate((n_2) args.get(1)).c();
                            Double subtrahend = negated == null ? Double.valueOf(Double.NaN) : negated;
                            double leftValue = left.c();
                            Double difference = subtrahend + leftValue;
                            return new g_2(difference);
                        }
                        case 52:
                        case 53: {
                            // Ordinals 52 and 53 evaluate both arguments in order and return the
                            // value the first one produced before the second ran.
                            EvalUtil.checkArgCount(command, 2, args);
                            n_2 previous = flarmdao.evaluate((n_2) args.get(0));
                            flarmdao.evaluate((n_2) args.get(1));
                            return previous;
                        }
                        case 55:
                        case 56:
                            // Ordinals 55 and 56 simply evaluate and return their single argument.
                            EvalUtil.checkArgCount(command, 1, args);
                            return flarmdao.evaluate((n_2) args.get(0));
                        case 44: {
                            EvalUtil.checkArgCount("MODULUS", 2, args);
                            // Java's % on doubles keeps the sign of the dividend, e.g. -7 % 3
                            // gives -1.
                            Double remainder = flarmdao.evaluate((n_2) args.get(0)).c()
                                    % flarmdao.evaluate((n_2) args.get(1)).c();
                            return new g_2(remainder);
                        }
                        case 45: {
                            EvalUtil.checkArgCount("MULTIPLY", 2, args);
                            double leftValue = flarmdao.evaluate((n_2) args.get(0)).c();
                            Double product = flarmdao.evaluate((n_2) args.get(1)).c() * leftValue;
                            return new g_2(product);
                        }
                        case 46: {
                            EvalUtil.checkArgCount("NEGATE", 1, args);
                            Double negated = -flarmdao.evaluate((n_2) args.get(0)).c();
                            return new g_2(negated);
                        }
                        default:
                            evaluator.a(command);
                            throw null;
                    }
                }
                case 6: {
                    // Fallback for user functions. The command must name an h_2 defined in scope,
                    // and that function receives the raw, unevaluated arguments.
                    if (command == null || command.isEmpty() || !flarmdao.has(command)) {
                        throw new IllegalArgumentException(String.format("Command not found: %s", command));
                    }
                    n_2 function = flarmdao.lookup(command);
                    if (!(function instanceof h_2)) {
                        throw new IllegalArgumentException(String.format("Function %s is not defined", command));
                    }
                    return ((h_2) function).a(flarmdao, args);
                }
                default: {
                    // Variables and values family.
                    w_2 defaultOp = w_2.ADD;
                    int ordinal = EvalUtil.command(command).ordinal();
                    switch (ordinal) {
                        case 3: {
                            // ASSIGN evaluates the name first and requires it to be defined
                            // already, so assigning to an unknown name throws instead of creating
                            // it.
                            EvalUtil.checkArgCount("ASSIGN", 2, args);
                            n_2 name = flarmdao.evaluate((n_2) args.get(0));
                            if (!(name instanceof q_2)) {
                                throw new IllegalArgumentException(String.format(
                                        "Expected string for assign var. got %s", name.getClass().getCanonicalName()));
                            }
                            if (!flarmdao.has(name.e())) {
                                throw new IllegalArgumentException(String.format(
                                        "Attempting to assign undefined value %s", name.e()));
                            }
                            // The value is evaluated only after the name has passed both checks.
                            n_2 value = flarmdao.evaluate((n_2) args.get(1));
                            flarmdao.assign(name.e(), value);
                            return value;
                        }
                        case 14: {
                            EvalUtil.checkMinArgCount("CONST", 2, args);
                            // CONST takes name/value pairs, e.g. ("a", 1, "b", 2) declares two
                            // constants. An odd count such as 3 is refused before anything is
                            // declared.
                            if (args.size() % 2 != 0) {
                                throw new IllegalArgumentException(String.format(
                                        "CONST requires an even number of arguments, found %s",
                                        Integer.valueOf(args.size())));
                            }
                            for (int i = 0; i < args.size() - 1; i += 2) {
                                n_2 nameValue = flarmdao.evaluate((n_2) args.get(i));
                                if (!(nameValue instanceof q_2)) {
                                    throw new IllegalArgumentException(String.format(
                                            "Expected string for const name. got %s",
                                            nameValue.getClass().getCanonicalName()));
                                }
                                String name = nameValue.e();
                                // Each name is declared and then marked TRUE in the scope's
                                // constants map. Pairs processed before a name that fails the
                                // string check stay declared.
                                flarmdao.declare(name, flarmdao.evaluate((n_2) args.get(i + 1)));
                                ((Map) flarmdao.constants).put(name, Boolean.TRUE);
                            }
                            return n_2.s;
                        }
                        case 24: {
                            EvalUtil.checkMinArgCount("EXPRESSION_LIST", 1, args);
                            // EXPRESSION_LIST returns the last argument's value, and an f_2 from
                            // any argument is an error.
                            n_2 last = n_2.s;
                            for (int i = 0; i < args.size(); i++) {
                                last = flarmdao.evaluate((n_2) args.get(i));
                                if (last instanceof f_2) {
                                    throw new IllegalStateException("ControlValue cannot be in an expression list");
                                }
                            }
                            return last;
                        }
                        case 33: {
                            // GET evaluates its argument to obtain the name, so the name may come
                            // from an expression.
                            EvalUtil.checkArgCount("GET", 1, args);
                            n_2 name = flarmdao.evaluate((n_2) args.get(0));
                            if (!(name instanceof q_2)) {
                                throw new IllegalArgumentException(String.format(
                                        "Expected string for get var. got %s", name.getClass().getCanonicalName()));
                            }
                            return flarmdao.lookup(name.e());
                        }
                        case 49:
                            EvalUtil.checkArgCount("NULL", 0, args);
                            return n_2.t;
                        case 58: {
                            EvalUtil.checkArgCount("SET_PROPERTY", 3, args);
                            n_2 target = flarmdao.evaluate((n_2) args.get(0));
                            n_2 key = flarmdao.evaluate((n_2) args.get(1));
                            n_2 value = flarmdao.evaluate((n_2) args.get(2));
                            // n_2.s and n_2.t targets are refused. A d_2 with a g_2 key is set by
                            // index, a j_2 by the key's text, and any other target is left
                            // untouched while the value is still returned.
                            if (target == n_2.s || target == n_2.t) {
                                throw new IllegalStateException(String.format(
                                        "Can't set property %s of %s", key.e(), target.e()));
                            }
                            if (target instanceof d_2 && key instanceof g_2) {
                                ((d_2) target).t(key.c().intValue(), value);
                                return value;
                            }
                            if (target instanceof j_2) {
                                ((j_2) target).l(key.e(), value);
                            }
                            return value;
                        }
                        case 17: {
                            // An array literal evaluates each element in order and stores it at
                            // index 0, 1, 2 and so on. An element that yields an f_2 aborts the
                            // literal.
                            if (args.isEmpty()) {
                                return new d_2();
                            }
                            d_2 array = new d_2();
                            int index = 0;
                            for (n_2 element : (ArrayList<n_2>) args) {
                                n_2 value = flarmdao.evaluate(element);
                                if (value instanceof f_2) {
                                    throw new IllegalStateException("Failed to evaluate array element");
                                }
                                array.t(index, value);
                                index++;
                            }
                            return array;
                        }
                        case 18: {
                            if (args.isEmpty()) {
                                return new k_2();
                            }
                            // Object literal arguments alternate key and value, and the keys are
                            // stored by their e() text.
                            if (args.size() % 2 != 0) {
                                throw new IllegalArgumentException(String.format(
                                        "CREATE_OBJECT requires an even number of arguments, found %s",
                                        Integer.valueOf(args.size())));
                            }
                            k_2 object = new k_2();
                            for (int i = 0; i < args.size() - 1; i += 2) {
                                n_2 key = flarmdao.evaluate((n_2) args.get(i));
                                n_2 value = flarmdao.evaluate((n_2) args.get(i + 1));
                                // An f_2 in either the key or the value aborts the whole literal.
                                if (key instanceof f_2 || value instanceof f_2) {
                                    throw new IllegalStateException("Failed to evaluate map entry");
                                }
                                object.l(key.e(), value);
                            }
                            return object;
                        }
                        case 35:
                        case 36: {
                            EvalUtil.checkArgCount("GET_PROPERTY", 2, args);
                            n_2 target = flarmdao.evaluate((n_2) args.get(0));
                            n_2 key = flarmdao.evaluate((n_2) args.get(1));
                            // Lookup order: an indexed d_2 when EvalUtil.isIndex accepts the key,
                            // then a j_2 by key text, then q_2 strings. For strings, "length"
                            // gives the character count and an index below the length gives a
                            // one-character string, e.g. "abc" with key 1 gives "b". Everything
                            // else yields n_2.s.
                            if (target instanceof d_2 && EvalUtil.isIndex(key)) {
                                return ((d_2) target).o(key.c().intValue());
                            }
                            if (target instanceof j_2) {
                                return ((j_2) target).j(key.e());
                            }
                            if (target instanceof q_2) {
                                if ("length".equals(key.e())) {
                                    Double length = (double) target.e().length();
                                    return new g_2(length);
                                }
                                if (EvalUtil.isIndex(key) && key.c() < target.e().length()) {
                                    return new q_2(String.valueOf(target.e().charAt(key.c().intValue())));
                                }
                            }
                            return n_2.s;
                        }
                        case 62: {
                            EvalUtil.checkArgCount("TYPEOF", 1, args);
                            n_2 value = flarmdao.evaluate((n_2) args.get(0));
                            String typeName;
                            // Type names follow value classes: r_2 undefined, e_2 boolean, g_2
                            // number, q_2 string, m_2 function. o_2 calls and f_2 control values
                            // are refused, and every other value reports object.
                            if (value instanceof r_2) {
                                typeName = "undefined";
                            } else if (value instanceof e_2) {
                                typeName = "boolean";
                            } else if (value instanceof g_2) {
                                typeName = "number";
                            } else if (value instanceof q_2) {
                                typeName = "string";
                            } else if (value instanceof m_2) {
                                typeName = "function";
                            } else {
                                if (value instanceof o_2 || value instanceof f_2) {
                                    throw new IllegalArgumentException(String.format(
                                            "Unsupported value type %s in typeof", value));
                                }
                                typeName = "object";
                            }
                            return new q_2(typeName);
                        }
                        case 63:
                            EvalUtil.checkArgCount("UNDEFINED", 0, args);
                            return n_2.s;
                        case 64: {
                            // VAR declares each evaluated name with n_2.s, and every name must
                            // evaluate to a string.
                            EvalUtil.checkMinArgCount("VAR", 1, args);
                            for (n_2 element : (ArrayList<n_2>) args) {
                                n_2 name = flarmdao.evaluate(element);
                                if (!(name instanceof q_2)) {
                                    throw new IllegalArgumentException(String.format(
                                            "Expected string for var name. got %s",
                                            name.getClass().getCanonicalName()));
                                }
                                flarmdao.declare(name.e(), n_2.s);
                            }
                            return n_2.s;
                        }
                        default:
                            evaluator.a(command);
                            throw null;
                    }
                }
            }
        }
        // Reached only by statements that are not o_2 calls, because every call branch above
        // either returns or throws.
        return statement;
    }
    /**
     * Builds one record from the optional header in first and the event, then hands it to the sink
     * in second. Any throwable, including a wrong slot type, is logged and swallowed, so this
     * method does not throw.
     */
    public final void logEvent(s1_2 event) {
        try {
            x_2 builder = h2.m();
            a2 header = (a2) first;
            if (header != null) {
                // builder.c() is called before each write through builder.h, in the same way as in
                // logStats.
                builder.c();
                h2.p((h2) builder.h, header);
            }
            builder.c();
            h2.q((h2) builder.h, event);
            ((com.android.billingclient.api.k_2) second).c((h2) builder.a());
        } catch (Throwable unused) {
            com.google.android.gms.internal.play_billing.n_2.e("BillingLogger", "Unable to log.");
        }
    }
    /**
     * Same steps as logEvent, except that the record carries stats instead of an event.
     */
    public final void logStats(v1_2 stats) {
        try {
            x_2 builder = h2.m();
            a2 header = (a2) first;
            if (header != null) {
                builder.c();
                h2.p((h2) builder.h, header);
            }
            builder.c();
            h2.l((h2) builder.h, stats);
            ((com.android.billingclient.api.k_2) second).c((h2) builder.a());
        } catch (Throwable unused) {
            com.google.android.gms.internal.play_billing.n_2.e("BillingLogger", "Unable to log.");
        }
    }
    /**
     * Releases the lock in second before closing the channel in first. If release throws, the
     * channel is not closed here.
     */
    public final void release() {
        try {
            ((FileLock) this.second).release();
            ((FileChannel) this.first).close();
        } catch (IOException e) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
        }
    }
    /**
     * Clears the entry's c flag and drops the entry when its b flag is also false. Unknown names
     * are ignored.
     */
    public final void markInactive(String name) {
        if (!((Map) second).containsKey(name)) {
            return;
        }
        d1_2 taskLoader = (d1_2) ((Map) second).get(name);
        taskLoader.c = false;
        if (!taskLoader.b) {
            ((Map) second).remove(name);
        }
    }
    /**
     * Replaces the config of a known name with a new d1_2 that keeps the old b and c flags.
     * Unknown names are ignored rather than added.
     */
    public final void updateUseCase(String name, z0_2 config) {
        if (!((Map) second).containsKey(name)) {
            return;
        }
        d1_2 taskLoader = new d1_2(config);
        // Both flags are read from the old entry before put replaces it.
        taskLoader.b = ((d1_2) ((Map) second).get(name)).b;
        taskLoader.c = ((d1_2) ((Map) second).get(name)).c;
        ((Map) second).put(name, taskLoader);
    }
    /**
     * Adds the config of each entry whose b flag is set and logs their names with the camera id
     * held in first. Entries are visited in the map's own order.
     */
    public final y0_2 buildAttachedConfig() {
        y0_2 builder = new y0_2();
        List attachedNames = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) second).entrySet()) {
            d1_2 taskLoader = (d1_2) entry.getValue();
            if(taskLoader.b){
                builder.k(taskLoader.a);
                attachedNames.add((String) entry.getKey());
            }
        }
        jc_2.a("UseCaseAttachState", "All use case: " + attachedNames + " for camera: " + (String) first, null);
        return builder;
    }
    /**
     * With logger state 2, every entry with b set is collected; in any other state an entry also
     * needs c.
     */
    public final ArrayList collectConfigs(TrackPointLog logger) {
        ArrayList configs = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) second).entrySet()) {
            boolean b ;
            switch (logger.state){
                case 2:
                    b = ((d1_2) entry.getValue()).b;
                    break;
                default:
                    b = ((d1_2) entry.getValue()).c && ((d1_2) entry.getValue()).b;
            }
            if (b) {
                configs.add(((d1_2) entry.getValue()).a);
            }
        }
        return configs;
    }
    /**
     * Fails stored results and tasks with the given status. An entry is failed when failAll is set
     * or when its own Boolean value is true.
     */
    public final void failPending(boolean failAll, Status status) {
        HashMap results;
        HashMap tasks;
        // Each map is copied under its own lock and the failing works on the copies, so callbacks
        // run without either lock held and later additions do not disturb the loops.
        synchronized ((Map) first) {
            results = new HashMap((Map) first);
        }
        synchronized ((Map) second) {
            tasks = new HashMap((Map) second);
        }
        for (Map.Entry entry : (Set<Map.Entry>) results.entrySet()) {
            // Entries are not removed from first or second here.
            if (failAll || ((Boolean) entry.getValue()).booleanValue()) {
                ((BasePendingResult) entry.getKey()).b(status);
            }
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) tasks.entrySet()) {
            if (failAll || ((Boolean) entry2.getValue()).booleanValue()) {
                ((TaskSource) entry2.getKey()).setError(new ApiException(status));
            }
        }
    }
    /**
     * The keys are the string form of each op's a() value, taken from the evaluator's list a.
     */
    public final void addEvaluator(s_2 evaluator) {
        for (w_2 op : (ArrayList<w_2>) evaluator.a) {
            ((Map) first).put(op.a().toString(), evaluator);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never fails and the throwable leaves
        // unchanged. The RuntimeException return type exists only so callers can write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
