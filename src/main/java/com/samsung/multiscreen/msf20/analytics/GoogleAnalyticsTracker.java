/*
 * Builds analytics events and hands them to a Google Analytics tracker. init creates the tracker
 * from the application context and a tracker id string resource. It must run before any send
 * method, since every send ends in sendEvent, which uses the tracker field. Each public method
 * picks a category constant, an action constant and a label made of key=value pairs joined with
 * '&'. The three Frame methods choose the action and label by switching on an integer location,
 * and sendEvent adds a timestamp to every label before sending the hit.
 */
package com.samsung.multiscreen.msf20.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;

/**
 * Sends event data to the Google Analytics tracker
 */
public class GoogleAnalyticsTracker {

    // Constants
    private static final String TAG = "GoogleAnalyticsTracker";

    /**
     * Category names passed as the first argument of sendEvent; FRAME_TV is the category for every
     * event from the three location-based methods.
     */
    private static final String EDEN = "Eden";
    private static final String APP = "App";
    private static final String TV = "TV";
    private static final String NOTIFICATION = "Notification";
    private static final String REMOTE = "Remote";
    private static final String SEARCH = "Search";
    private static final String FRAME_TV = "FrameAndroid";

    private static final String TV_APP_LAUNCH = "TV_APP_LAUNCH";
    private static final String TV_CONTENT_LAUNCH = "TV_CONTENT_LAUNCH";
    private static final String APP_IN_FOCUS = "APP_IN_FOCUS";
    private static final String APP_LOST_FOCUS = "APP_LOST_FOCUS";
    private static final String DISCOVERED_TV = "DISCOVERED_TV";
    private static final String CONNECTED_TV = "CONNECTED_TV";
    private static final String REMOTE_USAGE = "REMOTE_USAGE";
    private static final String SEARCH_TERM = "SEARCH_TERM";
    private static final String APP_INSTALL = "APP_INSTALL";
    private static final String NOTIFICATION_LAUNCH = "NOTIFICATION_LAUNCH";
    private static final String CASTING = "CASTING";
    private static final String SAMSUNG_COLLECTION_ART = "SAMSUNG_COLLECTION_ART";

    /**
     * Action names for the location-switched Frame events; several are shared by more than one
     * location value in sendClickEvent.
     */
    private static final String BACK_TO_EDEN_MOBILE = "CLICK_BACK_TO_EDEN";
    private static final String CLICK_ART_IN_SAMSUNG_COLLECTION = "CLICK_SC_ART";
    private static final String CLICK_ART_IN_ART_STORE = "CLICK_AS_ART";
    private static final String CLICK_ART_IN_MY_COLLECTION = "CLICK_MC_PURCHASED_ART";
    private static final String CLICK_SEE_ALL_IN_RECENT_SET = "RECENTLY_SET_SEEALL";
    private static final String CLICK_SEE_ALL_IN_PURCHASED = "MC_PURCHASED_SEEALL";
    private static final String CLICK_SEE_ALL_IN_PHOTOS_ON_THE_FRAME = "PHOTOS_ON_FRAME_SEEALL";
    private static final String MY_PHOTOS_SELECT_ALBUM = "MYPHOTOS_SELECT_ALBUM";
    private static final String SINGLE_PHOTO_OVERFLOW_MENU = "SINGLE_PHOTO_OVERFLOW_MENU";
    private static final String SINGLE_PHOTO_SET = "SET";
    private static final String SETTINGS = "CLICK_FRAME_SETTINGS";
    private static final String SOFT_REMOTE = "CLICK_SOFTREMOTE";
    private static final String ARTIST_SEE_ALL = "CLICK_SC_ARTIST_SEEALL";
    private static final String SINGLE_PHOTO_PREVIEW = "PREVIEW";
    private static final String SINGLE_PHOTO_MATTE = "MATTE";
    private static final String CLICK_SUBSCRIBE = "CLICK_SUBSCRIBE";

