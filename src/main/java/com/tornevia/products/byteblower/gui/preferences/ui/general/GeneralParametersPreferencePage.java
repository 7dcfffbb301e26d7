/*
 * Builds a preference page with three groups: the undo history limit, the archive folder, and the
 * recent-projects limit, each seeded from ByteBlowerPreferences when the controls are created.
 * Edits stay in the widgets until performOk copies all three values back to ByteBlowerPreferences.
 * The undo spinner's range is wider than the range it accepts, so modifyText shows an error and
 * marks the page invalid while the value is outside 1 to 9999. The archive path can change only
 * through the Browse button's directory dialog, because its text field is read-only.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.general;

import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GeneralParametersPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, ModifyListener {
	/**
	 * These bounds are checked in modifyText. The spinner itself allows 0 to 10000, so a value one
	 * past either bound can be entered and is then flagged rather than clamped.
	 */
	private final int minUndoLimit = 1;
	private final int maxUndoLimit = 9999;
	private Spinner undoLimitSpinner;

	private Text txtOutput;
	private Button browseButton;

	/**
	 * These bounds are set directly on the recent-projects spinner, so the widget keeps the value
	 * within 1 to 999 and modifyText does not check it.
	 */
	private final int minRecentProjects = 1;
	private final int maxRecentProjects = 999;
	private Spinner recentProjectsSpinner;

	protected IWorkbench workbench;

	public GeneralParametersPreferencePage() {
		super();
	}

	public GeneralParametersPreferencePage(String title) {
		super(title);
	}

	public GeneralParametersPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {
		parent.setLayout(new GridLayout());
		Label label;
		Composite folder = new TabFolder(parent, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		folder.setLayout(new GridLayout());
		Group undoRedoGroup = new Group(folder, SWT.NONE);
		undoRedoGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		undoRedoGroup.setLayout(new GridLayout(2, false));
		undoRedoGroup.setText("Undo/Redo:");
		label = new Label(undoRedoGroup, SWT.NONE);
		label.setText("History Limit:");
		undoLimitSpinner = new Spinner(undoRedoGroup, SWT.BORDER);
		// Example: with the value 0, modifyText sets "The minimum History Limit is 1" and
		// invalidates the page; 10000 gives the maximum message instead.
		undoLimitSpinner.setMinimum(0);
		undoLimitSpinner.setMaximum(10000);
		undoLimitSpinner.addModifyListener(this);
		int limit = ByteBlowerPreferences.getUndoLimit();
		undoLimitSpinner.setSelection(limit);

		Group outputLocationGroup = new Group(folder, SWT.NONE);
		outputLocationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		outputLocationGroup.setLayout(new GridLayout(3, false));
		outputLocationGroup.setText("Archive:");
		label = new Label(outputLocationGroup, SWT.NONE);
		label.setText("Location:");
		txtOutput = new Text(outputLocationGroup, SWT.BORDER);
		txtOutput.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Because the field is read-only, browseButtonPressed is the only shown code that changes
		// the archive path after it is loaded.
		txtOutput.setEditable(false);
		txtOutput.setText(ByteBlowerPreferences.getArchiveLocation());
		browseButton = new Button(outputLocationGroup, SWT.PUSH);
		browseButton.setText("B&rowse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseButtonPressed();
			}
		});

		// store the archive location as the default report output
		final String defaultReportOutput = txtOutput.getText().trim();
		// This runs each time the page contents are built, so the stored archive location replaces
		// the default report output as soon as the page opens, before OK. An empty or blank
		// location leaves that default unchanged.
		if (!defaultReportOutput.equals("")) {
			ByteBlowerPreferences.setDefaultReportOutput(defaultReportOutput);
		}

		label = new Label(outputLocationGroup, SWT.NONE);
		// Spans all three columns of the group, so the hint sits on its own row under the label,
		// text field and button.
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		label.setLayoutData(gridData);
		label.setText("All reports and project backups are stored here.");

		Group recentProjectsGroup = new Group(folder, SWT.NONE);
		recentProjectsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		recentProjectsGroup.setLayout(new GridLayout(2, false));
		recentProjectsGroup.setText("Recent Projects:");
		label = new Label(recentProjectsGroup, SWT.NONE);
		label.setText("Maximum Amount:");

		recentProjectsSpinner = new Spinner(recentProjectsGroup, SWT.BORDER);
		recentProjectsSpinner.setMinimum(minRecentProjects);
		recentProjectsSpinner.setMaximum(maxRecentProjects);
		recentProjectsSpinner.addModifyListener(this);
		int nofRecentProjectsLimit = ByteBlowerPreferences.getRecentProjectsLimit();
		recentProjectsSpinner.setSelection(nofRecentProjectsLimit);
		return folder;
	}

	/**
	 * Opens a directory dialog on the page's shell. It starts in the current archive folder when
	 * that text is non-empty and exists on disk. Cancelling returns null and leaves the field as
	 * it was.
	 */
	private void browseButtonPressed() {
		DirectoryDialog dialog = new DirectoryDialog(browseButton.getShell());
		dialog.setMessage("Output folder for Reports");
		String dirName = txtOutput.getText().trim();
		if (!dirName.equals("")) {
			final File path = new File(dirName);
			if (path.exists()) {
				dialog.setFilterPath(new Path(dirName).toOSString());
			}
		}
		String selectedDirectory = dialog.open();
		if (selectedDirectory != null) {
			txtOutput.setText(selectedDirectory);
		}
	}

	/**
	 * Hides the Restore Defaults and Apply buttons, so values are saved only through performOk.
	 * The workbench argument is not stored.
	 */
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();

	}

	@Override
	public void modifyText(ModifyEvent e) {
		String message = null;
		boolean valid = true;
		// Checked whichever spinner changed, so an out-of-range undo limit keeps the page invalid.
		int selection = undoLimitSpinner.getSelection();
		if (selection < minUndoLimit) {
			message = "The minimum History Limit is " + minUndoLimit;
			valid = false;
		} else if (selection > maxUndoLimit) {
			message = "The maximum History Limit is " + maxUndoLimit;
			valid = false;
		}

		setErrorMessage(message);
		setValid(valid);
	}

	@Override
	public boolean performOk() {
		// Writes all three values without a range check of its own, then returns true so the
		// dialog may close.
		int undoLimit = undoLimitSpinner.getSelection();
		ByteBlowerPreferences.setUndoLimit(undoLimit);
		int maxRecentProjects = recentProjectsSpinner.getSelection();
		ByteBlowerPreferences.setRecentProjectsLimit(maxRecentProjects);
		// The archive text is saved untrimmed, whereas the default report output set in
		// createContents uses the trimmed text.
		ByteBlowerPreferences.setArchiveLocation(txtOutput.getText());
		return true;
	}

}
