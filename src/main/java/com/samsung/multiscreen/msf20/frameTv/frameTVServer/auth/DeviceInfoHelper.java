/*
 * Gathers identity and locale details of the phone and app into a lazily created singleton, and
 * formats them for token requests, certificate names and store calls. getInstance fills the static
 * id, version, country and label fields from a Context only on its first call, so the other
 * methods depend on it having run; until then those values are empty strings. The token request
 * string, the certificate common name and the store holder all draw on these shared values. They
 * mix them with fixed strings and, for the store calls, with the connected TV's country and model.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DeviceInfoHelper {
    private static final String TAG = "DeviceInfoHelper";
    private static DeviceInfoHelper instance = null;
    /**
     * Set to the Android ID on the first getInstance, and returned both as the client id and as
     * the duid.
     */
    private static String mClientId = "";
    private static String mAppVersion = "";
    private static String mAppName = "";
    private static final String mVendorName = Build.MANUFACTURER;
    private static String mLocale= "";
    private static String mDeviceName = Build.MODEL;
    /**
     * These are read once, when the singleton is built, so later changes to the default locale are
     * not picked up; e.g. language "en" and country "US" give mLanguageCountry "en_US".
     */
    private final String mLanguage = Locale.getDefault().getLanguage();
    private final String mCountry = Locale.getDefault().getCountry();
    private final String mLanguageCountry = mLanguage +"_"+ mCountry;

    private final String hard_coded_wduid= "X";
    private final String hard_coded_region = "X";
    private final String hard_coded_zip_code = "X";
    private final String hard_coded_ethernet_mac_addr = "X";
    private final String hard_coded_ip_addr = "X";
    private final String hard_coded_device_type = "Mobile";
    private final String hard_coded_network_type = "X";
    String hard_coded_firmware_code_stg = "TFC-TESTOSB-161107";
    String hard_coded_firmware_code = "M-SMARTVIEW2017-A0001";

    /**
     * The quoted T is printed literally, and Z prints the zone offset as a sign and four digits.
     */
    private String DEVICE_INFO_DATE_FORMAT = "yyyyMMdd'T'HH:mm:ssZ";
    Gson mGson = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    private DeviceInfoHelper() {

    }

    public String getClientId()
    {
        return mClientId;
    }
    public String getAppVersion()
    {
        return mAppVersion;
    }
    public String getAppName()
    {
        return mAppName;
    }
    public String getVendor()
    {
        return mVendorName;
    }
    public String getLocale() {return mLocale;}
    public String getDeviceName() {return mDeviceName;}
    public String getFirmware_code() {return hard_coded_firmware_code;}
    public String getLanguage() {return mLanguage; }
    public String getLanguageCountry(){ return mLanguageCountry;}
    /**
     * Returns the literal "Mobile" rather than reading hard_coded_device_type, so changing that
     * field does not change this result.
     */
    public String getDeviceType() { return "Mobile";}

    // Current time in 24h format, e.g. 20081203T14:27:01+0000
    String getLocalTime()
    {
        String currentDateandTime = null;
        // Locale.US keeps the digits and symbols in ASCII whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat(DEVICE_INFO_DATE_FORMAT, Locale.US);

        if (sdf == null)
        {
            android.util.Log.e(TAG, "getLocalTime : Unable to get SimpleDateFormat");

        }
        else
        {
            currentDateandTime = sdf.format(new Date());
            if (currentDateandTime == null)
            {
                android.util.Log.e(TAG, "getLocalTime : Failed to get currentDateandTime" );
            }
        }
        return currentDateandTime;
    }

    public String getDuid()
    {
        return (mClientId);
    }

    /**
     * Joins four parts with dots: the duid, the version with its dots removed, the manufacturer
     * and the space-free app label; e.g. id a1b2, version 4.1.0, manufacturer Maker and label
     * MyApp give a1b2.410.Maker.MyApp.
     */
    public String getCertCommonName()
    {
        String duid = getDuid() + "." + mAppVersion.replace(".","") + "." + mVendorName+ "." + mAppName;
        Log.d(TAG,"Duid : "+ duid);
        return duid;
    }

     /**
      * Builds the compact device string for a token request, with each entry written as key{value}
      * and no separators, e.g. di{a1b2}la{en}. It returns null if any mandatory entry has a null
      * value; an empty string is not null and is written as key{}.
      */
     public String getDevInfoForTokenRequest() {

        String duid = getDuid();
        String wduid = hard_coded_wduid;
        String region = hard_coded_region;
        // Both co and cc carry the country taken from the configuration locale in getInstance.
        String country = mLocale;
        String country_code = mLocale;
        String model_id = mDeviceName;
        String model_name = mAppName;
        String smarthub_version = mAppVersion;
        String firmware_code = getFirmware_code();
        String tv_version = mAppVersion;
        String zip_code = hard_coded_zip_code;
        String language = mLanguage;
        String client_req_time = getLocalTime();
        String ip_addr = hard_coded_ip_addr;
        String ethernet_mac_addr = hard_coded_ethernet_mac_addr;
        // The wm entry reuses the ethernet value, so ma and wm always hold the same text.
        String wifi_mac_addr = hard_coded_ethernet_mac_addr;
        String device_type = hard_coded_device_type;
        String network_type = hard_coded_network_type;

        // The boolean passed to each MapEntry marks the entry as mandatory.
        Map<String, MapEntry> dmap = new HashMap<>();
        dmap.put("di", new MapEntry(duid, true));
        dmap.put("wi", new MapEntry(wduid, false));
        dmap.put("re", new MapEntry(region, true));
        dmap.put("co", new MapEntry(country, true));
        dmap.put("cc", new MapEntry(country_code, true));
        dmap.put("mi", new MapEntry(model_id, true));
        dmap.put("mn", new MapEntry(model_name, true));
        dmap.put("sv", new MapEntry(smarthub_version, true));
        dmap.put("tv", new MapEntry(tv_version, true));
        dmap.put("zc", new MapEntry(zip_code, false));
        dmap.put("fc", new MapEntry(firmware_code, true));
        dmap.put("la", new MapEntry(language, false));
        dmap.put("ct", new MapEntry(client_req_time, true));
        dmap.put("ip", new MapEntry(ip_addr, true));
        dmap.put("nt", new MapEntry(network_type, false));
        dmap.put("ma", new MapEntry(ethernet_mac_addr, true));
        dmap.put("wm", new MapEntry(wifi_mac_addr, false));
        dmap.put("dt", new MapEntry(device_type, true));

        // Each present field is written as key{value}; a missing mandatory field fails the whole request
        String out_str = "";
        // A HashMap does not keep insertion order, so keys come out in the order the map iterates
        // them, not the order they were put.
        Set<Map.Entry<String, MapEntry>> set = dmap.entrySet();
        Iterator<Map.Entry<String, MapEntry>> iterator = set.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, MapEntry> me = iterator.next();
            String key = me.getKey();
            MapEntry mapEntry = me.getValue();

            if(mapEntry.getValue() != null)
            {
                out_str += (key);
                out_str += ("{");
                out_str += (mapEntry.getValue());
                out_str += ("}");
            }
            else
            {
                // An optional entry with a null value is simply left out, while a mandatory one
                // stops the loop and discards everything built so far.
                if(mapEntry.getMandatory() == true)
                {
                    android.util.Log.e(TAG, "getDevInfoForTokenRequest : Mandatory field null : " + key );
                    out_str = null;
                    return out_str;
                }
            }
        }

        Log.d(TAG,"Device Info : " + out_str );
        return out_str;
    }


    /**
     * Pairs a value with a flag: the constructor's second argument is stored as mandatory, and
     * true means a null value fails the whole token string.
     */
    class MapEntry {
        String value;
        Boolean mandatory;

        public MapEntry(String value, Boolean optional) {
            this.value = value;
            this.mandatory = optional;
        }

        public String getValue() {
            return value;
        }

        public Boolean getMandatory() {
            return mandatory;
        }

    }


    /**
     * Combines the connected TV's country code and model from the application's DeviceManager with
     * this helper's duid and language values; when there is no DeviceManager it logs and returns
     * null.
     */
    public DevInfoForStoreApis getDevInfoForStoreApis() {

        DeviceManager deviceManager = SmartViewApplication.getInstance().getDeviceManager();
        DevInfoForStoreApis dev_info =null;

        if(deviceManager == null)
        {
            android.util.Log.e(TAG, "getDevInfoForStoreApis: getDeviceManager failed" );
        }
        else
        {
            String country_code = deviceManager.getConnectedTvCountryCode();
            String model_id = deviceManager.getConnectedTvModel();

            dev_info = new DevInfoForStoreApis(getDuid(),
                    country_code,
                    getLanguage(),
                    getLanguageCountry(),
                    model_id);
        }

        return dev_info;
    }

    /**
     * As an inner, non-static class, each instance keeps a reference to the helper that created
     * it; its fields are set once in the constructor and only read afterwards.
     */
    public class DevInfoForStoreApis {
        private String duid;
        private String country;
        private String language;
        private String languageCountry;
        private String model_id;

        public DevInfoForStoreApis(String duid, String country, String language, String languageCountry, String model_id) {
            this.duid = duid;
            this.country = country;
            this.language = language;
            this.languageCountry = languageCountry;
            this.model_id = model_id;
        }

        public String getDuid() {
            return duid;
        }

        public String getCountry() {
            return country;
        }

        public String getLanguage() {
            return language;
        }

        public String getLanguageCountry() {
            return languageCountry;
        }

        public String getModel_id() {
            return model_id;
        }
    }

    /**
     * Creates the singleton and loads the static fields from ctx only on the first call; later
     * calls ignore ctx and return the same instance, so none of these values are refreshed.
     */
    public static DeviceInfoHelper getInstance (Context ctx)
    {
        if (instance == null) {
            instance = new DeviceInfoHelper();

            mClientId = Settings.Secure. getString(
                    ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            android.util.Log.e(TAG, "AndroidId : " + mClientId);

            try {
                // If the package lookup throws, the version, country and label keep their previous
                // values, which are empty strings on the first call.
                PackageInfo pInfo = ctx. getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                mAppVersion = pInfo.versionName;
                android.util.Log.e(TAG, "Version : " + mAppVersion);

                Configuration conf = ctx.getResources().getConfiguration();
                Locale lc =conf.locale;
                // Only the country part of the configuration locale is kept, e.g. US.
                mLocale = lc.getCountry();
                Log.d(TAG,"Locale : " + mLocale);
                mAppName = (pInfo.applicationInfo.loadLabel(ctx.getPackageManager())).toString();
                // Removes every space, e.g. "My App" becomes "MyApp", before the label is used in
                // getCertCommonName and as the mn entry.
                mAppName = mAppName.replace(" ","");

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                android.util.Log.e(TAG, "getInstance : Unable to get AppVersion" );
            }
        }
        return instance;
    }
}
