/*
 * Single entry point for the remote UI. initialize reads the current TV info and creates one
 * backend chosen by model year, and each interface call is then forwarded to that backend. Calls
 * made before initialize or after deinitialize are ignored or return null, because the backend is
 * null then. deinitialize calls release on the backend and clears it, so a later initialize can
 * build a fresh one.
 */
package com.samsung.smartview.remotecontrol;

import android.view.View;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.remotecontrol.touchpad.NavigationView;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

public class RemoteControlWrapper implements IRemoteControlWrapper {

    private static final String CLASS_NAME = RemoteControlWrapper.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(RemoteControlWrapper.class.getName());

    private TVINFO device;
    private boolean mIsInitialized;
    private BaseRemoteControl mBaseRemoteControl;

    public RemoteControlWrapper() {
        logger.entering(CLASS_NAME, "RemoteControlWrapper");
        mIsInitialized = false;
        logger.exiting(CLASS_NAME, "RemoteControlWrapper");
    }

    public boolean initialize(IRemoteEventListener remoteEventListener) {
        logger.entering(CLASS_NAME, "initialize mIsInitialized " + mIsInitialized);
        boolean result = false;
        // A second initialize keeps the existing backend and returns false, so callers must
        // deinitialize before switching TVs.
        if (!mIsInitialized) {
            device = SmartViewShare.getInstance().getTvInfo();
            if (device == null) {
                logger.warning("device is null, cannot use remote, return");
                logger.exiting(CLASS_NAME, "initialize");
                return result;
            }

            int year = SmartViewShare.getInstance().getTvInfo().m_nModelYear;
            // Model year picks the transport: below 4 gives AppCoreRemoteControl, 4 to 6
            // EmpRemoteControl, and 7 and up MsfRemoteControl. For example, year 5 fails year < 4
            // and passes year < 7, giving EmpRemoteControl.
            if (year < 4) {
                mBaseRemoteControl = new AppCoreRemoteControl(remoteEventListener);
            } else if (year < 7) {
                mBaseRemoteControl = new EmpRemoteControl(remoteEventListener);
            } else {
                mBaseRemoteControl = new MsfRemoteControl(remoteEventListener);
            }

            mIsInitialized = true;
            result = true;
        } else {
            logger.fine("Already initialized, not initializing again");
        }
        logger.exiting(CLASS_NAME, "initialize mIsInitialized " + mIsInitialized);
        return result;
    }

    public void deinitialize() {
        logger.entering(CLASS_NAME, "deinitialize mIsInitialized " + mIsInitialized);
        if (mIsInitialized) {
            mIsInitialized = false;
            // Released before the reference is dropped, so the backend can unsubscribe its
            // listeners.
            mBaseRemoteControl.release();
            mBaseRemoteControl = null;
            device = null;
        }
        logger.entering(CLASS_NAME, "deinitialize mIsInitialized " + mIsInitialized);
    }

    public View getTouchpadView() {
        // Needs a prior successful initialize, since device must be non-null. The flag tells the
        // view whether the TV is year 7 or later.
        return new NavigationView(mBaseRemoteControl, device, device.m_nModelYear >= 7);
    }

    @Override
    public void setVoiceWorking(boolean voiceWorking) {
        if (mBaseRemoteControl!=null){
            mBaseRemoteControl.setVoiceWorking(voiceWorking);
        }
    }

    @Override
    public void sendData(String toSend) {
        if (mBaseRemoteControl != null) {
            mBaseRemoteControl.sendData(toSend);
        }
    }

    public boolean isSyncSupported(String extraName) {
        boolean isSyncSupported = false;
        // Reads the TV info fresh rather than the cached device, so it also works before
        // initialize.
        TVINFO tvInfo = SmartViewShare.getInstance().getTvInfo();
        if (tvInfo == null) {
            return isSyncSupported;
        }
        int modelYear = tvInfo.m_nModelYear;
        // Only year 7 and later TVs with a MultiScreen service are asked; every other case reports
        // false.
        if (modelYear >= 7 && MultiScreenController.getInstance().getService() != null) {
            isSyncSupported = MultiScreenController.getInstance().getService()
                    .isSupport(extraName);
        }
        return isSyncSupported;
    }

    @Override
    public void sendRemoteCommand(int commandKey, String operationType) {
        if (mBaseRemoteControl != null) {
            mBaseRemoteControl.sendRemoteCommand(commandKey, operationType);
        }
    }

    @Override
    public RemoteControl getRemoteControl() {
        // Null when uninitialized, and also for backends that keep the base default.
        return mBaseRemoteControl != null ? mBaseRemoteControl.getRemoteControl() : null;
    }

    @Override
    public void sendVoice(byte[] voiceBytes) {
        if (mBaseRemoteControl != null) {
            mBaseRemoteControl.sendVoice(voiceBytes);
        }
    }

    @Override
    public void sendMouseClick(RemoteControl.ClickType clickType) {
        if (mBaseRemoteControl != null) {
            mBaseRemoteControl.sendMouseClick(clickType);
        }
    }

    @Override
    public void sendMouseMove(int targetX, int targetY) {
        if (mBaseRemoteControl != null) {
            mBaseRemoteControl.sendMouseMove(targetX, targetY);
        }
    }

    @Override
    public void setRemoteChannelListener(IRemoteChannelListener remoteChannelListener) {
        if (mBaseRemoteControl != null) {
            mBaseRemoteControl.setRemoteChannelListener(remoteChannelListener);
        }
    }
}
