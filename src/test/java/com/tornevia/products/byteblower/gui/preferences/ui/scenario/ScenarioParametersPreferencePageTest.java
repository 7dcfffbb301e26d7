/*
 * Checks the scenario page. OK stores four check-box choices and the wait time after a scenario in
 * the preferences, and a new page shows them back. With a project open, OK writes the project and
 * leaves the preferences unchanged.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;
import com.tornevia.products.byteblower.gui.preferences.ui.PageTest;
import com.tornevia.products.byteblower.model.ByteBlowerProject;

import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.Test;

class ScenarioParametersPreferencePageTest extends PageTest {
	/**
	 * Uses click so each button's selection listeners run as they would for a user, then types the
	 * wait time.
	 */
	private ScenarioParametersPreferencePage change(String waitTime) throws Exception {
		ScenarioParametersPreferencePage page = open(new ScenarioParametersPreferencePage());
		click(page, "btnIdenticalFramesWarning", false);
		click(page, "btnPauseAfterDhcp", true);
		click(page, "btnEnableScoutingFrames", false);
		click(page, "btnIgnoreInitializationErrors", true);
		text(page, "txtWaitTimeAfterScenario", waitTime);
		return page;
	}

	@Test
	void okStoresTheDefaults() throws Exception {
		assertTrue(change("3 s").performOk());
		assertFalse(ByteBlowerPreferences.getIdenticalFramesWarning());
		assertTrue(ByteBlowerPreferences.getPauseAfterDhcp());
		assertFalse(ByteBlowerPreferences.getEnableScoutingFrames());
		assertTrue(ByteBlowerPreferences.getIgnoreInitializationErrors());
		// 3 s becomes 3 000 000 000 ns.
		assertEquals("3000000000", ByteBlowerPreferences.getWaitTimeAfterScenario());
		ScenarioParametersPreferencePage page = open(new ScenarioParametersPreferencePage());
		// A new page shows the stored choice.
		assertTrue(this.<Button>get(page, "btnPauseAfterDhcp").getSelection());
	}

	@Test
	void okWithAProjectChangesTheProject() throws Exception {
		ByteBlowerProject project = resources.openNewProject();
		String waitTime = ByteBlowerPreferences.getWaitTimeAfterScenario();
		// An OK with nothing changed must leave the project clean.
		open(new ScenarioParametersPreferencePage()).performOk();
		assertFalse(resources.isDirty());

		change("250 ms").performOk();
		assertFalse(project.isScenarioEnableScoutingFrames());
		assertTrue(project.isScenarioIgnoreInitializationErrors());
		// 250 ms becomes 250 000 000 ns in the project.
		assertEquals("250000000", project.getScenarioWaitTimeAfterScenario().toString());
		assertTrue(resources.isDirty());
		// The preference keeps the value it had before the project was changed.
		assertEquals(waitTime, ByteBlowerPreferences.getWaitTimeAfterScenario());
	}
}
