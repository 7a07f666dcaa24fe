package org.sollerel.BelraRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.events.DebugFlags;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.info.MeteoSource;
import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.info.QnhManager;

import weather.WeatherServer;

/**
 * With the GPS source set to IGC replay and a file chosen, TrackService replays the file into the
 * flight model: takeoff, climb, wind and landing follow the file, the vario tones follow the climb
 * rate, and the track log in Tracklogs/ holds the replayed fixes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.HostAudio.class)
public class ReplayChainTest {
    /**
     * The replayed flight, src/test/resources/flight.igc (also the README's example), one fix a
     * second: 30 s on the launch, 30 s gliding east at 10 m/s sinking 1 m/s, two circles of 60 m
     * radius climbing 2 m/s while a 3 m/s west wind drifts them east, 60 s gliding east, then 180 s
     * on the ground.
     */
    public static File flight() throws Exception {
        // The replay takes a file path, so the resource is copied out to a file first.
        File file = File.createTempFile("flight", ".igc");
        try (java.io.InputStream in = ReplayChainTest.class.getResourceAsStream("/flight.igc")) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @Test
    public void replayedFlightGivesFlightDataTonesAndTrackLog() throws Exception {
        Start.prepareDevice(RuntimeEnvironment.getApplication(), false, false);
        File file = flight();
        List<String> input = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.US_ASCII)) {
            // Only B records are fixes; they are what the track log must repeat.
            if (line.startsWith("B")) input.add(line);
        }
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(file.getAbsolutePath());
        AppConfig.varioSoundEnabled.setValue(true);

        // Flags 0 and start id 1, as the first start of the service.
        TrackService service = Robolectric.buildService(TrackService.class).create().startCommand(0, 1).get();
        IGCReplayGPS replay = service.igcReplay;
        assertNotNull(replay);
        FixProcessor info = TrackService.fixProcessor;
        // -1 stands for not yet seen.
        int takeoff = -1, landing = -1;
        double climb = Double.NaN, climbTone = Double.NaN, glideTone = Double.NaN;
        for (int i = 0; i < input.size(); i++) {
            replayTo(replay, i);
            if (takeoff < 0 && DebugFlags.isFlying) takeoff = i;
            if (takeoff >= 0 && landing < 0 && DebugFlags.isLanded()) landing = i;
            // Fix 110 lies in the circling climb, after 30 s on launch and a 30 s glide, and fix
            // 170 in the glide after it.
            if (i == 110) {
                climb = info.fixFilter.verticalSpeedOrZero(5000);
                climbTone = toneHeard();
            } else if (i == 170) {
                glideTone = toneHeard();
            }
        }
        // The first 30 fixes are on the launch, so fix 30 is the first that moves.
        assertEquals("takeoff at the first moving fix", 30, takeoff);
        // The glide ends at about fix 180, and 180 s on the ground follow it.
        assertTrue("landing after the glide ends: " + landing, landing > 180 && landing < 240);
        assertEquals(2.0, climb, 0.2);
        // the vario beeps at 660 Hz plus 660 Hz per 8 m/s of climb, and is silent in a 1 m/s glide
        assertEquals(660 + 2.0 / 8 * 660, climbTone, 30);
        assertEquals(0, glideTone, 0);
        PressureInfo wind = info.windEstimator.getWind();
        assertEquals(3.0, wind.speed, 1.5);
        // Wind direction is where the wind comes from: a wind drifting east comes from the west,
        // 270 degrees.
        assertEquals(270, wind.direction, 30);

        String log = service.tracklogWriter.filePath;
        service.stopTracking();
        assertEquals(AppConfig.getStorageDir("Tracklogs"), new File(log).getParentFile());
        Map<String, String> byTime = new HashMap<>();
        // Characters 1 to 6 of a B record are its time HHMMSS, and key the replayed records.
        for (String record : input) byTime.put(record.substring(1, 7), record);
        int written = 0;
        for (String line : Files.readAllLines(new File(log).toPath(), StandardCharsets.US_ASCII)) {
            if (!line.startsWith("B")) continue;
            // The first 35 characters are the whole fix: B, 6 of time, 8 of latitude, 9 of
            // longitude, the validity and two 5-digit altitudes; what the writer adds after them
            // is not compared.
            assertEquals(byTime.get(line.substring(1, 7)), line.substring(0, 35));
            written++;
        }
        // About 150 fixes lie between the takeoff and the landing, so at least that many must be
        // logged.
        assertTrue("B records from before the takeoff to the landing: " + written, written >= 150);
    }

    @Test
    public void qnhFromTheWeatherServerSetsTheAltitude() throws Exception {
        Start.prepareDevice(RuntimeEnvironment.getApplication(), false, false);
        File stations = File.createTempFile("stations", ".txt");
        // Two METAR stations and a model point; with METAR chosen, only the first two are
        // candidates.
        Files.write(stations.toPath(), ("metar;LJLJ;46.22;14.45;1021.0;2023-07-15T11:50:00Z\n"
                + "metar;EDDM;48.35;11.78;1005.0;2023-07-15T11:50:00Z\n"
                + "place;model;46.2;13.9;1018.0;2023-07-15T12:00:00Z\n").getBytes(StandardCharsets.UTF_8));
        WeatherServer server = new WeatherServer(stations.toPath());
        // Port 0 lets the server choose a free port, and start answers it.
        AppConfig.weatherApiUrlSetting.setValue("http://localhost:" + server.start(0) + "/");
        AppConfig.qnhAutoFetch.setValue(true);
        AppConfig.qnhNetworkType.setValue(MeteoSource.METAR);
        File file = flight();
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(file.getAbsolutePath());
        try {
            TrackService service = Robolectric.buildService(TrackService.class).create().startCommand(0, 1).get();
            for (int i = 0; i < 5; i++) replayTo(service.igcReplay, i);
            double pressure = TrackService.fixProcessor.getPressurePa();
            // The altitude of the same pressure under the QNH in use before the fetch.
            double before = QnhManager.pressureAltitude(QnhManager.currentPressurePa(), pressure);
            // the updater looks for a fix every 5 s, then asks the server for the nearest METAR
            for (int wait = 0; wait < 150 && AppConfig.qnhStationName.get().isEmpty(); wait++) Thread.sleep(100);
            // Up to 150 waits of 100 ms, 15 s, for the updater's fix check and its request.
            assertEquals("LJLJ", AppConfig.qnhStationName.get());
            // The station's 1021.0 hPa is 102100 Pa.
            assertEquals(102100, QnhManager.currentPressurePa(), 1);
            double after = QnhManager.pressureAltitude(QnhManager.currentPressurePa(), pressure);
            assertEquals(QnhManager.pressureAltitude(102100, pressure), after, 0.01);
            // A higher QNH raises the pressure altitude of a given pressure by roughly 8 m per
            // hPa.
            assertTrue("a higher QNH puts the same pressure higher: " + before + " -> " + after, after > before + 50);
            service.stopTracking();
        } finally {
            // The server stops even when an assertion fails.
            server.stop();
        }
    }

    /** Runs the clock to the time of fix i and lets the replay hand it over. */
    public static void replayTo(IGCReplayGPS replay, int i) throws InterruptedException {
        // The time of fix i, counted from the replay's baseRealtime, minus the time that has
        // already run since then; a fix already due gives 0.
        long due = replay.points[i].timeMillis - (SystemClock.elapsedRealtime() - replay.baseRealtime);
        // Running the main looper for that time also moves Robolectric's SystemClock on to the
        // fix's time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, due)));
        // The replay thread waits on the replay object; it is woken so that it looks at the clock
        // again.
        synchronized (replay) {
            replay.notifyAll();
        }
        // Waits in real time until the replay thread has handed over fix i.
        while (true) {
            synchronized (replay) {
                if (replay.currentIndex >= i) break;
            }
            Thread.sleep(1);
        }
        // The fix that the replay posted to the main thread is processed there before the test
        // reads the flight model.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The frequency of the last tone that the vario plays within 1.5 s from now, 0 for silence. */
    public static double toneHeard() throws InterruptedException {
        // HostAudio keeps one second of samples, so the tone heard is taken only from what is
        // written after this clear.
        Start.HostAudio.played.clear();
        // HostAudio plays in real time, so 1.5 s of real time must pass for samples to be written.
        Thread.sleep(1500);
        double heard = 0;
        for (short[] chunk : Start.HostAudio.played) {
            int crossings = 0;
            for (int k = 1; k < chunk.length; k++) {
                // A sign change between two samples is one zero crossing; a sine has two per
                // period.
                if (chunk[k - 1] < 0 != chunk[k] < 0) crossings++;
            }
            // At 22050 samples a second, a 2205-sample chunk with 165 crossings lasts 0.1 s and
            // gives 82.5 periods, 825 Hz; chunks without crossings, silence, leave the last tone
            // as it is.
            if (crossings > 0) heard = crossings / 2.0 / (chunk.length / 22050.0);
        }
        return heard;
    }
}
