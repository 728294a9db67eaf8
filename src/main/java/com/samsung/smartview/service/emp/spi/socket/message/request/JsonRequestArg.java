/*
 * Holds a request method and a JSON body and wraps them in the outer JSON object used as a socket
 * request argument. getJSONObject needs both fields set and adds fixed "type" and "API" entries
 * beside them. For example, POST with body {"a":1} becomes
 * {"method":"POST","body":{"a":1},"type":"EMP","API":"Execute"}.
 */
package com.samsung.smartview.service.emp.spi.socket.message.request;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestArg {

    private static final String BODY_PARAM_NAME = "body";
    private static final String METHOD_PARAM_NAME = "method";
    private static final String TYPE_PARAM_NAME = "type";
    private static final String API_PARAM_NAME = "API";
    private MethodName method;
    private JSONObject body;

    public JsonRequestArg() {
        super();
    }

    public JsonRequestArg(MethodName method, JSONObject body) {
        this.method = method;
        this.body = body;
    }

    public MethodName getMethod() {
        return this.method;
    }

    public void setMethod(MethodName method) {
        this.method = method;
    }

    public JSONObject getBody() {
        return this.body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public JSONObject getJSONObject() {
        // Fails here if the no-arg constructor was used without both setters, or if a setter was
        // given null, so no partly filled object is ever returned.
        if (this.method == null || this.body == null) {
            throw new IllegalArgumentException("JsonRequestArg is not fully initialized. Some parameters are null!!!");
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(METHOD_PARAM_NAME, this.method.toString());
            jsonObject.put(BODY_PARAM_NAME, this.body);
            jsonObject.put(TYPE_PARAM_NAME, "EMP");
            jsonObject.put(API_PARAM_NAME, "Execute");
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers of getJSONObject need no
            // throws clause.
            throw new RuntimeException(e);
        }

        return jsonObject;
    }

}
