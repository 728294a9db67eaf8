package com.samsung.multiscreen.util;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.Map;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: JSON text and
 * message data.
 */
public class JSONUtil {

    public static String toJSONString(Map map) {
        return JSONObject.toJSONString(map);
    }

    /** The JSON object that data holds: a Map as it is, JSON text parsed; null when it holds none. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toJSONObjectMap(Object data) {
        if (data == null || data instanceof Map) {
            return (Map<String, Object>) data;
        }
        try {
            Object value = new JSONParser().parse(data.toString());
            return value instanceof Map ? (Map<String, Object>) value : null;
        } catch (ParseException e) {
            return null;
        }
    }
}
