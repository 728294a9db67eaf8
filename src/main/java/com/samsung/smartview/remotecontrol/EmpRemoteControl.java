/*
 * Drives mid-generation TVs through the bound SmartViewService. The constructor starts an
 * asynchronous bind, and nothing can be sent until the connection callback stores the REST event
 * sender. Text and key commands become events queued on one worker thread, which sends each event
 * and then sleeps 50 ms, keeping both order and spacing. Events from the service reach the
 * caller's listener through an inner relay listener that the connection subscribes and
 * unsubscribes.
 */
package com.samsung.smartview.remotecontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Base64;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.service.SmartViewService;
import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlEventHelper;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.CommandInfo;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.RCKey;
import com.samsung.smartviewshare.R;

import java.text.Normalizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmpRemoteControl extends BaseRemoteControl {

    private static final String CLASS_NAME = EmpRemoteControl.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(EmpRemoteControl.class.getName());
    /**
     * Wire code sent in place of the key named KEY_EXTRA.
     */
    private static final String KEY_EXTRA = "253";
    private static final int SEND_EVENT_DELAY = 50;
    private SmartViewService mService;

    private EventSender mEventSender;
    /**
     * One worker thread, so queued events go out in submission order and never overlap.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private IRemoteEventListener mListener;
    /**
     * Stable relay object handed to the service, so the same instance can be unsubscribed on
     * disconnect while events still reach mListener.
     */
    private IRemoteEventListener mEventListener = new IRemoteEventListener() {

        @Override
        public void onRemoteEvent(RemoteEvents remoteEvent, Object object, RemoteControl.InputType inputType) {
            if (mListener != null) {
                mListener.onRemoteEvent(remoteEvent, object, inputType);
            }
        }
    };


    EmpRemoteControl(IRemoteEventListener remoteEventListener) {
        mListener = remoteEventListener;
        Context context = SmartViewShare.getInstance().getContext();
        // The bind returns at once. Until onServiceConnected runs, mEventSender is null and every
        // send below is skipped.
        context.bindService(new Intent(context, SmartViewService.class), new RestEmpServiceConnection(),
                Context.BIND_IMPORTANT);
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

        // Text is sent only while the cached keyboard state says the TV keyboard is shown;
        // otherwise the call does nothing.
        if (parsedText != null && mEventSender != null && mEventSender.getAppCache().getCachedKeyBoardParams().isKeyBoardDisplayed()) {
            // The payload is the Base64 of the filtered text's default-charset bytes.
            // Base64.DEFAULT breaks long output into lines, so the newlines are removed to keep
            // the payload on one line.
            sendEvent(RemoteControlEventHelper.createSendKeyStringEvent(Base64.encodeToString(parsedText.getBytes(), Base64.DEFAULT).replaceAll("\n", "")),
                    SEND_EVENT_DELAY);
            // Queued after the string, so the single worker sends the input end at least 50 ms
            // after the text.
            sendEvent(RemoteControlEventHelper.createSendInputEndEvent(), SEND_EVENT_DELAY);
        }
    }

    @Override
    public void sendRemoteCommand(int commandKey, String operationType) {
        KeyOperation operation = null;
        if (operationType.equalsIgnoreCase(RemoteOperationType.CLICK.getName())) {
            operation = KeyOperation.CLICK;
            // Arrow keys are upgraded from click to press, as AppCoreRemoteControl does with type
            // 2.
            if (commandKey == R.id.rc_left || commandKey == R.id.rc_up || commandKey == R.id.rc_right || commandKey == R.id.rc_down) {
                operation = KeyOperation.PRESS;
            }
        } else if (operationType.equalsIgnoreCase(RemoteOperationType.PRESS.getName())) {
            operation = KeyOperation.PRESS;
        } else if (operationType.equalsIgnoreCase(RemoteOperationType.RELEASE.getName())) {
            operation = KeyOperation.RELEASE;
        }
        // An unrecognized operation string leaves operation null, so nothing is sent. An id with
        // no key yields null and is dropped in sendRemoteControlKey.
        if (operation != null) {
            sendRemoteControlKey(CommandInfo.getKeyById(commandKey), operation, SEND_EVENT_DELAY);
        }
    }

    private void sendEvent(final Event event, final int delay) {
        logger.entering(CLASS_NAME, "sendEvent");
        mExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                logger.entering(CLASS_NAME, "run");
                // Checked when the task runs, not when it is queued, so a disconnect in between
                // drops the event.
                if (mEventSender != null) {
                    mEventSender.send(event);
                    try {
                        // The sleep holds the only worker, so the next event waits at least delay
                        // ms after this send.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.getMessage();
                    }
                }
                logger.exiting(CLASS_NAME, "run");
            }
        });
        logger.exiting(CLASS_NAME, "sendEvent");
    }

    private void sendRemoteControlKey(RCKey key, KeyOperation keyOperation, int delay) {
        if (mEventSender != null && key != null) {
            logger.entering(CLASS_NAME, "sendRemoteControlKey " + key);
            Event event;
            // Keys are matched by their string name. KEY_EXTRA is replaced by the numeric code,
            // and every other key is sent under its own name.
            if (key.toString().equals("KEY_EXTRA")) {
                event = RemoteControlEventHelper.createSendRemoteKeyEvent(KEY_EXTRA, keyOperation, false);
            } else {
                event = RemoteControlEventHelper.createSendRemoteKeyEvent(key.toString(), keyOperation, false);
            }
            sendEvent(event, delay);
        }
    }

    private class RestEmpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Stores the service, subscribes the relay listener, then takes the REST sender; from
            // here on, sends go through.
            mService = ((SmartViewService.MyBinder) service).getService();
            mService.subscribeListener(mEventListener);
            mEventSender = mService.getRestEmpService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mService may be null if no connection was made. The sender is also cleared, so
            // queued tasks and new calls skip sending.
            if (mService != null) {
                mService.unSubscribeListener(mEventListener);
            }
            mEventSender = null;
            mService = null;
        }
    }
}
