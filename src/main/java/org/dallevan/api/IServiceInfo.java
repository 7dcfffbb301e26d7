/*
 * Read-only view of a discovered service: its name, host address, port and properties looked up by
 * key.
 */
package org.dallevan.api;

public interface IServiceInfo {

	String getName();

	String getHostAddress();
	
	int getPort();
	
	public String getPropertyString(String key);

}
