/*
 * Immutable pair of a plugin name and an untyped sub-event, returned by plugin push parsing.
 */
package com.samsung.smartview.service.emp.spi.socket.message;

public class EmpEvent{
    private final String plugin;
    private final Object subEvent;

    public EmpEvent(String plugin, Object subEvent) {
        this.plugin = plugin;
        this.subEvent = subEvent;
    }

    public String getPlugin() {
        return plugin;
    }

    public Object getSubEvent() {
        return subEvent;
    }
}
