package com.pv.types;

/**
 * Stand-in for the native DLNA layer's holder type (the library's JNI types are not served): a
 * mutable boolean that a native call fills in for its caller.
 */
public class tm_boolean_class_j {
    public boolean Value;

    public tm_boolean_class_j(boolean value) {
        Value = value;
    }
}
