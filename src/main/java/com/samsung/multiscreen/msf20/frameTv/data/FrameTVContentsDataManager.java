/*
 * Keeps a process-wide, static cache of Frame TV content for the browsing tabs. It holds the TV's
 * own items (photos on the TV, purchased art, recently set), store and collection artwork with
 * per-artist rows, promotions, accessories and the phone's local photo albums. TV data arrives
 * through mDataManagerFrameDataResponse after reloadTVContents, and organiseMycollectionData
 * splits it into My Gallery lists. Store data arrives through mFrameStoreCallbackIf as a chain
 * that GetCategories starts: each category's content ids, then its details, then, once the pending
 * set in mStoreContentRequest empties, promotions, accessories, artist sorting and stored matte
 * ids. Each change is pushed to the registered FrameTVContentInterface listeners through
 * updateContentsLists with an option code, a tab index and an optional category, and the UI reads
 * the data back through getCategories and getContentItemList.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerAccessory;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerPromotion;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider.FrameStoreProvider;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameWrapper;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static and shared, so the static block must run before any method does, because it
 * builds the maps, the store provider and both callback objects. The option codes this class
 * passes as the first argument of updateContentsLists are 0, 1, 100, 101, 102 and 200. The second
 * argument is always one of the TAB_ indices below.
 */
public class FrameTVContentsDataManager {

    /**
     * Tab indices serve two roles: positions of the browsing tabs, and selectors in
     * getContentItemList, getCategories, getCategoryName and getViewType. Indices 3 and 4 pick the
     * per-artist maps rather than a visible tab, and index 5 picks a single spotlight item.
     */
    public static final int TAB_FRAME_COLLECTION_INDEX = 0;
    public static final int TAB_MY_GALLERY_INDEX = 1;
    public static final int TAB_STORE_INDEX = 2;
    public static final int TAB_STORE_ARTIST_INDEX = 3;
    public static final int TAB_SAMSUNG_COLLECTION_ARTIST_INDEX = 4;
    public static final int TAB_PROMOTION_CONTENT_TYPE_INDEX = 5;
    /**
     * These display names are read from string resources when the class loads, and several of them
     * are also used as map keys and category ids. Keys therefore follow the device language at
     * load time, and the same resolved string must be used for both storing and lookup.
     */
    public static final String MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME = ResourceUtils.getString(R.string.MAPP_SID_FRAMETV_PHOTOS_ON_THE_FRAME);
    public static final String MY_GALLERY_RECENTLY_SET_CATEGORY_NAME = ResourceUtils.getString(R.string.COM_TV_SID_FRAMETV_RECENTLY_SET);
    public static final String ARTIST_CATEGORY_NAME = ResourceUtils.getString(R.string.COM_HTS_ARTISTS);
    public static final String SPOTLIGHT_CATEGORY_NAME = ResourceUtils.getString(R.string.COM_TV_SID_SPOTLIGHT);
    public static final String ACCESSORIES_CATEGORY_NAME = ResourceUtils.getString(R.string.MAPP_SID_FRAMETV_ACCESSORIES);
    private static final int MAX_BLOCKING_QUEUE_SIZE = 20;
    /**
     * Holds whatever content id was last passed to setLastestSetImageValue. It starts as an empty
     * string.
     */
    private static String mLatestSetImage = "";
    /**
     * Remembers the TV seen by the previous initFrameContentItem call, so that a later call can
     * detect a different TV by comparing P2P MAC addresses.
     */
    private static TVINFO mPreviousTVInfo;
    private static Vector<String> mValidStoreCategories = new Vector<>();

    /**
     * Each map goes from a key to a list of items. Category maps are keyed by server category id,
     * or by a display-name constant for synthetic rows such as artists, spotlight and accessories.
     * The two artist maps are keyed by artist id. The lists handed out by getContentItemList are
     * these same list objects, not copies.
     */
    private static Map<String, List<FrameContentItem>> mFrameCollectionContentItemListMap;
    private static Map<String, List<FrameContentItem>> mMyGalleryContentItemListMap;
    private static Map<String, List<FrameContentItem>> mStoreContentItemListMap;
    private static Map<String, List<FrameContentItem>> mStoreArtistContentItemListMap;
    private static Map<String, List<FrameContentItem>> mSamsungCollectionArtistContentItemListMap;

    /**
     * Maps content id to matte id as reported by the TV's content_matte_list responses and by
     * setContentMatteMap. updateMatteInfo copies these values onto frame collection items once the
     * store load completes.
     */
    private static Map<String, String> mFrameCollectionMatteMap;
    /**
     * Maps content id to matte id for purchased items as the TV reported them. The values are
     * recorded before the purchased list is replaced by store details (request type 2), so that
     * the TV's matte choice wins over the server's matte_type.
     */
    private static Map<String, String> mPurchasedItemMatteInfoMap;
    /**
     * Maps artist id to artist display name. It is filled from artist and content-detail
     * responses, and it drives the name sort in getSortedArtistIds and the lookups in
     * getCategoryName.
     */
    private static Map<String, String> mArtistNameIDMap;
    /**
     * The registered listeners. Vector synchronizes single calls, and registration skips
     * duplicates by equals.
     */
    private static Vector<FrameTVContentInterface> mFrameTVContentInterfaceLists;
    /**
     * Promotions in server order. updatePromotionDataToSpotlight skips index 0, and
     * getFrameServerPromotionData reads entries by position.
     */
    private static Vector<FrameServerPromotion> mPromotionLists;
    /**
     * Maps the filtered album path to that album's valid images. LinkedHashMap keeps the albums in
     * the order generateLocalPhotosMap added them.
     */
    private static Map<String, List<Media>> mLocalPhotosMap;
    /**
     * Album names in the order generateLocalPhotosMap found them. getSinglePhotoViewCategories and
     * getViewType use this list to recognize device album rows.
     */
    private static List<String> mFullCategories;
    /**
     * Maps category id to the content ids the server listed for it. Ids are appended with each
     * onGetCategoryContentIDs response.
     */
    private static Map<String, List<String>> mServerContentIdMap;
    /**
     * Maps category id to the localized name chosen in onGetCategories. The synthetic artist,
     * spotlight and accessories rows map to themselves, so getFrameServerCategories can recognize
     * them by name.
     */
    private static Map<String, String> mServerContentIdNameMap;
    /**
     * Category ids still waiting for details. It is null before the first GetCategories response
     * and again after checkStoreContentRequestDone fires, and onGetCategories creates a new one as
     * needed.
     */
    private static Vector<String> mStoreContentRequest;
    private static Vector<String> mSamsungCollectionArtistIds;
    private static Vector<String> mFrameStoreArtistIds;

    public static FrameStoreProvider mFrameStoreProvider;
    /**
     * Cached device images for getDevicePhotos. Setting it to null forces a rescan on the next
     * call.
     */
    private static List<Media> mFullList;
    public static FrameStoreCallbackIf mFrameStoreCallbackIf;


    /**
     * One-shot timer of 2000 ms whose ticks do nothing. organiseMycollectionData starts it, and
     * when it finishes it builds the recently-set list, two seconds after the TV content list was
     * organised.
     */
    private static CountDownTimer mRecentlySetTimer;
    private static boolean mIsReloadTVContentsBlocked = false;
    /**
     * The pretty-printing Gson instance is used only to turn server responses into log text.
     */
    private static Gson mGon;
    private static Map<String, String> mMatteRequestUUIDMap = new ConcurrentHashMap<>();
    /**
     * Single callback shared by every DMRProvider request made here. It is dispatched by the
     * response type string, so one instance serves content, matte and content-matte lists.
     */
    public static final FrameDataResponse mDataManagerFrameDataResponse;
    private static final String TAG = "FrameTVContentsDataManager";

    //My collection categories
    public static final String MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME = ResourceUtils.getString(R.string.COM_TV_SID_FRAMETV_PURCHASED);
    /**
     * Category ids found on items of the TV's content list. organiseMycollectionData uses them to
     * sort those items into purchased, photos-on-TV and recently-set rows.
     */
    private static final String MY_COLLECTION_PURCHASED_CATEGORY_ID = "MY-C0001";

    public static final String MY_COLLECTION_PHOTOGRAPHS_CATEGORY_ID = "MY-C0002";
    private static final String MY_COLLECTION_RECENTLY_SET_CATEGORY_ID = "MY-C0003";

    //Custom key for store tabs
    public static final String TAB_NAME_KEY = "tab name key";
    public static final String CATEGORY_NAME_KEY = "category name key";
    /**
     * Content id given to the synthetic description tile that addPromotionDescription puts at the
     * front of the spotlight list. It cannot collide with real server ids in that list only if no
     * server id has this exact value.
     */
    public static final String CONTENT_ID_PROMOTION_TILE_NAME = "__pROMOTION__Tile_nAME";


    /**
     * Receives the most recent callback passed to getifCountrySupported. It is invoked after every
     * country-support response, success or failure.
     */
    private static IFrameStoreSupport frameStoreSupportCallback;

