package org.sollerel.BelraRo.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.sollerel.BelraRo.BleSession;
import org.sollerel.BelraRo.BluetoothReader;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.Start;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.info.SensorInfo;
import org.sollerel.BelraRo.info.SensorStates;
import org.sollerel.BelraRo.ui.MainActivity;

/**
 * A Bluetooth vario chosen on the sensors page among the paired devices: TrackService reads its
 * NMEA over SPP (classic) or from its BLE UART notifications into the flight model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.HostContext.class)
public class BluetoothSensorTest {
    /**
     * The sensors page labels the device by its name and then this address in parentheses, which
     * is the label chooseVario taps.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private Application app;
    private BluetoothDevice device;

    @Before
    public void pairedVario() throws Exception {
        app = Start.returningUser();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and the device bonded, so the device is listed among the paired
        // ones that the Bluetooth choice offers.
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Vario");
        shadowOf(adapter).setBondedDevices(Set.of(device));
        // the pressure altitude with the QNH set (1013 hPa), not adjusted to the GPS altitude on the ground
        AppConfig.qnhAutoAdjust.setValue(false);
    }

    @After
    public void stop() {
        // instance is null if tracking never started, for example when a test failed before
        // chooseVario.
        if (TrackService.instance != null) TrackService.instance.stopTracking();
    }

    /** The flight screen, then the vario chosen as the user does: Settings, Sensors, Add sensor, Bluetooth, the paired device. */
    private void chooseVario() throws Exception {
        Start.open(new Intent(app, MainActivity.class));
        Start.taps("Settings", "Sensors", "Add sensor", "Bluetooth", "Vario (" + ADDRESS + ")");
        assertTrue(AppConfig.sensors.get().getSensors().stream().anyMatch(s -> s instanceof BluetoothSensor
                && ADDRESS.equals(((BluetoothSensor) s).getBtAddress())));
    }

    /** A sentence with its checksum, as a line. */
    private static String nmea(String body) {
        // climb hands whole lines to the stream, so each sentence ends with CR LF as it does on
        // the wire.
        return SensorsTest.nmea(body) + "\r\n";
    }

    /**
     * What the vario sends in 4 s of a 2 m/s climb from 1000 m (pressure altitude at 1013 hPa), 10 times a
     * second its pressure ($LK8EX1), once a second its GPS fix ($GPGGA with the GPS altitude 1050 m, $GPRMC)
     * at 46°13.2' N 14°27' E; the lines of each tenth of a second are handed to the device in real time.
     */
    static void climb(Consumer<String> device) throws Exception {
        // There are 41 steps, 0 to 40 inclusive, so the altitude goes from 1000 m to 1008 m. A GPS
        // fix comes at tenths 0, 10, 20, 30 and 40, with times 120000 to 120004.
        for (int tenth = 0; tenth <= 40; tenth++) {
            double altitude = 1000 + 0.2 * tenth;
            StringBuilder lines = new StringBuilder();
            if (tenth % 10 == 0) {
                String time = String.format(Locale.ROOT, "1200%02d", tenth / 10);
                lines.append(nmea("GPGGA," + time + ".00,4613.200,N,01427.000,E,1,08,0.9,1050.0,M,47.0,M,,"));
                lines.append(nmea("GPRMC," + time + ".00,A,4613.200,N,01427.000,E,20.0,90.0,150723,,,A"));
            }
            // This is the pressure for the altitude at 1013 hPa. It is about 89850 Pa at 1000 m
            // and falls about 11 Pa per metre, so 0.2 m per tenth is a step of 2 or 3 Pa after
            // rounding.
            long pressure = Math.round(101300 * Math.pow(1 - altitude / 44330.7692307692, 5.255));
            lines.append(nmea("LK8EX1," + pressure + "," + Math.round(altitude) + ",200,20,999"));
            device.accept(lines.toString());
            // Moves the program's clock 100 ms, so each tenth's lines are read at their own time.
            Start.run(Duration.ofMillis(100));
        }
        // Lets the last lines be read before the flight model is checked.
        Start.run(Duration.ofMillis(200));
    }

    /** The flight model has the vario's position, its pressure altitude and the climb of the last second. */
    static void assertFlightData() {
        FixProcessor info = TrackService.fixProcessor;
        SensorsLocation fix = info.getCurrentFix();
        assertNotNull("a fix from the vario", fix);
        // 4613.200 is 46° 13.2', which is 46.22°, and 01427.000 is 14° 27', which is 14.45°.
        assertEquals(46.22, fix.coord.lat, 1e-6);
        assertEquals(14.45, fix.coord.lon, 1e-6);
        // This is the pressure altitude of the last tenth, 1000 + 0.2 × 40 = 1008 m, not the GPS
        // altitude of 1050 m.
        assertEquals(1008.0, fix.getAltitude(), 0.5);
        // The climb over the last 1000 ms.
        assertEquals(2.0, info.fixFilter.verticalSpeed(1000), 0.3);
    }

    @Test
    public void sppVarioGivesPositionPressureAltitudeAndVario() throws Exception {
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        chooseVario();
        // the vario's end of the RFCOMM link (the serial port profile) that BluetoothReader opens
        OutputStream port = shadowOf(device.createRfcommSocketToServiceRecord(BluetoothReader.SPP_UUID)).getInputStreamFeeder();
        climb(lines -> {
            try {
                // Each tenth's lines are written and flushed at once, so the reader has them
                // within that tenth.
                port.write(lines.getBytes(StandardCharsets.US_ASCII));
                port.flush();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        assertFlightData();
        // the vario switched off: its stream ends, the link is no longer shown connected and its reader tries again
        port.close();
        Start.run(Duration.ofMillis(500));
        assertEquals("the link's state", SensorStates.CONNECTING,
                TrackService.fixProcessor.cache.get(ConnectionType.TYPE_BLUETOOTH).state);
    }

    @Test
    public void bleVarioGivesPositionPressureAltitudeAndVario() throws Exception {
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // the vario advertises, and offers the Nordic UART service whose TX characteristic notifies its NMEA
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // RSSI -60 and timestamp 0. The assertion below expects the app to connect only once its
        // scan has reported the device.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        BluetoothGattService uart = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(BleSession.NUS_TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(BleSession.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        List<BluetoothGatt> links = new ArrayList<>();
        // This runs for each GATT connection the app opens. The connection then discovers the UART
        // service and accepts the subscription, and the list records how many connections were
        // opened.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(uart);
            shadowOf(gatt).allowCharacteristicNotification(tx);
            links.add(gatt);
        });
        chooseVario();
        assertEquals("connected once the scan found it", 1, links.size());
        BluetoothGatt gatt = links.get(0);
        // Reports the link up, after which the session discovers the services and subscribes.
        shadowOf(gatt).notifyConnection(ADDRESS);
        // connected once the session has subscribed to the UART's notifications
        assertTrue(Start.runUntil(() -> {
            SensorInfo link = TrackService.fixProcessor.cache.get(ConnectionType.TYPE_BLUETOOTH);
            return link != null && link.state == SensorStates.CONNECTED;
        }, Duration.ofSeconds(2)));
        // notifications of at most 20 bytes (the default ATT payload), as the stack delivers them
        climb(lines -> {
            byte[] bytes = lines.getBytes(StandardCharsets.US_ASCII);
            // The pieces cut across sentences. A 71-byte GPGGA line arrives in 4 notifications, so
            // the session has to join the pieces back into lines.
            for (int i = 0; i < bytes.length; i += 20) {
                byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
                // The value is also set on the characteristic, for a callback that reads it from
                // there rather than from the argument.
                tx.setValue(chunk);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx, chunk);
            }
        });
        assertFlightData();
    }
}
