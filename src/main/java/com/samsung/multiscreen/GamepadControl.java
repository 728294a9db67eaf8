package com.samsung.multiscreen;

import android.net.Uri;
import android.util.Log;

import com.samsung.multiscreen.util.RunUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The GamepadControl class is used to communicate with a TV/device channel utilizing 
 * the 'samsung.gamepad.control' channel URI.
 * <p>This class allows gamepad functionalities like sending gamepad keys(press/click) and gamepad move events to channel application.</p>
 */
public class GamepadControl {

	static final String METHOD_GAMEPADCONTROL = "ms.gamepad.control"; // publish message		
	private Service service; // Service instance of the method call (target of the method call)
	private Channel channel; // GamepadControlchannel
	private Result<Client> connectCallback;
	/**
	 * This is the default minimum gap in milliseconds between two sends on the same stick. Each
	 * stick keeps its own interval and timestamp.
	 */
	private static final int DEFAULT_MOVE_EVENT_DELAY = 10;
	
	private static final String TAG = "GamepadControl";
	private static final String CHANNEL_NAME = "samsung.gamepad.control";     
	private static final String GAMEPADCONTROL_ACCESS_DENIED = "ms.channel.unauthorized";   
	private static final String GAMEPADCONTROL_TIMEOUT_EVENT = "ms.channel.timeOut"; 
	/**
	 * This is the message text of the Error passed to onError when the channel sends the timeout
	 * event.
	 */
	public static final String GAMEPADCONTROL_TIMEOUT_ERROR = "Timeout";  
	public static final String GAMEPADCONTROL_ACCESS_DENIED_ERROR = "Access denied"; 
	private String clientID;
	private GamepadLeftStickDelta currentGPLMoveDelta = null;
	private GamepadRightStickDelta currentGPRMoveDelta = null;
	/**
	 * One listener instance serves both the timeout and the access-denied events, and tells them
	 * apart by event name.
	 */
	private OnRCChannelMessageListener OnRCChannelMessageListener = new OnRCChannelMessageListener();
	private boolean debug = false;
	/**
	 * Zero means no move has been sent yet, so the first move on each stick is never delayed.
	 */
	private long gplTimeOfLastMoveEvent= 0; //left gamepad's move event
	private long gprTimeOfLastMoveEvent = 0; //right gamepad's move event
	private int GPLMoveEventsInterval = DEFAULT_MOVE_EVENT_DELAY;
	private int GPRMoveEventsInterval = DEFAULT_MOVE_EVENT_DELAY;

	/**
	 * GamepadControl constructor to create GamepadControl instance for samsung.gamepad.control channel. 
	 * 
	 * @param service the service 
	 * @param uri the uri
	 */
	GamepadControl(Service service, Uri uri) {

		this.service = service;
		// Every instance uses the fixed channel name samsung.gamepad.control, whatever the uri.
		this.channel = new Channel(service, uri, CHANNEL_NAME);        
	}

	/**
	 *	This is used to check the status of debugmode whether it is enabled or disabled.
	 *	@return boolean value of debug
	 */
	public boolean isDebug(){

		return debug;
	}

	/**
	 *	This is used to get the time interval between two gamepad left stick move events.
	 *	@return int value of GPLMoveEventsInterval
	 */
	public int getGPLMoveEventsInterval() {
		return GPLMoveEventsInterval;
	}

	/**
	 * Sets the gamepad events interval.
	 *
	 * @param GPLMoveEventsInterval the interval
	 */
	public void setGPLMoveEventsInterval(int GPLMoveEventsInterval) {
		this.GPLMoveEventsInterval = GPLMoveEventsInterval;
	}

	/**
	 * This is used to get the time interval between two gamepad right stick move events.
	 *
	 * @return the gPR move events interval
	 */
	public int getGPRMoveEventsInterval() {
		return GPRMoveEventsInterval;
	}

	/**
	 * Set the gamepad right stick events interval.
	 * @param GPRMoveEventsInterval the interval
	 */
	public void setGPRMoveEventsInterval(int GPRMoveEventsInterval) {
		this.GPRMoveEventsInterval = GPRMoveEventsInterval;
	}

