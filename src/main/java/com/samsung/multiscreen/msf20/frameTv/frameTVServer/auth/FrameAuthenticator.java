/*
 * Obtains an auth token for the frame TV server by chaining asynchronous Retrofit calls, then
 * hands it to every waiting FrameAuthCallbackIf. getAuthToken answers at once from a cached,
 * unexpired token. Otherwise it queues the callback and, if no chain is running, starts a worker
 * thread that fetches the auth and store service domains from the provisioning service. When the
 * client certificate is not valid, the chain then posts a signing request and saves the returned
 * certificate before it requests the encrypted token. Each step is started from the previous
 * step's Retrofit callback; success ends in doSuccessCallbacks and handled failures end in
 * doErrorCallbacks, and both notify and clear the queue and reset the in-progress flag. The domain
 * lists, cached token, queue and flag are shared by the caller's thread, the worker thread and the
 * callback thread.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthError.AUTH_ERR_INTERNAL_ERROR;
import static com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthError.AUTH_ERR_NETWORK_UNAVAILABLE;
import static com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthError.AUTH_ERR_NONE;
import static com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthError.AUTH_ERR_UNEXPECTED_SERVER_DATA;

/**
 * Singleton reached through getInstance; the private constructor keeps other classes from creating
 * a second instance with its own token cache and queue.
 */
public class FrameAuthenticator {

    private static final String TAG = "FrameAuthenticator";

    /**
     * Name that getHostnameVerifier checks the server certificate against, in place of the host
     * actually connected to.
     */
    private static final String TRUSTED_AUTH_SERVER_DOMAIN_NAME = "frame-auth.example";
    /**
     * Lower-case hex digits indexed by a 4-bit nibble value in bytesToHex.
     */
    public static final char[] hexArray = "0123456789abcdef".toCharArray();

    private String sec_key_stg = "00000000-0000-0000-0000-00000000" ;
    /**
     * Its bytes are the AES key in AES_Encrypt and AES_Decrypt, and they are also hashed between
     * the CSR body and the local time in getRequestHash.
     */
    private String sec_key = "00000000-0000-0000-0000-00000000" ;
    private String base_prov_service_url_stg = "https://prov-stg.frame-auth.example/";
    /**
     * Base URL of the provisioning service that doGetServiceDomainsRequest queries; Retrofit
     * requires a base URL that ends in a slash, as this one does.
     */
    private String base_prov_service_url = "https://prov.frame-auth.example/";
    /**
     * Service names select which domain list getHost, getServiceDomainName and
     * isServiceDomainAvailable use, and are sent to the provisioning service as the service being
     * looked up.
     */
    private String auth_service_name = "sas";
    public String store_service_name = "frame";

    /**
     * Value of rsp in token responses, and of rsp.stat in domain responses, that marks success.
     */
    private String JSON_RSP_OK = "ok";

    /**
     * These lists stay null until a provisioning response for that service succeeds; only those
     * responses assign them, so once filled they are reused by every later chain.
     */
    private List<ServiceInfo> mAuthServiceDomains = null;
    private List<ServiceInfo> mStoreServiceDomains = null;

    /**
     * The Z letter renders the zone offset, such as +0000 for UTC; this text goes into the
     * LocalTime header and the request hash.
     */
    private String LOCAL_TIME_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Expiry text from the server has no dashes in the date part, unlike the local time format, so
     * the two patterns cannot be swapped.
     */
    private String TOKEN_EXPIRY_DATE_FORMAT = "yyyyMMdd'T'HH:mm:ssZ";
    /**
     * Static singleton and helper singletons, created on the first getInstance call.
     */
    private static FrameAuthenticator instance = null;
    private static DeviceInfoHelper devInfoInst = null;
    private static CertificateHelper certHelperInst = null;
    /**
     * Cached token set from each token response; a failed decryption stores null here, so the next
     * getAuthToken starts a new chain.
     */
    private AuthToken mToken = null;
    private Object lock = new Object();
    /**
     * True from the moment a worker thread is started until its chain delivers callbacks; while
     * true, getAuthToken only queues and starts no second chain.
     */
    private boolean isAuthPending = false;
    /**
     * Callbacks waiting for the running chain; all of them are notified together, then the list is
     * emptied.
     */
    private List<FrameAuthCallbackIf> pending_requests = new ArrayList<FrameAuthCallbackIf>();

