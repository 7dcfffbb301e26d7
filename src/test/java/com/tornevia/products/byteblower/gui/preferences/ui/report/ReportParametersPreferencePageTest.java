/*
 * Checks the report page. OK stores loss levels, the HTML flag, units and the latency range in the
 * preferences, or in an open project while leaving the preferences unchanged. The third test
 * checks that the loss and range errors are each kept while the other group of fields is edited.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;
import com.tornevia.products.byteblower.gui.preferences.ui.PageTest;
import com.tornevia.products.byteblower.model.ByteBlowerProject;
import com.tornevia.products.byteblower.model.DataRateUnit;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class ReportParametersPreferencePageTest extends PageTest {
	/** Loss levels warning and 4 %, no html, Gbps, ns, range 1 to 5 ms. */
	private ReportParametersPreferencePage change(String warning) throws Exception {
		ReportParametersPreferencePage page = open(new ReportParametersPreferencePage());
		text(page, "errorText", "4");
		text(page, "warningText", warning);
		click(page, "checkHtml", false);
		// The combo index comes from the enum value, so the combo order must follow DataRateUnit's
		// values.
		this.<Combo>get(page, "throughputUnit").select(DataRateUnit.GBPS.getValue());
		this.<Combo>get(page, "latencyUnit").select(2);
		text(page, "minLatencyRange", "1 ms");
		text(page, "maxLatencyRange", "5 ms");
		// Asserted here so each caller starts OK from a valid page.
		assertTrue(page.isValid());
		return page;
	}

	@Test
	void okStoresTheDefaults() throws Exception {
		assertTrue(change("3").performOk());
		// Percentages are stored as fractions: 3 becomes 0.03 and 4 becomes 0.04.
		assertEquals("0.03", ByteBlowerPreferences.getWarningLossLevel());
		assertEquals("0.04", ByteBlowerPreferences.getErrorLossLevel());
		assertFalse(ByteBlowerPreferences.getOutputToHtml());
		assertEquals(3, ByteBlowerPreferences.getThroughputUnit());
		// The test expects latency combo index 2 to be stored as 18.
		assertEquals(18, ByteBlowerPreferences.getLatencyUnit());
		// The 5 ms range end becomes 5 000 000 ns.
		assertEquals("5000000", ByteBlowerPreferences.getLatencyRangeEnd());
		ReportParametersPreferencePage page = open(new ReportParametersPreferencePage());
		// The stored fraction is shown back as a percentage with one decimal, so 0.03 becomes 3.0.
		assertEquals("3.0", this.<Text>get(page, "warningText").getText());
		assertEquals(2, this.<Combo>get(page, "latencyUnit").getSelectionIndex());
		assertEquals("1 ms", this.<Text>get(page, "minLatencyRange").getText());
	}

	@Test
	void okWithAProjectChangesTheProject() throws Exception {
		ByteBlowerProject project = resources.openNewProject();
		String warning = ByteBlowerPreferences.getWarningLossLevel();
		open(new ReportParametersPreferencePage()).performOk();
		assertFalse(resources.isDirty());

		change("3.5").performOk();
		// 3.5 percent is stored as 0.035.
		assertEquals("0.035", project.getWarningLossLevel());
		assertEquals(DataRateUnit.GBPS, project.getThroughputUnit());
		assertEquals(18, project.getLatencyUnit());
		// The 1 ms range start becomes 1 000 000 ns.
		assertEquals("1000000", project.getLatencyRangeStart().toString());
		assertTrue(resources.isDirty());
		assertEquals(warning, ByteBlowerPreferences.getWarningLossLevel());
	}

	@Test
	void lossLevelsAndLatencyRangeAreChecked() throws Exception {
		ReportParametersPreferencePage page = open(new ReportParametersPreferencePage());
		// The field takes 50, but the page rejects it.
		Text warning = text(page, "warningText", "50");
		assertFalse(page.isValid());
		assertEquals("Please enter valid Loss Percentages.", page.getErrorMessage());
		// The field refuses both 1a and 100, so 50 stays.
		warning.setText("1a");
		warning.setText("100");
		assertEquals("50", warning.getText());
		warning.setText("1.5");
		assertTrue(page.isValid());

		text(page, "minLatencyRange", "0 s");
		// A range from 0 to 10 µs spans 10 000 ns, below the 20 000 ns minimum.
		Text end = text(page, "maxLatencyRange", "10 us");
		assertFalse(page.isValid());
		assertEquals("The Range must be at least 20000 ns", page.getErrorMessage());
		// each check holds while the other part is edited
		warning.setText("1");
		assertFalse(page.isValid());
		assertEquals("The Range must be at least 20000 ns", page.getErrorMessage());
		// An end equal to the start gives the ordering message instead.
		end.setText("0 s");
		assertEquals("The Range End must be bigger than the Range Start", page.getErrorMessage());
		// Removes the field's own guard so 11 s reaches the page's 10 s maximum check.
		unguard(end);
		end.setText("11 s");
		assertFalse(page.isValid());
		assertEquals("The Range End must be at most 10s", page.getErrorMessage());
		// 20 µs meets the 20 000 ns minimum exactly.
		end.setText("20 us");
		assertTrue(page.isValid());
		assertNull(page.getErrorMessage());
		warning.setText("50");
		// The range is valid again after this edit, but the bad warning level keeps the page
		// invalid and its message shows.
		end.setText("30 us");
		assertFalse(page.isValid());
		assertEquals("Please enter valid Loss Percentages.", page.getErrorMessage());
	}
}
