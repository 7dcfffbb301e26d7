/*
 * Keeps the global defaults in a JFace PreferenceStore backed by one properties file, which is
 * chosen once when the class loads. Every default is set before the file is loaded, so values in
 * the file win and keys missing from it fall back to the defaults. Getters read the store, and
 * each setter writes its value and then rewrites the file. openNewProject reads these getters to
 * fill a new project, and getCurrentProject passes on the project the controller holds.
 */
package com.tornevia.products.byteblower.gui.preferences;

import com.tornevia.products.byteblower.gui.actions.project.ByteBlowerGuiResourceController;
import com.tornevia.products.byteblower.model.ByteBlowerProject;
import com.tornevia.products.byteblower.model.DataRateUnit;
import com.tornevia.products.byteblower.model.ThroughputType;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.PreferenceStore;

/**
 * The global defaults, used while no project is open and for new projects. They are kept in a
 * preference file, by default ~/.byteblower/preferences.properties; the system property
 * byteblower.preferences names another. Each setter saves the file.
 *
 * Times are decimal strings of nanoseconds, loss levels fractions (0.01 is 1 %), the latency unit
 * a code (14 ms, 17 µs, 18 ns), the throughput unit and type the values of DataRateUnit and
 * ThroughputType.
 */
public class ByteBlowerPreferences {
	private static final Logger log = Logger.getLogger(ByteBlowerPreferences.class.getCanonicalName());

	/**
	 * Read once, when the class loads, so changing the system property later has no effect on the
	 * file in use.
	 */
	private static final String FILE_PROPERTY = "byteblower.preferences";

	private static final String BATCH_INITIALIZATION_TIME = "batch.initializationTime";
	private static final String DHCP_TIMEOUT = "dhcp.timeout";
	private static final String DHCP_RETRIES = "dhcp.retries";
	private static final String UNDO_LIMIT = "general.undoLimit";
	private static final String ARCHIVE_LOCATION = "general.archiveLocation";
	private static final String DEFAULT_REPORT_OUTPUT = "general.defaultReportOutput";
	private static final String RECENT_PROJECTS_LIMIT = "general.recentProjectsLimit";
	private static final String WARNING_LOSS_LEVEL = "report.warningLossLevel";
	private static final String ERROR_LOSS_LEVEL = "report.errorLossLevel";
	private static final String OUTPUT_TO_HTML = "report.outputToHtml";
	private static final String OUTPUT_TO_EXCEL = "report.outputToExcel";
	private static final String OUTPUT_TO_CSV = "report.outputToCsv";
	private static final String OUTPUT_PROJECT_BACKUP = "report.outputProjectBackup";
	private static final String THROUGHPUT_UNIT = "report.throughputUnit";
	private static final String NUMBER_OF_DECIMALS = "report.numberOfDecimals";
	private static final String LATENCY_UNIT = "report.latencyUnit";
	private static final String NUMBER_OF_LATENCY_DECIMALS = "report.numberOfLatencyDecimals";
	private static final String LATENCY_RANGE_START = "report.latencyRangeStart";
	private static final String LATENCY_RANGE_END = "report.latencyRangeEnd";
	private static final String IDENTICAL_FRAMES_WARNING = "scenario.identicalFramesWarning";
	private static final String PAUSE_AFTER_DHCP = "scenario.pauseAfterDhcp";
	private static final String ENABLE_SCOUTING_FRAMES = "scenario.enableScoutingFrames";
	private static final String IGNORE_INITIALIZATION_ERRORS = "scenario.ignoreInitializationErrors";
	private static final String WAIT_TIME_AFTER_SCENARIO = "scenario.waitTimeAfterScenario";
	private static final String THROUGHPUT_TYPE = "throughput.type";

	/**
	 * Must stay above store, because static fields are initialized in textual order and
	 * createStore reads file, which would still be null if the two were swapped.
	 */
	private static final File file = System.getProperty(FILE_PROPERTY) != null
			? new File(System.getProperty(FILE_PROPERTY))
			: new File(System.getProperty("user.home"), ".byteblower/preferences.properties");
	private static final PreferenceStore store = createStore();

