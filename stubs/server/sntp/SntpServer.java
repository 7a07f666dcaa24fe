/*
 * Stand-in for the internet time server (SNTP, RFC 4330) that the GPS week rollover screen asks
 * through Tempo (config.GpsRolloverActivity, see README), which this machine cannot reach. It answers
 * each client request with this machine's clock as the receive and transmit times.
 * Run: java stubs/server/sntp/SntpServer.java PORT, and set the app's setting Devel.NtpHost to
 * localhost:PORT.
 */
package sntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public final class SntpServer {
    private static final long NTP_TO_UNIX_SECONDS = 2208988800L;
    private DatagramSocket socket;

    /** Listens on this machine's loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::serve, "sntp");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        try {
            while (true) {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                if (request.getLength() < 48 || (buffer[0] & 0x7) != 3) continue;  // only client requests
                byte[] answer = new byte[48];
                // Always version 3; RFC 4330 has a server copy the request's version.
                answer[0] = 0x1C;  // LI 0, version 3, mode 4 (server)
                // Reference identifier and reference time stay zero; RFC 4330 has a stratum 1
                // server set both.
                answer[1] = 1;     // stratum 1
                System.arraycopy(buffer, 40, answer, 24, 8);  // originate = the client's transmit time
                writeTimestamp(answer, 32, received);
                writeTimestamp(answer, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            }
        } catch (SocketException e) {
            // stopped
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeTimestamp(byte[] b, int offset, long millis) {
        long seconds = millis / 1000 + NTP_TO_UNIX_SECONDS;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            b[offset + i] = (byte) seconds;
            b[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new SntpServer().start(Integer.parseInt(args[0]));
        System.out.println("SNTP server on localhost:" + port);
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            // ended
        }
    }
}
