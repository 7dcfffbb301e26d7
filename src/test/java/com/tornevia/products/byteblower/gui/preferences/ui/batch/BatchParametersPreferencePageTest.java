/*
 * Checks the batch page's initialization time. With no project open, OK stores it in the
 * preferences as nanoseconds, and a new page shows it back as typed. With a project open, OK
 * writes the project and leaves the preferences unchanged.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;
import com.tornevia.products.byteblower.gui.preferences.ui.PageTest;
import com.tornevia.products.byteblower.model.ByteBlowerProject;

import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class BatchParametersPreferencePageTest extends PageTest {
	/**
	 * Name of the page's private Text field, read by reflection.
	 */
	private static final String FIELD = "defaultInitializationTime";

	@Test
	void okStoresTheDefault() throws Exception {
		BatchParametersPreferencePage page = open(new BatchParametersPreferencePage());
		text(page, FIELD, "1500 ms");
		assertTrue(page.performOk());
		// 1500 ms becomes 1 500 000 000 ns.
		assertEquals("1500000000", ByteBlowerPreferences.getBatchInitializationTime());
		assertEquals("1500 ms", this.<Text>get(open(new BatchParametersPreferencePage()), FIELD).getText());
	}

	@Test
	void okWithAProjectChangesTheProject() throws Exception {
		ByteBlowerProject project = resources.openNewProject();
		String initial = ByteBlowerPreferences.getBatchInitializationTime();
		// An OK with nothing changed must leave the project clean.
		open(new BatchParametersPreferencePage()).performOk();
		assertFalse(resources.isDirty());

		BatchParametersPreferencePage page = open(new BatchParametersPreferencePage());
		text(page, FIELD, "7 s");
		page.performOk();
		// 7 s becomes 7 000 000 000 ns in the project.
		assertEquals("7000000000", project.getDefaultBatchInitializationTime().toString());
		assertTrue(resources.isDirty());
		assertEquals(initial, ByteBlowerPreferences.getBatchInitializationTime());
	}
}
