/*
 * Declares the store requests. Each takes a FrameStoreCallbackIf, and its result is reported
 * through the callback method whose name pairs with the request, such as GetArtists with
 * onGetArtists. The methods return void, so a caller learns the outcome only through that
 * callback.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import java.util.List;

/**
 *
 * Frame store interface
 *
 */
public interface FrameStoreIf {
    public void InitAuthProcess( FrameStoreCallbackIf callback);
    public void GetArtists(FrameStoreCallbackIf callback);
    public void GetArtistContentIDs(String artistId, FrameStoreCallbackIf callback);
    public void GetCategories(FrameStoreCallbackIf callback);
    public void GetCategoryContentIDs(String categoryId, FrameStoreCallbackIf callback);
    public void GetAllContentIDs(FrameStoreCallbackIf callback);
    public void GetAccountInfo(String countryCode, FrameStoreCallbackIf callback);
    public void GetAccessories(FrameStoreCallbackIf callback);
    public void GetIfCountrySupports(String countryCode, FrameStoreCallbackIf callback);
    public void GetPromotions( FrameStoreCallbackIf callback);
    public void GetContentDetails(int fromDate, String tillDate, List<String> Country, FrameStoreCallbackIf callback);
    public void GetAvailableSubscriptions(FrameStoreCallbackIf callback);
    public void GetUserSubscriptionDetails(FrameStoreCallbackIf callback);
}
