/*
 * Checks that DiscoveryFactory refuses a registry name it does not know by throwing
 * DiscoveryException.
 */
package org.dallevan.api;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DiscoveryFactoryTest {

	@Test
	void unknownRegistryIsRefused() {
		assertThrows(DiscoveryException.class, () -> DiscoveryFactory.initRegistry("bonjour"));
	}
}
