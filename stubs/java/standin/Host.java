package standin;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Wow;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.net.UnknownHostException;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone (the Android host) provides and Robolectric lacks, set up by the start and the tests alike:
 * a connected Wi-Fi network, and the phone's media (the files of a folder of this machine, on the phone's
 * storage and in its media store).
 */
public final class Host {

    /** The Wi-Fi network the phone is on; the stand-in TVs are on it too (loopback addresses). */
    public static final String SSID = "StandInWiFi";
    public static final String BSSID = "02:00:00:00:00:01";
    /** The phone's own address on that network: this machine. */
    public static final String PHONE_IP = "127.0.0.1";
    /** The network's broadcast address (that of the loopback network 127.0.0.0/8), where the wake packet goes. */
    public static final String BROADCAST = "127.255.255.255";
    /** The phone's ANDROID_ID, which every phone has (Robolectric's settings hold none). */
    public static final String ANDROID_ID = "5a1e7c0d9b3f2468";

    /**
     * The setting naming the folder whose files are the phone's media: this system property, else the
     * environment variable STANDIN_MEDIA, else the folder phone-media in the user's home.
     */
    public static final String MEDIA_FOLDER = "standin.media";

    private Host() {
    }

    /** The folder whose files are the phone's media. */
    public static File mediaFolder() {
        String folder = System.getProperty(MEDIA_FOLDER, System.getenv("STANDIN_MEDIA"));
        return (folder != null ? new File(folder) : new File(System.getProperty("user.home"), "phone-media"))
                .getAbsoluteFile();
    }

    /**
     * The phone's media: what is in the media folder (e.g. DCIM/Holiday/beach.jpg, Music/song.mp3,
     * Movies/clip.mp4, Music/party.m3u) is on the phone's storage as it is laid out there (each of its entries
     * linked into the storage), and the media store ({@link PhoneMediaStore}) has indexed it. Returns the store.
     */
    public static PhoneMediaStore setUpMedia() {
        File storage = Environment.getExternalStorageDirectory();
        List<File> linked = new ArrayList<>();
        File[] entries = mediaFolder().listFiles();
        for (File entry : entries == null ? new File[0] : entries) {
            File link = new File(storage, entry.getName());
            try {
                if (Files.isSymbolicLink(link.toPath())) {
                    Files.delete(link.toPath());
                }
                if (!link.exists()) {
                    Files.createSymbolicLink(link.toPath(), entry.toPath());
                    linked.add(link);
                }
            } catch (IOException e) {
                throw new IllegalStateException("can't put " + entry + " on the phone's storage", e);
            }
        }
        PhoneMediaStore store = Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        int count = store.scan(linked.toArray(new File[0]));
        System.out.println("phone media: " + count + " files from " + mediaFolder());
        return store;
    }

    /** The phone is connected to the Wi-Fi network, and tells the app so, as the system does. */
    public static void connectWifi() {
        System.setProperty(Wow.BROADCAST_ADDRESS_PROPERTY, BROADCAST);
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
        announceWifi(WifiManager.WIFI_STATE_ENABLED, networkInfo);
    }

    /** The user switches Wi-Fi off: the phone leaves the network and tells the app, as the system does. */
    public static void switchWifiOff() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        shadowOf(wifiManager).setConnectionInfo(null);
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo);
        announceWifi(WifiManager.WIFI_STATE_DISABLED, networkInfo);
    }

    /** The user switches Wi-Fi on: the phone joins the network again. */
    public static void switchWifiOn() {
        connectWifi();
    }

    /** The phone's Bluetooth (Robolectric's adapter) is on, so the app can scan for TVs advertising themselves. */
    public static void switchBluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The system's (sticky) broadcasts of a Wi-Fi change: the radio's state, then the connection's. */
    @SuppressWarnings("deprecation")
    private static void announceWifi(int wifiState, NetworkInfo networkInfo) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, wifiState));
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, networkInfo));
    }

    /** The phone's own settings and key store: its ANDROID_ID and the key store AndroidKeyStore. */
    public static void setUpPhone() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                ANDROID_ID);
        AndroidKeyStore.install();
    }
}
