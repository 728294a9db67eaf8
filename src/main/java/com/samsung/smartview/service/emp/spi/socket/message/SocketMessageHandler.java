/*
 * Routes EMP messages between application events and plugins. For an outgoing event, the handler
 * finds a registered plugin that contains the event's operation, and that plugin builds the socket
 * request. For incoming common and push payloads, the handler turns the payload into JSON, matches
 * a plugin by the payload's plugin field, and hands the JSON to that plugin's parser. Every
 * failure logs a warning and returns null instead of throwing, so callers must check the result.
 */
package com.samsung.smartview.service.emp.spi.socket.message;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.message.Operation;
import com.samsung.smartview.service.emp.spi.plugin.EmpPlugin;
import com.samsung.smartview.service.emp.spi.socket.message.request.SocketRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessageHandler {
    private static final String PLUGIN_FIELD_NAME = "plugin";
    private static final String CLASS_NAME = SocketMessageHandler.class.getSimpleName();

    private final Logger logger = Logger.getLogger(SocketMessageHandler.class.getName());
    /**
     * This is a HashSet, so iteration order is unspecified. When several plugins match an
     * operation or a name, which one wins is not fixed by registration order.
     */
    private final Collection<EmpPlugin> plugins = new HashSet<>();

    public void addPlugin(EmpPlugin empPlugin) {
        plugins.add(empPlugin);
    }

    /**
     * Returns null when no plugin owns the operation or when the plugin throws while building.
     */
    public SocketRequest buildSocketRequest(Event event)  {
        SocketRequest request = null;
        EmpPlugin plugin = resolvePlugin(event.getOperation());
        if (plugin == null){
            onFail("buildSocketRequest", "No plugin for event: " + event.getOperation());
        }else{
            try {
                request = plugin.buildSocketRequest(event);
            }catch (Exception e){
                onFail("buildSocketRequest", e.getMessage(), e);
            }
        }

        return request;
    }

    /**
     * Only the first argument is read. It must be a JSON string or a JSONObject. An empty argument
     * array, any other type, malformed JSON or a missing plugin field is caught and yields null.
     */
    public EmpResponse parseCommonSocketResponse(Object ... objects){
        EmpResponse response;
        try {
            JSONObject jsonObject;
            if(objects[0] instanceof String) {
                jsonObject = new JSONObject((String) objects[0]);
            }else{
                jsonObject = (JSONObject) objects[0];
            }
            final EmpPlugin plugin = getPlugin(jsonObject);
            if (plugin == null){
                onFail("parseCommonSocketResponse", "No plugin");
                response = null;
            }else{
                response = plugin.parseCommonSocketResponse(jsonObject);
            }
        }catch (Exception e){
            onFail("parseCommonSocketResponse", e.getMessage(), e);
            response = null;
        }
        return response;
    }

    /**
     * Follows the same parsing and plugin lookup as parseCommonSocketResponse, but the result is
     * the plugin's push event.
     */
    public EmpEvent parsePushSocketResponse(Object ... objects) {
        EmpEvent event;
        try {
            JSONObject jsonObject;
            if(objects[0] instanceof String) {
                jsonObject = new JSONObject((String) objects[0]);
            }else{
                jsonObject = (JSONObject) objects[0];
            }
            final EmpPlugin plugin = getPlugin(jsonObject);
            if (plugin == null){
                onFail("parsePushSocketResponse", "No plugin");
                event = null;
            }else{
                event =  plugin.parsePushSocketResponse(jsonObject);
            }
        }catch (Exception e) {
            onFail("parsePushSocketResponse", e.getMessage(), e);
            event = null;
        }
        return event;
    }

    /**
     * getString throws JSONException when the payload has no "plugin" field, and both callers
     * catch it. The first lookup uses that field, and the second uses the matched plugin's own
     * name. The result is a plugin named as the field says, or null.
     */
    protected EmpPlugin getPlugin(JSONObject jsonObject) throws JSONException {
        final EmpPlugin plugin = resolvePlugin(jsonObject.getString(PLUGIN_FIELD_NAME));
        return (plugin != null) ? resolvePlugin(plugin.getPluginName()) : null;
    }

    /**
     * Names are compared with equals, and the first match in set iteration order is returned.
     */
    protected EmpPlugin resolvePlugin(String pluginName){
        for (EmpPlugin plugin : plugins) {
            if (plugin.getPluginName().equals(pluginName)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Returns the first plugin in set iteration order whose containsOperation accepts the
     * operation, or null.
     */
    protected EmpPlugin resolvePlugin(Operation operation){
        for (EmpPlugin plugin : plugins) {
            if (plugin.containsOperation(operation)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * e is null when called through the two-argument overload, so only the message is logged.
     */
    private void onFail(String methodName, String message, Throwable e) {
        logger.logp(Level.WARNING, CLASS_NAME, methodName, message, e);
    }

    private void onFail(String methodName, String message) {
        onFail(methodName, message, null);
    }

}
