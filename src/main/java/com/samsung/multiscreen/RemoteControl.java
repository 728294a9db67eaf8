/*
 * Connects a client to a remote-control message channel on a service and drives it in both
 * directions. connect(attributes, callback) opens the Channel, registers event listeners, and then
 * fetches the initial touch and keyboard state over HTTP before it reports readiness. The send
 * methods build property maps for key, mouse and text commands and publish them through the shared
 * Channel, each gated on isConnected() or a state flag. Incoming events pass through one inner
 * listener, which updates the touch, keyboard and input-session fields and forwards each change to
 * the app's OnRemoteControlListener.
 */
package com.samsung.multiscreen;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.samsung.multiscreen.util.HttpUtil;
import com.samsung.multiscreen.util.RunUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows communication with remote TV processes using the remote control channel.
 */
public class RemoteControl {
    /**
     * Method name under which sendRemoteKey, sendMouseMove, sendMouseClick, sendInputString and
     * sendInputEnd publish their property maps. It is package-visible, unlike the keys below.
     */
    final static String METHOD_REMOTECONTROL = "ms.remote.control";
    /**
     * Channel name passed to the Channel constructor together with the service URI.
     */
    private final static String CHANNEL_NAME = "samsung.remote.control";
    /**
     * Keys of the property maps published under METHOD_REMOTECONTROL, so the receiving side reads
     * these exact strings.
     */
    private final static String PROPERTY_TYPEOFREMOTE = "TypeOfRemote";
    private final static String PROPERTY_OPTION = "Option";
    private final static String PROPERTY_POSITION = "Position";
    private final static String PROPERTY_CMD = "Cmd";
    private final static String PROPERTY_DATAOFCMD = "DataOfCmd";
    private final static String PROPERTY_TIME = "Time";
    private final static String PROPERTY_X = "x";
    private final static String PROPERTY_Y = "y";
    /**
     * Values placed under TypeOfRemote or Cmd to select the command the remote side runs.
     */
    private final static String CMD_SENDINPUTSTRING = "SendInputString";
    private final static String CMD_SENDINPUTEND = "SendInputEnd";
    private final static String CMD_SENDREMOTEKEY = "SendRemoteKey";
    private final static String CMD_PROCESSMOUSEDEVICE = "ProcessMouseDevice";
    private final static String CMD_MOVE = "Move";
    /**
     * Sent as DataOfCmd next to Base64 text, so the receiver knows how Cmd is encoded.
     */
    private final static String ENCODING_METHOD = "base64";
    /**
     * Compared with the keyboard-shown event data: only this value selects InputType.Default.
     */
    private final static String INPUTTYPE_INPUT = "input";
    private final static String INPUTTYPE_PASSWORD = "password";
    private final static String INPUTTYPE_END = "end";
    private final static String INPUTTYPE_DEFAULT = "default";
    /**
     * Path segment of the HTTP GET that getRemoteControlInfo sends to read the initial state.
     */
    private static final String REMOTECONTROL_HTTPREQUEST = "remoteControl";
    /**
     * Keys read from the JSON map returned by that GET; each value is cast to String.
     */
    private static final String REMOTECONTROL_HTTP_IMESTATUSPARAM = "imeStatus";
    private static final String REMOTECONTROL_HTTP_IMETEXTPARAM = "imeText";
    private static final String REMOTECONTROL_HTTP_TOUCHENABLEPARAM = "touchEnable";
    /**
     * Only "enable" sets isTouchEnabled to true; any other value leaves the field as it was.
     */
    private static final String REMOTECONTROL_HTTP_TOUCHENABLEPARAM_ENABLE = "enable";
    private static final String REMOTECONTROL_HTTP_TOUCHENABLEPARAM_DISABLE = "disable";
    /**
     * Method name used by sendVoice when it publishes length-prefixed audio bytes.
     */
    public static final String VOICE_METHOD = "ms.voice.control";
    public static final String VOICE_DATA_EVENT = "ms.sendVoiceData";
    /** {@value #REMOTECONTROL_TIMEOUT_ERROR}. */
    public static final String REMOTECONTROL_TIMEOUT_ERROR = "Timeout";
    /**
     * default time interval for mouse move events to be sent if
     * {@link #MouseMoveEventsInterval} is not explicitly set
     */
    private static final int MOUSE_MOVE_EVENTS_MIN_INTERVAL = 0;
    /** {@value #REMOTECONTROL_ACCESS_DENIED_ERROR}. */
    public static final String REMOTECONTROL_ACCESS_DENIED_ERROR = "Access denied";
    /** Status of the voice app on the TV. */
    public enum VoiceAppStatus {
        /**
         * onVoiceAppChange receives the ordinal of these constants (Hide 0, Recording 1,
         * Processing 2, Inactive 3), so reordering them changes the ints listeners get.
         */
        Hide,
        Recording,
        Processing,
        Inactive
    }
    /**
     * Listener that will be notified when the client is connected to the
     * remote control channel.
     */
    public interface OnRemoteControlListener {
        /**
         * The client is ready to interact with the remote control channel
         *
         * @param successful true if ready false otherwise
         */
        public void onReady(boolean successful);
        /**
         * Receives the current IMEInputType and the length field of the keyboard-shown message.
         */
        public void onKeyboardShow(InputType inputType, int length);
        public void onKeyboardHide();
        /**
         * text is the Base64-decoded keyboard text; position is the length field of the update
         * message.
         */
        public void onKeyboardSync(String text, int position);
        public void onTouchEnabled(boolean enabled);
        /**
         * status is a VoiceAppStatus ordinal, not the enum itself.
         */
        public void onVoiceAppChange(int status);
        /**
         * Fired when a text-received broadcast arrives while this client has not begun its own
         * input session.
         */
        public void onTextInputInitiated();
    }
    public enum InputType {
        /**
         * Keyboard open in default state
         */
        Default,
        /**
         * keyboard open in PIN state
         */
        Password
    }

