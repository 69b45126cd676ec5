/*
 * Wraps a TLS socket factory so that each SSL socket it creates, when it supports TLS 1.1 or 1.2,
 * gets exactly those two protocols enabled. The constructor loads the platform's default X.509
 * trust manager and builds the delegate from an SSLContext with default key and trust material.
 * Every createSocket overload forwards to the delegate and passes the result through
 * enableTLSOnSocket. getTrustManager exposes the stored trust manager to callers.
 */
package com.jalrorex.api.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.annotation.Nullable;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TLSSocketFactory extends SSLSocketFactory {

    private static boolean IS_PROTOCOL_PRINTED = false;

    private static final String TAG = "TLSSocketFactory";

    private SSLSocketFactory delegate;
    private TrustManager[] trustManagers;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        // The context is requested for TLSv1.2, but each socket's enabled protocols are set later
        // by enableTLSOnSocket.
        SSLContext context = SSLContext.getInstance("TLSv1.2");

        // Throws IllegalStateException if the default trust managers are missing or the first is
        // not X.509, so construction fails rather than leave the field unset.
        generateTrustManagers();

        // Null arguments make the context use the default key managers, trust managers and random
        // source; the array from generateTrustManagers is not passed in.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Nullable
    public X509TrustManager getTrustManager() {
        // After a successful constructor the first entry is always X.509, so null is returned only
        // if the array was never set.
        if (trustManagers != null && trustManagers.length > 0) {
            TrustManager firstTrustManager = trustManagers[0];
            if (firstTrustManager instanceof X509TrustManager) {
                return (X509TrustManager) firstTrustManager;
            }
        }
        return null;
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTLSOnSocket(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s; autoClose decides whether closing the TLS socket
        // also closes s.
        return enableTLSOnSocket(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTLSOnSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTLSOnSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLSOnSocket(Socket socket) {
        // Null and non-SSL sockets are returned unchanged.
        if (socket != null && (socket instanceof SSLSocket)) {
            SSLSocket sslSocket = (SSLSocket) socket;
            if (isTLSServerEnabled(sslSocket)) {
                String[] supportedProtocols = {"TLSv1.1", "TLSv1.2"};
                // Replaces the enabled list with exactly these two, so any other protocol the
                // socket had enabled is turned off.
                sslSocket.setEnabledProtocols(supportedProtocols);
            }
        }
        return socket;
    }

    private void generateTrustManagers() throws KeyStoreException, NoSuchAlgorithmException {
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
        factory.init((KeyStore) null);
        TrustManager[] trustManagers = factory.getTrustManagers();
        if (trustManagers == null || trustManagers.length < 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        this.trustManagers = trustManagers;
    }

    private static boolean isTLSServerEnabled(SSLSocket sslSocket) {

        String[] protocols = sslSocket.getSupportedProtocols();

        boolean isTlsEnabled = false;
        // Check whether the socket supports TLS 1.1 or 1.2
        for (String protocol : protocols) {
            if (!TLSSocketFactory.IS_PROTOCOL_PRINTED) {
                new StringBuilder().append("Supported Protocol").append(protocol);
            }
            // True if either version appears among the supported protocols; the loop still visits
            // every entry.
            if (protocol.equals("TLSv1.1") || protocol.equals("TLSv1.2")) {
                isTlsEnabled = true;
            }
        }
        IS_PROTOCOL_PRINTED = true;
        return isTlsEnabled;
    }


}
