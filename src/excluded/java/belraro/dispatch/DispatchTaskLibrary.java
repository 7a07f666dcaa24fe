/*
 * Runs one of several callback bodies picked by kind, with owner and arg holding the two objects
 * that body needs. The task kinds either complete a result task from a continuation's outcome or
 * pass a finished task to its complete, failure or success listener while holding the listener's
 * lock. Other kinds drain a cleanup reference queue, run work under a sequencer, resolve a camera
 * provider future and then bind camera use cases, deliver a queued event bus post, or hand a
 * Retrofit response or failure to its callback. toString() has its own text only for kind 7.
 */
package belraro.dispatch;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.util.Size;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.camera.core.impl.c0_2;
import androidx.camera.core.impl.g0_2;
import androidx.camera.core.impl.q0_2;

import com.google.android.gms.internal.mlkit_common.w_2;
import com.google.android.gms.internal.mlkit_vision_barcode.v9_2;
import com.google.android.gms.internal.mlkit_vision_barcode.vd;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.u4_2;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.mlkit.common.MlKitException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import analysis.FrameAnalyzer;

import app.holder.EventBusProvider;
import bus.QueuedPost;

import camerasource.CameraFeedSource;
import camerasource.CameraOptions;

import camerastart.CameraStartCallback;

import cleanup.CleanupReference;

import common.ConfigFilePicker;

import compat.ContextHelper;

import concurrency.Sequencer;
import concurrency.ShutdownAwareExecutor;

import org.sollerel.BelraRo.events.FlightEvent;
import org.sollerel.BelraRo.events.FlightEventType;
import events.LandingInfo;

import executor.DirectExecutor;

import geodesy.Geodesy;

import org.sollerel.BelraRo.tracklog.IgcFile;

import kotlinx.coroutines.a0_2;
import kotlinx.coroutines.v_2;

import network.TcpConnection;

import obstacles.ObstacleUpdater;

import org.sollerel.BelraRo.DispatchRunnable;
import org.sollerel.BelraRo.PendingState;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.activelook.GlassManager;
import org.sollerel.BelraRo.activelook.ShowTextTask;
import org.sollerel.BelraRo.airspace.webservice.ObstacleDao;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.CancelListener;
import org.sollerel.BelraRo.config.GenericDialogClickListener;
import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.info.FixSourceState;
import org.sollerel.BelraRo.live.FlarmDao;
import org.sollerel.BelraRo.navig.DialogButtonListener;
import org.sollerel.BelraRo.tracklog.FlightOptimizer;
import org.sollerel.BelraRo.tracklog.TrackPoint;
import org.sollerel.BelraRo.tracklog.TrackReduction;
import org.sollerel.BelraRo.tracklog.TrackSegments;
import org.sollerel.BelraRo.tracklog.TracklogDetailActivity;
import org.sollerel.BelraRo.tracklog.TracklogRoutesFragment;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.util.Logger;

import queue.WorkQueue;

import request.WorkItem;

import resource.SharedResource;

import retrofit2.Response;

import tostring.ValueHolder;

import ui.ReadResultRunnable;

import usecase.AnalysisUseCase;
import usecase.PreviewUseCase;
import usecase.SurfaceProviderCallback;
import usecase.UseCaseBuilder;

import util.MathUtils;

/**
 * The library halves of the R8 merged-lambda class {@link DispatchTask}: Play services Tasks
 * continuations, ML Kit and CameraX internals (CameraXSource binding), EventBus's poster, kotlinx
 * coroutines' resume-on-handler and Retrofit's callback executor. The shrinker merged these
 * library lambdas with the app's ones into one "kind" switch; the libraries bring their own code
 * for them, so this part stays out of the build (no app code creates these kinds).
 */
final class DispatchTaskLibrary implements Runnable {
    /**
     * Selects the branch of run(); values 20 to 26, like any other value without a case, fall into
     * the default branch.
     */
    public int kind;
    /**
     * First operand of the chosen branch; its type depends on kind, for example the continuation
     * runner in kinds 0 and 1, a callable in kind 6, or the event bus provider in kind 18.
     */
    public Object owner;
    /**
     * Second operand, usually the value being passed on, for example the finished task in kinds 0
     * to 5 or the reference queue in kind 9.
     */
    public Object arg;

