package com.samsung.smartview;

/**
 * The TVs event.
 */
public interface AppCoreEventListener {
	/**
	 * 
	 * @param eventID
	 *            -msg paramester
	 * @param eventObject
	 *            eventObject
	 */
	void onEvent(int eventID, Object eventObject);
}
