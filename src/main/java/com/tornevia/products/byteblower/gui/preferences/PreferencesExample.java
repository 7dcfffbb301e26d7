package com.tornevia.products.byteblower.gui.preferences;

import com.tornevia.products.byteblower.gui.actions.project.ByteBlowerGuiResourceController;
import com.tornevia.products.byteblower.gui.preferences.config.ConfigObjectManager;
import com.tornevia.products.byteblower.gui.preferences.ui.ByteBlowerGuiServerList;
import com.tornevia.products.byteblower.gui.preferences.ui.batch.BatchParametersPreferencePage;
import com.tornevia.products.byteblower.gui.preferences.ui.dhcp.DhcpParametersPreferencePage;
import com.tornevia.products.byteblower.gui.preferences.ui.general.GeneralParametersPreferencePage;
import com.tornevia.products.byteblower.gui.preferences.ui.project.ProjectParametersPreferencePage;
import com.tornevia.products.byteblower.gui.preferences.ui.report.ReportParametersPreferencePage;
import com.tornevia.products.byteblower.gui.preferences.ui.scenario.ScenarioParametersPreferencePage;
import com.tornevia.products.byteblower.gui.preferences.ui.throughput.ThroughputParametersPreferencePage;
import com.tornevia.products.byteblower.model.runtime.control.PhysicalServerController;

import java.util.Arrays;
import java.util.function.Supplier;

import org.dallevan.api.DiscoveryFactory;
import org.dallevan.api.IDiscoveryRegistry;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Example start that does the Eclipse workbench's part and no more: it starts server
 * auto-detection, prints each server as it changes (standing in for the server view), opens a new
 * project from the defaults when started with --project, and shows the preference dialog.
 */
public class PreferencesExample {

	public static void main(String[] args) {
		Display display = new Display();
		ConfigObjectManager.addListener(PreferencesExample::printServer);
		ByteBlowerGuiServerList.startAutoDetection();
		if (Arrays.asList(args).contains("--project")) {
			ByteBlowerGuiResourceController.getInstance().openNewProject();
		}

		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(node("general", "General", GeneralParametersPreferencePage::new));
		PreferenceNode project = node("project", "Project", ProjectParametersPreferencePage::new);
		manager.addToRoot(project);
		project.add(node("batch", "Batch", BatchParametersPreferencePage::new));
		project.add(node("dhcp", "DHCP", DhcpParametersPreferencePage::new));
		project.add(node("report", "Report", ReportParametersPreferencePage::new));
		project.add(node("scenario", "Scenario", ScenarioParametersPreferencePage::new));
		project.add(node("throughput", "Throughput", ThroughputParametersPreferencePage::new));
		new PreferenceDialog(null, manager).open();

		System.out.println(ByteBlowerGuiResourceController.getInstance().isDirty()
				? "The open project has unsaved changes." : "No unsaved changes.");
		IDiscoveryRegistry registry = DiscoveryFactory.getRegistry();
		if (registry != null) {
			registry.fini();
		}
		display.dispose();
		System.exit(0);
	}

	/**
	 * Makes the page when the dialog first shows it and calls its init, as the workbench does;
	 * there is no workbench here. A page never shown has no page, so OK passes it by.
	 */
	private static PreferenceNode node(String id, String label, Supplier<IWorkbenchPreferencePage> page) {
		return new PreferenceNode(id, label, null, null) {
			@Override
			public void createPage() {
				IWorkbenchPreferencePage created = page.get();
				created.init(null);
				created.setTitle(label);
				setPage(created);
			}
		};
	}

	private static void printServer(PhysicalServerController server) {
		StringBuilder line = new StringBuilder("Server ").append(server.getHostName()).append(' ')
				.append(server.getAddress()).append(' ').append(server.getServerStatus());
		server.getPhysicalInterfaces().forEach(physicalInterface -> line.append(" | ")
				.append(physicalInterface.getInterfaceType()).append(' ')
				.append(physicalInterface.getPhysicalAddress()).append(' ')
				.append(physicalInterface.getPortState()));
		System.out.println(line);
	}
}
