package org.sollerel.BelraRo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The start command (see README): starts the program under Robolectric, its host here, as Android
 * would: the Application, then the LAUNCHER activity of the manifest (or the activity named by
 * -Dstart.activity, with -Dstart.extras=key=value,... and -Dstart.data=URI), and each activity that
 * one starts in turn, and each of the app's services when it is started or bound. It runs the main looper for -Dstart.seconds (default 5), prints the visible
 * texts of the screen (and of a dialog over it) and writes a PNG of its window to -Dstart.png
 * (default target/start.png). Host settings: -Dstart.grant=true grants the manifest's runtime
 * permissions (as `adb install -g`), -Dstart.whitelist=true exempts the app from battery
 * optimisation (as `dumpsys deviceidle whitelist`).
 * Not a test (its name matches no surefire include): it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Start.HostContext.class, Start.HostAudio.class})
public class Start {
    /** The app's services that the host has created, by class name. */
    static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("start.qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Application app = RuntimeEnvironment.getApplication();
        prepareDevice(app, Boolean.getBoolean("start.grant"), Boolean.getBoolean("start.whitelist"));
        Intent intent = launchIntent(app);
        Duration run = Duration.ofMillis((long) (1000 * Double.parseDouble(System.getProperty("start.seconds", "5"))));
        Activity activity = start(intent);
        long left = run.toMillis(), began = System.nanoTime();
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
            left -= 100;
            // the clock runs in real time, as a device's does (the app's threads wait in real time)
            Thread.sleep(Math.max(0, run.toMillis() - left - (System.nanoTime() - began) / 1000000));
            stopServices();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("start: " + activity.getClass().getName() + " starts " + next.getComponent().getClassName());
                activity = start(next);
            }
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        show(activity, png);
        // -Dstart.swipes=N: then N swipes from right to left over the screen, each shown in turn
        for (int swipe = 1; swipe <= Integer.getInteger("start.swipes", 0); swipe++) {
            View window = activity.getWindow().getDecorView();
            float y = window.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, window.getWidth() * 0.9f, y, 0));
            for (int step = 1; step <= 8; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), step < 8 ? MotionEvent.ACTION_MOVE
                        : MotionEvent.ACTION_UP, window.getWidth() * (0.9f - 0.1f * step), y, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(activity, new File(png.getPath().replaceFirst("(\\.png)?$", "-" + swipe + ".png")));
        }
    }

    /** Prints the texts of the screen, and of a dialog or permission request over it, and writes its PNG. */
    private static void show(Activity activity, File png) throws Exception {
        System.out.println("start: screen of " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView().getRootView();
        printTexts(root, "  ");
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            // the system's permission dialog, waiting for the user
            System.out.println("start: the system asks for " + String.join(", ", asked.requestedPermissions));
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("start: dialog over the screen");
            root = dialog.getWindow().getDecorView().getRootView();
            printTexts(root, "  ");
        }
        writePng(root, png);
        System.out.println("start: PNG of the window in " + png.getAbsolutePath());
    }

    /**
     * The device the host stands for: it has an Android id, its shared storage is mounted; on request the manifest's
     * runtime permissions are granted (as `adb install -g`) and the app is exempt from battery
     * optimisation (as `dumpsys deviceidle whitelist +package`).
     */
    public static void prepareDevice(Application app, boolean grant, boolean whitelist) throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        if (grant) {
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) shadowOf(app).grantPermissions(requested);
        }
        if (whitelist) {
            shadowOf((android.os.PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE))
                    .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        }
    }

    /**
     * Runs the main looper in steps of 100 ms, up to the given time, until done answers true; the
     * short pauses between the steps let the background threads that the main thread waits on work.
     */
    static boolean runUntil(java.util.function.BooleanSupplier done, Duration max) throws InterruptedException {
        for (long left = max.toMillis(); left > 0 && !done.getAsBoolean(); left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(3);
        }
        return done.getAsBoolean();
    }

    private static Intent launchIntent(Application app) throws Exception {
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new IllegalStateException("the manifest names no LAUNCHER activity");
        } else {
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        }
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The host's part of startService and bindService: Android creates a service of the app when it
     * is first started or bound, hands the binder from onBind to the connection, and delivers each
     * start to onStartCommand on the main thread.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class HostContext extends ShadowContextImpl {
        private int startId;

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Android creates the service and connects it on the main thread
                new Handler(Looper.getMainLooper()).post(() -> bindService(intent, connection, flags));
                return true;
            }
            Service service = service(intent);
            if (service != null) {
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                        intent, new ComponentName(service, service.getClass()), service.onBind(intent));
            }
            return super.bindService(intent, connection, flags);
        }

        @Implementation
        protected ComponentName startService(Intent intent) {
            ComponentName name = super.startService(intent);
            Service service = service(intent);
            if (service != null) {
                int id = ++startId;
                new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, id));
            }
            return name;
        }
    }

    /**
     * The device's audio output: a streaming AudioTrack plays what is written in real time, so a
     * write returns once its samples have played; the samples of the last second stay in
     * {@link #played} for a look.
     */
    @Implements(android.media.AudioTrack.class)
    public static class HostAudio extends org.robolectric.shadows.ShadowAudioTrack {
        static final java.util.Deque<short[]> played = new java.util.concurrent.ConcurrentLinkedDeque<>();
        @org.robolectric.annotation.RealObject private android.media.AudioTrack track;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            played.addLast(java.util.Arrays.copyOfRange(data, offset, offset + size));
            int rate = track.getSampleRate(), kept = 0;
            for (java.util.Iterator<short[]> it = played.descendingIterator(); it.hasNext(); ) {
                short[] chunk = it.next();
                if (kept > rate) it.remove();
                kept += chunk.length;
            }
            try {
                Thread.sleep(size * 1000L / rate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    @SuppressWarnings("unchecked")
    private static Service service(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = intent.getComponent();
        if (name == null || !name.getPackageName().equals(app.getPackageName())) return null;
        try {
            app.getPackageManager().getServiceInfo(name, 0);  // only the services the manifest declares
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
        ServiceController<? extends Service> controller = services.get(name.getClassName());
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent).create();
            } catch (ClassNotFoundException e) {
                return null;
            }
            services.put(name.getClassName(), controller);
            System.out.println("start: service " + name.getClassName() + " created");
        }
        return controller.get();
    }

    /** A service that stopped itself is destroyed, as Android does. */
    private static void stopServices() {
        services.entrySet().removeIf(entry -> {
            if (!shadowOf(entry.getValue().get()).isStoppedBySelf()) return false;
            entry.getValue().destroy();
            System.out.println("start: service " + entry.getKey() + " stopped");
            return true;
        });
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(indent + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }

    /** Writes the PNG and prints the texts drawn on the window (widgets draw theirs on a canvas). */
    private static void writePng(View root, File file) throws Exception {
        int width = Math.max(1, root.getWidth()), height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        java.util.List<String> drawn = new java.util.ArrayList<>();
        root.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, android.graphics.Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
                super.drawText(text, start, end, x, y, paint);
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, android.graphics.Paint paint) {
                drawn.add(new String(text, index, count));
                super.drawText(text, index, count, x, y, paint);
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                    float x, float y, boolean isRtl, android.graphics.Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
                super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
            }
        });
        drawn.removeIf(text -> text.trim().isEmpty());
        System.out.println("start: drawn on the window: " + String.join(" | ", drawn));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
