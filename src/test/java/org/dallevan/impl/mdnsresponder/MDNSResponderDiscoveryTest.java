/*
 * Runs the shared JmDNS round trip, using an MDNSResponderDiscovery publisher and the
 * "mDNSResponder" browser registry.
 */
package org.dallevan.impl.mdnsresponder;

import org.dallevan.impl.jmdns.JmDNSDiscoveryTest;
import org.junit.jupiter.api.Test;

class MDNSResponderDiscoveryTest {

	@Test
	void registeredServiceIsResolvedThenRemoved() throws Exception {
		JmDNSDiscoveryTest.roundTrip("mDNSResponder", new MDNSResponderDiscovery());
	}
}
