/*
 * Holds one project's settings as plain fields with getters and setters, along with its list of
 * flow templates. openNewProject fills every setting from the global defaults, and nothing here
 * checks or converts the values. FrameBlastingFlow reads throughputType from the project each time
 * updateStatus runs, so a flow follows a changed type only after updateStatus is called again.
 */
package com.tornevia.products.byteblower.model;

import com.tornevia.products.byteblower.utils.HighResolutionCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * A test project: its settings and its flow templates.
 *
 * Times are in nanoseconds, loss levels fractions (0.01 is 1 %), the latency unit a code (14 ms,
 * 17 µs, 18 ns).
 */
public class ByteBlowerProject {
	/**
	 * Until a setter runs, the object fields here are null and the ints and booleans are zero and
	 * false. A project made with new ByteBlowerProject() and never filled therefore has no times
	 * or units.
	 */
	private HighResolutionCalendar defaultBatchInitializationTime;
	private HighResolutionCalendar dhcpTimeout;
	/**
	 * Retries and loss levels stay as text, as the preferences store them, so a level of 0.02
	 * means 2 % loss.
	 */
	private String dhcpRetries;
	private String warningLossLevel;
	private String errorLossLevel;
	private boolean reportOutputToHtml;
	private boolean reportOutputToExcel;
	private boolean reportOutputToCsv;
	private boolean reportProjectBackup;
	/**
	 * Null when the preference number matched no DataRateUnit, because DataRateUnit.get returns
	 * null in that case.
	 */
	private DataRateUnit throughputUnit;
	private int numberOfDecimals;
	/**
	 * A code, not a count: 14, 17 or 18 for ms, µs or ns.
	 */
	private int latencyUnit;
	private int numberOfLatencyDecimals;
	/**
	 * Start and end of the latency range in nanoseconds, by default 0 and 1000000, that is, 0 to 1
	 * ms.
	 */
	private HighResolutionCalendar latencyRangeStart;
	private HighResolutionCalendar latencyRangeEnd;
	private boolean scenarioIdenticalFramesWarning;
	private boolean scenarioPauseAfterDhcp;
	private boolean scenarioEnableScoutingFrames;
	private boolean scenarioIgnoreInitializationErrors;
	private HighResolutionCalendar scenarioWaitTimeAfterScenario;
	/**
	 * Decides the overhead bytes FrameBlastingFlow adds to each frame. A 64-byte frame at 1000
	 * frames per second gives 512000 bps with FRAME_ONLY, (64 + 4) × 8 × 1000 = 544000 bps with
	 * FRAME_AND_FCS, and (64 + 24) × 8 × 1000 = 704000 bps with FRAME_AND_ALL_OTHER_FIELDS.
	 */
	private ThroughputType throughputType;
	/**
	 * Final and created with the project, so it is never null; it starts empty.
	 */
	private final List<FlowTemplate> flowTemplate = new ArrayList<>();

	public HighResolutionCalendar getDefaultBatchInitializationTime() {
		return defaultBatchInitializationTime;
	}

	public void setDefaultBatchInitializationTime(HighResolutionCalendar defaultBatchInitializationTime) {
		this.defaultBatchInitializationTime = defaultBatchInitializationTime;
	}

	public HighResolutionCalendar getDhcpTimeout() {
		return dhcpTimeout;
	}

	public void setDhcpTimeout(HighResolutionCalendar dhcpTimeout) {
		this.dhcpTimeout = dhcpTimeout;
	}

	public String getDhcpRetries() {
		return dhcpRetries;
	}

	public void setDhcpRetries(String dhcpRetries) {
		this.dhcpRetries = dhcpRetries;
	}

	public String getWarningLossLevel() {
		return warningLossLevel;
	}

	public void setWarningLossLevel(String warningLossLevel) {
		this.warningLossLevel = warningLossLevel;
	}

	public String getErrorLossLevel() {
		return errorLossLevel;
	}

	public void setErrorLossLevel(String errorLossLevel) {
		this.errorLossLevel = errorLossLevel;
	}

	public boolean isReportOutputToHtml() {
		return reportOutputToHtml;
	}

	public void setReportOutputToHtml(boolean reportOutputToHtml) {
		this.reportOutputToHtml = reportOutputToHtml;
	}

