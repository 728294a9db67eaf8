/*
 * Plugin that turns RemoteControl events into POST requests on the common socket channel, and
 * parses the TV's replies and push messages. buildSocketRequest picks a body builder by operation.
 * Each builder reads the bundle values written by RemoteControlEventHelper into param2 to param4,
 * and puts the stored device UID in param1 when it fills a body. That field starts null, so
 * setDeviceUID has to run first for param1 to be sent. Replies become an EmpResponse with a status
 * code, and push messages become an EmpEvent holding a RemoteControlEvent.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

import android.os.Bundle;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.plugin.EmpPlugin;
import com.samsung.smartview.service.emp.spi.socket.message.EmpEvent;
import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;
import com.samsung.smartview.service.emp.spi.socket.message.request.JsonRequestArg;
import com.samsung.smartview.service.emp.spi.socket.message.request.MethodName;
import com.samsung.smartview.service.emp.spi.socket.message.request.SocketRequest;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlPlugin extends EmpPlugin {

    /**
     * Sent as param3 of SendKeyString to name how the key string is encoded.
     */
    private static final String ENCODING_TYPE = "base64";
    public static final String PLUGIN_NAME = "RemoteControl";
    /**
     * Used by every body builder as param1; with org.json a null value leaves param1 out of the
     * body.
     */
    private String deviceUID;

    public RemoteControlPlugin() {
        super("EMP", PLUGIN_NAME, null, RemoteControlConstants.VERSION,
                EnumSet.allOf(RemoteControlOperation.class));
    }

    @Override
    public SocketRequest buildSocketRequest(Event event) throws Exception {
        JsonRequestArg arg = new JsonRequestArg();
        arg.setMethod(MethodName.POST);
        // The event's operation must be a RemoteControlOperation, or the cast throws
        // ClassCastException.
        arg.setBody(prepareBody((RemoteControlOperation) event.getOperation(), event));

        return new SocketRequest(SocketEventType.CALL_COMMON, arg.getJSONObject());
    }

    private JSONObject prepareBody(RemoteControlOperation operation, Event event) throws JSONException {
        final Bundle bundle = event.getBundle();
        JSONObject body = null;
        // Create, destroy and input-end take only the device UID, while the other three add bundle
        // values. SEND_KEY_STRING falls into default, which only breaks, so its body is kept.
        switch (operation) {
            case CREATE_TOUCH_DEVICE:
            case DESTROY_TOUCH_DEVICE:
            case SEND_INPUT_END:
                body = prepareJsonByApi(deviceUID, operation.getName());
                break;
            case SEND_REMOTE_KEY:
                body = prepareSendRemoteKeyJson(deviceUID, operation.getName(), bundle);
                break;
            case PROCESS_TOUCH_DEVICE:
                body = prepareProcessTouchDeviceJson(deviceUID, operation.getName(), bundle);
                break;
            case SEND_KEY_STRING:
                body = prepareSendKeyStringJson(deviceUID, operation.getName(), bundle);
            default:
                break;
        }
        return body;
    }

    private static JSONObject prepareJsonByApi(String devUID, String apiName) throws JSONException {
        final JSONObject body = new JSONObject();
        body.put(RemoteControlConstants.PLUGIN_FIELD_NAME, PLUGIN_NAME);
        body.put(RemoteControlConstants.VERSION_FIELD_NAME, RemoteControlConstants.VERSION);
        body.put(RemoteControlConstants.API_FIELD_NAME, apiName);
        body.put(RemoteControlConstants.PARAM1_FIELD_NAME, devUID);
        return body;
    }

    private static JSONObject prepareSendRemoteKeyJson(String devUID, String apiName, Bundle bundle)
            throws JSONException {
        final JSONObject body = new JSONObject();

        // A null bundle gives an empty object with no plugin, version or api fields.
        if (bundle != null) {
            final String keyOperation = bundle.getString(RemoteControlPNames.KEY_OPERATION_ENTITY);
            final String keyCode = bundle.getString(RemoteControlPNames.KEY_CODE_ENTITY);
            // Bundle.getBoolean gives false when the key is missing, so an event without a hold
            // flag sends param4 as false.
            final boolean isHold = bundle.getBoolean(RemoteControlPNames.KEY_HOLD_ENTITY);

            body.put(RemoteControlConstants.PLUGIN_FIELD_NAME, RemoteControlPlugin.PLUGIN_NAME);
            body.put(RemoteControlConstants.VERSION_FIELD_NAME, RemoteControlConstants.VERSION);
            body.put(RemoteControlConstants.API_FIELD_NAME, apiName);
            body.put(RemoteControlConstants.PARAM1_FIELD_NAME, devUID);
            body.put(RemoteControlConstants.PARAM2_FIELD_NAME, keyOperation);
            body.put(RemoteControlConstants.PARAM3_FIELD_NAME, keyCode);
            body.put(RemoteControlConstants.PARAM4_FIELD_NAME, isHold);
        }

        return body;
    }

    private static JSONObject prepareProcessTouchDeviceJson(String devUID, String apiName, Bundle bundle)
            throws JSONException {
        final JSONObject body = new JSONObject();

        if (bundle != null) {
            // Both values are read back as the strings the helper stored: the touch operation's
            // name and the coordinates' toString.
            final String touchOperation = bundle.getString(RemoteControlPNames.TOUCH_OPERATION_ENTITY);
            final String coordinate = bundle.getString(RemoteControlPNames.COORDINATES_ENTITY);

            body.put(RemoteControlConstants.PLUGIN_FIELD_NAME, RemoteControlPlugin.PLUGIN_NAME);
            body.put(RemoteControlConstants.VERSION_FIELD_NAME, RemoteControlConstants.VERSION);
            body.put(RemoteControlConstants.API_FIELD_NAME, apiName);
            body.put(RemoteControlConstants.PARAM1_FIELD_NAME, devUID);
            body.put(RemoteControlConstants.PARAM2_FIELD_NAME, touchOperation);
            body.put(RemoteControlConstants.PARAM3_FIELD_NAME, coordinate);
        }

        return body;
    }

    private static JSONObject prepareSendKeyStringJson(String devUID, String apiName, Bundle bundle)
            throws JSONException {
        final JSONObject body = new JSONObject();
        if (bundle != null) {
            final String keyString = bundle.getString(RemoteControlPNames.KEY_STRING_ENTITY);

            body.put(RemoteControlConstants.PLUGIN_FIELD_NAME, RemoteControlPlugin.PLUGIN_NAME);
            body.put(RemoteControlConstants.VERSION_FIELD_NAME, RemoteControlConstants.VERSION);
            body.put(RemoteControlConstants.API_FIELD_NAME, apiName);
            body.put(RemoteControlConstants.PARAM1_FIELD_NAME, devUID);
            body.put(RemoteControlConstants.PARAM2_FIELD_NAME, keyString);
            // The key string is put as given; nothing here encodes it, and param3 only names the
            // encoding.
            body.put(RemoteControlConstants.PARAM3_FIELD_NAME, ENCODING_TYPE);
        }

        return body;
    }

    @Override
    public EmpResponse parseCommonSocketResponse(Object... args) throws Exception {
        // args[0] must be a JSONObject with result and api fields, or the cast or getString
        // throws.
        JSONObject json = (JSONObject) args[0];
        String status = json.getString(RemoteControlConstants.RESULT_FIELD_NAME);
        String api = json.getString(RemoteControlConstants.API_FIELD_NAME);
        RemoteControlOperation operation = RemoteControlOperation.fromValue(api);

        EmpResponse response = new EmpResponse();
        response.setOperation(operation);
        // The status comes only from result: "full" gives FULL, which hasError reports, while an
        // unknown string gives UNDEFINED, which it does not.
        response.setStatusCode(new RemoteControlStatusCode(RemoteControlError.fromLibName(status)));

        return response;
    }

    @Override
    public EmpEvent parsePushSocketResponse(Object... args) throws Exception {
        JSONObject json = (JSONObject) args[0];

        // getInt throws if the event field is missing or not a number. A code such as 100 gives
        // KEYBOARD_SHOW, and a code outside 100 to 102 gives null.
        final RemoteControlEventType eventType = RemoteControlEventType.valueOf(json
                .getInt(RemoteControlConstants.EVENT_FIELD_NAME));
        if (eventType == null) {
            // Unknown event types produce no EmpEvent, so the caller receives null.
            return null;
        }

        // Both data fields must be present, or getString throws JSONException before any event is
        // built.
        String data1 = json.getString(RemoteControlConstants.DATA1_FIELD_NAME);
        String data2 = json.getString(RemoteControlConstants.DATA2_FIELD_NAME);

        // The EmpEvent is tagged with this plugin's name from getPluginName.
        return new EmpEvent(getPluginName(), new RemoteControlEvent(eventType, data1, data2));
    }

    /**
     * Must run before requests are built if their body is to carry param1; the value is kept until
     * set again.
     */
    public void setDeviceUID(String deviceUID) {
        this.deviceUID = deviceUID;
    }
}
