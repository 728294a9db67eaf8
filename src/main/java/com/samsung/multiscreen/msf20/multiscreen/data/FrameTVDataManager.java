/*
 * Holds Frame TV state shared across the app in one lazily created instance: the content,
 * purchased and matte lists, the TV settings, the subscription data, the login flag and the
 * country code. The country code is stored by the two-argument checkArtStoreAvailability, which
 * also asks FrameTVContentsDataManager whether the country is supported. The no-argument overload
 * then reads that code to set the FrameTVConstants store flags. clearAllData resets most of this
 * state when the TV changes. Art mode values are static and kept apart from the instance.
 */
package com.samsung.multiscreen.msf20.multiscreen.data;

import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVSettings;
import com.samsung.multiscreen.msf20.frameTv.data.IFrameStoreSupport;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscription;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscriptionUser;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Frame TV Data Manager class. Handles the Frame TV subscription data.
 */
public class FrameTVDataManager {

    private static final String TAG = "FrameTVDataManager";

    /**
     * Setter accepts any int; FRAME_MODE_ART_OFF and FRAME_MODE_ART_ON are the defined values, and
     * it starts as off.
     */
    private static int mFrameArtMode = 0;
    public static final int FRAME_MODE_ART_OFF 			= 0;
    public static final int FRAME_MODE_ART_ON 			= 1;

    private static FrameTVDataManager INSTANCE;

    /**
     * Setters refill these vectors in place, so a list returned by a getter stays the live list.
     */
    private Vector<FrameContentItem> contentItemList = new Vector<FrameContentItem>();
    private Vector<FrameContentItem> mPurchasedItemList = new Vector<FrameContentItem>();
    private Vector<String> matteList = new Vector<String>();

    private FrameTVSettings frameTVSettings;

    private List<FrameSubscription> frameSubscriptions;
    private FrameSubscriptionUser frameSubscriptionUser;
    private String country_code;

    private boolean isUserLoggedInOnTV = false;

    /**
     * Upper-case codes matched case-sensitively by contains, which is why the stored code is
     * upper-cased before lookup.
     */
    private List<String> artStoreBlackList = Arrays.asList(new String[]{
        "AF","AD","AO","AM","AZ","BH","BY","BW","BN","KH","CN","FJ","FA","BL","GF","GP","MQ","RE","NC","PF","PM","WF","YT","GE",
        "HK","IS","IR","IQ","KW","LA","LB","LS","LI","MO","MG","MW","MT","MU","MD","MC","MZ","MM","NA","NP","OM","PK","PS","PG",
        "QA","WS","SM","SZ","SY","TO","YE","ZM","ZW"});
    private static String mArtModeStatus = null;
    private String chinaCountryCode = "CN";

    public boolean isUserLoggedInOnTV() {
        return isUserLoggedInOnTV;
    }

    public void setUserLoggedInOnTV(boolean userLoggedInOnTV) {
        isUserLoggedInOnTV = userLoggedInOnTV;
    }

    public String getCountryCode() {
        return country_code;
    }

    /**
     * A null or empty code is logged and ignored, leaving any earlier code and the listener
     * untouched.
     */
    public void checkArtStoreAvailability(String countryCode, IFrameStoreSupport listener){
        if (countryCode == null || countryCode.isEmpty()) {
            Log.e(TAG, "checkArtStoreAvailability : Invalid params");
            return;
        }

        this.country_code = countryCode;
        Log.d(TAG, "checkArtStoreAvailability : country : "+country_code);
        FrameTVContentsDataManager.getifCountrySupported(countryCode,listener);
    }

    /**
     * Requires the two-argument overload to have stored a code first, since country_code is
     * dereferenced directly. Example: "cn" sets CHINA_COUNTRY_CODE and leaves STORE_TAB_ENABLE as
     * it was; "ye" becomes "YE", which is listed, so the tab is disabled; "de" becomes "DE", which
     * is not listed, so the tab is enabled.
     */
    public void checkArtStoreAvailability(){
        if(country_code.toUpperCase().equalsIgnoreCase(chinaCountryCode)){
            Log.e(TAG, "country : "+country_code + " Only My Collection will be available");
            FrameTVConstants.CHINA_COUNTRY_CODE = true;

        }else if(artStoreBlackList.contains(country_code.toUpperCase())){
            Log.e(TAG, "country : "+country_code + " Art Store Unavailable");
            FrameTVConstants.STORE_TAB_ENABLE = false;
        }
        else {
            Log.e(TAG, "country : "+country_code + " Art Store Available");
            FrameTVConstants.STORE_TAB_ENABLE = true;
        }

    }
    public static FrameTVDataManager getInstance(){
        if(INSTANCE == null){
            INSTANCE = new FrameTVDataManager();
        }
        return INSTANCE;
    }
    /**
     * A null list is ignored and keeps the previous contents, while an empty list clears them.
     */
    public void setContentItemList(List<FrameContentItem> list){
        if(list != null){
            contentItemList.clear();
            contentItemList.addAll(list);
        }
    }
    public List<FrameContentItem> getContentItemList(){
        return contentItemList;
    }