	/**
	 * Connects to TV or device samsung.gamepad.control channel with the given user attribute(s).
	 *
	 * @param attributes the user attributes sent with the connection
	 * @param connectCallback nothing but an interface interface to implement onSuccess(T) and onError(Error) 
	 * Once the connection attempt is completed, one of these callbacks is executed.
	 */
	public void connect(Map<String, String> attributes,Result<Client> connectCallback) {		  		
		// The callback is kept in a field so the message listener can report access-denied and
		// timeout events through it after connecting. A later connect replaces it.
		this.connectCallback = connectCallback;            
		channel.addOnMessageListener(GAMEPADCONTROL_TIMEOUT_EVENT, OnRCChannelMessageListener);
		channel.addOnMessageListener(GAMEPADCONTROL_ACCESS_DENIED, OnRCChannelMessageListener);

		Result<Client> callback = new Result<Client>() {
			@Override
			public void onSuccess(Client result) {

				if (isDebug()) {
					Log.d(TAG, " gamepad control connect : onSuccess ");
				}

				if (connectCallback != null) {
					// clientID is sent as Option in every key and move message. Until a connect
					// with a callback succeeds, it is null.
					clientID = result.getId();
					connectCallback.onSuccess(result);
				}
			}

			@Override
			public void onError(Error error) {

				if (isDebug()) {
					Log.d(TAG, " Gamepad control connect : onError "+ error.toString());
				}

				if (connectCallback != null) {
					connectCallback.onError(error);
				}
			}
		};
		channel.connect(attributes, callback);		
	}

	/**
	 * Enables or disables debug mode for this channel.
	 * By default, debug mode is disabled.
	 * @param debugmode true to enable, false to disable debug mode.
	 */
	public void setDebug(boolean debugmode) {	
		// This also switches the channel's own debug output.
		this.debug = debugmode;
		channel.setDebug(debugmode);
	}

	/**
	 * Sets the connection listener for this channel.
	 *
	 * @param onConnectListener the connection listener
	 */
	public void setOnConnectListener(Channel.OnConnectListener onConnectListener) {
		channel.setOnConnectListener(onConnectListener);
	}

	/**
	 * Enables or disables security mode for this channel.
	 *
	 * @param securityMode the security mode
	 * @param token the access token
	 */
	public void setSecurityMode(boolean securityMode, String token) {
		channel.setSecurityMode(securityMode, token);
	}

	/**
	 * Checks if security mode is enabled or disabled for this channel.
	 *
	 * @return true if securitymode enabled for this channel
	 */
	public boolean isSecurityMode() {
		return channel.isSecurityMode();
	}

	/**
	 * Gets the newly issued access token for an authenticated connection. (Note:
	 * This method is called after a successful connection.)
	 *
	 * @return access token
	 */
	public String getToken() {
		return channel.getToken();
	}

	/**
	 * Sets the disconnect listener.
	 *
	 * @param onDisconnectListener the disconnect listener
	 */
	public void setOnDisconnectListener(Channel.OnDisconnectListener onDisconnectListener) {
		channel.setOnDisconnectListener(onDisconnectListener);
	}

	/**
	 * Sets the remote client connect listener.
	 *
	 * @param onClientConnectListener the remote client connect listener
	 */
	public void setOnClientConnectListener(
			Channel.OnClientConnectListener onClientConnectListener) {
		channel.setOnClientConnectListener(onClientConnectListener);
	}

	/**
	 * Sets the remote client disconnect listener for this channel.
	 *
	 * @param onClientDisconnectListener the remote client disconnect listener
	 */
	public void setOnClientDisconnectListener(Channel.OnClientDisconnectListener onClientDisconnectListener){    	
		channel.setOnClientDisconnectListener(onClientDisconnectListener);	   	    	
	}

	/**
	 * Sets the OnReady listener.
	 *
	 * @param OnReadyListener the OnReady listener
	 */
	public void setOnReadyListener(Channel.OnReadyListener OnReadyListener){

		channel.setOnReadyListener(OnReadyListener);
	}

	/**
	 * Sets the error listener for this channel.
	 *
	 * @param onErrorListener the ERROR listener
	 */
	public void setOnErrorListener(Channel.OnErrorListener onErrorListener){
		channel.setOnErrorListener(onErrorListener);
	}	

	/**
	 * Removes all listeners from this channel.
	 */
	public void removeAllListeners(){
		channel.removeAllListeners();
	}


	/**
	 * Connects to TV or device samsung.gamepad.control channel without providing any user attribute(s).
	 */
	public void connect(){
		// Unlike connect(attributes, callback), this registers no timeout or access-denied
		// listeners, and it leaves clientID and the stored callback unchanged.
		channel.connect(null);
	}

	/**
	 * Disconnect from samsung.gamepad.control channel.
	 */
	public void disconnect() {
		channel.disconnect(null);
	}