    // Settings events (SettingsFragment)
    private static final String BRIGHTNESS = "BRIGHTNESS";
    /**
     * Settings actions chosen in sendClickEvent; their labels carry the passed value as a scale,
     * for example bright_scale=5.
     */
    private static final String COLOR = "COLOR_TEMPERATURE";
    private static final String SLEEP_AFTER = "SLEEP_AFTER";
    private static final String MOTION_SENSITIVITY = "MOTION_SENSITIVITY";
    private static final String NIGHT_MODE = "NIGHT_MODE";


    /**
     * Both are set only by init and stay null until it runs, so any send before init fails in
     * sendEvent.
     */
    GoogleAnalytics analytics;
    Tracker tracker;

    /**
     * Application context taken when the object is constructed; init passes it to GoogleAnalytics
     * and reads the tracker id from its resources.
     */
    Context context = SmartViewApplication.getInstance();

    public void init() {
        analytics = GoogleAnalytics.getInstance(context);
        // Hits are queued locally and dispatched in batches every 90 seconds rather than sent one
        // at a time.
        analytics.setLocalDispatchPeriod(90);
        tracker = analytics.newTracker(context.getResources().getText(R.string.google_tracker_id).toString());
    }

    public void sendAppInFocusEvent() {
        // The empty label still gets the timestamp, so the label sent is &Timestamp=<millis>.
        sendEvent(APP, APP_IN_FOCUS, "");
    }

    public void sendAppLostFocusEvent() {
        sendEvent(APP, APP_LOST_FOCUS, "");
    }

    public void sendAppLaunchEvent(String appName) {
        // A null argument appears as the text null in the label, for example AppName=null.
        sendEvent(EDEN, TV_APP_LAUNCH, "AppName=" + appName);
    }

    public void sendContentLaunchEvent(String appName, String title) {
        sendEvent(EDEN, TV_CONTENT_LAUNCH, "AppName=" + appName + "&Title=" + title);
    }

    public void sendDiscoveredTVEvent(int numTV) {
        sendEvent(TV, DISCOVERED_TV, "NumTV=" + numTV);
    }

    public void sendConnectedTVEvent(String model, String year, String result) {
        // Example: model M1, year 18 and result OK give Model=M1&Year=18&Result=OK before the
        // timestamp is added.
        sendEvent(TV, CONNECTED_TV, "Model=" + model + "&Year=" + year + "&Result=" + result);
    }

    public void sendRemoteUsageEvent(String btn) {
        sendEvent(REMOTE, REMOTE_USAGE, "Btn=" + btn);
    }

    public void sendSearchTermEvent(String term) {
        sendEvent(SEARCH, SEARCH_TERM, "Term=" + term);
    }

    public void sendNotificationLaunchEvent(String appName, String title) {
        sendEvent(NOTIFICATION, NOTIFICATION_LAUNCH, "AppName=" + appName + "&Title=" + title);
    }

    public void sendCastingEvent(String mediaType) {
        sendEvent(TV, CASTING, "MediaType=" + mediaType);
    }

    public void sendAppInstallEvent(String campaignId) {
        sendEvent(APP, APP_INSTALL, "CampaignId=" + campaignId);
    }

    public void sendArtworkSelected(int location, String contentCategory, String pictureTitle, String contentId) {
        // Defaults to the Samsung Collection action with an empty label, so a location that
        // matches no case still sends CLICK_SC_ART.
        String eventString = CLICK_ART_IN_SAMSUNG_COLLECTION;
        String labelString = "";

        switch (location) {
            case 51:
                // Samsung Collection
                eventString = CLICK_ART_IN_SAMSUNG_COLLECTION;
                // Only this case uses the lnd_title key for the category; the other two cases use
                // ct_title.
                labelString = "lnd_title=" + contentCategory +
                              "&pic_title=" + pictureTitle +
                              "&content_id=" + contentId;
                break;
            case 53:
                // My Collection, purchased art
                eventString = CLICK_ART_IN_MY_COLLECTION;
                labelString = "ct_title=" + contentCategory +
                              "&pic_title=" + pictureTitle +
                              "&content_id=" + contentId;
                break;
            case 52:
                // Art Store
                eventString = CLICK_ART_IN_ART_STORE;
                labelString = "ct_title=" + contentCategory +
                              "&pic_title=" + pictureTitle +
                              "&content_id=" + contentId;
                break;
            default:
                break;
        }

        sendEvent(FRAME_TV, eventString, labelString);
    }

