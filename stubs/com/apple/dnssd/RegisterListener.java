// Stand-in for macOS's DNS-SD Java API (com.apple.dnssd, which the Mac supplies to talk to the
// mDNSResponder daemon). It hands the work on to JmDNS and has only the members that
// org.dallevan.impl.mdnsresponder.MDNSResponderDiscovery calls.
package com.apple.dnssd;

/**
 * Told the name under which a service was registered.
 */
public interface RegisterListener extends BaseListener {
	void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain);
}