	/**
	 * Defaults are set before load, so a key missing from the file, or a file that is absent or
	 * unreadable, yields the default; an unreadable file is only logged.
	 */
	private static PreferenceStore createStore() {
		PreferenceStore s = new PreferenceStore(file.getPath());
		// Times are nanosecond strings, so 2000000000 is 2 s here and 4000000000 is a 4 s DHCP
		// timeout. openNewProject parses each one with BigInteger, so a stored time must be a
		// decimal integer.
		s.setDefault(BATCH_INITIALIZATION_TIME, "2000000000");
		s.setDefault(DHCP_TIMEOUT, "4000000000");
		s.setDefault(DHCP_RETRIES, "5");
		s.setDefault(UNDO_LIMIT, 100);
		s.setDefault(ARCHIVE_LOCATION, System.getProperty("user.home"));
		s.setDefault(RECENT_PROJECTS_LIMIT, 10);
		// Fractions kept as text: 0.01 warns at 1 % loss and 0.02 marks an error at 2 %.
		s.setDefault(WARNING_LOSS_LEVEL, "0.01");
		s.setDefault(ERROR_LOSS_LEVEL, "0.02");
		s.setDefault(OUTPUT_TO_HTML, true);
		s.setDefault(OUTPUT_TO_EXCEL, false);
		s.setDefault(OUTPUT_TO_CSV, false);
		s.setDefault(OUTPUT_PROJECT_BACKUP, true);
		// Stored as the unit's number, here MBPS's value. openNewProject turns it back with
		// DataRateUnit.get, which gives null for a number no unit has.
		s.setDefault(THROUGHPUT_UNIT, DataRateUnit.MBPS.getValue());
		s.setDefault(NUMBER_OF_DECIMALS, 2);
		// 17 is the microsecond code, shown with 3 decimals. The latency range defaults to 0
		// through 1000000 ns, that is, 0 to 1 ms.
		s.setDefault(LATENCY_UNIT, 17);
		s.setDefault(NUMBER_OF_LATENCY_DECIMALS, 3);
		s.setDefault(LATENCY_RANGE_START, "0");
		s.setDefault(LATENCY_RANGE_END, "1000000");
		s.setDefault(IDENTICAL_FRAMES_WARNING, true);
		s.setDefault(PAUSE_AFTER_DHCP, false);
		s.setDefault(ENABLE_SCOUTING_FRAMES, true);
		s.setDefault(IGNORE_INITIALIZATION_ERRORS, false);
		s.setDefault(WAIT_TIME_AFTER_SCENARIO, "1000000000");
		s.setDefault(THROUGHPUT_TYPE, ThroughputType.FRAME_ONLY.getValue());
		// Loading is skipped when the file is absent, so a first run works from the defaults until
		// a setter creates the file.
		if (file.exists()) {
			try {
				s.load();
			} catch (IOException e) {
				log.log(Level.WARNING, "Cannot read the preferences from " + file, e);
			}
		}
		return s;
	}

	private static void save() {
		try {
			// getAbsoluteFile gives a bare name such as preferences.properties a parent directory,
			// which getParentFile alone would return as null. mkdirs then creates the directory
			// chain and does nothing when it already exists.
			file.getAbsoluteFile().getParentFile().mkdirs();
			store.save();
		} catch (IOException e) {
			// A failed save is only logged, so the new value stays in the store for this run but
			// is not kept across a restart.
			log.log(Level.WARNING, "Cannot save the preferences to " + file, e);
		}
	}

	/**
	 * Every call writes the whole file, so changing several settings rewrites it once per setting.
	 */
	private static void set(String key, String value) {
		store.setValue(key, value);
		save();
	}

	private static void set(String key, int value) {
		store.setValue(key, value);
		save();
	}

	private static void set(String key, boolean value) {
		store.setValue(key, value);
		save();
	}

	/**
	 * @return the open project, or null when none is open
	 */
	public static ByteBlowerProject getCurrentProject() {
		// Reads the controller's state instead of keeping its own, so this is null before
		// openNewProject and after closeProject.
		return ByteBlowerGuiResourceController.getInstance().getProject();
	}

	public static String getBatchInitializationTime() {
		return store.getString(BATCH_INITIALIZATION_TIME);
	}

	/**
	 * Setters change only the defaults. A project that is already open keeps the values
	 * openNewProject gave it.
	 */
	public static void setBatchInitializationTime(String value) {
		set(BATCH_INITIALIZATION_TIME, value);
	}

	public static String getDhcpTimeout() {
		return store.getString(DHCP_TIMEOUT);
	}

	public static void setDhcpTimeout(String value) {
		set(DHCP_TIMEOUT, value);
	}

	public static String getDhcpRetries() {
		return store.getString(DHCP_RETRIES);
	}

	public static void setDhcpRetries(String value) {
		set(DHCP_RETRIES, value);
	}

	public static int getUndoLimit() {
		return store.getInt(UNDO_LIMIT);
	}

	public static void setUndoLimit(int value) {
		set(UNDO_LIMIT, value);
	}

	public static String getArchiveLocation() {
		return store.getString(ARCHIVE_LOCATION);
	}

	public static void setArchiveLocation(String value) {
		set(ARCHIVE_LOCATION, value);
	}

	public static void setDefaultReportOutput(String value) {
		set(DEFAULT_REPORT_OUTPUT, value);
	}

	public static int getRecentProjectsLimit() {
		return store.getInt(RECENT_PROJECTS_LIMIT);
	}

	public static void setRecentProjectsLimit(int value) {
		set(RECENT_PROJECTS_LIMIT, value);
	}

	public static String getWarningLossLevel() {
		return store.getString(WARNING_LOSS_LEVEL);
	}

