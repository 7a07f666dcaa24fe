/*
 * SSL socket factory that wraps the platform default factory and, on every socket it creates,
 * tries to set the host of a given URL as the TLS server name via reflection. Each createSocket
 * overload delegates to the default factory and then calls setupSni, while the cipher suite
 * queries pass straight through. The host is fixed at construction, so one factory serves one
 * server name whatever host createSocket receives.
 */
package org.sollerel.BelraRo.live;

import android.net.Uri;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.sollerel.BelraRo.util.Logger;

public final class SniSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;
    public final String host;

    public SniSocketFactory(String url) {
        super();
        this.delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // Uri.getHost returns null for a URL without a host, and that null is then what
        // setHostname receives.
        String hostname = Uri.parse(url).getHost();
        this.host = hostname;
    }

    public final void setupSni(Socket socket) {
        try {
            Logger.logInfoTagged("live-setupSNI", "Setting Legacy reflection SNI");
            Class<?> socketclass = socket.getClass();

            // Looks up a public setHostname(String) on the socket's runtime class. If there is
            // none, the NoSuchMethodException is caught below.
            Method setHostname = socketclass.getMethod("setHostname", String.class);

            setHostname.invoke(socket, this.host);
        }
        catch (Exception e) {
            org.sollerel.BelraRo.util.Logger.log(3, "live-setupSNI", "Setting SNI failed", e);
        }
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Unconnected socket, so the server name is set before the caller connects it.
        Socket socket = this.delegate.createSocket();
        setupSni(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layered over an existing socket. The host argument goes to the delegate, but setupSni
        // still applies the constructor's host.
        Socket socket2 = this.delegate.createSocket(socket, host, port, autoClose);
        setupSni(socket2);
        return socket2;
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        // Connects to host and port through the delegate, then applies the constructor's host as
        // the server name, even when it differs from the host passed in.
        Socket socket = this.delegate.createSocket(host, port);
        setupSni(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        Socket socket = this.delegate.createSocket(host, port, localAddr, localPort);
        setupSni(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(InetAddress addr, int port) throws IOException {
        // Connects by address, so no host name comes from the caller; the constructor's host is
        // the only server name applied.
        Socket socket = this.delegate.createSocket(addr, port);
        setupSni(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(InetAddress addr, int port, InetAddress localAddr, int localPort) throws IOException {
        Socket socket = this.delegate.createSocket(addr, port, localAddr, localPort);
        setupSni(socket);
        return socket;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }
}
