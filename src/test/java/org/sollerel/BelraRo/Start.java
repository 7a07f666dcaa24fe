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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The start command (see README): starts the program under Robolectric, its host here, as Android
 * would: the Application, then the LAUNCHER activity of the manifest (or the activity named by
 * -Dstart.activity, with -Dstart.extras=key=value,..., -Dstart.data=URI and -Dstart.action=ACTION), and each activity that
 * one starts in turn (closing those that finish), and each of the app's services when it is started or bound. It runs the
 * main looper for -Dstart.seconds (default 5), prints the visible texts of the screen (and of a dialog over it) and
 * writes a PNG of its window to -Dstart.png (default target/start.png). Then -Dstart.swipes=N swipes through the
 * pages, and -Dstart.taps=Text,Text,... taps in turn what shows each text (see tap), each followed by
 * -Dstart.tapSeconds (default 2) of the looper and the screen then shown. Host settings: -Dstart.grant=true grants the manifest's runtime
 * permissions (as `adb install -g`), -Dstart.whitelist=true exempts the app from battery
 * optimisation (as `dumpsys deviceidle whitelist`), -Dstart.gps=LAT,LON,ALT[,TIME] gives the host's GPS a fix once a second.
 * Not a test (its name matches no surefire include): it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Start.HostContext.class, Start.HostAudio.class, Start.HostDownloads.class})
public class Start {
    /** The app's services that the host has created, by class name. */
    public static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    @Test
    public void start() throws Exception {
        // Robolectric qualifiers (screen size, locale, night mode and so on) for the device.
        String qualifiers = System.getProperty("start.qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Application app = RuntimeEnvironment.getApplication();
        prepareDevice(app, Boolean.getBoolean("start.grant"), Boolean.getBoolean("start.whitelist"));
        open(launchIntent(app));
        // Seconds may be fractional: "1.5" runs 1500 ms.
        run(Duration.ofMillis((long) (1000 * Double.parseDouble(System.getProperty("start.seconds", "5")))));
        // All screens closed by themselves within the run, so there is no screen to show or tap.
        if (top() == null) {  // the screen finished by itself: the device shows its home screen
            System.out.println("start: the app's last screen has closed");
            return;
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        show(top(), png);
        // -Dstart.swipes=N: then N swipes from right to left over the screen, each shown in turn
        for (int swipe = 1; swipe <= Integer.getInteger("start.swipes", 0); swipe++) {
            Activity activity = top();
            View window = activity.getWindow().getDecorView();
            float y = window.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            // The finger goes down at 90% of the width, halfway down the window.
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, window.getWidth() * 0.9f, y, 0));
            // Seven moves of 10% of the width every 20 ms, then the finger lifts at 10%: a swipe
            // of 80% of the width in 160 ms.
            for (int step = 1; step <= 8; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), step < 8 ? MotionEvent.ACTION_MOVE
                        : MotionEvent.ACTION_UP, window.getWidth() * (0.9f - 0.1f * step), y, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The PNG name gets the swipe number before ".png", or at its end without one:
            // target/start.png becomes target/start-1.png.
            show(activity, new File(png.getPath().replaceFirst("(\\.png)?$", "-" + swipe + ".png")));
        }
        // -Dstart.taps=Text,Text,...: then a tap on each, in turn, each followed by the screen then shown (#wait:SECONDS waits)
        String taps = System.getProperty("start.taps", "");
        Duration tapRun = Duration.ofMillis((long) (1000 * Double.parseDouble(System.getProperty("start.tapSeconds", "2"))));
        int n = 0;
        // Only a comma not preceded by a backslash separates taps: "OK,A\,B" gives "OK" and
        // "A\,B".
        for (String text : taps.isEmpty() ? new String[0] : taps.split("(?<!\\\\),")) {
            // The escaped comma becomes a plain one: "A\,B" becomes "A,B".
            text = text.replace("\\,", ",");
            System.out.println("start: tap " + text);
            // #wait:SECONDS lets the program run that long before the next tap
            if (text.startsWith("#wait:")) run(Duration.ofMillis((long) (1000 * Double.parseDouble(text.substring(6)))));
            else tap(text);
            run(tapRun);
            if (top() == null) {
                System.out.println("start: the app's last screen has closed");
                return;
            }
            show(top(), new File(png.getPath().replaceFirst("(\\.png)?$", "-tap" + ++n + ".png")));
        }
    }

