package com.samsung.account.sdk.util;

/**
 * 
 * The following interface is used for debugging by printing the required logs
 * on the device. The log contains the message according to the situation.
 */


public interface SamsungSDKLogger {
	
	/**
	 * There is one method per log level, each taking a tag and a message. One form of e also takes
	 * an exception.
	 */
	public void i(String tag, String string);
	
	public void e(String tag, String string);
	
	public void e(String tag, String string, Exception e);

	public void d(String tag,String info);
}