	public boolean isReportOutputToExcel() {
		return reportOutputToExcel;
	}

	public void setReportOutputToExcel(boolean reportOutputToExcel) {
		this.reportOutputToExcel = reportOutputToExcel;
	}

	public boolean isReportOutputToCsv() {
		return reportOutputToCsv;
	}

	public void setReportOutputToCsv(boolean reportOutputToCsv) {
		this.reportOutputToCsv = reportOutputToCsv;
	}

	public boolean isReportProjectBackup() {
		return reportProjectBackup;
	}

	public void setReportProjectBackup(boolean reportProjectBackup) {
		this.reportProjectBackup = reportProjectBackup;
	}

	public DataRateUnit getThroughputUnit() {
		return throughputUnit;
	}

	public void setThroughputUnit(DataRateUnit throughputUnit) {
		this.throughputUnit = throughputUnit;
	}

	public int getNumberOfDecimals() {
		return numberOfDecimals;
	}

	public void setNumberOfDecimals(int numberOfDecimals) {
		this.numberOfDecimals = numberOfDecimals;
	}

	public int getLatencyUnit() {
		return latencyUnit;
	}

	public void setLatencyUnit(int latencyUnit) {
		this.latencyUnit = latencyUnit;
	}

	public int getNumberOfLatencyDecimals() {
		return numberOfLatencyDecimals;
	}

	public void setNumberOfLatencyDecimals(int numberOfLatencyDecimals) {
		this.numberOfLatencyDecimals = numberOfLatencyDecimals;
	}

	public HighResolutionCalendar getLatencyRangeStart() {
		return latencyRangeStart;
	}

	public void setLatencyRangeStart(HighResolutionCalendar latencyRangeStart) {
		this.latencyRangeStart = latencyRangeStart;
	}

	public HighResolutionCalendar getLatencyRangeEnd() {
		return latencyRangeEnd;
	}

	public void setLatencyRangeEnd(HighResolutionCalendar latencyRangeEnd) {
		this.latencyRangeEnd = latencyRangeEnd;
	}

	public boolean isScenarioIdenticalFramesWarning() {
		return scenarioIdenticalFramesWarning;
	}

	public void setScenarioIdenticalFramesWarning(boolean scenarioIdenticalFramesWarning) {
		this.scenarioIdenticalFramesWarning = scenarioIdenticalFramesWarning;
	}

	public boolean isScenarioPauseAfterDhcp() {
		return scenarioPauseAfterDhcp;
	}

	public void setScenarioPauseAfterDhcp(boolean scenarioPauseAfterDhcp) {
		this.scenarioPauseAfterDhcp = scenarioPauseAfterDhcp;
	}

	public boolean isScenarioEnableScoutingFrames() {
		return scenarioEnableScoutingFrames;
	}

	public void setScenarioEnableScoutingFrames(boolean scenarioEnableScoutingFrames) {
		this.scenarioEnableScoutingFrames = scenarioEnableScoutingFrames;
	}

	public boolean isScenarioIgnoreInitializationErrors() {
		return scenarioIgnoreInitializationErrors;
	}

	public void setScenarioIgnoreInitializationErrors(boolean scenarioIgnoreInitializationErrors) {
		this.scenarioIgnoreInitializationErrors = scenarioIgnoreInitializationErrors;
	}

	public HighResolutionCalendar getScenarioWaitTimeAfterScenario() {
		return scenarioWaitTimeAfterScenario;
	}

	public void setScenarioWaitTimeAfterScenario(HighResolutionCalendar scenarioWaitTimeAfterScenario) {
		this.scenarioWaitTimeAfterScenario = scenarioWaitTimeAfterScenario;
	}

	public ThroughputType getThroughputType() {
		return throughputType;
	}

	/**
	 * Flows already in flowTemplate keep their old Layer 2 speed until each one's updateStatus
	 * runs again. Set this before making a FrameBlastingFlow, because its constructor switches on
	 * the type, and a switch on a null enum throws NullPointerException.
	 */
	public void setThroughputType(ThroughputType throughputType) {
		this.throughputType = throughputType;
	}

	/**
	 * Returns the list itself, not a copy, so callers add and remove templates through it.
	 */
	public List<FlowTemplate> getFlowTemplate() {
		return flowTemplate;
	}
}
