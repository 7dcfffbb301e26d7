package org.dallevan.impl.avahi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class AvahiServiceInfoTest {

	@Test
	void propertiesAreReadFromQuotedPairs() {
		AvahiServiceInfo info = new AvahiServiceInfo("srv", "srv.local", "10.1.1.2", 9002,
				"\"version=2.1\" \" location = lab 3 \" \"bare\" \"k=x=y\" \"=orphan\"");
		assertEquals("2.1", info.getPropertyString("version"));
		// trimmed around key and value
		assertEquals("lab 3", info.getPropertyString("location"));
		assertEquals("", info.getPropertyString("bare"));
		// only the text between the first and second '='
		assertEquals("x", info.getPropertyString("k"));
		// no key: dropped; blank text between quotes: skipped
		assertNull(info.getPropertyString(""));
		assertNull(info.getPropertyString("missing"));
	}
}
