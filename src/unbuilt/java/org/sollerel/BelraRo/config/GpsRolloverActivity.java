package org.sollerel.BelraRo.config;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.internal.mlkit_vision_barcode.e2_2;
import com.google.android.gms.internal.mlkit_vision_barcode.ec_2;
import com.google.android.gms.internal.mlkit_vision_barcode.fc_2;
import com.google.android.gms.internal.mlkit_vision_barcode.rc_2;
import kotlin.jvm.internal.Intrinsics;

import debug.DebugFlags;
import help.HelpClickListener;
import viewbinding.ActivityGpsrolloverBinding;

import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.DispatchRunnable;
import org.sollerel.BelraRo.LocationListener;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.UnitFormatter2;

public final class GpsRolloverActivity extends BaseActivity implements LocationListener, CoroutineScope {

    public static final int OFFSET_NONE = 0;

    public ActivityGpsrolloverBinding binding;
    public final kotlinx.coroutines.internal.c_2 coroutineJob = kotlinx.coroutines.a0_2.a();
    public final HelpClickListener helpClickListener = new HelpClickListener(this);
    public final o9.a_2 subscriptionDisposables = new o9.a_2(0);

    public long lastUiUpdateTime = 0;
    /*
     * When set, the next real location clears this flag and stores the
     * timestamp offset in the preferences.
     */
    public boolean rolloverPending;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the action bar.
        final androidx.appcompat.app.y0_2 actionBar = y();
        if (actionBar != null) {
            actionBar.i(R.string.prefSensorsGpsRolloverFixTitle);
        }
        if (actionBar != null) {
            actionBar.h();
        }
        if (actionBar != null) {
            actionBar.e(true);
        }

        AppConfig.applyTheme(this);

