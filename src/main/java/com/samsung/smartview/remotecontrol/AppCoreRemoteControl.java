/*
 * Drives older TVs through the shared AppCoreManager. The constructor prepares the manager's
 * sending thread and subscribes a listener, and release removes that listener again. Incoming core
 * events are translated into keyboard RemoteEvents for the caller's listener. Outgoing text is
 * normalized and filtered, then sent followed by an input-end call. Button presses become remocon
 * codes with a numeric action type.
 */
package com.samsung.smartview.remotecontrol;

import com.samsung.smartview.AppCoreEventListener;
import com.samsung.smartview.AppCoreManager;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.CommandInfo;
import com.samsung.smartviewshare.R;
import com.sec.android.app.qwertyremocon.rccore.REMOCONCODE;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppCoreRemoteControl extends BaseRemoteControl {
    private AppCoreManager mAppCoreManager;
    private IRemoteEventListener mListener;
    /**
     * Only the three keyboard status messages are forwarded; any other event leaves event null and
     * is dropped. The raw parameter is passed through with a null input type.
     */
    private AppCoreEventListener mEventListener = new AppCoreEventListener() {

        @Override
        public void onEvent(int eventType, Object parameter) {
            RemoteEvents event = null;
            TvRemoconEventListener.RCEventID id = TvRemoconEventListener.RCEventID.getMSG(eventType);
            switch (id) {
                case MSG_TV_STATUS_REMOCON:
                    event = RemoteEvents.HIDE_KEYBOARD;
                    break;
                case MSG_TV_STATUS_KEYBOARD:
                    event = RemoteEvents.SHOW_KEYBOARD;
                    break;
                case MSG_KEYBOARD_SYNC:
                    event = RemoteEvents.SYNC_KEYBOARD;
                    break;
            }
            if (event != null && mListener != null) {
                mListener.onRemoteEvent(event, parameter, null);
            }
        }

    };

    AppCoreRemoteControl(IRemoteEventListener remoteEventListener) {
        mListener = remoteEventListener;
        mAppCoreManager = SmartViewShare.getInstance().getAppcoreManager();
        mAppCoreManager.prepareSendingThread();
        mAppCoreManager.getAppCoreEventProvider().subscribeAppCoreEventListener(mEventListener);
    }

    @Override
    public void release() {
        // Undoes only the subscription made in the constructor; nothing here touches the sending
        // thread prepared there.
        mAppCoreManager.getAppCoreEventProvider().unSubscribeAppCoreEventListener(mEventListener);
    }

    @Override
    public void sendData(String toSend) {
        String parsedText;
        // NFKC first folds compatibility forms, for example a full-width A becomes a plain A, so
        // the filter below matches the canonical characters.
        String normalizedText = Normalizer.normalize(toSend, Normalizer.Form.NFKC);
        Pattern emojiPattern = Pattern.compile("[\uD83D\uDC00-\uD83D\uDE4F]|"
                + "[\uD83C\uDF00-\uD83C\uDFFF]|"
                + "[\uD83D\uDE80-\uD83D\uDEFF]|"
                + "\\u2B07|\\u2B06|\\u2B05|\\u2934|\\u2935|\\u263A", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher emojiMatcher = emojiPattern.matcher(normalizedText);
        // Every match of the fixed pattern is removed. Text with no match passes through
        // unchanged, and an empty result is still sent.
        parsedText = emojiMatcher.replaceAll("");
        if (parsedText != null) {
            mAppCoreManager.sendData(parsedText);
            // Issued after every text send, including an empty one.
            mAppCoreManager.sendKeyInputEnd();
        }
    }

    @Override
    public void sendRemoteCommand(int commandKey, String operationType) {
        // 0 = single click, 2 = press / move, 3 = release
        int commandType = 0;
        // An operation string that matches none of the three names leaves type 0, so it is sent as
        // a single click.
        if (operationType.equalsIgnoreCase(RemoteOperationType.CLICK.getName())) {
            commandType = 0;
            // Arrow keys are sent as press even on a click, so a click on rc_left gives type 2
            // rather than 0.
            if (commandKey == R.id.rc_left || commandKey == R.id.rc_up || commandKey == R.id.rc_right || commandKey == R.id.rc_down) {
                commandType = 2;
            }
        } else if (operationType.equalsIgnoreCase(RemoteOperationType.PRESS.getName())) {
            commandType = 2;
        } else if (operationType.equalsIgnoreCase(RemoteOperationType.RELEASE.getName())) {
            commandType = 3;
        }
        // The id is looked up with 0 as the second argument. A null result means the id has no
        // remocon code, and nothing is sent.
        REMOCONCODE remoteCode = (REMOCONCODE) CommandInfo.get(commandKey, 0);
        if (remoteCode != null) {
            mAppCoreManager.sendRemocon(remoteCode, commandType);
        }
    }
}
