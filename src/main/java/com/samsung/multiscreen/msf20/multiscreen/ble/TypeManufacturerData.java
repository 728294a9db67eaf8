package com.samsung.multiscreen.msf20.multiscreen.ble;

/**
 * A manufacturer-specific record (type 0xFF): a 16-bit company code, low byte first, then the
 * manufacturer's bytes. A Samsung TV sends, after the code: version (0x42), service id (4), device
 * type (1), state (0x80 = standby), the model year as two digits (17 for 2017), then the six bytes
 * of its Wi-Fi P2P MAC address.
 */
public class TypeManufacturerData extends AdElement {

    private static final int YEAR_INDEX = 4;
    private static final int P2P_MAC_INDEX = 5;
    private static final int MAC_LENGTH = 6;

    private final int manufacturer;
    private final byte[] bytes;

    public TypeManufacturerData(byte[] data, int pos, int len) {
        manufacturer = len < 2 ? -1 : (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
        bytes = copy(data, pos + 2, len - 2);
    }

    public int getManufacturer() {
        return manufacturer;
    }

    /**
     * The manufacturer's bytes, without the company code.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * The TV's model year as two digits, or -1 when the record does not carry it.
     */
    public int getTvYear() {
        return bytes.length > YEAR_INDEX ? bytes[YEAR_INDEX] & 0xFF : -1;
    }

    /**
     * The P2P MAC as "AA:BB:CC:DD:EE:FF", or "" when the record does not carry it.
     */
    public String getP2PMac() {
        if (bytes.length < P2P_MAC_INDEX + MAC_LENGTH) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = P2P_MAC_INDEX; i < P2P_MAC_INDEX + MAC_LENGTH; i++) {
            builder.append(i == P2P_MAC_INDEX ? "" : ":").append(String.format("%02X", bytes[i]));
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "Manufacturer 0x" + Integer.toHexString(manufacturer) + " year " + getTvYear() + " P2P MAC "
                + getP2PMac() + ": " + toHex(bytes);
    }
}
