/*
 * Shows and saves one value, the default batch initialization time, in a single time text field.
 * createContents fills the field from the open project when there is one; otherwise it uses the
 * global preference, which is stored as a decimal string of nanoseconds. performOk writes the
 * parsed value back to the same place it was read from. With no project open it goes to the global
 * preference. With a project open it goes to the project, through a controller command run without
 * undo history. The extra button always writes the global preference, whether or not a project is
 * open.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.batch;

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

public class BatchParametersPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {
    protected IWorkbench workbench;
    private Text defaultInitializationTime;
    private Button btnSetAsDefault;

    public BatchParametersPreferencePage() {
        super();
    }

    public BatchParametersPreferencePage(String title) {
        super(title);
    }

    public BatchParametersPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    public void init(IWorkbench workbench) {
        // Hiding the Restore Defaults and Apply buttons leaves two ways to save: OK, through
        // performOk, and the set-as-default button.
        noDefaultAndApplyButton();
    }

    @Override
    protected Control createContents(Composite parent) {
        parent.setLayout(new GridLayout());

        // The folder is the page's control and uses a two-column grid, so the label sits on the
        // left and the time field fills the rest of the row.
        Composite folder = new TabFolder(parent, SWT.NONE);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));
        folder.setLayout(new GridLayout(2, false));

        Label label = new Label(folder, SWT.NONE);
        label.setText("Default Initialization Time:");
        defaultInitializationTime = TimeTextFactory.instance().create(folder, SWT.BORDER);
        defaultInitializationTime.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Now fill the batch initialization time text box.
        ByteBlowerProject currentProject = ByteBlowerPreferences
                .getCurrentProject();
        HighResolutionCalendar value = null;
        if (currentProject != null) {
            value = currentProject
                    .getDefaultBatchInitializationTime();
        } else {
            // The preference holds nanoseconds as decimal text, so it is wrapped in a BigInteger.
            // Text that is not a number makes that constructor throw NumberFormatException.
            value = new HighResolutionCalendar(new BigInteger(
                    ByteBlowerPreferences.getBatchInitializationTime()));
        }
        // The calendar is turned into the text form that the time field shows and edits.
        String initialization = HighResolutionCalendarParser
                .getRelativeTime(value);
        defaultInitializationTime.setText(initialization);

        // The button's parent is the page and not the folder, so the page's one-column grid places
        // it below the folder.
        btnSetAsDefault = new Button(parent, SWT.NONE);
        btnSetAsDefault.setText("Use these settings by default in new projects");
        btnSetAsDefault.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent arg0) {}

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                setAsDefault();
            }
        });

        return folder;
    }

    /**
     * This returns true in every case, so the dialog closes even when the text failed to parse and
     * nothing was saved.
     */
    @Override
    public boolean performOk() {
        ByteBlowerProject currentProject = ByteBlowerPreferences
                .getCurrentProject();

        if (currentProject == null) {
            setAsDefault();
        } else {
            setOnProject(currentProject);
        }

        return true;
    }

    private void setAsDefault() {
        String initialization = defaultInitializationTime.getText();
        HighResolutionCalendar time = new HighResolutionCalendar();

        // Do not set the preference if it is not valid.
        if (HighResolutionCalendarParser.setRelativeTime(initialization, time)) {
            // The value is saved as the nanosecond count in decimal, the same form createContents
            // reads back through BigInteger.
            ByteBlowerPreferences.setBatchInitializationTime(
                    time.getTimeInNanoseconds().toString());
        }
    }

    private void setOnProject(ByteBlowerProject currentProject) {

        HighResolutionCalendar time = new HighResolutionCalendar();
        boolean success = HighResolutionCalendarParser.setRelativeTime(defaultInitializationTime.getText(), time);
        // If the text does not parse, the project is left as it was.
        if (!success) {
            return;
        }

        // When the value is unchanged, returning here means no command runs and the resource is
        // not marked dirty.
        if (currentProject.getDefaultBatchInitializationTime().equals(time)) {
            return;
        }

        CompoundCommandController compCommCtlr = CompoundCommandController.createInstance();
        ByteBlowerProjectController projectCtlr = new ByteBlowerProjectController(currentProject);

        // The setter returns a command that is not applied yet. It is collected into the compound,
        // and the operation below applies it.
        compCommCtlr.appendCommand(projectCtlr.setDefaultBatchInitializationTime(time));

        UndoableByteBlowerOperation operation = new UndoableByteBlowerControllerOperation(currentProject,
                "Batch project preferences", compCommCtlr.unwrap());
        // runWithoutHistory applies the change to the project without adding an undo entry.
        operation.runWithoutHistory();

        ByteBlowerGuiResourceController bgrc = ByteBlowerGuiResourceController.getInstance();
        // The project was changed outside the undo history, so the resource is flagged dirty and
        // the change counts as unsaved.
        bgrc.setPermanentlyDirty(true);
    }
}
