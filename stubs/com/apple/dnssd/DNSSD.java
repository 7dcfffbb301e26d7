// Stand-in for macOS's DNS-SD Java API (com.apple.dnssd, which the Mac supplies to talk to the
// mDNSResponder daemon). It hands the work on to JmDNS and has only the members that
// org.dallevan.impl.mdnsresponder.MDNSResponderDiscovery calls.
package com.apple.dnssd;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.DNSEntry;
import javax.jmdns.impl.DNSOutgoing;
import javax.jmdns.impl.DNSQuestion;
import javax.jmdns.impl.DNSRecord;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.constants.DNSConstants;
import javax.jmdns.impl.constants.DNSRecordClass;
import javax.jmdns.impl.constants.DNSRecordType;

/**
 * Starts the operations. They all share one JmDNS instance, made on this machine's address by the
 * first operation and closed when the last one stops. Listeners are called on JmDNS's threads, query
 * answers on a timer thread. Flags are neither read nor reported (always 0); a null or empty domain
 * is "local".
 */
public abstract class DNSSD {
	private static final Logger log = Logger.getLogger(DNSSD.class.getCanonicalName());
	private static final int UNKNOWN_ERROR = -65537;
	private static final Timer timer = new Timer("DNSSD queries", true);
	private static JmDNS jmdns;
	private static int operations;

	public static DNSSDService browse(int flags, int ifIndex, String regType, String domain, BrowseListener listener) throws DNSSDException {
		Listening browser = new Listening(qualify(regType, domain)) {
			@Override
			public void serviceAdded(ServiceEvent event) {
				listener.serviceFound(this, 0, ifIndex, event.getName(), regType, domain);
			}

			@Override
			public void serviceRemoved(ServiceEvent event) {
				listener.serviceLost(this, 0, ifIndex, event.getName(), regType, domain);
			}
		};
		browser.dns.addServiceListener(browser.type, browser);
		return browser;
	}

