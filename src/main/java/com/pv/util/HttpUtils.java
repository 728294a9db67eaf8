package com.pv.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helpers.
 */
public final class HttpUtils {

    private static final String TAG = "HttpUtils";

    private HttpUtils() {
    }

    /**
     * Sends a GET request, trying again up to the given number of times when it can't be sent.
     *
     * @return the response code, or -1 if no response came
     */
    public static int sendHttpRequestWithRetries(String url, int timeoutMillis, int retries) {
        for (int attempt = 0; attempt <= retries; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                return connection.getResponseCode();
            } catch (IOException e) {
                Log.d(TAG, "request to " + url + " failed: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return -1;
    }
}