    /* Fetches missing service domains first, then continues with the certificate / token requests */
    private Runnable worker = new Runnable() {

        // Runs on a fresh thread from getAuthToken and returns as soon as the first request is
        // enqueued; the rest of the chain continues in Retrofit callbacks.
        @Override
        public void run() {

            Log.d(TAG, "worker_thread:run Entry");

            // Only one provisioning request starts here: the auth response callback fetches store
            // domains itself, so the store branch runs only when auth domains are already cached.
            if (!isServiceDomainAvailable(auth_service_name)) {
                try {
                    doGetServiceDomainsRequest(auth_service_name);
                } catch (Exception e) {
                    Log.e(TAG, "getAuthToken:doGetServiceDomainsRequest:auth Exception: " + e.getMessage());
                    doErrorCallbacks(AUTH_ERR_INTERNAL_ERROR.setMsg(e.getMessage()));
                }
            } else if (!isServiceDomainAvailable(store_service_name)) {
                try {
                    doGetServiceDomainsRequest(store_service_name);
                } catch (Exception e) {
                    Log.e(TAG, "getAuthToken:doGetServiceDomainsRequest:store Exception: " + e.getMessage());
                    doErrorCallbacks(AUTH_ERR_INTERNAL_ERROR.setMsg(e.getMessage()));
                }
            } else {
                continueGetToken();
            }
            Log.d(TAG, "worker_thread:run Exit");
        }

    };

    /**
     * Used only to log server error bodies readably in getAuthError.
     */
    Gson mGson = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    private FrameAuthenticator() {

    }

    /**
     * Creates the singleton and both helper singletons on first use; a later ctx has no effect
     * once the helpers exist.
     */
    public static
    FrameAuthenticator getInstance(Context ctx) {


        Log.d(TAG, "getInstance Entry");

        if (instance == null) {
            instance = new FrameAuthenticator();
        }

        if (devInfoInst == null) {
            devInfoInst = DeviceInfoHelper.getInstance(ctx);
        }

        if (certHelperInst == null) {
            certHelperInst = CertificateHelper.getInstance(ctx);
        }

        Log.d(TAG, "getInstance Exit");
        return instance;
    }

    /**
     * Synchronized on the instance, like the flag accessors below, so queue and flag changes do
     * not interleave with callback delivery.
     */
    private synchronized void addToPendingRequests(FrameAuthCallbackIf cb) {
        pending_requests.add(cb);
    }

    private synchronized boolean isAuthInProgress() {

        Log.d(TAG, "isAuthInProgress = " +  (isAuthPending ? "true" : "false"));
        return isAuthPending;
    }

    private synchronized void setAuthInProgress() {
        Log.d(TAG, "setAuthInProgress");
        isAuthPending = true;
    }

    private synchronized void resetAuthInProgress() {
        Log.d(TAG, "resetAuthInProgress");
        isAuthPending = false;
    }

    /**
     * A null cb is only logged, and no callback follows. A valid cached token is delivered on the
     * caller's thread. Otherwise cb is queued before the in-progress check, so a caller that
     * arrives while a chain runs is served by that chain.
     */
    public
    void getAuthToken(FrameAuthCallbackIf cb) {

        Log.d(TAG, "getAuthToken:Entry");

        if (cb == null)  {
            Log.e(TAG, "getAuthToken : Invalid Params");

        } else if (isTokenValid()) {
            Log.d(TAG, "getAuthToken:Token Valid. Before cb");
            cb.onGetToken(AUTH_ERR_NONE, mToken.value);
            return;

        } else {
            Log.d(TAG, "getAuthToken:Adding cb to List");
            addToPendingRequests(cb);

            // Checking and setting the flag under one monitor lets only one of several
            // simultaneous callers start a worker thread.
            synchronized (this) {
                if (!isAuthInProgress()) {
                    Log.d(TAG, "getAuthToken:isAuthInProgress() is false. Starting thread");

                    setAuthInProgress();
                    Thread worker_thread = new Thread(worker);
                    worker_thread.start();
                }
            }
        }
    }

    /**
     * Every queued callback gets err and a null token, on whichever thread ended the chain; the
     * queue is cleared and the flag reset only after that, so the next getAuthToken starts a new
     * chain.
     */
    private synchronized void doErrorCallbacks(FrameAuthError err) {

        Log.e(TAG, "doErrorCallbacks:Entry err : " + err.getMsg());

        for (FrameAuthCallbackIf faci: pending_requests) {
            faci.onGetToken(err, null);
        }

        synchronized (lock) {
            pending_requests.clear();
            resetAuthInProgress();
        }

        Log.d(TAG, "doErrorCallbacks:Exit");
    }

