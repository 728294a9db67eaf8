/*
 * Lists the NNavi calls by their wire name, with a table from wire name back to constant for
 * parsing responses.
 */
package com.samsung.smartview.service.emp.impl.plugin.nnavi;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.spi.message.Operation;

import java.util.HashMap;
import java.util.Map;

public enum NNaviOperation implements Operation {

    GET_DEVICE_UID("GetDUID") {
        @Override
        public Event onEvent() {
            return new Event(this);
        }
    };

    private static final Map<String, NNaviOperation> MAP_BY_NAME = new HashMap<String, NNaviOperation>();

    static {
        NNaviOperation[] values = values();
        for (NNaviOperation value : values) {
            MAP_BY_NAME.put(value.name, value);
        }
    }

    private final String name;

    /**
     * Returns null for a name that matches no constant, for example any api other than GetDUID.
     */
    public static NNaviOperation fromValue(String name) {
        return MAP_BY_NAME.get(name);
    }

    private NNaviOperation(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Each constant builds its own Event, and GET_DEVICE_UID gives an Event that carries itself as
     * the operation.
     */
    public abstract Event onEvent();

}
