/*
 * Declares one result method for each store request, 13 in all, and each receives a
 * FrameStoreError as its first argument. As AbstractFrameStoreCallback.checkResponse shows,
 * ERR_NONE together with a valid response means success, and the response may be null when an
 * error is reported.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider.FrameStoreProvider;

/**
 * 
 *  FrameStoreCallbackIf :
 *  Interface for callbacks from a FrameStoreIf implementation.
 */
public interface FrameStoreCallbackIf {

    public void onInitAuthResult(FrameStoreError error);
    public void onGetArtists(FrameStoreError error, FrameStoreProvider.GetArtistResponse response);
    public void onGetArtistContentIDs(FrameStoreError error, FrameStoreProvider.GetArtistContentIDsResponse response);
    public void onGetCategories(FrameStoreError error, FrameStoreProvider.GetCategoriesResponse response);
    /**
     * The category id comes back as a String so the receiver can tell which category request this
     * result answers.
     */
    public void onGetCategoryContentIDs(FrameStoreError error, String categoryId, FrameStoreProvider.GetCategoryContentIDsResponse response);
    /**
     * Reuses the category content-ID response type, so both handlers can parse the same structure.
     */
    public void onGetAllContentIDs(FrameStoreError error, FrameStoreProvider.GetCategoryContentIDsResponse response);
    public void onGetAccountInfo(FrameStoreError error, FrameStoreProvider.GetAccountInfoResponse response);
    public void onGetAccessories(FrameStoreError error, FrameStoreProvider.GetAccessoriesResponse response);
    public void onGetCountrySupport(FrameStoreError error, FrameStoreProvider.GetCountrySupportedResultDetail response);
    public void onGetPromotions(FrameStoreError error, FrameStoreProvider.GetPromotionsResponse response);
    /**
     * This handler receives the category as an int and also the content id, unlike the String
     * category id in onGetCategoryContentIDs.
     */
    public void onGetContentDetails(FrameStoreError error, int categoryId, String contentId, FrameStoreProvider.GetContentDetailsResponse response);
    public void onGetAvailableSubscriptions(FrameStoreError error, FrameStoreProvider.GetAvailableSubscriptionsResponse response);
    public void onGetUserSubscriptionDetails(FrameStoreError error, FrameStoreProvider.GetUserSubscriptionDetailsResponse response);
}
