package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Server stand-in, its HTTPS side: a proxy port that answers CONNECT by tunnelling to a TLS endpoint
 * of the stand-in's own (an HTTPS server with the same handler as the HTTP one), so a client whose
 * https proxy setting names this port reaches the stand-in for any host. The endpoint's certificate
 * is made at start, self-signed, for the hosts the stand-in plays over HTTPS; it is written to a
 * trust store (PKCS12, password {@link #TRUST_PASSWORD}) that the client's JVM is told to trust
 * (javax.net.ssl.trustStore).
 */
class Tunnel {
    static final String TRUST_PASSWORD = "stand-in";
    private static final long DAY = 24 * 3600 * 1000L;
    private final ServerSocket proxy;
    private final HttpsServer tls;
    private final ExecutorService executor;
    private final File trustStore;

    Tunnel(HttpHandler handler, ExecutorService executor, List<String> hosts) throws IOException {
        this.executor = executor;
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
            gen.initialize(256);
            KeyPair pair = gen.generateKeyPair();
            X500Name name = new X500Name("CN=server stand-in");
            long now = System.currentTimeMillis();
            GeneralName[] names = new GeneralName[hosts.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = new GeneralName(GeneralName.dNSName, hosts.get(i));
            }
            X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                    name, BigInteger.valueOf(now), new Date(now - DAY), new Date(now + 365 * DAY), name, pair.getPublic())
                    .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names))
                    .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
            char[] password = TRUST_PASSWORD.toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("stand-in", pair.getPrivate(), password, new X509Certificate[]{cert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);

            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stand-in", cert);
            trustStore = File.createTempFile("stand-in-trust", ".p12");
            trustStore.deleteOnExit();
            try (OutputStream out = new FileOutputStream(trustStore)) {
                trust.store(out, password);
            }
            tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("no certificate for the stand-in", e);
        }
        tls.setExecutor(executor);
        tls.createContext("/", handler);
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    void start() {
        tls.start();
        executor.execute(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    executor.execute(() -> connect(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    void stop() {
        tls.stop(0);
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The port of the CONNECT proxy. */
    int getPort() {
        return proxy.getLocalPort();
    }

    /** The trust store holding the certificate of the TLS endpoint. */
    File getTrustStore() {
        return trustStore;
    }

    /** One proxy connection: its CONNECT request is answered and the rest piped to the TLS endpoint and back. */
    private void connect(Socket client) {
        try (Socket c = client; Socket endpoint = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
            String head = head(c.getInputStream());
            OutputStream out = c.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            Future<?> back = executor.submit(() -> pipe(endpoint, c));
            pipe(c, endpoint);
            back.get();
        } catch (IOException | InterruptedException | ExecutionException e) {
            // the client or the endpoint went away
        }
    }

    /** The request line and headers, up to the blank line. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int b; head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0; ) {
            head.append((char) b);
        }
        return head.toString();
    }

    /** Copies from one socket to the other until the first ends, then ends the other's output. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }
}
