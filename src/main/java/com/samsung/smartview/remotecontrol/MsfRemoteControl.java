/*
 * Drives newer TVs through the MSF TV service, taken from SmartViewShare at construction and
 * subscribed with a relay listener so that service events reach the caller. Text and key events
 * are queued on a one-thread executor that sends each event and then waits 50 ms. Mouse input goes
 * straight to the sender on the calling thread. Voice and channel listeners go to
 * MultiScreenController. Unlike EmpRemoteControl, text is sent raw with no input-end event, and
 * arrow clicks stay clicks.
 */
package com.samsung.smartview.remotecontrol;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlEventHelper;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.CommandInfo;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.RCKey;

import java.text.Normalizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsfRemoteControl extends BaseRemoteControl {

    private static final String CLASS_NAME = MsfRemoteControl.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(MsfRemoteControl.class.getName());

    private static final int SEND_EVENT_DELAY = 50;

    /**
     * A pool of one thread: queued events keep their order and are spaced by the sleep in
     * sendEvent.
     */
    private final ExecutorService sendEventExecutor = Executors.newFixedThreadPool(1);

    private EventSender mEventSender;

    private IRemoteEventListener mListener;
    /**
     * Relay listener subscribed to the sender in the constructor; it forwards each event to
     * mListener when one is set.
     */
    private IRemoteEventListener mEventListener = new IRemoteEventListener() {

        @Override
        public void onRemoteEvent(RemoteEvents remoteEvent, Object object, RemoteControl.InputType inputType) {
            if (mListener != null) {
                mListener.onRemoteEvent(remoteEvent, object, inputType);
            }
        }
    };
    private MultiScreenController.ChannelListener mChannelListener;

    MsfRemoteControl(IRemoteEventListener remoteEventListener) {
        mListener = remoteEventListener;
        // The sender is fetched once here, and this instance keeps using that object for its
        // lifetime.
        mEventSender = SmartViewShare.getInstance().getMSF2016TVService();
        mEventSender.subscribeListener(mEventListener);
    }

    @Override
    public void sendData(String toSend) {
        String parsedText;

        String normalizedText = Normalizer.normalize(toSend, Normalizer.Form.NFKC);
        Pattern emojiPattern = Pattern.compile("[\uD83D\uDC00-\uD83D\uDE4F]|"
                + "[\uD83C\uDF00-\uD83C\uDFFF]|"
                + "[\uD83D\uDE80-\uD83D\uDEFF]|"
                + "\\u2B07|\\u2B06|\\u2B05|\\u2934|\\u2935|\\u263A", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher emojiMatcher = emojiPattern.matcher(normalizedText);
        parsedText = emojiMatcher.replaceAll("");
        // Sent only while the cached keyboard state reports the TV keyboard as shown; otherwise
        // the text is dropped.
        if (parsedText != null && mEventSender != null && mEventSender.getAppCache().getCachedKeyBoardParams().isKeyBoardDisplayed()) {
            // Plain filtered text is sent, with no Base64 and no following input-end event.
            sendEvent(RemoteControlEventHelper.createSendKeyStringEvent(parsedText), SEND_EVENT_DELAY);
        }
    }

    @Override
    public void sendRemoteCommand(int commandKey, String operationType) {
        KeyOperation operation = null;
        // There is no arrow-key case here, so a click on an arrow goes out as CLICK. An unmatched
        // string leaves operation null, and nothing is sent.
        if (operationType.equalsIgnoreCase(RemoteOperationType.CLICK.getName())) {
            operation = KeyOperation.CLICK;
        } else if (operationType.equalsIgnoreCase(RemoteOperationType.PRESS.getName())) {
            operation = KeyOperation.PRESS;
        } else if (operationType.equalsIgnoreCase(RemoteOperationType.RELEASE.getName())) {
            operation = KeyOperation.RELEASE;
        }
        if (operation != null) {
            sendRemoteControlKey(CommandInfo.getKeyById(commandKey), operation, SEND_EVENT_DELAY);
        }
    }

    @Override
    public RemoteControl getRemoteControl() {
        return MultiScreenController.getInstance().getRemoteControl();
    }

    @Override
    public void sendVoice(byte[] voiceBytes) {
        // Voice goes through MultiScreenController's remote control, not the event queue, so it is
        // neither spaced nor ordered with key events.
        getRemoteControl().sendVoice(voiceBytes);
    }

    @Override
    public void sendMouseClick(RemoteControl.ClickType clickType) {
        // Mouse input bypasses the executor and is sent at once on the caller's thread.
        mEventSender.sendMouseClick(clickType);
    }

    @Override
    public void sendMouseMove(int targetX, int targetY) {
        mEventSender.sendMouseMove(targetX, targetY);
    }

    @Override
    public void setRemoteChannelListener(IRemoteChannelListener listener) {
        MultiScreenController.getInstance().setRemoteControlChannelListener(listener);
    }

    private void sendEvent(final Event event, final int delay) {
        sendEventExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Checked at run time, so queued events are dropped if the sender has become null.
                if (mEventSender != null) {
                    mEventSender.send(event);
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.getMessage();
                    }
                }
            }
        });
    }

    private void sendRemoteControlKey(RCKey key, KeyOperation keyOperation, int delay) {
        if (mEventSender != null && key != null) {
            logger.entering(CLASS_NAME, "sendRemoteControlKey " + key);
            Event event;
            // KEY_CONTENTS is sent as KEY_HOME, and every other key under its own name.
            if (key.toString().equals("KEY_CONTENTS")) {
                event = RemoteControlEventHelper.createSendRemoteKeyEvent("KEY_HOME", keyOperation, false);
            } else {
                event = RemoteControlEventHelper.createSendRemoteKeyEvent(key.toString(), keyOperation, false);
            }
            sendEvent(event, delay);
        }
    }
}
