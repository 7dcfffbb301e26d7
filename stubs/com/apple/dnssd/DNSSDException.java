// Stand-in for macOS's DNS-SD Java API (com.apple.dnssd, which the Mac supplies to talk to the
// mDNSResponder daemon). It hands the work on to JmDNS and has only the members that
// org.dallevan.impl.mdnsresponder.MDNSResponderDiscovery calls.
package com.apple.dnssd;

/**
 * Thrown when an operation cannot be started.
 */
public class DNSSDException extends Exception {
	private static final long serialVersionUID = 1L;

	DNSSDException(Throwable cause) {
		super(cause);
	}
}