        View rootView = this.getLayoutInflater().inflate(R.layout.activity_gpsrollover, null, false);
        int missingId = R.id.description;
        TextView description = (TextView) rootView.findViewById(R.id.description);
        if (description != null) {
            missingId = R.id.gpsLabel;
            TextView gpsLabel = (TextView) rootView.findViewById(R.id.gpsLabel);
            if (gpsLabel != null) {
                missingId = R.id.gpsTime;
                TextView gpsTime = (TextView) rootView.findViewById(R.id.gpsTime);
                if (gpsTime != null) {
                    missingId = R.id.gpsTimeHelp;
                    FrameLayout gpsTimeHelp = (FrameLayout) rootView.findViewById(R.id.gpsTimeHelp);
                    if (gpsTimeHelp != null) {
                        missingId = R.id.offsetBuiltInHelp;
                        FrameLayout offsetBuiltInHelp = (FrameLayout) rootView.findViewById(R.id.offsetBuiltInHelp);
                        if (offsetBuiltInHelp != null) {
                            missingId = R.id.offsetBuiltInLabel;
                            TextView offsetBuiltInLabel = (TextView) rootView.findViewById(R.id.offsetBuiltInLabel);
                            if (offsetBuiltInLabel != null) {
                                missingId = R.id.offsetBuiltInValue;
                                TextView offsetBuiltInValue = (TextView) rootView.findViewById(R.id.offsetBuiltInValue);
                                if (offsetBuiltInValue != null) {
                                    missingId = R.id.offsetHelp;
                                    FrameLayout offsetHelp = (FrameLayout) rootView.findViewById(R.id.offsetHelp);
                                    if (offsetHelp != null) {
                                        missingId = R.id.offsetLabel;
                                        TextView offsetLabel = (TextView) rootView.findViewById(R.id.offsetLabel);
                                        if (offsetLabel != null) {
                                            missingId = R.id.offsetValue;
                                            TextView offsetValue = (TextView) rootView.findViewById(R.id.offsetValue);
                                            if (offsetValue != null) {
                                                missingId = R.id.resetBtn;
                                                Button resetBtn = (Button) rootView.findViewById(R.id.resetBtn);
                                                if (resetBtn != null) {
                                                    missingId = R.id.sntpLabel;
                                                    TextView sntpLabel = (TextView) rootView.findViewById(R.id.sntpLabel);
                                                    if (sntpLabel != null) {
                                                        missingId = R.id.sntpTime;
                                                        TextView sntpTime = (TextView) rootView.findViewById(R.id.sntpTime);
                                                        if (sntpTime != null) {
                                                            ConstraintLayout layout;
                                                            missingId = R.id.synchronizeBtn;
                                                            Button synchronizeBtn = (Button) rootView.findViewById(R.id.synchronizeBtn);
                                                            if (synchronizeBtn != null) {
                                                                layout = (ConstraintLayout) rootView;
                                                                this.binding = new ActivityGpsrolloverBinding(layout, description, gpsLabel, gpsTime, gpsTimeHelp, offsetBuiltInHelp, offsetBuiltInValue, offsetHelp, offsetLabel, offsetValue, resetBtn, sntpLabel, sntpTime, synchronizeBtn);
                                                                Intrinsics.checkNotNullExpressionValue(layout, "binding.root");
                                                                this.setContentView((View) layout);

                                                                ActivityGpsrolloverBinding viewBinding = this.binding;
                                                                if (viewBinding != null) {
                                                                    FrameLayout gpsTimeHelpFrame = (FrameLayout) viewBinding.gpsTimeHelp;
                                                                    String gpsTimeHelpText = AppConfig.getString(R.string.prefSensorsGpsRolloverFixGpsTimeHelp);
                                                                    HelpClickListener listener = this.helpClickListener;
                                                                    gpsTimeHelpFrame.addView(rc_2.d(
                                                                            this,
                                                                            listener,
                                                                            gpsTimeHelpText));

                                                                    viewBinding = this.binding;
                                                                    if (viewBinding != null) {
                                                                        ((FrameLayout) viewBinding.offsetBuiltInHelp).addView(
                                                                                rc_2.d(
                                                                                        this,
                                                                                        listener,
                                                                                        AppConfig.getString(R.string.prefSensorsGpsRolloverFixOffsetBuiltInHelp)));
                                                                        viewBinding = this.binding;
                                                                        if (viewBinding != null) {
                                                                            ((FrameLayout) viewBinding.offsetHelp).addView(
                                                                                    rc_2.d(
                                                                                            this,
                                                                                            listener,
                                                                                            AppConfig.getString(R.string.prefSensorsGpsRolloverFixOffsetHelp)));

                                                                            this.updateOffsetDisplay();
                                                                            viewBinding = this.binding;
                                                                            if (viewBinding != null) {
                                                                                Button button = (Button) viewBinding.synchronizeButton;
                                                                                button.setEnabled(false);

                                                                                ((Button) binding.synchronizeButton).setOnClickListener(new GpsRolloverClickListener(this, 0));

                                                                                button = (Button) binding.resetButton;
                                                                                button.setEnabled(false);

                                                                                ((Button) binding.resetButton).setOnClickListener(new GpsRolloverClickListener(this, 1));
                                                                                return;
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                throw null;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        helpClickListener.release();
        helpClickListener.activity = null;
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        TrackService.instance.rolloverListener = null;
        o9.a_2 disposables = this.subscriptionDisposables;
        // Drop the current subscriptions but keep the container usable.
        clear:
        {
            if (!disposables.h) {
                io.reactivex.internal.util.h_2 resources;
                synchronized (disposables) {
                    if (disposables.h) {
                        break clear;
                    }
                    resources = (io.reactivex.internal.util.h_2) disposables.w;
                    disposables.w = null;
                }
                o9.a_2.f(resources);
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Tempo already holds a time for its current source.
        io.tempo.internal.k_2 tempoCache = w9.d_2.b;
        boolean hasCachedTime = false;
        if (tempoCache != null) {
            String cacheKey = tempoCache.a;
            if ((cacheKey != null ? (w9.x_2) tempoCache.b.get(cacheKey) : null) != null) {
                hasCachedTime = true;
            }
        }

        if (!hasCachedTime) {
            try {
                Application application = this.getApplication();
                androidx.lifecycle.p0_2 lifecycleOwner = new androidx.lifecycle.p0_2(this);
                List timeSources = e2_2.x(new z9.d_2());

                Intrinsics.checkNotNullExpressionValue(application, "application");

                w9.d_2.a(application, timeSources, lifecycleOwner);
            } catch (Throwable e) {
                Logger.logErrorWithException("Error while initializing Tempo", e);
            }
        } else {
            ActivityGpsrolloverBinding viewBinding = binding;
            if (viewBinding != null) {
                TextView sntpTime = viewBinding.sntpTime;
                sntpTime.setText(R.string.prefSensorsGpsRolloverFixWaitingForInternetConnection);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }

        io.reactivex.processors.e_2 processor = w9.d_2.c;

        io.reactivex.internal.operators.flowable.o0_2 source = new io.reactivex.internal.operators.flowable.o0_2(processor);
        int bufferSize = m9.a_2.e;
        fc_2.b(bufferSize, "bufferSize");
        s9.b_2 completeAction = ec_2.c;

        m9.a_2 buffered = new io.reactivex.internal.operators.flowable.m0_2(source, bufferSize);
        m9.f_2 scheduler = n9.c_2.a;
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        m9.a_2 observed = buffered.h(scheduler);
        GpsSyncStateObserver stateObserver = new GpsSyncStateObserver(this);
        ValueConsumer valueConsumer = new ValueConsumer(stateObserver);
        s9.c_2 errorConsumer = ec_2.e;

        io.reactivex.internal.subscribers.c_2 subscriber = new io.reactivex.internal.subscribers.c_2(valueConsumer, errorConsumer, completeAction);
        observed.k(subscriber);

        subscriptionDisposables.b(subscriber);

        ActivityGpsrolloverBinding viewBinding = binding;
        if (viewBinding != null) {
            TextView sntpTime = viewBinding.sntpTime;
            sntpTime.setText(R.string.prefSensorsGpsRolloverFixWaitingForInternetConnection);

            TrackService.instance.rolloverListener = this;
            kotlinx.coroutines.a0_2.n(this, null, new GpsRolloverTimerCoroutine(this, null), 3);
            return;
        }

        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.coroutineJob.e;
    }

    @Override
    public final void onGpsData(SensorsLocation loc) {
        if (!loc.isReal) {
            return;
        }

        Object lock = w9.d_2.a;
        Long sntpTime = w9.d_2.b();
        long gpsTime = loc.time;

        if (sntpTime == null) {
            return;
        }

        long offset = sntpTime - gpsTime;

        // Below one second the GPS time is shown as the reference time.
        long shownTime = offset < 1000L ? gpsTime : sntpTime.longValue();

        lastUiUpdateTime = SystemClock.elapsedRealtime();

        runOnUiThread(new GpsRolloverInfoUpdater(this, shownTime, gpsTime, loc));

        ActivityGpsrolloverBinding viewBinding = binding;
        if (viewBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        ((Button) viewBinding.synchronizeButton).setEnabled(offset > 60000L || AppConfig.isNetworkAvailable());

        if (rolloverPending) {
            rolloverPending = false;
            if (DebugFlags.enabled) {
                this.runOnUiThread(new DispatchRunnable(2, this));
                return;
            }

            Logger.logWarning("GPS Rollover: timestamp offset " + offset);

            AppConfig.rolloverOffset.set(offset);

            this.runOnUiThread(new com.google.android.material.datepicker.g_2(1, offset, this));

            kotlinx.coroutines.a0_2.n(this, null, new GpsRolloverRestarter(this, null), 3);
        }
    }

    public final void updateOffsetDisplay() {
        long offset = ((Number) AppConfig.rolloverOffset.get()).longValue();
        if (offset == (long) OFFSET_NONE) {
            ActivityGpsrolloverBinding viewBinding = this.binding;
            if (viewBinding != null) {
                viewBinding.offsetBuiltInValue.setText(R.string.prefSensorsGpsRolloverFixNoOffset);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            ActivityGpsrolloverBinding viewBinding = this.binding;
            if (viewBinding != null) {
                TextView offsetBuiltInValue = viewBinding.offsetBuiltInValue;
                offsetBuiltInValue.setText(UnitFormatter2.formatHms(offset, ""));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }

        ActivityGpsrolloverBinding viewBinding = this.binding;
        if (viewBinding != null) {
            Button resetButton = (Button) viewBinding.resetButton;
            boolean hasOffset;
            if (offset != (long) 0) {
                hasOffset = true;
            } else {
                hasOffset = false;
            }

            resetButton.setEnabled(hasOffset);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
