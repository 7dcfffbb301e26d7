/*
 * Implements the discovery registry by giving each listenForService call its own native listener
 * and keeping the started ones in a list, so that fini can stop them. The nested listener turns
 * raw TXT data, names and resolution details into the forms the caller's BaseDiscoveryListener
 * takes: a key/value map, a short host name, or an AvahiServiceInfo. registerService only defaults
 * the domain and returns null.
 */
package org.dallevan.impl.avahi;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dallevan.api.BaseDiscoveryListener;
import org.dallevan.api.DiscoveryException;
import org.dallevan.api.IDiscoveryRegistry;
import org.dallevan.api.IServiceInfo;

public class AvahiDiscovery implements IDiscoveryRegistry {
	private static final Logger log = Logger.getLogger(AvahiDiscovery.class
			.getCanonicalName());
	/**
	 * Listeners whose native Init succeeded, kept in start order and guarded by this registry's
	 * monitor.
	 */
	private List<InternalAvahiListener> serviceListeners;

	public AvahiDiscovery() {
		serviceListeners = new LinkedList<>();
	}

	@Override
	public synchronized void fini() {
		// The list is not cleared, so a later call visits the same listeners again;
		// AvahiListener.fini skips the native stop once a handle is zero.
		for (InternalAvahiListener listener : serviceListeners) {
			log.finest("Removing listener " + listener);
			listener.fini();
			log.finest("Removed");
		}
	}

	@Override
	public IServiceInfo registerService(String type, String name, String domain, int port, HashMap<String, String> props) throws IOException {
		if (domain == null) {
			domain = "local";
		}
		return null;

	}

	@Override
	public void unregisterService(IServiceInfo service) {
	}

	@Override
	public synchronized void listenForService(String type, String domain,
			BaseDiscoveryListener listener) {
		if (domain == null) {
			domain = "local";
		}

		InternalAvahiListener newListener = new InternalAvahiListener(listener);
		// Init returns 0 on success, and only then is the listener started and kept; the result of
		// Listen is not checked.
		if (newListener.Init() == 0) {
			newListener.Listen(type, domain);
			serviceListeners.add(newListener);
		}
	}

	@Override
	public void init(String broadcastAddress) throws DiscoveryException {
		;
	}

	//The listener needs to implement the callback methods expected by Avahilistener
	private static class InternalAvahiListener extends AvahiListener{
		private BaseDiscoveryListener listener;

		public InternalAvahiListener(BaseDiscoveryListener listener){
			// This sets the level of the static logger shared with AvahiDiscovery, so creating any
			// listener turns off all of that class's logging.
			log.setLevel(Level.OFF);
			log.info("Starting internal listener...");
			this.listener = listener;
		}

		// Callback methods
		public synchronized void recordUpdated(String name, String txtdata) {
			log.info("Record updated: " + name + ". Txtdata: " + txtdata);
			TreeMap<String,String> mapping = new TreeMap<String,String>();
			int i = 0;
			while (i < txtdata.length()) {
				int strlen = txtdata.charAt(i);
				final int begin = i + 1;
				final int end = begin + strlen;
				if (end > txtdata.length()) {
					break;
				}
				String item = txtdata.substring(begin, end);
				String [] keyvalue = item.split("=");
				// Entries that don't split into exactly two parts, such as a bare flag or "a=",
				// are dropped.
				if (keyvalue.length == 2) {
					mapping.put(keyvalue[0], keyvalue[1]);
				}
				i += strlen + 1;
			}

			// Compute a "hostname" from the component of the entire name that appears after the last space
			// in the name
			int firstPeriod = name.indexOf(".");
			if (firstPeriod == -1)
				firstPeriod = name.length();
			String nameOnly = name.substring(0, firstPeriod);
			nameOnly = nameOnly.replace("\\032", " ");  //! \032 is the space character.
			// "Office\032Printer._ipp._tcp.local" gives "Office Printer" and then the host name
			// "Printer"; the full name is kept only when the split yields nothing, as for all
			// spaces.
			String [] nameComponents = nameOnly.split(" ");
			String hostName = name;
			if (nameComponents.length > 0)
				hostName = nameComponents[nameComponents.length-1];
			
			// Pass the parsed record on to the listener
			listener.recordUpdated(name, hostName, mapping);
		}

		@Override
		public synchronized void serviceFound(String serviceName, String regType, String domain) {
			log.info("Add: " + serviceName + " of type " + regType);
			listener.serviceAdded(regType, serviceName);
		}

		@Override
		public synchronized void serviceLost(String serviceName, String regType, String domain) {
			log.warning("Removed: " + serviceName + " " + regType);
			listener.serviceRemoved(regType, serviceName);
		}

		@Override
		public synchronized void serviceResolved(String serviceName, String hostName, String address, int port, String properties) {
			// Keep only the part of the service name before the first period.
			int firstPeriod = serviceName.indexOf('.');
			// A name with no period, or one starting with a period, passes unchanged; "web.local"
			// becomes "web".
			if (firstPeriod > 0) {
				String trueServiceName = serviceName.substring(0, firstPeriod);
				log.info("Shortening service name from " + serviceName + " to " + trueServiceName);
				serviceName = trueServiceName;
			}
			log.fine("Resolved " + serviceName + " at " + hostName + ":" + port);

			AvahiServiceInfo info = new AvahiServiceInfo(serviceName,hostName,address,port,properties);
			listener.serviceResolved(info);
		}
	}



}
