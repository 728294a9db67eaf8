package com.samsung.companion;

/**
 * 
 * The following interface provides the method to shutdown the components which 
 * are registered in the{@link ServiceRegistry} describing the list of components and
 * their services in the application.
 */


public interface ServiceRegistryItem {
    
    // graceful shutdown of the items in the registry
    public void shutdownRegistryItem();
}
