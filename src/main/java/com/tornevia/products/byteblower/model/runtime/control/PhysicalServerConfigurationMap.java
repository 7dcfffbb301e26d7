package com.tornevia.products.byteblower.model.runtime.control;

import com.tornevia.products.byteblower.model.ServerStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The values to apply to a physical server through PhysicalServerController.updateConfiguration.
 * It holds only what was set: a value left out (null) keeps the server's own.
 */
public class PhysicalServerConfigurationMap {
	private String localName;
	private String address;
	private Boolean isVolatile;
	private Boolean isAvahiAvailable;
	private ServerStatus serverStatus;
	private String hostName;
	private String avahiID;
	private String version;
	private String sysLocation;
	private List<String> currentUsers;
	private List<PhysicalInterfaceConfigurationMap> physicalInterfaces;

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @param isVolatile true for a server that was found, not entered by the user
	 */
	public void setIsVolatile(boolean isVolatile) {
		this.isVolatile = isVolatile;
	}

	public void setIsAvahiAvailable(boolean isAvahiAvailable) {
		this.isAvahiAvailable = isAvahiAvailable;
	}

	public void setServerStatus(ServerStatus serverStatus) {
		this.serverStatus = serverStatus;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setAvahiID(String avahiID) {
		this.avahiID = avahiID;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSysLocation(String sysLocation) {
		this.sysLocation = sysLocation;
	}

	public void setCurrentUsers(List<String> currentUsers) {
		this.currentUsers = currentUsers;
	}

	/**
	 * Adds an interface; once one is added, the map's interfaces replace the server's.
	 *
	 * @return the new interface's map, to fill in
	 */
	public PhysicalInterfaceConfigurationMap addPhysicalInterface() {
		if (physicalInterfaces == null) {
			physicalInterfaces = new ArrayList<>();
		}
		PhysicalInterfaceConfigurationMap physicalInterface = new PhysicalInterfaceConfigurationMap();
		physicalInterfaces.add(physicalInterface);
		return physicalInterface;
	}

	String getLocalName() {
		return localName;
	}

	String getAddress() {
		return address;
	}

	Boolean getIsVolatile() {
		return isVolatile;
	}

	Boolean getIsAvahiAvailable() {
		return isAvahiAvailable;
	}

	ServerStatus getServerStatus() {
		return serverStatus;
	}

	String getHostName() {
		return hostName;
	}

	String getAvahiID() {
		return avahiID;
	}

	String getVersion() {
		return version;
	}

	String getSysLocation() {
		return sysLocation;
	}

	List<String> getCurrentUsers() {
		return currentUsers;
	}

	List<PhysicalInterfaceConfigurationMap> getPhysicalInterfaces() {
		return physicalInterfaces;
	}
}
