// Stand-in for macOS's DNS-SD Java API (com.apple.dnssd, which the Mac supplies to talk to the
// mDNSResponder daemon). It hands the work on to JmDNS and has only the members that
// org.dallevan.impl.mdnsresponder.MDNSResponderDiscovery calls.
package com.apple.dnssd;

/**
 * Told each answer to a record query; rdata holds the record's data (for an A record, the four
 * bytes of the IPv4 address).
 */
public interface QueryListener extends BaseListener {
	void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass, byte[] rdata, int ttl);
}
