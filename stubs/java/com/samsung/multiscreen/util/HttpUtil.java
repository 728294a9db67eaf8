package com.samsung.multiscreen.util;

import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: JSON requests to a
 * TV over HTTP or HTTPS, answered on a worker thread. A TV's HTTPS port shows a certificate the TV
 * made for itself, which no authority signs, so a TV's certificate is taken as it is.
 */
public class HttpUtil {

    private static final int TIMEOUT_MS = 10000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "multiscreen-http");
        thread.setDaemon(true);
        return thread;
    });
    private static SSLContext tvSslContext;

    /** Makes the result of a request from the JSON object the TV answered. */
    public interface ResultCreator<T> {
        T createResult(Map<String, Object> data);
    }

    public static void executeJSONRequest(Uri uri, String method, AsyncHttpClient.StringCallback callback) {
        executeJSONRequest(uri, method, TIMEOUT_MS, callback);
    }

    /** Sends the request; the callback gets the answer's body, or the failure (an HTTP error status too). */
    public static void executeJSONRequest(final Uri uri, final String method, final int timeoutMs,
            final AsyncHttpClient.StringCallback callback) {
        EXECUTOR.execute(() -> {
            String body = null;
            Exception failure = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(tvSslContext().getSocketFactory());
                    ((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
                }
                connection.setRequestMethod(method);
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                int status = connection.getResponseCode();
                if (status >= 300) {
                    failure = new IOException("HTTP " + status + " " + connection.getResponseMessage() + ": " + uri);
                } else {
                    body = read(connection.getInputStream());
                }
                connection.disconnect();
            } catch (Exception e) {
                failure = e;
            }
            callback.onCompleted(failure, null, body);
        });
    }

    /** TLS that takes a TV's self-made certificate, for HTTPS and secure channels to a TV. */
    public static synchronized SSLContext tvSslContext() throws Exception {
        if (tvSslContext == null) {
            TrustManager trustTv = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            tvSslContext = SSLContext.getInstance("TLS");
            tvSslContext.init(null, new TrustManager[] {trustTv}, null);
        }
        return tvSslContext;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
