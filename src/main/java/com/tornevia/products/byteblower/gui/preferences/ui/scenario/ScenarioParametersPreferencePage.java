/*
 * Edits four scenario flags and a wait time. The target is the project returned by
 * ByteBlowerPreferences.getCurrentProject, or the application-wide defaults when that is null.
 * showValues fills the controls from whichever source applies, and performOk writes back to that
 * same source. Project changes go through one compound controller command run outside the undo
 * history, after which the resource controller is marked permanently dirty. A separate button
 * copies the controls into the defaults at any time, even while a project is open.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.scenario;

import com.tornevia.products.byteblower.gui.actions.project.ByteBlowerGuiResourceController;
import com.tornevia.products.byteblower.gui.history.operations.UndoableByteBlowerControllerOperation;
import com.tornevia.products.byteblower.gui.history.operations.UndoableByteBlowerOperation;
import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;
import com.tornevia.products.byteblower.gui.swt.widgets.text.TimeTextFactory;
import com.tornevia.products.byteblower.model.ByteBlowerProject;
import com.tornevia.products.byteblower.model.control.ByteBlowerProjectController;
import com.tornevia.products.byteblower.object.control.CompoundCommandController;
import com.tornevia.products.byteblower.utils.HighResolutionCalendar;
import com.tornevia.products.byteblower.utils.HighResolutionCalendarParser;

import java.math.BigInteger;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ScenarioParametersPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	protected IWorkbench workbench;

	public ScenarioParametersPreferencePage() {
		super();
	}

	public ScenarioParametersPreferencePage(String title) {
		super(title);
	}

	public ScenarioParametersPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
	}

	/**
	 * The checkboxes and the wait-time field are created in createContents and must exist before
	 * showValues, setAsDefault or setOnProject read them.
	 */
	private Button btnIdenticalFramesWarning;
	private Button btnPauseAfterDhcp;
	private Button btnEnableScoutingFrames;
	private Button btnIgnoreInitializationErrors;
	private Text txtWaitTimeAfterScenario;
	private Button btnSetAsDefault;

	@Override
	protected Control createContents(Composite parent) {
		parent.setLayout(new GridLayout());
		Composite folder = new TabFolder(parent, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		folder.setLayout(new GridLayout());

		btnIdenticalFramesWarning = new Button(folder, SWT.CHECK);
		btnIdenticalFramesWarning.setText("Show a warning if Identical Frames are found.");

		btnPauseAfterDhcp = new Button(folder, SWT.CHECK);
		btnPauseAfterDhcp.setText("Pause after performing DHCP/Auto Configuration.");

		btnIgnoreInitializationErrors = new Button(folder, SWT.CHECK);
		btnIgnoreInitializationErrors.setText("Ignore initialization errors.");

		btnEnableScoutingFrames = new Button(folder, SWT.CHECK);
		btnEnableScoutingFrames.setText("Enable Scouting Frames.");

		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label = new Label(composite, SWT.NONE);
		label.setText("Time to wait for packets after the scenario finished:");
		// The wait time is edited as relative-time text and converted to and from a
		// HighResolutionCalendar through HighResolutionCalendarParser.
		txtWaitTimeAfterScenario = TimeTextFactory.instance().create(composite, SWT.BORDER);
		txtWaitTimeAfterScenario.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Parented to the page body rather than the tab folder, so the button appears below the
		// folder instead of among the settings.
		btnSetAsDefault = new Button(parent, SWT.NONE);
		btnSetAsDefault.setText("Use these settings by default in new projects");

		// Every control must already exist here because showValues writes into each of them. The
		// button listener is attached only afterwards.
		showValues();
		btnSetAsDefault.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				setAsDefault();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});

		return folder;
	}

	/**
	 * Each control gets the project's value when a project is current, otherwise the stored
	 * default. The default wait time is a decimal string of nanoseconds, as written by
	 * setAsDefault. It is turned into a BigInteger and a calendar before being formatted as
	 * relative text.
	 */
	private void showValues() {
		ByteBlowerProject currentProject = ByteBlowerPreferences.getCurrentProject();
		boolean check = (currentProject == null) ? ByteBlowerPreferences.getIdenticalFramesWarning()
				: currentProject.isScenarioIdenticalFramesWarning();
		btnIdenticalFramesWarning.setSelection(check);

		check = (currentProject == null) ? ByteBlowerPreferences.getPauseAfterDhcp()
				: currentProject.isScenarioPauseAfterDhcp();
		btnPauseAfterDhcp.setSelection(check);

		check = (currentProject == null) ? ByteBlowerPreferences.getEnableScoutingFrames()
				: currentProject.isScenarioEnableScoutingFrames();
		btnEnableScoutingFrames.setSelection(check);

		check = (currentProject == null) ? ByteBlowerPreferences.getIgnoreInitializationErrors()
				: currentProject.isScenarioIgnoreInitializationErrors();
		btnIgnoreInitializationErrors.setSelection(check);

		String initialization = HighResolutionCalendarParser.getRelativeTime((currentProject == null) ? new HighResolutionCalendar(
				new BigInteger(ByteBlowerPreferences.getWaitTimeAfterScenario())) : currentProject
				.getScenarioWaitTimeAfterScenario(), false, true);
		txtWaitTimeAfterScenario.setText(initialization);
	}

	@Override
	public boolean performOk() {
		// The project is looked up again rather than reused from showValues, so OK writes to
		// whatever project is current at that moment.
		ByteBlowerProject currentProject = ByteBlowerPreferences.getCurrentProject();
		if (currentProject == null) {
			setAsDefault();
		} else {
			setOnProject(currentProject);
		}
		return true;
	}

	/**
	 * Returns without writing anything while the page is invalid. The four flags are written first
	 * and independently. The wait time is stored only if its text parses, so an unparsable time
	 * keeps the old default while the flags still change.
	 */
	private void setAsDefault() {
		if (!isValid()) {
			return;
		}

		boolean check = btnIdenticalFramesWarning.getSelection();
		ByteBlowerPreferences.setIdenticalFramesWarning(check);

		check = btnPauseAfterDhcp.getSelection();
		ByteBlowerPreferences.setPauseAfterDhcp(check);

		check = btnEnableScoutingFrames.getSelection();
		ByteBlowerPreferences.setEnableScoutingFrames(check);

		check = btnIgnoreInitializationErrors.getSelection();
		ByteBlowerPreferences.setIgnoreInitializationErrors(check);

		String waitTime = txtWaitTimeAfterScenario.getText();

		// setRelativeTime fills this calendar in place and reports success. On success, its
		// nanosecond count is stored as text, the same form showValues reads back.
		HighResolutionCalendar time = new HighResolutionCalendar();
		if (HighResolutionCalendarParser.setRelativeTime(waitTime, time)) {
			ByteBlowerPreferences.setWaitTimeAfterScenario(time.getTimeInNanoseconds().toString());
		}
	}

	/**
	 * Works all-or-nothing: the wait time is parsed before any comparison, so unparsable text
	 * leaves every project setting untouched, flags included.
	 */
	private void setOnProject(ByteBlowerProject currentProject) {
		boolean identicalFramesWarning = btnIdenticalFramesWarning.getSelection();
		boolean pauseAfterDhcp = btnPauseAfterDhcp.getSelection();
		boolean enableScoutingFrames = btnEnableScoutingFrames.getSelection();
		boolean ignoreInitErrors = btnIgnoreInitializationErrors.getSelection();

		HighResolutionCalendar waitTimeAfterScenario = new HighResolutionCalendar();

		boolean success = HighResolutionCalendarParser.setRelativeTime(txtWaitTimeAfterScenario.getText(),
				waitTimeAfterScenario);

		if (!success) {
			// The wait time can't be parsed, so no changes.
			return;
		}

		// When all five values equal the project's, no command runs and the project is not marked
		// dirty, so OK on an unchanged page leaves the project clean.
		if (currentProject.isScenarioIdenticalFramesWarning() == identicalFramesWarning
				&& currentProject.isScenarioPauseAfterDhcp() == pauseAfterDhcp
				&& currentProject.isScenarioEnableScoutingFrames() == enableScoutingFrames
				&& currentProject.isScenarioIgnoreInitializationErrors() == ignoreInitErrors
				&& currentProject.getScenarioWaitTimeAfterScenario().equals(waitTimeAfterScenario))
			return;

		// The five setters are bundled into one compound command so they apply as a single
		// operation. Every value is set, including ones that did not change.
		CompoundCommandController compCommCtlr = CompoundCommandController.createInstance();
		ByteBlowerProjectController projectCtlr = new ByteBlowerProjectController(currentProject);
		compCommCtlr.appendCommand(projectCtlr.setScenarioIdenticalFramesWarning(identicalFramesWarning));
		compCommCtlr.appendCommand(projectCtlr.setScenarioPauseAfterDhcp(pauseAfterDhcp));
		compCommCtlr.appendCommand(projectCtlr.setScenarioEnableScoutingFrames(enableScoutingFrames));
		compCommCtlr.appendCommand(projectCtlr.setScenarioIgnoreInitializationErrors(ignoreInitErrors));
		compCommCtlr.appendCommand(projectCtlr.setScenarioWaitTimeAfterScenario(waitTimeAfterScenario));

		/* Run the operation without adding it to the undo history. */
		UndoableByteBlowerOperation operation = new UndoableByteBlowerControllerOperation(currentProject,
				"Scenario project preferences", compCommCtlr.unwrap());
		operation.runWithoutHistory();

		ByteBlowerGuiResourceController bgrc = ByteBlowerGuiResourceController.getInstance();
		// The operation bypasses the undo history, so the project is marked dirty here through the
		// resource controller.
		bgrc.setPermanentlyDirty(true);

	}

}
