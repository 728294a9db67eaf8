/*
 * Supplies no-op defaults for the remote contract, so each backend overrides only what its TV
 * supports. getRemoteControl returns null unless overridden, as MsfRemoteControl does. The only
 * state is the voice flag, which is read back through isVoiceWorking.
 */
package com.samsung.smartview.remotecontrol;

import com.samsung.multiscreen.RemoteControl;

import java.util.logging.Logger;

public abstract class BaseRemoteControl implements IRemoteControlWrapper {

    protected final Logger logger = Logger.getLogger(BaseRemoteControl.class.getName());

    /**
     * Set through setVoiceWorking and exposed only through isVoiceWorking.
     */
    private boolean voiceWorking = false;

    @Override
    public void sendData(String toSend) {

    }

    @Override
    public void setVoiceWorking(boolean voiceWorking) {
        this.voiceWorking = voiceWorking;
    }

    @Override
    public void sendRemoteCommand(int commandKey, String operationType) {
    }

    @Override
    public RemoteControl getRemoteControl() {
        return null;
    }

    @Override
    public void sendVoice(byte[] voiceBytes) {
    }

    @Override
    public void sendMouseClick(RemoteControl.ClickType clickType) {
    }

    @Override
    public void sendMouseMove(int targetX, int targetY) {
    }

    @Override
    public void setRemoteChannelListener(IRemoteChannelListener listener) {
    }

    /**
     * Called when the wrapper drops this backend, so it lets go of what it subscribed to.
     */
    public void release() {
    }

    public boolean isVoiceWorking() {
        return voiceWorking;
    }
}
