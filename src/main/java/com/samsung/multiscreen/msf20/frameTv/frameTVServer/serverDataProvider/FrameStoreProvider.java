/*
 * Fetches store data for a Frame TV from a REST service and hands results back through
 * FrameStoreCallbackIf. Each public Get method checks its arguments and wraps the callback in a
 * request object that remembers its own parameters and retry count. It then passes that object to
 * the shared FrameAuthenticator, which later calls onGetToken. With a token, the request obtains
 * the cached Retrofit interface from getStoreHandle, enqueues the call and maps the reply. A 200
 * with a body succeeds, other statuses become a FrameStoreError from the error body, and transport
 * failures are retried before a network error is reported.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.multiscreen.msf20.frameTv.data.FrameStoreCallbackIf;
import com.samsung.multiscreen.msf20.frameTv.data.FrameStoreError;
import com.samsung.multiscreen.msf20.frameTv.data.FrameStoreIf;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.DeviceInfoHelper;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthCallbackIf;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthError;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthenticator;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerAccessory;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerPromotion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton reached through getInstance, which also fills the static authenticator and device-info
 * helpers. The public methods call auth_inst directly, so getInstance must have run before any of
 * them. Otherwise auth_inst is still null and the first request throws.
 */
public class FrameStoreProvider implements FrameStoreIf {
    private static final String TAG = "FrameStoreProvider";

    /**
     * Used only by getStoreError, to pretty-print the parsed server error into the log.
     */
    Gson mGson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Sentinel category id that GetAllContentIDs sends in place of a real one, so the
     * category-content request returns every content ID. The field is public and not final, so
     * assigning it changes what GetAllContentIDs asks for.
     */
    public String GET_ALL_CONTENT_IDS = "All";

    /**
     * Context from the first getInstance call, kept for the provider's lifetime. saveBitmapToFile
     * resolves the app files directory through it.
     */
    private Context                     ctx = null;
    /**
     * The single provider. It is created once and never cleared in this class.
     */
    private static FrameStoreProvider   instance = null;
    /**
     * Token source for every request: each public method calls getAuthToken on it with a request
     * object. getStoreHandle also asks it for the store service's base URL.
     */
    private static FrameAuthenticator   auth_inst = null;
    /**
     * Supplies the duid, country, language, language-country and model id that getStoreHandle
     * captures into its header interceptor.
     */
    private static DeviceInfoHelper     devInfoInst = null;
    /**
     * Retrofit and the interface generated from it are cached together. getStoreHandle fills them
     * lazily and resetStoreInterface clears both, so the next request rebuilds them with the token
     * and device info current at that time.
     */
    private Retrofit                    mRetrofit = null;
    private FrameStoreRESTIf            mFrameStoreRESTIf = null;

    /**
     * Tags for GetContentDetails. The provider never branches on them: the chosen value is stored
     * in the request and handed back unchanged to onGetContentDetails, so a single callback can
     * tell which kind of details request finished.
     */
    public static final int DETAILS_REQUEST_TYPE_CONTENTS = 0;
    public static final int DETAILS_REQUEST_TYPE_ARTISTS = 1;
    public static final int DETAILS_REQUEST_TYPE_PURCHASED_ARTWORKS = 2;
    public static final int DETAILS_REQUEST_TYPE_CATEGORY_UPDATE = 3;

