package org.sollerel.BelraRo.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Parcelable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import android_serialport_api.SerialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import org.sollerel.BelraRo.Start;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.info.SensorInfo;
import org.sollerel.BelraRo.info.SensorStates;
import org.sollerel.BelraRo.live.FlarmRegistry;
import org.sollerel.BelraRo.ui.MainActivity;

/**
 * The serial devices: a USB vario added on the sensors page (recognised by its VID:PID, opened once the
 * user grants it, its NMEA read into the flight model) and the device's built-in FANET/FLARM module
 * on its serial port (initialised, its traffic put in the FLARM registry).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Start.HostContext.class, SerialSensorTest.PermissionDialog.class, SerialSensorTest.Cable.class})
public class SerialSensorTest {
    private Application app;
    private UsbManager usb;

    /** The system's USB permission dialog: it answers the app's request as the user has (ShadowUsbManager's permission). */
    @Implements(UsbManager.class)
    public static class PermissionDialog extends ShadowUsbManager {
        /**
         * Written where the app asks and read by the test while the readers run. It is cleared
         * before each test.
         */
        static final List<UsbDevice> asked = new CopyOnWriteArrayList<>();

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) throws PendingIntent.CanceledException {
            asked.add(device);
            // Answers at once through the app's PendingIntent. The grant is whatever
            // ShadowUsbManager holds for the device, and addOrUpdateUsbDevice(device, true) grants
            // it.
            pi.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, hasPermission(device)));
        }
    }

    /**
     * The vario's end of the cable: a bulk IN transfer takes the bytes the vario has sent, at most a
     * packet, or times out (ShadowUsbDeviceConnection's bulkTransfer only takes bytes out); the baud
     * rate of the CDC line coding set is kept.
     */
    @Implements(UsbDeviceConnection.class)
    public static class Cable extends ShadowUsbDeviceConnection {
        /**
         * A deque, so the unread rest of a packet can go back to the front. It is static, so the
         * test reaches whichever connection the reader opened.
         */
        static final LinkedBlockingDeque<byte[]> sent = new LinkedBlockingDeque<>();
        static volatile int baud;

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            // SET_LINE_CODING: the baud rate, 4 bytes little-endian
            if (requestType == 0x21 && request == 0x20) baud = java.nio.ByteBuffer.wrap(buffer).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
            // Every control transfer reports all of its bytes as transferred.
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // OUT transfers, the bytes the app sends, keep ShadowUsbDeviceConnection's behaviour.
            if (endpoint.getDirection() != UsbConstants.USB_DIR_IN) return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
            try {
                // Waits up to the reader's timeout for the next packet. It returns -1 when none
                // came, like a failed transfer.
                byte[] bytes = sent.pollFirst(timeout, TimeUnit.MILLISECONDS);
                if (bytes == null) return -1;
                int n = Math.min(length, bytes.length);
                System.arraycopy(bytes, 0, buffer, offset, n);
                // A packet longer than the buffer is read in parts and in order. For example, 100
                // bytes into a 64-byte buffer leave 36 bytes at the front for the next read.
                if (n < bytes.length) sent.offerFirst(java.util.Arrays.copyOfRange(bytes, n, bytes.length));
                return n;
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the reader's thread still sees it.
                Thread.currentThread().interrupt();
                return -1;
            }
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Both overloads share the one queue, whichever one the reader calls.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    @Before
    public void device() throws Exception {
        app = Start.returningUser();
        usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The shadows keep their state in static fields, so it is reset before each test.
        PermissionDialog.asked.clear();
        Cable.sent.clear();
        Cable.baud = 0;
        // the pressure altitude with the QNH set (1013 hPa), not adjusted to the GPS altitude on the ground
        AppConfig.qnhAutoAdjust.setValue(false);
    }

    @After
    public void stop() {
        if (TrackService.instance != null) TrackService.instance.stopTracking();
        // Removes the port wiring, so a later test opens none of this test's files.
        SerialPort.wired.clear();
    }

    /** A USB device of one CDC data interface with a bulk IN and a bulk OUT endpoint. */
    private static UsbDevice usbDevice(String name, int vendorId, int productId) {
        // 0x81 is endpoint 1 IN (bit 7 set) and 0x02 is endpoint 2 OUT. Both are bulk endpoints
        // with 64-byte packets.
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{data});
        return new UsbDevice.Builder(name, vendorId, productId, UsbConstants.USB_CLASS_COMM, 0, 0, "maker", "product", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(IUsbSerialReader.Stub.asInterface(new Binder()));
    }

    /** Runs the program in real time (its readers' threads wait in real time) until done, at most the given seconds. */
    private static boolean waitFor(Callable<Boolean> done, int seconds) throws Exception {
        // The loop steps the program 200 ms at a time. done is checked once more after the
        // deadline, so the result is the last state.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.call() && System.currentTimeMillis() < end; )
            Start.run(Duration.ofMillis(200));
        return done.call();
    }

    private static boolean connected(ConnectionType type) {
        SensorInfo link = TrackService.fixProcessor.cache.get(type);
        return link != null && link.state == SensorStates.CONNECTED;
    }

    /** The flight screen, then the USB sensor added as the user does: Settings, Sensors, Add sensor, USB. */
    private void chooseUsb() throws Exception {
        Start.open(new Intent(app, MainActivity.class));
        Start.taps("Settings", "Sensors", "Add sensor", "USB");
        assertTrue(AppConfig.sensors.get().getSensors().stream().anyMatch(s -> s instanceof SensorConfig.UsbConfig));
    }

    @Test
    public void usbDeviceOfKnownVidPidIsOpenedWhilePluggedInAndAnUnknownOneIsNot() throws Exception {
        // a mouse (046d:c077) plugged in
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 0x046d, 0xc077), true);
        chooseUsb();
        // Gives the scanner a second to see the mouse and ask nothing.
        Start.run(Duration.ofSeconds(1));
        assertEquals("no permission asked for an unknown device", List.of(), PermissionDialog.asked);
        // an XC Tracer (16c0:0483) plugged in, and granted by the user
        UsbDevice vario = usbDevice("/dev/bus/usb/001/003", 0x16c0, 0x0483);
        shadowOf(usb).addOrUpdateUsbDevice(vario, true);
        assertTrue(waitFor(() -> !PermissionDialog.asked.isEmpty(), 5));
        assertEquals(List.of(vario), PermissionDialog.asked);
        assertTrue("its reader has opened it", waitFor(() -> connected(ConnectionType.TYPE_USB), 3));
        // unplugged, its reader lets it go and the scanner looks again; plugged in again, it is opened again
        shadowOf(usb).removeUsbDevice(vario);
        assertTrue(waitFor(() -> !connected(ConnectionType.TYPE_USB), 3));
        shadowOf(usb).addOrUpdateUsbDevice(vario, true);
        assertTrue(waitFor(() -> connected(ConnectionType.TYPE_USB), 5));
        // Each time the device is plugged in, permission is asked again.
        assertEquals(List.of(vario, vario), PermissionDialog.asked);
    }

    @Test
    public void usbVarioGivesPositionPressureAltitudeAndVario() throws Exception {
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/004", 0x16c0, 0x0483), true);
        // a USB sensor at 57600 baud, as its settings dialog on the sensors page saves it
        AppConfig.sensors.setValue(new SensorCollection(List.of(new SensorConfig.UsbConfig(57600,
                new HashSet<>(SensorFilter.defaultFilter), false, SensorConfig.BARO_DEFAULT_LP_FILTER))));
        Start.open(new Intent(app, MainActivity.class));
        assertTrue(waitFor(() -> connected(ConnectionType.TYPE_USB), 5));
        // The reader sent the saved baud rate as the line coding.
        assertEquals(57600, Cable.baud);
        // the vario's lines of a 2 m/s climb through the cable, as the SPP vario's
        BluetoothSensorTest.climb(lines -> Cable.sent.add(lines.getBytes(StandardCharsets.US_ASCII)));
        BluetoothSensorTest.assertFlightData();
    }

    @Test
    public void fanetModuleIsInitialisedAndItsTrafficListed() throws Exception {
        // the module's serial port: what it sends is read from one file, what it is sent goes to the other
        File fromModule = File.createTempFile("ttyMT2", ".out"), toModule = File.createTempFile("ttyMT2", ".in");
        // Opening /dev/ttyMT2 reads from the first file and writes to the second. The wiring is
        // cleared after the test.
        SerialPort.wired.put("/dev/ttyMT2", new File[]{fromModule, toModule});
        AppConfig.fanetName.setValue("Anna");
        AppConfig.sensors.setValue(new SensorCollection(List.of(new SensorConfig.InternalDeviceConfig(false,
                SensorConfig.BARO_DEFAULT_LP_FILTER, new HashSet<>(List.of(SensorFilter.GPS, SensorFilter.FLARM))))));
        Start.open(new Intent(app, MainActivity.class));
        // the module answers each command as a FANET+ module does
        Map<String, String> answers = Map.of("#DGV", "#DGV build-201909101044", "#FNA", "#FNA 11,2233", "#FNC", "#FNR OK",
                "#DGP", "#DGR OK", "#FAP", "#FAR OK", "#FAX", "#FAX 119,11,31", "#DGL", "#DGR OK", "#FNM", "#FNR OK");
        List<String> received = new ArrayList<>();
        assertTrue(waitFor(() -> {
            // Reads the whole file each time and handles only the lines after those already seen.
            List<String> lines = Files.readAllLines(toModule.toPath());
            for (String line : lines.subList(received.size(), lines.size())) {
                received.add(line);
                // The first four characters pick the answer, so every line sent to the module must
                // be at least four characters long. #FNT gets no answer.
                String answer = answers.get(line.substring(0, 4));
                if (answer != null) Files.writeString(fromModule.toPath(), answer + "\n", StandardOpenOption.APPEND);
            }
            // Nine commands, the last of them being #FNT.
            return received.size() >= 9;
        }, 10));
        assertEquals(List.of("#DGV", "#FNA", "#FNC 2,1", "#DGP 1", "#FAP 1", "#FAX", "#DGL 868,12", "#FNM 1",
                "#FNT 2,00,0000,1,0,4,416e6e61"), received);
        // "#FNA 11,2233" gives the radio id 112233, with its two fields joined.
        assertEquals("112233", TrackService.fixProcessor.cache.get(ConnectionType.TYPE_SERIAL_FANET).flarmRadioId);
        assertEquals("2019-12-31", AppConfig.fanetFirmwareDate.get());
        // a paraglider heard on FANET (tracking and name) and a glider's FLARM object
        Files.writeString(fromModule.toPath(), "#FNF 1,a5b,1,0,1,b,2ed9419af409dc95487640\n"
                + "#FNF 1,a5b,1,0,2,4,4265726e64\n#FAO 0,DD8F12,1,1,46.25,14.02,1800,25.3,1.5\n", StandardOpenOption.APPEND);
        FlarmRegistry traffic = TrackService.fixProcessor.liveUpdater;
        assertTrue(waitFor(() -> {
            // The reader's thread fills the registry, so the registry is read under its lock.
            synchronized (traffic) {
                // The two #FNF lines for a5b, the tracking one and the name one, make the single
                // pilot 010A5B.
                return traffic.pilots.size() == 2 && "Bernd".equals(traffic.getName("010A5B"));
            }
        }, 5));
        // Index 0 is the pilot heard first on FANET, and index 1 is the glider.
        FlarmRegistry.Pilot paraglider = traffic.pilots.get(0), glider = traffic.pilots.get(1);
        // id, latitude, longitude, altitude (m), speed (m/s), climb (m/s), FLARM aircraft type (7 paraglider, 1 glider)
        assertEquals("010A5B 46.3000 14.0000 1500 10.00 -1.00 7", String.format(Locale.ROOT, "%s %.4f %.4f %.0f %.2f %.2f %d",
                paraglider.flarmId, paraglider.position.lat, paraglider.position.lon, paraglider.altitude, paraglider.speed,
                paraglider.climb, paraglider.aircraftType));
        assertEquals("1DD8F12 46.2500 14.0200 25.30 1.50 1", String.format(Locale.ROOT, "%s %.4f %.4f %.2f %.2f %d",
                glider.flarmId, glider.position.lat, glider.position.lon, glider.speed, glider.climb, glider.aircraftType));
        // a second glider's line that the module's port delivers in two reads
        Files.writeString(fromModule.toPath(), "#FAO 0,DD8F13,1,1,46.26,", StandardOpenOption.APPEND);
        Start.run(Duration.ofMillis(500));
        Files.writeString(fromModule.toPath(), "14.03,1700,22.0,0.5\n", StandardOpenOption.APPEND);
        assertTrue("the second glider listed", waitFor(() -> {
            synchronized (traffic) {
                return traffic.pilots.size() == 3;
            }
        }, 5));
        // The id DD8F13 is listed as 1DD8F13, like the first glider.
        assertEquals("1DD8F13 46.2600 14.0300", String.format(Locale.ROOT, "%s %.4f %.4f", traffic.pilots.get(2).flarmId,
                traffic.pilots.get(2).position.lat, traffic.pilots.get(2).position.lon));
    }
}
