/*
 * Runs the app's one-time startup and its shutdown, both as static methods. onCreate hands the
 * application context to initialize. On first use, initialize fills the shared static fields of
 * AppConfig: context, preference stores, resources, log directory, version code, bootstrap
 * verification keys and the secured store. It then migrates stored preferences when their recorded
 * version is below the current version code, and afterwards loads gliders, fonts, screen metrics,
 * the native library, crash-reporting keys and a download receiver. shutdown syncs and saves
 * settings, stops tracking, restores the master sync and volume settings, and closes the log
 * writer. Code that reads AppConfig depends on initialize having run first.
 */
package org.sollerel.BelraRo;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import devliving.online.securedpreferencestore.DefaultRecoveryHandler;
import devliving.online.securedpreferencestore.RecoveryHandler;
import devliving.online.securedpreferencestore.SecuredPreferenceStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import org.sollerel.BelraRo.airspace.webservice.AirwebMessagingService;
import org.sollerel.BelraRo.bootstrap.BootstrapLoader;
import org.sollerel.BelraRo.bootstrap.SignatureBackend;
import org.sollerel.BelraRo.bootstrap.SignatureVerifier;
import org.sollerel.BelraRo.bootstrap.VerificationKey;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.PreferenceEntry;
import org.sollerel.BelraRo.config.ScreenMetrics;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.startup.StartupInitializer;
import org.sollerel.BelraRo.ui.MapDownloadMgr;
import org.sollerel.BelraRo.util.GliderType;
import org.sollerel.BelraRo.util.ParagliderProducer;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.NativeLibrary;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;
import org.sollerel.BelraRo.util.SystemInfo;

public class App extends Application {

    public static int launchCount = 0;

    /**
     * A single SignatureVerifier over a SignatureBackend, built when the class loads and shared
     * through this static field.
     */
    public static final SignatureVerifier sharedHelper =
            new SignatureVerifier(new SignatureBackend());

    @Override
    public final void onCreate() {
        super.onCreate();

        // The application context is what AppConfig.context keeps for the rest of the process.
        App.initialize(getApplicationContext());
    }

    /**
     * Guards initialize. It is set before any work is done, so a failure part way through still
     * leaves it true, and later calls in the same process return at once.
     */
    public static boolean initialized = false;

