/*
 * Filters and queues KPI usage-event logs for one service according to a downloaded log policy.
 * The shared instance from getInstance is set up with init, which resets stored event levels when
 * the stored policy has expired. initConfigurationFile then refreshes the policy if needed and
 * builds the allowed-event list and a LogSender from the stored ServiceInfo. sendClickEvent maps
 * UI click codes to an event id, name and parameters, and sendLog formats them and hands them to
 * the LogSender only when the event is allowed, the policy parse succeeded, setup finished and the
 * device is online.
 */
package com.samsung.multiscreen.msf20.kpi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.preferences.PreferencesParamNames;
import com.samsung.multiscreen.msf20.utils.Log;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class KpiService implements ServiceRegistryItem {
    private static final String TAG = KpiService.class.getSimpleName();
    /**
     * Poll interval in milliseconds while initConfigurationFile waits for the fetch thread.
     */
    private final static int WAIT_PARSING_COMPLETION = 400;
    CompanionSharedPreferences sharedPreferences;
    Context context;
    LogSender logSender;
    String serviceName;
    /**
     * Cleared at the start of loadConfig and set at its end, even when no ServiceInfo was stored;
     * sendLog requires it to be true.
     */
    public volatile boolean initConfigurationFileDone = false;
    private GetConfigurationFile configurationFile;

    private KpiService() {

    }

    private static KpiService kpiService = null;

    /**
     * Creates the single instance lazily without synchronization; it has no context, preferences
     * or configuration loader until init runs.
     */
    public static KpiService getInstance() {
        if (kpiService == null) {
            kpiService = new KpiService();
        }
        return kpiService;
    }

    private KpiService(Context context, final String serviceName) {
        this.context = context;
        this.serviceName = serviceName;
        sharedPreferences = SmartViewApplication.getInstance().getSharedPreferences();
        trustAllHosts();
        resetLogLevels();
        configurationFile = new GetConfigurationFile(serviceName, context);
    }

    public void init(Context context, final String serviceName) {
        this.context = context;
        this.serviceName = serviceName;
        sharedPreferences = SmartViewApplication.getInstance().getSharedPreferences();
        // Installs the default SSL socket factory before any policy fetch can open an HTTPS
        // connection.
        trustAllHosts();
        // Sets every event level to -1 when the stored config has expired. Only parseXMLAndStoreIt
        // writes them again, so stored levels are kept while the stored config is still valid.
        if (isExpired()) {
            resetLogLevels();
        }
        // A fresh loader per init means its parse state starts unset again.
        configurationFile = new GetConfigurationFile(serviceName, context);
    }

    // Fetches the configuration XML when expired, waits for parsing and loads the config
    public void initConfigurationFile() {
        Log.i(TAG, "initConfigurationFile");
        // When a refresh is needed, this blocks the calling thread, sleeping 400 ms at a time
        // until the worker leaves IN_PROGRESS. On FAILURE loadConfig is skipped, so no LogSender
        // is built and allowedEvents keeps its previous contents, which start empty.
        if (isExpired()) {
            configurationFile.fetchXML();
            while (configurationFile.isParsing() == ParsingState.IN_PROGRESS) {
                try {
                    Thread.sleep(WAIT_PARSING_COMPLETION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "parsing complete");
            if (configurationFile.isParsing() == ParsingState.SUCCESS) {
                loadConfig();
            }
        } else {
            // A still-valid stored policy is reused without any network request.
            loadConfig();
        }
    }

    // Reset log levels to -1 (unset)

    void resetLogLevels() {
        // Each event's key is set to -1, which createEventList treats as unset, so the event stays
        // disallowed until a parsed policy stores a level for it.
        for (final SmartViewConstants.KPI_EVENT kpiEvent : SmartViewConstants.KPI_EVENT.values()) {
            sharedPreferences.putInt("SmartViewConstants" + kpiEvent.name, -1);
        }
    }

    /**
     * Null key and trust managers make SSLContext use the platform defaults, and the resulting
     * factory becomes the process-wide default for later HttpsURLConnection objects. A failure is
     * only printed and leaves the previous default in place.
     */
    private static void trustAllHosts() {
        // Install the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    List<String> allowedEvents = new ArrayList<String>();

    void loadConfig() {
        Log.i(TAG, "in load config");
        initConfigurationFileDone = false;
        ServiceInfo temp = sharedPreferences.getServiceInfo();
        if (temp != null) {
            Log.i(TAG, "initConfigurationFile");// build the list of allowed events
            // The service log level is the ceiling; for example, with a level of 3, events stored
            // at 1 or 3 are allowed, one stored at 4 is not, and one at -1 is not.
            createEventList(temp.getLogLevel());
            // Each successful load builds a new sender from the stored queue size, expiration and
            // URL.
            logSender =
                    new LogSender(context, serviceName, temp.getqSize(), temp.getExpiration(),
                            temp.getUrl());

        } else {
            Log.i(TAG, "load config failed");
        }
        initConfigurationFileDone = true;
    }

    @Override
    public void shutdownRegistryItem() {
        Log.i("KPI", "in KpiService shutdownRegistryItem");
        // Pending logs are flushed only if loadConfig has created a sender.
        if (logSender != null) {
            logSender.flushLog();
        }
    }

    public void stopLogSendTimer() {
        if (logSender != null) {
            Log.d(TAG, "stop timer task to send KPI logs");
            logSender.stopSenderTask();
        }
    }

    /**
     * Does nothing before a successful loadConfig, since logSender is still null then.
     */
    public void startLogSendTimer() {
        if (logSender != null) {
            Log.d(TAG, "start timer task to send KPI logs");
            logSender.createSenderTask();
        }
    }

    /**
     * A missing expiry, or one that fails to parse, counts as expired and forces a refresh.
     */
    private boolean isExpired() {
        boolean result = true;
        String expiryTime =
                sharedPreferences.getString(PreferencesParamNames.KPI_SERVICE_EXPIRE, "");
        if (!expiryTime.equals("")) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and parsing the current time again drops milliseconds, so it compares at
            // the same one-second precision as the stored expiry.
            String currentDateandTime = sdf.format(new Date());
            Date current = null;
            Date expire = null;
            try {
                current = sdf.parse(currentDateandTime);
                expire = sdf.parse(expiryTime);
            } catch (Exception e) {
                e.printStackTrace();
                expire = null;
            }
            if (expire != null && current != null) {
                // An expiry equal to the current second is not before it, so it still counts as
                // valid.
                result = expire.before(current);
            }
        }
        return result;
    }


    public String getCurrentDateTime() {

        TimeZone tz = TimeZone.getDefault();

        // The Z pattern appends the numeric zone offset, such as +0900, which is the form
        // getTotalTimeSpent and getPageLogDurartaion parse back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");

        sdf.setTimeZone(tz);

        String localTime = sdf.format(new Date());
        return localTime;
    }

    /**
     * Returns whole seconds from startTime to endTime, truncated by integer division: a gap of
     * 90500 ms gives 90. An end earlier than the start gives a negative value, and either argument
     * null gives 0.
     */
    public long getTotalTimeSpent(String startTime, String endTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        Date firstTime = null;
        Date lastTime = null;
        long diffSeconds = 0;

        if (startTime != null && endTime != null) {
            try {
                firstTime = formatter.parse(startTime);
                lastTime = formatter.parse(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // in millisecond
            long diff = lastTime.getTime() - firstTime.getTime();
            diffSeconds = diff / 1000;
        }

        return diffSeconds;
    }

    /**
     * Builds "st=<start>;et=<end>;du=<seconds>" with the same arithmetic as getTotalTimeSpent;
     * null arguments appear as the text null with du=0.
     */
    public String getPageLogDurartaion(String startTime, String endTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        Date firstTime = null;
        Date lastTime = null;
        long diffSeconds = 0;

        if (startTime != null && endTime != null) {
            try {
                firstTime = formatter.parse(startTime);
                lastTime = formatter.parse(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long diff = lastTime.getTime() - firstTime.getTime();// in millisecond
            diffSeconds = diff / 1000;
        }

        StringBuffer temp = new StringBuffer();
        temp.append("st=" + startTime + ";");
        temp.append("et=" + endTime + ";");
        temp.append("du=" + diffSeconds);

        return temp.toString();
    }

    /**
     * Which argument feeds which parameter depends on the code. For example, code 51 ignores
     * firstField, and codes 32 and 61 put fourthField first as cat_title. The call
     * sendClickEvent(121, "5", ...) sends EV115 COLOR with "color_scale=5".
     */
    public void sendClickEvent(int caseEvent, String firstField, String secondField, String thirdField, String fourthField) {

        String eventId = "";
        String eventName = "";
        String eventParams = "";

        switch(caseEvent) {
            case 60:
                eventId = "EV127";
                eventName = "CLICK_PURCHASED";
                eventParams = "pic_title=" + firstField + ";pic_content_id=" + secondField + ";pic_index=" + thirdField;
                break;

            // Codes 32 and 61 map to the same event, as do 33 and 62.
            case 32:
            case 61:
                eventId = "EV125";
                eventName = "CLICK_SET";
                eventParams = "cat_title=" + fourthField + ";pic_title=" + firstField + ";pic_content_id=" + thirdField;
                break;

            case 33:
            case 62:
                eventId = "EV126";
                eventName = "CLICK_PREVIEW";
                eventParams = "cat_title=" + fourthField + ";pic_title=" + firstField + ";pic_content_id=" + thirdField;
                break;

            case 31:
                eventId = "EV119";
                eventName = "DROP_DOWN_MENU";
                eventParams = "album_title=" + firstField;
                break;

            case 63:
                eventId = "EV130";
                eventName = "CLICK_MATTE";
                eventParams = "pic_title=" + firstField + ";pic_content_id=" + thirdField + ";pic_index=" + fourthField;
                break;

            case 53:
                eventId = "EV107";
                eventName = "CLICK_ART_MC";
                eventParams = "cat_title=" + firstField + ";pic_title=" + secondField + ";pic_content_id=" + thirdField;
                break;

            case 52:
                eventId = "EV112";
                eventName = "CLICK_ART_AS";
                eventParams = "cat_title=" + firstField + ";pic_title=" + secondField + ";pic_content_id=" + thirdField;
                break;

            case 51:
                eventId = "EV102";
                eventName = "CLICK_ART_SC";
                eventParams = "pic_title=" + secondField + ";pic_content_id=" + thirdField;
                break;

            case 30:
                eventId = "EV123";
                eventName = "OVERFLOW_LOADING";
                eventParams = "action_title=" + firstField + ";curr_title=" + secondField;
                break;

            // The see-all and subscribe events carry no parameters.
            case 45:
                eventId = "EV110";
                eventName = "RECENT_SEE_ALL";
                eventParams = "";
                break;

            case 44:
                eventId = "EV109";
                eventName = "PHOTOS_FRAME_SEE_ALL";
                eventParams = "";
                break;

            case 43:
                eventId = "EV108";
                eventName = "PURCHASED_SEE_ALL";
                eventParams = "";
                break;

            case 42:
                eventId = "EV103";
                eventName = "ARTIST_SEE_ALL";
                eventParams = "curr_title=Samsung Collection";
                break;

            case 3:
                eventId = "EV106";
                eventName = "CLICK_EDEN";
                eventParams = "curr_title=Samsung Collection";
                break;

            case 90:
                eventId = "EV111";
                eventName = "CLICK_SUBSCRIBE";
                eventParams = "";
                break;

            case 2:
                eventId = "EV105";
                eventName = "CLICK_SETTING";
                eventParams = "curr_title=Samsung Collection";
                break;

            case 1:
                eventId = "EV104";
                eventName = "CLICK_SOFT_REMOTE";
                eventParams = "curr_title=Samsung Collection";
                break;

            case 121:
                eventId = "EV115";
                eventName = "COLOR";
                eventParams = "color_scale=" + firstField;
                break;

            case 120:
                eventId = "EV114";
                eventName = "BRIGHTNESS";
                eventParams = "bright_scale=" + firstField;
                break;

            case 122:
                eventId = "EV116";
                eventName = "SLEEP_AFTER";
                eventParams = "sleep_scale=" + firstField;
                break;

            case 123:
                eventId = "EV117";
                eventName = "MOTION_DETECTOR";
                eventParams = "motion_scale=" + firstField;
                break;
        }

        // An unlisted code leaves eventId empty, so nothing is logged.
        if(!eventId.isEmpty()) {
            Log.d(TAG, "sendClickEvent: eventId - " + eventId + ", eventName - " + eventName + ", params - " + eventParams);
            sendLog(eventId, eventName, eventParams);
        }
    }

    public void sendLog(String eventId, String eventName, String eventParams) {
        Log.d(TAG, "GOING TO sendLog: " + eventId + " " + eventName);
        // Only events that createEventList admitted pass, so nothing is sent before loadConfig has
        // run with a stored ServiceInfo.
        if (isEventLogAllowed(eventName)) {
            StringBuffer temp = new StringBuffer();

            if (configurationFile.isInternetConnectivity()) {
                // The entry is a string of &key=value pairs with the parameters in braces, for
                // example "&t=<time>&c=EV115&e=COLOR&v=<bootloader>&d={color_scale=5}&si=...".
                temp.append("&t=" + getCurrentDateTime());
                temp.append("&c=" + eventId);
                temp.append("&e=" + eventName);
                temp.append("&v=" + Build.BOOTLOADER);
                temp.append("&d={" + eventParams + "}");
                temp.append("&si=GS0123456789|SS0123456789|00.00");
            }
            // Queuing also needs the most recent fetch to have ended in SUCCESS, so a policy
            // reused without a fetch leaves the parse state unset and nothing is queued.
            if ((configurationFile.isParsing() == ParsingState.SUCCESS)
                    && (configurationFile.isInternetConnectivity() == true)
                    && initConfigurationFileDone == true) {
                if (isOnline()) {
                    if (logSender != null) {
                        Log.d(TAG, "SENDING LOG: " + temp.toString());
                        logSender.addLog(temp.toString());
                        temp.delete(0, temp.length());
                    }
                }
            } else if (!configurationFile.isInternetConnectivity()) {
                temp.delete(0, temp.length());
            }
        }
    }

    // Internet check
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
            return true;
        else
            return false;

    }

    /**
     * Replaces the list on each call, so events dropped from the policy stop being allowed.
     */
    private void createEventList(int sLogLevel) {
        allowedEvents = new ArrayList<String>();
        for (final SmartViewConstants.KPI_EVENT kpiEvent : SmartViewConstants.KPI_EVENT.values()) {
            int eLogLevel = sharedPreferences.getInt("SmartViewConstants" + kpiEvent.name, -1);
            if (eLogLevel != -1 && eLogLevel <= sLogLevel) {
                allowedEvents.add(kpiEvent.name);
            }

        }
    }

    boolean isEventLogAllowed(String eventName) {

        // The match is exact and case-sensitive against KPI_EVENT names.
        return allowedEvents.contains(eventName);
    }

}