    public void sendSelectMore(int location, String contentCategory) {
        // A location outside the cases keeps the artist see-all action; the label stays empty in
        // every case.
        String eventString = ARTIST_SEE_ALL;
        String labelString = "";

        switch (location) {
            // 42 and 41 fall through to the same action.
            case 42:
            case 41:
                eventString = ARTIST_SEE_ALL;
                break;
            case 43:
                eventString = CLICK_SEE_ALL_IN_PURCHASED;
                break;
            case 44:
                eventString = CLICK_SEE_ALL_IN_PHOTOS_ON_THE_FRAME;
                break;
            case 45:
                eventString = CLICK_SEE_ALL_IN_RECENT_SET;
                break;
            default:
                break;
        }
        sendEvent(FRAME_TV, eventString, labelString);
    }

    public void sendClickEvent(int location, String contentProvider, String pictureTitle, String contentId) {
        // Starts empty so that an unmatched location sends nothing; see the check after the
        // switch.
        String eventString = "";
        String labelString = "";

        switch (location) {

            case 3:
                eventString = BACK_TO_EDEN_MOBILE;
                labelString = "cp=" + contentProvider;
                break;
            case 31:
                eventString = MY_PHOTOS_SELECT_ALBUM;
                labelString = "menu_title=" + contentProvider;
                break;
            case 32:
            // 32 and 61 share this action; here the first string argument becomes pic_title and
            // the second becomes cp.
            case 61:
                eventString = SINGLE_PHOTO_SET;
                labelString = "pic_title=" + contentProvider +
                              "&cp=" + pictureTitle;
                // content_id is optional and is appended only when given, for example
                // pic_title=A&cp=B&content_id=C.
                if (contentId != null) {
                    labelString += "&content_id=" + contentId;
                }
                break;
            case 60:
                eventString = CLICK_ART_IN_MY_COLLECTION;
                labelString = "pic_title=" + contentProvider +
                              "&content_id=" + pictureTitle;
                break;
            case 33:
            case 62:
                eventString = SINGLE_PHOTO_PREVIEW;
                labelString = "pic_title=" + contentProvider +
                              "&cp=" + pictureTitle;
                if (contentId != null) {
                    labelString += "&content_id=" + contentId;
                }
                break;
            case 30:
                eventString = SINGLE_PHOTO_OVERFLOW_MENU;
                labelString = "action_title=" + contentProvider +
                              "&cp=" + pictureTitle;
                break;
            case 63:
                eventString = SINGLE_PHOTO_MATTE;
                labelString = "pic_title=" + contentProvider +
                              "&cp=" + pictureTitle;
                if (contentId != null) {
                    labelString += "&content_id=" + contentId;
                }
                break;
            case 90:
                // No label is built, so only the timestamp is sent.
                eventString = CLICK_SUBSCRIBE;
                break;
            case 121:
                eventString = COLOR;
                labelString = "color_scale=" + contentProvider;
                break;
            case 120:
                eventString = BRIGHTNESS;
                labelString = "bright_scale=" + contentProvider;
                break;
            case 122:
                eventString = SLEEP_AFTER;
                labelString = "sleep_scale=" + contentProvider;
                break;
            case 123:
                eventString = MOTION_SENSITIVITY;
                labelString = "motion_scale=" + contentProvider;
                break;
            case 2:
                eventString = SETTINGS;
                labelString = "color_scale=" + contentProvider;
                break;
            case 1:
                eventString = SOFT_REMOTE;
                labelString = "cp=" + contentProvider;
                break;
            default:
                break;
        }
        // Only a location matched by a case sends an event.
        if (!eventString.isEmpty()) {
            sendEvent(FRAME_TV, eventString, labelString);
        }
    }

    /**
     * Shared sink for all send methods. The label must not be null because concat is called on it;
     * the public methods always pass a literal or a concatenation, and neither is ever null.
     */
    private void sendEvent(String category, String action, String label) {

        // Example: the label NumTV=3 is sent as NumTV=3&Timestamp=<epoch millis>.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label.concat("&Timestamp=").concat(String.valueOf(System.currentTimeMillis())))
                .build());
    }
}
