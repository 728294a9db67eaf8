package standin.tv;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the stand-in TV (a device these machines lack): the TVs that are switched off (standby), as their
 * settings say, or since their power key. Such a TV is not on the network. It advertises itself over Bluetooth LE:
 * its advertisement (a Samsung manufacturer record: company 0x0075, then 0x42, service 4, device type 1, state 0x80
 * for standby, the model year's two digits and its P2P MAC; its Bluetooth address is its MAC plus one) reaches each
 * scan that the phone's Bluetooth adapter (Robolectric's) runs. And it listens for the wake packet (six 0xFF bytes,
 * then its MAC sixteen times) on the network's broadcast address ({@link Host#BROADCAST}), port 2014: the packet
 * for its MAC is recorded ("wake") and brings the TV up.
 */
public final class Standby {

    private static final int WAKE_PORT = 2014;
    private static final long ADVERTISING_INTERVAL_MS = 100;
    private static final int SAMSUNG = 0x0075;

    /** The TVs in standby, by their MAC (upper case). */
    private static final Map<String, TvSettings.Tv> SLEEPING = new ConcurrentHashMap<>();
    private static boolean started;

    private Standby() {
    }

    /** Starts listening for wake packets and advertising, once; the TVs in standby by their settings go to sleep. */
    static synchronized void start(List<TvSettings.Tv> tvs) throws IOException {
        for (TvSettings.Tv tv : tvs) {
            if (tv.standby && StandInTvs.find(tv.ip) == null) {
                SLEEPING.put(tv.mac.toUpperCase(Locale.ROOT), tv);
            }
        }
        if (started) {
            return;
        }
        started = true;
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(Host.BROADCAST), WAKE_PORT));
        daemon("stand-in TVs' wake listener", () -> listen(socket));
        daemon("stand-in TVs' Bluetooth advertising", Standby::advertise);
    }

    /** The TV is switched off with its power key: it leaves the network and goes to standby. */
    static void sleep(String ip) {
        TvSettings.Tv tv = StandInTvs.find(ip);
        if (tv != null) {
            StandInTvs.stop(ip);
            SLEEPING.put(tv.mac.toUpperCase(Locale.ROOT), tv);
            System.out.println("[stand-in TV " + ip + "] standby");
        }
    }

    private static void listen(DatagramSocket socket) {
        byte[] buffer = new byte[256];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String mac = wakeMac(packet.getData(), packet.getLength());
            TvSettings.Tv tv = mac == null ? null : SLEEPING.remove(mac);
            if (tv != null) {
                Record.add(tv.ip, "wake", mac);
                try {
                    StandInTvs.start(tv);
                } catch (Exception e) {
                    System.out.println("[stand-in TV " + tv.ip + "] can't wake: " + e);
                }
            }
        }
    }

    /** The MAC a wake packet is for, or null when it is none. */
    private static String wakeMac(byte[] data, int length) {
        if (length < 6 + 6 * 16) {
            return null;
        }
        for (int i = 0; i < 6; i++) {
            if (data[i] != (byte) 0xFF) {
                return null;
            }
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 6; i < 12; i++) {
            mac.append(i == 6 ? "" : ":").append(String.format("%02X", data[i]));
        }
        return mac.toString();
    }

    /** Delivers the sleeping TVs' advertisements to the phone's running Bluetooth LE scans. */
    private static void advertise() {
        while (true) {
            try {
                Thread.sleep(ADVERTISING_INTERVAL_MS);
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null || SLEEPING.isEmpty()) {
                    continue;
                }
                List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
                for (TvSettings.Tv tv : SLEEPING.values()) {
                    for (BluetoothAdapter.LeScanCallback scan : scans) {
                        scan.onLeScan(device(tv), -50, advertisement(tv));
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (ConcurrentModificationException | IllegalStateException e) {
                // a scan started or stopped meanwhile, or the app's host is going: next time
            }
        }
    }

    private static BluetoothDevice device(TvSettings.Tv tv) {
        byte[] mac = mac(tv.mac);
        mac[5]++;
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            address.append(i == 0 ? "" : ":").append(String.format("%02X", mac[i]));
        }
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address.toString());
        shadowOf(device).setName(tv.name);
        return device;
    }

    /** The advertisement: a flags record and the Samsung manufacturer record. */
    private static byte[] advertisement(TvSettings.Tv tv) {
        byte[] p2pMac = mac(tv.p2pMac);
        int year = Integer.parseInt(tv.modelYear.replaceAll("\\D", "")) % 100;
        byte[] record = new byte[3 + 2 + 2 + 5 + p2pMac.length];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = (byte) (record.length - 4);
        record[i++] = (byte) 0xFF;
        record[i++] = (byte) (SAMSUNG & 0xFF);
        record[i++] = (byte) (SAMSUNG >> 8);
        record[i++] = 0x42;
        record[i++] = 4;
        record[i++] = 1;
        record[i++] = (byte) 0x80;
        record[i++] = (byte) year;
        System.arraycopy(p2pMac, 0, record, i, p2pMac.length);
        return record;
    }

    private static byte[] mac(String text) {
        String[] octets = text.split(":");
        byte[] mac = new byte[octets.length];
        for (int i = 0; i < octets.length; i++) {
            mac[i] = (byte) Integer.parseInt(octets[i], 16);
        }
        return mac;
    }

    private static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }
}