	public static void setWarningLossLevel(String value) {
		set(WARNING_LOSS_LEVEL, value);
	}

	public static String getErrorLossLevel() {
		return store.getString(ERROR_LOSS_LEVEL);
	}

	public static void setErrorLossLevel(String value) {
		set(ERROR_LOSS_LEVEL, value);
	}

	/**
	 * The four report outputs are independent switches; by default only HTML and the project
	 * backup are on.
	 */
	public static boolean getOutputToHtml() {
		return store.getBoolean(OUTPUT_TO_HTML);
	}

	public static void setOutputToHtml(boolean value) {
		set(OUTPUT_TO_HTML, value);
	}

	public static boolean getOutputToExcel() {
		return store.getBoolean(OUTPUT_TO_EXCEL);
	}

	public static void setOutputToExcel(boolean value) {
		set(OUTPUT_TO_EXCEL, value);
	}

	public static boolean getOutputToCsv() {
		return store.getBoolean(OUTPUT_TO_CSV);
	}

	public static void setOutputToCsv(boolean value) {
		set(OUTPUT_TO_CSV, value);
	}

	public static boolean getOutputProjectBackup() {
		return store.getBoolean(OUTPUT_PROJECT_BACKUP);
	}

	public static void setOutputProjectBackup(boolean value) {
		set(OUTPUT_PROJECT_BACKUP, value);
	}

	public static int getThroughputUnit() {
		return store.getInt(THROUGHPUT_UNIT);
	}

	/**
	 * Takes a DataRateUnit value, such as 2 for MBPS. A number that no unit has is saved as given
	 * and becomes a null unit in new projects.
	 */
	public static void setThroughputUnit(int value) {
		set(THROUGHPUT_UNIT, value);
	}

	public static int getNumberOfDecimals() {
		return store.getInt(NUMBER_OF_DECIMALS);
	}

	public static void setNumberOfDecimals(int value) {
		set(NUMBER_OF_DECIMALS, value);
	}

	public static int getLatencyUnit() {
		return store.getInt(LATENCY_UNIT);
	}

	/**
	 * Takes the latency code, 14, 17 or 18 for ms, µs or ns as the class comment gives them; other
	 * numbers are saved unchecked.
	 */
	public static void setLatencyUnit(int value) {
		set(LATENCY_UNIT, value);
	}

	public static int getNumberOfLatencyDecimals() {
		return store.getInt(NUMBER_OF_LATENCY_DECIMALS);
	}

	public static void setNumberOfLatencyDecimals(int value) {
		set(NUMBER_OF_LATENCY_DECIMALS, value);
	}

	public static String getLatencyRangeStart() {
		return store.getString(LATENCY_RANGE_START);
	}

	public static void setLatencyRangeStart(String value) {
		set(LATENCY_RANGE_START, value);
	}

	public static String getLatencyRangeEnd() {
		return store.getString(LATENCY_RANGE_END);
	}

	public static void setLatencyRangeEnd(String value) {
		set(LATENCY_RANGE_END, value);
	}

	public static boolean getIdenticalFramesWarning() {
		return store.getBoolean(IDENTICAL_FRAMES_WARNING);
	}

	public static void setIdenticalFramesWarning(boolean value) {
		set(IDENTICAL_FRAMES_WARNING, value);
	}

	public static boolean getPauseAfterDhcp() {
		return store.getBoolean(PAUSE_AFTER_DHCP);
	}

	public static void setPauseAfterDhcp(boolean value) {
		set(PAUSE_AFTER_DHCP, value);
	}

	public static boolean getEnableScoutingFrames() {
		return store.getBoolean(ENABLE_SCOUTING_FRAMES);
	}

	public static void setEnableScoutingFrames(boolean value) {
		set(ENABLE_SCOUTING_FRAMES, value);
	}

	public static boolean getIgnoreInitializationErrors() {
		return store.getBoolean(IGNORE_INITIALIZATION_ERRORS);
	}

	public static void setIgnoreInitializationErrors(boolean value) {
		set(IGNORE_INITIALIZATION_ERRORS, value);
	}

	/**
	 * Defaults to 1000000000, one second, and new projects receive it as a calendar built from
	 * this string.
	 */
	public static String getWaitTimeAfterScenario() {
		return store.getString(WAIT_TIME_AFTER_SCENARIO);
	}

	public static void setWaitTimeAfterScenario(String value) {
		set(WAIT_TIME_AFTER_SCENARIO, value);
	}

	/**
	 * Holds a ThroughputType value, FRAME_ONLY's by default. For that type FrameBlastingFlow adds
	 * no overhead bytes when it computes the Layer 2 speed.
	 */
	public static int getThroughputType() {
		return store.getInt(THROUGHPUT_TYPE);
	}

	public static void setThroughputType(int value) {
		set(THROUGHPUT_TYPE, value);
	}
}
