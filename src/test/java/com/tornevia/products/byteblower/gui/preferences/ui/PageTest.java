package com.tornevia.products.byteblower.gui.preferences.ui;

import com.tornevia.products.byteblower.gui.actions.project.ByteBlowerGuiResourceController;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Makes pages as the preference dialog does, in a shell closed after each test. The tests start
 * from the default preferences, and each with no project open.
 */
public abstract class PageTest {
	static {
		new File(System.getProperty("byteblower.preferences")).delete();
	}
	protected static final ByteBlowerGuiResourceController resources =
			ByteBlowerGuiResourceController.getInstance();
	private final Shell shell = new Shell(Display.getDefault());

	@BeforeEach
	protected void closeProject() {
		resources.closeProject();
	}

	@AfterEach
	protected void dispose() {
		shell.dispose();
	}

	protected <P extends PreferencePage & IWorkbenchPreferencePage> P open(P page) {
		page.init(null);
		page.createControl(shell);
		return page;
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get(Object page, String name) throws ReflectiveOperationException {
		Field field = page.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(page);
	}

	protected static Text text(Object page, String name, String value) throws ReflectiveOperationException {
		Text text = get(page, name);
		text.setText(value);
		return text;
	}

	/** Selects the button as a click does. */
	protected static void click(Object page, String name, boolean selected) throws ReflectiveOperationException {
		Button button = get(page, name);
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Takes off the field's own input check, so only the page judges what is typed. */
	protected static void unguard(Text text) {
		for (var listener : text.getListeners(SWT.Verify)) {
			text.removeListener(SWT.Verify, listener);
		}
	}
}