    /**
     * sendInputString drops any string equal to this constant instead of publishing it.
     */
    private final static String PASSWORD_MASK = "TV_PLUGIN_PA$$WORD";
    /**
     * Every event from here to VOICE_APP_STANDBY_EVENT is registered only after the channel
     * connects successfully.
     */
    static final String KEYBOARD_SHOWN_EVENT = "ms.remote.imeStart";
    static final String KEYBOARD_UPDATE_EVENT = "ms.remote.imeUpdate";
    /**
     * Published once by sendInputString at the start of an input session and also listened for, so
     * other clients learn that text entry has begun.
     */
    private static final String KEYBOARD_TXT_RCVD_EVENT = "custom.remote.textReceived";
    private final static String KEYBOARD_CLOSED_EVENT = "ms.remote.imeEnd";
    private final static String KEYBOARD_TOUCHENABLE_EVENT = "ms.remote.touchEnable";
    private final static String KEYBOARD_TOUCHDISABLE_EVENT = "ms.remote.touchDisable";
    public static final String VOICE_APP_HIDE_EVENT = "ms.voiceApp.hide";
    public static final String VOICE_APP_RECORDING_EVENT = "ms.voiceApp.recording";
    public static final String VOICE_APP_PROCESSING_EVENT = "ms.voiceApp.processing";
    public static final String VOICE_APP_STANDBY_EVENT = "ms.voiceApp.standby";
    /**
     * These two are registered before channel.connect so that an error raised during connection
     * still reaches connectCallback.
     */
    private static final String REMOTECONTROL_TIMEOUT_EVENT = "ms.channel.timeOut";
    private static final String REMOTECONTROL_ACCESS_DENIED = "ms.channel.unauthorized";
    private static final String TAG = "RemoteControl";
    /**
     * Supplies the host for the HTTP info request and the voice support flag.
     */
    private Service service;
    /**
     * Created in the constructor and owned by this object; every publish, connect and listener
     * call goes through it.
     */
    private Channel channel;

    public boolean isTouchEnabled() {
        return isTouchEnabled;
    }

    public boolean isIMEActive() {
        return isIMEActive;
    }

    public InputType getIMEInputType() {
        return IMEInputType;
    }

    public String getIMEText() {
        return IMEText;
    }


    public boolean isVoiceSupported() {
        return isVoiceSupported;
    }

    /**
     * Interval in milliseconds; 0 or any negative value turns throttling off, because
     * sendMouseMove only delays when it is above 0.
     */
    public int getMouseMoveEventsInterval() {
        return MouseMoveEventsInterval;
    }

