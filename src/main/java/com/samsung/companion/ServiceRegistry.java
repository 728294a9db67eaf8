package com.samsung.companion;

/**
 * 
 * The following interface handles the actual registration, of the components, with the central 
 * registry which houses all services for the purpose of managing them.
 */


public interface ServiceRegistry {
    
    /**
     * Registers a service with the central registry.
     * If already exists in the registry, does not put in.
     */
    public <T> T putIfAbsent(String serviceName, ServiceRegistryItem registryItem);
    
    /**
     * Registers a service with the central registry.
     * If already exists in the registry, replaces it.
     */
    public <T> T putOrReplace(String serviceName, ServiceRegistryItem registryItem);
    
    /**
     * T is inferred from the caller's assignment, so a wrong type fails with ClassCastException
     * where the result is used, not at compile time.
     */
    public <T> T getService(String serviceName);
    
    public <T> T remove(String serviceName);
    
    public void clear();
    
}
