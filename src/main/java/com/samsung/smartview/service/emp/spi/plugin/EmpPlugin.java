/*
 * Base for plugins that describe themselves by type, name, EMP name and version, declare the
 * operations they support, and convert between events and socket traffic. Subclasses supply three
 * conversions: an event into a socket request, a common socket reply into a response, and a pushed
 * socket message into an event. getRegistrationObject builds the JSON that announces the plugin,
 * using only its type and name.
 */
package com.samsung.smartview.service.emp.spi.plugin;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.message.Operation;
import com.samsung.smartview.service.emp.spi.socket.message.EmpEvent;
import com.samsung.smartview.service.emp.spi.socket.message.request.SocketRequest;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EmpPlugin {

    private static final String EVENT_TYPE_PARAM_NAME = "eventType";
    private static final String PLUGIN_PARAM_NAME = "plugin";

    private final String type;
    private final String pluginName;
    private final String pluginEmpName;
    private final String version;
    private final Set<? extends Operation> operations;

    protected EmpPlugin(String type, String pluginName, String pluginEmpName, String version, Set<? extends Operation> operations) {
        this.type = type;
        this.pluginName = pluginName;
        this.pluginEmpName = pluginEmpName;
        this.version = version;
        // A null set becomes an empty one, so containsOperation returns false instead of throwing;
        // any other set is kept as passed.
        this.operations = operations == null ? new HashSet<Operation>() : operations;
    }

    public String getType() {
        return type;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginEmpName() {
        return pluginEmpName;
    }

    public String getVersion() {
        return version;
    }

    public boolean containsOperation(Operation operation) {
        return operations.contains(operation);
    }

    /**
     * Yields for example {"eventType": type, "plugin": pluginName}. A null type or name leaves
     * that key out, since JSONObject.put with a null value removes the key. A JSONException is
     * rethrown unchecked, so callers need no try block.
     */
    public JSONObject getRegistrationObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EVENT_TYPE_PARAM_NAME, type);
            jsonObject.put(PLUGIN_PARAM_NAME, pluginName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return jsonObject;
    }

    /**
     * Implementations may throw any exception, so callers must handle a failed conversion.
     */
    public abstract SocketRequest buildSocketRequest(Event event) throws Exception;

    public abstract EmpResponse parseCommonSocketResponse(Object... params) throws Exception;

    public abstract EmpEvent parsePushSocketResponse(Object... params) throws Exception;
}
