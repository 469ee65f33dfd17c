package com.fennovel.app.testsupport;

import java.io.IOException;

import stubserver.StubServer;

/**
 * The server stand-in, started once per run on a free port; the JVM's HTTP and HTTPS proxy settings
 * point every call the app makes at it, and the JVM trusts the certificate it made at start (its
 * trust store). Call start() before the app runs. A test in a Robolectric sandbox of its own loads
 * this class afresh and has its own stand-in, so each start points the settings at this one again.
 */
public final class StandIn {
    private static StubServer sServer;

    private StandIn() {
    }

    public static synchronized StubServer start() {
        if (sServer == null) {
            try {
                sServer = new StubServer(0).start();
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(sServer.getTunnelPort()));
        System.setProperty("javax.net.ssl.trustStore", sServer.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StubServer.TRUST_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return sServer;
    }
}
