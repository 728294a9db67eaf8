/*
 * Batches text log entries behind a fixed header and posts them to a configured URL over HTTP or
 * HTTPS. The constructor first derives a 12-character device identifier, a SIM country code and a
 * random per-instance id. It then builds the header and starts a daemon timer. Entries accumulate
 * through addLog, and flushLog sends the header plus the entries and empties the buffer. A flush
 * runs when the entry count reaches logSize or each time the timer period elapses. Each send runs
 * on a new thread that opens the connection, writes the body and logs the response, while addLog
 * and flushLog are synchronized so timer flushes and appends do not interleave.
 */
package com.samsung.multiscreen.msf20.kpi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

public class LogSender {
    private static final String CLASS_NAME = LogSender.class.getSimpleName();
    private final Logger logger = Logger.getLogger(LogSender.class.getName());
    /**
     * Endpoint parsed with new URL on every send; an unparsable value makes setUpHttspclient
     * return null and that send is dropped.
     */
    String url;
    /**
     * Entries appended since the last flush; flushLog resets it to zero whether or not it actually
     * sends.
     */
    int logCount;
    int logSize;
    /**
     * Flush period in milliseconds, derived from the constructor's seconds argument, e.g. 30
     * becomes 30000.
     */
    long etime;
    /**
     * Built once by createHeader, so it holds the identifiers as they were at construction.
     */
    StringBuffer logHeader;
    StringBuffer logMsg;
    String deviceAndroidId;
    String countryCode;
    String mobileUUID;
    Context context;
    /**
     * Only one timer from this instance stays scheduled, because createSenderTask cancels the
     * previous one before replacing it.
     */
    Timer myTimer;

    /**
     * Order matters here: the identifier and country code must be assigned before createHeader
     * reads them, and the timer starts last, so the first timed flush comes one period after
     * construction.
     */
    public LogSender(Context context, String sName, int logSize, int etime, String url) {
        super();
        logger.entering(CLASS_NAME, "LogSender");
        this.context = context;
        this.logSize = logSize;
        // etime arrives in seconds; Timer rejects a non-positive period, so it must be at least 1.
        this.etime = etime * 1000;
        this.url = url;
        this.logMsg = new StringBuffer();
        deviceAndroidId = getMacAddress(context);
        countryCode = getCountryCode(context);
        mobileUUID = getUUID();
        createHeader(sName);
        createSenderTask();
    }

    /**
     * Schedules MyTask to run first after one period and then every period. When addLog calls this
     * on a size-triggered flush, the countdown restarts, so the next timed flush comes a full
     * period later.
     */
    public void createSenderTask() {
        if (myTimer != null) {
            myTimer.cancel();
        }
        // A daemon timer thread, so it does not keep the process alive by itself.
        myTimer = new Timer("MyTimer", true);
        myTimer.scheduleAtFixedRate(new MyTask(), etime, etime);
    }

    public void stopSenderTask() {
        if (myTimer != null) {
            myTimer.cancel();
        }
    }

    /**
     * Normalises the ANDROID_ID setting to exactly 12 characters: shorter values are right-padded
     * with '0' and longer ones are cut to their first 12, e.g. "abc" becomes "abc000000000".
     */
    private String getDeviceAndroidId() {
        logger.entering(CLASS_NAME, "getDeviceAndroidId");
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        logger.info("androidId " + androidId);

        String deviceIdentifier = "";
        char[] arrAndroidId = androidId.toCharArray();

        if (arrAndroidId.length < 12) {
            deviceIdentifier = String.copyValueOf(arrAndroidId, 0, arrAndroidId.length);
            int diff = 12 - arrAndroidId.length;
            for (int i = 0; i < diff; i++) {
                deviceIdentifier += "0";
            }
        } else {
            deviceIdentifier = String.copyValueOf(arrAndroidId, 0, 12);
        }

        logger.exiting(CLASS_NAME, "getDeviceAndroidId deviceIdentifier: " + deviceIdentifier);

        return deviceIdentifier;
    }

    /**
     * Swaps characters two apart and lowers each swapped character by one code point: first at
     * positions 0/2, 4/6 and 8/10, then at 1/3, 5/7 and 9/11, so each position of the 12 is
     * touched once. Finally position 0 takes position 1's value and position 1 is raised by one.
     * Traced on the leading "3579", the first loop gives "6529", the second gives "6824" and the
     * last step gives "8924".
     */
    private String getMacAddress(Context context) {
        String deviceMAC = getDeviceAndroidId();
        char temp;
        char[] array = deviceMAC.toCharArray();
        for (int i = 0; i <= deviceMAC.length() - 4; i = i + 4) {
            temp = array[i];
            array[i] = array[i + 2];
            array[i] = (char) (array[i] - 1);
            array[i + 2] = temp;
            array[i + 2] = (char) (array[i + 2] - 1);
        }

        for (int i = 1; i <= deviceMAC.length() - 2; i = i + 4) {
            temp = array[i];
            array[i] = array[i + 2];
            array[i] = (char) (array[i] - 1);
            array[i + 2] = temp;
            array[i + 2] = (char) (array[i + 2] - 1);
        }
        array[0] = array[1]++;
        deviceMAC = String.copyValueOf(array);
        Log.d("KPI ", "Encoded MAC address: " + deviceMAC);
        return deviceMAC;
    }

