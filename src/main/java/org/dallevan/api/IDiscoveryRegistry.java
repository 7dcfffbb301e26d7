/*
 * Defines a discovery registry that registers a service under a type, name, subtype and port,
 * listens for services by type and name, unregisters a service, and has init and fini methods.
 */
package org.dallevan.api;

import java.io.IOException;
import java.util.HashMap;

public interface IDiscoveryRegistry {
	
	public IServiceInfo registerService(
			String type, 
			String name, 
			String subType,
			int port,
			HashMap<String,String> subServices) throws IOException;
			
	void listenForService(
			String type, 
			String name, 
			BaseDiscoveryListener listener);

	void unregisterService(IServiceInfo si);
	
	
	void init(
			String deviceId) throws DiscoveryException;
	
	void fini();
}
