/*
 * Adapts the pairing service implementation for the service registry: the package-private
 * constructor passes everything to the base class, and registry shutdown calls its shutdown.
 */
package com.samsung.smartview;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.service.pairing.PairingServiceImpl;
import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

import org.apache.http.client.HttpClient;

public class CompanionPairingService extends PairingServiceImpl implements ServiceRegistryItem
{
	CompanionPairingService(String deviceId, String applicationId, ISecurePairingApi securePairingApi, HttpClient httpClient)
	{
		super(deviceId, applicationId, securePairingApi, httpClient);
	}

	@Override
	public void shutdownRegistryItem()
	{
		shutdown();
	}
}
