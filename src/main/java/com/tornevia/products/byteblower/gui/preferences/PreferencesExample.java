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
		manager.addToRoot(node("general", new GeneralParametersPreferencePage("General")));
		PreferenceNode project = node("project", new ProjectParametersPreferencePage("Project"));
		manager.addToRoot(project);
		project.add(node("batch", new BatchParametersPreferencePage("Batch")));
		project.add(node("dhcp", new DhcpParametersPreferencePage("DHCP")));
		ReportParametersPreferencePage report = new ReportParametersPreferencePage();
		report.setTitle("Report");
		project.add(node("report", report));
		project.add(node("scenario", new ScenarioParametersPreferencePage("Scenario")));
		project.add(node("throughput", new ThroughputParametersPreferencePage("Throughput")));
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
	 * Calls the page's init as the workbench does; there is no workbench here.
	 */
	private static PreferenceNode node(String id, IWorkbenchPreferencePage page) {
		page.init(null);
		return new PreferenceNode(id, page);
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