    public static void initialize(Context ctx) {
        try {
            if (initialized)
                return;
            // Setting the flag first makes re-entrant calls made during the steps below return
            // immediately.
            initialized = true;

            StartupInitializer.init(ctx, true);

            // Initialize global (app lifetime) variables
            if (!AppConfig.initialized) {
                // This block runs only while AppConfig's own flag is false, and it sets that flag
                // before filling the shared fields.
                AppConfig.context = ctx;
                AppConfig.initialized = true;
                AppConfig.androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The name packageName + "_preferences" is the same store the framework's default
                // shared preferences use. The separate "xcsens" store below holds the sensor
                // entries.
                AppConfig._prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                AppConfig._sensPrefs = ctx.getSharedPreferences("xcsens", Context.MODE_PRIVATE);
                // Resources come from the context returned by BaseActivity.changeLang rather than
                // from ctx directly.
                AppConfig.resources = BaseActivity.changeLang(ctx, false).getResources();

                // (before the first log line, which would find no directory and give up the log file)
                // Set up the log directory
                Logger.logFile = AppConfig.getDirectory("Log");
                // Creates the whole directory path. The boolean result is ignored, so an existing
                // directory is not treated as an error.
                Logger.logFile.mkdirs();
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                // getLongVersionCode exists from API 28 on, and older systems use the int field.
                // The cast to int keeps only the low 32 bits of the long value.
                AppConfig.versionCode = (int) (Build.VERSION.SDK_INT >= 28
                        ? packageInfo.getLongVersionCode()
                        : packageInfo.versionCode);

                // Keys for verifying bootstrap files
                BootstrapLoader.signatureKeys = new HashMap<>();
                // Each named key is parsed from hex by SignatureVerifier.fromHex. The map replaces
                // any earlier map held by BootstrapLoader.
                BootstrapLoader.signatureKeys.put("air3d", new VerificationKey(
                        SignatureVerifier.fromHex("ff56284f9e00237434b9dab1f51fd4da44897b9842f1748d3d958ea93cb4fcb2")));
                BootstrapLoader.signatureKeys.put("air3", new VerificationKey(
                        SignatureVerifier.fromHex("f78ebf07eb38871653cb806bbf55c2c15c74ddb656ef3202c0840feaffde65e7")));
                BootstrapLoader.signatureKeys.put("god", new VerificationKey(
                        SignatureVerifier.fromHex("e8852745d64b04e781435ed7fb8aa696a5726ecd214518f0cce1d6d9ac490ee2")));
                BootstrapLoader.signatureKeys.put("air3d10", new VerificationKey(
                        SignatureVerifier.fromHex("84680b85282310900694b71abbb1b3cc9a33596f4b716d69b4427a7cddef451c")));

                // Secured preferences
                try {
                    byte[] seed = "SECURE_STORE_SEED_PLACEHOLDER".getBytes(kotlin.text.Charsets.UTF_8);
                    RecoveryHandler recoveryHandler = new DefaultRecoveryHandler();
                    // If initialising the store fails, the error is logged and
                    // AppConfig.securePrefs is left unset. The later code checks securePrefs for
                    // null before using it.
                    SecuredPreferenceStore.init(ctx, null, null, seed, recoveryHandler);
                    SecuredPreferenceStore store = SecuredPreferenceStore.getSharedInstance();
                    AppConfig.securePrefs = store;
                } catch (Exception e) {
                    Logger.logErrorWithException("Exception during creating secured preferences: ", e);
                }

                // Upgrade preferences from older versions
                PreferenceEntry configVersion = AppConfig.configVersion;
                PreferenceEntry mapFiles = AppConfig.mapFiles;
                // Migration runs only when the stored version is below the current code. For
                // example, stored 90500 against code 90700 skips the <80204 and <90308 steps but
                // runs the <=90502, <=90613 and <=90614 steps, then the steps that run on every
                // upgrade.
                if (((Number) configVersion.getValue()).intValue() < AppConfig.versionCode) {
                    // The previous version is captured before any step changes it. The cast
                    // requires the stored value to be a boxed Integer.
                    AppConfig.previousConfigVersion = (Integer) configVersion.getValue();
                    // The value -1 means the main store has no version. In that case the older key
                    // in the "xcsens" store is consulted, and it also defaults to -1.
                    if (((Number) configVersion.getValue()).intValue() == -1) {
                        configVersion.setValue(AppConfig._sensPrefs.getInt("App.Config.Version", -1));
                    }
                    // Any known earlier version means this is not the first start.
                    if (((Number) configVersion.getValue()).intValue() != -1) {
                        AppConfig.firstStart.setValue(Boolean.FALSE);
                    }
                    // Each old value is read before its key is removed, and the removals take
                    // effect only at apply.
                    if (((Number) configVersion.getValue()).intValue() < 80204) {
                        SharedPreferences.Editor editor = AppConfig.getPrefs().edit();
                        AppConfig.sollerelAuthToken.setValue(AppConfig.getPrefs().getString("SolleRel.AuthToken", ""));
                        editor.remove("SolleRel.AuthToken");
                        AppConfig.sollerelUsername.setValue(AppConfig.getPrefs().getString("SolleRel.Username", ""));
                        editor.remove("SolleRel.Username");
                        AppConfig.sollerelPassword.setValue(AppConfig.getPrefs().getString("SolleRel.Password", ""));
                        editor.remove("SolleRel.Password");
                        editor.apply();
                    }
                    if (((Number) configVersion.getValue()).intValue() < 90308) {
                        // The old comma-separated list becomes an array. An empty string is
                        // skipped because splitting "" would yield the one-element array [""].
                        String mapFilesPref = AppConfig.getPrefs().getString("Mapsforge.MapFiles", "");
                        if (!"".equals(mapFilesPref)) {
                            mapFiles.setValue(((Collection) StringsKt.split(mapFilesPref, new String[]{","}, false, 0))
                                    .toArray(new String[0]));
                        }
                        SharedPreferences.Editor editor = AppConfig.getPrefs().edit();
                        editor.remove("Devel.ManualWindSpeed");
                        editor.remove("Devel.ManualWindDir");
                        editor.apply();
                    }
                    if (((Number) configVersion.getValue()).intValue() <= 90502) {
                        if ("".equals(AppConfig.modeLetter.getValue())) {
                            AppConfig.modeLetter.setValue("T");
                        }
                    }
                    if (((Number) configVersion.getValue()).intValue() <= 90613) {
                        String extType = AppConfig.getPrefs().getString("Sensors.ExtType", null);
                        // Only the exact name "SENSOR_SERIAL_FANET" switches serialFanet on.
                        if (extType != null && extType.equals("SENSOR_SERIAL_FANET")) {
                            SharedPreferences.Editor editor = AppConfig.getPrefs().edit();
                            editor.remove("old_name");
                            editor.apply();
                            AppConfig.serialFanet.setValue(Boolean.TRUE);
                        }
                    }
                    if (((Number) configVersion.getValue()).intValue() <= 90614) {
                        String extType = AppConfig.getPrefs().getString("Sensors.ExtType", null);
                        // The single stored type name becomes a one-element EnumSet. Names that
                        // match no ExtSensorType constant are skipped, because valueOf would throw
                        // IllegalArgumentException for them.
                        if (extType != null && !extType.isEmpty() && !"SENSOR_NONE".equals(extType)) {
                            boolean known = false;
                            for (ExtSensorType type : ExtSensorType.values()) {
                                if (type.name().equals(extType)) {
                                    known = true;
                                    break;
                                }
                            }
                            if (known) {
                                EnumSet set = EnumSet.of(ExtSensorType.valueOf(extType));
                                AppConfig.extSensorTypes.setValue(set);
                            }
                        }
                    }
                    // A failure to delete the directory is logged, and migration continues.
                    if (Build.VERSION.SDK_INT >= 22 && ((Number) configVersion.getValue()).intValue() <= 90460) {
                        try {
                            File dir = ctx.getDir("Airspaces.web", Context.MODE_PRIVATE);
                            FilesKt.deleteRecursively(dir);
                        } catch (Exception e) {
                            Logger.logErrorWithException("upgradePreferences-delAirspace", e);
                        }
                    }
                    try {
                        // This step and the reset of gliderCacheKey run on every version upgrade,
                        // whatever the previous version was.
                        new File(ctx.getCacheDir(), "gliders.json").delete();
                    } catch (Exception e) {
                        Logger.logErrorWithException("ParagliderProducer", e);
                    }
                    AppConfig.gliderCacheKey.setValue("");

                    // Store defaults for entries missing from their preference store
                    List list = CollectionsKt.plus((Collection) AppConfig.sensPrefEntries, (Iterable) AppConfig.prefEntries);
                    // Entries from all three lists (secured, sensor, main) are checked. When an
                    // entry's store is null, as after a failed secured-store init, or lacks the
                    // key, the default is written through store(…, false) and the entry's cache
                    // field is cleared.
                    for (PreferenceEntry entry : (List<PreferenceEntry>) CollectionsKt.plus((Collection) AppConfig.securedPrefEntries, (Iterable) list)) {
                        SharedPreferences preferences = (SharedPreferences) entry.prefsSupplier.invoke();
                        if (preferences == null || !preferences.contains(entry.key)) {
                            entry.store(entry.defaultSupplier.invoke(), false);
                            entry.cache = null;
                        }
                    }
                    // The new version is stored last. If an exception is thrown before this point,
                    // the old version remains, and the steps run again on the next process start.
                    configVersion.setValue(AppConfig.versionCode);
                }
                // This check runs whether or not migration ran. An empty map list falls back to
                // the single Map/RoadMap directory.
                if (((Object[]) mapFiles.getValue()).length == 0) {
                    String path = AppConfig.getDirectory("Map/RoadMap").getAbsolutePath();
                    mapFiles.setValue(new String[]{path});
                }
                AppConfig.finishInit(ctx);
                GliderType.loadGliders(ctx);
                ParagliderProducer.follow(GliderType.gliders);
                // the units of the settings, which the formatters of the pages read
                org.sollerel.BelraRo.config.frags.Formats.reload();

                // The listeners are registered only after migration, so writes made during
                // migration are not delivered to AppConfig.INSTANCE.
                AppConfig.getPrefs().registerOnSharedPreferenceChangeListener(AppConfig.INSTANCE);
                AppConfig._sensPrefs.registerOnSharedPreferenceChangeListener(AppConfig.INSTANCE);
                SecuredPreferenceStore securePrefs = AppConfig.securePrefs;
                if (securePrefs != null) {
                    securePrefs.registerOnSharedPreferenceChangeListener(AppConfig.INSTANCE);
                }

                AppConfig.setBoldFont(ResourcesCompat.getFont(ctx, R.font.droidsans_bold_belraro_custom));
                AppConfig.setCondensedFont(ResourcesCompat.getFont(ctx, R.font.roboto_condensed_bold));
                AppConfig.screenMetrics = new ScreenMetrics(ctx);
                // The cast requires a Boolean value. Any Throwable from the WebView call is
                // logged, and startup goes on.
                boolean webDebugging = (Boolean) AppConfig.webviewDebugging.getValue();
                try {
                    WebView.setWebContentsDebuggingEnabled(webDebugging);
                } catch (Throwable e) {
                    Logger.logErrorWithException("webview", e);
                }
                AppConfig.sync();
                PlacesPaymentsDb.checkPeriodicUpdate();
            }

            // Load native libraries
            try {
                // If the library cannot be linked, the error is logged and startup continues
                // without it.
                NativeLibrary.loadBorders();
            } catch (UnsatisfiedLinkError e) {
                Logger.logErrorWithException("Native library not available: no terrain, no G-records", e);
            }

            // Installs a new FixProcessor each time initialize gets past its guard.
            TrackService.setFixProcessor(new FixProcessor());

            String userId = (String) AppConfig.userId.getValue();
            // The crash-reporting user id is set only for a non-empty userId.
            if (!userId.isEmpty()) {
                FirebaseCrashlytics.getInstance().setUserId(userId);
            }
            FirebaseCrashlytics.getInstance().setCustomKey("BUILDTIMESTAMP", 1689931815);

            // Because of the guard, this receiver is registered once per process for
            // completed-download broadcasts.
            ctx.registerReceiver(MapDownloadMgr.downloadReceiver,
                    new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));

            Logger.logInfo(String.format("STARTED BelraRo %s [%d] on \"%s\" sdk=%d", SystemInfo.getBelraRoInfo().versionName, Integer.valueOf(SystemInfo.getBelraRoInfo().versionCode),
                    SystemInfo.getDeviceInfo().deviceString, Integer.valueOf(SystemInfo.getDeviceInfo().sdk)));
        } catch (Throwable t) {
            // Checked exceptions such as the one from getPackageInfo are rethrown unchanged, with
            // no throws clause needed.
            throw sneakyThrow(t);
        }
    }

    /**
     * Unlike initialize, shutdown has no guard. Every Throwable is logged and swallowed, so a
     * failing step skips all the steps after it.
     */
    public static void shutdown(Context ctx) {
        try {
            AppConfig.sync();

            // Ensure tracking is stopped
            Intent intent = new Intent("stopTracking");
            // An explicit intent with the action "stopTracking" is delivered to TrackService.
            intent.setClass(ctx, TrackService.class);
            ctx.startService(intent);

            // Restore auto sync setting
            PreferenceEntry masterSyncDisabled = AppConfig.masterSyncDisabled;
            // The master sync is re-enabled only when the app has recorded disabling it and sync
            // is still off. The flag is then cleared.
            if ((Boolean) masterSyncDisabled.getValue() && !ContentResolver.getMasterSyncAutomatically()) {
                ContentResolver.setMasterSyncAutomatically(true);
                masterSyncDisabled.setValue(Boolean.FALSE);
            }

            AirwebMessagingService.resubscribeToTopic();

            // Restore volume
            AudioManager am = (AudioManager) ctx.getSystemService(AUDIO_SERVICE);
            if ((Boolean) AppConfig.restoreVolume.getValue() && am != null) {
                int i = (Integer) AppConfig.originalVolume.getValue();
                // The value -1 means no original volume was recorded. Flags 0 set the music stream
                // volume without showing any UI.
                if (i > -1)
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            AppConfig.saveOnExit(ctx);
            AppConfig.firstNmeaTime.setValue(-1f);

            // Close the log
            try {
                OutputStreamWriter w = Logger.logWriter;
                // The writer field and logFailed are reset only if close succeeds. An IOException
                // skips both resets.
                if (w != null) w.close();
                Logger.logWriter = null;
                Logger.logFailed = false;
            } catch (IOException e) {
                Logger.logVerboseException(e);
            }

        } catch (Throwable t) {
            Logger.logVerboseException(t);
        }
    }

    // Rethrows checked exceptions (e.g. from getPackageInfo) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased and never checked, so any Throwable passes
        // through. The declared RuntimeException return lets callers write "throw sneakyThrow(t)";
        // the method never actually returns.
        throw (T) thrown;
    }

}
