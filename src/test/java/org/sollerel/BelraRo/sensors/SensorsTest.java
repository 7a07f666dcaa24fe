/*
 * Robolectric tests that feed TrackService from a UDP source added through the sensors page, a TCP
 * client, the internal GPS with its NMEA, and a shadowed internal barometer, then read the result
 * back from its FixProcessor. The helpers nmea, vario and lines build NMEA and LK8EX1 lines and
 * push them into whatever sink a test gives, and assertFedByTheVario checks position, pressure and
 * climb after a given step. device() sets up a returning user before each test, and stop() ends
 * any tracking still running after it.
 */
package org.sollerel.BelraRo.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.Start;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.ui.MainActivity;

/** The sensors page and the network and internal sensors that TrackService starts from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.HostContext.class)
public class SensorsTest {
    private Application app;

    @Before
    public void device() throws Exception {
        app = Start.returningUser();
    }

    @After
    public void stop() {
        if (TrackService.instance != null) TrackService.instance.stopTracking();
    }

    /** An NMEA sentence with its checksum. */
    static String nmea(String body) {
        // The checksum XORs every character of the body, leaving out the '$' and '*', and prints
        // it as two uppercase hex digits; body "A" gives 0x41, so "$A*41".
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return String.format(Locale.ROOT, "$%s*%02X", body, sum);
    }

    /**
     * A vario's lines from step from on, one set every 250 ms for 5 s: its position moving north at a
     * constant GPS altitude, and its pressure falling 3 Pa a step (12 Pa/s: about 1 m/s of climb at 90 kPa).
     */
    static void vario(int from, Consumer<String> send) throws Exception {
        // Runs 20 steps, from..from+19, one set per 250 ms, so 5 s in all. The latitude's three
        // digits hold i*10 only while i stays below 100; the tests reach 39.
        for (int i = from; i < from + 20; i++) {
            // The time is read at each step, so every set carries the current UTC time.
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            String time = String.format(Locale.ROOT, "%1$tH%1$tM%1$tS.%1$tL", now);
            String date = String.format(Locale.ROOT, "%1$td%1$tm%1$ty", now);
            String lat = String.format(Locale.ROOT, "4600.%03d", i * 10);
            send.accept(nmea("GPGGA," + time + "," + lat + ",N,00700.000,E,1,08,0.9,1000.0,M,48.0,M,,"));
            send.accept(nmea("GPRMC," + time + ",A," + lat + ",N,00700.000,E,20.0,0.0," + date + ",,,A"));
            send.accept(nmea("LK8EX1," + (90000 - 3 * i) + ",99999,999,20,999"));
            // Advances the main looper's simulated clock and also sleeps in real time, because the
            // network readers run on their own threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
        }
    }

    /** Each line written to a device's stream as it comes. */
    static Consumer<String> lines(OutputStream out) {
        return line -> {
            try {
                // Each line ends in CRLF and is flushed at once, so the device's reader gets it
                // within its step.
                out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                // Consumer.accept cannot throw checked exceptions, so the IOException is rethrown
                // unchecked.
                throw new UncheckedIOException(e);
            }
        };
    }

    /** The flight model has the vario's position and pressure of the step last, and the climb from the pressure alone. */
    static void assertFedByTheVario(FixProcessor info, int last) {
        SensorsLocation fix = info.getLocation();
        assertNotNull(fix);
        // Step 19 sent "4600.190", which is 0.19 minutes past 46°: 46 + 0.19/60 ≈ 46.003167.
        assertEquals(46 + last * 0.01 / 60, fix.coord.lat, 1e-6);
        assertEquals(7.0, fix.coord.lon, 1e-6);
        // Step 19 sent 90000 - 57 = 89943 Pa. The 30 Pa tolerance leaves room for the flight
        // model's filtering.
        assertEquals(90000 - 3 * last, info.getPressurePa(), 30);
        // The GPS altitude stays at 1000.0 m, so any climb can only come from the pressure falling
        // 12 Pa/s.
        assertEquals(1.0, info.fixFilter.verticalSpeedOrZero(2000), 0.3);
    }

    @Test
    public void udpSourceAddedInTheSensorsPageFeedsTheFlightModel() throws Exception {
        Start.open(new Intent(app, MainActivity.class));
        int port;
        // Port 0 lets the OS pick a free port. The socket is closed again so TrackService's
        // listener can bind that port.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        // added, then its port set in its settings dialog
        Start.taps("Settings", "Sensors", "Add sensor", "UDP server", "UDP server", "=" + port, "Save");
        List<SensorConfig> sensors = AppConfig.sensors.get().getSensors();
        // The sensor just added is the last in the list.
        SensorConfig added = sensors.get(sensors.size() - 1);
        assertTrue(added.toString(), added instanceof SensorConfig.NetworkConnectionUdpConfig);
        assertEquals(port, ((SensorConfig.NetworkConnectionUdpConfig) added).getPort());
        // TrackService started its listener: the datagrams sent to its port reach the flight model
        try (DatagramSocket out = new DatagramSocket()) {
            vario(0, line -> {
                byte[] bytes = (line + "\r\n").getBytes(StandardCharsets.US_ASCII);
                try {
                    out.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
        assertFedByTheVario(TrackService.fixProcessor, 19);
    }

    @Test
    public void tcpClientReadsItsServerDropsBadChecksumsAndConnectsAgain() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // The 10 s accept timeout makes the test fail instead of hanging if the client never
            // connects.
            server.setSoTimeout(10000);
            AppConfig.sensors.setValue(new SensorCollection(List.of(new SensorConfig.InternalDeviceConfig(),
                    new SensorConfig.NetworkConnectionTcpConfig(server.getLocalPort(), "localhost",
                            new HashSet<>(SensorFilter.defaultFilter), false, SensorConfig.BARO_DEFAULT_LP_FILTER))));
            // Starting the service makes TrackService read the sensors set just above and open the
            // TCP client to the server.
            Robolectric.buildService(TrackService.class).create().startCommand(0, 1);
            FixProcessor info = TrackService.fixProcessor;
            try (Socket device = server.accept()) {
                Consumer<String> out = lines(device.getOutputStream());
                vario(0, out);
                // Gives the reader time to take in the last lines before the checks.
                Thread.sleep(300);
                assertFedByTheVario(info, 19);
                // a sentence whose checksum does not match is dropped
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                String bad = nmea(String.format(Locale.ROOT, "GPRMC,%1$tH%1$tM%1$tS.%1$tL,A,4700.000,N,00800.000,E,20.0,0.0,%1$td%1$tm%1$ty,,,A", now));
                // The body moves to 47° N, 8° E, but its checksum is overwritten with "00".
                out.accept(bad.substring(0, bad.length() - 2) + "00");
                Thread.sleep(300);
                // The latitude still at 46° shows the bad sentence was not applied.
                assertEquals(46.0, info.getLocation().coord.lat, 0.01);
            }
            // the device closed the connection: the client connects again and reads on
            try (Socket device = server.accept()) {
                // Steps 20..39 continue the track and the pressure fall, so the checks at step 39
                // expect 46 + 0.39/60 and 89883 Pa.
                vario(20, lines(device.getOutputStream()));
                Thread.sleep(300);
                assertFedByTheVario(info, 39);
            }
        }
    }

    @Test
    public void internalGpsShiftsRolledOverTimesAndItsNmeaGivesTheGeoid() throws Exception {
        AppConfig.internalGpsNmea.setValue(true);
        TrackService service = Robolectric.buildService(TrackService.class).create().startCommand(0, 1).get();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // This GGA reports 09 satellites and a geoid separation of 47.5 m, which the checks below
        // read back.
        shadowOf(lm).simulateNmeaMessage(nmea("GPGGA,120000.00,4600.000,N,00700.000,E,1,09,0.9,1000.0,M,47.5,M,,"), 0);
        // a GPS with the week rollover bug reports 1024 weeks too early
        long real = 1689422400000L; // 2023-07-15 12:00 UTC
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(46.0);
        location.setLongitude(7.0);
        location.setAltitude(1000);
        // 1024 weeks is 1024 × 604800000 = 619315200000 ms. The long literal keeps the product
        // from overflowing int.
        location.setTime(real - 1024L * 7 * 24 * 3600 * 1000);
        shadowOf(lm).simulateLocation(location);
        // Runs the queued main-looper work so the location reaches TrackService.
        shadowOf(Looper.getMainLooper()).idle();
        // The fix time must equal the real time, so the 1024 weeks have been added back.
        assertEquals(real, TrackService.fixProcessor.getLocation().time);
        assertEquals(47.5, FixProcessor.geoid.separation(7.0, 46.0), 0);
        assertEquals(9, TrackService.locationSource.satellites);
        service.stopTracking();
    }

    @Test
    public void internalBarometerSkipsItsFirstSamplesThenGivesPressureAndClimb() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A shadow pressure sensor is registered so the internal device has a barometer to listen
        // to.
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sm).addSensor(barometer);
        HashSet<SensorFilter> filters = new HashSet<>(List.of(SensorFilter.GPS, SensorFilter.BARO));
        AppConfig.sensors.setValue(new SensorCollection(List.of(
                new SensorConfig.InternalDeviceConfig(false, SensorConfig.BARO_DEFAULT_LP_FILTER, filters))));
        Robolectric.buildService(TrackService.class).create().startCommand(0, 1);
        FixProcessor info = TrackService.fixProcessor;
        // 50 ms apart, the first 40 samples after the start are dropped (2 s)
        for (int i = 0; i < 40; i++) {
            // The readings stay at a constant 900 hPa during the skipped window, so none of them
            // may reach the pressure.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(barometer).setValues(new float[]{900.0f}).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // No pressure yet: every one of the first 40 samples was dropped.
        assertNull(info.getPressurePa());
        // then 5 s of samples in hPa, falling 0.12 hPa a second (about 1 m/s of climb)
        for (int i = 0; i < 100; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(barometer).setValues(new float[]{900.0f - 0.006f * i}).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The last sample is 900 - 0.006 × 99 = 899.406 hPa, which is 89940.6 Pa and rounds to
        // 89941.
        assertEquals(89941, info.getPressurePa(), 30);
        assertEquals(1.0, info.fixFilter.verticalSpeedOrZero(2000), 0.3);
    }
}
