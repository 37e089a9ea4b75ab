/*
 * Opens an HttpURLConnection for a URL and picks plain or HTTPS setup from the configured
 * environment and the URL's protocol. In the STG environment, HTTPS connections get a hostname
 * verifier and a trust manager that accept any host and any certificate chain. Other environments
 * keep the platform defaults. The connection comes back unconnected, so callers set method,
 * timeouts and headers before connecting.
 */
package jp.co.valvilio.reward.rewardsdk.net;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.settings.Environment;

public class HttpConnectionHelper {
    /**
     * Log tag for the warning raised when the STG SSL context cannot be built.
     */
    private static String TAG = "HttpClientHelper";

    /**
     * ステージング環境の場合や、ローカル環境の場合はSSL関係で干渉されない仕組みを組み込む
     */
    public static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = null;

        // A null URL yields a null connection instead of an exception, and both task classes treat
        // that as a failed request.
        if (url == null) {
            return null;
        }

        // LOCAL takes this branch even for https URLs, so the HTTPS setup below is skipped there;
        // an http URL in any environment also lands here.
        if (AppConfig.getInstance().getEnvironment() == Environment.LOCAL || url.getProtocol().equals("http")) {
            connection = (HttpURLConnection) url.openConnection();

        } else {
            // Outside LOCAL, every protocol other than http is cast to HttpsURLConnection, so only
            // http and https URLs are expected.
            HttpsURLConnection httpSConnection = (HttpsURLConnection) url.openConnection();
            connection = httpSConnection;

            if (AppConfig.getInstance().getEnvironment() == Environment.STG) {
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession sslSession) {
                        return true;
                    }
                };
                httpSConnection.setHostnameVerifier(hostnameVerifier);

                try {
                    TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }};

                    // If building the context fails, the warning is logged and the connection
                    // keeps its default socket factory, while the accept-all hostname verifier set
                    // above stays in place.
                    SSLContext sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(null, trustManagers, new SecureRandom());

                    SSLSocketFactory newFactory = sslContext.getSocketFactory();

                    httpSConnection.setSSLSocketFactory(newFactory);
                } catch (NoSuchAlgorithmException | KeyManagementException ex) {
                    Log.w(TAG, "Failed to create SSL Context");
                }
            }
        }
        return connection;
    }
}
