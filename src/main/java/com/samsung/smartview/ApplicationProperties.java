/*
 * Holds fixed port numbers, a site path and HTTP client limits as private constants, exposed
 * through static getters. getHttpClientParams builds a new BasicHttpParams on each call, so
 * callers may change their copy without affecting others.
 */
package com.samsung.smartview;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ApplicationProperties
{
    private static final int MAIN_WEB_SITE_PORT = 8000;

    private static final int SECURE_PAIRING_PORT = 8080;

    private static final String MAIN_WEB_SITE_PATH = "com.samsung.companion";

    private static final int MAX_TOTAL_CONNECTIONS = 100;

    private static final int MAX_CONNECTIONS_PER_ROUTE = 10;

    private static final int DEFAULT_SOCKET_OPERATION_TIMEOUT = 15000;

    //Port for connecting to EMP service.
    private static final int EMP_SERVICE_PORT = 8000;

    private static final int CORE_POOL_SIZE = 3;
    private static final int MAXIMUM_POOL_SIZE = 10;
    private static final int MAXIMUM_QUEUE_SIZE = 256;
    private static final long KEEP_ALIVE = 60;
    private static final long TIMEOUT = 31;

    public static int getSecurePairingPort()
    {
        return SECURE_PAIRING_PORT;
    }

    public static int getMainWebSitePort()
    {
        return MAIN_WEB_SITE_PORT;
    }

    public static String getMainWebSitePath()
    {
        return MAIN_WEB_SITE_PATH;
    }

    public static HttpParams getHttpClientParams()
    {
        HttpParams httpParams = new BasicHttpParams();

        // The same 15000 ms is used for both the connection timeout and the socket read timeout.
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_OPERATION_TIMEOUT);

        // Allows at most 10 pooled connections to one route and 100 across all routes.
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));
        ConnManagerParams.setMaxTotalConnections(httpParams, MAX_TOTAL_CONNECTIONS);
        return httpParams;
    }
}