    /**
     * Same as doErrorCallbacks, except each callback receives AUTH_ERR_NONE and the freshly cached
     * token value.
     */
    private synchronized void doSuccessCallbacks() {

        Log.d(TAG, "doSuccessCallbacks:Entry");

        for (FrameAuthCallbackIf cb: pending_requests) {
            cb.onGetToken(AUTH_ERR_NONE, mToken.value);
        }

        synchronized (lock) {
            pending_requests.clear();
            resetAuthInProgress();
        }

        Log.d(TAG, "doSuccessCallbacks:Exit");
    }

    /**
     * Formats the current time with the device's default zone; doCsrRequest calls it once and uses
     * the result for both the hash and the LocalTime header.
     */
    public
    String getLocalTime() {

        String currentDateandTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat(LOCAL_TIME_DATE_FORMAT, Locale.US);

        if (sdf == null) {
            Log.e(TAG, "getLocalTime : Unable to get SimpleDateFormat");
        } else {
            currentDateandTime = sdf.format(new Date());

            if (currentDateandTime == null) {
                Log.e(TAG, "getLocalTime : Failed to get currentDateandTime");
            }
        }

        return currentDateandTime;
    }

    /**
     * Supplies the Host header. It parses the first list entry's domain as a URL and keeps only
     * its host, whatever that entry's serviceName is. It returns null for an unknown service, a
     * missing or empty list, or a domain that is not a valid URL.
     */
    public
    String getHost(String serviceName) {

        String host = null;
        List<ServiceInfo> svcDomainList = null;

        if (serviceName.equals(auth_service_name)) {
            svcDomainList = mAuthServiceDomains;

        } else if (serviceName.equals(store_service_name)) {
            svcDomainList = mStoreServiceDomains;

        } else {
            Log.e(TAG, "getHost : Invalid serviceName : " + serviceName);
            return null;
        }

        // The list is empty or null until the matching provisioning response has been stored.
        if (svcDomainList == null ||
                svcDomainList.size() == 0 ||
                svcDomainList.get(0).serviceDomain == null) {
            Log.e(TAG, "getHost : svcDomainList not available");
        } else {

            try {

                String u = svcDomainList.get(0).serviceDomain;
                URL url = new URL(u);
                host = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e(TAG, "getHost : " + e.getMessage());
            }
        }

        return host;
    }

    /**
     * Unlike getHost, this searches the list for the entry whose serviceName matches and returns
     * its domain unchanged; the result is the Retrofit base URL. It returns null for a null or
     * unknown name, or when no entry matches.
     */
    public
    String getServiceDomainName(String serviceName) {

        int i = 0;

        if (serviceName == null) {
            Log.e(TAG, "getServiceDomainName : Invalid serviceName ");
            return null;
        }

        List<ServiceInfo> svcDomainsList;
        if (serviceName.equals(auth_service_name)) {
            svcDomainsList = mAuthServiceDomains;
        } else if (serviceName.equals(store_service_name)) {
            svcDomainsList = mStoreServiceDomains;
        } else {
            Log.e(TAG, "getServiceDomainName: Unsupported serviceName : " + serviceName);
            return null;
        }

        for (i = 0; i < svcDomainsList.size(); i++) {
            if (svcDomainsList.get(i).serviceName.equals(serviceName)) {
                return svcDomainsList.get(i).serviceDomain;
            }
        }

        Log.e(TAG, "getServiceDomainName: serviceName : " + serviceName + " not found in list");
        return null;
    }

    /**
     * Returns the device info from DeviceInfoHelper, AES-encrypted and Base64-encoded by
     * AES_Encrypt, or null when either step fails.
     */
    private String getTokenRequestBody() {

        String dev_info = null, encDevInfo = null;

        dev_info = devInfoInst.getDevInfoForTokenRequest();
        if (dev_info == null) {
            Log.e(TAG, "getTokenRequestBody: getDevInfoForTokenRequest failed");
            return null;
        } else {

            encDevInfo = AES_Encrypt(dev_info);
            if (encDevInfo == null) {
                Log.e(TAG, "getTokenRequestBody : AES_Encrypt failed");
                return null;
            }
        }
        return encDevInfo;
    }