	/**
	 * Reports the service at once if JmDNS has it resolved already, and again whenever JmDNS resolves
	 * it anew (its TXT record arriving or changing).
	 */
	public static DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain, ResolveListener listener) throws DNSSDException {
		Listening resolver = new Listening(qualify(regType, domain)) {
			@Override
			public void serviceResolved(ServiceEvent event) {
				if (event.getName().equalsIgnoreCase(serviceName)) {
					ServiceInfo info = event.getInfo();
					listener.serviceResolved(this, 0, ifIndex, info.getQualifiedName(), info.getServer(), info.getPort(), new TXTRecord(info.getTextBytes()));
				}
			}
		};
		resolver.dns.addServiceListener(resolver.type, resolver);
		// Takes what the cache holds and sends JmDNS's resolver queries for the rest.
		ServiceInfo cached = resolver.dns.getServiceInfo(resolver.type, serviceName, 0);
		if (cached != null) {
			listener.serviceResolved(resolver, 0, ifIndex, cached.getQualifiedName(), cached.getServer(), cached.getPort(), new TXTRecord(cached.getTextBytes()));
		}
		return resolver;
	}

	/**
	 * Publishes the service on this machine; the listener is told before this returns.
	 *
	 * @param regType the service type, followed by ",subtype" for a subtype
	 * @param host not read: the service is on this machine
	 */
	public static DNSSDRegistration register(int flags, int ifIndex, String serviceName, String regType, String domain, String host, int port, TXTRecord txtRecord, RegisterListener listener) throws DNSSDException {
		String[] typeAndSubtype = regType.split(",", 2);
		ServiceInfo info = ServiceInfo.create(qualify(typeAndSubtype[0], domain), serviceName, typeAndSubtype.length > 1 ? typeAndSubtype[1] : "", port, 0, 0, txtRecord.getRawBytes());
		Registration registration = new Registration(info);
		try {
			registration.dns.registerService(info);
		} catch (IOException e) {
			registration.stop();
			throw new DNSSDException(e);
		}
		listener.serviceRegistered(registration, 0, info.getName(), typeAndSubtype[0], info.getDomain());
		return registration;
	}

	/**
	 * Answers from the address records JmDNS has cached (a resolved service's host is there); while it
	 * has none, asks the network once a second. Each answer's rdata is the address.
	 *
	 * @param rrtype 1 (A) or 28 (AAAA)
	 */
	public static DNSSDService queryRecord(int flags, int ifIndex, String serviceName, int rrtype, int rrclass, QueryListener listener) throws DNSSDException {
		Query query = new Query(ifIndex, serviceName, rrtype, rrclass, listener);
		timer.schedule(query.task, 0, 1000);
		return query;
	}

	private static String qualify(String regType, String domain) {
		return (regType + "." + (domain == null || domain.isEmpty() ? "local" : domain) + ".").replace("..", ".");
	}

	private static synchronized JmDNS acquire() throws DNSSDException {
		if (jmdns == null) {
			try {
				jmdns = JmDNS.create();
			} catch (IOException e) {
				throw new DNSSDException(e);
			}
		}
		operations++;
		return jmdns;
	}

	private static synchronized void release() {
		if (--operations == 0) {
			try {
				jmdns.close();
			} catch (IOException e) {
				log.warning("Closing JmDNS failed: " + e.getMessage());
			}
			jmdns = null;
		}
	}

	/**
	 * Holds the shared JmDNS from its start until the first stop.
	 */
	private abstract static class Operation implements DNSSDService {
		final JmDNS dns;
		private boolean stopped;

		Operation() throws DNSSDException {
			dns = acquire();
		}

		abstract void end();

		@Override
		public synchronized void stop() {
			if (!stopped) {
				stopped = true;
				end();
				release();
			}
		}
	}

	private abstract static class Listening extends Operation implements ServiceListener {
		final String type;

		Listening(String type) throws DNSSDException {
			this.type = type;
		}

		@Override
		void end() {
			dns.removeServiceListener(type, this);
		}

		@Override
		public void serviceAdded(ServiceEvent event) {
		}

		@Override
		public void serviceRemoved(ServiceEvent event) {
		}

		@Override
		public void serviceResolved(ServiceEvent event) {
		}
	}

	private static class Registration extends Operation implements DNSSDRegistration {
		private final ServiceInfo info;

		Registration(ServiceInfo info) throws DNSSDException {
			this.info = info;
		}

		@Override
		void end() {
			dns.unregisterService(info);
		}
	}

	private static class Query extends Operation {
		private final int ifIndex;
		private final String name;
		private final int rrtype;
		private final int rrclass;
		private final QueryListener listener;
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				ask();
			}
		};

		Query(int ifIndex, String name, int rrtype, int rrclass, QueryListener listener) throws DNSSDException {
			this.ifIndex = ifIndex;
			this.name = name;
			this.rrtype = rrtype;
			this.rrclass = rrclass;
			this.listener = listener;
		}

		private void ask() {
			JmDNSImpl impl = (JmDNSImpl) dns;
			DNSRecordType type = DNSRecordType.typeForIndex(rrtype);
			DNSRecordClass recordClass = DNSRecordClass.classForIndex(rrclass);
			boolean answered = false;
			for (DNSEntry entry : impl.getCache().getDNSEntryList(name, type, recordClass)) {
				DNSRecord record = (DNSRecord) entry;
				if (!record.isExpired(System.currentTimeMillis())) {
					for (InetAddress address : record.getServiceInfo().getInetAddresses()) {
						answered = true;
						listener.queryAnswered(this, 0, ifIndex, name, rrtype, rrclass, address.getAddress(), record.getTTL());
					}
				}
			}
			if (answered) {
				task.cancel();
				return;
			}
			try {
				DNSOutgoing out = new DNSOutgoing(DNSConstants.FLAGS_QR_QUERY);
				out.addQuestion(DNSQuestion.newQuestion(name, type, recordClass, false));
				impl.send(out);
			} catch (IOException e) {
				task.cancel();
				listener.operationFailed(this, UNKNOWN_ERROR);
			}
		}

		@Override
		void end() {
			task.cancel();
		}
	}
}
