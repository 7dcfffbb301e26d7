/*
 * Edits the DHCP initial timeout and retry count, either for the open project or, when none is
 * open, in the global preferences. A modify listener on the timeout field keeps the page's valid
 * flag up to date. The flag is true only while the text parses to a time of at most 64 seconds,
 * and both save paths return early when the page is invalid. showValues fills both fields after
 * they are built. performOk picks the project or the global preferences depending on whether a
 * project is open. The extra button always writes the global preferences.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.dhcp;

import com.tornevia.products.byteblower.gui.actions.project.ByteBlowerGuiResourceController;
import com.tornevia.products.byteblower.gui.history.operations.UndoableByteBlowerControllerOperation;
import com.tornevia.products.byteblower.gui.history.operations.UndoableByteBlowerOperation;
import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;
import com.tornevia.products.byteblower.gui.swt.widgets.text.IntegerTextFactory;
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DhcpParametersPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {
    protected IWorkbench workbench;
    private Text txtDhcpTimeout;
    private Text txtDhcpRetries;
    private Button btnSetAsDefault;

    public DhcpParametersPreferencePage() {
        super();
    }

    public DhcpParametersPreferencePage(String title) {
        super(title);
    }

    public DhcpParametersPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    public void init(IWorkbench workbench) {
        noDefaultAndApplyButton();
    }

    @Override
    protected Control createContents(Composite parent) {
        parent.setLayout(new GridLayout());

        Composite folder = new TabFolder(parent, SWT.NONE);
        folder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        folder.setLayout(new GridLayout());

        Group dhcpGroup = new Group(folder, SWT.NONE);
        dhcpGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        dhcpGroup.setLayout(new GridLayout(2, false));
        dhcpGroup.setText("DHCP");

        //Default Initial Timeout
        Label lblTimeout = new Label(dhcpGroup, SWT.NONE);
        lblTimeout.setText("Default Initial Timeout:");
        // The initial timeout is limited to 64 seconds
        final HighResolutionCalendar maxNanoseconds = new HighResolutionCalendar(new BigInteger("64000000000"));
        txtDhcpTimeout = TimeTextFactory.instance().create(dhcpGroup, SWT.BORDER, maxNanoseconds);
        txtDhcpTimeout.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtDhcpTimeout.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent event) {
                Text t = (Text) event.widget;
                String timeText = t.getText();
                HighResolutionCalendar currentTime = new HighResolutionCalendar();
                boolean valid = HighResolutionCalendarParser.setRelativeTime(timeText, currentTime);

                // Text that does not parse gives false. So does a parsed time later than the cap:
                // a value of 65 seconds is after 64,000,000,000 ns. A false flag marks the page
                // invalid, and the save methods then do nothing.
                setValid(valid && !currentTime.after(maxNanoseconds));
            }
        });

        //Default Number of Retries
        Label lblRetries = new Label(dhcpGroup, SWT.NONE);
        lblRetries.setText("Default Number of Retries:");
        txtDhcpRetries = IntegerTextFactory.instance().create(dhcpGroup, "999999");
        txtDhcpRetries.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        //Save as Default button
        btnSetAsDefault = new Button(parent, SWT.NONE);
        btnSetAsDefault.setText("Use these settings by default in new projects");
        // showValues runs only after both fields exist. Setting the timeout text fires the modify
        // listener, so the valid flag already matches the loaded value.
        showValues();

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

    private void showValues() {
        ByteBlowerProject currentProject = ByteBlowerPreferences.getCurrentProject();

        // The preference holds nanoseconds as decimal text and is read through BigInteger. A
        // project supplies its own calendar directly.
        String dhcpTimeout = HighResolutionCalendarParser.getRelativeTime(
                currentProject == null ?
                        new HighResolutionCalendar(new BigInteger(ByteBlowerPreferences.getDhcpTimeout())) :
                        currentProject.getDhcpTimeout(),
                false, true);
        txtDhcpTimeout.setText(dhcpTimeout);

        // Retries are kept as a string in both the project and the preferences, so they are copied
        // into the field without parsing.
        String retries = currentProject == null ?
                ByteBlowerPreferences.getDhcpRetries() :
                currentProject.getDhcpRetries();
        txtDhcpRetries.setText(retries);
    }

    /**
     * The result is true in every case, so the dialog closes even when an invalid page caused the
     * save to be skipped.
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
        // This guard stops a timeout above the cap, or one that does not parse, from being saved.
        if (!isValid()) {
            return;
        }

        String dhcpTimeout = txtDhcpTimeout.getText();
        HighResolutionCalendar timeout = new HighResolutionCalendar();

        if (HighResolutionCalendarParser.setRelativeTime(dhcpTimeout, timeout)) {
            // The string saved here is later read back in showValues through new BigInteger.
            String timeoutInNanos = timeout.toString();
            ByteBlowerPreferences.setDhcpTimeout(timeoutInNanos);
        }

        // Retries are saved as typed, even when the timeout parse above failed.
        String retries = txtDhcpRetries.getText();
        ByteBlowerPreferences.setDhcpRetries(retries);
    }

    private void setOnProject(ByteBlowerProject currentProject) {
        if (!isValid()) {
            return;
        }

        String dhcpRetries = txtDhcpRetries.getText();
        HighResolutionCalendar timeout = new HighResolutionCalendar();
        boolean success = HighResolutionCalendarParser.setRelativeTime(txtDhcpTimeout.getText(), timeout);
        if (!success) {
            return;
        }

        // The command is skipped only when both values match the project. If either one differs,
        // both setters are added.
        if (currentProject.getDhcpTimeout().equals(timeout)
                && currentProject.getDhcpRetries().equals(dhcpRetries)) {
            return;
        }

        CompoundCommandController compCommCtlr = CompoundCommandController.createInstance();
        ByteBlowerProjectController projectCtlr = new ByteBlowerProjectController(currentProject);

        // Both setters go into one compound, so one operation applies them together.
        compCommCtlr.appendCommand(projectCtlr.setDhcpTimeout(timeout));
        compCommCtlr.appendCommand(projectCtlr.setDhcpRetries(dhcpRetries));

        UndoableByteBlowerOperation operation = new UndoableByteBlowerControllerOperation(currentProject,
                "DHCP project preferences",
                compCommCtlr.unwrap());
        operation.runWithoutHistory();

        // The project is now permanently Dirty
        ByteBlowerGuiResourceController bgrc = ByteBlowerGuiResourceController.getInstance();
        bgrc.setPermanentlyDirty(true);
    }
}
