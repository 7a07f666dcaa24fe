package org.sollerel.BelraRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.sollerel.BelraRo.config.AppConfig;

/** With the GPS source set to IGC replay, TrackService replays the file into the flight model. */
@RunWith(RobolectricTestRunner.class)
public class ReplayChainTest {
    @Test
    public void replayFeedsTheFlightModel() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Start.prepareDevice(RuntimeEnvironment.getApplication(), false, false);
        StringBuilder igc = new StringBuilder("AXXX001\r\nHFDTE150723\r\n");
        for (int s = 0; s < 90; s++) {
            // 20 s on the launch, then 10 m/s to the east, climbing 1 m/s
            int moving = Math.max(0, s - 20);
            double lonMin = 54.321 + moving * 10.0 / (1852.0 * 60 * Math.cos(Math.toRadians(46.2))) * 60;
            int alt = 1500 + moving;
            igc.append(String.format(Locale.ROOT, "B12%02d%02d4612345N013%05dEA%05d%05d\r\n",
                    s / 60, s % 60, Math.round(lonMin * 1000), alt, alt + 20));
        }
        File file = File.createTempFile("replay", ".igc");
        Files.write(file.toPath(), igc.toString().getBytes(StandardCharsets.US_ASCII));
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(file.getAbsolutePath());

        Robolectric.buildService(TrackService.class).create().startCommand(0, 1);
        Start.runUntil(() -> TrackService.fixProcessor.getLocation() != null, Duration.ofSeconds(30));
        SensorsLocation fix = TrackService.fixProcessor.getLocation();
        assertNotNull(fix);
        assertEquals(46 + 12.345 / 60, fix.coord.lat, 1e-4);
        assertEquals(13 + 54.321 / 60, fix.coord.lon, 1e-3);
    }
}
