/*
 * The service layer uses this contract to send events to the TV, manage event listeners and reach
 * the AppCache; RestEmpService implements the mouse and touch methods as logging no-ops.
 */
package com.samsung.smartview.service.common;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;

/**
 * Interface for sender that can send data to TV.
 */
public interface EventSender {

    void send(Event event);

    void subscribeListener(IRemoteEventListener listener);

    void unSubscribeListener(IRemoteEventListener listener);

    AppCache getAppCache();

    void sendMouseMove(int x, int y);

    void sendMouseClick(RemoteControl.ClickType clickType);

    boolean getTouchEnabled();
}
