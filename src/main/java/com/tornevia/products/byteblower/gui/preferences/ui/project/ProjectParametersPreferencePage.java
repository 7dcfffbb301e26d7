/*
 * Provides a placeholder preference page that only shows a hint to expand the tree to reach the
 * project sub-pages. It stores nothing, so OK always succeeds, and init hides the Default and
 * Apply buttons.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.project;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ProjectParametersPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	protected IWorkbench workbench;

	public ProjectParametersPreferencePage() {
		super();
	}

	public ProjectParametersPreferencePage(String title) {
		super(title);
	}

	public ProjectParametersPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {
		parent.setLayout(new GridLayout());
		// A tab folder with no tabs serves as the plain container for the hint label, giving the
		// same layout as the sibling preference pages.
		Composite folder = new TabFolder(parent, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		folder.setLayout(new GridLayout());

		Label label = new Label(folder, SWT.NONE);
		label.setText("Expand the tree to edit Project preferences.");

		return folder;
	}

	@Override
	public boolean performOk() {
		// The page holds no values, so there is nothing to save.
		return true;
	}

	@Override
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();

	}

}
