/*
 * Opens an HttpURLConnection for a URI, applies headers and fixed timeouts, and lets a PPHandler
 * send the body and read the reply. For https URLs the connection gets a TLS socket factory built
 * on SimpleX509TrustManager, which defers server checks to the platform's default X509 trust
 * manager. The connection is disconnected as soon as the handler returns, so the handler must
 * finish reading the response inside sendAndRecv. Checked exceptions are rethrown unwrapped.
 */
package com.brareno.core.internal.request;

import android.net.Uri;

import com.brareno.core.internal.util.PPLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PPHttpClient {
    /**
     * Shared by every client; its trust manager is created once, when the class loads.
     */
    private static final TrustManager[] SIMPLE_TRUST_MANAGERS = new TrustManager[]{new SimpleX509TrustManager(null)};

    /**
     * Returns a fresh instance on each call; the class holds no per-instance state.
     */
    public static PPHttpClient getClient() {
        return new PPHttpClient();
    }

    /**
     * Builds a new TLS context for each connection, and any setup failure is rethrown as it is.
     * The cast holds only for https URLs, which is the one case execute calls this for.
     */
    private HttpURLConnection openSSLConnection(HttpURLConnection urlConnection) {
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, SIMPLE_TRUST_MANAGERS, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            httpsURLConnection.setSSLSocketFactory(sslSocketFactory);

        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        PPLog.d("pplus_network", "set ssl setting!");
        return httpsURLConnection;

    }
    public <Response> Response execute(Uri uri, Map<String, Object> headers,
                                       Map<String, Object> body, PPHandler<Response> requestHandler) {
        URL url;
        try {
            url = new URL(uri.toString());

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                if ("https".equalsIgnoreCase(url.getProtocol())) {
                    urlConnection = openSSLConnection(urlConnection);
                }
                // Connecting and reading each give up after 5 seconds, for every request.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);


                for (String key : headers.keySet()) {
                    // Each header value is cast to String, so a value of another type throws
                    // ClassCastException.
                    urlConnection.setRequestProperty(key, (String)headers.get(key));
                }

                return requestHandler.sendAndRecv(urlConnection, body);
            }
            finally {
                // Runs even when the handler throws, closing the connection once sendAndRecv is
                // done with it.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        } catch (IOException e) {
            // Also covers a malformed URI, since MalformedURLException is an IOException.
            throw sneakyThrow(e);
        }
    }

    // checked 예외를 감싸지 않고 그대로 던진다.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }

    private static final class SimpleX509TrustManager implements X509TrustManager {
        private X509TrustManager standardTrustManager;

        /**
         * A null keystore makes the factory use the default trust store. If anything fails, the
         * delegate stays null and every later server check is refused.
         */
        private SimpleX509TrustManager(KeyStore keystore) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
                factory.init(keystore);
                TrustManager[] trustmanagers = factory.getTrustManagers();
                if (null == trustmanagers || 0 == trustmanagers.length) {
                    throw new NoSuchAlgorithmException("no trust manager found.");
                }
                standardTrustManager = (X509TrustManager) trustmanagers[0];
            } catch (Exception e) {
                PPLog.d("failed to initialize the standard trust manager: " + e.getMessage());
                standardTrustManager = null;
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509CertificateArray, String s) {
        }

        public void checkServerTrusted(X509Certificate[] x509cArray, String s) throws CertificateException {
            if (null == x509cArray) {
                throw new IllegalArgumentException("there were no certificates.");
            }

            // Delegates to the first trust manager the factory returned.
            if (standardTrustManager != null) {
                standardTrustManager.checkServerTrusted(x509cArray, s);
            } else {
                throw new CertificateException("no trust manager found.");
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
