/*
 * Makes the Android HTTP client storable in the service registry: the three package-private
 * constructors pass their arguments to the base class, and shutting down the registry item closes
 * the client.
 */
package com.samsung.smartview;

import android.content.Context;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.service.http.AndroidHttpClient;

import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

public class CompanionHttpClient extends AndroidHttpClient implements ServiceRegistryItem
{

	CompanionHttpClient(String userAgent, HttpParams params)
	{
		super(userAgent, params);
	}

	CompanionHttpClient(String userAgent, Context context, HttpParams params)
	{
		super(userAgent, context, params);
	}

	CompanionHttpClient(String userAgent, SchemeRegistry schemeRegistry, HttpParams params)
	{
		super(userAgent, schemeRegistry, params);
	}

	/**
	 * Called from the registry's clear, so the client is closed when the registry is emptied.
	 */
	@Override
	public void shutdownRegistryItem()
	{
		close();
	}
}
