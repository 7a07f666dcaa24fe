package org.sollerel.BelraRo;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The host's part of the process start that Robolectric leaves out: Android creates the content
 * providers of the manifest before Application.onCreate (FirebaseInitProvider starts Firebase there,
 * which App.initialize uses). Robolectric runs the tests and the start command with this subclass
 * of App because of its name; as each test is a new process, it clears the once-per-process flags
 * that the JVM would otherwise keep from the test before.
 */
public class TestApp extends App {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // each test starts a new process: the once-per-process initialisation runs again
        App.initialized = false;
        org.sollerel.BelraRo.config.AppConfig.initialized = false;
        TrackService.fixProcessor = null;
        loadNativeLibrary();
        // the device's Android id, which the system has before any app starts
        android.provider.Settings.Secure.putString(base.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        try {  // ML Kit's context, which its provider creates once a process
            // Every static field of the type MlKitContext is cleared, found by its type rather
            // than by its name.
            for (java.lang.reflect.Field field : com.google.mlkit.common.sdkinternal.MlKitContext.class.getDeclaredFields()) {
                if (field.getType() == com.google.mlkit.common.sdkinternal.MlKitContext.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Android's last handler of a crash in any thread (RuntimeInit): it logs the crash. Crashlytics
        // hands on to it; without one, it would end the JVM with no word.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            e.printStackTrace();
        });
        // the settings stored on the device before the start, in shared_prefs/<file>.xml (start
        // command: -Dstart.prefs=[file/]key=value,..., the file by default <package>_preferences)
        for (String pair : System.getProperty("start.prefs", "").split(",")) {
            // The slash is looked for only before the '=', so a value may hold slashes:
            // "view/units=m/s" gives file "view", key "units" and value "m/s". An empty property
            // splits into one empty pair, which has no '=' and is skipped.
            int eq = pair.indexOf('='), slash = pair.lastIndexOf('/', eq);
            if (eq < 0) continue;
            String file = slash < 0 ? base.getPackageName() + "_preferences" : pair.substring(0, slash);
            String key = pair.substring(slash + 1, eq), value = pair.substring(eq + 1);
            android.content.SharedPreferences.Editor prefs = base.getSharedPreferences(file, MODE_PRIVATE).edit();
            // Only the exact words true and false become booleans; anything else, numbers too, is
            // stored as a string.
            if (value.equals("true") || value.equals("false")) prefs.putBoolean(key, Boolean.parseBoolean(value));
            else prefs.putString(key, value);
            // commit writes synchronously, so the file is there before App reads it.
            prefs.commit();
        }
        try {
            ProviderInfo[] providers = base.getPackageManager()
                    .getPackageInfo(base.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // null when the manifest declares no providers.
            if (providers == null) return;
            // Higher initOrder first, the order in which Android creates providers.
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo provider : providers) {
                ContentProvider instance = Class.forName(provider.name).asSubclass(ContentProvider.class)
                        .getDeclaredConstructor().newInstance();
                // attachInfo also calls the provider's onCreate.
                instance.attachInfo(this, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean nativeLoaded;

    /**
     * A device's process loads the app's native library for itself. The JVM lets one class loader
     * hold a library file, and the tests run in more than one (Robolectric's sandboxes): each
     * sandbox loads a copy of its own, which the app's native methods then bind to.
     */
    private static void loadNativeLibrary() {
        // The flag is a static of this class, and each sandbox's class loader has its own copy of
        // it, so each sandbox loads the library once.
        if (nativeLoaded) return;
        nativeLoaded = true;
        for (String dir : System.getProperty("java.library.path", "").split(java.io.File.pathSeparator)) {
            java.io.File lib = new java.io.File(dir, System.mapLibraryName("belraro-native"));
            if (!lib.isFile()) continue;
            try {
                // Each sandbox loads a copy under a new name, as a library file can be held by
                // only one class loader.
                java.io.File copy = java.io.File.createTempFile("belraro-native", ".so");
                copy.deleteOnExit();
                java.nio.file.Files.copy(lib.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getAbsolutePath());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // Only the first directory holding the library is used; with none on the path, nothing
            // is loaded and no error comes from here.
            return;
        }
    }

    /** The application is its own application context (Robolectric sets it only after attaching). */
    @Override
    public Context getApplicationContext() {
        return this;
    }
}
