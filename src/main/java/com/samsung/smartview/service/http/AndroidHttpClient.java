package com.samsung.smartview.service.http;

import android.content.Context;

import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP client shared by the pairing and EMP services. Its connections come from a thread-safe
 * pool sized by the params (connections per route and in total), so several threads may use it
 * at once. The params are kept, not copied: changes made through getParams() apply to the
 * following requests.
 */
public class AndroidHttpClient extends DefaultHttpClient
{
    private static final Logger logger = Logger.getLogger(AndroidHttpClient.class.getName());

    public AndroidHttpClient(String userAgent, HttpParams params)
    {
        this(userAgent, defaultSchemeRegistry(), params);
    }

    public AndroidHttpClient(String userAgent, Context context, HttpParams params)
    {
        this(userAgent, defaultSchemeRegistry(), params);
    }

    public AndroidHttpClient(String userAgent, SchemeRegistry schemeRegistry, HttpParams params)
    {
        super(new ThreadSafeClientConnManager(params, schemeRegistry), params);
        if (userAgent != null)
        {
            params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        }
    }

    private static SchemeRegistry defaultSchemeRegistry()
    {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return schemeRegistry;
    }

    /**
     * Logs each request it sends as the curl command that would send it (at FINE).
     */
    public void enableCurlLogging()
    {
        addRequestInterceptor(new HttpRequestInterceptor()
        {
            @Override
            public void process(HttpRequest request, HttpContext context)
            {
                StringBuilder curl = new StringBuilder("curl -X ").append(request.getRequestLine().getMethod());
                for (Header header : request.getAllHeaders())
                {
                    curl.append(" --header \"").append(header.getName()).append(": ").append(header.getValue()).append('"');
                }
                String uri = request instanceof HttpUriRequest
                        ? ((HttpUriRequest) request).getURI().toString() : request.getRequestLine().getUri();
                curl.append(" \"").append(uri).append('"');
                logger.fine(curl.toString());
            }
        });
    }
}
