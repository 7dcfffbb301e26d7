// Stand-in for macOS's DNS-SD Java API (com.apple.dnssd, which the Mac supplies to talk to the
// mDNSResponder daemon). It hands the work on to JmDNS and has only the members that
// org.dallevan.impl.mdnsresponder.MDNSResponderDiscovery calls.
package com.apple.dnssd;

/**
 * Told when an operation fails after it has started.
 */
public interface BaseListener {
	void operationFailed(DNSSDService service, int errorCode);
}