    /** The activities on the screen, the top one last, each with the intent that started it. */
    public static final java.util.Deque<ActivityController<? extends Activity>> stack = new java.util.ArrayDeque<>();
    // The intent that started each activity, needed again when its result goes back to the
    // activity below.
    private static final Map<Activity, Intent> startedBy = new java.util.HashMap<>();
    // How many toasts have been printed already, so that each run prints only a new one.
    private static int toasts;

    /** The activity on top of the screen, or null once all have closed. */
    public static Activity top() {
        // The top activity is last in the deque.
        return stack.isEmpty() ? null : stack.peekLast().get();
    }

    /**
     * Runs the main looper for the given time, in real time as a device's clock runs (the app's
     * threads wait in real time), and does what Android does for the app meanwhile: starts the
     * activities that it starts, closes those that finish (handing the result to the one below,
     * which is shown again) and destroys the services that stopped themselves.
     */
    public static void run(Duration time) throws Exception {
        // left counts the looper time still to run, and began the wall clock at the start.
        long left = time.toMillis(), began = System.nanoTime();
        do {
            // Steps of at most 100 ms, never negative; with do/while, a zero duration still runs
            // one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, Math.max(left, 0))));
            left -= 100;
            // Sleeps until the wall clock has caught up with the looper time run so far: after
            // steps of 100, 100 and 50 ms of a 250 ms run, 250 ms of real time have passed.
            Thread.sleep(Math.max(0, time.toMillis() - Math.max(left, 0) - (System.nanoTime() - began) / 1000000));
            stopServices();
            gpsFix();
            // Nothing is left on the screen, so there is nothing to draw or start from.
            if (top() == null) break;
            frame(top());
            // the log of started activities is the process's: any activity's shadow reads it
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            // Robolectric logs each start twice, for results and plain; both entries are taken so
            // the two logs stay in step.
            if (next != null) shadowOf(top()).getNextStartedActivity();
            // Only the app's own activities are opened here; the system's are answered by pick.
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("start: " + (top() == null ? "" : top().getClass().getName() + " starts ")
                        + next.intent.getComponent().getClassName());
                open(next.intent);
            } else if (next != null) {
                System.out.println("start: the app asks the system for " + next.intent
                        + (next.intent.hasExtra(Intent.EXTRA_INTENT) ? " " + next.intent.getParcelableExtra(Intent.EXTRA_INTENT) : ""));
                pick(next);
            }
            closeFinished();
        } while (left > 0);
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // A toast is printed only when the count has grown since the last run.
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts && toast != null) System.out.println("start: toast: " + toast);
        toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
    }

    /**
     * The system's document picker: the user picks the next file of -Dstart.pick=path,... (a path of
     * the app's data folder or an absolute one; a folder stands for its newest file).
     */
    private static void pick(org.robolectric.shadows.ShadowActivity.IntentForResult request) {
        // A chooser is unwrapped to the intent it offers, whose action tells what is asked.
        Intent asked = Intent.ACTION_CHOOSER.equals(request.intent.getAction()) && request.intent.hasExtra(Intent.EXTRA_INTENT)
                ? request.intent.getParcelableExtra(Intent.EXTRA_INTENT) : request.intent;  // the chooser's files app
        String action = asked.getAction();
        // Only a request for a result (request code 0 or more) to open or get a document is
        // answered; other system requests get no result.
        if (request.requestCode < 0 || !Intent.ACTION_OPEN_DOCUMENT.equals(action) && !Intent.ACTION_GET_CONTENT.equals(action)) return;
        // No pick left: the picker is cancelled, as by back.
        if (picks.isEmpty()) {
            System.out.println("start: the user leaves the picker");
            shadowOf(top()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        String path = picks.remove(0);
        // A relative path is taken inside the app's data folder.
        File file = path.startsWith("/") ? new File(path) : new File(org.sollerel.BelraRo.config.AppConfig.getDirectory(""), path);
        File[] files = file.listFiles();
        // A folder stands for its newest file; a file, or an empty folder, stays as given.
        if (files != null && files.length > 0) {
            java.util.Arrays.sort(files, java.util.Comparator.comparingLong(File::lastModified));
            file = files[files.length - 1];
        }
        System.out.println("start: the user picks " + file);
        // The result is keyed by the intent that was asked for, the chooser too, as the activity
        // sent it.
        shadowOf(top()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(HostDocuments.uri(file)));
    }

    /** The system's documents provider that the picker hands the file through: a content URI with its name and size. */
    public static class HostDocuments extends android.content.ContentProvider {
        static final String AUTHORITY = "com.android.externalstorage.documents";

        static Uri uri(File file) {
            // The provider is registered on the first pick only; acquireContentProviderClient
            // answers null while none is.
            if (RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(AUTHORITY) == null) {
                Robolectric.setupContentProvider(HostDocuments.class, AUTHORITY);
            }
            // The URI path is the file's absolute path, which query, getType and openFile read
            // back.
            return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(uri.getPath());
            // Without a projection only the name and size are answered, as an openable document
            // gives them.
            String[] columns = projection != null ? projection
                    : new String[]{android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE};
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // The columns of the documents contract are filled from the file; any other column
                // is null.
                row[i] = columns[i].equals("_display_name") ? file.getName() : columns[i].equals("_size") ? (Object) file.length()
                        : columns[i].equals("mime_type") ? getType(uri) : columns[i].equals("last_modified") ? (Object) file.lastModified()
                        : columns[i].equals("document_id") ? file.getAbsolutePath() : columns[i].equals("flags") ? (Object) 0 : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The type follows from the file name, such as text/plain for .txt; an unknown one is
            // a plain byte stream.
            String type = java.net.URLConnection.guessContentTypeFromName(uri.getPath());
            return type != null ? type : "application/octet-stream";
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(new File(uri.getPath()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // The files that the user picks in turn, each taken off the list when picked.
    public static final java.util.List<String> picks = new java.util.ArrayList<>(
            java.util.Arrays.asList(System.getProperty("start.pick", "").split(",")));

    static {
        // Splitting an unset property gives one empty entry, which is removed so that the list
        // starts empty.
        picks.remove("");
    }

    private static Bitmap frameBitmap;

    /** The display draws a frame of the window, as a device does (scrolling views move on while drawn). */
    private static void frame(Activity activity) {
        View window = activity.getWindow().getDecorView();
        if (window.getWidth() <= 0 || window.getHeight() <= 0) return;
        // The bitmap is made again only when the window's size has changed.
        if (frameBitmap == null || frameBitmap.getWidth() != window.getWidth() || frameBitmap.getHeight() != window.getHeight()) {
            frameBitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Drawing each step runs what views do while drawn, such as moving on a scroll.
        window.draw(new Canvas(frameBitmap));
    }

    /** Starts the activity that the intent names on top of the others, as Android does (the one below pauses and stops). */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = stack.peekLast();
        // With CLEAR_TOP an activity of the same class in the stack is reused, and those above it
        // close.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                // The activities above it close without a result going back.
                if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.peekLast() != c) close(stack.peekLast(), false);
                    // The reused activity gets the intent through onNewIntent and shows again; a
                    // finishing one is not reused, and a new one is started.
                    c.newIntent(intent);
                    if (!c.get().isFinishing()) {
                        c.restart().resume();
                        return c.get();
                    }
                }
            }
            // Closing changed the top, so the one below is read again.
            below = stack.peekLast();
        }
        // The order is Android's: the one below pauses, the new one is created and resumed, then
        // the one below stops.
        if (below != null) below.pause();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.addLast(controller);
        startedBy.put(controller.get(), intent);
        controller.setup();
        optionsMenu(controller.get());
        // A finishing activity is not stopped here: closeFinished closes it.
        if (below != null && !below.get().isFinishing()) below.stop();
        return controller.get();
    }

    /** Closes the activities that finished; the one below the top one gets its result and shows again. */
    private static void closeFinished() {
        // A copy, because close removes from the stack while it is walked.
        for (ActivityController<? extends Activity> c : new java.util.ArrayList<>(stack)) {
            if (c.get().isFinishing() && stack.contains(c)) close(c, true);
        }
    }

    private static void close(ActivityController<? extends Activity> c, boolean result) {
        // Only the top activity is resumed, so only it pauses, and only its closing hands a result
        // down.
        boolean wasTop = stack.peekLast() == c;
        Activity activity = c.get();
        stack.remove(c);
        // An activity closed by CLEAR_TOP has not finished itself; finishing it first lets it be
        // destroyed as Android does.
        if (!activity.isFinishing()) activity.finish();
        if (wasTop) c.pause();
        ActivityController<? extends Activity> below = stack.peekLast();
        if (wasTop && below != null) {
            if (result) {
                // The result goes back with the intent that started the closed activity, its
                // request.
                shadowOf(below.get()).receiveResult(startedBy.get(activity), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            if (!below.get().isFinishing()) below.restart().resume();
        }
        // Stopped and destroyed only after the one below has shown again, as Android orders it.
        c.stop().destroy();
        startedBy.remove(activity);
        System.out.println("start: " + activity.getClass().getName() + " closed");
    }

    /**
     * A tap by the user, on what shows the text (or content description): in a popup menu or a
     * dialog over the screen, a view of the screen (a button, a list row, a tab, a preference;
     * the lists are scrolled to find it), or an item of the screen's options menu. "long:Text" is a
     * long press, "#back" the back key, "=Text" types the text into the text field with the focus,
     * "check:Text" taps the check box of the row that shows the text, "@X:Y" touches that point
     * of the window (in pixels), for a view that shows no text.
     */
    public static void tap(String text) throws Exception {
        Activity activity = top();
        boolean longPress = text.startsWith("long:");
        if (longPress) text = text.substring(5);
        // Robolectric keeps the latest dialog even once it has closed, so isShowing decides
        // whether it is over the screen.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        if (text.equals("#back")) {
            if (dialogShown) dialog.onBackPressed();
            else activity.onBackPressed();
            return;
        }
        // Only digits: "@120:340" is x 120, y 340 in window pixels.
        if (text.matches("@\\d+:\\d+")) {
            // a point of the screen, in pixels: for a view that shows no text
            String[] point = text.substring(1).split(":");
            touch(activity, Float.parseFloat(point[0]), Float.parseFloat(point[1]), longPress);
            return;
        }
        if (text.startsWith("check:")) {
            // the check box of the row that shows the text
            for (View view : views(dialogShown ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), View.class)) {
                if (!(view instanceof TextView) || !text.substring(6).equals(((TextView) view).getText().toString().trim())) continue;
                // Walks up from the text to the nearest parent that holds a check box, the text's
                // row.
                for (View row = view; row.getParent() instanceof ViewGroup; row = (View) row.getParent()) {
                    java.util.List<android.widget.CompoundButton> boxes = views(row, android.widget.CompoundButton.class);
                    if (!boxes.isEmpty()) {
                        press(boxes.get(0), text, false);
                        return;
                    }
                }
            }
            throw new IllegalStateException("no check box beside \"" + text.substring(6) + "\"");
        }
        if (text.startsWith("=")) {
            // typed into the text field that has the focus, else the first one, of the dialog or the screen
            java.util.List<android.widget.EditText> fields = views(dialogShown ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView(), android.widget.EditText.class);
            android.widget.EditText field = null;
            // The focused field wins; without one, the first field is taken.
            for (android.widget.EditText f : fields) if (field == null || f.hasFocus()) field = f;
            if (field == null) throw new IllegalStateException("no text field on the screen of " + activity.getClass().getName());
            field.setText(text.substring(1));
            return;
        }
        // A showing popup menu is looked at first, then a dialog, the screen, the options menu,
        // the texts drawn on the window and, last, the rows of the lists.
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            android.view.MenuItem item = menuItem(popup.getMenu(), text);
            if (item != null && !item.isEnabled()) {
                System.out.println("start: \"" + text + "\" is disabled");
                return;
            }
            if (item != null) {
                // The popup closes before its listener runs, as when the user picks an item.
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        if (dialogShown && click(dialog.getWindow().getDecorView(), text, longPress)) return;
        View root = activity.getWindow().getDecorView();
        if (click(root, text, longPress)) return;
        // the options menu: created once for the activity, as Android does, and prepared each time it opens
        androidx.appcompat.view.menu.MenuBuilder menu = optionsMenu(activity);
        // Android prepares the options menu each time it opens, so items can be shown, hidden or
        // disabled just before.
        activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        android.view.MenuItem item = menuItem(menu, text);
        if (item != null && !item.isEnabled()) {
            System.out.println("start: \"" + text + "\" is disabled");
            return;
        }
        if (item != null) {
            // Invoking an item sends it through the menu's callback, here to the activity's
            // onMenuItemSelected, as the action bar would.
            menu.setCallback(new androidx.appcompat.view.menu.MenuBuilder.Callback() {
                @Override
                public boolean onMenuItemSelected(androidx.appcompat.view.menu.MenuBuilder m, android.view.MenuItem i) {
                    return activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, i);
                }

                @Override
                public void onMenuModeChange(androidx.appcompat.view.menu.MenuBuilder m) {
                }
            });
            ((androidx.appcompat.view.menu.MenuItemImpl) item).invoke();
            return;
        }
        // Widgets draw their labels on a canvas, with no TextView to find.
        if (touchDrawn(activity, text, longPress)) return;
        // the lists of the screen, scrolled row by row
        for (View list : views(root, View.class)) {
            int count = list instanceof androidx.recyclerview.widget.RecyclerView
                    ? ((androidx.recyclerview.widget.RecyclerView) list).getAdapter() == null ? 0
                    : ((androidx.recyclerview.widget.RecyclerView) list).getAdapter().getItemCount()
                    : list instanceof android.widget.AbsListView ? ((android.widget.AbsListView) list).getCount() : 0;
            // A click may hide the list, which ends its scrolling.
            for (int position = 0; position < count && list.isShown(); position++) {
                if (list instanceof androidx.recyclerview.widget.RecyclerView) ((androidx.recyclerview.widget.RecyclerView) list).scrollToPosition(position);
                else ((android.widget.AbsListView) list).setSelection(position);
                // 50 ms let the list lay out the rows it scrolled to.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (click(list, text, longPress)) return;
            }
        }
        throw new IllegalStateException("nothing on the screen of " + activity.getClass().getName() + " shows \"" + text + "\"");
    }

    // Weak keys: a menu is dropped together with its activity.
    private static final Map<Activity, androidx.appcompat.view.menu.MenuBuilder> menus = new java.util.WeakHashMap<>();

    /** The activity's options menu, created when it is first shown, as Android does. */
    private static androidx.appcompat.view.menu.MenuBuilder optionsMenu(Activity activity) {
        androidx.appcompat.view.menu.MenuBuilder menu = menus.get(activity);
        if (menu == null) {
            menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
            activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
            menus.put(activity, menu);
        }
        return menu;
    }

    private static android.view.MenuItem menuItem(android.view.Menu menu, String text) {
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            // Titles match without regard to case; only visible items are found.
            if (item.isVisible() && item.getTitle() != null && text.equalsIgnoreCase(item.getTitle().toString())) return item;
            // Submenus are searched depth first, in the order of the items.
            if (item.hasSubMenu()) {
                android.view.MenuItem sub = menuItem(item.getSubMenu(), text);
                if (sub != null) return sub;
            }
        }
        return null;
    }

    /** Clicks the view under root that shows the text, as a finger does: its row, button or tab takes the tap. */
    private static boolean click(View root, String text, boolean longPress) {
        View found = null;
        for (View view : views(root, View.class)) {
            CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : null;
            CharSequence description = view.getContentDescription();
            // The text is trimmed for a match, and a content description is matched as it is.
            if (shown != null && text.equals(shown.toString().trim()) || description != null && text.equals(description.toString())) {
                // The first match is kept unless a later one takes taps.
                if (found == null) found = view;
                // a dialog's title and its button may show the same text: the finger goes to the one that takes taps
                if (view.isClickable()) {
                    found = view;
                    break;
                }
            }
        }
        if (found == null) return false;
        // A tap goes to the nearest parent that takes it, from the view up to the window's root.
        for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                // A disabled row, or one the list's adapter reports disabled, takes no click but
                // is reported.
                if (!view.isEnabled() || list.getAdapter() instanceof android.widget.ListAdapter
                        && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(position)) {
                    System.out.println("start: \"" + text + "\" is disabled");
                } else if (!longPress) {
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                }
                // The tap is taken even for a disabled row, so nothing else is tried.
                return true;
            }
            if (longPress ? view.isLongClickable() : view.isClickable()) return press(view, text, longPress);
        }
        // No parent takes the tap, so the view itself is pressed.
        return press(found, text, longPress);
    }

    /** Taps the view, as a finger does: a view that is not enabled takes no tap. */
    private static boolean press(View view, String text, boolean longPress) {
        if (!view.isEnabled()) System.out.println("start: \"" + text + "\" is disabled");
        else if (longPress) view.performLongClick();
        else view.performClick();
        // Even a disabled view counts as found, so no other target is tried for the text.
        return true;
    }

    /** The views under root that are shown, of the given type, in the order of the tree. */
    private static <T extends View> java.util.List<T> views(View root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        // A hidden view, or one outside the window, such as a row scrolled out, is skipped with
        // its whole subtree.
        if (!root.isShown() || !root.getGlobalVisibleRect(new android.graphics.Rect())) return found;
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), type));
        }
        return found;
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
            // With a dialog showing, the PNG is of the dialog's window rather than the screen's.
            root = dialog.getWindow().getDecorView().getRootView();
            printTexts(root, "  ");
        }
        writePng(root, png);
        System.out.println("start: PNG of the window in " + png.getAbsolutePath());
        // the ActiveLook debug device draws the glasses' screen into a bitmap of its own
        Bitmap glasses = TrackService.instance == null ? null : TrackService.getInfo().glassManager.getBitmap();
        if (glasses != null) {
            File file = new File(png.getPath().replaceFirst("(\\.png)?$", "-glasses.png"));
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                glasses.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("start: PNG of the glasses in " + file.getAbsolutePath());
        }
    }

    /** Whether the screen on top, or the dialog over it, shows the text. */
    public static boolean shows(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return shows(top().getWindow().getDecorView(), text)
                || dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    private static boolean shows(android.view.View view, String text) {
        // Only a VISIBLE view and its children count.
        if (view.getVisibility() != android.view.View.VISIBLE) return false;
        // Unlike click, the text must match untrimmed.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps each text in turn, each followed by 300 ms of the looper (the screen's answer). */
    public static void taps(String... texts) throws Exception {
        for (String text : texts) {
            tap(text);
            run(Duration.ofMillis(300));
        }
    }

    /** A test's start: no service or screen of an earlier test, the device prepared, past the first start and its prompt. */
    public static Application returningUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The lists are static, so the services and screens of an earlier test in this process are
        // forgotten.
        services.clear();
        stack.clear();
        prepareDevice(app, true, true);
        org.sollerel.BelraRo.config.AppConfig.firstStart.setValue(false);
        org.sollerel.BelraRo.config.AppConfig.showLivetrackPrompt.setValue(false);
        return app;
    }

    /**
     * The device the host stands for: it has an Android id, its shared storage is mounted; on request the manifest's
     * runtime permissions are granted (as `adb install -g`) and the app is exempt from battery
     * optimisation (as `dumpsys deviceidle whitelist +package`).
     */
    public static void prepareDevice(Application app, boolean grant, boolean whitelist) throws Exception {
        // the tracking of an earlier test in this process stops: its service would take this test's settings too
        if (TrackService.instance != null) TrackService.instance.stopTracking();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A fixed Android id, the same for each run.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        if (grant) {
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest requests none.
            if (requested != null) shadowOf(app).grantPermissions(requested);
        }
        if (whitelist) {
            shadowOf((android.os.PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE))
                    .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        }
    }

    private static long gpsStartTime, gpsStartUptime, lastGpsFix = -1;

    /**
     * The host's GPS (-Dstart.gps=LAT,LON,ALT[,TIME]): a fix at that position once a second, as the
     * device's own GPS gives it to the app; its time runs with the clock from TIME (ISO 8601, UTC;
     * a rolled-over time as a receiver gives it), else from the clock's.
     */
    private static void gpsFix() {
        String[] gps = System.getProperty("start.gps", "").split(",");
        // An unset property gives one field, fewer than three, and no fix; otherwise one fix a
        // second of uptime.
        if (gps.length < 3 || lastGpsFix >= 0 && SystemClock.uptimeMillis() - lastGpsFix < 1000) return;
        // The clock base is taken on the first fix only.
        if (lastGpsFix < 0) {
            gpsStartTime = gps.length > 3 ? java.time.Instant.parse(gps[3]).toEpochMilli() : System.currentTimeMillis();
            gpsStartUptime = SystemClock.uptimeMillis();
        }
        lastGpsFix = SystemClock.uptimeMillis();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(gps[0]));
        fix.setLongitude(Double.parseDouble(gps[1]));
        fix.setAltitude(Double.parseDouble(gps[2]));
        fix.setAccuracy(5);
        // The fix time runs on from the base with the uptime: two seconds of uptime after the
        // first fix it lies two seconds past TIME.
        fix.setTime(gpsStartTime + lastGpsFix - gpsStartUptime);
        // The elapsed realtime of now, so the fix counts as fresh.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Runs the main looper in steps of 100 ms, up to the given time, until done answers true; the
     * short pauses between the steps let the background threads that the main thread waits on work.
     */
    public static boolean runUntil(java.util.function.BooleanSupplier done, Duration max) throws InterruptedException {
        // The time counts looper time: five seconds are 50 steps of 100 ms, with only about 150 ms
        // of real sleeping.
        for (long left = max.toMillis(); left > 0 && !done.getAsBoolean(); left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(3);
        }
        // The condition is asked once more, so one that comes true in the last step still counts.
        return done.getAsBoolean();
    }

    private static Intent launchIntent(Application app) throws Exception {
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new IllegalStateException("the manifest names no LAUNCHER activity");
        } else {
            // A name beginning with "." is relative to the package: ".ui.MainActivity" becomes the
            // package name plus ".ui.MainActivity".
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        }
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) intent.setAction(action);
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            // A pair with no "=", or with nothing before it, is skipped; values are always
            // strings.
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return intent;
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
            // Off the main thread the binding is posted to it and reported as started right away.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Android creates the service and connects it on the main thread
                new Handler(Looper.getMainLooper()).post(() -> bindService(intent, connection, flags));
                return true;
            }
            Service service = service(intent);
            if (service != null) {
                // Robolectric then hands this service's onBind binder to the connection.
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                        intent, new ComponentName(service, service.getClass()), service.onBind(intent));
            }
            // The service has been created already, so the connection gets its binder.
            return super.bindService(intent, connection, flags);
        }

        @Implementation
        protected ComponentName startService(Intent intent) {
            ComponentName name = super.startService(intent);
            Service service = service(intent);
            if (service != null) {
                // Start ids count up from 1 for the whole context; each start reaches
                // onStartCommand later on the main thread.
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
            // A copy, since the caller may reuse its buffer.
            played.addLast(java.util.Arrays.copyOfRange(data, offset, offset + size));
            int rate = track.getSampleRate(), kept = 0;
            // Newest first: once more than a second's samples have been kept, the older chunks are
            // removed; with 2205-sample chunks at 22050 Hz, the 11 newest stay.
            for (java.util.Iterator<short[]> it = played.descendingIterator(); it.hasNext(); ) {
                short[] chunk = it.next();
                if (kept > rate) it.remove();
                kept += chunk.length;
            }
            try {
                // The write lasts as long as its samples play: 2205 samples at 22050 Hz take 100
                // ms.
                Thread.sleep(size * 1000L / rate);
            } catch (InterruptedException e) {
                // The interrupt is kept on the thread for the audio code to see.
                Thread.currentThread().interrupt();
            }
            // All samples count as written.
            return size;
        }
    }

    /**
     * The device's download manager: it downloads each request's URL to its destination (status,
     * sizes), then broadcasts ACTION_DOWNLOAD_COMPLETE to the app, opens the downloaded file and
     * deletes it with its download, as Android's does (Robolectric's only records the requests); its
     * query answers a cursor as Android's does, one that can be moved to any row and watched for
     * changes (Robolectric's can do neither).
     */
    @Implements(android.app.DownloadManager.class)
    public static class HostDownloads extends org.robolectric.shadows.ShadowDownloadManager {
        private static final String[] COLUMNS = {"_id", "title", "description", "uri", "local_uri", "local_filename",
                "status", "reason", "total_size", "bytes_so_far"};

        @Implementation
        protected long enqueue(android.app.DownloadManager.Request request) {
            long id = super.enqueue(request);
            ShadowRequest shadow = org.robolectric.shadow.api.Shadow.extract(request);
            // The request is running at once; the download itself runs on its own thread.
            shadow.setStatus(android.app.DownloadManager.STATUS_RUNNING);
            Application app = RuntimeEnvironment.getApplication();
            new Thread(() -> {
                try {
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(shadow.getUri().toString()).openConnection();
                    // Content-Length, or -1 when the server sends none.
                    shadow.setTotalSize(c.getContentLengthLong());
                    File file = new File(shadow.getDestination().getPath());
                    file.getParentFile().mkdirs();
                    try (java.io.InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                        // The bytes so far are those copied, which can differ from the announced
                        // size.
                        shadow.setBytesSoFar(in.transferTo(out));
                    }
                    shadow.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
                } catch (java.io.IOException e) {
                    // Any I/O failure, the connection's or the file's, marks the download failed.
                    shadow.setStatus(android.app.DownloadManager.STATUS_FAILED);
                }
                // The broadcast goes out on the main thread, to the app's package, with the
                // download's id, whether it succeeded or failed.
                new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .setPackage(app.getPackageName()).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id)));
            }, "HostDownload").start();
            return id;
        }

        @Implementation
        protected android.os.ParcelFileDescriptor openDownloadedFile(long id) throws java.io.FileNotFoundException {
            ShadowRequest shadow = org.robolectric.shadow.api.Shadow.extract(getRequest(id));
            return android.os.ParcelFileDescriptor.open(new File(shadow.getDestination().getPath()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Implementation
        protected int remove(long... ids) {
            for (long id : ids) {
                if (getRequest(id) == null) continue;
                ShadowRequest shadow = org.robolectric.shadow.api.Shadow.extract(getRequest(id));
                // The downloaded file is deleted before Robolectric forgets its request.
                if (shadow.getDestination() != null) new File(shadow.getDestination().getPath()).delete();
            }
            return super.remove(ids);
        }

        @Implementation
        protected android.database.Cursor query(android.app.DownloadManager.Query query) {
            android.database.Cursor rows = super.query(query);
            // The rows are copied into a MatrixCursor, which can move to any row and take content
            // observers.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(COLUMNS);
            while (rows.moveToNext()) {
                Object[] row = new Object[COLUMNS.length];
                for (int i = 0; i < COLUMNS.length; i++) {
                    int column = rows.getColumnIndex(COLUMNS[i]);
                    // A column that Robolectric's cursor lacks stays null.
                    if (column < 0) continue;
                    // status and reason are ints (Robolectric's cursor answers them only by getInt)
                    row[i] = i == 6 || i == 7 ? (Object) rows.getInt(column) : i == 0 || i >= 8 ? (Object) rows.getLong(column) : rows.getString(column);
                }
                cursor.addRow(row);
            }
            rows.close();
            return cursor;
        }
    }

    @SuppressWarnings("unchecked")
    private static Service service(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = intent.getComponent();
        // Only the app's own services are created by the host.
        if (name == null || !name.getPackageName().equals(app.getPackageName())) return null;
        try {
            app.getPackageManager().getServiceInfo(name, 0);  // only the services the manifest declares
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
        // One instance per service class, kept until it stops itself.
        ServiceController<? extends Service> controller = services.get(name.getClassName());
        if (controller == null) {
            try {
                // Created only; starting and binding it are up to the caller.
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
            // Destroyed and dropped from the map, so that a later start creates it anew.
            if (!shadowOf(entry.getValue().get()).isStoppedBySelf()) return false;
            entry.getValue().destroy();
            System.out.println("start: service " + entry.getKey() + " stopped");
            return true;
        });
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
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
        // At least 1 x 1 pixels, since a bitmap cannot be empty; a window that is not laid out yet
        // gives a 1-pixel PNG.
        int width = Math.max(1, root.getWidth()), height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        java.util.List<String> drawn = new java.util.ArrayList<>();
        for (Drawn text : draw(root, bitmap)) drawn.add(text.text);
        System.out.println("start: drawn on the window: " + String.join(" | ", drawn));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A text drawn on the window, and the middle of where it stands. */
    private static final class Drawn {
        final String text;
        final float x, y;

        Drawn(String text, float x, float y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

    /** Draws the window into the bitmap and answers the texts drawn, in window coordinates. */
    private static java.util.List<Drawn> draw(View root, Bitmap bitmap) {
        java.util.List<Drawn> drawn = new java.util.ArrayList<>();
        root.draw(new Canvas(bitmap) {
            private void add(String text, float x, float y, android.graphics.Paint paint) {
                if (text.trim().isEmpty()) return;
                float width = paint.measureText(text);
                // The middle follows the text's alignment: left-aligned 40-pixel text at x 10 is
                // centred at 30.
                float middle = paint.getTextAlign() == android.graphics.Paint.Align.LEFT ? x + width / 2
                        : paint.getTextAlign() == android.graphics.Paint.Align.RIGHT ? x - width / 2 : x;
                // A third of the text size above the baseline is taken as the text's middle: size
                // 30 at y 50 gives 40.
                float[] point = {middle, y - paint.getTextSize() / 3};
                // The canvas matrix maps the point to window coordinates, across the views'
                // offsets.
                getMatrix().mapPoints(point);
                drawn.add(new Drawn(text, point[0], point[1]));
            }

            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                add(text, x, y, paint);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, android.graphics.Paint paint) {
                add(text.subSequence(start, end).toString(), x, y, paint);
                super.drawText(text, start, end, x, y, paint);
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, android.graphics.Paint paint) {
                add(new String(text, index, count), x, y, paint);
                super.drawText(text, index, count, x, y, paint);
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                    float x, float y, boolean isRtl, android.graphics.Paint paint) {
                add(text.subSequence(start, end).toString(), x, y, paint);
                super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
            }
        });
        return drawn;
    }

    /** Touches the window where the text is drawn (a view that draws its own labels), as a finger does. */
    private static boolean touchDrawn(Activity activity, String text, boolean longPress) {
        View root = activity.getWindow().getDecorView();
        for (Drawn drawn : draw(root, Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888))) {
            // The first text drawn that matches, trimmed, is touched.
            if (!drawn.text.trim().equals(text)) continue;
            touch(activity, drawn.x, drawn.y, longPress);
            return true;
        }
        return false;
    }

    /** A finger's touch at a point of the window, held a second for a long press. */
    private static void touch(Activity activity, float x, float y, boolean longPress) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down a second for a long press and 50 ms for a tap, with the same down
        // time on both events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 1000 : 50));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
