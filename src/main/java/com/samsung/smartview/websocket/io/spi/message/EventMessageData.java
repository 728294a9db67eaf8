/*
 * Holds an event name and its argument array, built either from given values or by parsing a JSON
 * object with a "name" key and an optional "args" key. toString writes the same JSON shape back
 * out.
 */
package com.samsung.smartview.websocket.io.spi.message;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMessageData {

	public static final String NAME_KEY = "name";
	public static final String ARGS_KEY = "args";

	private final String event;
	private final Object[] args;

	public EventMessageData(final String eventName, final Object[] args) throws JSONException {
		this.event = eventName;
		// Copies the array, so later writes to the caller's array do not reach this object; a null
		// args throws NullPointerException.
		this.args = new Object[args.length];
		System.arraycopy(args, 0, this.args, 0, args.length);
	}

	public EventMessageData(final String data) throws JSONException {

		JSONObject dataObject = new JSONObject(data);

		event = dataObject.getString(NAME_KEY);
		// A missing "args" key yields an empty array rather than null, so a parsed event never has
		// null args.
		if (dataObject.has(ARGS_KEY)) {
			JSONArray params = dataObject.getJSONArray(ARGS_KEY);
			args = new Object[params.length()];
			for (int i = 0; i < params.length(); i++) {
				// JSON nulls are left as Java null slots instead of being stored as
				// JSONObject.NULL.
				if (!params.isNull(i)) {
					args[i] = params.get(i);
				}
			}
		} else {
			args = new Object[0];
		}

	}

	public String getEventName() {
		return event;
	}
	
	/**
	 * Returns the internal array itself, so writes through it change this object.
	 */
	public Object[] getArgs() {
		return args;
	}
	
	@Override
	public String toString() {
		String text;
		JSONObject object = new JSONObject();
		try {
			object.put(NAME_KEY, this.event);
			object.put(ARGS_KEY, new JSONArray(Arrays.asList(this.args)));
			text = object.toString();
		} catch (JSONException e) {
			// If JSON building throws, the default Object string is returned instead.
			text = super.toString();
		}
		return text;
	}
}
