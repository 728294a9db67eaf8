/*
 * Plugin that asks the TV for its device UID over the common socket channel. buildSocketRequest
 * turns any event into a POST body naming the plugin, the version and the GetDUID api.
 * parseCommonSocketResponse reads the reply back into an EmpResponse whose params hold the UID
 * under the key GetDUID.
 */
package com.samsung.smartview.service.emp.impl.plugin.nnavi;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.plugin.EmpPlugin;
import com.samsung.smartview.service.emp.spi.socket.message.EmpEvent;
import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;
import com.samsung.smartview.service.emp.spi.socket.message.request.JsonRequestArg;
import com.samsung.smartview.service.emp.spi.socket.message.request.MethodName;
import com.samsung.smartview.service.emp.spi.socket.message.request.SocketRequest;

import java.util.EnumSet;

import org.json.JSONObject;

public class NNaviPlugin extends EmpPlugin {

    public static final String PLUGIN_NAME = "NNavi";

    public NNaviPlugin() {
        super("EMP", PLUGIN_NAME, null, NNaviConstants.VERSION, EnumSet.allOf(NNaviOperation.class));
    }

    @Override
    public SocketRequest buildSocketRequest(Event event) throws Exception {
        JsonRequestArg jsonRequest = new JsonRequestArg();
        jsonRequest.setMethod(MethodName.POST);

        JSONObject body = new JSONObject();
        body.put(NNaviConstants.PLUGIN_FIELD_NAME, PLUGIN_NAME);
        body.put(NNaviConstants.VERSION_FIELD_NAME, NNaviConstants.VERSION);
        body.put(NNaviConstants.API_FIELD_NAME, NNaviOperation.GET_DEVICE_UID.getName());
        jsonRequest.setBody(body);

        return new SocketRequest(SocketEventType.CALL_COMMON, jsonRequest.getJSONObject());
    }

    @Override
    public EmpResponse parseCommonSocketResponse(Object... args) throws Exception {
        // args[0] must be a JSONObject with both result and api fields, or the cast or getString
        // throws.
        JSONObject json = (JSONObject) args[0];
        String respStatus = json.getString(NNaviConstants.RESULT_FIELD_NAME);
        String api = json.getString(NNaviConstants.API_FIELD_NAME);
        NNaviOperation operation = NNaviOperation.fromValue(api);

        EmpResponse response = new EmpResponse();
        response.setOperation(operation);
        response.setStatusCode(new NNaviStatusCode(NNaviError.fromLibName(respStatus)));

        // Only BAD_REQUEST's lib name marks a failed call, and any other result is taken as the
        // UID: for result "ab12" the params get GetDUID mapped to "ab12" and the status is
        // SUCCESS.
        if (!(respStatus.equals(NNaviError.BAD_REQUEST.getLibName()))) {
            switch (operation) {
                case GET_DEVICE_UID:
                    response.getParams().putString(NNaviOperation.GET_DEVICE_UID.getName(), respStatus);
                    break;
            }
        }

        return response;
    }

    @Override
    public EmpEvent parsePushSocketResponse(Object... args) throws Exception {
        return null;
    }

}