    /**
     * Private, so instances come only from getInstance. The static helpers are set there, not
     * here.
     */
    private FrameStoreProvider(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Fetches a token and nothing else: no store call is made, and the callback only learns
     * through onInitAuthResult whether authentication worked. A null callback is logged and
     * dropped, so nothing is reported back.
     */
    public void InitAuthProcess(FrameStoreCallbackIf cb) {
        Log.d(TAG, "InitAuthProcess : Entry");
        if (cb == null) {
            Log.e(TAG, "InitAuthProcess : Invalid Params");
            return;
        }
        InitAuthProcessRequest request = new InitAuthProcessRequest(cb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "InitAuthProcess : Exit");
    }

    /**
     * Returns as soon as the request is handed to the authenticator, like every public method
     * here. Categories arrive later through onGetCategories, with ERR_NONE and the rsp body on
     * success or an error and null otherwise.
     */
    public void GetCategories(FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetCategories : Entry");
        if (cb == null) {
            Log.e(TAG, "GetCategories : Invalid Params");
            return;
        }
        GetCategoryRequest request = new GetCategoryRequest(cb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetCategories : Exit");
    }

    /**
     * A null category id or callback only logs and returns. The id is stored in the request and
     * echoed back in every onGetCategoryContentIDs call, including errors, so the caller can match
     * replies to categories.
     */
    public void GetCategoryContentIDs(String category_id, FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetCategoryContentIDs : Entry : " + category_id);
        if (category_id == null || cb == null) {
            Log.e(TAG, "GetCategoryContentIDs : Invalid Params");
            return;
        }
        GetCategoryContentIDsRequest wrapper = new GetCategoryContentIDsRequest(category_id, cb);
        auth_inst.getAuthToken(wrapper);
        Log.d(TAG, "GetCategoryContentIDs : Exit : " + category_id);
    }

    /**
     * Reuses the category-content request with GET_ALL_CONTENT_IDS as its id. The reply therefore
     * comes through onGetCategoryContentIDs with that sentinel in the category-id argument, not a
     * real category.
     */
    public void GetAllContentIDs(FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetAllContentIDs : Entry");
        if (cb == null) {
            Log.e(TAG, "GetAllContentIDs : Invalid Params");
            return;
        }
        GetCategoryContentIDsRequest wrapper = new GetCategoryContentIDsRequest(GET_ALL_CONTENT_IDS, cb);
        auth_inst.getAuthToken(wrapper);
        Log.d(TAG, "GetAllContentIDs : Exit");
    }

    /**
     * Ids are logged one by one before validation, so a rejected call still shows what it was
     * given. A null or empty id list, or a null callback, is refused. categoryId is not checked;
     * it and requestType are only carried along and echoed back.
     */
    public void GetContentDetails(int requestType, String categoryId, List<String> content_ids, FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetContentDetails : Entry : CategoryId : " + categoryId);
        if (content_ids != null) {
            for (String contentId : content_ids) {
                Log.d(TAG, "GetContentDetails : Entry : ContentId : " + contentId);
            }
        }
        if (content_ids == null || content_ids.size() == 0 || cb == null) {
            Log.e(TAG, "GetContentDetails : Invalid Params");
            return;
        }
        GetContentDetailsRequest request = new GetContentDetailsRequest(requestType, categoryId, content_ids, cb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetContentDetails : Exit : CategoryId : " + categoryId);
    }

    /**
     * No parameters beyond the callback. The artist list arrives through onGetArtists.
     */
    public void GetArtists(FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetArtists : Entry ");
        if (cb == null) {
            Log.e(TAG, "GetArtists : Invalid Params");
            return;
        }
        GetArtistRequest request = new GetArtistRequest(cb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetArtists : Exit ");
    }

    /**
     * A null artist id or callback is refused. onGetArtistContentIDs does not echo the id, so a
     * caller with several requests in flight must read artist_id from the response body.
     */
    public void GetArtistContentIDs(String artist_id, FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetArtistContentIDs : Entry : Artist_Id :  " + artist_id);
        if (artist_id == null || cb == null) {
            Log.e(TAG, "GetArtistContentIDs : Invalid Params");
            return;
        }
        GetArtistContentIDsRequest request = new GetArtistContentIDsRequest(artist_id, cb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetArtistContentIDs : Exit : Artist_Id :  " + artist_id);
    }


    /**
     * A null category id or callback is refused. The id is passed to the account-info call, and
     * unlike most requests a transport failure here is reported at once without retrying.
     */
    public void GetAccountInfo(String category_id, FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetAccountInfo : Entry : CategoryId :  " + category_id);
        if (category_id == null || cb == null) {
            Log.e(TAG, "GetAccountInfo : Invalid Params");
            return;
        }
        GetAccountInfoRequest request = new GetAccountInfoRequest(category_id, cb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetAccountInfo : Exit : CategoryId :  " + category_id);
    }

    /**
     * Only the callback is required. The promotions list arrives through onGetPromotions.
     */
    public void GetPromotions(FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetPromotions : Entry ");
        if (cb == null) {
            Log.e(TAG, "GetPromotions : Invalid Params");
            return;
        }
        GetPromotionsRequest request = new GetPromotionsRequest(cb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetPromotions : Exit ");
    }

    /**
     * Only the callback is required. The accessory list arrives through onGetAccessories.
     */
    public void GetAccessories(FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetAccessories : Entry ");
        if (cb == null) {
            Log.e(TAG, "GetAccessories : Invalid Params");
            return;
        }
        GetAccessoriesRequest request = new GetAccessoriesRequest(cb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetAccessories : Exit ");
    }

    /**
     * Only the callback is required. The user's subscription state arrives through
     * onGetUserSubscriptionDetails.
     */
    public void GetUserSubscriptionDetails(FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetUserSubscriptionDetails : Entry");
        if (cb == null) {
            Log.e(TAG, "GetUserSubscriptionDetails : Invalid Params");
            return;
        }
        GetUserSubscriptionDetailsRequest request = new GetUserSubscriptionDetailsRequest(cb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetUserSubscriptionDetails : Exit");
    }

    /**
     * Only the callback is required. The list of subscriptions on offer arrives through
     * onGetAvailableSubscriptions.
     */
    public void GetAvailableSubscriptions(FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetAvailableSubscriptions : Entry");
        if (cb == null) {
            Log.e(TAG, "GetUserSubscriptionDetails : Invalid Params");
            return;
        }
        GetAvailableSubscriptionsRequest request = new GetAvailableSubscriptionsRequest(cb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetAvailableSubscriptions : Exit");
    }

    /**
     * Only the callback is validated, so a null country_code is accepted. The answer arrives
     * through onGetCountrySupport.
     */
    public void GetIfCountrySupports(String country_code, FrameStoreCallbackIf cb) {
        Log.d(TAG, "GetIfCountrySupports : Entry");
        if (cb == null) {
            Log.e(TAG, "GetIfCountrySupports : Invalid Params");
            return;
        }
        GetCountrySupportRequest request = new GetCountrySupportRequest(country_code, cb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetIfCountrySupports : Exit");
    }


    /**
     * Writes bmp as a JPEG at quality 100 to the app files directory under filename, replacing any
     * file of that name. For example, "a.jpg" gives getFilesDir() + "/a.jpg". It returns that
     * path, or null if opening or compressing throws.
     */
    private String saveBitmapToFile(String filename, Bitmap bmp) {
        FileOutputStream out = null;
        String file_name = null;

        try {
            file_name = ctx.getFilesDir() + "/" + filename;
            File fp = new File(file_name);

            out = new FileOutputStream(fp);

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            file_name = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file_name;
    }

    /**
     * Creates the instance and its authenticator together on the first call. Later calls return
     * the same object and ignore their Context. devInfoInst has its own null check, so it is
     * filled even if it was still null after instance had been created.
     */
    public static FrameStoreProvider getInstance(Context ctx) {
        if (instance == null) {
            instance = new FrameStoreProvider(ctx);
            auth_inst = FrameAuthenticator.getInstance(ctx);
        }
        if (devInfoInst == null)
            devInfoInst = DeviceInfoHelper.getInstance(ctx);
        return instance;
    }


    /**
     * Returns the cached interface if present, else one built from the cached Retrofit, else
     * builds OkHttp and Retrofit from scratch. The interceptor captures auth_token at build time,
     * so later tokens are not sent until resetStoreInterface clears the cache. Null means device
     * info was incomplete.
     */
    private FrameStoreRESTIf getStoreHandle(String auth_token) {
        DeviceInfoHelper.DevInfoForStoreApis dev_info;
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();

        if (mFrameStoreRESTIf != null) {
            return mFrameStoreRESTIf;
        }

        // Reusing mRetrofit also reuses its OkHttp client, and with it the interceptor and the
        // token it captured when first built.
        if (mRetrofit != null) {
            mFrameStoreRESTIf = mRetrofit.create(FrameStoreRESTIf.class);
            return mFrameStoreRESTIf;
        }

        // BASIC logs only request and response lines (method, URL, status, size), not headers or
        // bodies. The atoken and duid headers therefore stay out of the log, but the device query
        // parameters appear in the logged URL.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Device info is read only when building from scratch. A cached handle keeps the values
        // from the time it was built, even if the device settings change.
        dev_info = devInfoInst.getDevInfoForStoreApis();

        if (dev_info == null) {
            Log.e(TAG, "getStoreHandle : getDevInfoForStoreApis null");
            return null;
        }
        final String duid = dev_info.getDuid();
        final String country = dev_info.getCountry();
        final String language = dev_info.getLanguage();
        final String languageCountry = dev_info.getLanguageCountry();
        final String model_id = dev_info.getModel_id();
        // A null value aborts the build so no request goes out without these fields.
        // languageCountry is fetched but not part of this check.
        if (duid == null || country == null || language == null || model_id == null) {
            Log.e(TAG, "getStoreHandle : Invalid Device Info params");
            return null;
        }
        // Adds the device headers, the auth token and the device query parameters to every store request
        Interceptor addHeadersIntercetor = new Interceptor() {
            // Runs for every call made through the client and rewrites the request before it is
            // sent. The captured locals are final, so each client instance keeps one fixed set of
            // values.
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // addHeader appends rather than replaces, so a header of the same name already on
                // a Retrofit call is sent twice, not overwritten.
                Request requestWithDUID = originalRequest.newBuilder()
                        .addHeader("Content-Type", "application/json; charset=utf-8")
                        .addHeader("Cache-Control", "no-cache")
                        .addHeader("duid", duid)
                        .addHeader("atoken", auth_token).build();
                // Appends the device fields to whatever query the call already has. For example, a
                // path with no query becomes
                // path?country=..&language=..&vdlangcode=..&model_id=.., with values from the
                // captured device info.
                HttpUrl url = requestWithDUID.url().newBuilder()
                        .addQueryParameter("country", country)
                        .addQueryParameter("language", language)
                        .addQueryParameter("vdlangcode", languageCountry)
                        .addQueryParameter("model_id", model_id)
                        .build();
                // A new request is built from the header-stamped one so that both the added
                // headers and the extended URL reach the server.
                Request requestWithDevInfo = requestWithDUID.newBuilder().url(url).build();
                Response r = chain.proceed(requestWithDevInfo);
                return r;
            }
        };
        // Interceptors run in the order added, so the logging interceptor sees the request after
        // headers and query parameters have been added.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(addHeadersIntercetor)
                .addInterceptor(logInterceptor).build();

        // The base URL comes from the authenticator's entry for the store service. Retrofit throws
        // IllegalArgumentException for a base URL whose path lacks a trailing slash, and the
        // caller's onGetToken catch turns that into ERR_INTERNAL_ERROR. Gson parses reply bodies
        // into the nested Result classes.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(auth_inst.getServiceDomainName(auth_inst.store_service_name))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        mFrameStoreRESTIf = mRetrofit.create(FrameStoreRESTIf.class);
        return mFrameStoreRESTIf;

    }

    /**
     * Clears both cached objects so the next getStoreHandle builds a new client with the token and
     * device info current at that moment. Calls already enqueued keep running on the old client.
     */
    public void resetStoreInterface() {
        mFrameStoreRESTIf = null;
        mRetrofit = null;
    }


    /**
     * Turns a non-200 reply into a FrameStoreError by parsing its error body with Retrofit's
     * registered converter (Gson) into FrameServerError, then passing it to
     * FrameStoreError.mapError. Any failure yields ERR_INTERNAL_ERROR.
     */
    private FrameStoreError getStoreError(retrofit2.Response response) {
        FrameStoreError store_err;
        Log.d(TAG, "getStoreError:Entry:");
        // mRetrofit can be null here if resetStoreInterface ran while the call was in flight.
        // Without it there is no converter for the error body.
        if (mRetrofit == null) {
            store_err = FrameStoreError.ERR_INTERNAL_ERROR;
        } else {
            try {
                // responseBodyConverter picks a converter from the factories registered at build
                // time, here Gson. No annotations are needed for a plain class.
                Converter<ResponseBody, FrameAuthenticator.FrameServerError> converter =
                        mRetrofit.responseBodyConverter(FrameAuthenticator.FrameServerError.class, new Annotation[0]);
                FrameAuthenticator.FrameServerError srv_error = converter.convert(response.errorBody());
                Log.d(TAG, "Server Error : " + mGson.toJson(srv_error));
                store_err = FrameStoreError.mapError(srv_error);
            } catch (Exception e) {
                e.printStackTrace();
                store_err = FrameStoreError.ERR_INTERNAL_ERROR;
            }
            Log.d(TAG, "getStoreError:Exit");
        }
        return store_err;
    }

    /**
     * Base for the inner rsp bodies. Gson fills status from the JSON status key. isValid reports
     * whether the payload holds usable data, and each subclass decides that for itself.
     */
    public abstract class BaseStoreResponse {
        public String status;
        public abstract boolean isValid();
    }

    /**
     * Each reply wraps its data in an rsp object. The Result classes match that outer layer only,
     * and callbacks receive the inner rsp.
     */
    public class GetCategoriesResult {
        public GetCategoriesResponse rsp;
    }

    /**
     * Element type of Category.name. Gson fills its fields from the JSON keys of the same names.
     */
    public class name {
        public String lang_cd;
        public int index;
        public String name;
    }

    /**
     * One category entry. Gson maps each field by its exact name, so renaming a field silently
     * leaves it null or zero.
     */
    public class Category {
        public String id;
        public String type;
        public String content_count;
        public int index;
        public String order;
        public String update_date;
        public List<name> name;
    }

    /**
     * Valid only when the category list is present and non-empty. count and update_dt are not
     * consulted.
     */
    public class GetCategoriesResponse extends BaseStoreResponse{
        public String update_dt;
        public int count;
        public List<Category> category;
        public boolean isValid(){
            return (category != null && !category.isEmpty());
        }
    }

    /**
     * One content reference in a category listing. Its id values are what GetContentDetails takes
     * in its id list.
     */
    public class ContentID {
        public String id;
        public String version;
        public String index;
        public String order;
    }

    /**
     * Valid only when the content list is present and non-empty. Here count is a String, whereas
     * GetCategoriesResponse reads it as an int.
     */
    public class GetCategoryContentIDsResponse extends BaseStoreResponse {
        public String count;
        public List<ContentID> content;
        public boolean isValid(){
            return (content != null && !content.isEmpty());
        }
    }

    public class GetCategoryContentIDsResult {
        public GetCategoryContentIDsResponse rsp;
    }

    public class BillingInfo {
        public String product_id;
        public String price;
        public String currency;
        public String title;
    }

    /**
     * Reply to GetContentDetails. Valid only when the list of Content items is present and
     * non-empty.
     */
    public class GetContentDetailsResponse extends BaseStoreResponse {
        public int count;
        public List<Content> list;
        public boolean isValid(){
            return (list != null && !list.isEmpty());
        }
    }

    public class GetContentDetailsResult {
        public GetContentDetailsResponse rsp;
    }

    /**
     * isValid returns false whatever the fields hold.
     */
    public class GetContentURLsResponse extends BaseStoreResponse {
        public String masterkey_id;
        public String content_key;
        public String content_url;
        public boolean isValid(){
            return false;
        }
    }

    public class GetContentURLsResult {
        public GetContentURLsResponse rsp;
    }

    /**
     * One purchased item in the account-info reply, with both values read as strings.
     */
    public class PurchasedContent {
        public String id;
        public String purchased;
    }

    /**
     * Reply to GetAccountInfo. isValid returns false whatever the fields hold, so a caller gating
     * on it treats every account-info reply as invalid.
     */
    public class GetAccountInfoResponse extends BaseStoreResponse {
        public String count;
        public List<PurchasedContent> content;
        public boolean isValid(){
            return false;
        }
    }

    public class GetAccountInfoResult {
        public GetAccountInfoResponse rsp;
    }

    /**
     * Reply to GetPromotions. Valid only when the promotions list is present and non-empty.
     */
    public class GetPromotionsResponse extends BaseStoreResponse {
        public String template_id;
        public String version;
        public String count;
        public List<FrameServerPromotion> promotions;
        public boolean isValid(){
            return (promotions != null && !promotions.isEmpty());
        }
    }

    public class GetPromotionsResult {
        public GetPromotionsResponse rsp;
    }

    /**
     * One artist entry. artist_id is the value GetArtistContentIDs expects.
     */
    public class Artist {
        public String artist_id;
        public String artist_name;
        public String index;
    }

    /**
     * Reply to GetArtists. Valid only when the artist list is present and non-empty.
     */
    public class GetArtistResponse extends BaseStoreResponse{
        public int count;
        public List<Artist> artist;
        public boolean isValid(){
            return (artist != null && !artist.isEmpty());
        }
    }

    public class GetArtistsResults {
        public GetArtistResponse rsp;
    }

    /**
     * Reply to GetArtistContentIDs. It carries the artist id and name, which the callback relies
     * on since the request does not echo them. Valid only when contents is present and non-empty.
     */
    public class GetArtistContentIDsResponse extends BaseStoreResponse {
        public String artist_id;
        public String artist_name;
        public int count;
        public List<ArtistContentID> contents;
        public boolean isValid(){
            return (contents != null && !contents.isEmpty());
        }
    }

    /**
     * One content reference within an artist reply. Note the key here is content_id, not id as in
     * ContentID.
     */
    public class ArtistContentID {
        public String content_id;
        public String content_name;
        public String category_type;
        public String index;
    }

    public class GetArtistContentIDsResult {
        public GetArtistContentIDsResponse rsp;
    }

    /**
     * Reply to GetAccessories. Valid only when the accessory list is present and non-empty.
     */
    public class GetAccessoriesResponse extends BaseStoreResponse {
        public int count;
        public List<FrameServerAccessory> accessory;
        public boolean isValid(){
            return (accessory != null && !accessory.isEmpty());
        }
    }

    public class GetAccessoriesResult {
        public GetAccessoriesResponse rsp;
    }

    /**
     * Reply to GetUserSubscriptionDetails. isValid always returns true. Every field is a String,
     * including isSubscribed and free_trial_available, so callers compare text, not booleans.
     */
    public class GetUserSubscriptionDetailsResponse extends BaseStoreResponse{
        public String id;
        public String free_trial_available;
        public String duration;
        public String title;
        public String description;
        public String currency;
        public String price;
        public String isSubscribed;
        public String renewal_date;
        public boolean isValid(){
            return true;
        }
    }

    public class GetUserSubscriptionDetailsResult {
        public GetUserSubscriptionDetailsResponse rsp;
    }

    /**
     * One subscription on offer. Price, duration and free-trial length are kept as the server's
     * strings.
     */
    public class Subscription {
        public String id;
        public String duration;
        public String index;
        public String title;
        public String update_dt;
        public String currency;
        public String price;
        public String free_trial_duration;
    }

    /**
     * Reply to GetAvailableSubscriptions. isValid returns true even when the subscription list is
     * null or empty.
     */
    public class GetAvailableSubscriptionsResponse extends BaseStoreResponse{
        public String update_dt;
        public String count;
        public List<Subscription> subscription;
        public boolean isValid(){
            return true;
        }
    }

    public class GetAvailableSubscriptionsResult {
        public GetAvailableSubscriptionsResponse rsp;
    }

    /**
     * Does not extend BaseStoreResponse: it declares its own status plus result and has no
     * isValid.
     */
    public class GetCountrySupportedResultDetail{
        public String status;
        public String result;
    }
    public class GetCountrySupportedResult{
        public GetCountrySupportedResultDetail rsp;
    }

    /**
     * Token-only request for InitAuthProcess. It holds no retry state because it makes no network
     * call of its own.
     */
    private class InitAuthProcessRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;

        public InitAuthProcessRequest(FrameStoreCallbackIf cb) {
            client = cb;
        }

        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.e(TAG, "InitAuthProcessRequest:onGetToken:Entry ");

            FrameStoreError store_err;
            // Any result other than AUTH_ERR_NONE becomes ERR_AUTH_ERROR carrying the
            // authenticator's message. Success reports ERR_NONE without using the token.
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "InitAuthProcessRequest auth_token null");
                store_err = FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg());
            } else {
                store_err = FrameStoreError.ERR_NONE;
            }
            if (client != null) {
                client.onInitAuthResult(store_err);
            }
            Log.e(TAG, "InitAuthProcessRequest:onGetToken:Exit");
        }
    }

    /**
     * Category request. One instance is made per GetCategories call, so its retry_count covers
     * only that call's attempts.
     */
    private class GetCategoryRequest implements FrameAuthCallbackIf {
        int retry_count = 0;
        private FrameStoreCallbackIf client;

        public GetCategoryRequest(FrameStoreCallbackIf client) {
            this.client = client;
        }

        /**
         * The token is final so the enqueued callback can pass the same token to execute again on
         * retry.
         */
        void execute(final String auth_token) {
            Log.d(TAG, "GetCategoryRequest : Execute : Entry");

            FrameStoreRESTIf restService = getStoreHandle(auth_token);
            Call<GetCategoriesResult> call_get_cat = restService.getCategories();

            call_get_cat.enqueue(new Callback<GetCategoriesResult>() {

                @Override
                public void onResponse(Call<GetCategoriesResult> call,
                                        retrofit2.Response<GetCategoriesResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetCategoryRequest:onResponse: null callback");
                        return;
                    }
                    // Starts as the internal error, kept when a 200 reply has no body. Any other
                    // status replaces it with the mapped server error.
                    FrameStoreError store_err = FrameStoreError.ERR_INTERNAL_ERROR;
                    // Only exactly 200 counts as success. Other 2xx codes take the error path
                    // through getStoreError.
                    if (response.code() == 200) {
                        GetCategoriesResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetCategoryRequest:onResponse: Before success cb");
                            // result.rsp is passed as parsed and may itself be null if the JSON
                            // lacked an rsp key. The callback is still told ERR_NONE.
                            client.onGetCategories(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        }
                        Log.e(TAG, "GetCategoryRequest:onResponse: result null");
                        store_err.setMsg("GetCategoryRequest:onResponse: result null");
                    } else {
                        Log.e(TAG, "GetCategoryRequest:onResponse failed, ret = " + response.code());
                        store_err = getStoreError(response);
                    }
                    Log.d(TAG, "GetCategoryRequest:onResponse: Before Error cb");
                    client.onGetCategories(store_err, null);
                }

                @Override
                public void onFailure(Call<GetCategoriesResult> call, Throwable t) {
                    Log.e(TAG, "GetCategoryRequest:onFailure : " + t.getMessage());
                    // With MAX_RETRIES 3, the first three failures raise retry_count to 1, 2 and 3
                    // and call execute again. The fourth failure finds 3 >= 3 and reports
                    // ERR_NETWORK_UNAVAILABLE with the throwable's message, for four attempts in
                    // total.
                    if (retry_count >= MAX_RETRIES) {
                        Log.e(TAG, "GetCategoryRequest:onFailure : Max Retried.");
                        if (client != null) {
                            client.onGetCategories(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    } else {
                        retry_count++;
                        Log.e(TAG, "GetCategoryRequest:onFailure : Retry : " + retry_count);
                        execute(auth_token);
                    }
                }
            });
        }

        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.d(TAG, "GetCategoryRequest:onGetToken:Entry");
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetCategoryRequest:onGetToken auth_token null");
                if (client != null) {
                    client.onGetCategories(FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg()), null);
                }
            } else {
                try {
                    execute(auth_token);
                } catch (Exception e) {
                    Log.e(TAG, "GetCategoryRequest:onGetToken:execute:Exception " + e.getMessage());
                    if (client != null)
                        client.onGetCategories(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                }
                Log.d(TAG, "GetCategoryRequest:onGetToken:Exit");
            }
        }
    }

    /**
     * Content-id request for one category id, or for GET_ALL_CONTENT_IDS. The id is part of the
     * call and is echoed to the callback on every outcome.
     */
    private class GetCategoryContentIDsRequest implements FrameAuthCallbackIf {
        private String local_category_id;
        private FrameStoreCallbackIf client;
        private int retry_count = 0;

        public GetCategoryContentIDsRequest(String cat_id, FrameStoreCallbackIf cb) {
            local_category_id = cat_id;
            client = cb;
        }

        /**
         * Builds the call for local_category_id. It is invoked again on each retry with the
         * original token.
         */
        void execute(String auth_token) {
            Log.d(TAG, "GetCategoryContentIDsRequest:execute  Entry");
            FrameStoreRESTIf restService = getStoreHandle(auth_token);
            Call<GetCategoryContentIDsResult> call = restService.getCategoryContentIDs(local_category_id);

            call.enqueue(new Callback<GetCategoryContentIDsResult>() {
                @Override
                public void onResponse(Call<GetCategoryContentIDsResult> call,
                                        retrofit2.Response<GetCategoryContentIDsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetCategoryContentIDsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError store_err = FrameStoreError.ERR_INTERNAL_ERROR;
                    // As with categories, only a 200 with a body succeeds. The reply goes out
                    // paired with local_category_id.
                    if (response.code() == 200) {
                        GetCategoryContentIDsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetCategoryContentIDsRequest:onRespnse Before success cb");
                            client.onGetCategoryContentIDs(FrameStoreError.ERR_NONE, local_category_id, result.rsp);
                            return;
                        }
                        store_err.setMsg("onResponse : result null");
                    } else {
                        Log.e(TAG, "GetCategoryContentIDsRequest:onResponse failed, ret = " + response.code());
                        store_err = getStoreError(response);
                    }
                    Log.d(TAG, "GetCategoryContentIDsRequest:onRespnse Before error cb");
                    client.onGetCategoryContentIDs(store_err, local_category_id, null);
                }

                @Override
                public void onFailure(Call<GetCategoryContentIDsResult> call, Throwable t) {
                    Log.e(TAG, "GetCategoryContentIDsRequest:onFailure : " + t.getMessage());
                    // Same limit as the other retrying requests: up to three re-executions, then
                    // ERR_NETWORK_UNAVAILABLE paired with the category id and a null body.
                    if (retry_count >= MAX_RETRIES) {
                        Log.e(TAG, "GetCategoryContentIDsRequest:onFailure: CategoryId : " + local_category_id + " Max Retried.");
                        if (client != null) {
                            client.onGetCategoryContentIDs(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), local_category_id, null);
                        }
                    } else {
                        retry_count++;
                        Log.e(TAG, "GetCategoryContentIDsRequest:onFailure: CategoryId : " + local_category_id + " : Retry : " + retry_count);
                        execute(auth_token);
                    }
                }
            });
        }

        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.d(TAG, "GetCategoryContentIDsRequest:onGetToken:Entry");
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetCategoryContentIDsRequest:onGetToken null auth_token");
                if (client != null) {
                    client.onGetCategoryContentIDs(FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg()), local_category_id, null);
                }
            } else {
                try {
                    execute(auth_token);
                } catch (Exception e) {
                    Log.e(TAG, "GetCategoryContentIDsRequest:onGetToken:execute:Exception: " + e.getMessage());
                    if (client != null) {
                        client.onGetCategoryContentIDs(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), local_category_id, null);
                    }
                }
                Log.d(TAG, "GetCategoryContentIDsRequest:onGetToken:Exit");
            }
        }
    }

    /**
     * Details request for a list of content ids. It keeps requestType and categoryId only to hand
     * them back to onGetContentDetails with each outcome.
     */
    private class GetContentDetailsRequest implements FrameAuthCallbackIf {
        private String mCategoryId;
        private FrameStoreCallbackIf client;
        private List<String> mContentIDs;
        private int retry_count = 0;
        private int mRequestType;

        public GetContentDetailsRequest(int requestType, String categoryId, List<String> content_ids, FrameStoreCallbackIf client) {
            this.client = client;
            mContentIDs = content_ids;
            mCategoryId = categoryId;
            mRequestType = requestType;
        }

        void execute(String auth_token) {
            Log.d(TAG, "GetContentDetailsRequest:execute:Entry");
            // Checked again because retries call execute directly. A failed check returns without
            // any callback, so the caller hears nothing.
            if (mContentIDs == null || mContentIDs.size() == 0 || client == null) {
                Log.e(TAG, "GetContentDetailsRequest:execute: null variables");
                return;
            }
            // Joins the ids into one comma-separated parameter. For example, ["a","b","c"] becomes
            // "a,b,c". The variable is final so onFailure can log it.
            final String content_ids = TextUtils.join(",", mContentIDs);

            FrameStoreRESTIf restService = getStoreHandle(auth_token);
            Call<GetContentDetailsResult> call_get_content_details = restService.getContentDetails(content_ids);

            call_get_content_details.enqueue(new Callback<GetContentDetailsResult>() {
                @Override
                public void onResponse(Call<GetContentDetailsResult> call,
                                        retrofit2.Response<GetContentDetailsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetContentDetailsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError store_err = FrameStoreError.ERR_INTERNAL_ERROR;
                    if (response.code() == 200) {
                        GetContentDetailsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetContentDetailsRequest:onResponse Before success cb");
                            // Success passes requestType and categoryId back alongside the parsed
                            // rsp.
                            client.onGetContentDetails(FrameStoreError.ERR_NONE, mRequestType, mCategoryId, result.rsp);
                            return;
                        }
                        Log.e(TAG, "GetContentDetailsRequest:onResponse: result null");
                        store_err.setMsg("onResponse: result null");
                    } else {
                        Log.e(TAG, "GetContentDetailsRequest:onResponse failed, ret = " + response.code());
                        store_err = getStoreError(response);
                    }
                    Log.d(TAG, "GetContentDetailsRequest:onResponse Before Error cb");
                    client.onGetContentDetails(store_err, mRequestType, mCategoryId, null);
                }

                @Override
                public void onFailure(Call<GetContentDetailsResult> call, Throwable t) {
                    Log.e(TAG, "GetContentDetailsRequest:execute:onFailure:" + t.getMessage());
                    // Retries up to MAX_RETRIES times and logs the joined id string on each
                    // failure. The final error keeps requestType and categoryId for matching.
                    if (retry_count >= MAX_RETRIES) {
                        Log.e(TAG, "GetContentDetailsRequest:execute:onFailure: Content Ids : " + content_ids + " Max Retried.");
                        if (client != null) {
                            client.onGetContentDetails(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), mRequestType, mCategoryId, null);
                        }
                    } else {
                        retry_count++;
                        Log.e(TAG, "GetContentDetailsRequest:execute:onFailure: Content Ids : " + content_ids + " Retry : " + retry_count);
                        execute(auth_token);
                    }
                }
            });
        }

        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.d(TAG, "GetContentDetailsRequest:onGetToken Entry");
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetContentDetailsRequest:onGetToken: auth_token null");
                if (client != null) {
                    client.onGetContentDetails(FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg()), mRequestType, mCategoryId, null);
                }
            } else {
                try {
                    execute(auth_token);
                } catch (Exception e) {
                    Log.e(TAG, "GetContentDetailsRequest:onGetToken:execute:Exception: " + e.getMessage());
                    if (client != null)
                        client.onGetContentDetails(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), mRequestType, mCategoryId, null);
                }
                Log.d(TAG, "GetContentDetailsRequest:onGetToken Exit");
            }
        }
    }

    /**
     * Artist-list request with its own retry counter.
     */
    private class GetArtistRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        private int retry_count = 0;

        public GetArtistRequest(FrameStoreCallbackIf client) {
            this.client = client;
        }

        void execute(String auth_token) {
            Log.d(TAG, "GetArtistRequest:execute Entry");
            FrameStoreRESTIf restService = getStoreHandle(auth_token);
            Call<GetArtistsResults> call_artist = restService.getArtists();
            call_artist.enqueue(new Callback<GetArtistsResults>() {
                @Override
                public void onResponse(Call<GetArtistsResults> call,
                                        retrofit2.Response<GetArtistsResults> response) {
                    if (client == null) {
                        Log.e(TAG, "GetArtistRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError store_err = FrameStoreError.ERR_INTERNAL_ERROR;
                    // A 200 with a null body falls through to the error callback with
                    // ERR_INTERNAL_ERROR, without setting a message here.
                    if (response.code() == 200) {
                        GetArtistsResults results = response.body();
                        if (results != null) {
                            Log.d(TAG, "GetArtistRequest:onResponse Before success cb");
                            client.onGetArtists(FrameStoreError.ERR_NONE, results.rsp);
                            return;
                        }
                    } else {
                        Log.e(TAG, "GetArtistRequest:onResponse failed, ret = " + response.code());
                        store_err = getStoreError(response);
                    }
                    Log.d(TAG, "GetArtistRequest:onResponse Before error cb");
                    client.onGetArtists(store_err, null);
                }

                @Override
                public void onFailure(Call<GetArtistsResults> call, Throwable t) {
                    Log.e(TAG, "GetArtistRequest:onFailure: " + t.getMessage());
                    // Same retry rule: three re-executions with the first token, then
                    // ERR_NETWORK_UNAVAILABLE.
                    if (retry_count >= MAX_RETRIES) {
                        Log.e(TAG, "GetArtistRequest:onFailure: Max Retried.");
                        if (client != null) {
                            client.onGetArtists(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    } else {
                        retry_count++;
                        Log.e(TAG, "GetArtistRequest:onFailure: Retry : " + retry_count);
                        execute(auth_token);
                    }
                }
            });
        }

        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.d(TAG, "GetArtistRequest:onGetToken Entry");
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetArtistRequest:onGetToken: auth_token null");
                if (client != null) {
                    client.onGetArtists(FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg()), null);
                }
            } else {
                try {
                    execute(auth_token);
                } catch (Exception e) {
                    Log.e(TAG, "GetArtistRequest:onGetToken:execute:Exception: " + e.getMessage());
                    if (client != null)
                        client.onGetArtists(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                }
                Log.d(TAG, "GetArtistRequest:onGetToken Exit");
            }
        }
    }

    /**
     * Artist-content request. The artist id is used in the call and in log lines but is not passed
     * to the callback.
     */
    private class GetArtistContentIDsRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        private String mArtistID;
        private int retry_count = 0;

        public GetArtistContentIDsRequest(String artist_id, FrameStoreCallbackIf client) {
            this.mArtistID = artist_id;
            this.client = client;
        }

        void execute(String auth_token) {
            Log.d(TAG, "GetArtistContentIDsRequest:execute Entry");
            FrameStoreRESTIf restService = getStoreHandle(auth_token);
            Call<GetArtistContentIDsResult> call = restService.getArtistContentIDs(mArtistID);
            call.enqueue(new Callback<GetArtistContentIDsResult>() {

                @Override
                public void onResponse(Call<GetArtistContentIDsResult> call,
                                        retrofit2.Response<GetArtistContentIDsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetArtistContentIDsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError store_err = FrameStoreError.ERR_INTERNAL_ERROR;
                    // On success the client receives only rsp. The artist id is available as
                    // rsp.artist_id.
                    if (response.code() == 200) {
                        GetArtistContentIDsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetArtistContentIDsRequest:onResponse Before success cb");
                            client.onGetArtistContentIDs(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        }
                        store_err.setMsg("onResponse: result null");
                    } else {
                        Log.e(TAG, "GetArtistContentIDsRequest:onResponse failed, ret = " + response.code());
                        store_err = getStoreError(response);
                    }
                    Log.d(TAG, "GetArtistContentIDsRequest:onResponse Before error cb");
                    client.onGetArtistContentIDs(store_err, null);
                }

                @Override
                public void onFailure(Call<GetArtistContentIDsResult> call, Throwable t) {
                    Log.e(TAG, "GetArtistContentIDsRequest:onFailure : " + t.getMessage());
                    // Retries up to MAX_RETRIES times and logs the artist id each time before
                    // giving up with ERR_NETWORK_UNAVAILABLE.
                    if (retry_count >= MAX_RETRIES) {
                        Log.e(TAG, "GetArtistContentIDsRequest:onFailure: Artist Id : " + mArtistID + " Max Retried.");
                        if (client != null) {
                            client.onGetArtistContentIDs(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    } else {
                        retry_count++;
                        Log.e(TAG, "GetArtistContentIDsRequest:onFailure: Artist Id : " + mArtistID + " Retry : " + retry_count);
                        execute(auth_token);
                    }
                }
            });
        }

        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.d(TAG, "GetArtistContentIDsRequest:onGetToken:Entry");
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetArtistContentIDsRequest:onGetToken : auth_token null");
                if (client != null) {
                    client.onGetArtistContentIDs(FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg()), null);
                }
            } else {
                try {
                    execute(auth_token);
                } catch (Exception e) {
                    Log.e(TAG, "GetArtistContentIDsRequest:onGetToken:execute:Exception: " + e.getMessage());
                    if (client != null) {
                        client.onGetArtistContentIDs(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                    }
                }
                Log.d(TAG, "GetArtistContentIDsRequest:onGetToken:Exit");
            }
        }
    }

    /**
     * Account-info request. It has no retry counter, so a transport failure is final on the first
     * attempt.
     */
    private class GetAccountInfoRequest implements FrameAuthCallbackIf {
        private String mCategoryID;
        private FrameStoreCallbackIf client;

        public GetAccountInfoRequest(String category_id, FrameStoreCallbackIf cb) {
            this.mCategoryID = category_id;
            this.client = cb;
        }

        void execute(String auth_token) {
            Log.d(TAG, "GetAccountInfoRequest:execute:Entry");
            FrameStoreRESTIf restService = getStoreHandle(auth_token);
            Call<GetAccountInfoResult> call_get_account_info = restService.getAccountInfo(mCategoryID);

            call_get_account_info.enqueue(new Callback<GetAccountInfoResult>() {
                @Override
                public void onResponse(Call<GetAccountInfoResult> call,
                                        retrofit2.Response<GetAccountInfoResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetAccountInfoRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError store_err = FrameStoreError.ERR_INTERNAL_ERROR;
                    // Only a 200 with a body succeeds. Other codes map through getStoreError, and
                    // an empty body keeps ERR_INTERNAL_ERROR.
                    if (response.code() == 200) {
                        GetAccountInfoResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetAccountInfoRequest:onResponse:Before success cb");
                            client.onGetAccountInfo(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        }
                        store_err.setMsg("onResponse: result null");
                    } else {
                        Log.e(TAG, "GetAccountInfoRequest:onResponse failed, ret = " + response.code());
                        store_err = getStoreError(response);
                    }
                    Log.d(TAG, "GetAccountInfoRequest:onResponse:Before Error cb");
                    client.onGetAccountInfo(store_err, null);
                }

                @Override
                public void onFailure(Call<GetAccountInfoResult> call, Throwable t) {
                    // Reports ERR_NETWORK_UNAVAILABLE straight away instead of calling execute
                    // again.
                    Log.e(TAG, "GetAccountInfoRequest:onFailure: " + t.getMessage());
                    if (client != null) {
                        client.onGetAccountInfo(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                    }
                }
            });
        }

        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.d(TAG, "GetAccountInfoRequest:onGetToken:Entry");
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetAccountInfoRequest:onGetToken: auth_token null");
                if (client != null) {
                    client.onGetAccountInfo(FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg()), null);
                }
            } else {
                try {
                    execute(auth_token);
                } catch (Exception e) {
                    Log.e(TAG, "GetAccountInfoRequest:onGetToken:execute:Exception: " + e.getMessage());
                    if (client != null) {
                        client.onGetAccountInfo(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                    }
                }
                Log.d(TAG, "GetAccountInfoRequest:onGetToken:Exit");
            }
        }
    }

    /**
     * Promotions request. Its fields are package-private but used only within this class.
     */
    private class GetPromotionsRequest implements FrameAuthCallbackIf {

        FrameStoreCallbackIf client;
        int retry_count = 0;

        public GetPromotionsRequest(FrameStoreCallbackIf client) {
            this.client = client;
        }

        void execute(String auth_token) {
            Log.d(TAG, "GetPromotionsRequest:execute:Entry");
            FrameStoreRESTIf restService = getStoreHandle(auth_token);
            Call<GetPromotionsResult> call_promotions = restService.getPromotions();
            call_promotions.enqueue(new Callback<GetPromotionsResult>() {
                @Override
                public void onResponse(Call<GetPromotionsResult> call,
                                        retrofit2.Response<GetPromotionsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetPromotionsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError store_err = FrameStoreError.ERR_INTERNAL_ERROR;
                    // Success hands over rsp, whose promotions list may be empty.
                    // GetPromotionsResponse.isValid reports that case as false.
                    if (response.code() == 200) {
                        GetPromotionsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetPromotionsRequest:onResponse: Before success cb");
                            client.onGetPromotions(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        }
                        store_err.setMsg("onResponse: result null");
                    } else {
                        Log.e(TAG, "GetPromotionsRequest:onResponse failed, ret = " + response.code());
                        store_err = getStoreError(response);
                    }
                    Log.d(TAG, "GetPromotionsRequest:onResponse: Before error cb");
                    client.onGetPromotions(store_err, null);
                }

                @Override
                public void onFailure(Call<GetPromotionsResult> call, Throwable t) {
                    Log.e(TAG, "GetPromotionsRequest:onFailure: " + t.getMessage());
                    // Three re-executions with the first token, then ERR_NETWORK_UNAVAILABLE.
                    if (retry_count >= MAX_RETRIES) {
                        Log.e(TAG, "GetPromotionsRequest:onFailure: Max Retried.");
                        if (client != null) {
                            client.onGetPromotions(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    } else {
                        retry_count++;
                        Log.e(TAG, "GetPromotionsRequest:onFailure: Retry : " + retry_count);
                        execute(auth_token);
                    }
                }
            });
        }

        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.d(TAG, "GetPromotionsRequest:onGetToken:Entry");
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetPromotionsRequest:onGetToken: auth_token null");
                if (client != null) {
                    client.onGetPromotions(FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg()), null);
                }
            } else {
                try {
                    execute(auth_token);
                } catch (Exception e) {
                    Log.e(TAG, "GetPromotionsRequest:onGetToken:execute:Exception: " + e.getMessage());
                    if (client != null)
                        client.onGetPromotions(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                }
                Log.d(TAG, "GetPromotionsRequest:onGetToken:Exit");
            }
        }
    }

    /**
     * Accessories request. retry_count is declared after the constructor but is still set to zero
     * when each instance is created.
     */
    private class GetAccessoriesRequest implements FrameAuthCallbackIf {
        FrameStoreCallbackIf client;

        public GetAccessoriesRequest(FrameStoreCallbackIf client) {
            this.client = client;
        }
        private int retry_count = 0;

        void execute(String auth_token) {
            Log.d(TAG, "GetAccessoriesRequest:execute:Entry");

            FrameStoreRESTIf restService = getStoreHandle(auth_token);
            Call<GetAccessoriesResult> call_accessories = restService.getAccessories();

            call_accessories.enqueue(new Callback<GetAccessoriesResult>() {

                @Override
                public void onResponse(Call<GetAccessoriesResult> call,
                                        retrofit2.Response<GetAccessoriesResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetAccessoriesRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError store_err = FrameStoreError.ERR_INTERNAL_ERROR;
                    // As with artists, a 200 with a null body reaches the error callback with
                    // ERR_INTERNAL_ERROR and no message set here.
                    if (response.code() == 200) {
                        GetAccessoriesResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetAccessoriesRequest:onResponse: Before success cb");
                            client.onGetAccessories(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        }
                    } else {
                        Log.e(TAG, "GetAccessoriesRequest:onResponse failed, ret = " + response.code());
                        store_err = getStoreError(response);
                    }
                    Log.d(TAG, "GetAccessoriesRequest:onResponse: Before error cb");
                    client.onGetAccessories(store_err, null);
                }

                @Override
                public void onFailure(Call<GetAccessoriesResult> call, Throwable t) {
                    Log.e(TAG, "GetAccessoriesRequest:onFailure: " + t.getMessage());
                    // Three re-executions, then ERR_NETWORK_UNAVAILABLE with the throwable's
                    // message.
                    if (retry_count >= MAX_RETRIES) {
                        Log.e(TAG, "GetAccessoriesRequest:onFailure: Max Retried.");
                        if (client != null) {
                            client.onGetAccessories(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    } else {
                        retry_count++;
                        Log.e(TAG, "GetAccessoriesRequest:onFailure: Retry : " + retry_count);
                        execute(auth_token);
                    }
                }
            });
        }

        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.d(TAG, "GetAccessoriesRequest:onGetToken: Entry");
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetAccessoriesRequest:onGetToken: auth_token null");
                if (client != null) {
                    client.onGetAccessories(FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg()), null);
                }
            } else {
                try {
                    execute(auth_token);
                } catch (Exception e) {
                    Log.e(TAG, "GetAccessoriesRequest:onGetToken:execute:Exception : " + e.getMessage());
                    if (client != null) {
                        client.onGetAccessories(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                    }
                }
                Log.d(TAG, "GetAccessoriesRequest:onGetToken: Exit");
            }
        }
    }
    /**
     * User-subscription request, following the same token, enqueue and retry pattern as the
     * others.
     */
    private class GetUserSubscriptionDetailsRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        private int retry_count = 0;

        public GetUserSubscriptionDetailsRequest(FrameStoreCallbackIf client) {
            this.client = client;
        }
        void execute(String auth_token) {
            Log.d(TAG, "GetUserSubscriptionDetailsRequest:execute: Entry");
            FrameStoreRESTIf restService = getStoreHandle(auth_token);
            Call<GetUserSubscriptionDetailsResult> call_accessories = restService.getUserSubscriptionDetails();

            call_accessories.enqueue(new Callback<GetUserSubscriptionDetailsResult>() {
                @Override
                public void onResponse(Call<GetUserSubscriptionDetailsResult> call,
                                        retrofit2.Response<GetUserSubscriptionDetailsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetUserSubscriptionDetailsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError store_err = FrameStoreError.ERR_INTERNAL_ERROR;
                    // Success hands over rsp, whose string fields the caller reads directly.
                    // isValid is true for this type regardless of content.
                    if (response.code() == 200) {
                        GetUserSubscriptionDetailsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetUserSubscriptionDetailsRequest:onResponse: Before success cb");
                            client.onGetUserSubscriptionDetails(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        }
                        Log.e(TAG, "GetUserSubscriptionDetailsRequest:onResponse: result null");
                        store_err.setMsg("GetUserSubscriptionDetailsRequest:onResponse: result null");
                    } else {
                        Log.e(TAG, "GetUserSubscriptionDetailsRequest:onResponse failed, ret = " + response.code());
                        store_err = getStoreError(response);
                    }
                    Log.d(TAG, "GetUserSubscriptionDetailsRequest:onResponse: Before error cb");
                    client.onGetUserSubscriptionDetails(store_err, null);
                }

                @Override
                public void onFailure(Call<GetUserSubscriptionDetailsResult> call, Throwable t) {
                    Log.e(TAG, "GetUserSubscriptionDetailsRequest:onFailure : " + t.getMessage());
                    // Three re-executions with the first token, then ERR_NETWORK_UNAVAILABLE.
                    if (retry_count >= MAX_RETRIES) {
                        Log.e(TAG, "GetUserSubscriptionDetailsRequest:onFailure: Max Retried.");
                        if (client != null) {
                            client.onGetUserSubscriptionDetails(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    } else {
                        retry_count++;
                        Log.e(TAG, "GetUserSubscriptionDetailsRequest:onFailure: Retry : " + retry_count);
                        execute(auth_token);
                    }
                }
            });
        }
        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.d(TAG, "GetUserSubscriptionDetailsRequest:onGetToken: Entry");
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetUserSubscriptionDetailsRequest:onGetToken auth_token null");
                if (client != null) {
                    client.onGetUserSubscriptionDetails(FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg()), null);
                }
            } else {
                try {
                    execute(auth_token);
                } catch (Exception e) {
                    Log.e(TAG, "GetUserSubscriptionDetailsRequest:onGetToken:execute:Exception " + e.getMessage());
                    if (client != null) {
                        client.onGetUserSubscriptionDetails(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                    }
                }
                Log.d(TAG, "GetUserSubscriptionDetailsRequest:onGetToken: Exit");
            }
        }
    }
    /**
     * Available-subscriptions request, following the same pattern. The callback receives only rsp
     * or an error.
     */
    private class GetAvailableSubscriptionsRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        private int retry_count = 0;
        public GetAvailableSubscriptionsRequest(FrameStoreCallbackIf client) {
            this.client = client;
        }

        void execute(String auth_token) {
            Log.d(TAG, "GetAvailableSubscriptionsRequest:execute: Entry");
            FrameStoreRESTIf restService = getStoreHandle(auth_token);
            Call<GetAvailableSubscriptionsResult> call_accessories = restService.getAvailableSubscriptions();

            call_accessories.enqueue(new Callback<GetAvailableSubscriptionsResult>() {
                @Override
                public void onResponse(Call<GetAvailableSubscriptionsResult> call,
                                        retrofit2.Response<GetAvailableSubscriptionsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetAvailableSubscriptionsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError store_err = FrameStoreError.ERR_INTERNAL_ERROR;
                    // Only a 200 with a body succeeds. A null body gives ERR_INTERNAL_ERROR with a
                    // message naming this request.
                    if (response.code() == 200) {
                        GetAvailableSubscriptionsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetAvailableSubscriptionsRequest:onResponse: Before success cb");
                            client.onGetAvailableSubscriptions(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        }
                        Log.e(TAG, "GetAvailableSubscriptionsRequest:onResponse: result null");
                        store_err.setMsg("GetAvailableSubscriptionsRequest:onResponse: result null");
                    } else {
                        Log.e(TAG, "GetAvailableSubscriptionsRequest:onResponse failed, ret = "
                                + response.code());
                        store_err = getStoreError(response);
                    }
                    Log.d(TAG, "GetAvailableSubscriptionsRequest:onResponse: Before error cb");
                    client.onGetAvailableSubscriptions(store_err, null);
                }

                @Override
                public void onFailure(Call<GetAvailableSubscriptionsResult> call, Throwable t) {
                    Log.e(TAG, "GetAvailableSubscriptionsRequest:onFailure : " + t.getMessage());
                    // Three re-executions, then ERR_NETWORK_UNAVAILABLE.
                    if (retry_count >= MAX_RETRIES) {
                        Log.e(TAG, "GetAvailableSubscriptionsRequest:onFailure: Max Retried.");
                        if (client != null) {
                            client.onGetAvailableSubscriptions(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    } else {
                        retry_count++;
                        Log.e(TAG, "GetAvailableSubscriptionsRequest:onFailure: Retry : " + retry_count);
                        execute(auth_token);
                    }
                }
            });
        }
        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.d(TAG, "GetAvailableSubscriptionsRequest:onGetToken: Entry");
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetAvailableSubscriptionsRequest:onGetToken auth_token null");
                if (client != null) {
                    client.onGetAvailableSubscriptions(FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg()), null);
                }
            } else {
                try {
                    execute(auth_token);
                } catch (Exception e) {
                    Log.e(TAG, "GetAvailableSubscriptionsRequest:onGetToken:execute:Exception "
                            + e.getMessage());
                    if (client != null) {
                        client.onGetAvailableSubscriptions(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                    }
                }
                Log.d(TAG, "GetAvailableSubscriptionsRequest:onGetToken: Exit");
            }
        }
    }
    /**
     * Country-support request. Its reply type, GetCountrySupportedResultDetail, holds only status
     * and result strings.
     */
    private class GetCountrySupportRequest implements FrameAuthCallbackIf{
        private int retry_count = 0;
        private String country_id = null;
        private FrameStoreCallbackIf client = null;
        public GetCountrySupportRequest(String cc, FrameStoreCallbackIf cb) {
            country_id = cc;
            client = cb;
        }

        void execute(String auth_token) {
            Log.d(TAG, "GetCountrySupportRequest:execute  Entry");
            FrameStoreRESTIf restService = getStoreHandle(auth_token);
            // The call takes no arguments. The country the server sees comes from the country
            // query parameter added by the interceptor.
            Call<GetCountrySupportedResult> call = restService.getIsCountrySupported();
            call.enqueue(new Callback<GetCountrySupportedResult>() {
                @Override
                public void onResponse(Call<GetCountrySupportedResult> call,
                                        retrofit2.Response<GetCountrySupportedResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetCountrySupportRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError store_err = FrameStoreError.ERR_INTERNAL_ERROR;
                    // Success hands over rsp with its status and result strings. Other codes map
                    // through getStoreError.
                    if (response.code() == 200) {
                        GetCountrySupportedResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetCountrySupportRequest:onRespnse Before success cb");
                            client.onGetCountrySupport(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        }
                        store_err.setMsg("onResponse : result null");
                    } else {
                        Log.e(TAG, "GetCountrySupportRequest:onResponse failed, ret = "
                                + response.code());
                        store_err = getStoreError(response);
                    }
                    Log.d(TAG, "GetCountrySupportRequest:onRespnse Before error cb");
                    client.onGetCountrySupport(store_err, null);
                }

                @Override
                public void onFailure(Call<GetCountrySupportedResult> call, Throwable t) {
                    Log.e(TAG, "GetCountrySupportRequest:onFailure : " + t.getMessage());
                    // Three re-executions, then ERR_NETWORK_UNAVAILABLE. The log lines label the
                    // stored country code as CategoryId.
                    if (retry_count >= MAX_RETRIES) {
                        Log.e(TAG, "GetCountrySupportRequest:onFailure: CategoryId : "
                                + country_id + " Max Retried.");
                        if (client != null) {
                            client.onGetCountrySupport(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    } else {
                        retry_count++;
                        Log.e(TAG, "GetCountrySupportRequest:onFailure: CategoryId : "
                                + country_id + " : Retry : " + retry_count);
                        execute(auth_token);
                    }
                }
            });
        }

        @Override
        public void onGetToken(FrameAuthError result, String auth_token) {
            Log.d(TAG, "GetCountrySupportRequest:onGetToken:Entry");
            if (result != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetCountrySupportRequest:onGetToken null auth_token");
                if (client != null){
                    client.onGetCountrySupport(FrameStoreError.ERR_AUTH_ERROR.setMsg(result.getMsg()), null);
                }
            } else {
                try {
                    execute(auth_token);
                } catch (Exception e) {
                    Log.e(TAG, "GetCountrySupportRequest:onGetToken:execute:Exception: "
                            + e.getMessage());
                    if (client != null)
                        client.onGetCountrySupport(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                }
                Log.d(TAG, "GetCountrySupportRequest:onGetToken:Exit");
            }
        }
    }

    /**
     * Number of re-executions after the first failed attempt, so each retrying request is tried at
     * most four times. GetAccountInfoRequest does not use it.
     */
    private static final int MAX_RETRIES = 3;
}
