package com.pv.types;

/**
 * Stand-in for the native DLNA layer's holder type (the library's JNI types are not served): a
 * mutable int that a native call fills in for its caller.
 */
public class tm_int32_class_j {
    public int Value;

    public tm_int32_class_j(int value) {
        Value = value;
    }
}
