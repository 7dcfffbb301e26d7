/*
 * Checks the general page. OK stores the undo limit, the recent-projects count and the archive
 * folder, and a new page reads them back. The undo limit is valid only from 1 to 9999, and each
 * bound has its own error message.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;
import com.tornevia.products.byteblower.gui.preferences.ui.PageTest;

import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class GeneralParametersPreferencePageTest extends PageTest {
	@Test
	void okStoresTheValues() throws Exception {
		GeneralParametersPreferencePage page = open(new GeneralParametersPreferencePage());
		this.<Spinner>get(page, "undoLimitSpinner").setSelection(42);
		this.<Spinner>get(page, "recentProjectsSpinner").setSelection(7);
		// what Browse leaves in the field
		text(page, "txtOutput", "/tmp/archive");
		assertTrue(page.performOk());
		// The spinner selections are stored as set, with no conversion.
		assertEquals(42, ByteBlowerPreferences.getUndoLimit());
		assertEquals(7, ByteBlowerPreferences.getRecentProjectsLimit());
		assertEquals("/tmp/archive", ByteBlowerPreferences.getArchiveLocation());

		// A new page shows what the previous OK stored.
		page = open(new GeneralParametersPreferencePage());
		assertEquals(42, this.<Spinner>get(page, "undoLimitSpinner").getSelection());
		assertEquals("/tmp/archive", this.<Text>get(page, "txtOutput").getText());
	}

	@Test
	void undoLimitOutside1To9999IsInvalid() throws Exception {
		GeneralParametersPreferencePage page = open(new GeneralParametersPreferencePage());
		Spinner spinner = get(page, "undoLimitSpinner");
		// 0 is one below the minimum.
		spinner.setSelection(0);
		assertFalse(page.isValid());
		assertEquals("The minimum History Limit is 1", page.getErrorMessage());
		// A change to another spinner does not clear the undo limit error.
		this.<Spinner>get(page, "recentProjectsSpinner").setSelection(3);
		assertFalse(page.isValid());
		// 10000 is one above the maximum.
		spinner.setSelection(10000);
		assertFalse(page.isValid());
		assertEquals("The maximum History Limit is 9999", page.getErrorMessage());
		// The maximum itself is valid and clears the message.
		spinner.setSelection(9999);
		assertTrue(page.isValid());
		assertNull(page.getErrorMessage());
	}
}
