package org.dallevan.impl.mdnsresponder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.dallevan.api.BaseDiscoveryListener;
import org.dallevan.api.DiscoveryException;
import org.dallevan.api.IDiscoveryRegistry;
import org.dallevan.api.IServiceInfo;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDException;
import com.apple.dnssd.DNSSDRegistration;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.QueryListener;
import com.apple.dnssd.RegisterListener;
import com.apple.dnssd.ResolveListener;
import com.apple.dnssd.TXTRecord;

/**
 * Registry over macOS's DNS-SD Java API, which talks to the mDNSResponder daemon. A service found
 * by a browse is resolved to its host name, port and TXT record, then its host name to an IPv4
 * address; each resolve answer is reported as a resolved service. fini stops every browse, resolve
 * and registration still running.
 */
public class MDNSResponderDiscovery implements IDiscoveryRegistry {
	private static final Logger log = Logger.getLogger(MDNSResponderDiscovery.class.getCanonicalName());
	private static final int TYPE_A = 1;
	private static final int CLASS_IN = 1;
	/**
	 * Browses and registrations
	 */
	private List<DNSSDService> operations;
	/**
	 * Resolutions of the services found, by name, type and domain
	 */
	private Map<String, Resolution> resolutions;
	/**
	 * Set by fini, so a service found meanwhile is not resolved any more
	 */
	private boolean finished;

	/**
	 * The daemon is the system's: there is nothing to start, only the bookkeeping to set up.
	 */
	@Override
	public synchronized void init(String deviceId) throws DiscoveryException {
		operations = new LinkedList<>();
		resolutions = new HashMap<>();
		finished = false;
	}

	@Override
	public synchronized void listenForService(String type, String domain, BaseDiscoveryListener listener) {
		String browseDomain = domain == null ? "local" : domain;
		try {
			operations.add(DNSSD.browse(0, 0, type, browseDomain, new BrowseListener() {
				@Override
				public void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String foundDomain) {
					listener.serviceAdded(type, serviceName);
					startResolution(new Resolution(listener, serviceName), ifIndex, type, foundDomain);
				}

				@Override
				public void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String lostDomain) {
					stopResolution(serviceName + "." + type + "." + lostDomain);
					listener.serviceRemoved(type, serviceName);
				}

				@Override
				public void operationFailed(DNSSDService service, int errorCode) {
					log.severe("Browsing for " + type + " failed: " + errorCode);
				}
			}));
		} catch (DNSSDException e) {
			log.severe("Cannot browse for " + type + ": " + e.getMessage());
		}
	}

	private synchronized void startResolution(Resolution resolution, int ifIndex, String type, String domain) {
		if (finished) {
			return;
		}
		String key = resolution.name + "." + type + "." + domain;
		stopResolution(key);
		try {
			resolution.resolver = DNSSD.resolve(0, ifIndex, resolution.name, type, domain, resolution);
			resolutions.put(key, resolution);
		} catch (DNSSDException e) {
			log.severe("Cannot resolve " + key + ": " + e.getMessage());
		}
	}

	private synchronized void stopResolution(String key) {
		Resolution resolution = resolutions.remove(key);
		if (resolution != null) {
			resolution.stop();
		}
	}

	/**
	 * @param subType DNS-SD subtype, such as "_printer"; null for none
	 * @param props the TXT record
	 */
	@Override
	public synchronized IServiceInfo registerService(String type, String name, String subType, int port, HashMap<String, String> props) throws IOException {
		TXTRecord txt = new TXTRecord();
		for (Map.Entry<String, String> prop : props.entrySet()) {
			txt.set(prop.getKey(), prop.getValue());
		}
		try {
			DNSSDRegistration registration = DNSSD.register(0, 0, name, subType == null ? type : type + "," + subType, null, null, port, txt, new RegisterListener() {
				@Override
				public void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain) {
					log.info("Registered " + serviceName + "." + regType + "." + domain);
				}

				@Override
				public void operationFailed(DNSSDService service, int errorCode) {
					log.severe("Registering " + name + " failed: " + errorCode);
				}
			});
			operations.add(registration);
			return new ServiceInfo(name, null, port, txt, registration);
		} catch (DNSSDException e) {
			throw new IOException("Cannot register " + name, e);
		}
	}

	@Override
	public synchronized void unregisterService(IServiceInfo si) {
		DNSSDRegistration registration = ((ServiceInfo) si).registration;
		operations.remove(registration);
		registration.stop();
	}

	@Override
	public synchronized void fini() {
		for (DNSSDService operation : operations) {
			operation.stop();
		}
		for (Resolution resolution : resolutions.values()) {
			resolution.stop();
		}
		operations.clear();
		resolutions.clear();
		finished = true;
	}

	/**
	 * Resolves one service found, then looks up its host's address for each answer.
	 */
	private static class Resolution implements ResolveListener, QueryListener {
		private final BaseDiscoveryListener listener;
		private final String name;
		private DNSSDService resolver;
		private DNSSDService query;
		private boolean stopped;
		private int port;
		private TXTRecord txt;

		Resolution(BaseDiscoveryListener listener, String name) {
			this.listener = listener;
			this.name = name;
		}

		@Override
		public synchronized void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, TXTRecord txtRecord) {
			// An answer already on its way when stop ran starts no query.
			if (stopped) {
				return;
			}
			this.port = port;
			this.txt = txtRecord;
			if (query != null) {
				query.stop();
			}
			try {
				query = DNSSD.queryRecord(0, ifIndex, hostName, TYPE_A, CLASS_IN, this);
			} catch (DNSSDException e) {
				log.severe("Cannot look up the address of " + hostName + ": " + e.getMessage());
			}
		}

		@Override
		public void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass, byte[] rdata, int ttl) {
			ServiceInfo info;
			synchronized (this) {
				if (query != this.query) {
					return;
				}
				query.stop();
				this.query = null;
				try {
					info = new ServiceInfo(name, InetAddress.getByAddress(rdata).getHostAddress(), port, txt, null);
				} catch (UnknownHostException e) {
					log.severe("Bad address for " + fullName + ": " + e.getMessage());
					return;
				}
			}
			listener.serviceResolved(info);
		}

		@Override
		public void operationFailed(DNSSDService service, int errorCode) {
			log.severe("Resolving " + name + " failed: " + errorCode);
		}

		synchronized void stop() {
			stopped = true;
			resolver.stop();
			if (query != null) {
				query.stop();
				query = null;
			}
		}
	}

	/**
	 * A service resolved, or registered by this registry (no address then, and its registration kept
	 * for unregisterService).
	 */
	private static class ServiceInfo implements IServiceInfo {
		private final String name;
		private final String hostAddress;
		private final int port;
		private final TXTRecord txt;
		private final DNSSDRegistration registration;

		ServiceInfo(String name, String hostAddress, int port, TXTRecord txt, DNSSDRegistration registration) {
			this.name = name;
			this.hostAddress = hostAddress;
			this.port = port;
			this.txt = txt;
			this.registration = registration;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getHostAddress() {
			return hostAddress;
		}

		@Override
		public int getPort() {
			return port;
		}

		@Override
		public String getPropertyString(String key) {
			return txt.getValueAsString(key);
		}
	}
}
