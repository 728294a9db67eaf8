package com.pv.types;

/**
 * Stand-in for the native DLNA layer's holder type (the library's JNI types are not served): a
 * mutable long that a native call fills in for its caller.
 */
public class tm_int64_class_j {
    public long Value;

    public tm_int64_class_j(long value) {
        Value = value;
    }
}
