/*
 * Wraps the platform default SSL socket factory for one HttpsURLConnection. Only the layered
 * createSocket, which upgrades an already connected plain socket, changes behaviour. It reads the
 * connection's Host request property, falls back to the host argument when that property is
 * absent, and uses the result both as the host given to the default factory and as the single SNI
 * server name. The other four createSocket overloads and both cipher-suite queries delegate
 * unchanged, so they apply no SNI override. Each instance reads headers from its own connection,
 * so every connection needs its own factory.
 */
package com.easefun.polyvsdk.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * For a connection whose URL names the IP that HttpDNS gave: opens the TLS socket to that IP with
 * the SNI set to the real host name, taken from the connection's "Host" request property.
 */
public class PolyvHttpDnsTLSSniSocketFactory extends SSLSocketFactory {
    private final HttpsURLConnection connection;
    /**
     * Read once when the instance is built, so later changes to the default factory do not reach
     * an existing instance.
     */
    private final SSLSocketFactory base = HttpsURLConnection.getDefaultSSLSocketFactory();

    public PolyvHttpDnsTLSSniSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose) throws IOException {
        // The Host property has to be set on the connection before it connects; otherwise this
        // returns null and the host argument is used.
        String peerHost = connection.getRequestProperty("Host");
        if (peerHost == null) {
            peerHost = host;
        }
        SSLSocket socket = (SSLSocket) base.createSocket(plainSocket, peerHost, port, autoClose);
        SSLParameters parameters = socket.getSSLParameters();
        // Replaces any server names already in the parameters with exactly one. SNIHostName throws
        // IllegalArgumentException for a malformed name, so a bad Host value fails here.
        parameters.setServerNames(Collections.singletonList(new SNIHostName(peerHost)));
        // The new server name takes effect only once the parameters are written back to the
        // socket.
        socket.setSSLParameters(parameters);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return base.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return base.createSocket(address, port, localAddress, localPort);
    }
}