    /**
     * Uses the SIM's ISO country code, falling back to "UNKNOWN" when it is null or empty.
     */
    private String getCountryCode(Context context) {
        TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = "";
        if (tel.getSimCountryIso() != null && tel.getSimCountryIso().toString().length() > 0) {
            countryCode = tel.getSimCountryIso().toString();
        } else {
            countryCode = "UNKNOWN";
        }
        return countryCode;
    }

    /**
     * A fresh random value per construction, keeping the first 12 of the 32 hex characters.
     */
    private String getUUID() {
        UUID uuid = UUID.randomUUID();
        String identifier = uuid.toString().replace("-", ""); // 32 characters
        return identifier.substring(0, 12);
    }

    /**
     * Produces S=<service>&U= &D=#<identifier>&C=<country>&F=<OS release>&M=<model>, where U
     * carries a single space and D's value starts with '#'. flushLog places the entries straight
     * after the model value, with no separator added.
     */
    void createHeader(String service) {
        logHeader = new StringBuffer();
        logHeader.append("S=" + service); // service name
        logHeader.append("&U= ");
        logHeader.append("&D=#" + deviceAndroidId); // mac address
        logHeader.append("&C=" + countryCode);
        logHeader.append("&F=" + android.os.Build.VERSION.RELEASE); // client
                                                                    // version
        logHeader.append("&M=" + android.os.Build.MODEL); // client device
                                                          // model
    }

    /**
     * When the count reaches logSize exactly, this restarts the timer and flushes at once;
     * flushLog resets the count, so the next batch starts from zero.
     */
    public synchronized void addLog(String msg) {
        logCount++;
        logMsg.append(msg);
        if (logCount == logSize) {
            createSenderTask();
            flushLog();
        }
    }

    /**
     * The body passed to sendToServer is a snapshot string, so clearing the buffer right
     * afterwards does not affect the send in flight. With no active network the entries are
     * discarded unsent; in both branches the count and buffer end empty.
     */
    public synchronized void flushLog() {
        if (logCount != 0) {
            Log.i("kpi", "sending log to server" + logHeader.toString() + logMsg.toString());
            if (isConnected()) {
                sendToServer(logHeader.toString() + logMsg.toString());
                logCount = 0;
                logMsg.delete(0, logMsg.length());
            } else {
                logCount = 0;
                logMsg.delete(0, logMsg.length());
            }
        } else {
            Log.i("kpi", "no logs to send");
        }
    }

    /**
     * Starts a new thread for the POST and returns at once, so the caller never learns the outcome
     * and errors are only logged. getOutputStream connects implicitly, which is why the body is
     * written before the explicit connect. The response is read line by line only to log it.
     */
    void sendToServer(final String message) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream os = null;
                InputStream stream = null;
                HttpURLConnection http = setUpHttspclient();
                if (http == null) {
                    return;
                }
                try {
                    os = http.getOutputStream();
                    // getBytes encodes with the platform default charset.
                    os.write(message.getBytes());
                    http.connect();
                    stream = http.getInputStream();
                    InputStreamReader is = new InputStreamReader(stream);
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br = new BufferedReader(is);
                    String read = br.readLine();
                    while (read != null) {
                        sb.append(read);
                        read = br.readLine();
                    }
                    Log.i("kpi", "response  is " + sb.toString());
                } catch (UnknownHostException e) {
                    Log.i("KPI", "Error in UnknownHostException error" + e.toString());
                    e.printStackTrace();
                } catch (SSLHandshakeException e) {
                    Log.i("KPI", "Error in SSLHandshakeException error" + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached after the finally block has closed the streams, on both the success path
                // and the caught-exception paths.
                http.disconnect();
            }
        });

        thread.start();

    }

    /**
     * flushLog calls this on the caller's thread or the timer thread before each send.
     */
    public boolean isConnected() {
        // Get Connectivity Manager
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);

        // Get details on the currently active default data network
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // Connected only if an active network exists and is connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hostname verifier delegating to the platform default.
     */
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        // Looks up the default verifier on each call, so a default installed later through
        // setDefaultHostnameVerifier is the one consulted.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Any failure, such as a malformed url or an error opening the connection, is swallowed and
     * yields null, and sendToServer then abandons that send. The scheme check ignores case, and
     * only https connections get the hostname verifier.
     */
    private HttpURLConnection setUpHttspclient() {
        HttpURLConnection http = null;
        URL urlCon = null;
        try {
            Log.i("kpi", "url is " + url);
            urlCon = new URL(url);
            if (urlCon.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) urlCon.openConnection();
                https.setHostnameVerifier(DO_NOT_VERIFY);
                http = https;
            } else {
                http = (HttpURLConnection) urlCon.openConnection();
            }
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "text/plain");
        } catch (Exception e) {
            // disabled logging of exceptions for kpi
        }
        return http;
    }

    /**
     * Runs on the timer thread; flushLog's synchronization keeps it from racing addLog.
     */
    private class MyTask extends TimerTask {
        @Override
        public void run() {
            Log.i("kpi", "timer send log to server");
            flushLog();
        }
    }
}
