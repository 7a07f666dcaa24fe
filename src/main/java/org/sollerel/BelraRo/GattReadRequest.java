/*
 * One queued GATT characteristic read, repeated every period milliseconds when positive.
 */
package org.sollerel.BelraRo;

import android.bluetooth.BluetoothGattCharacteristic;

public final class GattReadRequest {
    public BluetoothGattCharacteristic characteristic;
    public long nextRunTime, period;
}
