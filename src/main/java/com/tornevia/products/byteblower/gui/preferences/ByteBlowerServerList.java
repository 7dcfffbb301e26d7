/*
 * Keeps one PhysicalConfigurationController for the whole program, made together with the holder
 * on the first request.
 */
package com.tornevia.products.byteblower.gui.preferences;

import com.tornevia.products.byteblower.model.runtime.control.PhysicalConfigurationController;

/**
 * Holds the program's one physical configuration.
 */
public class ByteBlowerServerList {
	private static ByteBlowerServerList instance;
	private final PhysicalConfigurationController configurationController = new PhysicalConfigurationController();

	private ByteBlowerServerList() {
	}

	/**
	 * Synchronized so that threads asking for the first time together still share one instance and
	 * one configuration.
	 */
	public static synchronized ByteBlowerServerList getInstance() {
		if (instance == null) {
			instance = new ByteBlowerServerList();
		}
		return instance;
	}

	public PhysicalConfigurationController getConfigurationController() {
		return configurationController;
	}
}
