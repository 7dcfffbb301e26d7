/*
 * Offers a preference page where the user picks which Ethernet fields count toward the Layer 2
 * speed, using three radio buttons whose choice is held in selectedType. createContents seeds
 * selectedType from the open project, or from the stored preference when no project is open,
 * checks the matching button and fills the info panel. Each radio listener updates selectedType
 * and rewrites the info text. On OK the choice goes to the open project through a controller
 * command, or becomes the stored default when no project is open. The separate button stores it as
 * the default at any time.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.throughput;

import com.tornevia.products.byteblower.gui.actions.project.ByteBlowerGuiResourceController;
import com.tornevia.products.byteblower.gui.history.operations.UndoableByteBlowerControllerOperation;
import com.tornevia.products.byteblower.gui.history.operations.UndoableByteBlowerOperation;
import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;
import com.tornevia.products.byteblower.model.ByteBlowerProject;
import com.tornevia.products.byteblower.model.FlowTemplate;
import com.tornevia.products.byteblower.model.FrameBlastingFlow;
import com.tornevia.products.byteblower.model.ThroughputType;
import com.tornevia.products.byteblower.model.control.ByteBlowerProjectController;
import com.tornevia.products.byteblower.object.control.CompoundCommandController;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ThroughputParametersPreferencePage extends PreferencePage	implements IWorkbenchPreferencePage {

	
	//
	// Instance Members
	// 
	
	protected IWorkbench		workbench;
	/**
	 * Radio buttons created on the same parent, so SWT keeps at most one of them selected.
	 */
	private Button				radioFrame;
	private Button				radioFrameAndFCS;
	private Button				radioFrameAndAllOtherFields;
	private Label				info;
	private Button				btnSetAsDefault;
	/**
	 * The page's current choice, read by updateInfoText, setAsDefault and setOnProject; it must be
	 * set before updateInfoText runs, since a switch on a null enum throws.
	 */
	private ThroughputType		selectedType;

	
	//
	// Constructors
	//
	
	public ThroughputParametersPreferencePage() { super(); }
	public ThroughputParametersPreferencePage(String title) { super(title); }
	public ThroughputParametersPreferencePage(String title, ImageDescriptor image) { super(title, image); }
	
	
	//
	// Implements IWorkbenchPreferencePage
	//
	
	@Override
	public void init(IWorkbench workbench) {
		// Hides the Restore Defaults and Apply buttons, so values are stored only by performOk or
		// the set-as-default button; JFace requires this call before the page's controls are
		// created.
		noDefaultAndApplyButton();
	}
	
	
	//
	// Overrides PreferencePage
	//
	
	@Override
	protected Control createContents(Composite parent) {
		//
		// Create the page itself
		//
		
		parent.setLayout(new GridLayout());
		// The TabFolder serves as a plain container whose GridLayout stacks every child in one
		// column.
		Composite folder = new TabFolder(parent, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		folder.setLayout(new GridLayout());
		
		//
		// Create the instruction text
		//
		Label label = new Label(folder, SWT.NULL);
		label.setText("Choose what you want to be included in the Layer 2 Speed calculation:");
		// An empty label used as a vertical spacer.
		new Label(folder, SWT.NULL);
		
		//
		// The options
		//
		radioFrame = new Button(folder, SWT.RADIO); 
		radioFrame.setText("Frame");
		radioFrameAndFCS = new Button(folder, SWT.RADIO); 
		radioFrameAndFCS.setText("Frame and FCS");
		radioFrameAndAllOtherFields = new Button(folder, SWT.RADIO); 
		radioFrameAndAllOtherFields.setText("Frame, FCS, Preamble, SFD and Pause");

		//
		// The info panel
		//
		
		new Label(folder, SWT.NULL);
		// The group fills the remaining space, so the multi-line info text has room to show.
		Group group = new Group(folder, SWT.NULL);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setLayout(new GridLayout());
		group.setText("Info");

		info = new Label(group, SWT.NULL);
		info.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//
		// Get the current project
		//
		
		ByteBlowerProject currentProject = ByteBlowerPreferences.getCurrentProject();
		// A project's own type takes precedence; without a project, the stored preference value is
		// mapped to the enum by ThroughputType.get.
		if (currentProject != null) {
			selectedType = currentProject.getThroughputType();
		} else {
			selectedType = ThroughputType.get(ByteBlowerPreferences.getThroughputType());
		}
		
		//
		// Set the default selection
		//
		
		switch (selectedType) {
			case FRAME_AND_ALL_OTHER_FIELDS:
				radioFrameAndAllOtherFields.setSelection(true);
				break;
			case FRAME_AND_FCS:
				radioFrameAndFCS.setSelection(true);
				break;
			case FRAME_ONLY:
				radioFrame.setSelection(true);
				break;
		}
		
		
		//
		// Set the listeners
		//
		
		radioFrame.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT fires a selection event on the button being deselected as well, so the
				// getSelection check reacts only for the button that became selected.
				if (radioFrame.getSelection()) {
					selectedType = ThroughputType.FRAME_ONLY;
					updateInfoText();
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		radioFrameAndFCS.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (radioFrameAndFCS.getSelection()) {
					selectedType = ThroughputType.FRAME_AND_FCS;
					updateInfoText();
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		radioFrameAndAllOtherFields.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (radioFrameAndAllOtherFields.getSelection()) {
					selectedType = ThroughputType.FRAME_AND_ALL_OTHER_FIELDS;
					updateInfoText();
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		
		//
		// The set as default button
		//
		
		btnSetAsDefault = new Button(parent, SWT.NONE);
		// Created on parent rather than the folder, so it sits below the tab folder; a click
		// stores the current choice as the default at once, independently of OK, and leaves the
		// project as it is.
		btnSetAsDefault.setText("Use these settings by default in new projects");
		btnSetAsDefault.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setAsDefault();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		
		//
		// Initialize state
		//
		
		selectedType = (currentProject == null ? 
				ThroughputType.get(ByteBlowerPreferences.getThroughputType()) : 
				currentProject.getThroughputType());
		
		switch (selectedType) {
			case FRAME_AND_ALL_OTHER_FIELDS:
				radioFrameAndAllOtherFields.setSelection(true);
				break;
			case FRAME_AND_FCS:
				radioFrameAndFCS.setSelection(true);
				break;
			case FRAME_ONLY:
				radioFrame.setSelection(true);
				break;
		}

		//
		// Update the info text
		//
		
		updateInfoText();
		
		// The folder becomes the page's control; the button on parent is outside it.
		return folder;
	}



	/**
	 * Builds the info text from a base line for the Frame plus the extra fields of the selected
	 * type, then writes it into the info label.
	 */
	private void updateInfoText() {
		String string;
		
		//
		// The base text
		//
		
		string = "These fields are used to calculate the Layer 2 Speed:\n\n" +
				"\t-Frame\t\t(as displayed in the Frame View)\n";
		
		//
		// Update for the selected type
		//
		
		switch (selectedType) {
		
		case FRAME_AND_ALL_OTHER_FIELDS:
			// For all other fields the extra bytes add up as 4 FCS + 7 preamble + 1 SFD + 12 pause
			// = 24.
			string += "\t-FCS\t\t(CRC Frame Checksum, 4 bytes)\n" +
				"\t-Preamble\t(7 bytes)\n" +
				"\t-SFD\t\t(Start Frame Delimiter, 1 byte)\n" +
				"\t-Pause\t\t(12 bytes)\n" +
				"\n" +
				"This way, each Frame gets 24 bytes extra.";
			break;
		case FRAME_AND_FCS:
			string += "\t-FCS\t\t(CRC Frame Checksum, 4 bytes)\n" +
					"\n" +
					"This way, each Frame gets 4 bytes extra.";
			break;
		case FRAME_ONLY:
			string += "\n" +
				"This way, each Frame gets 0 bytes extra.";
			break;
		}
		
		// Replaces the whole label text, so each call shows only the current type's description.
		info.setText(string);
	}


	//
	// Overrides PreferencePage
	//
	

	@Override
	public boolean performOk() {
		//
		// Get the current project
		//
		
		ByteBlowerProject currentProject = ByteBlowerPreferences.getCurrentProject();
		
		//
		// Store the values - depends on project or not
		//
		if (currentProject == null) {
			// With no project open, OK stores the choice as the default.
			setAsDefault();
		} else {
			// With a project open, only the project changes and the stored default is left as it
			// is.
			setOnProject(currentProject);
		}
		
		// Returning true lets the dialog close.
		return true;
	}

	//
	// Support functions
	// 
	
	private void setAsDefault() {
		// Stores the enum's getValue, which createContents turns back into the enum through
		// ThroughputType.get.
		ByteBlowerPreferences.setThroughputType(selectedType.getValue());
	}
	private void setOnProject(ByteBlowerProject currentProject) {

		// An unchanged type returns early, so no command runs, the dirty flag is not set and no
		// flow is updated.
		if (currentProject.getThroughputType().equals(selectedType)) {
			// Nothing really changed
			return;
		}
		
		CompoundCommandController compCommCtlr = CompoundCommandController.createInstance();
		ByteBlowerProjectController projectCtlr = new ByteBlowerProjectController(currentProject);
		compCommCtlr.appendCommand(projectCtlr.setThroughputType(selectedType));
		// The command from the project controller is wrapped in an undoable operation tied to the
		// project and labelled with the given text.
		UndoableByteBlowerOperation operation = new UndoableByteBlowerControllerOperation(currentProject, "Throughput project preferences", compCommCtlr.unwrap());
		operation.runWithoutHistory();
		
		// Set the dirty status
		ByteBlowerGuiResourceController bgrc = ByteBlowerGuiResourceController.getInstance();
		// Marks the project as having unsaved changes.
		bgrc.setPermanentlyDirty(true);
		
		// We need to alert every frameBlaster flow
		for (FlowTemplate flowTemplate: currentProject.getFlowTemplate()) {
			// Runs after the operation, so each frame-blasting flow's updateStatus sees the new
			// throughput type; other flow template kinds are skipped.
			if (flowTemplate instanceof FrameBlastingFlow) {
				// Updated directly, outside the operation framework
				((FrameBlastingFlow)flowTemplate).updateStatus();
			}
		}
	}
}