    static {
        // These three ids are only added to mValidStoreCategories.
        mValidStoreCategories.add("C_SAM_CATEGORY");
        mValidStoreCategories.add("C_STORE_CATEGORY");
        mValidStoreCategories.add("C_STORE_CURATOR");

        mFrameCollectionContentItemListMap = new ConcurrentHashMap<>();
        mMyGalleryContentItemListMap = new ConcurrentHashMap<>();
        mStoreContentItemListMap = new ConcurrentHashMap<>();
        mStoreArtistContentItemListMap = new ConcurrentHashMap<>();
        mSamsungCollectionArtistContentItemListMap = new ConcurrentHashMap<>();
        mFrameCollectionMatteMap = new ConcurrentHashMap<>();
        mPurchasedItemMatteInfoMap = new ConcurrentHashMap<>();
        mArtistNameIDMap = new ConcurrentHashMap<>();
        mFrameTVContentInterfaceLists = new Vector<>();
        mPromotionLists = new Vector<>();
        mLocalPhotosMap = new LinkedHashMap<>();
        mFullCategories = new ArrayList<>();
        mFrameStoreProvider = FrameStoreProvider.getInstance(SmartViewApplication.getInstance().getApplicationContext());
        mGon = new GsonBuilder().setPrettyPrinting().create();
        // The 910 ms tick interval does not matter because onTick is empty; only onFinish, after
        // 2000 ms, has an effect.
        mRecentlySetTimer = new CountDownTimer(2000, 910) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                notifyRecentlySetLists();
            }
        };
        // Routes TV responses by type. "content_list" replaces the stored TV list, rebuilds My
        // Gallery and notifies every listener. "matte_list" is handed to FrameTVDataManager.
        // "content_matte_list" is recorded in mFrameCollectionMatteMap. Any other type is ignored.
        mDataManagerFrameDataResponse = new FrameDataResponse() {

            @Override
            public void onResponse(String id, String type, List<FrameContentItem> frameContentItems) {
                Log.d("FrameTVContentsDataManager", "onResponse request type : " + type + "frameContentItems : " + frameContentItems);

                // A null or empty list returns before dispatch, so an empty TV content list leaves
                // the previous lists and listeners unchanged.
                if (frameContentItems == null || frameContentItems.isEmpty()) {
                    return;
                }
                if (type.equals("content_list")) {
                    FrameTVDataManager.getInstance().setContentItemList(frameContentItems);
                    organiseMycollectionData();
                    for (FrameTVContentInterface i : mFrameTVContentInterfaceLists) {
                        // Option 0 with tab 1 and a null category asks each listener to refresh
                        // the whole My Gallery tab.
                        i.updateContentsLists(TAB_FRAME_COLLECTION_INDEX, TAB_MY_GALLERY_INDEX, null, FrameTVResult.ERROR_NONE);
                    }
                } else if (type.equals("matte_list")) {
                    FrameTVDataManager.getInstance().setMatteList(frameContentItems);
                } else if (type.equals("content_matte_list")) {
                    saveContentMatteMap(frameContentItems);
                }
            }

            @Override
            public void onError(String id, String errorCode, String errorMessage) {
                Log.e("FrameTVContentsDataManager", "ReloadTVContents failed");
                // Clearing the stored TV list makes later organiseMycollectionData and
                // notifyRecentlySetLists calls return early until a successful reload.
                FrameTVDataManager.getInstance().setContentItemList(null);

                // The error message is converted once. That result goes both to the listeners of
                // the My Gallery tab and to the app-wide broadcast, together with the request id
                // and error code.
                FrameTVResult result = FrameTVResult.convert(errorMessage);
                if (mFrameTVContentInterfaceLists != null) {
                    for (FrameTVContentInterface ftvci : mFrameTVContentInterfaceLists) {
                        ftvci.updateContentsLists(TAB_FRAME_COLLECTION_INDEX, TAB_MY_GALLERY_INDEX, null, result);
                    }
                }
                FrameTVResult.broadcastFrameTVResult(result, id, errorCode, errorMessage);
            }
        };

        mServerContentIdMap = new ConcurrentHashMap<>();
        mServerContentIdNameMap = new ConcurrentHashMap<>();
        mSamsungCollectionArtistIds = new Vector<>();
        mFrameStoreArtistIds = new Vector<>();
        // Store callbacks form a request chain. GetCategories leads to GetCategoryContentIDs for
        // each category, which leads to GetContentDetails type 0. GetArtists leads to
        // GetArtistContentIDs for each artist, which leads to GetContentDetails type 1. Purchased
        // items use GetContentDetails type 2. Each callback first validates through checkResponse
        // and stops on any result other than ERROR_NONE.
        mFrameStoreCallbackIf = new AbstractFrameStoreCallback() {

            // Only logs the authentication result, and nothing else in the chain waits on it.
            @Override
            public void onInitAuthResult(FrameStoreError result) {
                Log.i(TAG, "Server response : onInitAuthResult : " + result.getMsg());
            }

            // On a failed check, option 1 is sent to both the frame collection and store tabs and
            // no content-id requests are made. Otherwise each category gets a content-id request,
            // a chosen display name and an entry in the pending set.
            @Override
            public void onGetCategories(FrameStoreError result, FrameStoreProvider.GetCategoriesResponse resp) {
                String response = mGon.toJson(resp);
                Log.d(TAG, "Server response : GetCategories : " + response);

                FrameTVResult validation = checkResponse(result, resp, true);
                if (validation != FrameTVResult.ERROR_NONE) {
                    notifyStoreErrorToClients(1, validation);
                    return;
                }

                // The locale key joins language and country with an underscore. For example, a
                // French device in France gives "fr_FR", and a language with no country gives a
                // key ending in "_".
                final String DefaultLocalLanguage = "en_US";
                String languageLocale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(); //ex:"en_US"
                Log.d(TAG, "languageLocale : " + languageLocale);


                String categoryName, defaultName;
                // The content-id request for a category is issued before the category id is added
                // to mStoreContentRequest. The later removal in onGetContentDetails relies on that
                // add having happened by the time the reply is handled.
                for (FrameStoreProvider.Category category : resp.category) {
                    Log.d(TAG, "Checking category - " + category);
                    Log.d(TAG, "non rejected id : " + category.id);
                    //Fetching IDs
                    mFrameStoreProvider.GetCategoryContentIDs(category.id, mFrameStoreCallbackIf);
                    //Fetching names
                    categoryName = null;
                    defaultName = null;
                    for (FrameStoreProvider.name name : category.name) {
                        // An exact locale match ends the search, while an "en_US" entry is only
                        // remembered as a fallback. For names [en_US:"A", fr_FR:"B"], a fr_FR
                        // device stores "B" and a de_DE device stores "A".
                        if (name.lang_cd.equalsIgnoreCase(languageLocale)) {
                            categoryName = name.name;
                            break;
                        } else if (name.lang_cd.equalsIgnoreCase(DefaultLocalLanguage)) {
                            defaultName = name.name;
                        }
                    }
                    //Fall back to the default language name
                    if (categoryName == null) {
                        categoryName = defaultName;
                    }
                    mServerContentIdNameMap.put(category.id, categoryName);
                    // The pending set is created lazily because checkStoreContentRequestDone sets
                    // it to null when a load finishes, and the next GetCategories response starts
                    // a new one.
                    if (mStoreContentRequest == null) {
                        Log.d(TAG, "mStoreContentRequest is null.");
                        mStoreContentRequest = new Vector<>();
                    }
                    mStoreContentRequest.add(category.id);
                }
            }

            // A failure removes the category from the pending set, so the whole-load completion
            // check still fires. Notification and the completion check run only when the id was
            // still pending, which keeps a repeated failure from reporting twice. On success the
            // category's content ids start both a TV matte request and a details request.
            @Override
            public void onGetCategoryContentIDs(FrameStoreError result, String categoryId, FrameStoreProvider.GetCategoryContentIDsResponse resp) {
                String response = mGon.toJson(resp);
                Log.d(TAG, "Server response : onGetCategoryContentIDs : ( " + categoryId + ") : " + response);

                FrameTVResult validation = checkResponse(result, resp, false);
                if (validation != FrameTVResult.ERROR_NONE) {
                    Log.i(TAG, "Server response : onGetCategoryContentIDs : contentid is null or err : " + result.getMsg());
                    if (mStoreContentRequest != null && mStoreContentRequest.contains(categoryId)) {
                        mStoreContentRequest.remove(categoryId);
                        notifyStoreErrorToClients(1, validation);
                        checkStoreContentRequestDone();
                    }
                    return;
                }

                // The id list for a category is created once and then appended to. The separate
                // contentIdList carries only this response's ids to the details request.
                if (mServerContentIdMap.get(categoryId) == null) {
                    mServerContentIdMap.put(categoryId, new ArrayList<String>());
                }
                // The counter only selects the entry just appended, for the log line.
                int i = FrameTVConstants.INT_ZERO;
                List<String> contentIdList = new ArrayList<>();
                for (FrameStoreProvider.ContentID id : resp.content) {
                    mServerContentIdMap.get(categoryId).add(id.id);
                    Log.d(TAG, "mServerContentIdMap.get(categoryId) : " + mServerContentIdMap.get(categoryId).get(i));
                    contentIdList.add(id.id);
                    i++;
                }
                // The matte request goes to the TV under a new random UUID, and its
                // content_matte_list reply lands in mFrameCollectionMatteMap. The details request
                // is type 0, so onGetContentDetails files the results under this category id.
                DMRProvider.getInstance().fetchContentMatteList(Utils.getRandomUUID(),
                        categoryId, mDataManagerFrameDataResponse);
                mFrameStoreProvider.GetContentDetails(0, categoryId,
                        contentIdList, mFrameStoreCallbackIf);
            }

            // Only logs the response, and it starts no further request.
            @Override
            public void onGetAllContentIDs(FrameStoreError result, FrameStoreProvider.GetCategoryContentIDsResponse resp) {
                String response = mGon.toJson(resp);
                Log.d(TAG, "Server response : onGetCategoryContentIDs : " + response);
            }


            // Picks the target map from the id's text. An id containing "STORE-", or equal to the
            // spotlight name, goes to the store map. "SAM-" goes to frame collection, the
            // purchased name goes to My Gallery, and anything else returns null. The method also
            // creates an empty list under the id and, for artist-bearing ids, the shared artist
            // row and its name entry. For example, "SAM-C01" yields
            // mFrameCollectionContentItemListMap with lists under "SAM-C01" and
            // ARTIST_CATEGORY_NAME.
            private Map<String, List<FrameContentItem>> getContentItemMap(String categoryId) {
                Map<String, List<FrameContentItem>> contentItemMap;

                if (categoryId == null || categoryId.isEmpty()) {
                    Log.e(TAG, "getContentItemMap: categoryId null");
                    return null;
                }

                // The "STORE-" test is checked before "SAM-", so an id containing both text pieces
                // goes to the store map. The spotlight match ignores case.
                if ((categoryId.contains("STORE-")) || (categoryId.equalsIgnoreCase(SPOTLIGHT_CATEGORY_NAME))) {
                    contentItemMap = mStoreContentItemListMap;
                } else if ((categoryId.contains("SAM-"))) {
                    contentItemMap = mFrameCollectionContentItemListMap;
                } else if (categoryId.equalsIgnoreCase(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                    contentItemMap = mMyGalleryContentItemListMap;
                } else {
                    Log.e(TAG, "getContentItemMap: Unexpected CategoryId");
                    return null;
                }

                // Because an empty list is created here, callers can add to
                // contentItemMap.get(categoryId) without a null check.
                if (contentItemMap.get(categoryId) == null) {
                    contentItemMap.put(categoryId, new ArrayList<FrameContentItem>());
                }

                // The synthetic artist row is registered in mServerContentIdNameMap under its own
                // name, so getFrameServerCategories recognizes it and moves it to the end.
                if (shouldHaveArtists(categoryId)) {
                    if (contentItemMap.get(ARTIST_CATEGORY_NAME) == null) {
                        contentItemMap.put(ARTIST_CATEGORY_NAME, new ArrayList<FrameContentItem>());
                    }
                    if (mServerContentIdNameMap.get(ARTIST_CATEGORY_NAME) == null) {
                        mServerContentIdNameMap.put(ARTIST_CATEGORY_NAME, ARTIST_CATEGORY_NAME);
                    }
                }

                return contentItemMap;
            }

            // True for store, spotlight and collection ids, and false for the purchased row and
            // anything unrecognized. It uses the same text tests as getContentItemMap.
            private boolean shouldHaveArtists(String categoryId) {
                boolean shouldHaveArtists = false;

                if (categoryId == null || categoryId.isEmpty()) {
                    Log.e(TAG, "shouldHaveArtists: categoryId null");
                    return false;
                }


                if ((categoryId.contains("STORE-")) ||
                        (categoryId.equalsIgnoreCase(SPOTLIGHT_CATEGORY_NAME)) || (categoryId.contains("SAM-"))) {
                    shouldHaveArtists = true;
                }

                return shouldHaveArtists;
            }

            // Store and spotlight ids use the store artist map, "SAM-" ids use the collection
            // artist map, and other ids return null. An empty list is created for the artist id,
            // so the caller can add to it directly.
            private Map<String, List<FrameContentItem>> getArtistContentItemMap(String categoryId, String artist_id) {
                Map<String, List<FrameContentItem>> artistContentListMap;

                if (categoryId == null || categoryId.isEmpty()) {
                    Log.e(TAG, "getArtistContentItemMap: categoryId null");
                    return null;
                }

                if ((categoryId.contains("STORE-")) || (categoryId.equalsIgnoreCase(SPOTLIGHT_CATEGORY_NAME))) {
                    artistContentListMap = mStoreArtistContentItemListMap;
                } else if ((categoryId.contains("SAM-"))) {
                    artistContentListMap = mSamsungCollectionArtistContentItemListMap;
                } else {
                    Log.e(TAG, "getArtistContentItemMap : Unexpected categoryId");
                    return null;
                }

                if (artistContentListMap.get(artist_id) == null) {
                    artistContentListMap.put(artist_id, new ArrayList<FrameContentItem>());
                }

                return artistContentListMap;
            }

            // Checks for a duplicate by comparing content ids in a linear scan, so each insert
            // costs O(n) in the list's size. It returns false for a null item or list. An
            // exception from one element, such as a null id, is logged and that element is
            // skipped.
            private boolean contentExists(Content c, List<FrameContentItem> list) {
                boolean contentFound = false;

                if (c == null || list == null) {
                    Log.e(TAG, "contentExists : invalid params");
                    return contentFound;
                }

                for (FrameContentItem i : list) {
                    try {
                        if (i.getContentId().equals(c.getContentId())) {
                            contentFound = true; //To avoid repeat
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: cause - " + e.getCause());
                    }

                }

                return contentFound;
            }

            // Maps a category id to the tab whose listeners should refresh. Store and spotlight
            // ids give TAB_STORE_INDEX and the purchased name gives TAB_MY_GALLERY_INDEX. "SAM-"
            // ids and anything unmatched stay at TAB_FRAME_COLLECTION_INDEX.
            int getTab2Update(String categoryId) {
                int tab2Update = TAB_FRAME_COLLECTION_INDEX;

                if ((categoryId.contains("STORE-")) || (categoryId.equalsIgnoreCase(SPOTLIGHT_CATEGORY_NAME))) {
                    tab2Update = TAB_STORE_INDEX;
                } else if ((categoryId.contains("SAM-"))) {
                    tab2Update = TAB_FRAME_COLLECTION_INDEX;
                } else if (categoryId.equalsIgnoreCase(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                    tab2Update = TAB_MY_GALLERY_INDEX;
                }

                return tab2Update;
            }

            // Sorts the list in place by artist name, ignoring case. Each element is cast to
            // Content, so the list may hold only Content objects. Pairs with a missing artist name
            // compare as equal and keep their relative order, since Collections.sort is stable.
            private void sortListByArtistName(List<FrameContentItem> list) {
                if (list == null || list.isEmpty()) {
                    Log.d(TAG, "sortContentListByName: Invalid params");
                    return;
                }

                Collections.sort(list, new Comparator<FrameContentItem>() {
                    @Override
                    public int compare(FrameContentItem lhs, FrameContentItem rhs) {
                        // The casts hold for lists filled by onGetContentDetails, which adds only
                        // Content objects from the server response.
                        Content a1 = (Content) lhs;
                        Content a2 = (Content) rhs;
                        if (a1 == null || a2 == null || a1.artist_name == null || a2.artist_name == null) {
                            Log.e(TAG, "sortContentListByName:compare Invalid params");
                            return 0;
                        }
                        return a1.artist_name.compareToIgnoreCase(a2.artist_name);
                    }
                });
            }

            //sort artist horizontal list alphabetically
            private void sortArtistLists() {
                // Calling getContentItemMap with "STORE-" or "SAM-" also creates an empty list
                // under that literal key if none exists. getFrameServerCategories leaves such keys
                // out because it lists only non-empty rows. If the store map is empty, the
                // collection artist row is not sorted either.
                List<FrameContentItem> list = null;

                //store category sort
                Map<String, List<FrameContentItem>> contentItemMap = getContentItemMap("STORE-");
                if (contentItemMap == null || contentItemMap.isEmpty()) {
                    Log.d(TAG, "sortArtistLists: Store Content Map Empty");
                    return;
                }
                list = contentItemMap.get(ARTIST_CATEGORY_NAME);
                sortListByArtistName(list);

                //samsung collection sort
                contentItemMap = getContentItemMap("SAM-");
                if (contentItemMap == null || contentItemMap.isEmpty()) {
                    Log.d(TAG, "sortArtistLists: Collection Content Map Empty");
                    return;
                }
                list = contentItemMap.get(ARTIST_CATEGORY_NAME);
                sortListByArtistName(list);
            }

            // Sorts the list in place from oldest to newest start_date, using Utils.convertToDate.
            // Items missing a date compare as equal to their neighbours.
            private void sortListByStartDate(List<FrameContentItem> list) {
                if (list == null || list.isEmpty()) {
                    Log.d(TAG, "sortListByStartDate: Invalid params");
                    return;
                }

                Collections.sort(list, new Comparator<FrameContentItem>() {
                    @Override
                    public int compare(FrameContentItem lhs, FrameContentItem rhs) {
                        Content a1 = (Content) lhs;
                        Content a2 = (Content) rhs;
                        int result = 0;
                        if (a1 == null || a2 == null || a1.start_date == null || a2.start_date == null) {
                            Log.e(TAG, "sortListByStartDate:compare Invalid params");
                            return result;
                        }
                        Date d1 = Utils.convertToDate(a1.start_date);
                        Date d2 = Utils.convertToDate(a2.start_date);

                        if (d1.after(d2)) {
                            result = 1;
                        } else if (d1.before(d2)) {
                            result = -1;
                        }

                        return result;
                    }
                });
            }

            private void sortPurchasedContent() {
                List<FrameContentItem> list = null;

                Map<String, List<FrameContentItem>> contentItemMap = getContentItemMap(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
                if (contentItemMap == null || contentItemMap.isEmpty()) {
                    Log.d(TAG, "sortPurchasedContent: Store Content Map Empty");
                    return;
                }
                list = contentItemMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
                sortListByStartDate(list);
            }

            // requestType says where the request came from: 0 for a category
            // (onGetCategoryContentIDs), 1 for an artist (onGetArtistContentIDs, whose id arrives
            // as categoryId) and 2 for purchased items (organiseMycollectionData). Type 3 changes
            // only the listener notification. The category is removed from the pending set before
            // validation, so a failed details reply still counts toward completion.
            @Override
            public void onGetContentDetails(FrameStoreError result, int requestType, String categoryId, FrameStoreProvider.GetContentDetailsResponse resp) {

                Log.i(TAG, "onGetContentDetails: "
                        + "result: " + result + ", CategoryId : " + categoryId);

                if ((mStoreContentRequest != null) && (mStoreContentRequest.contains(categoryId))) {
                    mStoreContentRequest.remove(categoryId);
                }

                // On a failed check, clients are not notified here, but the completion check still
                // runs so promotions and accessories can load.
                FrameTVResult validation = checkResponse(result, resp, false);
                if (validation != FrameTVResult.ERROR_NONE) {
                    Log.e(TAG, "onGetContentDetails: Details are null or err : " + result.getMsg());
                    checkStoreContentRequestDone();
                    return;
                }

                String response = mGon.toJson(resp);
                Log.i(TAG, "onGetContentDetails: Response - " + response);

                Map<String, List<FrameContentItem>> contentItemMap = getContentItemMap(categoryId);
                if (contentItemMap == null) {
                    Log.e(TAG, "onGetContentDetails: contentItemMap null");
                    return;
                }

                boolean shouldHaveArtists = shouldHaveArtists(categoryId);

                String artist_id;
                String artist_name;

                // An empty details list also counts as finished for this category, with no
                // listener notification.
                if (resp.count == 0 || resp.list.isEmpty()) {
                    Log.e(TAG, "onGetContentDetails: List Empty");
                    checkStoreContentRequestDone();
                    return;
                }

                for (Content c : resp.list) {
                    Log.i(TAG, "onGetContentDetails: " + "ContentId : "
                            + c.id + " Artist Id : " + c.artist_id + " Artist Name : " + c.artist_name);

                    // Copies the server fields into the FrameContentItem accessors the UI reads.
                    // The content id becomes the id and the icon becomes the low-resolution
                    // thumbnail.
                    c.setContentId(c.id);
                    c.setIconUrl(c.low_thumbnail_url);
                    // For purchased details (type 2), the TV's recorded matte wins when one
                    // exists. Otherwise the server's matte_type is used, for example when the
                    // content was never set on the TV.
                    if ((requestType == 2) && (mPurchasedItemMatteInfoMap.get(c.id) != null)) {
                        c.setMatteID(mPurchasedItemMatteInfoMap.get(c.id));
                    } else {
                        c.setMatteID(c.matte_type);
                    }
                    c.setCategoryId(categoryId);
                    // Width and height are parsed only when present and non-empty, so items
                    // without sizes keep whatever defaults Content has.
                    if ((c.content_width != null) && (!c.content_width.equals(""))) {
                        c.setWidth(Long.valueOf(c.content_width));
                    }
                    if ((c.content_height != null) && (!c.content_height.equals(""))) {
                        c.setHeight(Long.valueOf(c.content_height));
                    }

                    // This is the list getContentItemMap just ensured, so it is never null here.
                    List<FrameContentItem> currentItems = contentItemMap.get(categoryId);
                    boolean exists = contentExists(c, currentItems);
                    //Don't add, if content already exists
                    if (!exists) {
                        //If purchased category, add in beginning of the list
                        if (categoryId.equalsIgnoreCase(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                            // a single content goes to the top of the list
                            if (resp.count == 1) {
                                // A purchased response with exactly one item puts that item at
                                // index 0. A response with several items is appended in response
                                // order.
                                currentItems.add(0, c);
                            } else {
                                currentItems.add(c);
                            }
                        } else {
                            currentItems.add(c);
                        }
                    }

                    // Artist-bearing items are the same Content object placed in up to three
                    // lists: the category row, the shared artist row of the same map, and the
                    // artist's own list. A later setMatteID on one of them is therefore visible
                    // through all of them.
                    if (shouldHaveArtists) {
                        artist_id = c.artist_id;
                        artist_name = c.artist_name;

                        //Add to common artist content map
                        if (!contentExists(c, contentItemMap.get(ARTIST_CATEGORY_NAME))) {
                            contentItemMap.get(ARTIST_CATEGORY_NAME).add(c);
                        }

                        //Add to artist-specific content map
                        Map<String, List<FrameContentItem>> artistContentItemMap = getArtistContentItemMap(categoryId, artist_id);
                        if (shouldHaveArtists && (artistContentItemMap == null)) {
                            Log.e(TAG, "onGetContentDetails: artistContentItemMap null");
                            return;
                        }
                        if (!contentExists(c, artistContentItemMap.get(artist_id))) {
                            artistContentItemMap.get(artist_id).add(c);
                        }

                        //Add to artist map
                        if (artist_name != null) {
                            mArtistNameIDMap.put(artist_id, artist_name);
                        }
                    }
                }

                // Types other than 3 notify with option 1 for the whole tab, while type 3 uses
                // option 100 together with the category id. The result passed on is the raw store
                // result converted, which at this point has passed validation.
                if (mFrameTVContentInterfaceLists != null) {
                    int tab2Update = getTab2Update(categoryId);

                    for (FrameTVContentInterface i : mFrameTVContentInterfaceLists) {
                        // Each listener is notified once per details response, so a store load
                        // with N categories sends N tab refreshes.
                        if (requestType != 3) {
                            i.updateContentsLists(1, tab2Update, null, FrameTVResult.convert(result));
                        } else {
                            i.updateContentsLists(100, tab2Update, categoryId, FrameTVResult.convert(result));
                        }
                    }
                }

                checkStoreContentRequestDone();
            }

            // The pending set is empty only once every category from GetCategories has had its
            // details answered or its content-id request failed. This is the only place that
            // requests promotions and accessories, sorts the artist rows and applies the stored
            // matte ids, so those steps wait for the full store load.
            private synchronized void checkStoreContentRequestDone() {
                if ((mStoreContentRequest != null) && (mStoreContentRequest.isEmpty())) {
                    Log.i(TAG, "onGetContentDetails: sending GetPromotions request. "
                            +"size(mStoreContentRequest) - "+ mStoreContentRequest.size());
                    mFrameStoreProvider.GetPromotions(mFrameStoreCallbackIf);
                    mFrameStoreProvider.GetAccessories(mFrameStoreCallbackIf);
                    // Clearing to null rather than emptying ensures that later details responses,
                    // such as artist (type 1) or purchased (type 2), fail the null check above and
                    // do not send the promotion and accessory requests a second time.
                    mStoreContentRequest = null;
                    sortArtistLists();
                    updateMatteInfo();
                }
            }

            // Only logs the account information.
            @Override
            public void onGetAccountInfo(FrameStoreError result, FrameStoreProvider.GetAccountInfoResponse resp) {
                String response = mGon.toJson(resp);
                Log.i(TAG, "Server response : onGetAccountInfo : " + response);
            }

            // Builds the spotlight row from promotions. The stored list is cleared first, so it
            // reflects only this response. A promotion that cannot take focus gets a description
            // tile at the front of the spotlight list, and the template id goes into its
            // cover_text. updatePromotionDataToSpotlight then places linked items at the matching
            // positions.
            @Override
            public void onGetPromotions(FrameStoreError result, FrameStoreProvider.GetPromotionsResponse resp) {
                String response = mGon.toJson(resp);
                Log.i(TAG, "Server response : onGetPromotions : " + response);
                FrameTVResult validation = checkResponse(result, resp, false);
                if (validation != FrameTVResult.ERROR_NONE) {
                    Log.e(TAG, "Server response : onGetPromotions : promotions are null or err : " + result.getMsg());
                    return;
                }
                // The spotlight list in mStoreContentItemListMap is not cleared here, only the
                // promotion list is.
                mPromotionLists.clear();
                List<String> promotionsList;
                // The spotlight id list is created empty if absent, and nothing here adds ids to
                // it.
                mServerContentIdNameMap.put(SPOTLIGHT_CATEGORY_NAME, SPOTLIGHT_CATEGORY_NAME);
                promotionsList = mServerContentIdMap.get(SPOTLIGHT_CATEGORY_NAME);
                if (promotionsList == null) {
                    promotionsList = new ArrayList<>();
                    mServerContentIdMap.put(SPOTLIGHT_CATEGORY_NAME, promotionsList);
                }
                for (FrameServerPromotion promotion : resp.promotions) {
                    mPromotionLists.add(promotion);
                    if (!promotion.isFocusAllowed()) {
                        promotion.cover_text = resp.template_id;
                        addPromotionDescription(promotion);
                        Log.i(TAG, "Spotlight Description Record. "
                                + "Text 1 - " + promotion.unfocusable_text1
                                + ", Text 2 - " + promotion.unfocusable_text2);
                    }
                }
                updatePromotionDataToSpotlight();
            }

            // Records each artist's name when present and requests that artist's content ids. Each
            // reply then triggers a type 1 details request.
            @Override
            public void onGetArtists(FrameStoreError result, FrameStoreProvider.GetArtistResponse resp) {
                FrameTVResult validation = checkResponse(result, resp, false);
                if (validation != FrameTVResult.ERROR_NONE) {
                    Log.e(TAG, "Server response : onGetArtists : artists are null or err : " + result.getMsg());
                    return;
                }

                String response = mGon.toJson(resp);
                Log.i(TAG, "Server response : onGetArtists : " + response);
                for (FrameStoreProvider.Artist a : resp.artist) {
                    if (a.artist_name != null) {
                        mArtistNameIDMap.put(a.artist_id, a.artist_name);
                    }
                    mFrameStoreProvider.GetArtistContentIDs(a.artist_id, mFrameStoreCallbackIf);
                }
            }

            // Collects the artist's content ids and requests their details with type 1, using the
            // artist id in the category-id slot.
            @Override
            public void onGetArtistContentIDs(FrameStoreError result, FrameStoreProvider.GetArtistContentIDsResponse resp) {
                FrameTVResult validation = checkResponse(result, resp, false);
                if (validation != FrameTVResult.ERROR_NONE) {
                    Log.e(TAG, "Server response : onGetArtistContentIDs : artists contents are null or err : " + result.getMsg());
                    return;
                }

                String response = mGon.toJson(resp);
                Log.i(TAG, "Server response : onGetArtistContentIDs : " + response);
                List<String> contentIdList = new ArrayList<>();
                for (FrameStoreProvider.ArtistContentID id : resp.contents) {
                    contentIdList.add(id.content_id);
                }
                mFrameStoreProvider.GetContentDetails(1, resp.artist_id,
                        contentIdList, mFrameStoreCallbackIf);
            }

            // Puts accessories into a dedicated store row. The item title serves as the content id
            // and the first image URL as the icon.
            @Override
            public void onGetAccessories(FrameStoreError result, FrameStoreProvider.GetAccessoriesResponse resp) {
                FrameTVResult validation = checkResponse(result, resp, false);
                if (validation != FrameTVResult.ERROR_NONE) {
                    Log.e(TAG, "Server response : onGetAccessories : accessories are null or err : " + result.getMsg());
                    return;
                }

                String response = mGon.toJson(resp);
                Log.i(TAG, "Server response : onGetAccessories : " + response);
                mServerContentIdNameMap.put(ACCESSORIES_CATEGORY_NAME, ACCESSORIES_CATEGORY_NAME);
                if (mStoreContentItemListMap.get(ACCESSORIES_CATEGORY_NAME) == null) {
                    mStoreContentItemListMap.put(ACCESSORIES_CATEGORY_NAME, new ArrayList<FrameContentItem>());
                }

                for (FrameServerAccessory acc : resp.accessory) {
                    acc.setIconUrl(acc.item_image_url1);
                    acc.setContentId(acc.item_title);
                    // Duplicates are judged by FrameServerAccessory's equals, unlike the
                    // content-id comparison used for artwork.
                    if (!mStoreContentItemListMap.get(ACCESSORIES_CATEGORY_NAME).contains(acc)) {
                        mStoreContentItemListMap.get(ACCESSORIES_CATEGORY_NAME).add(acc);
                    }
                }
            }

            // Only logs the result, whether it succeeded or failed.
            @Override
            public void onGetUserSubscriptionDetails(FrameStoreError result, FrameStoreProvider.GetUserSubscriptionDetailsResponse response) {
                if (result == FrameStoreError.ERR_NONE) {
                    String jsonResponse = mGon.toJson(response);
                    Log.d(TAG, "Server response : onGetUserSubscriptionDetails : " + jsonResponse);
                } else {
                    Log.e(TAG, "onGetUserSubscriptionDetails failed err : " + result.getMsg());
                }
            }

            @Override
            public void onGetAvailableSubscriptions(FrameStoreError result, FrameStoreProvider.GetAvailableSubscriptionsResponse response) {
                if (result == FrameStoreError.ERR_NONE) {
                    String jsonResponse = mGon.toJson(response);
                    Log.d(TAG, "Server response : onGetAvailableSubscriptions : " + jsonResponse);
                } else {
                    Log.e(TAG, "onGetAvailableSubscriptions failed err : " + result.getMsg());
                }
            }

            // Only the exact string "true" enables the store tab. Any other value disables it and
            // asks FrameTVDataManager to check availability. A failed request also asks for that
            // check but leaves STORE_TAB_ENABLE unchanged.
            @Override
            public void onGetCountrySupport(FrameStoreError result,
                                            FrameStoreProvider.GetCountrySupportedResultDetail result_obj) {
                if (result == FrameStoreError.ERR_NONE) {
                    String jsonResponse = mGon.toJson(result_obj);
                    Log.d(TAG, "Server response : onGetCountrySupport : " + jsonResponse);
                    if (result_obj.result.equals("true")) {
                        Log.d(TAG, "Server response : onGetCountrySupport : setting STORE_TAB_ENABLE true");
                        FrameTVConstants.STORE_TAB_ENABLE = true;
                    } else {
                        FrameTVConstants.STORE_TAB_ENABLE = false;
                        FrameTVDataManager.getInstance().checkArtStoreAvailability();
                    }
                } else {
                    Log.e(TAG, "onGetCountrySupport failed err : " + result.getMsg());
                    FrameTVDataManager.getInstance().checkArtStoreAvailability();
                }
                // The callback takes no arguments, so callers read
                // FrameTVConstants.STORE_TAB_ENABLE after it fires.
                if (frameStoreSupportCallback != null) {
                    frameStoreSupportCallback.onResponse();
                }
            }
        };
    }

    /**
     * Returns the stored list for a tab and category, not a copy, so callers see later updates and
     * share the same list object. For the artist row on the collection and store tabs it builds a
     * new list of one item per artist. For index 5 the name is a content id looked up in the
     * spotlight row. Unknown tabs and missing rows give null. Any exception, such as a null
     * categoryName, is caught and gives null.
     */
    public static List<FrameContentItem> getContentItemList(int position, String categoryName) {
        List<FrameContentItem> itemList;

        Log.d(TAG, "getContentItemList tab :" + position + " category name : " + categoryName);
        try{
            switch (position) {
                case TAB_FRAME_COLLECTION_INDEX:
                    if (categoryName.equalsIgnoreCase(ARTIST_CATEGORY_NAME)) {
                        itemList = getArtistContentItemList(TAB_SAMSUNG_COLLECTION_ARTIST_INDEX);
                    } else {
                        itemList = mFrameCollectionContentItemListMap.get(categoryName);
                    }
                    break;
                case TAB_MY_GALLERY_INDEX:
                    itemList = mMyGalleryContentItemListMap.get(categoryName);
                    break;
                case TAB_STORE_INDEX:
                    if (categoryName.equalsIgnoreCase(ARTIST_CATEGORY_NAME)) {
                        itemList = getArtistContentItemList(TAB_STORE_ARTIST_INDEX);
                    } else {
                        itemList = mStoreContentItemListMap.get(categoryName);
                    }
                    break;
                case TAB_STORE_ARTIST_INDEX:
                    itemList = mStoreArtistContentItemListMap.get(categoryName);
                    break;
                case TAB_SAMSUNG_COLLECTION_ARTIST_INDEX:
                    itemList = mSamsungCollectionArtistContentItemListMap.get(categoryName);
                    break;

                case TAB_PROMOTION_CONTENT_TYPE_INDEX:
                    //returns current promotion data
                    List<FrameContentItem> spotLightItems = mStoreContentItemListMap.get(SPOTLIGHT_CATEGORY_NAME);

                    // A missing spotlight list throws inside the loop, and the catch below turns
                    // that into a null result.
                    for (FrameContentItem item : spotLightItems) {
                        if (item.getContentId().equalsIgnoreCase(categoryName)) {
                            List<FrameContentItem> items = new ArrayList<>();
                            items.add(item);
                            return items;
                        }

                    }
                    return null;
                default:
                    return null;
            }
        }catch(Exception e){
           e.printStackTrace();
            itemList = null;
        }


        return itemList;
    }

    /**
     * Builds the artist row from the first item of each artist's list. Artists come in the order
     * getSortedArtistIds gives, which is by display name, and artists with empty lists are
     * skipped. For example, artists {a2:"Degas"->[x,y], a1:"Monet"->[z]} give [x, z]. Index 4
     * reads the collection artist map and any other value reads the store artist map.
     */
    private static List<FrameContentItem> getArtistContentItemList(int tab2Update) {
        String[] artistNames = getCategories(tab2Update);
        List<FrameContentItem> items = null;
        List<FrameContentItem> contentItemsList;

        if (artistNames == null) {
            return items;
        }

        items = new ArrayList<>();
        if (tab2Update == TAB_SAMSUNG_COLLECTION_ARTIST_INDEX) {
            for (String name : artistNames) {
                contentItemsList = mSamsungCollectionArtistContentItemListMap.get(name);
                if ((contentItemsList != null) && !contentItemsList.isEmpty()) {
                    items.add(contentItemsList.get(FrameTVConstants.FIRST_INDEX_VALUE));
                }
            }
        } else {
            for (String name : artistNames) {
                contentItemsList = mStoreArtistContentItemListMap.get(name);
                if ((contentItemsList != null) && !contentItemsList.isEmpty()) {
                    items.add(contentItemsList.get(FrameTVConstants.FIRST_INDEX_VALUE));
                }
            }
        }

        return items;
    }

    /**
     * Registers a listener once, using equals. A listener stays registered until it is removed or
     * clearmFrameTVContentInterfaceLists runs.
     */
    public static void registerContentsUploadSubscribtion(FrameTVContentInterface i) {
        Log.d(TAG, "registerContentsUploadSubscribtion i : " + i);
        //Don't add, if content already exists
        if (!mFrameTVContentInterfaceLists.contains(i)) {
            mFrameTVContentInterfaceLists.add(i);
        }

        printFrameTVContentInterfaceLists();
    }

    /**
     * Removing an unregistered listener has no effect.
     */
    public static void UnregisterContentsUploadSubscribtion(FrameTVContentInterface i) {
        Log.d(TAG, "UnregisterContentsUploadSubscribtion i : " + i);
        mFrameTVContentInterfaceLists.remove(i);

        printFrameTVContentInterfaceLists();
    }

    public static void printFrameTVContentInterfaceLists() {
        if (mFrameTVContentInterfaceLists.isEmpty()) {
            Log.i(TAG, "printFrameTVContentInterfaceLists: mFrameTVContentInterfaceLists is empty.");
            return;
        }

        Log.d(TAG, "printFrameTVContentInterfaceLists: "
                + "size - " + mFrameTVContentInterfaceLists.size());
    }

    /**
     * Drops every registered listener. After this, no callback in this class reaches the UI until
     * listeners register again.
     */
    public static void clearmFrameTVContentInterfaceLists()
    {
        if(mFrameTVContentInterfaceLists != null)
        {
            mFrameTVContentInterfaceLists.clear();
        }
    }
    /**
     * Checks whether the connected TV changed, then rebuilds My Gallery from the stored TV content
     * list. Any failure while reading the connected device, such as there being no connection, is
     * caught and only printed. The rebuild runs in every case.
     */
    public static void initFrameContentItem() {

        try {
            // The first call only records the TV. Later calls compare P2P MACs, ignoring case, and
            // on a change update the stored TV id and switch mPreviousTVInfo. If either MAC or the
            // new info is null, the old TV is kept.
            if (mPreviousTVInfo == null) {
                mPreviousTVInfo = (TVINFO) DeviceManager.getInstance().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceService().getService();
            } else {
                TVINFO newTVInfo = (TVINFO) DeviceManager.getInstance().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceService().getService();
                if ((newTVInfo != null) && (newTVInfo.m_P2PMAC != null) && (mPreviousTVInfo.m_P2PMAC != null)) {
                    if (!newTVInfo.m_P2PMAC.equalsIgnoreCase(mPreviousTVInfo.m_P2PMAC)) {
                        FrameToPhoneMapHelper.getInstance().updateTVId();
                        mPreviousTVInfo = newTVInfo;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        Log.i(TAG, "initFrameContentItem");
        // A new map replaces the old one, so lists handed out earlier are no longer the stored
        // ones.
        mMyGalleryContentItemListMap = new ConcurrentHashMap<>();
        organiseMycollectionData();
        // Dropping the device photo cache makes the next getDevicePhotos call rescan the media
        // store.
        mFullList = null;
    }

    /**
     * Sorts the TV's content list into My Gallery rows. Purchased items are used only when the
     * collage flag is on. Photo items go to the photos-on-TV row, and recently-set items only
     * start the timer. After that, purchased items have their TV matte ids recorded, their row is
     * emptied, and their details are requested from the store as type 2.
     */
    private static void organiseMycollectionData() {
        Log.i(TAG, "organiseMycollectionData");
        List<FrameContentItem> frameContentItemLists = FrameTVDataManager.getInstance().getContentItemList();
        if (frameContentItemLists == null) {
            Log.i(TAG, "No valid TV content lists");
            return;
        }

        mMyGalleryContentItemListMap.clear();
        List<FrameContentItem> contentItems;
        List<String> contentIdList;
        boolean isRecentlyListsExisted = false;
        for (FrameContentItem item : frameContentItemLists) {
            // With the collage flag off, purchased items fall through to the other category tests,
            // which do not match, so those items are skipped.
            if (FrameTVConstants.COLLAGE_FEATURE_ENABLE && item.getCategoryId().equals(MY_COLLECTION_PURCHASED_CATEGORY_ID)) {
                Log.d(TAG, "organiseMycollectionData : category : " + item.getCategoryId() + " ,contentid : " + item.getContentId());
                if (mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME) == null) {
                    mMyGalleryContentItemListMap.put(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME, new ArrayList<FrameContentItem>());
                }
                if (!mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME).contains(item)) {
                    mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME).add(item);
                }
            } else if (item.getCategoryId().equals(MY_COLLECTION_PHOTOGRAPHS_CATEGORY_ID)) {
                if (mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) == null) {
                    mMyGalleryContentItemListMap.put(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME, new ArrayList<FrameContentItem>());
                }
                if (!mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME).contains(item)) {
                    mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME).add(item);
                }
            } else if (item.getCategoryId().equals(MY_COLLECTION_RECENTLY_SET_CATEGORY_ID)) {
                isRecentlyListsExisted = true;
            }
        }
        // The recently-set row is filled two seconds later by the timer, not here, because the
        // store artwork that notifyRecentlySetLists swaps in may still be loading.
        if (isRecentlyListsExisted) {
            mRecentlySetTimer.start();
        }
        contentItems = mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);

        if (contentItems != null) {
            contentIdList = new ArrayList<>();
            for (FrameContentItem contentItem : contentItems) {
                contentIdList.add(contentItem.getContentId());
                // Matte ids are recorded before the row is emptied below. A later purchased
                // details response then applies these TV values instead of the server's
                // matte_type.
                mPurchasedItemMatteInfoMap.put(contentItem.getContentId(), contentItem.getMatteID());
            }
            // The ids were already copied for the request, so the list is emptied before it is
            // sent. The type-2 details response refills it with store Content objects that carry
            // the TV's matte ids.
            mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME).clear();
            mFrameStoreProvider.GetContentDetails(2,
                    MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME, contentIdList, mFrameStoreCallbackIf);
        }
    }

    /**
     * Looks up a content id first in the collection artist row and then in the store artist row.
     * Those rows hold every artist-bearing artwork in their maps. It returns null when neither row
     * has the id, or when neither row exists yet.
     */
    private static FrameContentItem getContentItemFromArtworkLists(String contentId) {
        List<FrameContentItem> artistLists = mFrameCollectionContentItemListMap.get(ARTIST_CATEGORY_NAME);

        if (artistLists != null) {
            for (FrameContentItem item : artistLists) {
                if (item.getContentId().equals(contentId)) {
                    return item;
                }
            }
        }
        artistLists = mStoreContentItemListMap.get(ARTIST_CATEGORY_NAME);
        if (artistLists != null) {
            for (FrameContentItem item : artistLists) {
                if (item.getContentId().equals(contentId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Builds the recently-set row in the order of the TV's content list. Where an artwork with the
     * same id exists in an artist row, that richer server object replaces the TV item. Existing
     * entries are not cleared, and a new item is appended only if the row does not already contain
     * it by equals.
     */
    private static void notifyRecentlySetLists() {
        List<FrameContentItem> frameContentItemLists = FrameTVDataManager.getInstance().getContentItemList();
        if (frameContentItemLists == null) {
            Log.i(TAG, "No valid TV content lists");
            return;
        }
        for (FrameContentItem item : frameContentItemLists) {

            if (item.getCategoryId().equals(MY_COLLECTION_RECENTLY_SET_CATEGORY_ID)) {
                if (mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME) == null) {
                    mMyGalleryContentItemListMap.put(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, new ArrayList<FrameContentItem>());
                }

                // Swapping in the server object lets later matte updates on store or collection
                // items reach this row too, since both refer to the same object.
                FrameContentItem contentItem = getContentItemFromArtworkLists(item.getContentId());
                if (contentItem != null) {
                    item = contentItem;
                }

                if (!mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME).contains(item)) {
                    mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME).add(item);
                }
            }
        }

        //notify page refresh
        for (FrameTVContentInterface i : mFrameTVContentInterfaceLists) {
            // Option 100 with the recently-set category asks listeners to refresh just that row of
            // My Gallery.
            i.updateContentsLists(100, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
        }
    }

    /**
     * Starts store authentication, and its result is only logged by onInitAuthResult.
     */
    public static void initServerAuth() {
        mFrameStoreProvider.InitAuthProcess(mFrameStoreCallbackIf);
    }

    /**
     * Loads store data only while the frame collection map is empty, so repeated calls after a
     * load send no request. Use reloadServerDataCollection to force a reload.
     */
    public static void initSeverDataCollection() {
        if (mFrameCollectionContentItemListMap.isEmpty()) {
            mFrameStoreProvider.GetCategories(mFrameStoreCallbackIf);
        }
    }

    /**
     * Stores the callback before sending the request, because onGetCountrySupport reads the field
     * when the response arrives.
     */
    public static void getifCountrySupported(String country_code, IFrameStoreSupport callback) {
        frameStoreSupportCallback = callback;
        mFrameStoreProvider.GetIfCountrySupports(country_code, mFrameStoreCallbackIf);
    }

    /**
     * Clears the artwork, artist and artist-name maps, then refetches categories. My Gallery, the
     * category-name and content-id maps, the promotion list and the matte maps are kept.
     */
    public static void reloadServerDataCollection() {
        if (mFrameCollectionContentItemListMap != null) {
            mFrameCollectionContentItemListMap.clear();
        }
        if (mStoreContentItemListMap != null) {
            mStoreContentItemListMap.clear();
        }
        if (mStoreArtistContentItemListMap != null) {
            mStoreArtistContentItemListMap.clear();
        }
        if (mSamsungCollectionArtistContentItemListMap != null) {
            mSamsungCollectionArtistContentItemListMap.clear();
        }
        if (mArtistNameIDMap != null) {
            mArtistNameIDMap.clear();
        }
        mFrameStoreProvider.GetCategories(mFrameStoreCallbackIf);
    }

    /**
     * Maps a row key to its display title by tab. The server category tabs use the names chosen in
     * onGetCategories. My Gallery keys are already display names and are returned unchanged. The
     * artist indices look up artist names, and index 5 always gives the spotlight name. Unknown
     * tabs and unknown keys give null.
     */
    public static String getCategoryName(String categoryId, int tab2Update) {
        String categoryName = null;

        Log.d(TAG, "getCategoryName, id : " + categoryId + " , tabPosition : " + tab2Update);

        switch (tab2Update) {
            case TAB_FRAME_COLLECTION_INDEX:
            case TAB_STORE_INDEX:
                categoryName = mServerContentIdNameMap.get(categoryId);
                break;
            case TAB_MY_GALLERY_INDEX:
                categoryName = findGategoryName(categoryId);
                break;
            case TAB_STORE_ARTIST_INDEX:
            case TAB_SAMSUNG_COLLECTION_ARTIST_INDEX:
                categoryName = mArtistNameIDMap.get(categoryId);
                break;
            case TAB_PROMOTION_CONTENT_TYPE_INDEX:
                categoryName = SPOTLIGHT_CATEGORY_NAME;
                break;
            default:
                break;
        }

        return categoryName;
    }

    /**
     * Returns its argument unchanged.
     */
    private static String findGategoryName(String categoryId) {
        return categoryId;
    }

    /**
     * Orders server category keys for display. Only non-empty rows are listed and they are sorted
     * by key, then spotlight is moved to the front, accessories to second place and the artist row
     * to the end. For example, keys {"SAM-C2", "SAM-C1", ARTIST, spotlight} give [spotlight,
     * "SAM-C1", "SAM-C2", ARTIST]. An empty map gives null, while a map whose rows are all empty
     * gives an empty array.
     */
    private static String[] getFrameServerCategories(Map<String, List<FrameContentItem>> itemMaps) {
        if (itemMaps.isEmpty()) {
            Log.i(TAG, "getFrameServerCategories: Frame Collection Categories are null.");
            return null;
        }
        List<String> validCategoryList = new ArrayList<>();
        String spotLightKey = null;
        String accessaryKey = null;
        String categoryName;
        for (Map.Entry<String, List<FrameContentItem>> e : itemMaps.entrySet()) {
            // Skipping empty rows hides the placeholder lists that getContentItemMap and
            // sortArtistLists create.
            if ((e.getValue() != null) && !e.getValue().isEmpty()) {
                validCategoryList.add(e.getKey());
                categoryName = mServerContentIdNameMap.get(e.getKey());
                if (categoryName != null && categoryName.equals(SPOTLIGHT_CATEGORY_NAME)) {
                    spotLightKey = e.getKey();
                } else if (categoryName != null && categoryName.equals(ACCESSORIES_CATEGORY_NAME)) {
                    accessaryKey = e.getKey();
                }
            }
        }
        // The sort is by the raw key string, which is case-sensitive, not by display name.
        Collections.sort(validCategoryList);
        int location = FrameTVConstants.FIRST_INDEX_VALUE;
        // location counts the slots already taken at the front, so accessories lands at index 1
        // when spotlight is present and at index 0 when it is not.
        if (spotLightKey != null && validCategoryList.contains(spotLightKey)) {
            validCategoryList.remove(spotLightKey);
            validCategoryList.add(location, spotLightKey);
            location++;
        }

        if (accessaryKey != null && validCategoryList.contains(accessaryKey)) {
            validCategoryList.remove(accessaryKey);
            validCategoryList.add(location, accessaryKey);
        }

        // The artist row is matched by key, which is its display-name constant, and it is appended
        // after every category.
        if (validCategoryList.contains(ARTIST_CATEGORY_NAME)) {
            validCategoryList.remove(ARTIST_CATEGORY_NAME);
            validCategoryList.add(ARTIST_CATEGORY_NAME);
        }
        String[] categories = new String[validCategoryList.size()];
        //Populate array of categories
        for (int i = 0; i < validCategoryList.size(); i++) {
            categories[i] = validCategoryList.get(i);
        }

        return categories;
    }

    /**
     * Returns the ids of artists with non-empty lists, sorted by display name ignoring case. Ids
     * without a known name sort as an empty string, so they come first. For example, {a1:"monet",
     * a2:"Degas", a3:unknown} gives [a3, a2, a1]. An empty map gives null.
     */
    private static String[] getSortedArtistIds(Map<String, List<FrameContentItem>> itemMaps) {
        if (itemMaps.isEmpty()) {
            Log.i(TAG, "getSortedArtistIds: Frame Collection Categories are null.");
            return null;
        }
        List<String> validCategoryList = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, List<FrameContentItem>> e : itemMaps.entrySet()) {
            if ((e.getValue() != null) && !e.getValue().isEmpty()) {
                Log.d(TAG, "My collection categories name : " + e.getKey() + ", " + "name : " + e.getValue());
                // Ids are put in order by artist display name, case-insensitive.
                names.add(e.getKey());
            }
        }
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Names are looked up on every comparison, so a name added to mArtistNameIDMap
                // during the sort could change the order it produces.
                String l = mArtistNameIDMap.get(lhs), r = mArtistNameIDMap.get(rhs);
                return String.CASE_INSENSITIVE_ORDER.compare(l == null ? "" : l, r == null ? "" : r);
            }
        });
        validCategoryList.addAll(names);


        //Populate array of categories
        String[] categories = new String[validCategoryList.size()];
        for (int i = 0; i < validCategoryList.size(); i++) {
            categories[i] = validCategoryList.get(i);
            Log.d(TAG, "My collection categories Array name : " + categories[i]);
        }

        return categories;
    }

    /**
     * Puts the purchased row first when it has items, followed by the rows from
     * getSinglePhotoViewCategories. For example, 3 purchased items plus [photos on TV, recently
     * set, "Camera"] give an array of length 4 starting with the purchased name. With nothing to
     * show, the result is an empty array rather than null.
     */
    private static String[] getMyGalleryCategories() {
        int placeHolderForPurchaseArtWork = FrameTVConstants.INT_ZERO;
        List<FrameContentItem> purchasedArtworkItems = mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
        // The placeholder count is 0 or 1 and shifts every later row by that amount.
        if ((purchasedArtworkItems != null) && !purchasedArtworkItems.isEmpty()) {
            placeHolderForPurchaseArtWork = FrameTVConstants.INT_ONE;
        }
        String[] categories;
        String[] myPhotosCategories = getSinglePhotoViewCategories();

        //Populate array of categories
        if (myPhotosCategories != null) {
            categories = new String[myPhotosCategories.length + placeHolderForPurchaseArtWork];
        } else {
            categories = new String[placeHolderForPurchaseArtWork];
        }
        if (placeHolderForPurchaseArtWork == FrameTVConstants.INT_ONE) {
            categories[FrameTVConstants.FIRST_INDEX_VALUE] = MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME;
        }
        if ((myPhotosCategories != null) && (myPhotosCategories.length != FrameTVConstants.INT_ZERO)) {
            for (int i = 0; i < myPhotosCategories.length; i++) {
                categories[i + placeHolderForPurchaseArtWork] = myPhotosCategories[i];
            }
        }

        return categories;
    }

    /**
     * Lists the photos-on-TV row, then recently set, then the device albums, each only when
     * non-empty. For example, an empty recently-set row and albums ["Camera", "Screenshots"] give
     * [photos on TV, "Camera", "Screenshots"]. The result is null, not an empty array, when there
     * is nothing to list.
     */
    public static String[] getSinglePhotoViewCategories() {
        String[] categories;
        List<FrameContentItem> photosOnTVItems = mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
        List<FrameContentItem> setItems = mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME);

        int startIndex = FrameTVConstants.INT_ZERO;
        int categorySize = FrameTVConstants.INT_ZERO;
        boolean isPhotosOnTVExisted = false;
        boolean isRecentlySetExisted = false;
        boolean isMediaDataExited = false;
        if ((photosOnTVItems != null) && !photosOnTVItems.isEmpty()) {
            isPhotosOnTVExisted = true;
            categorySize++;
        }

        if ((setItems != null) && !setItems.isEmpty()) {
            isRecentlySetExisted = true;
            categorySize++;
        }

        if ((mFullCategories != null) && !mFullCategories.isEmpty()) {
            isMediaDataExited = true;
            categorySize = categorySize + mFullCategories.size();
        }


        //Populate array of categories
        if (categorySize == FrameTVConstants.INT_ZERO) {
            Log.i(TAG, "getSinglePhotoViewCategories - Categories are null");
            categories = null;
            return categories;
        }

        categories = new String[categorySize];
        if (isPhotosOnTVExisted) {
            categories[startIndex] = MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME;
            startIndex++;
        }

        if (isRecentlySetExisted) {
            categories[startIndex] = MY_GALLERY_RECENTLY_SET_CATEGORY_NAME;
            startIndex++;
        }

        if (isMediaDataExited) {
            for (int i = 0; i < mFullCategories.size(); i++) {
                categories[startIndex + i] = mFullCategories.get(i);
            }
        }

        for (String s : categories) {
            Log.d(TAG, "getSinglePhotoViewCategories : " + s);
        }

        return categories;
    }

    /**
     * Every server-backed tab counts as artwork. In My Gallery only the purchased row does,
     * matched exactly, so a null categoryName throws there. Unknown tabs give false.
     */
    public static boolean isArtworkCategory(int tab2Update, String categoryName) {
        boolean isArtworkCategory = false;

        switch (tab2Update) {
            case TAB_FRAME_COLLECTION_INDEX:
            case TAB_STORE_INDEX:
            case TAB_STORE_ARTIST_INDEX:
            case TAB_SAMSUNG_COLLECTION_ARTIST_INDEX:
                isArtworkCategory = true;
                break;
            case TAB_MY_GALLERY_INDEX:
                if (categoryName.equals(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                    isArtworkCategory = true;
                }
                break;
        }

        return isArtworkCategory;
    }

    /**
     * Stores the id of the image most recently set on the TV.
     */
    public static void setLastestSetImageValue(String contentId) {
        mLatestSetImage = contentId;
    }

    public static String getLastestSetImageValue() {
        return mLatestSetImage;
    }

    /**
     * Records the flag only.
     */
    public static void setReloadTVContentsBlocked(boolean b) {
        mIsReloadTVContentsBlocked = b;
    }

    /**
     * Only issues the request, and the TV's reply arrives later through
     * mDataManagerFrameDataResponse. ERROR_NONE therefore means the request went out, and
     * ERROR_FRAME_NOT_CONNECTED is returned when the TV wrapper has not been initialized.
     */
    public synchronized static FrameTVResult reloadTVContents() {
        try {
            DMRProvider.getInstance().fetchContentItemsList(Utils.getRandomUUID(), null, mDataManagerFrameDataResponse);
        } catch (FrameWrapper.UninitializedFrameTVException e) {
            e.printStackTrace();
            return FrameTVResult.ERROR_FRAME_NOT_CONNECTED;
        }
        return FrameTVResult.ERROR_NONE;
    }

    /**
     * Removes the first item with the given id, ignoring case, from the stored TV list, the
     * photos-on-TV row and the recently-set row. Cached images are cleared, the phone-to-TV image
     * mapping is removed and listeners are notified. Any exception is caught and printed, so a
     * failure part way leaves the earlier removals in place.
     */
    public synchronized static void deletePhotosOnTV(String contentId) {
        try {
            List<FrameContentItem> lists = FrameTVDataManager.getInstance().getContentItemList();

            if (lists != null && !lists.isEmpty()) {
                for (FrameContentItem item : lists) {
                    if (item.getContentId().equalsIgnoreCase(contentId)) {
                        // The break right after each remove is what keeps the for-each loop from
                        // continuing over a modified list, which would throw
                        // ConcurrentModificationException.
                        lists.remove(item);
                        break;
                    }
                }
            }
            List<FrameContentItem> cLists = mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
            if (cLists != null && !cLists.isEmpty()) {
                for (FrameContentItem item : cLists) {
                    if (item.getContentId().equalsIgnoreCase(contentId)) {
                        cLists.remove(item);
                        MediaUtils.clearFrameTVImageFromMemoryCache(item);
                        break;
                    }
                }
            }

            boolean isRecentlySetUpdated = false;
            List<FrameContentItem> pLists = mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME);
            if (pLists != null && !pLists.isEmpty()) {
                for (FrameContentItem item : pLists) {
                    if (item.getContentId().equalsIgnoreCase(contentId)) {
                        pLists.remove(item);
                        MediaUtils.clearFrameTVImageFromMemoryCache(item);
                        isRecentlySetUpdated = true;
                        break;
                    }
                }
            }

            // The photos-on-TV refresh is always sent, even when nothing matched, while the
            // recently-set refresh is sent only when that row changed.
            FrameToPhoneMapHelper.getInstance().removeDeletedImageMap(contentId);
            for (FrameTVContentInterface i : mFrameTVContentInterfaceLists) {
                i.updateContentsLists(100, TAB_MY_GALLERY_INDEX, MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                if (isRecentlySetUpdated) {
                    i.updateContentsLists(100, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the matte on the item found first, searching the photos-on-TV row, then purchased, then
     * frame collection, then store. Listeners are then told to refresh the matching row and the
     * recently-set row with option 101. An unknown id changes nothing and sends no notification.
     */
    public synchronized static void updateMatte(String contentId, String matteId) {
        FrameContentItem updatedContentItem = null;
        List<FrameContentItem> cLists = mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
        boolean isPhotosOnTVContent = false;
        boolean isPurchasedArtworkContent = false;
        boolean isFrameCollectionContent = false;
        boolean isSamsungStoreContent = false;
        String mSelectedId = null;
        if (cLists != null) {
            for (FrameContentItem mItem : cLists) {
                if (mItem.getContentId().equals(contentId)) {
                    mItem.setMatteID(matteId);
                    updatedContentItem = mItem;
                    isPhotosOnTVContent = true;
                    break;  //just update one frame
                }
            }
        }
        if (updatedContentItem == null) {
            cLists = mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
            if (cLists != null) {
                for (FrameContentItem mItem : cLists) {
                    if (mItem.getContentId().equals(contentId)) {
                        mItem.setMatteID(matteId);
                        updatedContentItem = mItem;
                        isPurchasedArtworkContent = true;
                        break;  //just update one frame
                    }
                }
            }
        }

        if (updatedContentItem == null) {
            Set<Map.Entry<String, List<FrameContentItem>>> mFrameCollectionSet = mFrameCollectionContentItemListMap.entrySet();
            for (Map.Entry<String, List<FrameContentItem>> e : mFrameCollectionSet) {
                // The break leaves only the inner loop, so every category list in the map is still
                // scanned. Each item with the id gets the matte, and mSelectedId ends as the
                // category of the last match.
                for (FrameContentItem item : e.getValue()) {
                    if (item.getContentId().equals(contentId)) {
                        item.setMatteID(matteId);
                        updatedContentItem = item;
                        isFrameCollectionContent = true;
                        mSelectedId = item.getCategoryId();
                        break;
                    }
                }
            }
        }

        if (updatedContentItem == null) {
            Set<Map.Entry<String, List<FrameContentItem>>> mStoreContentItemSet = mStoreContentItemListMap.entrySet();
            for (Map.Entry<String, List<FrameContentItem>> e : mStoreContentItemSet) {
                for (FrameContentItem item : e.getValue()) {
                    if (item.getContentId().equals(contentId)) {
                        updatedContentItem = item;
                        item.setMatteID(matteId);
                        isSamsungStoreContent = true;
                        mSelectedId = item.getCategoryId();
                        break;
                    }
                }
            }
        }


        if (updatedContentItem != null) {

            if (isPhotosOnTVContent) {
                MediaUtils.clearFrameTVImageFromMemoryCache(updatedContentItem);
                FrameTVImageLoader.loadForceTVImages(updatedContentItem);
                // The Handler is bound to the calling thread's Looper, so this method must run on
                // a thread that has one, such as the main thread. The refresh waits 2000 ms after
                // the forced image reload starts.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        for (FrameTVContentInterface i : mFrameTVContentInterfaceLists) {
                            i.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                            i.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                        }
                    }
                }, 2000);


            } else {
                // Photos on the TV are excluded by the if above. For the other sources, each
                // listener gets one row refresh by source and then the recently-set refresh.
                for (FrameTVContentInterface i : mFrameTVContentInterfaceLists) {
                    if (isPurchasedArtworkContent) {
                        //just Matte update
                        i.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                    } else if (isFrameCollectionContent) {
                        //just Matte update
                        i.updateContentsLists(101, TAB_FRAME_COLLECTION_INDEX, mSelectedId, FrameTVResult.ERROR_NONE);
                    } else if (isSamsungStoreContent) {
                        //just Matte update
                        i.updateContentsLists(101, TAB_STORE_INDEX, mSelectedId, FrameTVResult.ERROR_NONE);
                    }
                    // The recently-set row may hold the same object that was just updated, so it
                    // is refreshed whatever the source.
                    i.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, FrameTVResult.ERROR_NONE);

                }

            }
        }

    }

    /**
     * contentIds lists the items to keep. An empty list clears the whole row, and otherwise every
     * item whose id is not listed is removed. For example, row [A,B,C] with ids [B] becomes [B].
     * Listeners are notified only if something changed, and a null argument throws and is caught.
     */
    public synchronized static void deleteRecentlySetPhotos(ArrayList<String> contentIds) {
        try {
            Log.d(TAG, "deleteRecentlySetPhotos size of " + contentIds);
            if ((mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME) == null) || mMyGalleryContentItemListMap.isEmpty()) {
                Log.i(TAG, "deleteRecentlySetPhotos - Lists is null or empty");
                return;
            }
            List<FrameContentItem> sItems = mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME);
            boolean isUpdated = false;

            if (contentIds.isEmpty()) {
                sItems.clear();
                isUpdated = true;
            }

            if (!contentIds.isEmpty()) {
                // i-- after a removal keeps the index on the element that shifted into the removed
                // slot, so no item is skipped.
                for (int i = 0; i < sItems.size(); i++) {
                    if (!contentIds.contains(sItems.get(i).getContentId())) {
                        isUpdated = true;
                        sItems.remove(i);
                        i--;
                    }
                }
            }
            if (isUpdated) {
                for (FrameTVContentInterface i : mFrameTVContentInterfaceLists) {
                    i.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves the item with this id to the front of the recently-set row. The item is found in the
     * photos-on-TV row, purchased, frame collection or store, in that order. For example, [B,A,C]
     * with A becomes [A,B,C]. If the id is already first, or is found nowhere, the row and
     * listeners are left alone.
     */
    public synchronized static void addRecentlySetPhotos(String contentId) {
        try {
            FrameContentItem setFrameContentItem = null;
            List<FrameContentItem> cLists = mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
            if (cLists != null) {
                for (FrameContentItem item : cLists) {
                    if (item.getContentId().equals(contentId)) {
                        setFrameContentItem = item;
                        break;
                    }
                }
            }


            if (setFrameContentItem == null) {
                List<FrameContentItem> pLists = mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
                if (pLists != null) {
                    for (FrameContentItem item : pLists) {
                        if (item.getContentId().equals(contentId)) {
                            setFrameContentItem = item;
                            break;
                        }
                    }
                }

            }

            if (setFrameContentItem == null) {
                Set<Map.Entry<String, List<FrameContentItem>>> mFrameCollectionItemSet = mFrameCollectionContentItemListMap.entrySet();
                for (Map.Entry<String, List<FrameContentItem>> e : mFrameCollectionItemSet) {
                    for (FrameContentItem item : e.getValue()) {
                        Log.i(TAG, "addRecentlySetPhotos - " + item.getContentId());
                        if (item.getContentId().equals(contentId)) {
                            setFrameContentItem = item;
                            break;
                        }
                    }
                }
            }

            if (setFrameContentItem == null) {
                Set<Map.Entry<String, List<FrameContentItem>>> mStoreContentItemListMapSet = mStoreContentItemListMap.entrySet();
                for (Map.Entry<String, List<FrameContentItem>> e : mStoreContentItemListMapSet) {
                    for (FrameContentItem item : e.getValue()) {
                        Log.i(TAG, "addRecentlySetPhotos - " + item.getContentId());
                        if (item.getContentId().equals(contentId)) {
                            setFrameContentItem = item;
                            break;
                        }
                    }
                }
            }

            if (setFrameContentItem == null) {
                Log.i(TAG, "addRecentlySetPhotos - can't find FrameContentItem for " + contentId);
                return;
            }

            if (mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME) == null) {
                mMyGalleryContentItemListMap.put(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, new ArrayList<FrameContentItem>());
            }

            List<FrameContentItem> sItems = mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME);
            // Returning here sends no notification, so setting the current image again does not
            // trigger a refresh.
            if (!sItems.isEmpty() && sItems.get(FrameTVConstants.FIRST_INDEX_VALUE).getContentId().equals(contentId)) {
                Log.i(TAG, "It is the current set image " + contentId);
                return;
            }

            // Rebuilding through temp removes any older copy of the id while keeping the rest in
            // order. The stored list object is then refilled, so callers holding it see the
            // change.
            List<FrameContentItem> temp = new ArrayList<>();
            temp.add(setFrameContentItem);
            for (int i = 0; i < sItems.size(); i++) {
                if (!setFrameContentItem.getContentId().equals(sItems.get(i).getContentId())) {
                    temp.add(sItems.get(i));
                }
            }
            sItems.clear();
            sItems.addAll(temp);

            for (FrameTVContentInterface i : mFrameTVContentInterfaceLists) {
                i.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prepends the item to the photos-on-TV row without a duplicate check and notifies listeners
     * with option 102. The same list object is refilled, not replaced.
     */
    public synchronized static void addPhotosOnTV(FrameContentItem newItem) {
        try {
            Log.d(TAG, "addPhotosOnTV()");
            if (mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) == null) {
                mMyGalleryContentItemListMap.put(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME, new ArrayList<FrameContentItem>());
            }

            List<FrameContentItem> cLists = mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
            // Copying to temp and refilling is another way to insert at index 0, and the list's
            // identity is unchanged.
            List<FrameContentItem> temp = new ArrayList<>();
            temp.add(newItem);
            for (int i = 0; i < cLists.size(); i++) {
                temp.add(cLists.get(i));
            }
            cLists.clear();
            cLists.addAll(temp);

            for (FrameTVContentInterface i : mFrameTVContentInterfaceLists) {
                i.updateContentsLists(102, TAB_MY_GALLERY_INDEX, MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the ordered row keys for a tab index. Indices 3 and 4 return sorted artist ids, and
     * any other value returns null.
     */
    public static String[] getCategories(int tab2Update) {
        String[] categories;

        switch (tab2Update) {
            case TAB_FRAME_COLLECTION_INDEX:
                categories = getFrameServerCategories(mFrameCollectionContentItemListMap);
                break;
            case TAB_MY_GALLERY_INDEX:
                categories = getMyGalleryCategories();
                break;
            case TAB_STORE_INDEX:
                categories = getFrameServerCategories(mStoreContentItemListMap);
                break;
            case TAB_SAMSUNG_COLLECTION_ARTIST_INDEX:
                categories = getSortedArtistIds(mSamsungCollectionArtistContentItemListMap);
                break;
            case TAB_STORE_ARTIST_INDEX:
                categories = getSortedArtistIds(mStoreArtistContentItemListMap);
                break;
            default:
                categories = null;
                break;
        }

        return categories;
    }

    /**
     * Lazily loads the device's images from the media store, ordered by date as MediaUtils returns
     * them, and keeps only IMAGE items. An empty result is rebuilt on every call because of the
     * isEmpty test. Any failure, such as no current activity, is logged and gives null.
     */
    public static List<? extends Media> getDevicePhotos() {
        try {
            if (mFullList == null || mFullList.isEmpty()) {
                mFullList = new ArrayList<>();
                List<? extends Media> lists = MediaUtils.getFullListByDate(BaseActivity.getActivity().getContentResolver());
                for (Media media : lists) {
                    if (media.getType() == MediaType.IMAGE) {
                        mFullList.add(media);
                    }
                }
            }
            Log.d("FrameTVContentsDataManager", "getDevicePhotos : " + mFullList.size());
            return mFullList;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Accepts only "PNG", "JPEG" or "JPG", ignoring case. Null is rejected.
     */
    private static boolean isValidImageType(String imageType) {
        if ((imageType == null) ||
                (!imageType.equalsIgnoreCase("PNG") && !imageType.equalsIgnoreCase("JPEG") && !imageType.equalsIgnoreCase("JPG"))
                ) {
            return false;
        }
        return true;
    }

    /**
     * Returns the images of one album that pass the type check, or null for a null album, a
     * non-image album or a failed query. The album is queried before its type is checked.
     */
    private static List<Media> getPhotoLists(CustomMedia albumToDisplay) {
        boolean typeDetected;

        if (albumToDisplay == null) {
            return null;
        }

        List<Image> selectedLists = ImageUtil.getPhotosInBucket(BaseActivity.getActivity().getContentResolver(), albumToDisplay.getId());
        if (albumToDisplay.getType() != MediaType.IMAGE || (selectedLists == null)) {
            return null;
        }

        List<Media> fullList = new ArrayList<>();
        fullList.addAll(selectedLists);
        List<Media> returnList = new ArrayList<>();

        for (Media m : fullList) {
            if (m == null || m.getPath() == null) {
                continue;
            }

            // The text after the last dot is the extension. A path with no dot gives index -1 + 1
            // = 0, so the whole path is tested and is rejected unless it is exactly a type name.
            String extensionType = (m.getPath().substring(m.getPath().lastIndexOf(".") + FrameTVConstants.INT_ONE));
            String mimeType = Utils.getMediaSortMIMEType(m.getPath());
            // A detected MIME type decides on its own. The extension is consulted only when no
            // MIME type is found. For example, "x/pic.JPG" with no MIME type passes, while a file
            // whose MIME type is not PNG or JPEG fails even if it ends in ".jpg".
            typeDetected = ((mimeType != null) && (isValidImageType(mimeType))) ||
                    ((mimeType == null) && (isValidImageType(extensionType)));

            if ((m.getType() == MediaType.IMAGE) && typeDetected) {
                returnList.add(m);
            }
        }

        fullList.clear();
        return returnList;
    }

    public static void generateLocalPhotosMap() {
        Log.i(TAG, "generateLocalPhotosMap");
        if (!isStoragePermissionGranted()) {
            Log.e(TAG, "Storage Permission isn't granted");
            return;
        }
        // The album name list is rebuilt from scratch, but mLocalPhotosMap only gains or
        // overwrites entries. An album that has disappeared keeps its old map entry while dropping
        // out of the name list.
        mFullCategories = new ArrayList<>();
        List<CustomMedia> fullCategories = MediaUtils.getFullAlbumList(BaseActivity.getActivity().getContentResolver());
        for (CustomMedia category : fullCategories) {
            List<Media> photoLists = getPhotoLists(category);
            if ((photoLists != null) && !photoLists.isEmpty()) {
                // Both the map and the name list use the filtered path, so the names returned by
                // getDevicePhotosCategoryNames are valid keys for getmLocalPhotosMap.
                mLocalPhotosMap.put(Utils.filterCategoryPath(category.getPath()), photoLists);
                mFullCategories.add(Utils.filterCategoryPath(category.getPath()));
            }
        }
    }

    /**
     * Returns the stored list itself, which generateLocalPhotosMap replaces with a new object on
     * each run.
     */
    public static List<String> getDevicePhotosCategoryNames() {
        return mFullCategories;
    }

    /**
     * Returns the images of an album by the filtered-path key, or null when the album is unknown.
     */
    public static List<Media> getmLocalPhotosMap(String category) {
        return mLocalPhotosMap.get(category);
    }

    /**
     * Only records matte ids. They reach frame collection items when updateMatteInfo runs at the
     * end of the store load.
     */
    private static void saveContentMatteMap(List<FrameContentItem> list) {

        if (list != null && !list.isEmpty()) {
            for (FrameContentItem c : list) {
                mFrameCollectionMatteMap.put(c.getContentId(), c.getMatteID());
            }
        }
    }

    /**
     * Records each matte id and applies it right away to every frame collection item with that id,
     * ignoring case. The cost is the list size times the total number of collection items.
     */
    public synchronized static void setContentMatteMap(List<FrameContentItem> list) {
        if (list != null && !list.isEmpty()) {
            for (FrameContentItem c : list) {
                mFrameCollectionMatteMap.put(c.getContentId(), c.getMatteID());
                if (mFrameCollectionContentItemListMap != null && !mFrameCollectionContentItemListMap.isEmpty()) {
                    Set<Map.Entry<String, List<FrameContentItem>>> mFrameCollectionSet = mFrameCollectionContentItemListMap.entrySet();
                    for (Map.Entry<String, List<FrameContentItem>> e : mFrameCollectionSet) {
                        for (FrameContentItem fc : e.getValue()) {
                            if (fc.getContentId().equalsIgnoreCase(c.getContentId())) {
                                fc.setMatteID(c.getMatteID());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies every recorded matte id to frame collection items with a matching id, ignoring case.
     * It runs after all category details have arrived, so items loaded after a matte response
     * still get the TV's matte.
     */
    private static void updateMatteInfo() {
        if (!mFrameCollectionMatteMap.isEmpty()) {
            Set<Map.Entry<String, String>> matteSet = mFrameCollectionMatteMap.entrySet();
            for (Map.Entry<String, String> matteEntry : matteSet) {
                if (mFrameCollectionContentItemListMap != null && !mFrameCollectionContentItemListMap.isEmpty()) {
                    Set<Map.Entry<String, List<FrameContentItem>>> mFrameCollectionSet = mFrameCollectionContentItemListMap.entrySet();
                    for (Map.Entry<String, List<FrameContentItem>> e : mFrameCollectionSet) {
                        for (FrameContentItem fc : e.getValue()) {
                            if (fc.getContentId().equalsIgnoreCase(matteEntry.getKey())) {
                                fc.setMatteID(matteEntry.getValue());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 1 for a device album row, 3 for artwork rows (purchased and all server tabs), and 2
     * for other My Gallery rows and unknown tabs. The device-album test comes first, so an album
     * named like the purchased row gets 1.
     */
    public static int getViewType(int tab2Update, String category) {
        int viewType;

        switch (tab2Update) {
            case TAB_MY_GALLERY_INDEX:
                if (getDevicePhotosCategoryNames().contains(category)) {
                    viewType = 1;
                } else if (category.equals(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                    viewType = 3;
                } else {
                    viewType = 2;
                }
                break;
            case TAB_FRAME_COLLECTION_INDEX:
            case TAB_STORE_INDEX:
            case TAB_STORE_ARTIST_INDEX:
            case TAB_SAMSUNG_COLLECTION_ARTIST_INDEX:
                viewType = 3;
                break;
            default:
                viewType = 2;
                break;
        }

        return viewType;
    }

    /**
     * Checks the storage read permission. generateLocalPhotosMap does nothing without it.
     */
    private static boolean isStoragePermissionGranted() {
        return PermissionChecker.checkSelfPermission(SmartViewApplication.getInstance().getApplicationContext(),
                "android.permission.READ_EXTERNAL_STORAGE") == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Sends the same option and result to both the frame collection tab and the store tab, with no
     * category.
     */
    private static void notifyStoreErrorToClients(int option, FrameTVResult result) {
        if (mFrameTVContentInterfaceLists != null) {
            Log.e(TAG, "notifyStoreErrorToClients type: " + option + ", ");
            for (FrameTVContentInterface i : mFrameTVContentInterfaceLists) {
                i.updateContentsLists(option, TAB_FRAME_COLLECTION_INDEX, null, result);
                i.updateContentsLists(option, TAB_STORE_INDEX, null, result);
            }
        } else {
            Log.i(TAG, "No Active clients");
        }
    }

    /**
     * Reads a promotion by its server position. A position outside the list throws
     * ArrayIndexOutOfBoundsException from Vector.get.
     */
    public static FrameServerPromotion getFrameServerPromotionData(int position) {
        return mPromotionLists.get(position);
    }

    //put promotion data on the spotlight list
    private static void updatePromotionDataToSpotlight() {
        // Inserts the item each promotion links to into the spotlight row at the promotion's own
        // index, starting from 1. For example, promotions [P0, P1 -> content X] and spotlight
        // [tile] give [tile, X]. Positions stay aligned only while every earlier lookup succeeded,
        // since a missed link inserts nothing. Any exception, such as a missing spotlight row or
        // an index past the end, stops all remaining inserts and is only printed.
        try {
            // With one promotion or none there is nothing to place, because index 0 is never
            // linked here.
            if (mPromotionLists.size() <= FrameTVConstants.INT_ONE) {
                return;
            }

            List<FrameContentItem> currentList = mStoreContentItemListMap.get(SPOTLIGHT_CATEGORY_NAME);
            // Index 0 is skipped, and each later promotion i inserts at position i.
            for (int i = FrameTVConstants.INT_ONE; i < mPromotionLists.size(); i++) {
                FrameServerPromotion promotion = mPromotionLists.get(i);
                // A "content" link finds the item by content id in the store artist lists. The
                // labelled break ends both loops at the first match.
                if ("content".equalsIgnoreCase(promotion.link_type)) {
                    Set<Map.Entry<String, List<FrameContentItem>>> mArtistItemSet = mStoreArtistContentItemListMap.entrySet();
                    artistLoop:
                    for (Map.Entry<String, List<FrameContentItem>> artistEntry : mArtistItemSet) {
                        for (FrameContentItem item : artistEntry.getValue()) {
                            if (item.getContentId().equalsIgnoreCase(promotion.link_info)) {
                                currentList.add(i, item);
                                break artistLoop;
                            }
                        }
                    }
                } else if ("category".equalsIgnoreCase(promotion.link_type)) {
                    // A "category" link compares the store row key with link_info, ignoring case,
                    // and uses that row's first item.
                    Set<Map.Entry<String, List<FrameContentItem>>> mStoreItemSet = mStoreContentItemListMap.entrySet();
                    for (Map.Entry<String, List<FrameContentItem>> storeEntry : mStoreItemSet) {
                        if (storeEntry.getKey().equalsIgnoreCase(promotion.link_info)) {
                            currentList.add(i, storeEntry.getValue().get(FrameTVConstants.FIRST_INDEX_VALUE));
                            break;
                        }
                    }
                } else if ("artist".equalsIgnoreCase(promotion.link_type)) {
                    // An "artist" link compares the artist's display name with link_info and uses
                    // that artist's first item. An artist with no known name makes getCategoryName
                    // return null, which throws here and ends the loop.
                    Set<Map.Entry<String, List<FrameContentItem>>> mArtistItemSet = mStoreArtistContentItemListMap.entrySet();
                    for (Map.Entry<String, List<FrameContentItem>> storeArtistEntry : mArtistItemSet) {
                        String artistName = getCategoryName(storeArtistEntry.getKey(), TAB_STORE_ARTIST_INDEX);
                        if (artistName.equalsIgnoreCase(promotion.link_info)) {
                            currentList.add(i, storeArtistEntry.getValue().get(FrameTVConstants.FIRST_INDEX_VALUE));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a store artist id by display name, ignoring case. It returns an empty string when no
     * artist matches or the map is empty.
     */
    public static String getStoreArtistId(String name) {
        if (!mStoreArtistContentItemListMap.isEmpty()) {
            Set<Map.Entry<String, List<FrameContentItem>>> mArtistItemSet = mStoreArtistContentItemListMap.entrySet();
            for (Map.Entry<String, List<FrameContentItem>> storeArtistEntry : mArtistItemSet) {
                String artistName = getCategoryName(storeArtistEntry.getKey(), TAB_STORE_ARTIST_INDEX);
                if (artistName.equalsIgnoreCase(name)) {
                    return storeArtistEntry.getKey();
                }
            }
        }
        return "";
    }

    /**
     * Creates the spotlight row if it is missing and puts a synthetic Content tile at its front.
     * The two promotion text lines travel in artist_name and title, and the fixed
     * CONTENT_ID_PROMOTION_TILE_NAME id marks the tile.
     */
    private static void addPromotionDescription(FrameServerPromotion promotion) {
        Log.i("FrameTVContentsDataManager", "addPromotionDescription. " + promotion);
        String categoryId = SPOTLIGHT_CATEGORY_NAME;
        List<FrameContentItem> currentList = mStoreContentItemListMap.get(categoryId);
        if (currentList == null) {
            currentList = new ArrayList<>();
            mStoreContentItemListMap.put(categoryId, currentList);
        }

        Content content = new Content();
        content.setContentId(CONTENT_ID_PROMOTION_TILE_NAME);
        content.setCategoryId(categoryId);
        content.artist_name = promotion.unfocusable_text1;
        content.title = promotion.unfocusable_text2;
        currentList.add(FrameTVConstants.FIRST_INDEX_VALUE, content);
    }

    /**
     * Resets the store provider's interface, if the provider exists.
     */
    public static void resetStoreProvider() {
        if (mFrameStoreProvider != null) {
            mFrameStoreProvider.resetStoreInterface();
        }
    }

    /**
     * Option 200 on the store tab, with no category, tells each listener that the subscription
     * state should be redrawn.
     */
    public static void updateStoreSubscriptionUI() {
        Log.i(TAG, "updateStoreSubscriptionUI doing callbacks");
        for (FrameTVContentInterface i : mFrameTVContentInterfaceLists) {
            i.updateContentsLists(200, TAB_STORE_INDEX, null, FrameTVResult.ERROR_NONE);
        }
    }
}
