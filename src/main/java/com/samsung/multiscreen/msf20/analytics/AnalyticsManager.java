/*
 * A lazily created singleton that passes analytics calls to a tracker, and sends artwork,
 * select-more and click events to KpiService as well. The constructor reads the device's
 * ANDROID_ID once. init() builds the Retrofit client and RestService that content-launch logging
 * needs, so it has to run before such events are sent. Content launches reach the REST service
 * only for third-party launches whose four strings are all non-empty; the call is queued
 * asynchronously and its result is ignored. The int codes and String key fragments are for
 * callers, and none of them is read inside this class.
 */
package com.samsung.multiscreen.msf20.analytics;

import android.provider.Settings;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.api.RestService;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.models.Event;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AnalyticsManager {

    /**
     * Base URL handed to the Retrofit builder in init().
     */
    private final String host = "https://push-service.example";
    /**
     * Both stay null until init() runs.
     */
    Retrofit retrofit;
    RestService restService;
    /**
     * Set once in the constructor and attached to every logged launch event.
     */
    private String androidID;

    public static final int SELECT_MORE_TYPE_SAMSUNG_COLLECTION_ARTISTS = 41;
    public static final int SELECT_MORE_TYPE_ART_STORE_ARTISTS = 42;
    public static final int SELECT_MORE_TYPE_MY_COLLECTION_PURCHASED = 43;
    public static final int SELECT_MORE_TYPE_PHOTOS_ON_THE_FRAME = 44;
    public static final int SELECT_MORE_TYPE_RECENTLY_SET = 45;
    public static final int ARTWORK_SELECTED_TYPE_SAMSUNG_COLLECTION = 51;
    public static final int ARTWORK_SELECTED_TYPE_ART_STORE = 52;
    public static final int ARTWORK_SELECTED_TYPE_PRCHASED_ART = 53;
    public static final int FRAME_CLICK_TYPE_REMOTE_FAB = 1;
    public static final int FRAME_CLICK_SETTINGS_ICON = 2;
    public static final int FRAME_CLICK_EDEN_ICON = 3;
    public static final int FRAME_CLICK_ALBUM_SELECTOR = 31;
    public static final int FRAME_CLICK_PURCHASED_ART_WORK = 60;
    public static final int FRAME_CLICK_PURCHASED_SET = 61;
    public static final int FRAME_CLICK_PURCHASED_PREVIEW = 62;
    public static final int FRAME_CLICK_PURCHASED_MATTE = 63;
    public static final int FRAME_CLICK_SINGLE_PHOTO_OVERFLOW_MENU = 30;
    public static final int FRAME_CLICK_SINGLE_PHOTO_SET = 32;
    public static final int FRAME_CLICK_SINGLE_PHOTO_PREVIEW = 33;
    public static final int FRAME_CLICK_SETTINGS_BRIGHTNESS = 120;
    public static final int FRAME_CLICK_SETTINGS_COLOR = 121;
    public static final int FRAME_CLICK_SETTINGS_SLEEP_AFTER = 122;
    public static final int FRAME_CLICK_SETTINGS_MOTION_DETECTOR = 123;
    public static final int FRAME_CLICK_SETTINGS_SLEEP_MODE = 124;
    public static final int FRAME_CLICK_SUBSCRIBE = 90;
    /**
     * Each key ends in '=' so that a value can be appended, and these keys are joined with the
     * '&', ',' and ';' separators.
     */
    public static final String FRAME_KEY_AMPERSAND_SEPARATOR = "&";
    public static final String FRAME_KEY_CAT_TITLE = "cat_title=";
    public static final String FRAME_KEY_CURR_TITLE = "curr_title=";
    public static final String FRAME_KEY_CURRENT_PAGE = "cp=";
    public static final String FRAME_KEY_LND_TITLE = "lnd_title=";
    public static final String FRAME_KEY_CONTENT_ID = "content_id=";
    public static final String FRAME_KEY_ACTION_TITLE = "action_title=";
    public static final String FRAME_KEY_PIC_TITLE = "pic_title=";
    public static final String FRAME_KEY_PIC_CONTENT_ID = "pic_content_id=";
    public static final String FRAME_KEY_ALBUM_TITLE = "album_title=";
    public static final String FRAME_KEY_PIC_INDEX = "pic_index=";
    public static final String FRAME_KEY_PURCHASED_CATEGORY_TITLE = "ct_title=";
    public static final String FRAME_KEY_MENU_TITLE = "menu_title=";
    public static final String FRAME_KEY_COMMA_SEPARATOR = ",";
    public static final String FRAME_KEY_COLOR_SCALE = "color_scale=";
    public static final String FRAME_KEY_SLEEP_SCALE = "sleep_scale=";
    public static final String FRAME_KEY_BRIGHT_SCALE = "bright_scale=";
    public static final String FRAME_KEY_MOTION_SCALE = "motion_scale=";
    public static final String FRAME_KEY_COLAN_SEPARATOR = ";";
    public static final String SP_OVERFLOW_MENU_ACTION_NAME_INFO = "info_menu";
    public static final String SP_OVERFLOW_MENU_ACTION_NAME_SAVE_TO_TV = "save_to_tv_menu";
    public static final String SP_OVERFLOW_MENU_ACTION_NAME_MATTE = "matte_menu";
    public static final String SP_OVERFLOW_MENU_ACTION_NAME_COLLAGE = "collage_menu";
    public static final String SP_OVERFLOW_MENU_ACTION_NAME_DELETE = "delete_menu";

    private static final String TAG = "AnalyticsManager";

    private final GoogleAnalyticsTracker googleAnalyticsTracker;
    private final KpiService kpiService;
    private static AnalyticsManager INSTANCE;

    private AnalyticsManager(GoogleAnalyticsTracker googleAnalyticsTracker, KpiService kpiService) {
        this.googleAnalyticsTracker = googleAnalyticsTracker;
        this.kpiService = kpiService;
        androidID = Settings.Secure.getString(SmartViewApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The first call creates the instance with a new tracker and the shared KpiService; later
     * calls return that same object.
     */
    public static AnalyticsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AnalyticsManager(new GoogleAnalyticsTracker(), KpiService.getInstance());
        }
        return INSTANCE;
    }

    /**
     * Must run before logContentLaunchEvent; otherwise restService is null, the resulting
     * exception is caught there, and the event is dropped.
     */
    public void init() {
        googleAnalyticsTracker.init();
        // The Gson converter serializes Event bodies to JSON and parses responses back into Event.
        retrofit = new Retrofit.Builder().baseUrl(host).addConverterFactory(GsonConverterFactory.create()).build();
        restService = retrofit.create(RestService.class);
    }

    public void sendAppInFocusEvent() {
        googleAnalyticsTracker.sendAppInFocusEvent();
    }

    /**
     * Sends nothing; pausing produces no event.
     */
    public void sendAppPausedEvent() {
    }

    public void sendAppLostFocusEvent() {
        googleAnalyticsTracker.sendAppLostFocusEvent();
    }

    public void sendDiscoveredTVEvent(int numTV) {
        googleAnalyticsTracker.sendDiscoveredTVEvent(numTV);
    }

    public void sendConnectedTVEvent(String tvModel, String tvYear, String screenSize) {
        googleAnalyticsTracker.sendConnectedTVEvent(tvModel, tvYear, screenSize);
    }

    public void sendAppLaunchEvent(String name) {
        // A null or empty name is dropped without an event.
        if (name != null && !name.isEmpty()) {
            googleAnalyticsTracker.sendAppLaunchEvent(name);
        }
    }

    /**
     * Example: name "X", deepLink "Y", isThirdParty false skips the REST log but still sends the
     * tracker's content-launch event and an app-launch event for "X".
     */
    public void sendContentLaunchEvent(String packageName, String name, String metaTag, String deepLink, boolean isThirdParty) {
        if (name != null && deepLink != null && !name.isEmpty() && !deepLink.isEmpty()) {
            // REST logging additionally needs a non-empty packageName and metaTag and a
            // third-party launch.
            if (packageName != null && metaTag != null && !packageName.isEmpty() && !name.isEmpty() && !metaTag.isEmpty() && !deepLink.isEmpty() && isThirdParty) {
                logContentLaunchEvent(packageName, name, metaTag, deepLink);
            }
            googleAnalyticsTracker.sendContentLaunchEvent(name, deepLink);
            sendAppLaunchEvent(name);
        }
    }

    public void sendRemoteUsageEvent(String event) {
        googleAnalyticsTracker.sendRemoteUsageEvent(event);
    }

    public void sendSearchTermEvent(String query) {
        googleAnalyticsTracker.sendSearchTermEvent(query);
    }

    /**
     * Only name and deepLink reach the tracker; packageName and metaTag are not sent.
     */
    public void sendNotificationLaunchEvent(String packageName, String name, String metaTag, String deepLink) {
        googleAnalyticsTracker.sendNotificationLaunchEvent(name, deepLink);
    }

    public void sendCastingEvent(String type) {
        googleAnalyticsTracker.sendCastingEvent(type);
    }

    public void sendAppInstallEvent(String packageName) {
        googleAnalyticsTracker.sendAppInstallEvent(packageName);
    }

    public void sendArtworkSelected(int from, String category_title, String art_title, String art_content_id) {
        googleAnalyticsTracker.sendArtworkSelected(from, category_title, art_title, art_content_id);
        // KPI gets the same fields with a null menu title.
        kpiService.sendClickEvent(from, category_title, art_title, art_content_id, null);
    }

    public void sendSelectMore(int from, String category_title) {
        googleAnalyticsTracker.sendSelectMore(from, category_title);
        // KPI receives only the source code; the category title goes to the tracker alone.
        kpiService.sendClickEvent(from, null, null, null, null);
    }

    public void sendClickEvent(int from, String current_page, String link_title, String content_id) {
        // Delegates with a null menu title, which KPI then receives.
        sendClickEvent(from, current_page, link_title, content_id, null);
    }

    /**
     * The tracker never receives menu_title; only KPI gets it.
     */
    public void sendClickEvent(int from, String current_page, String link_title, String content_id, String menu_title) {
        googleAnalyticsTracker.sendClickEvent(from, current_page, link_title, content_id);
        kpiService.sendClickEvent(from, current_page, link_title, content_id, menu_title);
    }

    /**
     * Builds a "launch" Event in which the deep link is stored as the content title, then queues
     * it through Retrofit without blocking the caller.
     */
    private void logContentLaunchEvent(String packageName, final String name, String metaTag, String deepLink) {
        try {
            Event event = new Event("launch");
            event.setDeviceId(androidID);
            event.setAppId(packageName);
            event.setAppName(name);
            event.setMetaTag(metaTag);
            event.setContentTitle(deepLink);
            Call<Event> call = restService.logEvent(event);
            // Both callbacks are empty, so success and failure are ignored.
            call.enqueue(new Callback<Event>() {
                @Override
                public void onResponse(Call<Event> call, Response<Event> response) {
                }

                @Override
                public void onFailure(Call<Event> call, Throwable t) {
                }
            });
        } catch (Exception e) {
        }
    }
}