    /**
     * Delegates to the platform's default verifier but passes the fixed trusted domain instead of
     * the hostname argument, so the server certificate must match that domain whichever host is
     * contacted. The hostname argument is only logged.
     */
    public
    HostnameVerifier getHostnameVerifier() {

        return new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {

                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

                if (hv == null) {
                    Log.e(TAG, "getHostnameVerifier: hv null");
                    return false;
                }

                boolean ret = hv.verify(TRUSTED_AUTH_SERVER_DOMAIN_NAME, session);

                if (ret == false) {
                    Log.e(TAG, "Host Name Verify failed : Expected - " + TRUSTED_AUTH_SERVER_DOMAIN_NAME + " Hostname " + hostname);
                }  else {
                    Log.d(TAG, "Host Name Verify success : Expected - " + TRUSTED_AUTH_SERVER_DOMAIN_NAME + " Hostname " + hostname);
                }

                return ret;
            }
        };
    }

    /**
     * Last step of every successful chain: posts the encrypted device info to the auth service and
     * caches the decrypted token from the reply.
     */
    private void doGetTokenRequest() {

        Log.d(TAG, "doGetTokenRequest Entry");

        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);


        // Headers are added per request, so getHost and the device fields are read when the call
        // runs, not when the client is built.
        Interceptor addHeadersIntercetor = new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {

                Request request = chain.request();
                request  = request.newBuilder()
                        .addHeader("Host", getHost(auth_service_name))
                        .addHeader("FirmCode", devInfoInst.getFirmware_code())
                        .addHeader("DeviceType", devInfoInst.getDeviceType())
                        .build();
                Response response = chain.proceed(request);

                return response;
            }
        };

        // A null context ends the chain with an internal error before any request is sent.
        SSLContext sslContext = CertificateHelper.getSSLContext(null ,null);

        if (sslContext == null) {
            Log.e(TAG, "doGetTokenRequest: getSSLContext failed");
            doErrorCallbacks(AUTH_ERR_INTERNAL_ERROR.setMsg("getSSLContext failed"));
            return;
        }

        // Application interceptors run in the order they are added, so the logging interceptor
        // sees the request with the extra headers already added.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(addHeadersIntercetor)
                .sslSocketFactory(sslContext.getSocketFactory())
                .hostnameVerifier(getHostnameVerifier())
                .addInterceptor(logInterceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getServiceDomainName(auth_service_name))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        FrameAuthRestIf authServerIf = retrofit.create(FrameAuthRestIf.class);

        // The body is the Base64 text from getTokenRequestBody, sent with a form media type.
        RequestBody reqbody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"),
                getTokenRequestBody());

        authServerIf.getToken(reqbody).enqueue(new Callback<GetTokenResult>() {
            @Override
            public void onResponse(Call<GetTokenResult> call, retrofit2.Response<GetTokenResult> response) {

                Log.d(TAG, "doGetTokenRequest:onResponse Entry");

                FrameAuthError auth_err = AUTH_ERR_INTERNAL_ERROR;

                // HTTP 200 can still carry a failure; rsp other than ok has error entries in
                // message.
                if (response.code() == 200) {

                    GetTokenResult  result = response.body();

                    if (result.rsp.equals(JSON_RSP_OK)) {

                        // Only a successful decryption leads to success callbacks; a null result
                        // is already stored in mToken when the error path runs.
                        mToken = DecryptToken(result.atoken);

                        if (mToken != null) {
                            Log.d(TAG, "doGetTokenRequest:onResponse: Before success cb");
                            doSuccessCallbacks();
                            return;
                        } else {
                            auth_err.setMsg("doGetTokenRequest:onResponse: DecryptToken failed");
                        }
                    } else {
                        // Only the first message entry is used; wrapping it in FrameServerError
                        // lets mapAuthError treat it like a parsed HTTP error body.
                        if (result.message != null) {
                            Log.e(TAG, "doGetTokenRequest:onResponse Not Okay : Code - " + result.message.get(0).code + " Value - " + result.message.get(0).value);
                            FrameServerError err = new FrameServerError(result.message.get(0).code, result.message.get(0).value);
                            auth_err = FrameAuthError.mapAuthError(err);
                        } else {
                            auth_err.setMsg("doGetTokenRequest:onResponse Not Okay. Null message");
                        }
                    }
                } else {
                    Log.e(TAG, "doGetTokenRequest:onResponse failed, ret = " + response.code());
                    // For non-200 replies the error body is parsed with this call's own Retrofit
                    // instance.
                    auth_err = getAuthError(retrofit,response);
                }

                Log.d(TAG, "doGetTokenRequest:onResponse: Before error cb");
                doErrorCallbacks(auth_err);
            }

            @Override
            public void onFailure(Call<GetTokenResult> call, Throwable t) {

                Log.e(TAG, "doGetTokenRequest:onFailure: " + t.getMessage());
                // Transport-level failures are reported as network unavailable, carrying the
                // throwable's message.
                doErrorCallbacks(AUTH_ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()));
            }
        });
    }

    /**
     * Decrypts only the first token in the list and builds a new AuthToken that keeps the server's
     * type and both expiry fields; it returns null when the entry is null or decryption fails.
     */
    private AuthToken DecryptToken(List<AuthToken> atoken) {

        AuthToken token = null;

        AuthToken encToken = atoken.get(0);

        if (encToken == null) {
            Log.e(TAG, "DecryptToken : No tokens in the list");
        } else {
            String decryptedTokenStr = AES_Decrypt(encToken.value);

            if (decryptedTokenStr == null) {
                Log.e(TAG, "DecryptToken : AES_Decrypt failed");
            } else {
                token = new AuthToken(decryptedTokenStr, encToken.type, encToken.expired, encToken.expired_unixtime);
            }
        }

        return token;
    }


    /**
     * A token counts as valid only when both expiry forms lie in the future; if either has passed,
     * or the text expiry cannot be parsed, it returns false and a new token is fetched.
     */
    private boolean isTokenValid() {

        Date exp_date_unix = null;
        Date exp_date_str = null;
        Date cur_date = null;
        boolean ret = false;

        if (mToken == null) {
            Log.e(TAG, "isTokenValid: token null");
            return false;
        }

        // The field holds seconds, and the Date constructor needs milliseconds; for example, 100
        // becomes new Date(100000). The long operand keeps the product from overflowing an int.
        exp_date_unix = new Date(1000 * Long.parseLong(mToken.expired_unixtime));

        SimpleDateFormat sdf = new SimpleDateFormat(TOKEN_EXPIRY_DATE_FORMAT, Locale.US);

        try {
            exp_date_str = sdf.parse(mToken.expired);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "isTokenValid:Exception " + e.getMessage());
            return false;
        }

        cur_date = new Date();

        if (exp_date_unix.before(cur_date) || exp_date_str.before(cur_date)) {
            Log.d(TAG, "Token Expired : cur_time : " + cur_date + " exp_date_unix : " + exp_date_unix + " exp_date_str : " + exp_date_str);
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * True only for a known service whose list is non-null and non-empty; an unknown name logs and
     * returns false.
     */
    private boolean isServiceDomainAvailable(String serviceName) {

        if (serviceName.equals(auth_service_name)) {
            if (mAuthServiceDomains == null || mAuthServiceDomains.size() == 0) {
                return false;
            } else {
                return true;
            }

        } else if (serviceName.equals(store_service_name)) {
            if (mStoreServiceDomains == null || mStoreServiceDomains.size() == 0) {
                return false;
            } else {
                return true;
            }
        } else {
            Log.e(TAG, "isServiceDomainAvailable: Unknown serviceName " + serviceName);
            return false;
        }
    }

    /**
     * Called once both domain lists exist. It sends a signing request first when the stored client
     * certificate is not valid, and goes straight to the token request when it is.
     */
    private void continueGetToken() {

        Log.d(TAG, "continueGetToken:Entry");

        if (!certHelperInst.isClientAuthCertValid()) {
            try {
                doCsrRequest();
            } catch (Exception e) {
                Log.e(TAG, "continueGetToken:doCsrRequest:Exception " + e.getMessage());
                doErrorCallbacks(AUTH_ERR_INTERNAL_ERROR.setMsg(e.getMessage()));
            }
        } else {
            try {
                doGetTokenRequest();
            } catch (Exception e) {
                Log.e(TAG, "continueGetToken:doGetTokenRequest:Exception " + e.getMessage());
                doErrorCallbacks(AUTH_ERR_INTERNAL_ERROR.setMsg(e.getMessage()));
            }
        }

        Log.d(TAG, "continueGetToken:Exit");
    }

    /**
     * Each byte becomes two lower-case hex digits, high nibble first; for example, byte 0xAF gives
     * v = 175, giving hexArray[10] and hexArray[15], which is af. An empty array gives an empty
     * string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * MD5 over the CSR body bytes, the key bytes and the local time bytes, in that order, rendered
     * as 32 hex characters. Changing the order or the time text changes the hash, so the value
     * passed must match the LocalTime header. It returns null if MD5 is unavailable.
     */
    public
    String getRequestHash(String local_time) {

        MessageDigest md = null;

        String s = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(certHelperInst.getCsrBody());
            md.update(sec_key.getBytes());
            md.update(local_time.getBytes());
            byte[] digest = md.digest();
            s = bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Sends the certificate signing request to the auth service. On success the certificate is
     * saved and doGetTokenRequest follows from the callback.
     */
    public
    void doCsrRequest() {

        Log.d(TAG, "doCsrRequest:Entry ");

        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        /* The same local time is used for the request hash and the LocalTime header */
        final String local_time = getLocalTime();

        // Both AppKey and FirmCode carry the firmware code; Req is the hash of the CSR body, key
        // and the captured local_time.
        Interceptor addHeadersIntercetor = new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {

                Request request = chain.request();

                request  = request.newBuilder()
                        .addHeader("Host", getHost(auth_service_name))
                        .addHeader("AppKey", devInfoInst.getFirmware_code())
                        .addHeader("Req", getRequestHash(local_time))
                        .addHeader("LocalTime", local_time)
                        .addHeader("FirmCode", devInfoInst.getFirmware_code())
                        .addHeader("DeviceType", devInfoInst.getDeviceType())
                        .build();
                Response response = chain.proceed(request);

                return response;
            }
        };

        // Unlike the token request, this client uses the default socket factory and hostname
        // verifier.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(addHeadersIntercetor)
                .addInterceptor(logInterceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getServiceDomainName(auth_service_name))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        FrameAuthRestIf auth_if = retrofit.create(FrameAuthRestIf.class);

        byte[] csrBody = certHelperInst.getCsrBody();
        // Checked after the Retrofit setup but before enqueuing, so a missing CSR ends the chain
        // with an internal error and sends nothing.
        if (csrBody == null) {
            Log.e(TAG, "doCsrRequest:getCsrBody failed");
            doErrorCallbacks(AUTH_ERR_INTERNAL_ERROR.setMsg("doCsrRequest:getCsrBody failed"));
            return;
        }
        RequestBody fbody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"),
                csrBody);

        auth_if.sendCertSignRequest(fbody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                Log.d(TAG, "doCsrRequest:onResponse: Entry ");

                FrameAuthError auth_err = AUTH_ERR_INTERNAL_ERROR;

                if (response.code() == 200) {
                    try {
                        String resp = response.body().string();
                        // saveCertificate returns the error to report; only AUTH_ERR_NONE moves
                        // the chain on to the token request.
                        auth_err = certHelperInst.saveCertificate(resp);

                        if (auth_err == AUTH_ERR_NONE) {
                            Log.d(TAG, "doCsrRequest:onResponse: Before  doGetTokenRequest");
                            doGetTokenRequest(); // No cb from here. Next cb from doGetTokenRequest
                            return;
                        } else {
                            Log.e(TAG, "doCsrRequest:onResponse: saveCertificate failed. err = " + auth_err.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        auth_err.setMsg( "doCsrRequest:onResponse:Exception:" + e.getMessage());
                    }
                } else {
                    auth_err.setMsg( "doCsrRequest:onResponse failed, ret = " + response.code());
                }

                Log.d(TAG, "doCsrRequest:onResponse: Before error cb");
                doErrorCallbacks(auth_err);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "doCsrRequest:onFailure: " + t.getMessage());
                // Here a transport failure is reported as an internal error, not as network
                // unavailable as in the other two requests.
                doErrorCallbacks(AUTH_ERR_INTERNAL_ERROR.setMsg(t.getMessage()));
            }
        });
    }

    /**
     * AES in CBC mode with PKCS5 padding, a 16-byte all-zero IV and the key's bytes, which must be
     * 16, 24 or 32 bytes long. The cipher text is Base64-encoded with flag 0, the default
     * encoding, which inserts line breaks. It returns null on any exception.
     */
    public
    String AES_Encrypt(String strToEncrypt)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            SecretKeySpec skeySpec = new SecretKeySpec(sec_key.getBytes(), "AES");
            byte[] ivBytes = new byte[16];
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] out = Base64.encode(cipher.doFinal(strToEncrypt.getBytes("UTF-8")), 0);

            return new String(out);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Error while encrypting: "+e.toString());
        }
        return null;
    }

    /**
     * Walks back from the end while the byte is zero and copies the bytes before that point; for
     * example, {65, 66, 0, 0} gives i = 2 and returns {65, 66}.
     */
    public static byte[] removeTrailingNulls(byte[] source) {
        int i = source.length;
        while (source[i-1] == 0) i--;
        byte[] result = new byte[i];
        System.arraycopy(source, 0, result, 0, i);
        return result;
    }

    /**
     * Reverses the token encryption: it Base64-decodes, then decrypts with the same key and zero
     * IV without padding, so the decoded input must be a multiple of 16 bytes. It returns null on
     * any exception.
     */
    public
    String AES_Decrypt(String strToDecrypt)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            SecretKeySpec skeySpec = new SecretKeySpec(sec_key.getBytes(), "AES");
            byte[] ivBytes = new byte[16];
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] out = cipher.doFinal(Base64.decode(strToDecrypt.getBytes("UTF-8"), 0));

            /* NoPadding leaves zero bytes at the end of the plain text */
            byte[] new_out = removeTrailingNulls(out);
            return new String(new_out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Error while Decrypting: "+e.toString());
        }
        return null;
    }

    /**
     * Asks the provisioning service for the domains of one service in the connected TV's country.
     * On success it stores the list and moves the chain on: the store lookup if that list is still
     * missing, otherwise continueGetToken.
     */
    public
    void doGetServiceDomainsRequest(final String serviceName) {

        Log.d(TAG, "doGetServiceDomainsRequest:Entry : svc_name : " + serviceName);

        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Plain client with default TLS settings; the provisioning URL is fixed, so no Host header
        // or custom verifier is added.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_prov_service_url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        FrameAuthRestIf auth_if = retrofit.create(FrameAuthRestIf.class);

        DeviceManager devMgr = SmartViewApplication.getInstance().getDeviceManager();
        if (devMgr == null) {
            Log.e(TAG, "getDeviceManager failed");
            doErrorCallbacks(AUTH_ERR_INTERNAL_ERROR.setMsg("doGetServiceDomainsRequest:getDeviceManager failed"));
            return;
        }

        // The country code of the connected TV is a required query value; a null or empty code
        // ends the chain before any request.
        String country = devMgr.getConnectedTvCountryCode();
        if (country == null || country.isEmpty()) {
            Log.e(TAG, "doGetServiceDomainsRequest : getTvCountryCode failed");
            doErrorCallbacks(AUTH_ERR_INTERNAL_ERROR.setMsg("doGetServiceDomainsRequest : getTvCountryCode failed"));
            return;
        }

        auth_if.getServiceDomains(country, serviceName).enqueue(new Callback<GetServiceDomainsRequestResult>() {
            @Override
            public void onResponse(Call<GetServiceDomainsRequestResult> call, retrofit2.Response<GetServiceDomainsRequestResult> response) {

                Log.d(TAG, "doGetServiceDomainsRequest:onResponse:Entry");

                FrameAuthError auth_err = AUTH_ERR_INTERNAL_ERROR;

                if (response.code() == 200) {

                    GetServiceDomainsRequestResult result = response.body();

                    // Domain responses nest their status in rsp.stat, unlike the token response,
                    // whose rsp is the status text itself.
                    if (result.rsp.stat.equals(JSON_RSP_OK)) {

                        if (serviceName.equals(auth_service_name)) {
                            mAuthServiceDomains = result.rsp.serviceInfoList;

                            // An ok status with a null or empty list is treated as unexpected
                            // server data, since every later step reads this list.
                            if (mAuthServiceDomains == null || mAuthServiceDomains.size() == 0) {
                                Log.e(TAG, "GetServiceURLsRequestResponse : Empty Auth Service Domain List ");
                                doErrorCallbacks(AUTH_ERR_UNEXPECTED_SERVER_DATA.setMsg("GetServiceURLsRequestResponse:Empty Auth Service Domain List"));
                                return;
                            }
                        } else if (serviceName.equals(store_service_name)) {
                            mStoreServiceDomains = result.rsp.serviceInfoList;

                            if (mStoreServiceDomains == null || mStoreServiceDomains.size() == 0) {
                                Log.e(TAG, "GetServiceURLsRequestResponse : Empty Store Service Domains List ");
                                doErrorCallbacks(AUTH_ERR_UNEXPECTED_SERVER_DATA.setMsg("etServiceURLsRequestResponse : Empty Store Service Domains List"));
                                return;
                            }
                        }

                        // Reached after either list is stored, so an auth lookup chains to the
                        // store lookup when needed, and the store lookup goes on to
                        // continueGetToken.
                        if (!isServiceDomainAvailable(store_service_name)) {
                            Log.d(TAG, "doGetServiceDomainsRequest:onResponse: Before doGetServiceDomainsRequest(store)");
                            doGetServiceDomainsRequest(store_service_name);
                            return;
                        }

                        Log.d(TAG, "doGetServiceDomainsRequest:onResponse: Before continueGetToken");
                        continueGetToken();
                        return;
                    } else {
                        auth_err.setMsg("GetServiceURLsRequest != " + JSON_RSP_OK);
                    }
                } else {
                    Log.e(TAG, "GetServiceURLsRequestResponse:onResponse failed, ret = " + response.code());
                    // Non-200 replies have their error body parsed into a server error and mapped.
                    auth_err = getAuthError(retrofit, response);
                }

                Log.d(TAG, "doGetServiceDomainsRequest:onResponse: Before error cb");
                doErrorCallbacks(auth_err);
            }

            @Override
            public void onFailure(Call<GetServiceDomainsRequestResult> call, Throwable t) {

                Log.e(TAG, "GetServiceURLsRequest onFailure : " + t.getMessage());
                doErrorCallbacks(AUTH_ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()));
            }
        });
    }

    /**
     * Uses the Gson converter registered on the given Retrofit instance to parse the error body as
     * FrameServerError, then maps it. A body that cannot be read or parsed gives an internal error
     * with the exception text.
     */
    private FrameAuthError getAuthError(Retrofit retrofit, retrofit2.Response response) {

        Log.d(TAG, "getAuthError:Entry:");

        FrameAuthError auth_err;

        try {
            Converter<ResponseBody, FrameServerError> converter =
                    retrofit.responseBodyConverter(FrameServerError.class, new Annotation[0]);
            FrameServerError srv_error = converter.convert(response.errorBody());
            Log.d(TAG, "Server Error : " + mGson.toJson(srv_error));
            auth_err = FrameAuthError.mapAuthError(srv_error);
        } catch (Exception e) {
            e.printStackTrace();
            auth_err = AUTH_ERR_INTERNAL_ERROR.setMsg("getAuthError:Exception:" + e.getMessage());
        }

        Log.d(TAG, "getAuthError:Exit");
        return auth_err;
    }


    /**
     * Gson model of one provisioning entry; serviceDomain is a URL used both as the Retrofit base
     * URL and as the source of the Host header.
     */
    public class ServiceInfo {
        public String serviceName;
        public String serviceDomain;
    }

    /**
     * Payload of a domain response; stat is compared with ok before serviceInfoList is used.
     */
    public class GetServiceDomainsResponse {

        public String countryCode;
        public String stat;
        public List<ServiceInfo> serviceInfoList;
    }

    /**
     * Top-level wrapper Gson fills from the domain response.
     */
    public class GetServiceDomainsRequestResult {
        public GetServiceDomainsResponse rsp;
    }

    /**
     * Error entry of a token response; only the first entry is read.
     */
    public class GetTokenErrorMessage {
        public String value;
        public String code;
    }

    /**
     * Token response: when rsp is ok, atoken holds the encrypted tokens; otherwise message holds
     * the errors. The package-private fields are still filled by Gson, which sets fields by
     * reflection.
     */
    public class GetTokenResult {
        public String rsp;
        List<AuthToken> atoken;
        List<GetTokenErrorMessage> message;
    }

    /**
     * Used both for the encrypted token parsed from the response and for the decrypted copy built
     * by DecryptToken. expired is text in the token expiry format, and expired_unixtime is decimal
     * seconds.
     */
    public class AuthToken {
        public String value;
        public String type;
        public String expired;
        public String expired_unixtime;

        public AuthToken(String auth_token, String auth_token_type, String auth_token_expiry_str, String auth_token_expiry_int) {

            value = auth_token;
            type = auth_token_type;
            expired = auth_token_expiry_str;
            expired_unixtime = auth_token_expiry_int;
        }
    }

    /**
     * Shape of an HTTP error body; the constructor wraps a code and message from a token response
     * as a fail response with an empty desc, so mapAuthError handles both sources.
     */
    public class FrameServerError {

        public FrameServerResponse rsp;

        public FrameServerError(String code, String msg) {

            rsp = new FrameServerResponse("fail", new FrameError(code, msg), "");
        }
    }

    /**
     * Code and message pair inside a server error response.
     */
    public class FrameError {

        public String code;
        public String msg;

        public FrameError(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * Status, error and description of a server error response.
     */
    public class FrameServerResponse {

        public String stat;
        public FrameError err;
        public String desc;

        public FrameServerResponse(String stat, FrameError err, String desc) {
            this.stat = stat;
            this.err = err;
            this.desc = desc;
        }
    }
}
