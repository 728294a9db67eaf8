/*
 * Keeps one shared gamepad session to a TV service. connect resolves the service by its URI,
 * creates a GamepadControl from the result and connects it; after that the send methods forward
 * key and stick events to it. Every call other than connect is a no-op, or returns false, until a
 * connect has produced a control.
 */
package com.samsung.multiscreen.msf20.multiscreen.gamepad;

import android.util.Base64;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.GamepadControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class GamepadControlConnectionHelper {
    private static GamepadControlConnectionHelper instance;
    public static final String TAG = GamepadControlConnectionHelper.class.getName();

    private SmartViewApplication application;
    private GamepadControl mGamepadControl;

    /**
     * Synchronized, so concurrent first calls build a single helper; the application passed on
     * later calls is ignored.
     */
    public static synchronized GamepadControlConnectionHelper getInstance(SmartViewApplication application) {
        if(instance != null) {
            return instance;
        } else {
            instance = new GamepadControlConnectionHelper(application);
            return instance;
        }
    }

    private GamepadControlConnectionHelper(SmartViewApplication application) {
        this.application = application;
    }

    public void connect(Service service, final Result<Client> listener) {

        Service.getByURI(service.getUri(), new Result<Service>() {

            @Override
            public void onSuccess(Service result) {
                Log.d(TAG, "success while connecting to tv");
                // Each successful lookup replaces the stored control, so sends go to the most
                // recent connection.
                mGamepadControl = result.createGamepadControl();
                if (mGamepadControl != null) {
                    mGamepadControl.setDebug(true);
                    Map<String, String> attrs = new HashMap<String, String>();
                    // The device name attribute is sent Base64-encoded, and NO_WRAP keeps the
                    // encoded text free of line breaks.
                    attrs.put("name", Base64.encodeToString( "My device".getBytes(), Base64.NO_WRAP));
                    mGamepadControl.connect(attrs, listener);
                } else {
                    Log.d(TAG, "remote control feature is not supported");
                    // A service that offers no gamepad control is reported to the listener as an
                    // error with a null Error.
                    listener.onError(null);
                }
            }

            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                Log.d(TAG, "error while connecting to tv");
                listener.onError(error);
            }

        });
    }

    /**
     * Keys and moves are dropped silently when no control exists yet.
     */
    public void sendGamepadKey(GamepadControl.keyValue key, GamepadControl.keyEventTypes keyEventType, int keyOperation) {
        if(mGamepadControl != null) {
            mGamepadControl.sendGamepadKey( key, keyEventType,keyOperation);
        }
    }

    public void sendGamepadMove(GamepadControl.keyEventTypes keyEventType, int x, int y) {
        if(mGamepadControl != null) {
            mGamepadControl.sendGamepadMove( keyEventType, x, y);
        }
    }

    /**
     * This method is used to get the connection status
     * @return true connected, false otherwise
     */
    public boolean isConnected() {
        return mGamepadControl == null ? false : mGamepadControl.isConnected();
    }

    /**
     * This method is intended to disconnect the connected service
     */
    public void disconnect() {
        // The control reference is kept after disconnect, so isConnected then reflects the
        // control's own state.
        if(mGamepadControl != null) {
            mGamepadControl.disconnect();
        }
    }
}
