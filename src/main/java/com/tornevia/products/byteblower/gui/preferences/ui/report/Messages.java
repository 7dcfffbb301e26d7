package com.tornevia.products.byteblower.gui.preferences.ui.report;

import java.util.ResourceBundle;

/*
 * Put all strings in one place
 */
public class Messages {

	private static final String RESOURCE_BUNDLE = "com.tornevia.products.byteblower.gui.preferences.report.Messages"; //$NON-NLS-1$
	private static ResourceBundle fgResourceBundle = null;
	/**
	 * The bundle is loaded at most once. If loading fails, it stays null and is not retried.
	 */
	private static boolean notRead = true;

	public static ResourceBundle getResourceBundle() {
		if (notRead) {
			notRead = false;
			try {
				fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
			} catch (Exception e) {
				// bundle stays null; getString falls back to the key
			}
		}
		return fgResourceBundle;
	}

	public static String getString(String key) {
		try {
			return getResourceBundle().getString(key);
		} catch (Exception e) {
			// A missing key or a null bundle yields the key wrapped in "!", e.g. "!title!".
			return "!" + key + "!";
		}
	}
}