	/**
	 * Disconnect from samsung.gamepad.control channel.
	 *
	 * @param disconnectCallback nothing but an interface interface to implement onSuccess(T) and onError(Error) 
	 * Once the disconnection attempt is completed, one of these callbacks is executed.
	 */
	public void disconnect(final Result<Client> disconnectCallback) {

		Result<Client> callback = new Result<Client>() {
			@Override
			public void onSuccess(Client result) {

				if (isDebug()) {
					Log.d(TAG, " gamepad control connect : onSuccess ");
				}

				if (disconnectCallback != null) {
					disconnectCallback.onSuccess(result);
				}
				// Message listeners are removed only after a successful disconnect, and only after
				// the caller's callback has run.
				channel.removeOnMessageListeners();
			}

			@Override
			public void onError(Error error) {
				// This is logged whether or not debug mode is on.
				Log.d(TAG, " gamepad control disconnect : onError "+ error.toString());

				if (disconnectCallback != null) {
					disconnectCallback.onError(error);
				}
			}
		};
		channel.disconnect(callback);
	}

	/**
	 * This is used to check the connectivity status of Gamepad control.
	 * @return boolean value status of the connectivity
	 */
	public boolean isConnected() {
		return channel.isConnected();
	}

	/**
	 * Setup the connection timeout for Gamepad control in milliseconds. 
	 * If timeout value is more than zero and connection timeout occurs on Connect then onError(error) method will be called. 
	 * If you don't set the timeout value then onConnect callback will be called even after several minutes
	 * @param connectionTimeout in milliseconds used to setup the timeout value for Gamepad control
	 */
	public void setConnectionTimeout(int connectionTimeout){
		channel.setConnectionTimeout(connectionTimeout);
	}

	/**
	 * Sends a gamepad key to the channel application.
	 * @param key the button to send, one of the keyValue entries
	 * @param event the event type, at present supported are
	 * 			keyEventTypes.gamepad_key,
	 * 			keyEventTypes.gamepad_abs
	 * @param keyOperation the operation on the key, sent as the "x" position value
	 */
	public void sendGamepadKey(final keyValue key, final keyEventTypes event, final int keyOperation) {

		if (isDebug()) {
			Log.d(TAG, " send gamepad key: " + key + ", event: " + event + ", operation: " + keyOperation);
		}
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("TypeOfRemote", "SendGamepadKey");            
		// event.name() and key.name() are sent as text, so renaming an enum constant changes what
		// the receiver gets.
		body.put("Cmd", event.name());
		body.put("DataOfCmd", key.name());            
		body.put("Option", clientID);

		Map<String, Object> point = new HashMap<String, Object>();
		// keyOperation travels as x, while y and Time are put into the map with null values.
		point.put("x", keyOperation);
		point.put("y", null);
		point.put("Time", null);
		body.put("Position", point);

		channel.publish(METHOD_GAMEPADCONTROL, "", body);
	}

	/**
	 * Sends a gamepad move event. Moves arriving before the previous one was sent
	 * are accumulated and sent together.
	 *
	 * @param event the event type for the gamepad move event 
	 * @param x the x value of left or right stick
	 * @param y the y value of left or right stick
	 */
	public void sendGamepadMove(final keyEventTypes event, int x, int y) {

		if (isDebug()) {
			Log.d(TAG, " send gamepad move ~ event: " + event +", x: " + x + ", y:" + y);
		}

		// The runnable reads the pending delta when it runs, not when it is built, so moves summed
		// meanwhile are included. It then clears the delta so the next move schedules a new send,
		// and it records the send time.
		Runnable sendMoveAction = new Runnable() {
			@Override
			public void run() {

				Map<String, Object> body = new HashMap<String, Object>();
				body.put("TypeOfRemote", "SendGamepadMove");            
				body.put("Cmd", event.name());            
				body.put("Option", clientID);

				Map<String, Object> point = new HashMap<String, Object>();
				if (event == keyEventTypes.gamepad_left) {
					point.put("x", currentGPLMoveDelta.x);
					point.put("y", currentGPLMoveDelta.y); 
					currentGPLMoveDelta = null;
					gplTimeOfLastMoveEvent = System.currentTimeMillis();
				} else if (event == keyEventTypes.gamepad_right) {
					point.put("x", currentGPRMoveDelta.x);
					point.put("y", currentGPRMoveDelta.y);   
					currentGPRMoveDelta = null;
					gprTimeOfLastMoveEvent = System.currentTimeMillis();
				}

				//actual time
                point.put("Time",""+System.currentTimeMillis());
				body.put("Position", point);

				channel.publish(METHOD_GAMEPADCONTROL, "", body);
			}
		};

		// Only gamepad_left and gamepad_right are scheduled. For any other event type the runnable
		// is built but never run, and nothing is sent.
		if (event == keyEventTypes.gamepad_left) {
			// A null delta means no send is pending, so this move starts one and schedules a
			// single send. While that send waits, further moves are summed into the delta. For
			// example, (3,1) then (2,-4) go out as one message with x=5, y=-3.
			if (currentGPLMoveDelta == null) {
				currentGPLMoveDelta = new GamepadLeftStickDelta(x, y);

				long time = System.currentTimeMillis();
				// The send is delayed by the full interval, not by the time left. With interval
				// 10, a last send at 1000 and this move at 1004, the send runs about 10 ms later,
				// near 1014. An interval of 0 or less never delays.
				if (GPLMoveEventsInterval > 0 && (time - gplTimeOfLastMoveEvent) < GPLMoveEventsInterval) {
					RunUtil.runOnUiDelayed(sendMoveAction, GPLMoveEventsInterval);
				} else {
					RunUtil.runOnUI(sendMoveAction);
				}
			} else {
				currentGPLMoveDelta.x += x;
				currentGPLMoveDelta.y += y;
			}
		} else if (event == keyEventTypes.gamepad_right) {
			if (currentGPRMoveDelta == null) {
				currentGPRMoveDelta = new GamepadRightStickDelta(x, y);

				long time = System.currentTimeMillis();
				if (GPRMoveEventsInterval > 0 && (time - gprTimeOfLastMoveEvent) < GPRMoveEventsInterval) {
					RunUtil.runOnUiDelayed(sendMoveAction, GPRMoveEventsInterval);
				} else {
					RunUtil.runOnUI(sendMoveAction);
				}
			} else {
				currentGPRMoveDelta.x += x;
				currentGPRMoveDelta.y += y;
			}
		}
	}

