/*
 * Checks that the project preference page shows only a hint and that OK succeeds with nothing to
 * store.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornevia.products.byteblower.gui.preferences.ui.PageTest;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

class ProjectParametersPreferencePageTest extends PageTest {
	@Test
	void showsTheHint() {
		ProjectParametersPreferencePage page = open(new ProjectParametersPreferencePage());
		// The hint is the first child of the first child of the page's control, so a change to the
		// page's layout breaks this lookup.
		Composite folder = (Composite) ((Composite) page.getControl()).getChildren()[0];
		Label hint = (Label) folder.getChildren()[0];
		assertEquals("Expand the tree to edit Project preferences.", hint.getText());
		assertTrue(page.performOk());
	}
}