    /**
     * Sets up the event delivery kind 18: arg becomes a new h_2 made with 4, from which run()
     * takes the next post through i().
     */
    public DispatchTaskLibrary(EventBusProvider owner) {
        this.kind = 18;
        this.owner = owner;
        this.arg = new com.google.gson.internal.h_2(4);
    }


    @Override
    public final void run() {
        // Every case either returns or throws, so exactly one branch runs per call.
        switch (this.kind) {
            case 0: {
                ContinuationRunner runner = (ContinuationRunner) this.owner;
                // If the antecedent task was canceled, the result task is canceled as well and the
                // continuation never runs.
                if (((ResultTask) this.arg).canceled) {
                    runner.resultTask.cancel();
                } else {
                    Object result;
                    try {
                        // Whatever the continuation returns, even null, becomes the result; a
                        // RuntimeExecutionException is unwrapped so the result task holds its
                        // Exception cause, and a cause that is not an Exception is stored as the
                        // wrapper itself.
                        result = runner.continuation.then((ObstacleArea) this.arg);
                    } catch (RuntimeExecutionException e) {
                        if (e.getCause() instanceof Exception) {
                            runner.resultTask.setException((Exception) e.getCause());
                            return;
                        }
                        runner.resultTask.setException(e);
                        return;
                    } catch (Exception e) {
                        runner.resultTask.setException(e);
                        return;
                    }
                    runner.resultTask.setResult(result);
                }
                return;
            }
            case 1: {
                ContinuationRunner runner = (ContinuationRunner) this.owner;
                ObstacleArea then;
                try {
                    // Unlike kind 0, the continuation returns a further task, and the runner waits
                    // on that task instead of taking a value directly.
                    then = (ObstacleArea) runner.continuation.then((ObstacleArea) this.arg);
                } catch (RuntimeExecutionException e) {
                    if (e.getCause() instanceof Exception) {
                        runner.resultTask.setException((Exception) e.getCause());
                    } else {
                        runner.resultTask.setException(e);
                    }
                    return;
                } catch (Exception e) {
                    runner.resultTask.setException(e);
                    return;
                }
                // A null task cannot be chained on, so it is reported to the runner as a
                // NullPointerException.
                if (then == null) {
                    runner.onFailure(new NullPointerException("Continuation returned null"));
                    return;
                } else {
                    // The runner registers for success, failure and cancel of the returned task,
                    // so it is told of whichever of the three outcomes happens.
                    DirectExecutor worker = TaskRunners.immediate;
                    then.addSuccessListener(worker, runner);
                    then.addFailureListener(worker, runner);
                    then.addCancelListener(worker, runner);
                    return;
                }
            }
            case 2: {
                ConfirmListener confirmListener = (ConfirmListener) this.owner;
                // The listener is read and called while holding target's monitor, so the call is
                // mutually exclusive with any other code synchronizing on that object.
                synchronized (confirmListener.target) {
                    Object listener = confirmListener.listener;
                    if ((CompleteListener) listener != null) {
                        ((CompleteListener) listener).onComplete((ObstacleArea) this.arg);
                    }
                }
                return;
            }
            case 3: {
                reportError();
                return;
            }
            case 4: {
                reportResult();
                return;
            }
            case 5: {
                ConfirmListener silentListener = (ConfirmListener) this.owner;
                ResultTask nextListener;
                try {
                    // Only the antecedent's result() is passed to the ResultContinuation held in
                    // target; a CancellationException from it becomes onCanceled() rather than a
                    // failure.
                    nextListener = ((ResultContinuation) silentListener.target).then(((ObstacleArea) this.arg).result());
                } catch (RuntimeExecutionException e) {
                    if (e.getCause() instanceof Exception) {
                        silentListener.onFailure((Exception) e.getCause());
                    } else {
                        silentListener.onFailure(e);
                    }
                    return;
                } catch (CancellationException e) {
                    silentListener.onCanceled();
                    return;
                } catch (Exception e) {
                    silentListener.onFailure(e);
                    return;
                }
                if (nextListener == null) {
                    silentListener.onFailure(new NullPointerException("Continuation returned null"));
                    return;
                } else {
                    DirectExecutor worker = TaskRunners.immediate;
                    nextListener.addSuccessListener(worker, silentListener);
                    nextListener.addFailureListener(worker, silentListener);
                    nextListener.addCancelListener(worker, silentListener);
                    return;
                }
            }
            case 6: {
                // The callable's value is stored as the result; an Exception is stored as it is,
                // and any other Throwable, such as an Error, is wrapped in a RuntimeException, so
                // the task is completed whatever the callable throws.
                Callable callable = (Callable) (this.owner);
                ResultTask taskSource = (ResultTask) (this.arg);
                try {
                    Object result = callable.call();
                    taskSource.setResult(result);
                } catch (Exception e) {
                    taskSource.setException(e);
                } catch (Throwable e) {
                    taskSource.setException(new RuntimeException(e));
                }
                return;
            }
            case 7: {
                Object listenableFuture = this.arg;
                Object obj;
                try {
                    // An ExecutionException from reading the future hands its cause to the
                    // callback, while a RuntimeException or Error is handed over unchanged.
                    obj = MathUtils.getDone((Future) listenableFuture);
                } catch (ExecutionException e) {
                    ((CameraStartCallback) this.owner).onFailure(e.getCause());
                    return;
                } catch (RuntimeException | Error e2) {
                    ((CameraStartCallback) this.owner).onFailure(e2);
                    return;
                }
                CameraStartCallback callback = (CameraStartCallback) this.owner;
                androidx.camera.lifecycle.c_2 processCameraProvider = (androidx.camera.lifecycle.c_2) obj;
                CameraFeedSource source = (CameraFeedSource) callback.source;
                // With the provider in hand, a DispatchTask of kind 14 carrying callback and
                // provider is queued on the provider future, running on the main executor of the
                // options' context; bindCamera() below does that kind's work.
                source.providerFuture.addListener(new DispatchTask(callback, processCameraProvider, 14),
                        ContextHelper.mainExecutor((Context) source.options.context));
                return;
            }
            case 8: {
                ObstacleUpdater.update((ObstacleUpdater) this.owner, (ObstacleDao) this.arg);
                return;
            }
            case 9: {
                ReferenceQueue referenceQueue = (ReferenceQueue) this.arg;
                Set set = (Set) this.owner;
                // Loops until the tracked set is empty; remove() blocks until some reference is
                // enqueued.
                while (!set.isEmpty()) {
                    try {
                        CleanupReference next = (CleanupReference) referenceQueue.remove();
                        // Only a reference that is still in its set gets cleaned up here; one
                        // already taken out of the set is skipped, so its action is not run again
                        // by this loop.
                        if (!next.references.remove(next)) {
                            continue;
                        }
                        next.clear();
                        next.cleanupAction.run();
                    } catch (InterruptedException ignored) {
                    }
                }
                return;
            }
            case 10: {
                Callable callable = (Callable) this.arg;
                IgcPoint point = (IgcPoint) this.owner;
                Object result;
                try {
                    // An MlKitException is passed on unchanged; any other Exception is wrapped in
                    // an MlKitException with the original as cause.
                    result = callable.call();
                } catch (MlKitException e) {
                    point.setException(e);
                    return;
                } catch (Exception e) {
                    point.setException(new MlKitException("Internal error has occurred when executing ML Kit tasks", e));
                    return;
                }
                point.setResult(result);
                return;
            }
            case 11: {
                SharedResource resource = (SharedResource) this.arg;
                IgcPoint point = (IgcPoint) this.owner;
                // Each call drops one reference. With two holders, the first call yields 1 and
                // releases nothing, and the second yields 0, which releases the resource and sets
                // loaded to false.
                int remaining = ((AtomicInteger) resource.refCount).decrementAndGet();
                vd.m(remaining >= 0);
                if (remaining == 0) {
                    resource.release();
                    ((AtomicBoolean) resource.loaded).set(false);
                }
                // These two static collections are cleared on every call, whether or not the
                // resource was released, before the point is completed with null.
                com.google.android.gms.internal.mlkit_common.o_2.e.clear();
                w_2.a.clear();
                point.setResult(null);
                return;
            }
            case 12: {
                Sequencer sequencer = (Sequencer) this.arg;
                Runnable runCallable = (Runnable) this.owner;
                vd.m((Thread) ((AtomicReference) sequencer.state).getAndSet(Thread.currentThread()) == null);
                try {
                    runCallable.run();
                } catch (Throwable e) {
                    try {
                        ((AtomicReference) sequencer.state).set(null);
                        sequencer.advance();
                    } catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }
                    throw e;
                }
                ((AtomicReference) sequencer.state).set(null);
                sequencer.advance();
                return;
            }
            case 13: {
                ShutdownAwareExecutor coroutineSource = (ShutdownAwareExecutor) this.arg;
                Runnable runnable = (Runnable) this.owner;
                // Once the executor's shutdown flag is set, the runnable is dropped without
                // running.
                if (!((AtomicBoolean) coroutineSource.shutdown).get()) {
                    runnable.run();
                }
                return;
            }
            case 14: {
                bindCamera();
                return;
            }
            case 15: {
                throw null;
            }
            case 16: {
                kotlinx.coroutines.h_2 continuation = (kotlinx.coroutines.h_2) this.owner;
                v_2 parentMetrics = (v_2) this.arg;
                ((kotlinx.coroutines.i_2) continuation).z(parentMetrics);
                return;
            }
            case 17: {
                // Same call as kind 16, but here the continuation sits in arg and the handler from
                // owner is the value passed to z.
                kotlinx.coroutines.h_2 continuation = (kotlinx.coroutines.h_2) this.arg;
                kotlinx.coroutines.android.e_2 continuationHandler = (kotlinx.coroutines.android.e_2) this.owner;
                ((kotlinx.coroutines.i_2) continuation).z(continuationHandler);
                return;
            }
            case 18: {
                // A missing post is treated as an error rather than skipped.
                QueuedPost event = ((com.google.gson.internal.h_2) this.arg).i();
                if (event == null) {
                    throw new IllegalStateException("No pending post available");
                }
                ((EventBusProvider) this.owner).deliver(event);
                return;
            }
            case 19: {
                ((WorkQueue) this.owner).items.add((WorkItem) this.arg);
                ((WorkQueue) this.owner).drain();
                return;
            }
            case 27: {
                retrofit2.g_2 producer = (retrofit2.g_2) (this.owner);
                // When h.f1() on the call in producer.c is true, the callback's b receives an
                // IOException("Canceled") in place of the response; otherwise its a receives the
                // response.
                if (((retrofit2.j_2) (producer.c)).h.f1()) {
                    ((retrofit2.e_2) (producer.b)).b(
                            (retrofit2.j_2) producer.c, new IOException("Canceled"));
                } else {
                    ((retrofit2.e_2) (producer.b)).a(
                            (retrofit2.j_2) producer.c, ((Response) (this.arg)));
                }
                return;
            }
            case 28: {
                retrofit2.g_2 producer = (retrofit2.g_2) (this.owner);
                ((retrofit2.e_2) (producer.b)).b(
                        (retrofit2.j_2) producer.c, ((Throwable) (this.arg)));
                return;
            }
            default:
                // Every kind without its own case treats owner as an Exception and arg as a kotlin
                // g_2.
                v9_2.o((kotlin.coroutines.g_2) this.arg).j(u4_2.d((Exception) (this.owner)));
                return;
        }
    }

    /**
     * Kind 3: while holding target's monitor, hands the finished task's exception to a registered
     * FailureListener and does nothing when none is set.
     */
    private void reportError() {
        synchronized (((ConfirmListener) (this.owner)).target) {
            Object listener = ((ConfirmListener) (this.owner)).listener;
            if ((FailureListener) listener != null) {
                FailureListener failureListener = (FailureListener) listener;
                Exception exception = ((ObstacleArea) (this.arg)).exception();
                vd.i(exception);
                failureListener.onFailure(exception);
            }
        }
    }

    /**
     * Kind 4: same locking as reportError(), but hands result() to a SuccessListener.
     */
    private void reportResult() {
        synchronized (((ConfirmListener) (this.owner)).target) {
            Object listener = ((ConfirmListener) (this.owner)).listener;
            if ((SuccessListener) listener != null) {
                ((SuccessListener) listener).onSuccess(((ObstacleArea) (this.arg)).result());
            }
        }
    }

    /**
     * Kind 14: the provider is in owner and the start callback in arg. It builds an image analysis
     * use case sized from the camera options and installs the source's analyzer on it. It then
     * passes that use case, plus a preview when a live surface provider exists, to the provider's
     * a() with the source and its camera selector, and sets the source state to 1.
     */
    private void bindCamera() {
        CameraStartCallback fVar = (CameraStartCallback) this.arg;
        androidx.camera.lifecycle.c_2 processCameraProvider = (androidx.camera.lifecycle.c_2) this.owner;
        processCameraProvider.e();
        CameraOptions options = ((CameraFeedSource) fVar.source).options;
        // For example, options of 640 by 480 give a 640x480 target size for both analysis and
        // preview.
        Size size = new Size(options.width, options.height);

        UseCaseBuilder aVar = new UseCaseBuilder(0);
        aVar.config.e(g0_2.g, size);
        aVar.config.e(c0_2.h, 0);

        q0_2 analysisConfig = aVar.config;
        androidx.camera.core.impl.b_2 aspectRatioOption = g0_2.d;
        Object obj = null;
        try {
            // A missing option shows up as an IllegalArgumentException and is read as null.
            obj = analysisConfig.z(aspectRatioOption);
        } catch (IllegalArgumentException ignored) {
        }

        if (obj != null) {
            q0_2 resolutionConfig = aVar.config;
            androidx.camera.core.impl.b_2 resolutionOption = g0_2.g;
            Object obj2 = null;
            try {
                obj2 = resolutionConfig.z(resolutionOption);
            } catch (IllegalArgumentException ignored) {
            }

            // The size set above counts as a resolution, so this throws whenever an aspect ratio
            // is also present in the config.
            if (obj2 != null) {
                throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
            }
        }

        AnalysisUseCase imageAnalysis = new AnalysisUseCase(new c0_2(q0_2.a(aVar.config)));
        CameraFeedSource source = (CameraFeedSource) fVar.source;
        ShutdownAwareExecutor executorService = source.executor;
        FrameAnalyzer cVar = source.analyzer;
        // State 1 and notifyActive() happen only when no analyzer was set before, so replacing an
        // existing analyzer does not notify again.
        synchronized (imageAnalysis.analyzerLock) {
            imageAnalysis.analyzerHolder.setAnalyzer(executorService, new ConfigFilePicker(imageAnalysis, 2, cVar));
            if (imageAnalysis.analyzer == null) {
                imageAnalysis.state = 1;
                imageAnalysis.notifyActive();
            }
            imageAnalysis.analyzer = cVar;
        }

        Reference surfaceProviderRef = ((CameraFeedSource) fVar.source).surfaceProviderRef;
        // A preview is bound only when a surface provider reference exists and still holds its
        // provider.
        if (surfaceProviderRef != null && surfaceProviderRef.get() != null) {

            UseCaseBuilder bindLifecycle = new UseCaseBuilder(2);
            bindLifecycle.config.e(g0_2.g, size);
            PreviewUseCase bindResource = bindLifecycle.build();

            bindResource.setSurfaceProvider((SurfaceProviderCallback) ((CameraFeedSource) fVar.source).surfaceProviderRef.get());
            CameraFeedSource.LOG.log("CameraXSource", "bind to lifecycle");
            CameraFeedSource boundSource = (CameraFeedSource) fVar.source;
            processCameraProvider.a(boundSource, boundSource.cameraSelector, bindResource, imageAnalysis);
            ((CameraFeedSource) fVar.source).setState(1);
            return;
        }

        Reference currentProviderRef = ((CameraFeedSource) fVar.source).surfaceProviderRef;
        // A reference whose provider is gone fails the start; with no reference at all, analysis
        // is bound on its own.
        if (currentProviderRef != null && currentProviderRef.get() == null) {
            fVar.onFailure(new IllegalStateException("The SurfaceProvider has been destroyed."));
            return;
        }
        CameraFeedSource boundSource = (CameraFeedSource) fVar.source;
        processCameraProvider.a(boundSource, boundSource.cameraSelector, imageAnalysis);
        ((CameraFeedSource) fVar.source).setState(1);
    }

    @Override
    public final String toString() {
        // Only kind 7 gets its own text, built by a Sequencer helper that holds the callback as
        // its single value; all other kinds use Object.toString().
        switch (this.kind) {
            case 7: {
                Sequencer helper = new Sequencer(DispatchTask.class.getSimpleName(), 0);
                CameraStartCallback callback = (CameraStartCallback) this.owner;
                ValueHolder holder = new ValueHolder();
                ((ValueHolder) helper.state).next = holder;
                helper.state = holder;
                holder.value = callback;
                return helper.toString();
            }
            default:
                return super.toString();
        }
    }
}
