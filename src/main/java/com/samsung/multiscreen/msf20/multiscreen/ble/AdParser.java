package com.samsung.multiscreen.msf20.multiscreen.ble;

import java.util.ArrayList;

public class AdParser {

    /**
     * Splits advertising data into length-type records. A null array gives an empty list.
     */
    public static ArrayList<AdElement> parseAdData(byte[] data) {

        ArrayList<AdElement> elements = new ArrayList<>();
        if (data == null) {
            return elements;
        }

        for (int index=0; (index+1) < data.length; ) {
            int pos = index;
            int length = data[index++] & 0xFF;
            // A zero length, or a length reaching past data.length from the byte after the length
            // byte, stops parsing and returns the records read so far.
            if (length == 0 || pos + 1 + length > data.length ) {
                return elements;
            }

            int type = data[index++] & 0xFF;
            AdElement element;
            switch (type) {
                case 255:
                    element = new TypeManufacturerData(data, index, length-1);
                    break;
                default:
                    element = new TypeUnknown(type, data, index, length-1);
                    break;
            }
            // The length byte counts the type byte, so a length of 3 means one type byte and 2
            // payload bytes.
            index += length-1;
            elements.add(element);
        }
        return elements;
    }
}