    /**
     * Keeps only each item's matte id, in order, with one entry per item, including repeats.
     */
    public void setMatteList(List<FrameContentItem> frameContentItems){
        if(frameContentItems != null){
            matteList.clear();
            for(FrameContentItem item : frameContentItems){
                matteList.add(item.getMatteID());
            }
        }
    }

    public void setPurchasedItemList(List<FrameContentItem> items){
        if(items != null){
            mPurchasedItemList.clear();
            mPurchasedItemList.addAll(items);
        }
    }

    public List<FrameContentItem> getPurchasedItemList(){
        return mPurchasedItemList;
    }

    public  List<String> getMatteList(){
        return matteList;
    }

    /**
     * tvinfo must be non-null because it is logged. Cached images are evicted only when
     * DMRProvider reports the TV was not previously connected, and the lists are cleared either
     * way. Subscription data, the country code and CHINA_COUNTRY_CODE are not reset here;
     * resetSubscriptionData covers the subscriptions.
     */
    public void clearAllData(TVINFO tvinfo){
        Log.d(TAG, "TVINFO : "+tvinfo.toString()+", isTVPrevioulyConnected :"+DMRProvider.getInstance().isTVPrevioulyConnected()+", contentItemList : "+contentItemList);
        if(contentItemList != null && !DMRProvider.getInstance().isTVPrevioulyConnected()) {
            for (FrameContentItem item : contentItemList) {
                MediaUtils.clearFrameTVImageFromMemoryCache(item);
            }
        }
        contentItemList.clear();
        matteList.clear();
        mPurchasedItemList.clear();
        frameTVSettings = null;
        setUserLoggedInOnTV(false);
        FrameTVContentsDataManager.resetStoreProvider();
        FrameTVConstants.STORE_TAB_ENABLE = false;
    }

    public FrameTVSettings getFrameTVSettings() {
        return frameTVSettings;
    }

    public void setFrameTVSettings(FrameTVSettings frameTVSettings) {
        this.frameTVSettings = frameTVSettings;
    }

    public List<FrameSubscription> getFrameSubscriptions() {
        return frameSubscriptions;
    }

    public void setFrameSubscriptions(List<FrameSubscription> frameSubscriptions) {
        this.frameSubscriptions = frameSubscriptions;
    }

    public FrameSubscriptionUser getFrameSubscriptionUser() {
        return frameSubscriptionUser;
    }

    public void setFrameSubscriptionUser(FrameSubscriptionUser frameSubscriptionUser) {
        this.frameSubscriptionUser = frameSubscriptionUser;
    }

    /**
     * An empty subscription list still counts as available; only nulls fail.
     */
    public boolean isSubscriptionDataAvailable() {
        if(frameSubscriptionUser == null || frameSubscriptions == null) {
            Log.e(TAG, "isSubscriptionDataAvailable : userSubscription / subscriptionList is null");
            return false;
        }
        return true;
    }

    public void resetSubscriptionData() {
        frameSubscriptionUser = null;
        frameSubscriptions = null;
    }

    public static void setFrameArtMode(int frameMode){
        Log.d(TAG, "setFrameArtMode : frameMode - "+frameMode);
        mFrameArtMode = frameMode;
    }

    public static int getFrameArtMode(){
        Log.d(TAG, "getFrameArtMode : mFrameArtMode - "+mFrameArtMode);
        return mFrameArtMode;
    }

    /**
     * Stored separately from mFrameArtMode; neither setter updates the other.
     */
    public static void setArtModeStatus(String artModeStatus) {
        mArtModeStatus = artModeStatus;
    }

    public static String getArtModeStatus() {
        return mArtModeStatus;
    }
}
