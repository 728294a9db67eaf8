package com.pv.twonky.mediacontrol.service;

import android.os.Bundle;

import com.pv.util.Log;

import java.lang.reflect.Field;

/**
 * Sets the {@link Configurable} fields of an object from a bundle, e.g. a component's manifest
 * meta-data.
 */
public final class ConfigureUtil {
    private static final String TAG = ConfigureUtil.class.getSimpleName();

    private ConfigureUtil() {
    }

    /**
     * Sets each {@link Configurable} field of {@code target} declared in {@code type} or its
     * superclasses below {@code stop} from the bundle entry it names. Fields whose entry is
     * absent, or whose value doesn't fit the field's type, keep their value.
     *
     * @param type   the class to start at, usually the target's own class
     * @param stop   the superclass where the search ends (its fields are not looked at)
     * @param data   the entries; null sets nothing
     * @param target the object whose fields are set
     */
    public static void configure(Class<?> type, Class<?> stop, Bundle data, Object target) {
        if (data == null) {
            return;
        }
        for (Class<?> c = type; c != null && c != stop; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Configurable configurable = field.getAnnotation(Configurable.class);
                if (configurable == null || !data.containsKey(configurable.value())) {
                    continue;
                }
                Object value = data.get(configurable.value());
                try {
                    Object converted = convert(value, field.getType());
                    if (converted == null) {
                        Log.w(TAG, "cannot set " + field.getName() + " from " + configurable.value() + "=" + value);
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(target, converted);
                    Log.v(TAG, field.getName() + " = " + converted);
                } catch (NumberFormatException | IllegalAccessException e) {
                    Log.w(TAG, "cannot set " + field.getName() + " from " + configurable.value() + "=" + value, e);
                }
            }
        }
    }

    /**
     * Meta-data values come as String, Boolean, Integer or Float, whichever the manifest's text
     * reads as; the field may want another of these.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == Boolean.class || type == boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        if (type == Integer.class || type == int.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        }
        if (type == Long.class || type == long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        }
        if (type == Float.class || type == float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
        }
        if (type == Double.class || type == double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
        }
        return type.isInstance(value) ? value : null;
    }
}
