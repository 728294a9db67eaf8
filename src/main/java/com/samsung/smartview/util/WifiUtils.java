/*
 * Static helpers for Wi-Fi and network-interface queries on Android: opening the system Wi-Fi
 * settings screen, reading the hidden Wi-Fi Direct connectivity type, turning a WifiInfo's packed
 * integer address into a dotted string and an InetAddress, and scanning the device's interfaces
 * for addresses. getWifiInterface builds on getWifiIpAddress, and getWifiP2pInterface filters the
 * map produced by getAllDeviceInterfaces by interface display name. No state is kept between calls
 * apart from the shared logger.
 */
package com.samsung.smartview.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.os.StrictMode;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.conn.util.InetAddressUtils;

public final class WifiUtils {

    /**
     * Matched as a substring of the lower-cased interface display name in getWifiP2pInterface.
     */
    public static final String NAME_WIFI_P2P = "p2p-wlan";

    private static final Logger LOGGER = Logger.getLogger(WifiUtils.class.getName());

    private WifiUtils() {
        throw new AssertionError("You can't create instance of this class.");
    }

    public static void startAndroidWifiSettings(Context context) {

        Intent wifiAndroidSettings = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);

        // Starting an activity from a non-Activity context, such as a service or application
        // context, requires FLAG_ACTIVITY_NEW_TASK because there is no existing task to join.
        if (!(context instanceof Activity)) {
            wifiAndroidSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // A device without a Wi-Fi settings screen only produces a warning, and the caller gets no
        // signal that nothing opened.
        try {
            context.startActivity(wifiAndroidSettings);
        } catch (ActivityNotFoundException e) {
            LOGGER.warning("WiFi Settings Activity not found");
        }
    }

    /**
     * Reads the hidden ConnectivityManager constant TYPE_WIFI_P2P via reflection.
     *
     * @return Connectivity Manager constant TYPE_WIFI_P2P for Wi-Fi direct (P2P) connection network type
     */
    public static int getWiFiDirectTypeValue() {
        try {
            // The field is read reflectively because it is not part of the public SDK. A missing
            // field or denied access surfaces as an IllegalStateException that wraps the cause.
            return ConnectivityManager.class.getField("TYPE_WIFI_P2P").getInt(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static InetAddress getWifiInterface(final WifiInfo info) {
        InetAddress wifiAddress = null;
        // The caller's policy is captured so the finally block can put the thread back exactly as
        // it was.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.getThreadPolicy();
        // Network access is permitted while InetAddress.getByName runs, since StrictMode may flag
        // that call on the main thread. The relaxed policy is in effect only inside the try.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitNetwork()
                .build();
        StrictMode.setThreadPolicy(policy);
        try {
            String wifiIPAddress = getWifiIpAddress(info);
            LOGGER.info("getWifiInterface wifiIPAddress " + wifiIPAddress);
            // The string is empty only when info is null, and in that case the method returns
            // null.
            if (!wifiIPAddress.isEmpty()) {
                wifiAddress = InetAddress.getByName(wifiIPAddress);
            }
        } catch (UnknownHostException ignored) {
            LOGGER.warning("getWifiInterface UnknownHostException");
            ignored.printStackTrace();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
        return wifiAddress;
    }

    /**
     * Returns the first non-loopback address of the requested family in interface enumeration
     * order, upper-cased. IPv6 results lose their zone suffix, so "FE80::1%WLAN0" becomes
     * "FE80::1". Any exception, or no match, yields the empty string.
     */
    public static String getIPAddress(boolean useIPv4) {
        String addr = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress inetAddr : addrs) {
                    if (!inetAddr.isLoopbackAddress()) {
                        String sAddr = inetAddr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone index suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        return addr;
    }

    public static String getWifiIpAddress(WifiInfo wifiWifiInfo) {
        String wifiIpAddress = "";
        if (wifiWifiInfo == null) {
            return wifiIpAddress;
        }

        int ipAddress = wifiWifiInfo.getIpAddress();
        LOGGER.info("getWifiIpAddress ipAddress " + ipAddress);
        wifiIpAddress = String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));

        return wifiIpAddress;
    }

    public static InetAddress getWifiP2pInterface() {
        InetAddress result = null;
        Map<InetAddress, NetworkInterface> devInterfaces = WifiUtils.getAllDeviceInterfaces();
        for (final Map.Entry<InetAddress, NetworkInterface> entry : devInterfaces.entrySet()) {
            // The map is a HashMap, so when several IPv4 addresses sit on matching interfaces,
            // which one is returned is not defined. IPv6 addresses on those interfaces are
            // skipped, and null means nothing matched.
            if (entry.getValue().getDisplayName().toLowerCase().contains(NAME_WIFI_P2P)) {
                if (entry.getKey() instanceof Inet4Address) {
                    result = entry.getKey();
                    break;
                }
            }
        }
        return result;

    }

    public static Map<InetAddress, NetworkInterface> getAllDeviceInterfaces() {
        // Keys are addresses, so each address appears once, mapped to the last up, non-loopback
        // interface that carried it.
        Map<InetAddress, NetworkInterface> addresses = new HashMap<>();
        try {
            // Read all available network interfaces
            for (Enumeration<NetworkInterface> devIfs = NetworkInterface.getNetworkInterfaces();
                 devIfs.hasMoreElements(); ) {
                NetworkInterface deviceInterface = devIfs.nextElement();

                // Only active and non-loopback interfaces
                if (deviceInterface.isLoopback() || !deviceInterface.isUp()) {
                    continue;
                }
                // Read interface addresses
                for (Enumeration<InetAddress> ips = deviceInterface.getInetAddresses();
                     ips.hasMoreElements(); ) {
                    InetAddress ip = ips.nextElement();

                    if (ip instanceof Inet4Address || ip instanceof Inet6Address) {
                        // We only need IPv4 and IPv6 addresses
                        addresses.put(ip, deviceInterface);
                    }
                }
            }
        } catch (Exception ignored) {
            // return whatever was collected so far
        }
        return addresses;
    }

    /**
     * Logs the display name, name, up state and point-to-point flag of every interface, plus each
     * of its non-loopback IPv4 addresses. Any failure ends the listing with a single warning.
     */
    public static void printNetworkInterfacesInfo() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                LOGGER.info("========= NetworkInterface =========");
                LOGGER.info("DisplayName: " + networkInterface.getDisplayName());
                LOGGER.info("Name: " + networkInterface.getName());
                LOGGER.info("isUp: " + networkInterface.isUp());
                LOGGER.info("isPointToPoint: " + networkInterface.isPointToPoint());
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        // The four address bytes are copied into a buffer and read back as its
                        // backing array. Byte order affects only multi-byte puts, so this single
                        // bulk put keeps the bytes in their original order.
                        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
                        byteBuffer.order(ByteOrder.nativeOrder());
                        byteBuffer.put(inetAddress.getAddress());
                        byte[] bytes = byteBuffer.array();
                        LOGGER.info("HostAddress = " + InetAddress.getByAddress(bytes).getHostAddress());
                    }

                }

            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Can't print networks", e);
        }
    }
}
