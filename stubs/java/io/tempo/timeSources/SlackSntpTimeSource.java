// Stand-in for the Tempo library's SNTP time source (io.tempo.timeSources, not served here):
// one SNTP (RFC 4330) request to host:port over UDP.
package io.tempo.timeSources;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import io.tempo.TimeSource;

public final class SlackSntpTimeSource implements TimeSource {
    /** Placeholder NTP server; the app passes the one its settings name. */
    public static final String DEFAULT_HOST = "ntp.example";
    private static final long NTP_TO_UNIX_SECONDS = 2208988800L;

    public final String host;
    public final int port;
    public final int timeoutMs;

    public SlackSntpTimeSource() {
        this(DEFAULT_HOST, 123, 5000);
    }

    public SlackSntpTimeSource(String host, int port, int timeoutMs) {
        this.host = host;
        this.port = port;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public String getId() {
        return host;
    }

    @Override
    public long requestTime() throws Exception {
        byte[] buffer = new byte[48];
        buffer[0] = 0x1B; // LI 0, version 3, mode 3 (client)
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMs);
            InetAddress address = InetAddress.getByName(host);
            long sent = System.currentTimeMillis();
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long received = System.currentTimeMillis();
            long transmit = readTimestamp(buffer, 40);
            // the server's transmit time plus half the round trip
            return transmit + (received - sent) / 2;
        }
    }

    private static long readTimestamp(byte[] b, int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (b[offset + i] & 0xFF);
            fraction = (fraction << 8) | (b[offset + 4 + i] & 0xFF);
        }
        return (seconds - NTP_TO_UNIX_SECONDS) * 1000L + (fraction * 1000L) / 0x100000000L;
    }
}
