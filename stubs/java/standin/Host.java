package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone (the Android host) provides and Robolectric lacks, set up by the start and the tests alike.
 */
public final class Host {

    /** The Wi-Fi network the phone is on; the stand-in TVs are on it too (loopback addresses). */
    public static final String SSID = "StandInWiFi";
    public static final String BSSID = "02:00:00:00:00:01";
    /** The phone's own address on that network: this machine. */
    public static final String PHONE_IP = "127.0.0.1";

    private Host() {
    }

    /** The phone is connected to the Wi-Fi network. */
    public static void connectWifi() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(SSID);
        shadowOf(wifiInfo).setBSSID(BSSID);
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        try {
            shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(PHONE_IP));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivityManager).setActiveNetworkInfo(networkInfo);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo);
    }

    /** The phone's own: its Android id (Settings.Secure.ANDROID_ID) and its key store (AndroidKeyStore). */
    public static void setUpPhone() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5ca1ab1e0ddba11");
        AndroidKeyStore.install();
    }
}
