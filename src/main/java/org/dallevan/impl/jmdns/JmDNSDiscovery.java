package org.dallevan.impl.jmdns;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.dallevan.api.BaseDiscoveryListener;
import org.dallevan.api.DiscoveryException;
import org.dallevan.api.IDiscoveryRegistry;
import org.dallevan.api.IServiceInfo;

/**
 * Registry backed by one JmDNS instance, made by init on this machine's address and closed by fini.
 * Services are published in the domain "local".
 */
public class JmDNSDiscovery implements IDiscoveryRegistry {
	private static final Logger log = Logger.getLogger(JmDNSDiscovery.class.getCanonicalName());
	private JmDNS jmdns;

	@Override
	public void init(String deviceId) throws DiscoveryException {
		try {
			jmdns = JmDNS.create();
			log.info("JmDNS started on " + jmdns.getInetAddress());
		} catch (IOException e) {
			throw new DiscoveryException("Cannot start JmDNS", e);
		}
	}

	/**
	 * JmDNS resolves every service it finds; a service is reported resolved again when its TXT
	 * record arrives or changes.
	 */
	@Override
	public void listenForService(String type, String domain, BaseDiscoveryListener listener) {
		if (domain == null) {
			domain = "local";
		}
		jmdns.addServiceListener(type + "." + domain + ".", new ServiceListener() {
			@Override
			public void serviceAdded(ServiceEvent event) {
				listener.serviceAdded(type, event.getName());
			}

			@Override
			public void serviceRemoved(ServiceEvent event) {
				listener.serviceRemoved(type, event.getName());
			}

			@Override
			public void serviceResolved(ServiceEvent event) {
				listener.serviceResolved(new JmDNSServiceInfo(event.getInfo()));
			}
		});
	}

	/**
	 * @param subType JmDNS subtype, such as "_printer"; null for none
	 * @param props the TXT record
	 */
	@Override
	public IServiceInfo registerService(String type, String name, String subType, int port, HashMap<String, String> props) throws IOException {
		ServiceInfo info = ServiceInfo.create(type + ".local.", name, subType, port, 0, 0, props);
		jmdns.registerService(info);
		return new JmDNSServiceInfo(info);
	}

	@Override
	public void unregisterService(IServiceInfo si) {
		jmdns.unregisterService(((JmDNSServiceInfo) si).getJmDNSServiceInfo());
	}

	@Override
	public void fini() {
		try {
			jmdns.close();
		} catch (IOException e) {
			log.warning("Closing JmDNS failed: " + e.getMessage());
		}
	}
}
