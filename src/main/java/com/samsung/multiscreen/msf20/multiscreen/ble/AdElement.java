package com.samsung.multiscreen.msf20.multiscreen.ble;

/**
 * One length-type record of a Bluetooth LE advertisement, as split by AdParser.
 */
public abstract class AdElement {

    /**
     * Copies len bytes of data from pos, fewer when data ends first.
     */
    protected static byte[] copy(byte[] data, int pos, int len) {
        byte[] bytes = new byte[Math.max(0, Math.min(len, data.length - pos))];
        System.arraycopy(data, pos, bytes, 0, bytes.length);
        return bytes;
    }

    protected static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X ", b));
        }
        return builder.toString().trim();
    }
}
