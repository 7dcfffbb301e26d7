/*
 * Checks the throughput page. With no project open, OK stores the chosen throughput type, and a
 * new page shows it selected. With a project open, OK sets the project's type and recomputes the
 * layer-2 speed of its existing flows, leaving the preference unchanged.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.throughput;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;
import com.tornevia.products.byteblower.gui.preferences.ui.PageTest;
import com.tornevia.products.byteblower.model.ByteBlowerProject;
import com.tornevia.products.byteblower.model.FrameBlastingFlow;
import com.tornevia.products.byteblower.model.ThroughputType;

import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.Test;

class ThroughputParametersPreferencePageTest extends PageTest {
	@Test
	void okStoresTheDefault() throws Exception {
		ThroughputParametersPreferencePage page = open(new ThroughputParametersPreferencePage());
		// Clears one radio and selects the other through their listeners, as a user switching
		// choice would.
		click(page, "radioFrame", false);
		click(page, "radioFrameAndFCS", true);
		assertTrue(page.performOk());
		// The preference holds the enum's value, not its name.
		assertEquals(ThroughputType.FRAME_AND_FCS.getValue(), ByteBlowerPreferences.getThroughputType());
		page = open(new ThroughputParametersPreferencePage());
		assertTrue(this.<Button>get(page, "radioFrameAndFCS").getSelection());
	}

	@Test
	void okWithAProjectRefreshesItsFlows() throws Exception {
		ByteBlowerProject project = resources.openNewProject();
		// FRAME_ONLY makes the starting speed depend on the bare frame size alone.
		project.setThroughputType(ThroughputType.FRAME_ONLY);
		FrameBlastingFlow flow = new FrameBlastingFlow(project, 100, 1000);
		project.getFlowTemplate().add(flow);
		int type = ByteBlowerPreferences.getThroughputType();
		open(new ThroughputParametersPreferencePage()).performOk();
		assertFalse(resources.isDirty());
		// With FRAME_ONLY the speed is 100 × 8 × 1000 = 800 000, and an unchanged OK keeps it.
		assertEquals(800000, flow.getLayer2Speed());

		ThroughputParametersPreferencePage page = open(new ThroughputParametersPreferencePage());
		click(page, "radioFrameAndAllOtherFields", true);
		page.performOk();
		// OK with a project sets the project's type and recomputes its flows.
		assertEquals(ThroughputType.FRAME_AND_ALL_OTHER_FIELDS, project.getThroughputType());
		// 24 bytes more a frame
		assertEquals((100 + 24) * 8 * 1000, flow.getLayer2Speed());
		assertTrue(resources.isDirty());
		// The preference keeps its earlier type.
		assertEquals(type, ByteBlowerPreferences.getThroughputType());
	}
}
