/*
 * Keeps a FANET serial link running on the thread that executes run, which drives readLoop. Each
 * readLoop session opens the port at a fixed device path, sends an initial command, reads bytes,
 * rebuilds them into newline-terminated lines and hands each trimmed line to the
 * FanetSerialParser. The parser is built with a SendFunctionReference to this reader. port, isOpen
 * and the parser's state and keep-alive timer are shared across sessions and reset after each one.
 * Failures are retried with a growing delay until the thread is interrupted.
 */
package org.sollerel.BelraRo;

import android.os.SystemClock;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Timer;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.util.Logger;

/**
 * Reads data from the FANET serial port, splits it into lines and passes them to the line parser.
 */
public final class SerialPortReader implements Runnable
{
    /**
     * Provides the info object whose cache is told when a session connects and disconnects.
     */
    public final WakeLockHolder owner;
    /**
     * Null between sessions; readLoop sets it and clears it again after each session.
     */
    public SerialPort port;
    /**
     * Reused by every read, so a single read yields at most 512 bytes.
     */
    public final byte[] readBuffer;
    public final FanetSerialParser lineParser;
    /**
     * When false, sendData refuses to write and close does nothing.
     */
    public boolean isOpen;

    public SerialPortReader(WakeLockHolder fragment) {
        owner = fragment;
        lineParser = new FanetSerialParser(owner.info, new SendFunctionReference(this));
        this.readBuffer = new byte[512];
    }

    public final void close() {
        if (!isOpen)
            return;
        // Closes the input stream, then the output stream, then the port. isOpen ends false even
        // if a close throws, so the next pass reopens the port.
        try {
            SerialPort serialPort = port;
            if (serialPort != null) {
                InputStream it = serialPort.getInputStream();
                if (it != null) {
                    it.close();
                }
            }
            SerialPort serialPort2 = port;
            if (serialPort2 != null) {
                OutputStream it2 = serialPort2.getOutputStream();
                if (it2 != null) {
                    it2.close();
                }
            }
            SerialPort serialPort3 = port;
            if (serialPort3 != null) {
                serialPort3.safe_close();
            }
            isOpen = false;
        } catch (IOException e) {
            isOpen = false;
            Logger.logErrorWithException("SerialPort", e);
        }
    }

