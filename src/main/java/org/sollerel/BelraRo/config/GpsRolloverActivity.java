/*
 * Screen for measuring and storing the offset between GPS fix time and SNTP network time, so a
 * receiver with a GPS week-rollover error can be corrected. onCreate builds the view binding and
 * help tooltips and sets the initial button states. onResume sets up Tempo, subscribes to its
 * events and registers the activity as TrackService's rollover listener. onPause undoes that
 * registration and drops the subscriptions. Each real fix passed to onGpsData compares its time
 * with Tempo's clock. When rolloverPending is set, the next fix stores the difference in
 * AppConfig.rolloverOffset and starts GpsRolloverRestarter.
 */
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

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.events.DebugFlags;
import org.sollerel.BelraRo.help.HelpTooltips;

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

/**
 * Acts as a LocationListener so TrackService can pass fixes to it, and as a CoroutineScope backed
 * by a main-thread scope.
 */
public final class GpsRolloverActivity extends BaseActivity implements LocationListener, CoroutineScope {

    /**
     * Stored offset value meaning no rollover correction is set. The reset button is enabled only
     * when the stored offset differs from it.
     */
    public static final int OFFSET_NONE = 0;

    /**
     * Null until onCreate assigns it. Each method here that reads it throws
     * UninitializedPropertyAccessException if it is still null.
     */
    public ActivityGpsrolloverBinding binding;
    /**
     * Supplies the context returned by getCoroutineContext.
     */
    public final CoroutineScope coroutineJob = kotlinx.coroutines.CoroutineScopeKt.MainScope();
    public final HelpTooltips helpClickListener = new HelpTooltips(this);
    /**
     * Holds the Tempo event subscription made in onResume. onPause clears it, so each resume adds
     * exactly one new subscription.
     */
    public final io.reactivex.disposables.CompositeDisposable subscriptionDisposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * SystemClock.elapsedRealtime() in milliseconds of the last real fix that had an SNTP time. It
     * stays 0 until the first such fix. It uses the monotonic clock, so wall-clock jumps do not
     * affect it.
     */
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
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null when the theme has no action bar. Each call is
        // guarded separately.
        if (actionBar != null) {
            actionBar.setTitle(R.string.prefSensorsGpsRolloverFixTitle);
        }
        if (actionBar != null) {
            actionBar.show();
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppConfig.applyTheme(this);

        View rootView = this.getLayoutInflater().inflate(R.layout.activity_gpsrollover, null, false);
        // missingId always holds the ID of the view being looked up. If a lookup returns null, the
        // nesting ends early and the exception at the bottom names exactly that view.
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
                                                                // The layout root must be a ConstraintLayout. The
                                                                // binding keeps it as its root view.
                                                                layout = (ConstraintLayout) rootView;
                                                                this.binding = new ActivityGpsrolloverBinding(layout, description, gpsLabel, gpsTime, gpsTimeHelp, offsetBuiltInHelp, offsetBuiltInValue, offsetHelp, offsetLabel, offsetValue, resetBtn, sntpLabel, sntpTime, synchronizeBtn);
                                                                Intrinsics.checkNotNullExpressionValue(layout, "binding.root");
                                                                this.setContentView((View) layout);

                                                                ActivityGpsrolloverBinding viewBinding = this.binding;
                                                                if (viewBinding != null) {
                                                                    FrameLayout gpsTimeHelpFrame = (FrameLayout) viewBinding.gpsTimeHelp;
                                                                    String gpsTimeHelpText = AppConfig.getString(R.string.prefSensorsGpsRolloverFixGpsTimeHelp);
                                                                    HelpTooltips listener = this.helpClickListener;
                                                                    // Each of the three help frames gets a tooltip view
                                                                    // with its own help string. All three share
                                                                    // helpClickListener, which onDestroy releases.
                                                                    gpsTimeHelpFrame.addView(HelpTooltips.helpView(
                                                                            this,
                                                                            listener,
                                                                            gpsTimeHelpText));

                                                                    viewBinding = this.binding;
                                                                    if (viewBinding != null) {
                                                                        ((FrameLayout) viewBinding.offsetBuiltInHelp).addView(
                                                                                HelpTooltips.helpView(
                                                                                        this,
                                                                                        listener,
                                                                                        AppConfig.getString(R.string.prefSensorsGpsRolloverFixOffsetBuiltInHelp)));
                                                                        viewBinding = this.binding;
                                                                        if (viewBinding != null) {
                                                                            ((FrameLayout) viewBinding.offsetHelp).addView(
                                                                                    HelpTooltips.helpView(
                                                                                            this,
                                                                                            listener,
                                                                                            AppConfig.getString(R.string.prefSensorsGpsRolloverFixOffsetHelp)));

                                                                            // Fills the built-in offset text and sets the reset
                                                                            // button from the stored offset before the listeners
                                                                            // are attached.
                                                                            this.updateOffsetDisplay();
                                                                            viewBinding = this.binding;
                                                                            if (viewBinding != null) {
                                                                                Button button = (Button) viewBinding.synchronizeButton;
                                                                                // Synchronize stays disabled until onGpsData has
                                                                                // compared a real fix against SNTP time and enabled
                                                                                // it.
                                                                                button.setEnabled(false);

                                                                                ((Button) binding.synchronizeButton).setOnClickListener(new GpsRolloverClickListener(this, 0));

                                                                                button = (Button) binding.resetButton;
                                                                                // Re-applies the rule from updateOffsetDisplay:
                                                                                // reset is possible only when a nonzero offset is
                                                                                // stored.
                                                                                button.setEnabled(((Number) AppConfig.rolloverOffset.get()).longValue() != (long) OFFSET_NONE);

                                                                                ((Button) binding.resetButton).setOnClickListener(new GpsRolloverClickListener(this, 1));
                                                                                // Normal exit. The code below runs only on a missing
                                                                                // view or a null binding.
                                                                                return;
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                                // Reached only if binding is null when it is read
                                                                // back.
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

        // getResourceName returns the "package:type/entry" form, so the message names the missing
        // view's ID resource.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        // The tooltip helper is released and loses its activity reference before the activity is
        // destroyed, so it cannot keep the destroyed activity alive.
        helpClickListener.release();
        helpClickListener.activity = null;
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Throws if the framework passes a null item.
        Intrinsics.checkNotNullParameter(item, "item");

        // The up arrow closes this screen. Other items are reported as not handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        // Stops TrackService from passing fixes here while the screen is not visible. onResume
        // registers the listener again.
        TrackService.instance.rolloverListener = null;
        // Drop the current subscriptions but keep the container usable.
        this.subscriptionDisposables.clear();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Tempo already holds a time for its current source.
        boolean hasCachedTime = io.tempo.Tempo.now() != null;

        // Tempo is initialized only when it has no time yet. The ntpHost setting is split on ':'.
        // For example, "host:1234" gives host "host" and port 1234, while "host" alone uses 123,
        // the standard NTP port.
        if (!hasCachedTime) {
            try {
                Application application = this.getApplication();
                // the time server of the setting, "host" or "host:port"
                String[] ntp = AppConfig.ntpHost.get().split(":");
                // Tempo gets a single time source built from the configured host.
                List timeSources = java.util.Collections.singletonList(new io.tempo.timeSources.SlackSntpTimeSource(
                        ntp[0], ntp.length > 1 ? Integer.parseInt(ntp[1]) : 123, 5000));

                Intrinsics.checkNotNullExpressionValue(application, "application");

                // Any failure here is caught and logged, including a non-numeric port that makes
                // parseInt throw. In that case Tempo stays uninitialized and Tempo.now() keeps
                // returning null.
                io.tempo.Tempo.initialize(application, timeSources);
            } catch (Throwable e) {
                Logger.logErrorWithException("Error while initializing Tempo", e);
            }
        } else {
            // When a time is already cached, the SNTP field is reset to the waiting text.
            ActivityGpsrolloverBinding viewBinding = binding;
            if (viewBinding != null) {
                TextView sntpTime = viewBinding.sntpTime;
                sntpTime.setText(R.string.prefSensorsGpsRolloverFixWaitingForInternetConnection);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }

        // Tempo's events, buffered, on the main thread
        io.reactivex.Scheduler scheduler = io.reactivex.schedulers.Schedulers.from(androidx.core.content.ContextCompat.getMainExecutor(this));
        GpsSyncStateObserver stateObserver = new GpsSyncStateObserver(this);
        ValueConsumer valueConsumer = new ValueConsumer(stateObserver);
        // Tempo's events are buffered under backpressure and delivered on the main executor.
        // GpsSyncStateObserver can then touch views, and no events are lost while the UI thread is
        // busy.
        subscriptionDisposables.add(io.tempo.Tempo.events().onBackpressureBuffer().observeOn(scheduler).subscribe(valueConsumer));

        ActivityGpsrolloverBinding viewBinding = binding;
        if (viewBinding != null) {
            TextView sntpTime = viewBinding.sntpTime;
            sntpTime.setText(R.string.prefSensorsGpsRolloverFixWaitingForInternetConnection);

            // Registration happens last, after the view text is set and the event subscription
            // exists. onPause clears it again.
            TrackService.instance.rolloverListener = this;
            // Receives the activity itself, which is both the Activity and the CoroutineScope.
            GpsRolloverTimerCoroutineKt.startGpsRolloverTimer(this);
            return;
        }

        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        // Coroutines launched in this scope run in the MainScope context created with the
        // activity.
        return this.coroutineJob.getCoroutineContext();
    }

    @Override
    public final void onGpsData(SensorsLocation loc) {
        // Non-real locations are ignored, so they cannot affect the display or a pending rollover.
        if (!loc.isReal) {
            return;
        }

        // Without an SNTP time no offset can be computed, so the fix is skipped. A pending
        // rollover stays pending until a fix arrives with a known network time.
        Long sntpTime = io.tempo.Tempo.now();
        long gpsTime = loc.time;

        if (sntpTime == null) {
            return;
        }

        // Milliseconds by which network time is ahead of GPS time. For example, SNTP 1,000,500,000
        // and GPS 1,000,000,000 give 500,000 (about 8 minutes). A negative value means the GPS
        // time is ahead.
        long offset = sntpTime - gpsTime;

        // Below one second the GPS time is shown as the reference time.
        long shownTime = offset < 1000L ? gpsTime : sntpTime.longValue();

        // Recorded before the UI updates are posted.
        lastUiUpdateTime = SystemClock.elapsedRealtime();

        // View changes are posted with runOnUiThread because onGpsData may be called off the UI
        // thread.
        runOnUiThread(new GpsRolloverInfoUpdater(this, shownTime, gpsTime, loc));

        ActivityGpsrolloverBinding viewBinding = binding;
        if (viewBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        // Synchronizing is allowed when the offset is more than one minute (for example 60,001 ms)
        // or when a network is available. Otherwise, with an offset of 30,000 and no network, the
        // button stays disabled.
        runOnUiThread(() -> ((Button) viewBinding.synchronizeButton).setEnabled(offset > 60000L || AppConfig.isNetworkAvailable()));

        // The flag is cleared before branching, so only one fix ever consumes a rollover request.
        if (rolloverPending) {
            rolloverPending = false;
            // While DebugFlags.isFlying is set, the offset is neither stored nor applied, and only
            // the dispatch runnable is posted.
            if (DebugFlags.isFlying) {
                this.runOnUiThread(new DispatchRunnable(2, this));
                return;
            }

            Logger.logWarning("GPS Rollover: timestamp offset " + offset);

            // A persisted offset of 0 would read back as no offset.
            AppConfig.rolloverOffset.set(offset);

            // The display is refreshed on the UI thread after the new value is stored, so it shows
            // the new offset and enables reset.
            this.runOnUiThread(this::updateOffsetDisplay);

            // Started only after the offset is persisted, so the restart can use the new value.
            new GpsRolloverRestarter(this).start();
        }
    }

    /**
     * Reads views, so it must run on the UI thread. onGpsData posts it there.
     */
    public final void updateOffsetDisplay() {
        long offset = ((Number) AppConfig.rolloverOffset.get()).longValue();
        // An offset of 0 shows the "no offset" text. Any other value, including a negative one, is
        // formatted as hours, minutes and seconds.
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
            // The same nonzero test as in onCreate decides whether reset is enabled.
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
