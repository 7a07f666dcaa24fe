package org.sollerel.BelraRo;

import android.bluetooth.BluetoothGatt;

import java.util.ArrayList;

/**
 * The queue of characteristic reads of a BLE sensor, worked off by DeviceWorker case 0 one at a
 * time (busy until the read result comes back); periodic reads are put back in time order.
 */
public final class GattQueue {
    /**
     * Kept sorted by nextRunTime, earliest first. Its monitor is also the one the worker waits on,
     * so every change holds it.
     */
    public final ArrayList<GattReadRequest> requests = new ArrayList<>();
    public boolean busy;
    public BluetoothGatt gatt;
    public Thread worker;

    public GattQueue(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void start() {
        worker = new Thread(new DeviceWorker(0, this));
        worker.start();
    }

    public void stop() {
        if (worker != null) {
            // Ends the worker's wait. Pending requests stay in the list.
            worker.interrupt();
            worker = null;
        }
    }

    public void add(GattReadRequest request) {
        synchronized (requests) {
            requests.add(request);
            // A new request goes through the same sorted insert as a rescheduled one.
            processNext(requests.size() - 1);
        }
    }

    /** A read finished (or was rescheduled): puts the request at index in time order and wakes the worker. */
    public void processNext(int index) {
        synchronized (requests) {
            // An index outside the list changes nothing but still wakes the worker.
            if (index >= 0 && index < requests.size()) {
                GattReadRequest req = requests.remove(index);
                int pos = 0;
                // The <= puts a request after others with the same time, so equal times keep their
                // order of arrival.
                while (pos < requests.size() && requests.get(pos).nextRunTime <= req.nextRunTime)
                    pos++;
                requests.add(pos, req);
            }
            requests.notifyAll();
        }
    }

    /** The result of the current read arrived. */
    public void readDone() {
        synchronized (requests) {
            // Cleared under the lock, so the waiting worker sees it when woken.
            busy = false;
            requests.notifyAll();
        }
    }
}