    public final void readLoop() {
        ConnectionType connType = ConnectionType.TYPE_SERIAL_FANET;
        FanetSerialParser lineParser = this.lineParser;
        boolean interrupted = false;
        boolean accounted = false;
        // Count of failed sessions that sets the retry delay: 0 gives no wait, 1 gives 1000 ms,
        // and 5 or more give 5000 ms.
        int backoff = 0;

        while (!interrupted) {
            try {
                if (isOpen) {
                    Logger.logDebugTagged("SerialPort", "device already open");
                } else {
                    try {
                        // If opening fails, the exception goes to the outer catch, which retries.
                        this.port = new SerialPort(new File("/dev/ttyMT2"), 115200, 0);
                        isOpen = true;
                    } catch (IOException e) {
                        isOpen = false;
                        throw e;
                    }
                }
                String connected = String.format("Connected to: %s:%d", "/dev/ttyMT2", 115200);
                Logger.logDebugTagged("SerialPort", connected);
                sendData("#DGV\n");
                StringBuilder pending = new StringBuilder();

                while (!interrupted) {
                    SerialPort port = this.port;
                    InputStream inputStream = (port != null) ? port.getInputStream() : null;
                    // A missing stream counts as 0 bytes, and an end-of-stream -1 also fails the >
                    // 0 test. Both cases fall through to a 100 ms sleep.
                    int readSize = (inputStream != null) ? inputStream.read(this.readBuffer) : 0;
                    if (readSize > 0) {
                        String substring = new String(readBuffer, 0, readSize, kotlin.text.Charsets.UTF_8);
                        // The connection is reported once per session, on the first non-empty
                        // read, not when the port opens.
                        if (!accounted) {
                            accounted = true;
                            owner.info.cache.onConnected(connType);
                        }
                        if (((Boolean) AppConfig.debugSerialLogging.getValue())) {
                            String text = "SerialPort: <<< >" + substring + '<';
                            Logger.logDebugTagged("SerialPort", text);
                        }
                        pending.append(substring);
                        // Only text up to the last newline is parsed and the rest stays pending.
                        // For example, "A\nB\nC" parses "A" and "B" and keeps "C".
                        int end = pending.lastIndexOf("\n");
                        if (end >= 0) {
                            String complete = pending.substring(0, end);
                            pending.delete(0, end + 1);
                            // Trimming also strips a trailing carriage return. A pending "\n"
                            // still sends one empty line to parseLine.
                            for (String it : (List<String>) kotlin.text.StringsKt.split(kotlin.text.StringsKt.trim((CharSequence) complete).toString(), new String[]{"\n"}, false, 0)) {
                                lineParser.parseLine(kotlin.text.StringsKt.trim((CharSequence) it).toString());
                            }
                        }
                        // When idle, the loop notices an interrupt only through the
                        // InterruptedException thrown by the sleep below.
                        interrupted = Thread.interrupted();
                    } else {
                        Thread.sleep(100L);
                    }
                }
                close();
            } catch (Exception e) {
                Logger.logErrorWithException("SerialPort", e);
                if (this.port != null) {
                    close();
                }
                // Thread.interrupted clears the flag, so from here on this local holds the
                // interrupt.
                interrupted = e instanceof InterruptedException || Thread.interrupted();
                if (!interrupted) {
                    // retry delay grows by a second per attempt, capped at 5 s
                    try {
                        Thread.sleep(Math.min(5000, backoff * 1000));
                    } catch (InterruptedException e1) {
                        interrupted = true;
                    }
                }
                backoff++;
            }

            // This cleanup runs after every session. Disconnect is reported only if connect was,
            // and the parser state, timer and port are reset for a fresh start.
            if (accounted) {
                owner.info.cache.onDisconnected(connType);
                accounted = false;
            }
            lineParser.state = 1;
            Timer timer = lineParser.keepAliveTimer;

            if (timer != null) {
                timer.cancel();
            }
            lineParser.keepAliveTimer = null;
            this.port = null;
        }
    }

    /**
     * Returns false if the port is not open or if writing throws; the exception is logged.
     */
    public final boolean sendData(String data) {
        SerialPort port = this.port;

        if (!this.isOpen || port == null || (port != null ? port.getOutputStream() : null) == null) {
            Logger.logDebugTagged("SerialPort", "Sending data to not opened device");
            return false;
        }
        try {
            if (((Boolean) AppConfig.debugSerialLogging.getValue())) {
                String text = "SerialPort: >>> >" + data + '<';
                Logger.logDebugTagged("SerialPort", text);
            }
            SerialPort serialPort = this.port;

            if (serialPort != null) {
                OutputStream outputStream = serialPort.getOutputStream();

                if (outputStream != null) {
                    Charset charset = Charset.forName("utf-8");
                    byte[] bytes = data.getBytes(charset);

                    outputStream.write(bytes);

                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithException("SerialPort", e);
        }
        return false;
    }

    /**
     * readLoop returns only once the thread is interrupted, which ends the thread. If an exception
     * escapes readLoop, it is logged and readLoop restarts after 10 s, unless the exception is an
     * InterruptedIOException or the thread was interrupted.
     */
    @Override
    public final void run() {
        while (!Thread.interrupted()) {
            try {
                readLoop();
            } catch (Exception e) {
                if (e instanceof InterruptedIOException || Thread.interrupted())
                    break;
                Logger.logErrorWithException("SerialPort", e);
                SystemClock.sleep(10000L);
                continue;
            }
            break;
        }
        Logger.logDebugTagged("SerialPort", "Stopped serial port listener.");
    }
}
