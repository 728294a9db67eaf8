package com.pv.types;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native DLNA layer's holder type (the library's JNI types are not served): a
 * mutable byte array that a native call fills in for its caller.
 */
public class tm_byte_array_class_j {
    public byte[] Value;

    public tm_byte_array_class_j(byte[] value) {
        Value = value;
    }

    /** The bytes as UTF-8 text, or null if there are none. */
    public String convertToString() {
        return Value == null ? null : new String(Value, StandardCharsets.UTF_8);
    }
}
