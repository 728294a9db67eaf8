/*
 * getMessage delegates to makeMsg, which prefixes the name with a fixed greeting, so "TV" gives
 * "Hi welcome TV".
 */
package com.samsung.smartview;

import android.content.Context;

public class SharingService
{
	private final Context context;
	
	public SharingService(Context context)
	{
		this.context = context;
	}
	
	public String getMessage(String name)
	{
		return makeMsg(name);
	}
	
	String makeMsg(String name)
	{
		return "Hi welcome " + name;
	}
}
