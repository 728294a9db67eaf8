/*
 * An Android screen that turns on-screen buttons and two joysticks into gamepad events sent to a
 * TV through a connection helper held by the application. onCreate takes that helper and, if it is
 * not yet connected, resolves a service from the "IP" intent extra and connects it, with
 * connectCallback only logging the outcome. onResume attaches the touch listeners. Most buttons
 * send a value on ACTION_DOWN and 0 on ACTION_UP or ACTION_CANCEL, so the TV sees a press and a
 * release. Joystick positions are scaled into a signed 16-bit range before sending. Close reports
 * result 111, while the remote button and Back report 222, and Back also disconnects the helper.
 */
package com.samsung.multiscreen.msf20.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.GamepadControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.gamepad.GamepadControlConnectionHelper;
import com.samsung.multiscreen.msf20.multiscreen.gamepad.joystick.JoystickMovedListener;
import com.samsung.multiscreen.msf20.multiscreen.gamepad.joystick.JoystickView;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.KeyOperation;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlEventHelper;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TextView600;

/**
 * The specific TV Remote functionality Activity This Activity is concerned with
 * replacing the touch sensitive panel with a gamePad Layout.
 */
public class GamepadActivity extends BaseActivity
{
	/**
	 * The anonymous Object subclass is used only to reach its enclosing class, so the tag is the
	 * fully qualified name of GamepadActivity.
	 */
	private final static String TAG = new Object() {}.getClass().getEnclosingClass().getName();

