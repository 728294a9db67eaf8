/*
 * Names the remote control operations that events carry, each with a display name, and resolves a
 * name back to its constant through a static map.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the remote control events.
 * 
 */

public enum RemoteControlOperation implements Operation, RemoteControlPNames {

	SEND_REMOTE_KEY("SendRemoteKey"),
	CREATE_TOUCH_DEVICE("CreateTouchDevice"),
	PROCESS_TOUCH_DEVICE("ProcessTouchDevice"),
	DESTROY_TOUCH_DEVICE("DestroyTouchDevice"),
	SEND_KEY_STRING("SendKeyString"),
	SEND_INPUT_END("SendInputEnd");

	private final String name;

	/**
	 * Filled in the static block once all constants exist. fromValue matches names exactly, so
	 * "sendremotekey" or an unknown name returns null.
	 */
	private static final Map<String, RemoteControlOperation> MAP_BY_NAME = new HashMap<String, RemoteControlOperation>();

	static {

		for (RemoteControlOperation value : RemoteControlOperation.values()) {

			MAP_BY_NAME.put(value.name, value);
		}
	}

	private RemoteControlOperation(String operation) {

		this.name = operation;
	}

	@Override
	public String getName() {

		return this.name;
	}

	public static RemoteControlOperation fromValue(String operation) {

		return MAP_BY_NAME.get(operation);
	}
}
