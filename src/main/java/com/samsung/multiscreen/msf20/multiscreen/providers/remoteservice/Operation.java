package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

/**
 * Represents the operation type of an event.
 * 
 */
public interface Operation {

	/**
	 * Returns a name of a string type.
	 * 
	 * @return a name
	 */
	public String getName();
}
