/*
 * Adapts a JmDNS ServiceInfo to IServiceInfo by forwarding each getter to the wrapped object,
 * which getJmDNSServiceInfo also returns for JmDNS-specific use.
 */
package org.dallevan.impl.jmdns;

import javax.jmdns.ServiceInfo;

import org.dallevan.api.IServiceInfo;

public class JmDNSServiceInfo implements IServiceInfo{
	private ServiceInfo info;

	public JmDNSServiceInfo(ServiceInfo i){
		this.info = i;
	}

	@Override
	public String getName() {
		return info.getName();
	}

	@Override
	public String getPropertyString(String name) {
		return info.getPropertyString(name);
	}

	@Override
	public int getPort() {
		return info.getPort();
	}

	@Override
	public String getHostAddress() {
		return info.getHostAddress();
	}

	public ServiceInfo getJmDNSServiceInfo(){
		return info;
	}

}
