/*
 * Downloads a log policy XML on a background thread, keeps the entries for one service and writes
 * them to CompanionSharedPreferences for KpiService to read. fetchXML sets the state to
 * IN_PROGRESS; the worker thread connects, hands the stream to parseXMLAndStoreIt and ends in
 * SUCCESS or FAILURE, which callers poll through isParsing(). Any exception during the fetch also
 * clears isNetConnectivity, and KpiService checks that flag before queuing logs.
 */
package com.samsung.multiscreen.msf20.kpi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.preferences.PreferencesParamNames;
import com.samsung.multiscreen.msf20.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetConfigurationFile {
    private final String TAG = getClass().getSimpleName();
    private static final int FETCH_XML_TIMEOUT = 2000;
    private String urlString = "";
    private String urlDevelopmentString =
            "https://config-staging.example/openapi/dict/logpolicyconfig";
    private String urlReleaseString =
            "https://config-release.example/openapi/dict/logpolicyconfig";
    private String service = "";
    private CompanionSharedPreferences sharedPreferences;
    private XmlPullParserFactory xmlFactoryObject;
    /**
     * Written by the worker thread and polled from another thread, hence volatile; it is null
     * until fetchXML is first called.
     */
    private volatile ParsingState isParsing;
    public volatile boolean isNetConnectivity = true;
    Context context;

    /**
     * Creates a loader for the log policy configuration of the given service.
     *
     * @param service
     *         the name of the service whose configuration is stored
     * @param context
     *         the context
     */
    public GetConfigurationFile(final String service, Context context) {
        this.context = context;
        this.service = service;
        this.sharedPreferences = CompanionSharedPreferences.getInstance(context);
        // The release endpoint is the one used for every fetch.
        this.urlString = urlReleaseString;
    }

    /**
     * Walks the pull events in a single pass. It stores the ServiceInfo and per-event levels of
     * the matching service element, and stores the period expiry from any period element. Any
     * exception sets FAILURE, but values already written to preferences stay.
     */
    public void parseXMLAndStoreIt(XmlPullParser myParser) {
        Log.i(TAG, "starting parseXMLAndStoreIt");
        try {

            int event;
            // True between a service element whose name matches this.service and the next service
            // element, so event elements in that span are credited to this service.
            boolean isOwnService = false;
            event = myParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName() is null for text events; only the START_TAG branch uses it.
                String name = myParser.getName();

                switch (event) {
                    case XmlPullParser.START_TAG:

                        if (name.equals("service")) {

                            String service = myParser.getAttributeValue(null, "name");
                            // A service element without a name attribute yields null here and
                            // throws, ending the parse in FAILURE.
                            if (service.equals(this.service)) {

                                String url = myParser.getAttributeValue(null, "url");
                                String queue = myParser.getAttributeValue(null, "queue_max");
                                String expiration = myParser.getAttributeValue(null, "expiration");
                                // A missing or non-numeric expiration, queue_max or loglevel
                                // throws NumberFormatException, which the catch below turns into
                                // FAILURE.
                                int time = Integer.parseInt(expiration);
                                String loglevel = myParser.getAttributeValue(null, "loglevel");
                                Log.i(TAG, "service" + service + ":" + url);
                                ServiceInfo sInfo = new ServiceInfo(url, Integer.parseInt(queue),
                                        time, Integer.parseInt(loglevel));
                                sharedPreferences.setServiceInfo(sInfo);
                                isOwnService = true;

                            } else {
                                // Any other service element ends the span of the own service.
                                if (isOwnService) {
                                    isOwnService = false;
                                }
                            }
                        }

                        // The key is "SmartViewConstants" plus the event name, the same form
                        // KpiService resets and reads, so an XML event name counts only if it
                        // equals a KPI_EVENT name.
                        if (name.equals("event") && isOwnService) {
                            String eventName = myParser.getAttributeValue(null, "name");
                            String loglevel = myParser.getAttributeValue(null, "loglevel");
                            sharedPreferences.putInt(
                                    "SmartViewConstants" + eventName,
                                    Integer.parseInt(loglevel));
                            Log.i(TAG, "eventName" + eventName + ":" + loglevel);
                        } else if (name.equals("period")) {

                            // Replacing 'T' with a space turns an ISO-style timestamp into the
                            // "yyyy-MM-dd HH:mm:ss" form that KpiService.isExpired parses.
                            String expire =
                                    myParser.getAttributeValue(null, "val").replace('T', ' ');
                            Log.i(TAG, "Expiry time " + expire);
                            sharedPreferences.putString(
                                    PreferencesParamNames.KPI_SERVICE_EXPIRE, expire);
                        }
                        break;
                }

                event = myParser.next();

            }
            // Reached only when END_DOCUMENT arrives without an exception.
            isParsing = ParsingState.SUCCESS;
            Log.i("KPI", "parisng config complete");
        } catch (Exception ex) {
            ex.printStackTrace();
            isParsing = ParsingState.FAILURE;

        }
    }

    public void fetchXML() {
        // Set before the thread starts, so a caller polling right after this call sees IN_PROGRESS
        // rather than an earlier value.
        isParsing = ParsingState.IN_PROGRESS;
        Thread thread = new Thread(new Runnable() {
            InputStream stream = null;

            @Override
            public void run() {
                try {

                    XmlPullParser myparser;
                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    myparser = xmlFactoryObject.newPullParser();
                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    // When offline the state becomes FAILURE without a request, and
                    // isNetConnectivity is left unchanged.
                    if (isOnline()) {
                        URL url = new URL(urlString);
                        HttpURLConnection conn;
                        if (url.getProtocol().toLowerCase().equals("https")) {
                            HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                            // The verifier delegates to the platform default, so hostname checks
                            // stay the platform's own.
                            https.setHostnameVerifier(DO_NOT_VERIFY);
                            conn = https;
                        } else {
                            conn = (HttpURLConnection) url.openConnection();
                        }
                        // The connect and read timeouts, 2000 ms each, are set here.
                        conn.setConnectTimeout(FETCH_XML_TIMEOUT);
                        conn.setReadTimeout(FETCH_XML_TIMEOUT);
                        conn.setRequestProperty("CountryCode", "KR");
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();
                        Log.i("KPI", "Connection is made ");
                        stream = conn.getInputStream();
                        // A null encoding lets the parser detect the encoding from the stream.
                        myparser.setInput(stream, null);

                        parseXMLAndStoreIt(myparser);
                    } else {
                        isParsing = ParsingState.FAILURE;
                    }

                } catch (Exception e) {
                    // Any failure in parser setup, connect, read or parse lands here and marks
                    // connectivity as lost.
                    isNetConnectivity = false;
                    Log.i("KPI", "Error in get request error" + e.toString());
                    e.printStackTrace();
                    isParsing = ParsingState.FAILURE;
                } finally {
                    // The stream is closed whether the fetch succeeded or not; a close failure is
                    // only printed.
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        thread.start();

    }

    public ParsingState isParsing() {
        return isParsing;
    }

    public boolean isInternetConnectivity() {
        return isNetConnectivity;

    }

    // Internet check
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Online means an active network exists and reports itself connected.
        if (netInfo != null && netInfo.isConnected())
            return true;
        else
            return false;

    }

    /**
     * Despite its name, this verifier returns the default verifier's result for every host.
     */
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
}
