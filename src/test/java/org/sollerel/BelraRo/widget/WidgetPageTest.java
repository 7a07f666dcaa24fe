/*
 * Robolectric tests of how WidgetPage and BaseWidget load widgets from the bundled
 * layout_xcassistant JSON, where each entry gives a class name and the corners X1, Y1, X2, Y2 on a
 * 0 to 10000 scale. Corners are turned into cells of a ScreenMetrics grid, and a page saved with
 * toJson must load back to the same JSON. Two tests replay the IGC flight through a TrackService
 * and read what the widgets give from the static TrackService.fixProcessor; the others use a fresh
 * FixProcessor without fixes. Unknown classes are left out of a page, and a pro-only class loads
 * as WProFallback when no licence is set up.
 */
package org.sollerel.BelraRo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.sollerel.BelraRo.AltSource;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ReplayChainTest;
import org.sollerel.BelraRo.Start;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.ScreenMetrics;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.widget.w.WProFallback;

/** The page loader: widgets from the layout JSON at their grid places, saved back, showing the flight's values; unknown and pro-only widgets. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = Start.HostContext.class)
public class WidgetPageTest {
    /**
     * JUnit makes a new instance for each test, so these are built again each time and info starts
     * without fixes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ScreenMetrics grid = new ScreenMetrics(ctx, false);
    private final FixProcessor info = new FixProcessor();

    private JsonObject layout() throws Exception {
        // Parsed afresh at each call, so a test that changes the returned JSON leaves later calls
        // untouched; the reader and its resource stream close with the try.
        try (InputStreamReader in = new InputStreamReader(ctx.getResources().openRawResource(R.raw.layout_xcassistant))) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    public void pageLoadedFromJsonPlacesItsWidgetsOnTheGridAndSavesThemBack() throws Exception {
        JsonObject json = layout();
        WidgetPage page = WidgetPage.load(json, 0, info, grid, ctx);
        JsonArray widgets = json.getAsJsonArray("widgets");
        assertEquals(widgets.size(), page.widgets.length);
        for (int i = 0; i < widgets.size(); i++) {
            JsonObject in = widgets.get(i).getAsJsonObject();
            BaseWidget w = page.widgets[i];
            assertEquals(in.get("CLASS").getAsString(), w.getClass().getName());
            // The corner is scaled to grid cells and rounded to the nearest: X1 = 2500 on a
            // 10-cell grid gives (25000 + 5000) / 10000 = 3, while X1 = 2400 gives 29000 / 10000 =
            // 2.
            assertEquals((in.get("X1").getAsInt() * grid.gridWidth + 5000) / 10000, w.gridLeft);
            assertEquals((in.get("Y2").getAsInt() * grid.gridHeight + 5000) / 10000, w.gridBottom);
        }
        // what is saved loads to the same places and saves to the same JSON
        JsonObject saved = page.toJson();
        assertEquals(json.get("CLASS"), saved.get("CLASS"));
        // Saving the reloaded page gives the same JSON, so load and save are stable; only CLASS is
        // compared with the file itself.
        assertEquals(saved, WidgetPage.load(saved, 0, info, grid, ctx).toJson());
    }

    @Test
    public void valueWidgetsShowTheReplayedFlight() throws Exception {
        Start.prepareDevice(RuntimeEnvironment.getApplication(), false, false);
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(ReplayChainTest.flight().getAbsolutePath());
        // startCommand(0, 1) passes no flags and start id 1; the service reads the replay settings
        // written just above.
        TrackService service = Robolectric.buildService(TrackService.class).create().startCommand(0, 1).get();
        // fix 110: in the climb, 80 s after the takeoff; GPS altitude 1520 m - 30 m of glide + 51 s at 2 m/s
        for (int i = 0; i <= 110; i++) ReplayChainTest.replayTo(service.igcReplay, i);
        // Loaded with the static TrackService.fixProcessor rather than the field info, so the
        // widgets read the replayed fixes.
        WidgetPage page = WidgetPage.load(layout(), 0, TrackService.fixProcessor, grid, ctx);
        Map<String, String> shown = new HashMap<>();
        for (BaseWidget w : page.widgets) {
            if (w instanceof ValueWidget) {
                ColoredValue v = ((ValueWidget) w).getValue();
                // A widget without a value is recorded as null, which fails its assert by
                // mismatch.
                shown.put(w.getClass().getSimpleName(), v == null ? null : v.value.toString());
            } else if (w instanceof TextWidget) {
                shown.put(w.getClass().getSimpleName(), String.join(" ", ((TextWidget) w).getText().items));
            }
        }
        // 1520 − 30 + 51 × 2 = 1592 m.
        assertEquals("1592 m", shown.get("WAltitude"));
        assertEquals("2 m/s", shown.get("WVerticalSpeed"));
        // 80 s in the air is shown as hours and minutes, 0:01.
        assertEquals("0:01", shown.get("WAirTime"));
        // ground speed in the circle: 11.4 m/s
        assertEquals(41, Integer.parseInt(shown.get("WSpeed").replace(" km/h", "")), 2);
        // air speed: the ground speed give or take the 3 m/s wind (11 km/h), not the altitude
        JsonObject air = layout().getAsJsonArray("widgets").get(0).getAsJsonObject();
        air.addProperty("CLASS", "org.sollerel.BelraRo.widget.w.WAirSpeed");
        String airSpeed = ((ValueWidget) BaseWidget.load(air, TrackService.fixProcessor, grid, ctx)).getValue().value.toString();
        // 12 km/h either way covers the 11 km/h of wind, while a value near the altitude of 1592
        // would fail; the message gives the shown text.
        assertEquals(airSpeed, 41, Integer.parseInt(airSpeed.replace(" km/h", "")), 12);
        service.stopTracking();
    }

    @Test
    public void everyWidgetThatThePickerOffersDrawsDuringTheReplay() throws Exception {
        Start.services.clear();
        Start.prepareDevice(RuntimeEnvironment.getApplication(), true, true);
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(ReplayChainTest.flight().getAbsolutePath());
        org.sollerel.BelraRo.ui.MainActivity main = Robolectric.buildActivity(org.sollerel.BelraRo.ui.MainActivity.class).setup().get();
        Start.runUntil(() -> TrackService.instance != null && TrackService.instance.igcReplay != null, java.time.Duration.ofSeconds(5));
        // fix counts on from 100, so each widget is drawn on two fixes newer than those of the
        // widget before it.
        int fix = 100;
        for (int i = 0; i <= fix; i++) ReplayChainTest.replayTo(TrackService.instance.igcReplay, i);
        // One ARGB bitmap the size of the grid is reused for every draw; its pixels are not
        // checked, only that drawing logs no errors.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(grid.pixelWidth, grid.pixelHeight,
                android.graphics.Bitmap.Config.ARGB_8888);
        // Clears the log so the scan at the end sees only what this loop produced.
        org.robolectric.shadows.ShadowLog.clear();
        int drawn = 0;
        // The groups offered follow amIExtraUser(), so the types checked are those the picker
        // offers with the settings made above.
        for (WidgetSpec group : WidgetType.getGroups(AppConfig.amIExtraUser())) {
            for (WidgetType type : group.zones) {
                // as the page editor places it alone on a page and saves it; the flight screen loads it, draws it as the flight goes on
                BaseWidget w = type.createWidget(TrackService.fixProcessor, main.screen, main);
                org.junit.Assert.assertNotNull(type.widgetClass.getName(), w);
                w.centerGrid();
                WidgetPage page = main.pages.get(0);
                // Page 0 is replaced by this one widget, saved and loaded again, so what is drawn
                // and checked below is the reloaded widget, not w.
                page.widgets = new BaseWidget[]{w};
                AppConfig.savePages(main, main.screen, new java.util.ArrayList<>(java.util.List.of(page)), true);
                main.loadPages();
                for (int step = 0; step < 2; step++) {
                    ReplayChainTest.replayTo(TrackService.instance.igcReplay, ++fix);
                    // One second of main-looper time after each fix lets pending work run before
                    // the decor view is drawn.
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                    main.getWindow().getDecorView().draw(new android.graphics.Canvas(bitmap));
                }
                BaseWidget shown = main.pages.get(0).widgets[0];
                if (shown instanceof MapWidget) {
                    // the pilot is drawn well inside the map (at its middle, or beside the navigation target), not at its corner
                    geodesy.PlanarPoint at = TrackService.fixProcessor.getCurrentFix().geoZone;
                    // The current fix is projected into the map's own pixels and must fall between
                    // 5% and 95% of its width and height.
                    float x = ((MapWidget) shown).chartView.projectX(at), y = ((MapWidget) shown).chartView.projectY(at);
                    int width = shown.getWidth(), height = shown.getHeight();
                    assertTrue(x + "," + y + " in " + width + "x" + height,
                            x > width / 20f && x < width * 0.95f && y > height / 20f && y < height * 0.95f);
                }
                drawn++;
            }
        }
        TrackService.instance.stopTracking();
        // More than 50 types must have gone through the loop.
        assertTrue(drawn > 50);
        List<String> errors = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            // (the watchdog counts the test's jumps of the clock as a blocked main thread)
            if (item.type == android.util.Log.ERROR && item.tag.startsWith("BelraRo")
                    && !(item.throwable instanceof org.sollerel.BelraRo.diag.MainThreadBlockedException)) errors.add(item.msg + " " + item.throwable);
        }
        // Comparing the joined errors with an empty string makes a failure show all of them.
        assertEquals("", String.join("\n", errors));
    }

    @Test
    public void unknownWidgetClassIsLeftOutOfThePage() throws Exception {
        JsonObject json = layout();
        int count = json.getAsJsonArray("widgets").size();
        // deepCopy keeps the first entry as it was: renaming the same object and adding it again
        // would make both entries unknown, and the page would hold one widget fewer than count.
        JsonObject unknown = json.getAsJsonArray("widgets").get(0).getAsJsonObject().deepCopy();
        unknown.addProperty("CLASS", "org.sollerel.BelraRo.widget.w.WNoSuchWidget");
        json.getAsJsonArray("widgets").add(unknown);
        WidgetPage page = WidgetPage.load(json, 0, info, grid, ctx);
        // Same length as before the addition: the unknown entry is dropped, not replaced by a
        // placeholder.
        assertEquals(count, page.widgets.length);
    }

    @Test
    public void proOnlyWidgetWithoutLicenceShowsTheFallback() throws Exception {
        JsonObject widget = new JsonObject();
        widget.addProperty("CLASS", "org.sollerel.BelraRo.widget.w.WSunset");
        // Corners on the 0 to 10000 scale: half the width and a fifth of the height.
        widget.addProperty("X1", 0);
        widget.addProperty("Y1", 0);
        widget.addProperty("X2", 5000);
        widget.addProperty("Y2", 2000);
        // Loaded with the flightless info and no licence set up in this test, the pro-only WSunset
        // comes back as WProFallback.
        assertTrue(BaseWidget.load(widget, info, grid, ctx) instanceof WProFallback);
    }
}
