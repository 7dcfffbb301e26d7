package com.tornevia.products.byteblower.model.runtime.control;

import com.tornevia.products.byteblower.model.InterfaceType;
import com.tornevia.products.byteblower.model.PortState;

/**
 * The values of one physical interface, as announced; applied through
 * PhysicalServerController.updateConfiguration with its server's map.
 */
public class PhysicalInterfaceConfigurationMap {
	private int interfaceId;
	private InterfaceType interfaceType = InterfaceType.UNKNOWN;
	private int physicalPortCount;
	private String physicalAddress;
	private PortState portState;
	private String vendor;
	private String product;

	public void setInterfaceId(int interfaceId) {
		this.interfaceId = interfaceId;
	}

	public void setInterfaceType(InterfaceType interfaceType) {
		this.interfaceType = interfaceType;
	}

	/**
	 * Adds one physical port (a trunking interface has one per port of its switch).
	 */
	public void addPhysicalPort() {
		physicalPortCount++;
	}

	/**
	 * The interface is itself the port: it has no physical ports of its own.
	 */
	public void setNoPhysicalPorts() {
		physicalPortCount = 0;
	}

	/**
	 * @param physicalAddress the MAC address
	 */
	public void setPhysicalAddress(String physicalAddress) {
		this.physicalAddress = physicalAddress;
	}

	public void setPortState(PortState portState) {
		this.portState = portState;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	int getInterfaceId() {
		return interfaceId;
	}

	InterfaceType getInterfaceType() {
		return interfaceType;
	}

	int getPhysicalPortCount() {
		return physicalPortCount;
	}

	String getPhysicalAddress() {
		return physicalAddress;
	}

	/**
	 * @return the announced port state, null if none was set
	 */
	PortState getPortState() {
		return portState;
	}

	String getVendor() {
		return vendor;
	}

	String getProduct() {
		return product;
	}
}