    /**
     * No check is made here, so a negative value acts like 0.
     */
    public void setMouseMoveEventsInterval(int MouseMoveEventsInterval) {
        this.MouseMoveEventsInterval = MouseMoveEventsInterval;
    }
    /**
     * Called on the UI thread only after both the channel connect and the info fetch succeed, not
     * when the raw channel opens.
     */
    private Channel.OnConnectListener onConnectListener;

    public void setOnRemoteControlListener(OnRemoteControlListener onRemoteControlListener) {
        this.onRemoteControlListener = onRemoteControlListener;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Also forwards the flag to the channel, so both layers log together.
     */
    public void setDebug(boolean debugmode) {
        debug = debugmode;
        channel.setDebug(debugmode);
    }

    /**
     * Operation applied to a remote key.
     */
    public enum KeyOperation {
        Click, Press, Release
    }

    public enum ClickType {
        LeftClick, RightClick
    }

    /**
     * Mutable accumulator for a mouse move that has been scheduled but not yet published.
     */
    private class CoordinatesDelta {
        CoordinatesDelta(int x_, int y_) {
            x = x_;
            y = y_;
        }
        int x;
        int y;
    }
    /**
     * Non-null exactly while a move send is pending; later moves add into it instead of scheduling
     * another send.
     */
    private CoordinatesDelta currentMoveDelta = null;
    private boolean isTouchEnabled = false;
    private boolean isIMEActive = false;
    private InputType IMEInputType = InputType.Default;
    private String IMEText = null;
    /**
     * Starts at 0, so the first move finds a large gap and is never delayed.
     */
    private long timeOfLastMoveEvent = 0;
    /**
     * Marks that this client has started an input session; the first non-empty sendInputString
     * sets it, and input end, keyboard shown and keyboard closed clear it.
     */
    private Boolean isFirstToSendInputString = false;
    /**
     * Decided once in the constructor from the service's support flag and never refreshed.
     */
    private boolean isVoiceSupported = false;

    /**
     * time interval (in milliseconds) for mouse move events to be sent
     */
    private int MouseMoveEventsInterval = MOUSE_MOVE_EVENTS_MIN_INTERVAL;
    private OnRemoteControlListener onRemoteControlListener;
    private Result<Client> connectCallback;
    /**
     * One listener instance serves every registered event and dispatches on the event name.
     */
    private OnRCChannelMessageListener OnRCChannelMessageListener = new OnRCChannelMessageListener();

    /**
     * Creates the channel but does not connect it; connect must be called before any send has an
     * effect.
     */
    RemoteControl(Service service, Uri uri) {
        this.service = service;
        channel = new Channel(service, uri, CHANNEL_NAME);
        if (channel != null) {
            // Voice support is read from the service once, at construction.
            isVoiceSupported = service.isSupport("remote_voiceControl");
        }
    }

    private boolean debug = false;

    /**
     * Stores connectCallback for later error events, registers the timeout and access-denied
     * listeners, then connects. On success it registers the remaining listeners and fetches the
     * remote state over HTTP; connectCallback.onSuccess fires only after that fetch succeeds. If
     * the fetch fails, onReady(false) is called directly and connectCallback is not told.
     */
    public void connect(Map<String, String> attributes, Result<Client> connectCallback) {
        this.connectCallback = connectCallback;
        channel.addOnMessageListener(REMOTECONTROL_TIMEOUT_EVENT, OnRCChannelMessageListener);
        channel.addOnMessageListener(REMOTECONTROL_ACCESS_DENIED, OnRCChannelMessageListener);
        Result<Client> callback = new Result<Client>() {
            @Override
            public void onSuccess(final Client client) {
                if (isDebug()) {
                    Log.d(TAG, " remote control connect : onSuccess ");
                }
                // Registering here rather than before connect means keyboard, touch and voice
                // events are only delivered once the channel is open.
                channel.addOnMessageListener(KEYBOARD_CLOSED_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(KEYBOARD_SHOWN_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(KEYBOARD_UPDATE_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(KEYBOARD_TOUCHENABLE_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(KEYBOARD_TOUCHDISABLE_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(VOICE_APP_HIDE_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(VOICE_APP_RECORDING_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(VOICE_APP_PROCESSING_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(VOICE_APP_STANDBY_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(KEYBOARD_TXT_RCVD_EVENT, OnRCChannelMessageListener);

                Result<Map<String, Object>> r = new Result<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        if (isDebug()) {
                            Log.d(TAG, " remote control get touch enable/disable and ime status info success: " + result);
                        }
                        // Values are cast to String, so a non-string JSON value would throw a
                        // ClassCastException here.
                        String isEnabled = (String) result.get(REMOTECONTROL_HTTP_TOUCHENABLEPARAM);
                        if (isEnabled != null) {
                            if (isEnabled.equals(REMOTECONTROL_HTTP_TOUCHENABLEPARAM_ENABLE)) {
                                isTouchEnabled = true;
                            }
                        }
                        String imeStatus = (String) result.get(REMOTECONTROL_HTTP_IMESTATUSPARAM);
                        if (imeStatus != null) {
                            // "input" maps to Default and "password" to Password; any other status
                            // leaves isIMEActive and IMEInputType unchanged.
                            if (imeStatus.equals("input") || imeStatus.equals("password")) {
                                isIMEActive = true;
                                if (imeStatus.equals("input")) {
                                    IMEInputType = InputType.Default;
                                } else {
                                    IMEInputType = InputType.Password;
                                }
                            }
                        }
                        String imeText = (String) result.get(REMOTECONTROL_HTTP_IMETEXTPARAM);
                        if (imeText != null) {
                            // The text arrives as Base64 and is decoded with the platform default
                            // charset, for example "aGk=" becomes "hi".
                            IMEText = new String(Base64.decode(imeText.getBytes(), Base64.DEFAULT));

                        } else {
                            IMEText = null;
                        }
                        // onReady is posted to the UI thread, while connectCallback below runs
                        // directly on the thread that delivers the HTTP result.
                        RunUtil.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (onRemoteControlListener != null) {
                                    onRemoteControlListener.onReady(true);
                                }
                            }
                        });
                        if (null != connectCallback) {
                            connectCallback.onSuccess(client);
                        }
                        RunUtil.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (onConnectListener != null) {
                                    onConnectListener.onConnect(client);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Error error) {
                        if (isDebug()) {
                            Log.d(TAG, " remote control get touch enable/disable and ime status info error: " + error.toString());
                        }
                        // Called on the thread that delivers the HTTP error, not posted to the UI
                        // thread.
                        if (onRemoteControlListener != null) {
                            onRemoteControlListener.onReady(false);
                        }
                    }
                };
                // Starts the HTTP GET; readiness waits until the result callback above runs.
                getRemoteControlInfo(r);

            }

            @Override
            public void onError(Error error) {
                if (isDebug()) {
                    Log.d(TAG, " remote control connect : onError " + error.toString());
                }
                // A channel connect failure only reaches connectCallback; onReady is not called on
                // this path.
                if (connectCallback != null) {
                    connectCallback.onError(error);
                }
            }
        };
        // The timeout and access-denied listeners are already in place before this call.
        channel.connect(attributes, callback);
    }

    public void setOnConnectListener(Channel.OnConnectListener onConnectListener) {
        this.onConnectListener = onConnectListener;
    }

    /**
     * getRemoteControlInfo reads this mode to choose https on port 8002 and to append the token.
     */
    public void setSecurityMode(boolean securityMode, String token) {
        channel.setSecurityMode(securityMode, token);
    }

    public boolean isSecurityMode() {
        return channel.isSecurityMode();
    }

    public String getToken() {
        return channel.getToken();
    }

    public void setOnDisconnectListener(Channel.OnDisconnectListener onDisconnectListener) {
        channel.setOnDisconnectListener(onDisconnectListener);
    }


    public void setOnClientConnectListener(Channel.OnClientConnectListener onClientConnectListener) {
        channel.setOnClientConnectListener(onClientConnectListener);
    }


    public void setOnClientDisconnectListener(Channel.OnClientDisconnectListener onClientDisconnectListener) {
        channel.setOnClientDisconnectListener(onClientDisconnectListener);
    }


    @Deprecated
    public void setOnReadyListener(Channel.OnReadyListener OnReadyListener) {
        channel.setOnReadyListener(OnReadyListener);
    }


    public void setOnErrorListener(Channel.OnErrorListener onErrorListener) {
        channel.setOnErrorListener(onErrorListener);
    }

    /**
     * Removes all listeners.
     */
    public void removeAllListeners() {
        // Clears the connect listener and the channel's listeners but keeps
        // onRemoteControlListener set.
        this.onConnectListener = null;
        channel.removeAllListeners();
    }


    /**
     * Attempts to connect to the channel.
     */
    public void connect() {
        // Opens only the channel: no event listeners are registered and no info fetch runs, so the
        // keyboard and touch flags are not filled in and onReady is never called.
        channel.connect(null);
    }

    public void disconnect() {
        // Unlike the callback version, this leaves the channel's message listeners registered.
        channel.disconnect(null);
    }

    public void disconnect(Result<Client> disconnectCallback) {
        Result<Client> callback = new Result<Client>() {
            @Override
            public void onSuccess(Client client) {
                if (isDebug()) {
                    Log.d(TAG, " remote control connect : onSuccess ");
                }
                // The caller is notified before the channel's message listeners are removed.
                if (disconnectCallback != null) {
                    disconnectCallback.onSuccess(client);
                }
                channel.removeOnMessageListeners();
            }

            @Override
            public void onError(Error error) {
                Log.d(TAG, " remote control disconnect : onError " + error.toString());
                if (disconnectCallback != null) {
                    disconnectCallback.onError(error);
                }
            }
        };
        channel.disconnect(callback);
    }

    public boolean isConnected() {
        return channel.isConnected();
    }
    /**
     * Publishes the payload with a 4-byte length prefix; a null or empty payload sends nothing. No
     * connection check is made. For a 300-byte payload the prefix is 00 00 01 2C and 304 bytes are
     * published.
     */
    public void sendVoice(final byte[] payload) {
        if (isDebug()) {
            Log.d(TAG, " remote control send voice.");
        }
        if (payload != null) {
            Runnable sendVoiceAction = new Runnable() {

                @Override
                public void run() {
                    int len = payload.length;
                    if (len > 0) {
                        // 4-byte big-endian length prefix followed by the payload
                        byte[] b = new byte[] {
                                (byte) (len >> 24),
                                (byte) (len >> 16),
                                (byte) (len >> 8),
                                (byte) len
                        };
                        byte[] finalPayload = new byte[b.length + payload.length];
                        System.arraycopy(b, 0, finalPayload, 0, b.length);
                        System.arraycopy(payload, 0, finalPayload, b.length, payload.length);

                        channel.publish(VOICE_METHOD, "", finalPayload);
                    }
                }
            };

            // Runs at once on the caller's thread rather than being posted.
            sendVoiceAction.run();
        }
    }

    /**
     * x and y are relative moves that get throttled by MouseMoveEventsInterval. With an interval
     * of 50 and a last send at t=1000, a move (3,4) at t=1020 is scheduled 50 ms later; a move
     * (1,-2) at t=1030 adds to it, so (4,2) is published as one event. With interval 0 the send is
     * posted at once, but moves that arrive before it runs are still merged.
     */
    public void sendMouseMove(final int x, final int y) {
        if (isDebug()) {
            Log.d(TAG, " remote control send move event time " + System.currentTimeMillis() + " is touch enabled  " + isTouchEnabled );
        }
        if (isConnected() || isTouchEnabled) {
            final Runnable sendMoveAction = new Runnable() {

                @Override
                public void run() {
                    if (isDebug()) {
                        Log.d(TAG, " remote control send device move event: x " + x + " y " + y + " in time: " + System.currentTimeMillis());
                    }
                    Map<String, Object> properties = new HashMap<String, Object>();
                    properties.put(RemoteControl.PROPERTY_TYPEOFREMOTE, RemoteControl.CMD_PROCESSMOUSEDEVICE);
                    Map<String, Object> positions = new HashMap<String, Object>();
                    // Reads the accumulated delta at run time, not the x and y captured by this
                    // call.
                    positions.put(RemoteControl.PROPERTY_X, currentMoveDelta.x);
                    positions.put(RemoteControl.PROPERTY_Y, currentMoveDelta.y);
                    // The time is sent as a string of epoch milliseconds.
                    positions.put(RemoteControl.PROPERTY_TIME,
                            "" + System.currentTimeMillis());
                    properties.put(RemoteControl.PROPERTY_POSITION, positions);
                    properties.put(RemoteControl.PROPERTY_CMD, RemoteControl.CMD_MOVE);
                    channel.publish(RemoteControl.METHOD_REMOTECONTROL, "", properties);
                    // Clearing the delta lets the next move schedule a new send; the timestamp
                    // feeds the throttle check below.
                    currentMoveDelta = null;
                    timeOfLastMoveEvent = System.currentTimeMillis();
                }
            };

            // Moves arriving before the pending send are accumulated into the same delta
            if (currentMoveDelta == null) {
                currentMoveDelta = new CoordinatesDelta(x, y);

                long time = System.currentTimeMillis();
                if (MouseMoveEventsInterval > 0 && (time - timeOfLastMoveEvent < MouseMoveEventsInterval)) {
                    // The delay is the whole interval, not just the time left since the last send.
                    RunUtil.runOnUiDelayed(sendMoveAction, MouseMoveEventsInterval);
                } else {
                    RunUtil.runOnUI(sendMoveAction);
                }

            } else {
                currentMoveDelta.x += x;
                currentMoveDelta.y += y;
            }

        }
    }


    /**
     * The enum constant's name, "LeftClick" or "RightClick", is sent as Cmd, so renaming a
     * constant changes the wire value. A null clickType throws a NullPointerException at toString.
     */
    public void sendMouseClick(ClickType clickType) {
        if (isConnected() || isTouchEnabled) {
            if (isDebug()) {
                Log.d(TAG, " remote control send device mouse click event: operation " + clickType.toString());
            }
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put(RemoteControl.PROPERTY_TYPEOFREMOTE, RemoteControl.CMD_PROCESSMOUSEDEVICE);
            properties.put(RemoteControl.PROPERTY_CMD, clickType.toString());
            channel.publish(RemoteControl.METHOD_REMOTECONTROL, "", properties);
        }

    }

    /**
     * Sends a remote key command to the remote control channel.
     *
     * @param remoteKey
     *            The remote key which is to be send
     * @param operation
     *            The operation which is to be used with the remote key
     */
    public void sendRemoteKey(String remoteKey, KeyOperation operation) {
        // Gated on the keyboard flag rather than touch. The KeyOperation name goes in Cmd, the key
        // string in DataOfCmd, and Option is always "false".
        if (isConnected() || isIMEActive) {
            if (isDebug()) {
                Log.d(TAG, " remote control send remote key " + remoteKey + " cmd " + operation.toString());
            }
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put(RemoteControl.PROPERTY_TYPEOFREMOTE, RemoteControl.CMD_SENDREMOTEKEY);
            properties.put(RemoteControl.PROPERTY_CMD, operation.toString());
            properties.put(RemoteControl.PROPERTY_DATAOFCMD, remoteKey);
            properties.put(RemoteControl.PROPERTY_OPTION, "false");
            channel.publish(RemoteControl.METHOD_REMOTECONTROL, "", properties);
        }
    }


    /**
     * Sends a string to be set in the remote keyboard.
     *
     * @param string
     *            The input string which is to be updated in remote keyboard
     */
    public void sendInputString(String string) {
        // The first call of an input session broadcasts the text-received event and sets the
        // session flag, so other clients can react; this client's own flag then suppresses
        // onTextInputInitiated for it. Later calls only publish the encoded text.
        if (isConnected() || isIMEActive) {
            if (!isFirstToSendInputString) {
                // A null or empty string at the start of a session sends nothing and leaves the
                // flag unset.
                if ((string == null) || (string.isEmpty())) { return; }
                isFirstToSendInputString = true;
                channel.publish(KEYBOARD_TXT_RCVD_EVENT, null, "broadcast");
                Log.d(TAG, "broadcasted KEYBOARD_TXT_RCVD_EVENT event");
                Log.d(TAG, "isFirstToSendInputString STATUS: " + isFirstToSendInputString);
            }
            // Once a session has begun, an empty string is still published (it encodes to ""), but
            // null or the mask constant is skipped.
            if (string == null || string.equals(PASSWORD_MASK)) {
                // do nothing
            } else {
                if (isDebug()) {
                    Log.d(TAG, " remote control send string " + string);
                }
                Map<String, Object> properties = new HashMap<String, Object>();
                properties.put(RemoteControl.PROPERTY_TYPEOFREMOTE, RemoteControl.CMD_SENDINPUTSTRING);
                // Bytes use the platform default charset, and NO_WRAP keeps the output on one
                // line, for example "abc" becomes "YWJj".
                String encodedString = Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
                if (isDebug()) {
                    Log.d(TAG, " remote control send encoded string " + encodedString);
                }
                properties.put(RemoteControl.PROPERTY_CMD, encodedString);
                properties.put(RemoteControl.PROPERTY_DATAOFCMD, ENCODING_METHOD);
                channel.publish(RemoteControl.METHOD_REMOTECONTROL, "", properties);

            }
        }
    }

    /**
     * Signifies that input has ended on the remote keyboard.
     */
    public void sendInputEnd() {
        // Clearing the flag makes the next non-empty sendInputString broadcast the text-received
        // event again.
        if (isConnected() || isIMEActive) {
            Log.d(TAG, " remote control send input end ");

            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put(RemoteControl.PROPERTY_TYPEOFREMOTE, RemoteControl.CMD_SENDINPUTEND);
            channel.publish(RemoteControl.METHOD_REMOTECONTROL, "", properties);
            isFirstToSendInputString = false;
            Log.d(TAG, "isFirstToSendInputString STATUS: " + isFirstToSendInputString);
        }
    }

    /**
     * Returns the remote control information.
     *
     * @param result
     *            Contains the information about remote control in a Map.
     */
    private void getRemoteControlInfo(Result<Map<String, Object>> result) {
        Uri uri = service.getUri();
        String requestUri = "http://" + uri.getHost() + ":8001/" + REMOTECONTROL_HTTPREQUEST
                + "/";

        if (isSecurityMode() == true) {
            requestUri = requestUri.replace("http", "https");
            requestUri = requestUri.replace("8001", "8002");
            if (getToken() != null) {
                requestUri = requestUri + "?token=" + getToken();
                requestUri = requestUri.trim();
            }
        }

        // The creator returns the parsed JSON map as is, so callers read raw keys and values.
        AsyncHttpClient.StringCallback httpStringCallback = HttpHelper.createHttpCallback(
                new HttpUtil.ResultCreator<Map<String, Object>>() {
                    @Override
                    public Map<String, Object> createResult(Map<String, Object> input) {
                        return input;
                    }
                }, result);

        // Errors from Uri.parse or from starting the request are reported to result.onError on the
        // calling thread.
        try {
            HttpUtil.executeJSONRequest(Uri.parse(requestUri), "GET", httpStringCallback);
        } catch (Exception e) {
            result.onError(Error.create("Exception while parsing uri : " + e));
        }

        if (isDebug()) {
            // the query holds the access token, so it is left out of the log
            Log.d(TAG, "getRemoteControlInfo request uri: " + requestUri.split("\\?")[0]);
        }
    }

    /**
     * Forwarded to the channel; it applies to channel connects, not to the HTTP info request.
     */
    public void setConnectionTimeout(int timeout) {
        channel.setConnectionTimeout(timeout);
    }

    /**
     * Handles both the session events and the two connection error events for this object.
     */
    private class OnRCChannelMessageListener implements Channel.OnMessageListener {

        @Override
        public void onMessage(final Message message) {
            if (isDebug()) {
                Log.d("OnRemoteControlMessageReceiver", "on message received " + message.getEvent());
            }
            // Keyboard, touch and voice events are processed only while an app listener is set, so
            // the state flags are not updated without one; the access-denied and timeout events
            // below are handled either way.
            if (onRemoteControlListener != null) {
                switch (message.getEvent()) {
                    case KEYBOARD_CLOSED_EVENT:
                        Log.d(TAG, "on message " + KEYBOARD_CLOSED_EVENT);
                        isIMEActive = false;
                        onRemoteControlListener.onKeyboardHide();
                        isFirstToSendInputString = false;
                        Log.d(TAG, "isFirstToSendInputString STATUS: " + isFirstToSendInputString);
                        break;
                    case KEYBOARD_SHOWN_EVENT:
                        String data = (String) message.getData();
                        Log.d(TAG, "on message " + KEYBOARD_SHOWN_EVENT + " input type " + data);
                        // Any data other than "input" selects Password; null keeps the previous
                        // type, and isIMEActive is set either way.
                        if (data != null) {
                            if (data.equals(INPUTTYPE_INPUT)) {
                                IMEInputType = InputType.Default;
                            } else {
                                IMEInputType = InputType.Password;
                            }
                        }
                            isIMEActive = true;
                            int length = message.getLength();
                            onRemoteControlListener.onKeyboardShow(IMEInputType,
                                    length);
                            // Resetting the flag makes the first text sent into the newly shown
                            // keyboard broadcast the text-received event again.
                            isFirstToSendInputString = false;
                            Log.d(TAG, "isFirstToSendInputString STATUS: " + isFirstToSendInputString);
                        break;
                    case KEYBOARD_UPDATE_EVENT:

                        data = (String) message.getData();
                        if (isDebug()) {
                            Log.d(TAG, "on message " + KEYBOARD_UPDATE_EVENT + "; data : " + data);
                        }
                        // The data is expected to be a Base64 string and is decoded with the
                        // platform default charset; the message length is passed as the position.
                        String text = new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
                        if (text == null) {
                            text = "";
                        }
                        int len = message.getLength();
                        onRemoteControlListener.onKeyboardSync(text,
                                len);
                        break;
                    case KEYBOARD_TXT_RCVD_EVENT:
                        Log.d(TAG, "on message " + KEYBOARD_TXT_RCVD_EVENT);
                        Log.d(TAG, "isFirstToSendInputString STATUS: " + isFirstToSendInputString);
                        // Only clients that have not started sending themselves report the start
                        // of text entry.
                        if (!isFirstToSendInputString) {
                            Log.d(TAG, "Received " + KEYBOARD_TXT_RCVD_EVENT);
                            onRemoteControlListener.onTextInputInitiated();
                        }
                        break;
                    case KEYBOARD_TOUCHENABLE_EVENT:
                        if (isDebug()) {
                            Log.d(TAG, "on message " + KEYBOARD_TOUCHENABLE_EVENT);
                        }
                        isTouchEnabled = true;
                        onRemoteControlListener.onTouchEnabled(true);
                        break;
                    case KEYBOARD_TOUCHDISABLE_EVENT:
                        if (isDebug()) {
                            Log.d(TAG, "on message " + KEYBOARD_TOUCHDISABLE_EVENT);
                        }
                        isTouchEnabled = false;
                        onRemoteControlListener.onTouchEnabled(false);
                        break;
                    case VOICE_APP_HIDE_EVENT:
                        if (isDebug()) {
                            Log.d(TAG, "on message " + VOICE_APP_HIDE_EVENT);
                        }
                        onRemoteControlListener.onVoiceAppChange(VoiceAppStatus.Hide.ordinal());
                        break;
                    case VOICE_APP_RECORDING_EVENT:
                        if (isDebug()) {
                            Log.d(TAG, "on message " + VOICE_APP_RECORDING_EVENT);
                        }
                        onRemoteControlListener.onVoiceAppChange(VoiceAppStatus.Recording.ordinal());
                        break;
                    case VOICE_APP_PROCESSING_EVENT:
                        if (isDebug()) {
                            Log.d(TAG, "on message " + VOICE_APP_PROCESSING_EVENT);
                        }
                        onRemoteControlListener.onVoiceAppChange(VoiceAppStatus.Processing.ordinal());
                        break;
                    case VOICE_APP_STANDBY_EVENT:
                        if (isDebug()) {
                            Log.d(TAG, "on message " + VOICE_APP_STANDBY_EVENT);
                        }
                        onRemoteControlListener.onVoiceAppChange(VoiceAppStatus.Inactive.ordinal());
                        break;
                    default:
                        break;
                }
            }
            // connectCallback is kept after connect, so these errors reach it whenever they
            // arrive, even after an earlier onSuccess.
            if (message.getEvent().equals(REMOTECONTROL_ACCESS_DENIED)) {
                if (isDebug()) {
                    Log.d(TAG, "on message " + REMOTECONTROL_ACCESS_DENIED);
                }
                if (connectCallback != null) {
                    connectCallback.onError(Error.create(REMOTECONTROL_ACCESS_DENIED_ERROR));
                }
            } else if (message.getEvent().equals(REMOTECONTROL_TIMEOUT_EVENT)) {
                if (isDebug()) {
                    Log.d(TAG, "on message " + REMOTECONTROL_TIMEOUT_EVENT);
                }
                if (connectCallback != null) {
                    connectCallback.onError(Error.create(REMOTECONTROL_TIMEOUT_ERROR));
                }
            }
        }
    }
}
