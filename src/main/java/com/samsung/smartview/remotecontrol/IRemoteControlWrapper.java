/*
 * Common contract for the wrapper and each backend. The wrapper forwards every call to the backend
 * it created, so callers never pick a transport themselves.
 */
package com.samsung.smartview.remotecontrol;

import com.samsung.multiscreen.RemoteControl;

public interface IRemoteControlWrapper {
    void setVoiceWorking(boolean voiceWorking);

    void sendData(String toSend);

    void sendRemoteCommand(int commandKey, String operationType);

    RemoteControl getRemoteControl();

    void sendVoice(byte[] voiceBytes);

    void sendMouseClick(RemoteControl.ClickType clickType);

    void sendMouseMove(int targetX, int targetY);

    void setRemoteChannelListener(IRemoteChannelListener listener);
}
