package com.tornevia.products.byteblower.gui.preferences.config;

import com.tornevia.products.byteblower.model.runtime.control.PhysicalServerController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Tells the parts of the GUI that show a server's ports when that server changes.
 */
public class ConfigObjectManager {
	private static final List<Consumer<PhysicalServerController>> listeners = new CopyOnWriteArrayList<>();

	/**
	 * @param listener told of each server that changed, on the thread that changed it
	 */
	public static void addListener(Consumer<PhysicalServerController> listener) {
		listeners.add(listener);
	}

	public static void updateRelatedByteBlowerGuiPorts(PhysicalServerController physicalServerController) {
		for (Consumer<PhysicalServerController> listener : listeners) {
			listener.accept(physicalServerController);
		}
	}
}
