/*
 * Test TLS for the in-process stand-in servers (reward API, ad API). standin.p12 beside this file
 * is a self-signed test certificate for CN and SAN ip:127.0.0.1, made once with keytool (store
 * password "standin"). The servers serve it; the test, launcher or example trusts it for the
 * device's HTTPS connections, as a device would trust the real servers' certificates.
 */
package standin;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class StandinTls {

    private static final char[] PASSWORD = "standin".toCharArray();

    private StandinTls() {
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandinTls.class.getResourceAsStream("standin.p12")) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    /** For NanoHTTPD.makeSecure. */
    public static SSLServerSocketFactory serverSocketFactory() throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context.getServerSocketFactory();
    }

    /** Makes every HttpsURLConnection of this JVM trust the stand-ins' certificate. */
    public static void trust() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
