/*
 * Serializable payload of a RemoteControl push message: the event type and the two strings taken
 * from the data1 and data2 fields, held unchanged. RemoteControlPlugin wraps it in an EmpEvent.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

import java.io.Serializable;

public class RemoteControlEvent implements Serializable {

    private static final long serialVersionUID = -6419667007175106876L;

    private final RemoteControlEventType eventType;
    private final String data1;
    private final String data2;

    public RemoteControlEvent(RemoteControlEventType eventType, String data1, String data2) {
        this.eventType = eventType;
        this.data1 = data1;
        this.data2 = data2;
    }

    public RemoteControlEventType getEventType() {
        return eventType;
    }

    public String getData1() {
        return data1;
    }

    public String getData2() {
        return data2;
    }

}
