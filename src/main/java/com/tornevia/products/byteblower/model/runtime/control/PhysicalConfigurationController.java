package com.tornevia.products.byteblower.model.runtime.control;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.common.command.Command;

/**
 * The physical configuration: the known physical servers.
 */
public class PhysicalConfigurationController {
	private final List<PhysicalServerController> physicalServers = new CopyOnWriteArrayList<>();

	/**
	 * A command together with what it makes.
	 */
	public static class CommandWithPhysicalServerListReference {
		private final Command command;
		private final List<PhysicalServerController> commandReference;

		public CommandWithPhysicalServerListReference(Command command, List<PhysicalServerController> commandReference) {
			this.command = command;
			this.commandReference = commandReference;
		}

		public Command getCommand() {
			return command;
		}

		/**
		 * @return the list of the servers the command adds
		 */
		public List<?> getCommandReference() {
			return commandReference;
		}
	}

	/**
	 * @return a command adding a new server, and the list holding that server's controller
	 */
	public CommandWithPhysicalServerListReference addPhysicalServer() {
		PhysicalServerController physicalServer = new PhysicalServerController();
		Command command = PhysicalServerController.command("Add physical server", () -> physicalServers.add(physicalServer));
		return new CommandWithPhysicalServerListReference(command, List.of(physicalServer));
	}

	/**
	 * @return the server with this address, null when none
	 */
	public PhysicalServerController getServerByAddress(String address) {
		for (PhysicalServerController physicalServer : physicalServers) {
			if (address != null && address.equals(physicalServer.getAddress())) {
				return physicalServer;
			}
		}
		return null;
	}

	/**
	 * @return the server with this host name, null when none
	 */
	public PhysicalServerController getServerByHostName(String hostName) {
		for (PhysicalServerController physicalServer : physicalServers) {
			if (hostName != null && hostName.equals(physicalServer.getHostName())) {
				return physicalServer;
			}
		}
		return null;
	}

	/**
	 * @return the server with this Avahi ID, null when none
	 */
	public PhysicalServerController getServerByAvahiID(String avahiID) {
		for (PhysicalServerController physicalServer : physicalServers) {
			if (avahiID != null && avahiID.equals(physicalServer.getAvahiID())) {
				return physicalServer;
			}
		}
		return null;
	}
}
