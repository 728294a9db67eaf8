/*
 * Static helpers for Samsung TV discovery screens: cleaning TV names, converting MAC addresses
 * between text and bytes, reading Wi-Fi and Bluetooth state, and formatting or parsing durations
 * and resource strings. TVINFO model-year codes are mapped to TV_MODEL and to calendar years by
 * comparing against ordinals of CompanionUtils.DEVICE_MODEL_YEAR, so results follow that enum's
 * declaration order. No state is kept between calls; formatMessageWithDevice reuses
 * getFriendlyTvName, and Wow builds its packet with macStringToByteArray.
 */
package com.samsung.multiscreen.msf20.multiscreen.ble.wow;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.text.Normalizer;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * A null name gives "", a leading "[TV]" is dropped, and a name that is blank after trimming
     * gives the localized no_name_tv string; e.g. "[TV] Living Room" gives "Living Room" and "[TV]
     * " gives the resource text.
     */
    public static String getFriendlyTvName(String name) {
        String friendlyName;
        if (name == null) {
            friendlyName = "";
        } else {
            // Remove the [TV] at the beginning of the name
            if (name.startsWith("[TV]")) {
                // The prefix check is case-sensitive, and substring(4) removes exactly the four
                // prefix characters.
                name = name.substring(4).trim();
            }

            friendlyName = name.trim().isEmpty() ? ResourceUtils.getString(R.string.no_name_tv) : name.trim();
        }

        return friendlyName;
    }

    public static byte[] macStringToByteArray(String mac) {
        byte[] macAddress = null;

        // The mac must be non-null; only an input with exactly six colon-separated parts yields
        // bytes, and any other count returns null.
        String[] macAddressParts = mac.split(":");
        System.out.println(macAddressParts.length);
        if (macAddressParts != null && macAddressParts.length == 6) {
            // convert hex string to byte values
            macAddress = new byte[6];
            for (int i = 0; i < 6; i++) {
                // Each part is parsed as hex and byteValue keeps the low 8 bits, so "FF" becomes
                // 255 and then -1; a non-hex part throws NumberFormatException.
                Integer hex = Integer.parseInt(macAddressParts[i], 16);
                macAddress[i] = hex.byteValue();
                System.out.println(hex.byteValue());
            }

        }
        return macAddress;
    }

    /**
     * Inverse of macStringToByteArray: each byte becomes two uppercase hex digits joined by
     * colons, with negative bytes printed unsigned (byte -1 gives "FF"); the array must hold at
     * least one byte, since index 0 is read first.
     */
    public static String ByteArrayTomacString(byte[] macByteArray) {
        StringBuilder builder = new StringBuilder();
        String stringStart=String.format("%02x",macByteArray[0]).toUpperCase();
        builder.append(stringStart);
        for (int i=1;i<macByteArray.length;i++){
            builder.append(":" + String.format("%02x",macByteArray[i]).toUpperCase());
        }
        return builder.toString();
    }

    /**
     * Returns the SSID only when Wi-Fi is on and the supplicant state maps to CONNECTED or
     * OBTAINING_IPADDR; otherwise "".
     */
    public static String getWifiName() {
        String ssid = "";
        WifiManager wifi
                = (WifiManager) SmartViewApplication.getInstance()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (wifi.isWifiEnabled()) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null) {
                NetworkInfo.DetailedState state
                        = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED
                        || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    ssid = wifiInfo.getSSID();
                    // Android reports the SSID wrapped in double quotes, so "\"Home\"" becomes
                    // "Home".
                    return ssid.replace("\"", "");
                }
            }
        }
        return ssid;
    }

    public static boolean isWifiEnabled() {
        boolean enable = false;
        WifiManager wifi
                = (WifiManager) SmartViewApplication.getInstance()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (wifi.isWifiEnabled()) {
           enable = true;
        }
        return enable;
    }

    public static boolean isBluetoothEnabled() {
        // getDefaultAdapter gives null on a device without Bluetooth, which is reported as
        // disabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    public static String parseIpAddress(String IpAddress, String Port){
        return "http://" + IpAddress + ":" +  Port;
    }

    /**
     * Convert duration in millis to a String in this format: HH:mm:ss
     * @param millis the duration in millis
     */
    public static String millisIntoDurationString(long millis) {
        // Hours are not wrapped, while minutes and seconds are the remainders after removing whole
        // hours and whole minutes; 3,725,000 ms is 1 h, 62−60=2 min, 3725−3720=5 s, giving
        // "01:02:05".
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -  TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Convert duration in millis to a String in this format: mm:ss
     * @param millis the duration in millis
     */
    public static String millisIntoMusicDuration(long millis) {
        // Hours are left out, so 3,725,000 ms gives "2:05" and anything from one hour upward
        // restarts at minute 0.
        return String.format("%01d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) -  TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }


    /**
     * Any code that matches none of the three checks falls back to ELEVEN; the third check takes
     * every ordinal from DEVICE_2014 through DEVICE_2015_TIZEN, so it depends on the enum's order.
     */
    public static TV_MODEL getModel(TVINFO tvinfo) {
        TV_MODEL model = TV_MODEL.ELEVEN;
        if((tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN.ordinal()) ||
                (tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal())){
            model = TV_MODEL.SEVENTEEN;
        } else if((tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal()) ||
                (tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal())){
            model = TV_MODEL.SIXTEEN;
        } else if((tvinfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal()) &&
                (tvinfo.m_nModelYear <= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal())){
            model = TV_MODEL.FOURTEENFIFTEEN;
        }
        return model;
    }

    /**
     * Exact ordinal matches, with TIZEN and ORSAY variants sharing a year; a code that matches
     * nothing gives 0.
     */
    public static int getYear(TVINFO tvinfo) {
        int year = 0;
        if((tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN.ordinal()) ||
                (tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal())){
            year = 2017;
        } else if((tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal()) ||
                (tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal())){
            year = 2016;
        } else if((tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal()) ||
                (tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal())){
            year = 2015;
        } else if (tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal()) {
            year = 2014;
        } else if (tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2013.ordinal()) {
            year = 2013;
        } else if (tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2012.ordinal()) {
            year = 2012;
        } else if (tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2011.ordinal()) {
            year = 2011;
        } else if (tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2010.ordinal()) {
            year = 2010;
        }
        return year;
    }

    public static boolean is2016orNewerTv(TVINFO tvinfo) {
        // True when the code is at or above either 2016 ordinal, so every later enum constant also
        // counts as 2016 or newer.
        return tvinfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal() ||
                tvinfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal();
    }

    public static boolean is2017orNewerTv(TVINFO tvinfo) {
        return tvinfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN.ordinal() ||
                tvinfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal();
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The resource string is expected to hold one format specifier; a null name substitutes a
     * single space.
     */
    public static  String formatStringMessage(int msgId, @Nullable String deviceName) {
        String ret = ResourceUtils.getString(msgId);
        if (deviceName != null) {
            ret = String.format(ret, deviceName);
        } else {
            ret = String.format(ret, " ");
        }
        return ret;
    }

    public static  String formatMessageWithDevice(int msgId, @Nullable Device device) {
        String ret = ResourceUtils.getString(msgId);
        if (device != null) {
            // The device's name goes through getFriendlyTvName, so the "[TV]" prefix is removed
            // and a blank name becomes no_name_tv.
            ret = String.format(ret, getFriendlyTvName(device.getName()));
        } else {
            ret = String.format(ret, " ");
        }
        return ret;
    }

    public static String convertFirstLetterToUpperCase(String string){
        // Strings of length 0 or 1 come back unchanged (so "a" stays "a"); "hello" gives "Hello"
        // and the rest keeps its case.
        if(string.length()>1)
            return string.substring(0, 1).toUpperCase()+string.substring(1);
        else return string;
    }

    public static String convertOnlyFirstLetterToUpperCase(String string){
        // The tail is lowercased too, so "hELLO" gives "Hello".
        if(string.length()>1)
            return string.substring(0, 1).toUpperCase()+string.substring(1).toLowerCase();
        else return string;
    }

    /** Returns duration media in milliseconds local.
     * @param dateDuration Format should be HH:MM:ss
     */
    public static int millisFromDurationString(String dateDuration) {
        // A null, empty or non-matching input gives 0.
        long milis = 0;
        if (dateDuration != null && !dateDuration.isEmpty()) {
            // NFKC folds full-width digits and colons into ASCII, so the \d pattern can match
            // them.
            dateDuration = Normalizer.normalize(dateDuration, Normalizer.Form.NFKC);
            String expression = "\\d{2}:\\d{2}:\\d{2}";
            Pattern mediaLocalPattern = Pattern.compile(expression);
            Matcher matcher = mediaLocalPattern.matcher(dateDuration);
            // find takes the first HH:MM:SS anywhere in the text; "Length 01:02:05" gives 5,000 +
            // 120,000 + 3,600,000 = 3,725,000 ms.
            if (matcher.find()) {
                String[] fields = matcher.group().split(":");
                int hours = Integer.parseInt(fields[0]);
                int mins = Integer.parseInt(fields[1]);
                int secs = Integer.parseInt(fields[2]);
                milis = TimeUnit.SECONDS.toMillis(secs);
                if (mins > 0) {
                    milis += TimeUnit.MINUTES.toMillis(mins);
                }

                if (hours > 0) {
                    milis += TimeUnit.HOURS.toMillis(hours);
                }
            }
        }
        // Two-digit fields cap the total at 99:99:99, which is 362,439,000 ms and fits in an int.
        return (int) milis;
    }

    /**
     * Model groups returned by getModel.
     */
    public enum TV_MODEL {
        ELEVEN,
        FOURTEENFIFTEEN,
        SIXTEEN,
        SEVENTEEN
    }
}
