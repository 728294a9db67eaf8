/*
 * Builds a Wake-on-LAN style UDP broadcast for a TV's MAC address and sends it on a background
 * thread. The constructor turns the MAC into a 120-byte payload with prepareMacInfo, then wraps it
 * in a packet aimed at the broadcast address on port 2014. sendWOWL queues sendPacketRunnable on a
 * shared single-thread executor, which sends that packet twelve times from a new socket. The
 * payload and packet are static, so constructing an instance with a non-empty MAC replaces what
 * every instance sends.
 */
package com.samsung.multiscreen.msf20.multiscreen.ble.wow;

import com.samsung.multiscreen.msf20.utils.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Wow {

    /**
     * Resolves to the fully qualified name of Wow through the anonymous subclass's enclosing
     * class.
     */
    private static final String TAG = new Object(){}.getClass().getEnclosingClass().getName();
    private static final int BROADCAST_PORT = 2014;
    /**
     * The system property that names the network's broadcast address, where the packet goes
     * instead of the limited broadcast (255.255.255.255) when it is set.
     */
    public static final String BROADCAST_ADDRESS_PROPERTY = "wow.broadcast.address";
    private static byte[] wakeMessage;
    private static DatagramPacket wakePacket;
    private String mac;
    private static final Thread.UncaughtExceptionHandler DEFAULT_UNCAUGHT_EXCEPTION_HANDLER =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Log.e(TAG, "Uncaught exception in " + thread.toString(), ex);
                }
            };

    /**
     * Wraps the default factory only to attach the logging handler to each worker thread.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = defaultFactory.newThread(runnable);
            thread.setUncaughtExceptionHandler(DEFAULT_UNCAUGHT_EXCEPTION_HANDLER);
            return thread;
        }
    };

    /**
     * A single thread means sends from all instances run one at a time, in submission order.
     */
    private static Executor executor = Executors.newSingleThreadExecutor(THREAD_FACTORY);

    public Wow(String mac) {
        Log.d(TAG, "TV mac address is: " + mac);
            this.mac = mac;
            // Must run before the packet is built, because the packet wraps the wakeMessage array
            // that this fills.
            prepareMacInfo();
            try {
                // An UnknownHostException is an IOException, so a bad property value is logged and
                // leaves the packet unchanged.
                InetAddress ad = InetAddress.getByName(System.getProperty(BROADCAST_ADDRESS_PROPERTY, "255.255.255.255"));
                if (wakeMessage != null) {
                    wakePacket =
                            new DatagramPacket(wakeMessage, wakeMessage.length, ad, BROADCAST_PORT);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getStackTrace().toString());
            }
    }

    public void sendWOWL() {
        Log.d(TAG, "Send WOWL");
        // Without a packet nothing is queued.
        if (wakePacket != null) {
            executor.execute(sendPacketRunnable);
        }
      }

    private Runnable sendPacketRunnable = new Runnable() {
        @Override
        public void run() {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                for (int i = 0; i < 12; i++) {
                    socket.send(wakePacket);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getStackTrace().toString());
            } finally {
                // Closing in finally releases the socket even when a send throws.
                if (socket != null && !socket.isClosed()) {
                    socket.close();
                }
            }
        }
    };

    private void prepareMacInfo() {
        if (mac == null || (mac.length() < 1)) {
            return;
        }
        // 6 sync bytes + 16 × 6 MAC bytes + an 18-byte footer = 120.
        final int BYTES = 120;
        ByteBuffer bb = ByteBuffer.allocate(BYTES);
        wakeMessage = bb.array();

        int pos = 0;
        Arrays.fill(wakeMessage, pos, 6, (byte) 0xFF);
        pos += 6;
        byte[] macAddressBytes = Util.macStringToByteArray(mac);
        // Sixteen back-to-back copies of the 6-byte MAC fill bytes 6 through 101.
        for (int j = 0; j < 16; j++) {
            System.arraycopy(macAddressBytes, 0, wakeMessage, pos, macAddressBytes.length);
            pos += macAddressBytes.length;
        }
        byte[] footer =
                {0, 0, 0, 0, 0, 0, (byte) 0x53, (byte) 0x45, (byte) 0x43, (byte) 0x57,
                        (byte) 0x4f, (byte) 0x57, 0, 0, 0, 0, 0, 0};
        // The footer fills bytes 102 through 119, ending the payload exactly at 120 bytes.
        System.arraycopy(footer, 0, wakeMessage, pos, footer.length);
    }
}