	private SmartViewApplication app;
	/**
	 * Static, so the reference outlives any one instance; each onCreate reassigns it. All
	 * listeners and callbacks below read it when an event arrives, not when they are created.
	 */
	private static GamepadControlConnectionHelper mGamepadControlHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_gamepad);
		
		app = SmartViewApplication.getInstance();
		
		// The helper comes from the application singleton, so a connection made by an earlier
		// launch is reused and the lookup below is skipped.
		mGamepadControlHelper = app.getRemoteControlHelper();
		if(!mGamepadControlHelper.isConnected()){
			// The extra is parsed with Uri.parse and passed to Service.getByURI with a 30000 ms
			// timeout; nothing here runs if the helper already reports a connection.
			String ipAddress = getIntent().getStringExtra("IP");
			Service.getByURI(Uri.parse(ipAddress), 30000, new Result<Service>()
			{
				@Override
				public void onSuccess(Service service)
				{
					// The resolved service is handed to the helper; connectCallback only logs, so
					// no UI changes on success or failure.
					mGamepadControlHelper.connect(service, connectCallback);
				}

				@Override
				public void onError(com.samsung.multiscreen.Error error)
				{
					// A failed lookup is only logged, and the activity stays open with an
					// unconnected helper.
					Log.e(TAG, "Error: " + error.getCode() + " " + error.getMessage());
				}
			});
		}
	}

	/**
	 * Listeners are attached on every resume rather than once. setOnTouchListener and
	 * setOnClickListener replace the previous listener, so repeated resumes do not stack handlers.
	 */
	protected void onResume()
	{
		super.onResume();
		
		initGamepadKeys();
		initializeJoyStick();
	}

	/**
	 * Initialize the Game pad Buttons. Here, We register Key up and key down
	 * events on all the virtual Gamepad buttons.
	 */
	private void initGamepadKeys()
	{
		ImageButton upBtn = (ImageButton) findViewById(R.id.btnUP);
		// Up drives the hat Y axis to -1 while held. Down uses +1 on the same axis, so both return
		// it to centre with 0.
		upBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.ABS_HAT0Y,
									GamepadControl.keyEventTypes.gamepad_abs,
									-1);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.ABS_HAT0Y,
									GamepadControl.keyEventTypes.gamepad_abs,
									0);
				}
				// Returning false leaves the touch unconsumed, so the view's own touch handling
				// still runs after the event is sent.
				return false;
			}
		});
		// Down is the +1 half of the Y hat axis shared with the up button.
		ImageButton downBtn = (ImageButton) findViewById(R.id.btnDOWN);
		downBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.ABS_HAT0Y,
									GamepadControl.keyEventTypes.gamepad_abs,
									1);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.ABS_HAT0Y,
									GamepadControl.keyEventTypes.gamepad_abs,
									0);
				}
				return false;
			}
		});
		// Right and left share the hat X axis: right sends +1, left sends -1, and either release
		// sends 0.
		ImageButton rightBtn = (ImageButton) findViewById(R.id.btnRIGHT);
		rightBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.ABS_HAT0X,
									GamepadControl.keyEventTypes.gamepad_abs,
									1);
				}else if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()){
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.ABS_HAT0X,
									GamepadControl.keyEventTypes.gamepad_abs,
									0);
				}
				return false;
			}
		});
		ImageButton leftBtn = (ImageButton) findViewById(R.id.btnLEFT);
		leftBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.ABS_HAT0X,
									GamepadControl.keyEventTypes.gamepad_abs,
									-1);
				}else if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()){
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.ABS_HAT0X,
									GamepadControl.keyEventTypes.gamepad_abs,
									0);
				}
				return false;
			}
		});
		// Face buttons use the gamepad_key event type with 1 for pressed and 0 for released,
		// unlike the shoulder buttons further down.
		ImageButton crossA = (ImageButton) findViewById(R.id.btnA);
		crossA.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_A,
									GamepadControl.keyEventTypes.gamepad_key,
									1);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_A,
									GamepadControl.keyEventTypes.gamepad_key,
									0);
				}
				return false;
			}
		});
		// Same press/release pattern as A, for BTN_B.
		ImageButton crossB = (ImageButton) findViewById(R.id.btnB);
		crossB.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_B,
									GamepadControl.keyEventTypes.gamepad_key,
									1);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_B,
									GamepadControl.keyEventTypes.gamepad_key,
									0);
				}
				return false;
			}
		});
		// Same press/release pattern as A, for BTN_X.
		ImageButton crossX = (ImageButton) findViewById(R.id.btnX);
		crossX.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_X,
									GamepadControl.keyEventTypes.gamepad_key,
									1);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_X,
									GamepadControl.keyEventTypes.gamepad_key,
									0);
				}
				return false;
			}
		});
		// Same press/release pattern as A, for BTN_Y.
		ImageButton crossY = (ImageButton) findViewById(R.id.btnY);
		crossY.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_Y,
									GamepadControl.keyEventTypes.gamepad_key,
									1);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_Y,
									GamepadControl.keyEventTypes.gamepad_key,
									0);
				}
				return false;
			}
		});
		// Shoulder and trigger buttons are sent as gamepad_abs with 255 while held and 0 on
		// release, which is an axis-style value rather than the 1/0 of the face buttons.
		TextView600 btnL1 = (TextView600) findViewById(R.id.btnL1);
		btnL1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_L1,
									GamepadControl.keyEventTypes.gamepad_abs,
									255);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_L1,
									GamepadControl.keyEventTypes.gamepad_abs,
									0);
				}
				return false;
			}
		});
		// The L2 view sends BTN_LT, with the same 255/0 values as L1.
		TextView600 btnL2 = (TextView600) findViewById(R.id.btnL2);
		btnL2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_LT,
									GamepadControl.keyEventTypes.gamepad_abs,
									255);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_LT,
									GamepadControl.keyEventTypes.gamepad_abs,
									0);
				}
				return false;
			}
		});
		// Same 255/0 axis-style press as L1, for BTN_R1.
		TextView600 btnR1 = (TextView600) findViewById(R.id.btnR1);
		btnR1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_R1,
									GamepadControl.keyEventTypes.gamepad_abs,
									255);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_R1,
									GamepadControl.keyEventTypes.gamepad_abs,
									0);
				}
				return false;
			}
		});

		// The R2 view sends BTN_RT, mirroring L2.
		TextView600 btnR2 = (TextView600) findViewById(R.id.btnR2);
		btnR2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_RT,
									GamepadControl.keyEventTypes.gamepad_abs,
									255);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_RT,
									GamepadControl.keyEventTypes.gamepad_abs,
									0);
				}
				return false;
			}
		});
		// Start and select return to the gamepad_key type with 1/0 values.
		TextView600 btnStart = (TextView600) findViewById(R.id.btnStart);
		btnStart.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_START,
									GamepadControl.keyEventTypes.gamepad_key,
									1);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_START,
									GamepadControl.keyEventTypes.gamepad_key,
									0);
				}
				return false;
			}
		});
		// Same 1/0 key press as start, for BTN_SELECT.
		TextView600 btnSelect = (TextView600) findViewById(R.id.btnSelect);
		btnSelect.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(1);
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_SELECT,
									GamepadControl.keyEventTypes.gamepad_key,
									1);
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					mGamepadControlHelper
							.sendGamepadKey(
									GamepadControl.keyValue.BTN_SELECT,
									GamepadControl.keyEventTypes.gamepad_key,
									0);
				}
				return false;
			}
		});
		
		// Smart Hub does not go through the gamepad helper. It uses the connected device's
		// RemoteProvider from the device manager instead.
		ImageButton btnSmartHub = (ImageButton) findViewById(R.id.btnSmartHub);
		btnSmartHub.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Reacts to ACTION_DOWN only. Nothing is sent unless a
				// device is connected and has a DMRProvider.
				if (event.getAction() == MotionEvent.ACTION_DOWN && deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(DMRProvider.class)) {
					// Only a single CLICK operation is sent, on ACTION_DOWN, so lifting the finger
					// sends nothing.
					RemoteProvider remoteProvider = deviceManager.getConnectedDevice().getProvider(RemoteProvider.class);
					remoteProvider.sendRemoteCommand(RemoteControlEventHelper.createSendRemoteKeyEvent(R.id.rc_smart_hub, KeyOperation.CLICK, false));

				}
				return false;
			}
		});
		
		// Closing ends the activity with result 111 and leaves the helper connected.
		ImageButton btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeRemote();
			}
		});
		
		ImageButton btnRemote = (ImageButton) findViewById(R.id.btnRemote);
		btnRemote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Result 222 is the same code Back uses, but here the helper is not disconnected
				// before finishing.
				setResult(222);
				finish();
			}
		});
	}
	
	/**
	 * Initialised with the instance, before onCreate runs, so it is already non-null when the
	 * lookup callback in onCreate passes it to connect.
	 */
	private Result<Client> connectCallback = new Result<Client>() {

		@Override
		public void onSuccess(Client client) {
			Log.d(TAG, "launch Success: " + client.toString());
		}

		/**
		 * Log errors as debug messages
		 */
		@Override
		public void onError(com.samsung.multiscreen.Error error) {
			// A null error is reported as remote control being unsupported. Otherwise "Access
			// denied" and "Timeout" get short messages, and anything else logs the whole error.
			if (error == null)
				Log.d(TAG, "launch Error: Remote control is not supported");
			else if (error.getMessage().equals("Access denied"))
				Log.d(TAG, "launch Error: Access denied");
			else if (error.getMessage().equals("Timeout"))
				Log.d(TAG, "launch Error: Timeout");
			else
				Log.d(TAG, "launch Error: " + error.toString());
		}
	};

	/**
	 * Both sticks scale each axis from the view's radius into a signed 16-bit range. Positive
	 * values use 32767 and the rest use 32768, so full deflection ends at 32767 one way and -32768
	 * the other.
	 */
	private void initializeJoyStick() 
	{		
		JoystickView joystickLeft = (JoystickView) findViewById(R.id.joystickLeft);
		joystickLeft.setOnJostickMovedListener(new JoystickMovedListener() {
			@Override
			public void OnMoved(int X, int Y, int radius) {
				if (X > 0 && radius > 0){
					// Integer division truncates toward zero. With radius 100, X=50 gives
					// 1638350/100 = 16383, and X=-100 becomes -3276800/100 = -32768. When radius
					// is 0, both branches are skipped and the raw values are sent unscaled.
					X = (X * 32767) / radius; 
				}
				else if (radius > 0){
					X = (X * 32768) / radius;
				}
			
				if (Y > 0 && radius > 0){
					Y = (Y * 32767) / radius;
				}
				else if (radius > 0){
					Y = (Y * 32768) / radius;
				}
				Log.d(TAG, "GamePad LeftJoystickMoveListener: OnMoved Left  X : "+ X + " Y : "+ Y);
				// Only the scaled values reach the helper, tagged as the left stick.
				mGamepadControlHelper.sendGamepadMove(GamepadControl.keyEventTypes.gamepad_left, X, Y);
			}

			// Release sends nothing from here, so the TV keeps the last position sent until
			// OnMoved reports another one.
			@Override
			public void OnReleased() 
			{
			}

		});
		
		JoystickView joystickRight = (JoystickView) findViewById(R.id.joystickRight);
		joystickRight.setOnJostickMovedListener(new JoystickMovedListener()
		{
			@Override
			public void OnMoved(int X, int Y, int radius)
			{
				// The right stick logs its raw values before scaling and again after; the left
				// stick logs only the scaled ones.
				Log.d(TAG, "GamePad RightJoystickMoveListener: OnMoved Right  X : "+ X + " Y : "+ Y);
				if (X > 0 && radius > 0){
					X = (X * 32767) / radius; 
				}
				else if (radius > 0){
					X = (X * 32768) / radius;
				}
			
				if (Y > 0 && radius > 0){
					Y = (Y * 32767) / radius;
				}
				else if (radius > 0){
					Y = (Y * 32768) / radius;
				}
				Log.d(TAG, "GamePad RightJoystickMoveListener: OnMoved Right  X : "+ X + " Y : "+ Y);
				// Same scaling as the left stick, sent with the gamepad_right type.
				mGamepadControlHelper.sendGamepadMove(GamepadControl.keyEventTypes.gamepad_right, X, Y);
			}

			// As with the left stick, release sends no event.
			@Override
			public void OnReleased()
			{
			}
		});
	}
	
	/**
	 * Result 111 separates closing from returning to the remote (222) for whoever started this
	 * activity; the gamepad connection is left open.
	 */
	private void closeRemote()
	{
		setResult(111);
		finish();
	}
	
	@Override
	public void onBackPressed() 
	{
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives 222. The helper is disconnected only on this path, and only if it reports a
		// connection.
		setResult(222);
		if(mGamepadControlHelper.isConnected()){
			mGamepadControlHelper.disconnect();
		}
		super.onBackPressed();
	}
}
