/*
 * Static helpers build the intents and URLs for signing in to an account, either by handing off to
 * an installed account app or through a web page. getSamsungLoginIntent(Context, ...) puts the
 * client credentials on a new intent. Based on the GET_ACCOUNTS permission, the existing accounts
 * of SAMSUNG_ACCOUNT_TYPE and the background flag, it then passes the intent to one of two
 * builders. One sets the foreground access-token action; the other sets the login action along
 * with package, version and mode extras. Device, installation and connectivity checks let callers
 * choose a path, and getWebViewUrl and removeStart serve the web page path. No state is kept
 * beyond constants.
 */
package com.samsung.account.sdk;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

 /**
  * @hide
  *
  * Several helper functions to assist with Samsung Account's login process 
  * 
  * 
  */
 public class SamsungAccountUtils {
	 	public static final String LOGIN_COUNTRYCODE_US = "US";
	 	public static final String LOGIN_LANGUAGECODE_EN = "en";
	    /**
	     * getWebViewUrl fills the three %s slots in order: client key, country code, then language
	     * code.
	     */
	    public static final String LOGIN_URL_FORMAT = "https://account.samsung.com/mobile/account/check.do?serviceID=%s&actionID=StartOAuth2&countryCode=%s&languageCode=%s&accessToken=Y&returnType=javascript";
	    public static final String KEY_USER_EMAIL = "com.samsung.account.sdk.email";
	    public static final String KEY_REFRESH_TOKEN = "com.samsung.account.sdk.refresh_token";
	    public static final String KEY_ACCOUNT_REG_CODE = "com.samsung.account.sdk.reg_code";

	    protected static final String SAMSUNG_FOREGD_SIGNIN_INTENT = "com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN";
	    protected static final String SAMSUNG_BKGD_SIGNIN_INTENT = "com.msc.action.ACCESSTOKEN_V02_REQUEST";
	    protected static final String SAMSUNG_ADD_ACCOUNT_SIGNIN_INTENT = "com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT";
	    protected static final String SAMSUNG_SIGNIN_BR_INTENT = "com.msc.action.ACCESSTOKEN_V02_RESPONSE";
	    protected static final String SAMSUNG_SIGNUP_BR_INTENT = "com.osp.app.signin.action.EMAIL_VALIDATION_COMPLETED";
	    protected static final String SAMSUNG_SIGNIN_COMPLETED_INTENT = "android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED";
	    protected static final String SAMSUNG_SIGNOUT_COMPLETED_INTENT = "android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED";
	    /**
	     * AccountManager looks up existing accounts by this type, and
	     * checkForSamsungAccountInstallation resolves its activity from the same package name.
	     */
	    protected static final String SAMSUNG_ACCOUNT_TYPE = "com.osp.app.signin";
	    protected static final String SAMSUNG_CLIENT_KEY = "client_id";
	    protected static final String SAMSUNG_CLIENT_SECRET_KEY = "client_secret";
	    protected static final String SAMSUNG_MODE_KEY = "MODE";
	    protected static final String SAMSUNG_PACKAGE_KEY = "mypackage";
	    protected static final String SAMSUNG_RESULT_KEY = "result_code";
	    protected static final String SAMSUNG_OSP_KEY = "OSP_VER";
	    protected static final String SAMSUNG_ADD_PARAMS_KEY = "additional";
	    protected static final String SAMSUNG_EXPIRED_TOKEN = "expired_access_token";
	    protected static final String SHOW_WEBVIEW_LOGIN_EXTRA = "showWebviewLogin";
	    protected static final String FORCE_FOREGROUND_EXTRA = "forceForeground";
	    protected static final String REQUEST_CODE_EXTRA = "requestCode";
	    /**
	     * The login builder sends this value under SAMSUNG_OSP_KEY on every login intent it
	     * builds.
	     */
	    protected static final String SAMSUNG_OSP_VER = "OSP_02";
	    protected static final String SAMSUNG_ADD_ACCT_MODE = "ADD_ACCOUNT";
	    protected static final String SAMSUNG_NOTIFICATION_MODE = "SHOW_NOTIFICATION_WITH_POPUP";
	    protected static final String SAMSUNG_BKGD_MODE = "BACKGROUND";

	    public static final String REQUEST_ACCESS_TOKEN_URL = "https://auth.samsungosp.com/auth/oauth2/token";
	    public static final String WEB_LOGIN_URL = "https://webview-login.example";


	    public static final String KEY_SA_ERROR_GRACE_PERIOD = "com.samsung.mdl.radio.sa_grace_period";

	    protected static final long SA_ERROR_GRACE_PERIOD = 172800000000l;
	    private static final boolean sSupportWifi = true;

	    private static final byte OBFUSCATING_MASK = (byte) -52;
	    private static final byte[] OBFUSCATED_SAMSUNG_STRING = new byte[]{-65, -83, -95, -65, -71, -94, -85};

	    /**
	     * Each stored byte is XORed with the mask to rebuild the text being searched for. The
	     * manufacturer name is lowercased with the English locale first, so the match ignores case
	     * and does not depend on the device locale's case rules.
	     */
	    public static boolean isSamsungDevice() {
	        // Decode the obfuscated byte string
	        byte[] samsungBytes = new byte[OBFUSCATED_SAMSUNG_STRING.length];
	        for (int i = 0; i < OBFUSCATED_SAMSUNG_STRING.length; i++) {
	            samsungBytes[i] = (byte) (OBFUSCATED_SAMSUNG_STRING[i] ^ OBFUSCATING_MASK);
	        }

	        return android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
	                .contains(new String(samsungBytes));
	    }

	  //To convert the implicit intent to an explicit intent
	    protected static Intent createExplicitIntent(Context context, Intent implicitIntent) {
	        // Retrieve all services that can match the given intent
	        PackageManager pm = context.getPackageManager();
	        // Only services are queried, with no extra flags, so activities that handle the same
	        // action are not considered.
	        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

	        // Make sure a match was found
	        if (resolveInfo == null || resolveInfo.size() == 0) {
	            // Null means no service handles the intent, and callers must check for it before
	            // using the result.
	            return null;
	        }

	        // Get component info and create ComponentName
	        ResolveInfo serviceInfo = resolveInfo.get(0);
	        // When several services match, only the first is used.
	        String packageName = serviceInfo.serviceInfo.packageName;
	        String className = serviceInfo.serviceInfo.name;
	        ComponentName component = new ComponentName(packageName, className);

	        // Create a new intent. Use the old one for extras and such reuse
	        Intent explicitIntent = new Intent(implicitIntent);

	        // Set the component to be explicit
	        explicitIntent.setComponent(component);

	        // The copy keeps the original action, data and extras; only the component is added.
	        return explicitIntent;
	    }

	    //Returns the intent depending on the foreground/background flag passed

	    protected static Intent getSamsungLoginIntent(Context context, boolean background, boolean forceForeground, String clientKey, String clientSecret) {
	      // Client id and secret are added before the action is chosen, so every flow carries
	      // them. Without GET_ACCOUNTS granted, the accounts can't be read, so the login intent is used.
	      Intent addAcctIntent = null;
	      addAcctIntent = new Intent();
	      //putting client stuff in
	      addAcctIntent.putExtra(SAMSUNG_CLIENT_KEY, clientKey);
	      addAcctIntent.putExtra(SAMSUNG_CLIENT_SECRET_KEY, clientSecret);
	        // The three field names go as a string array under SAMSUNG_ADD_PARAMS_KEY, next to the
	        // client credentials.
	        String[] test = new String[]{"user_id", "birthday","cc"};
	        addAcctIntent.putExtra(SAMSUNG_ADD_PARAMS_KEY, test);

	      //If we have the right permission and accounts, show the foreground login
	      if (ContextCompat.checkSelfPermission(context,
	              Manifest.permission.GET_ACCOUNTS)
	              == PackageManager.PERMISSION_GRANTED) {

	          AccountManager accountManager = AccountManager.get(context);
	          Account[] list = null;
	          // If the manager is null, list stays null and the login builder is used.
	          if (accountManager != null) {
	              list = accountManager.getAccountsByType(SAMSUNG_ACCOUNT_TYPE);
	          }

	          // with an existing account and no background sign in, request the access token in the foreground
	            if (!background && (list != null) && (list.length > 0) ) {
	                 addAcctIntent = getSamsungAccessTokenForegroundIntent(addAcctIntent);

	            } else {
	                addAcctIntent = getSamsungLoginIntent(addAcctIntent, background, forceForeground, context.getPackageName());
	            }
	        } else {
	            addAcctIntent = getSamsungLoginIntent(addAcctIntent, background, forceForeground, context.getPackageName());
	        }
	        return addAcctIntent;
	    }


	    /**
	     * The given intent is reused so that extras already on it survive; a null intent is
	     * replaced by a fresh one.
	     */
	    protected static Intent getSamsungLoginIntent(Intent intent, boolean background, boolean forceForeground, String packageName) {
	        if(intent == null) {
	            intent = new Intent();
	        }
	        String signInIntent = null;
	        signInIntent = background ? SAMSUNG_BKGD_SIGNIN_INTENT : SAMSUNG_ADD_ACCOUNT_SIGNIN_INTENT;
	        

	        intent.setAction(signInIntent);
	        intent.putExtra(SAMSUNG_PACKAGE_KEY, packageName);
	        intent.putExtra(SAMSUNG_OSP_KEY, SAMSUNG_OSP_VER);
	        // forceForeground takes priority for MODE, but the action still follows background.
	        // For example, background=true and forceForeground=true give the background action
	        // with the notification mode.
	        if (forceForeground) { //forcing the notification to show
	            intent.putExtra(SAMSUNG_MODE_KEY, SAMSUNG_NOTIFICATION_MODE);
	        } else {
	            intent.putExtra(SAMSUNG_MODE_KEY, background ? SAMSUNG_BKGD_MODE
	                    : SAMSUNG_ADD_ACCT_MODE);
	        }
	        return intent;
	    }



	    protected static Intent getSamsungAccessTokenForegroundIntent(Intent intent) {
	        if (intent == null) {
	            intent = new Intent();
	        }
	        // Only the action is set here; unlike the login builder, no package, version or mode
	        // extras are added.
	        intent.setAction(SAMSUNG_FOREGD_SIGNIN_INTENT);
	        return intent;
	    }


	    protected static boolean checkForSamsungAccountInstallation(Context context) {
	        Intent intent = new Intent();
	        // Resolves an explicit activity in the account package. A non-null result means that
	        // activity exists on the device.
	        intent.setClassName("com.osp.app.signin",
	                "com.osp.app.signin.AccountView");
	        ResolveInfo resolveInfo = context.getPackageManager()
	                .resolveActivity(intent, 0);
	        return resolveInfo != null;
	    }

	    protected static boolean hasDataConnection(Context context) {
	        boolean hasConnection = false;
	        // A null context or no active network both yield false.
	        if (context != null) {
	            ConnectivityManager connMgr = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	            if (networkInfo != null) {
	                hasConnection = networkInfo.isConnected();
	            }
	        }
	        return hasConnection;
	    }


	   	/* deletes prefix from string*/
	    public static String removeStart(String str, String prefix) {
	        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(prefix)
	                && str.startsWith(prefix)) {
	            return str.substring(prefix.length());
	        }
	        return str;
	    }
	    /*populates webview with client id*/
	    protected static String getWebViewUrl(String clientKey){
	    	return String.format(LOGIN_URL_FORMAT, clientKey, getCountryCode(), getLanguageCode());

	    }

	    /*Gets the two-letter country code for the current region */
	    protected static String getCountryCode(){
	    	// Always "US", whatever the device region; getLanguageCode likewise always gives "en".
	    	return LOGIN_COUNTRYCODE_US;
	    }

	    /* Gets the two-letter language code for the current language*/
	    protected static String getLanguageCode(){
	    	return LOGIN_LANGUAGECODE_EN;
	    }
	 


}
