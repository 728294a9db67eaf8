package com.pv.types;

/**
 * Stand-in for the native DLNA layer's holder type (the library's JNI types are not served): a
 * mutable String that a native call fills in for its caller.
 */
public class tm_string_class_j {
    public String Value;

    public tm_string_class_j(String value) {
        Value = value;
    }
}
