/*
 * Declares the Frame store HTTP GET endpoints for Retrofit, which generates the implementation.
 * Each method returns an unexecuted Call whose body is parsed into the named FrameStoreProvider
 * result type. The paths are relative, so they resolve against the base URL of the Retrofit
 * instance that creates this interface.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FrameStoreRESTIf
{
	@GET("frame/store/v1/promotions")
	Call<FrameStoreProvider.GetPromotionsResult> getPromotions();

	@GET("frame/store/v1/categories")
	Call<FrameStoreProvider.GetCategoriesResult> getCategories();

	/**
	 * The id is sent as the id query parameter, for example ?id=42, and Retrofit leaves a query
	 * parameter out when its value is null.
	 */
	@GET("frame/store/v1/contents")
	Call<FrameStoreProvider.GetCategoryContentIDsResult> getCategoryContentIDs(@Query("id") String id);

	@GET("frame/store/v1/details")
	Call<FrameStoreProvider.GetContentDetailsResult> getContentDetails(@Query("content_id") String contentId);

	@GET("frame/store/v1/user/account/information")
	Call<FrameStoreProvider.GetAccountInfoResult> getAccountInfo(@Query("category_id") String categoryId);

	@GET("frame/store/v1/artist")
	Call<FrameStoreProvider.GetArtistsResults> getArtists();

	@GET("frame/store/v1/artist/contents")
	Call<FrameStoreProvider.GetArtistContentIDsResult> getArtistContentIDs(@Query("artist_id") String id);

	@GET("frame/store/v1/accessorystore")
	Call<FrameStoreProvider.GetAccessoriesResult> getAccessories();

	@GET("frame/store/v2/billing/countries")
	Call<FrameStoreProvider.GetCountrySupportedResult> getIsCountrySupported();

	@GET("frame/store/v1/subscription/user/details")
	Call<FrameStoreProvider.GetUserSubscriptionDetailsResult> getUserSubscriptionDetails();

	@GET("frame/store/v1/subscription/list")
	Call<FrameStoreProvider.GetAvailableSubscriptionsResult> getAvailableSubscriptions();
}
