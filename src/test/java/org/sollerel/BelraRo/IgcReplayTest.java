/*
 * Builds IGCReplayGPS on small temporary IGC files and checks the parsed fixes of a valid file and
 * the localized error for a text that is no IGC.
 */
package org.sollerel.BelraRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.sollerel.BelraRo.tracklog.TrackPoint;

/** The IGC replay source reads its file: the fixes of a valid file, the exception for a malformed one. */
@RunWith(RobolectricTestRunner.class)
public class IgcReplayTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private String write(String text) throws Exception {
        File file = File.createTempFile("replay", ".igc");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return file.getAbsolutePath();
    }

    @Test
    public void replayReadsTheFixesOfTheFile() throws Exception {
        // Each B record reads time 120000, latitude 46°12.345' N, longitude 13°54.321' E, A, then
        // 01500 and 01520; the test expects 01520 as altitude, 01500 as gpsAltitude and the two
        // fixes 1000 ms apart.
        String path = write("AXXX001\r\nHFDTE150723\r\n"
                + "B1200004612345N01354321EA0150001520\r\n"
                + "B1200014612350N01354330EA0150501525\r\n");
        TrackPoint[] points = new IGCReplayGPS(ctx, path).points;
        assertEquals(2, points.length);
        // TrackPoint.latitude holds the longitude, longitude the latitude
        assertEquals(13 + 54.321 / 60, points[0].latitude, 1e-6);
        // 46 + 12.345 / 60 = 46.20575: the degrees plus the minutes over 60.
        assertEquals(46 + 12.345 / 60, points[0].longitude, 1e-6);
        assertEquals(1520, points[0].altitude);
        assertEquals(1500, points[0].gpsAltitude);
        assertEquals(1000, points[1].timeMillis - points[0].timeMillis);
    }

    @Test
    public void malformedFileRaisesTheReplayException() throws Exception {
        String path = write("this is not a track log\n");
        IGCReplayGPS.IGCReadException e = assertThrows(IGCReplayGPS.IGCReadException.class,
                () -> new IGCReplayGPS(ctx, path));
        // The exception carries the app's localized errIGCReplayInvalidIGCFile text, so the check
        // compares against the resource, not a fixed English string.
        assertEquals(ctx.getString(R.string.errIGCReplayInvalidIGCFile), e.getMessage());
    }
}
