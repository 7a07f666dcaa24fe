/*
 * Ends a one-shot BLE scan owned by a BleScanner and reports through that scanner's handler as
 * message 10, carrying the flag given at construction.
 */
package org.sollerel.BelraRo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.List;

import org.sollerel.BelraRo.util.Logger;

/**
 * Callback for both batch and single scan results.
 * Each result stops the scan and notifies the scanner's handler with the flag.
 */
public final class BleScanCallback extends ScanCallback{

  public final Boolean flag;
  public final BleScanner host;

  /**
   * Stops the host's scanner for this callback and clears host.leScanner; if stopping throws, the
   * exception is logged and the field keeps its value.
   */
  public final void stopScan() {
    BleScanner scanner = this.host;

    try {
      BluetoothLeScanner leScanner = scanner.leScanner;

      if (leScanner != null) {
        leScanner.stopScan(this);
      }

      scanner.leScanner = null;
    } catch (Exception e) {
      Logger.log(2, "BLE", "Exception during startScan", e);
    }

  }

  /**
   * The batch contents are ignored and host.device is left unchanged, unlike onScanResult.
   */
  @Override
  public final void onBatchScanResults(List results) {
    stopScan();
    this.host.handler.obtainMessage(10, this.flag).sendToTarget();
  }

  /**
   * A failure only stops the scan and logs the code; no message reaches the handler.
   */
  @Override
  public final void onScanFailed(int errorCode) {
    stopScan();
    Logger.logInfoTagged("BLE", String.format("Scan for mac: error %d", errorCode));
  }

  @Override
  public final void onScanResult(int callbackType, ScanResult result) {
    BluetoothDevice device = result.getDevice();
    // The device is stored before the message is sent, so the handler can read it from the host.
    this.host.device = device;
    this.stopScan();
    this.host.handler.obtainMessage(10, this.flag).sendToTarget();
  }

  public BleScanCallback(BleScanner host, Boolean flag) {
    super();
    this.host = host;
    this.flag = flag;
  }
}
