/*
 * Stores registry items by string key in a ConcurrentHashMap, casting each result to the caller's
 * expected type without a check, so a wrong type fails with ClassCastException at the caller.
 * putIfAbsent returns the existing item or null, and putOrReplace and remove return the previous
 * item. clear shuts every item down before emptying the map.
 */
package com.samsung.smartview;

import com.samsung.companion.ServiceRegistry;
import com.samsung.companion.ServiceRegistryItem;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

final class ServiceRegistryImpl implements ServiceRegistry
{
	private final Logger logger = Logger.getLogger(ServiceRegistryImpl.class.getName());
	private final ConcurrentMap<String, ServiceRegistryItem> map;

	ServiceRegistryImpl()
	{
		map = new ConcurrentHashMap<String, ServiceRegistryItem>();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getService(String key)
	{
		return (T) map.get(key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T putIfAbsent(String key, ServiceRegistryItem object)
	{
		return (T) map.putIfAbsent(key, object);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T putOrReplace(String key, ServiceRegistryItem object)
	{
		return (T) map.put(key, object);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T remove(String key)
	{
		return (T) map.remove(key);
	}

	@Override
	public void clear()
	{
		logger.entering(getClass().getSimpleName(), "clear");
		printState();
		Set<String> keys = map.keySet();

		// The key set iterator is weakly consistent, so changes made by other threads during the
		// loop do not throw.
		for (String key : keys)
		{
			ServiceRegistryItem item = map.get(key);
			if (item != null)
			{
				item.shutdownRegistryItem();
			}
		}

		// Emptied only after every item found has been shut down.
		map.clear();

		printState();
	}

	void printState()
	{
		logger.fine("Map: " + map.toString());
	}

}
