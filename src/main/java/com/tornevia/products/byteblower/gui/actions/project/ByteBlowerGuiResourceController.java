package com.tornevia.products.byteblower.gui.actions.project;

import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;
import com.tornevia.products.byteblower.model.ByteBlowerProject;
import com.tornevia.products.byteblower.model.DataRateUnit;
import com.tornevia.products.byteblower.model.ThroughputType;
import com.tornevia.products.byteblower.utils.HighResolutionCalendar;

import java.math.BigInteger;

/**
 * Holds the open project and whether it has unsaved changes.
 */
public class ByteBlowerGuiResourceController {
	private static final ByteBlowerGuiResourceController instance = new ByteBlowerGuiResourceController();

	private ByteBlowerProject project;
	private boolean permanentlyDirty;

	private ByteBlowerGuiResourceController() {
	}

	public static ByteBlowerGuiResourceController getInstance() {
		return instance;
	}

	/**
	 * @return the open project, or null when none is open
	 */
	public ByteBlowerProject getProject() {
		return project;
	}

	/**
	 * Opens a new project, unchanged as yet, whose settings are the current defaults.
	 */
	public ByteBlowerProject openNewProject() {
		ByteBlowerProject p = new ByteBlowerProject();
		p.setDefaultBatchInitializationTime(time(ByteBlowerPreferences.getBatchInitializationTime()));
		p.setDhcpTimeout(time(ByteBlowerPreferences.getDhcpTimeout()));
		p.setDhcpRetries(ByteBlowerPreferences.getDhcpRetries());
		p.setWarningLossLevel(ByteBlowerPreferences.getWarningLossLevel());
		p.setErrorLossLevel(ByteBlowerPreferences.getErrorLossLevel());
		p.setReportOutputToHtml(ByteBlowerPreferences.getOutputToHtml());
		p.setReportOutputToExcel(ByteBlowerPreferences.getOutputToExcel());
		p.setReportOutputToCsv(ByteBlowerPreferences.getOutputToCsv());
		p.setReportProjectBackup(ByteBlowerPreferences.getOutputProjectBackup());
		p.setThroughputUnit(DataRateUnit.get(ByteBlowerPreferences.getThroughputUnit()));
		p.setNumberOfDecimals(ByteBlowerPreferences.getNumberOfDecimals());
		p.setLatencyUnit(ByteBlowerPreferences.getLatencyUnit());
		p.setNumberOfLatencyDecimals(ByteBlowerPreferences.getNumberOfLatencyDecimals());
		p.setLatencyRangeStart(time(ByteBlowerPreferences.getLatencyRangeStart()));
		p.setLatencyRangeEnd(time(ByteBlowerPreferences.getLatencyRangeEnd()));
		p.setScenarioIdenticalFramesWarning(ByteBlowerPreferences.getIdenticalFramesWarning());
		p.setScenarioPauseAfterDhcp(ByteBlowerPreferences.getPauseAfterDhcp());
		p.setScenarioEnableScoutingFrames(ByteBlowerPreferences.getEnableScoutingFrames());
		p.setScenarioIgnoreInitializationErrors(ByteBlowerPreferences.getIgnoreInitializationErrors());
		p.setScenarioWaitTimeAfterScenario(time(ByteBlowerPreferences.getWaitTimeAfterScenario()));
		p.setThroughputType(ThroughputType.get(ByteBlowerPreferences.getThroughputType()));
		project = p;
		permanentlyDirty = false;
		return p;
	}

	private static HighResolutionCalendar time(String nanoseconds) {
		return new HighResolutionCalendar(new BigInteger(nanoseconds));
	}

	/**
	 * Closes the open project without saving it.
	 */
	public void closeProject() {
		project = null;
		permanentlyDirty = false;
	}

	/**
	 * Marks the open project as changed in a way its undo history cannot take back, or clears that
	 * mark.
	 */
	public void setPermanentlyDirty(boolean permanentlyDirty) {
		this.permanentlyDirty = permanentlyDirty;
	}

	/**
	 * @return whether the open project has unsaved changes
	 */
	public boolean isDirty() {
		return project != null && permanentlyDirty;
	}
}