	/**
	 * These are plain int sums, so an extreme run of moves wraps around under Java int overflow.
	 */
	private class GamepadLeftStickDelta {

		int x;
		int y;

		GamepadLeftStickDelta(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	private class GamepadRightStickDelta {

		int x;
		int y;

		GamepadRightStickDelta(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}
	
	
	/**
	 * Results are reported only through the stored connect callback. Events other than the two
	 * registered in connect are ignored, apart from debug logging.
	 */
	private class OnRCChannelMessageListener implements Channel.OnMessageListener {
		@Override
		public void onMessage(Message message) {

			if (isDebug()) {
				Log.d("OnGamepadControlMessageReceiver", "on message received " + message.getEvent());    			
			}

			if (message.getEvent().equals(GAMEPADCONTROL_ACCESS_DENIED)) {

				if (isDebug()) {
					Log.d(TAG, "on message " + GAMEPADCONTROL_ACCESS_DENIED);    				
				}

				if (connectCallback != null) {
					connectCallback.onError(Error.create(GAMEPADCONTROL_ACCESS_DENIED_ERROR));
				}
			} else if (message.getEvent().equals(GAMEPADCONTROL_TIMEOUT_EVENT)) {

				if (isDebug()) {
					Log.d(TAG, "on message " + GAMEPADCONTROL_TIMEOUT_EVENT);    				
				}

				if (connectCallback != null) {
					connectCallback.onError(Error.create(GAMEPADCONTROL_TIMEOUT_ERROR));
				}
			}
		}
	}

    /**
     * Constant names are sent as the Cmd value. sendGamepadKey uses the first two and
     * sendGamepadMove the last two.
     */
    public enum keyEventTypes{
    	gamepad_key,
    	gamepad_abs,
    	gamepad_left,
    	gamepad_right    	
    }

	private static final String PROPERTY_CMD = "Cmd";
	private static final String PROPERTY_TIME = "Time";
	private static final String PROPERTY_POSITION = "Position";
	private static final String PROPERTY_DATAOFCMD = "DataOfCmd";
	private static final String PROPERTY_OPTION = "Option";
	private static final String PROPERTY_TYPEOFREMOTE = "TypeOfRemote";
	private static final String CMD_SENDGAMEPADMOVE = "SendGamepadMove";
	private static final String CMD_SENDGAMEPADKEY = "SendGamepadKey";
	private static final String PROPERTY_X = "x";
	private static final String PROPERTY_Y = "y";

	private static final String GamepadControl_HTTPREQUEST = "gamepadControl";
	
	
	
	/**
	 * Names are sent verbatim as DataOfCmd, so renaming one changes the message.
	 */
	public enum keyValue{
		 ABS_X,
		 ABS_Y,
		 ABS_Z,
		 ABS_RX,
		 ABS_RY,
		 ABS_RZ,
		 ABS_HAT0X,
		 ABS_HAT0Y,
		 BTN_1,		
		 BTN_A,
		 BTN_B,
		 BTN_C,
		 BTN_X,
		 BTN_Y,
		 BTN_Z,
		 BTN_L1,
		 BTN_R1,
		 BTN_LB,
		 BTN_RB,
		 BTN_LT,
		 BTN_RT,
		 BTN_SELECT,
		 BTN_START,
		 BTN_MODE,
		 BTN_BACK,
		 BTN_TUMBL,
		 BTN_TUMBR
	}
	
	public enum KeyOperation{
		Click,
		Press,
		Release
	}
	
	
}
