package com.tornevia.products.byteblower.model.runtime.control;

import com.tornevia.products.byteblower.model.InterfaceType;
import com.tornevia.products.byteblower.model.PortState;
import com.tornevia.products.byteblower.model.ServerStatus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.command.Command;

/**
 * A physical server of the runtime configuration and its interfaces; changed through the commands
 * it returns.
 */
public class PhysicalServerController {
	private String localName;
	private String address;
	private boolean isVolatile;
	private boolean isAvahiAvailable;
	private ServerStatus status = ServerStatus.OFFLINE;
	private String hostName;
	private String avahiID;
	private String version;
	private String sysLocation;
	private List<String> currentUsers = List.of();
	private List<PhysicalInterface> physicalInterfaces = List.of();
	private int animationBeats;

	/**
	 * A physical interface of this server, as last announced.
	 */
	public class PhysicalInterface {
		private final int interfaceId;
		private final InterfaceType interfaceType;
		private final int physicalPortCount;
		private final String physicalAddress;
		private final PortState portState;
		private final String vendor;
		private final String product;

		private PhysicalInterface(PhysicalInterfaceConfigurationMap map) {
			interfaceId = map.getInterfaceId();
			interfaceType = map.getInterfaceType();
			physicalPortCount = map.getPhysicalPortCount();
			physicalAddress = map.getPhysicalAddress();
			portState = map.getPortState();
			vendor = map.getVendor();
			product = map.getProduct();
		}

		public InterfaceType getInterfaceType() {
			return interfaceType;
		}

		/**
		 * @return the number of physical ports of a trunking interface, 0 for an interface that is itself the port
		 */
		public int getPhysicalPortCount() {
			return physicalPortCount;
		}

		/**
		 * @return the MAC address
		 */
		public String getPhysicalAddress() {
			return physicalAddress;
		}

		/**
		 * @return the state of the interface's port(s): the announced one while the server's status
		 *         allows it to override the default, else the default port state of that status
		 */
		public PortState getPortState() {
			ServerStatus serverStatus = getServerStatus();
			if (portState != null && allowOverridePortState(serverStatus)) {
				return portState;
			}
			return getDefaultPortState(serverStatus);
		}

		public String getVendor() {
			return vendor;
		}

		public String getProduct() {
			return product;
		}
	}

	/**
	 * @return the port state that a server with this status shows when no announced state applies
	 */
	public static PortState getDefaultPortState(ServerStatus serverStatus) {
		return serverStatus == ServerStatus.ONLINE ? PortState.UNKNOWN : PortState.OFFLINE;
	}

	/**
	 * @return whether the announced port states apply to a server with this status
	 */
	public static boolean allowOverridePortState(ServerStatus serverStatus) {
		return serverStatus == ServerStatus.ONLINE;
	}

	/**
	 * @return a command applying what the map holds; its interfaces, if any, replace the server's
	 */
	public Command updateConfiguration(PhysicalServerConfigurationMap map) {
		return command("Update physical server", () -> apply(map));
	}

	public Command setStatus(ServerStatus status) {
		return command("Set physical server status", () -> {
			synchronized (this) {
				this.status = status;
			}
		});
	}

	/**
	 * Marks the server to be highlighted for this many beats.
	 */
	public synchronized void animate(int beats) {
		animationBeats = beats;
	}

	public synchronized String getLocalName() {
		return localName;
	}

	public synchronized String getAddress() {
		return address;
	}

	public synchronized ServerStatus getServerStatus() {
		return status;
	}

	public synchronized String getHostName() {
		return hostName;
	}

	public synchronized String getAvahiID() {
		return avahiID;
	}

	public synchronized String getVersion() {
		return version;
	}

	public synchronized String getSysLocation() {
		return sysLocation;
	}

	public synchronized List<PhysicalInterface> getPhysicalInterfaces() {
		return physicalInterfaces;
	}

	private synchronized void apply(PhysicalServerConfigurationMap map) {
		if (map.getLocalName() != null) {
			localName = map.getLocalName();
		}
		if (map.getAddress() != null) {
			address = map.getAddress();
		}
		if (map.getIsVolatile() != null) {
			isVolatile = map.getIsVolatile();
		}
		if (map.getIsAvahiAvailable() != null) {
			isAvahiAvailable = map.getIsAvahiAvailable();
		}
		if (map.getServerStatus() != null) {
			status = map.getServerStatus();
		}
		if (map.getHostName() != null) {
			hostName = map.getHostName();
		}
		if (map.getAvahiID() != null) {
			avahiID = map.getAvahiID();
		}
		if (map.getVersion() != null) {
			version = map.getVersion();
		}
		if (map.getSysLocation() != null) {
			sysLocation = map.getSysLocation();
		}
		if (map.getCurrentUsers() != null) {
			currentUsers = List.copyOf(map.getCurrentUsers());
		}
		if (map.getPhysicalInterfaces() != null) {
			List<PhysicalInterface> newInterfaces = new ArrayList<>();
			for (PhysicalInterfaceConfigurationMap interfaceMap : map.getPhysicalInterfaces()) {
				newInterfaces.add(new PhysicalInterface(interfaceMap));
			}
			physicalInterfaces = List.copyOf(newInterfaces);
		}
	}

	/**
	 * @return a command that runs the action; it cannot be undone
	 */
	static Command command(String label, Runnable action) {
		return new AbstractCommand(label) {
			@Override
			protected boolean prepare() {
				return true;
			}

			@Override
			public boolean canUndo() {
				return false;
			}

			@Override
			public void execute() {
				action.run();
			}

			@Override
			public void redo() {
				action.run();
			}
		};
	}
}
