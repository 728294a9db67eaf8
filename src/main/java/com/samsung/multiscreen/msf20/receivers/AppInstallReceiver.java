/*
 * Picks up the install referrer string from an incoming broadcast and passes it on as an analytics
 * install event. Any failure is printed to standard output and never thrown back to the system.
 */
package com.samsung.multiscreen.msf20.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;

public class AppInstallReceiver extends BroadcastReceiver 
{
	AnalyticsManager analyticsManager;
	private static final String REFERRER_KEY = "referrer";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			analyticsManager = AnalyticsManager.getInstance();
			Bundle extras = intent.getExtras();
			// Broadcasts without extras or without a referrer are ignored, so no event is sent for
			// them.
			if (extras != null && extras.containsKey(REFERRER_KEY))
			{
				analyticsManager.sendAppInstallEvent(extras.getString(REFERRER_KEY));
			}
		}
		catch (Exception e)
		{
			System.out.print("Exception: ");
			System.out.println("onReceive: " + e.getMessage());
		}
	}
}
