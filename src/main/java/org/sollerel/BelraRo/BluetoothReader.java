/*
 * Runs on its own thread as a loop that keeps an RFCOMM serial link to one Bluetooth device open
 * and passes each text line it receives to a protocol handler. When no reader exists, run
 * connects: it tries the SPP service record first, falls back to channel 1 through reflection if
 * that throws an IOException, and waits five seconds after any failed attempt. Connection state is
 * reported through info.cache and DebugFlags events. A read error or end of stream closes the
 * handler, reader and socket and clears them, so the next pass reconnects.
 */
package org.sollerel.BelraRo;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.UUID;

import androidx.core.content.ContextCompat;

import org.sollerel.BelraRo.events.DebugFlags;
import org.sollerel.BelraRo.events.FlightEventType;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.util.Logger;

public final class BluetoothReader implements Runnable {

	/** Serial Port Profile (SPP) service UUID **/
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public final BluetoothDevice device;
	public final FixProcessor info;
	/**
	 * Checked only at the top of each loop pass, so clearing it takes effect only after the
	 * current connect attempt, sleep or blocking readLine returns.
	 */
	public boolean running = true;
	public BluetoothSocket socket = null;
	public BufferedReader reader = null;
	/**
	 * Null until the first line after a connect arrives, and reset to null on every read failure,
	 * so the next connection picks its handler again.
	 */
	public DeviceProtocolHandler lineHandler = null;

	public BluetoothReader(BluetoothDevice device, FixProcessor info) {
		this.device = device;
		this.info = info;
	}

	public final void processLine(String str) {
		if ((Boolean) AppConfig.logNMEA.get()) {
			Logger.logDebug(String.format("BT: line:>%s<", str));
		}
		// The first line picks the handler: a line starting with $PCPROBE gets a handler built
		// with the socket as well, and any other line gets the plain handler.
		if (lineHandler == null) {
			if (str.startsWith("$PCPROBE"))
			{
				lineHandler = new DeviceProtocolHandler(info, socket);
				Logger.logInfo("Detected CProbe bluetooth device");
			}
			else
			{
				lineHandler = new DeviceProtocolHandler(info);
				Logger.logInfo("Detected generic bluetooth device");
			}
		} else {
			lineHandler.handleLine(str);
		}
	}

	@Override
	public final void run() {
		// Looper.prepare throws if the thread already has a Looper, so run has to be started on a
		// fresh thread each time.
		Looper.prepare();

		while (running) {
			// Connect
			if (reader == null) {
				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				boolean connected = true;
				// A missing or disabled adapter counts as a failed attempt, so the loop sleeps and
				// retries rather than exiting.
				if (btAdapter == null || !btAdapter.isEnabled()) {
					connected = false;
					info.cache.setUnavailable(ConnectionType.TYPE_BLUETOOTH, 1);
				} else {
					info.cache.setConnecting(ConnectionType.TYPE_BLUETOOTH);
					try {
						// From SDK 31 on, connecting needs the BLUETOOTH_CONNECT runtime
						// permission; earlier versions skip the check.
						if (((Build.VERSION.SDK_INT >= 31) && (ContextCompat.checkSelfPermission(AppConfig.getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) || (Build.VERSION.SDK_INT < 31)) {
							/* Create a RFCOMM (SPP) connection */
							socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
							btAdapter.cancelDiscovery();
							if (socket == null) {
								connected = false;
								Logger.logError("Bluetooth connection failed: null socket");
							} else {
								try {
									socket.connect();
								} catch (Throwable t) {
									// The socket is closed before rethrowing so a failed attempt
									// does not leave it open; an IOException then leads to the
									// reflection fallback below.
									socket.close();
									throw t;
								}
								Logger.logInfo("bluetooth connect ok");
							}
						} else {
							Logger.logError("Bluetooth connection failed: permission missing");
							connected = false;
						}
					} catch (IOException e) {
						Logger.logErrorWithException("Bluetooth exception while connecting", e);
						connected = false;
						try {
							Method mMethod;
							// Fallback that calls the non-public createRfcommSocket(int) through
							// reflection to open RFCOMM channel 1 directly.
							mMethod = device.getClass().getMethod("createRfcommSocket", int.class);
							socket = (BluetoothSocket) mMethod.invoke(device, 1);
							btAdapter.cancelDiscovery();
							socket.connect();
							Logger.logInfo("bluetooth connect (reflection) ok");
							connected = true;
						} catch (Throwable e1) {
							Logger.logErrorWithException("Bluetooth connection failed: ", e1);
							try {
								if (socket != null) socket.close();
							} catch (IOException e2) {
								Logger.logErrorWithException("Bluetooth socket.close() error", e2);
							}
						}
					} catch (Throwable e) {
						Logger.logErrorWithException("Blueetooth connection failed: ", e);
						connected = false;
					}

					if (connected) {
						try {
							// If the input stream cannot be obtained, this is treated like a
							// failed connect: the fields are cleared so the next pass tries again
							// after the sleep.
							reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						} catch (IOException e) {
							Logger.logErrorWithException("Bluetooth socket connect() failed: ", e);
							socket = null;
							reader = null;
							connected = false;
						}
						if (connected) info.cache.setConnected(ConnectionType.TYPE_BLUETOOTH);
					}
				}
				if (!connected) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ignored) {
					}
				} else {
					DebugFlags.fire(FlightEventType.BLUETOOTH_CONNECTED, false);
				}
			}
			// Read data
			if (reader != null) {
				try {
					// readLine blocks until a whole line arrives; null means the remote end closed
					// the stream, and it is turned into an IOException so it shares the teardown
					// path.
					String line = reader.readLine();
					if (line == null) throw new IOException("Bluetooth stream closed");
					processLine(line);
				} catch (IOException | IllegalArgumentException e) {
					// Teardown closes the handler before the reader and socket; clearing all three
					// fields makes the next pass reconnect, and the five-second sleep spaces out
					// retries.
					info.cache.setConnecting(ConnectionType.TYPE_BLUETOOTH);
					DebugFlags.fire(FlightEventType.BLUETOOTH_DISCONNECTED, false);
					if (lineHandler != null) lineHandler.close();
					try {
						reader.close();
					} catch (IOException ignored) { }
					try {
						socket.close();
					} catch (IOException ignored) { }
					Logger.logErrorWithException("Bluetooth error while reading", e);
					socket = null;
					reader = null;
					lineHandler = null;
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ignored) { }
				}
			}
		}

		// If we got here, we are done with this BT stream.
		if (lineHandler != null) lineHandler.close();
		// Once running is cleared, this releases whatever is still open; the socket is closed only
		// when a reader exists, because a reader is set only after a successful connect.
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException ignored) { }
			try {
				socket.close();
			} catch (IOException ignored) { }
		}
	}

}
