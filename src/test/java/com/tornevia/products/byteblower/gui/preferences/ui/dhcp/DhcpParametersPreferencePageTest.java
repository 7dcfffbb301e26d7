/*
 * Checks the DHCP page's timeout and retries. With no project open, OK stores them in the
 * preferences, and a new page shows them back. With a project open, OK writes the project and
 * leaves the preferences alone. A third test checks limits in two layers: the fields refuse input
 * that breaks their limits, and the page marks the remaining bad input invalid.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.dhcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;
import com.tornevia.products.byteblower.gui.preferences.ui.PageTest;
import com.tornevia.products.byteblower.model.ByteBlowerProject;

import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class DhcpParametersPreferencePageTest extends PageTest {
	@Test
	void okStoresTheDefaults() throws Exception {
		DhcpParametersPreferencePage page = open(new DhcpParametersPreferencePage());
		text(page, "txtDhcpTimeout", "10 s");
		text(page, "txtDhcpRetries", "7");
		assertTrue(page.performOk());
		// 10 s is stored as 10 000 000 000 ns, and retries are stored as typed text.
		assertEquals("10000000000", ByteBlowerPreferences.getDhcpTimeout());
		assertEquals("7", ByteBlowerPreferences.getDhcpRetries());
		page = open(new DhcpParametersPreferencePage());
		assertEquals("10 s", this.<Text>get(page, "txtDhcpTimeout").getText());
		assertEquals("7", this.<Text>get(page, "txtDhcpRetries").getText());
	}

	@Test
	void okWithAProjectChangesTheProject() throws Exception {
		ByteBlowerProject project = resources.openNewProject();
		String timeout = ByteBlowerPreferences.getDhcpTimeout();
		// An OK with nothing changed must not mark the project dirty.
		open(new DhcpParametersPreferencePage()).performOk();
		assertFalse(resources.isDirty());

		DhcpParametersPreferencePage page = open(new DhcpParametersPreferencePage());
		text(page, "txtDhcpTimeout", "500 ms");
		text(page, "txtDhcpRetries", "9");
		page.performOk();
		// 500 ms becomes 500 000 000 ns.
		assertEquals("500000000", project.getDhcpTimeout().toString());
		assertEquals("9", project.getDhcpRetries());
		assertTrue(resources.isDirty());
		assertEquals(timeout, ByteBlowerPreferences.getDhcpTimeout());
	}

	@Test
	void timeoutAtMost64sAndRetriesAtMost999999() throws Exception {
		DhcpParametersPreferencePage page = open(new DhcpParametersPreferencePage());
		Text timeout = text(page, "txtDhcpTimeout", "64 s");
		assertTrue(page.isValid());
		// the field refuses a time above its maximum
		timeout.setText("65 s");
		assertEquals("64 s", timeout.getText());
		Text retries = text(page, "txtDhcpRetries", "999999");
		// Both the count above the limit and the text with a letter are refused, so 999999 stays.
		retries.setText("1000000");
		retries.setText("12a");
		assertEquals("999999", retries.getText());

		// the page itself: above 64 s or unreadable is invalid, and nothing is stored
		unguard(timeout);
		// One millisecond over the 64 s limit.
		timeout.setText("64001 ms");
		assertFalse(page.isValid());
		// A number with no unit cannot be read as a time.
		timeout.setText("64");
		assertFalse(page.isValid());
		// OK on an invalid page must store nothing, so the typed 999999 retries must not reach the
		// preferences.
		page.performOk();
		assertFalse("999999".equals(ByteBlowerPreferences.getDhcpRetries()));
		// 64000 ms equals the 64 s limit exactly, so it is accepted.
		timeout.setText("64000 ms");
		assertTrue(page.isValid());
	}
}
