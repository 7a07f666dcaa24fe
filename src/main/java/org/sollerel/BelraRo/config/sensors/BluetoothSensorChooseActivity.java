/*
 * Fills two parallel lists from the default adapter's bonded devices, one of devices and one of
 * labels, so that a list position picks the matching device. When no device is available, a
 * non-cancelable dialog is shown instead of the list. A tap builds a sensor config for that
 * device, adds it through SensorsFragment and finishes with RESULT_OK.
 */
package org.sollerel.BelraRo.config.sensors;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.DialogClickHandler;
import org.sollerel.BelraRo.config.frags.SensorsFragment;
import org.sollerel.BelraRo.sensors.SensorConfig;
import org.sollerel.BelraRo.sensors.SensorFilter;

/**
 * Lists the paired Bluetooth devices; the one tapped is added to the configured sensors
 * (classic or Bluetooth LE, after its type) and the activity ends with RESULT_OK.
 */
public class BluetoothSensorChooseActivity extends AppCompatActivity {

    /**
     * Kept index-aligned with the label list built in onCreate.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sensorBluetooth);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<String> names = new ArrayList<>();
        try {
            // With no adapter, or with Bluetooth off, both lists stay empty and the dialog below
            // is shown.
            if (adapter != null && adapter.isEnabled()) {
                for (BluetoothDevice d : adapter.getBondedDevices()) {
                    devices.add(d);
                    String name = d.getName();
                    // A device without a name is labelled only as " (address)".
                    names.add((name == null ? "" : name) + " (" + d.getAddress() + ")");
                }
            }
        } catch (SecurityException e) {
            // A SecurityException can leave the lists half-filled, so both are cleared together.
            // They then stay aligned, and the empty case shows the dialog.
            devices.clear();
            names.clear();
        }
        if (devices.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.sensorBluetooth)
                    .setMessage(R.string.sensorBluetoothNoPairedDevice)
                    .setPositiveButton(R.string.dlgOk, new DialogClickHandler(4, this))
                    .setCancelable(false)
                    .show();
            // Returns without setting any content view, so only the dialog is shown.
            return;
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The position of the tapped label is the index into devices.
        list.setOnItemClickListener((parent, view, position, id) -> choose(devices.get(position)));
        setContentView(list);
    }

    private void choose(BluetoothDevice device) {
        String name;
        int type;
        try {
            name = device.getName();
            type = device.getType();
        } catch (SecurityException e) {
            name = null;
            type = BluetoothDevice.DEVICE_TYPE_CLASSIC;
        }
        if (name == null) name = "";
        // A copy of the default filters, so the new config's set is separate from defaultFilter.
        HashSet<SensorFilter> filters = new HashSet<>(SensorFilter.defaultFilter);
        SensorConfig config;
        // Only DEVICE_TYPE_LE gets an LE config; classic, dual and unknown types all get a classic
        // config.
        if (type == BluetoothDevice.DEVICE_TYPE_LE) {
            config = new SensorConfig.BluetoothLeConfig(device.getAddress(), name, filters, false, SensorConfig.BARO_DEFAULT_LP_FILTER);
        } else {
            config = new SensorConfig.BluetoothConfig(device.getAddress(), name, filters, false, SensorConfig.BARO_DEFAULT_LP_FILTER);
        }
        SensorsFragment.addSensor(config);
        // RESULT_OK tells the caller that a sensor was added.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
