/*
 * Discovers ByteBlower servers on the local network by DNS-SD/mDNS browsing and mirrors what it
 * finds into the physical configuration model. Starting the singleton picks a discovery backend
 * for the operating system and registers one listener. Each resolved service is matched to a known
 * server by Avahi ID, then by address, or else a new server is created; its TXT fields are turned
 * into a configuration map and applied through a compound command. Record updates rebuild a known
 * server's interfaces, and removals mark a server with that host name OFFLINE. After each applied
 * change the related GUI ports are refreshed and the server is animated.
 */
package com.tornevia.products.byteblower.gui.preferences.ui;

import com.tornevia.products.byteblower.gui.preferences.ByteBlowerServerList;
import com.tornevia.products.byteblower.gui.preferences.config.ConfigObjectManager;
import com.tornevia.products.byteblower.model.InterfaceType;
import com.tornevia.products.byteblower.model.PortState;
import com.tornevia.products.byteblower.model.ServerStatus;
import com.tornevia.products.byteblower.model.runtime.control.PhysicalConfigurationController;
import com.tornevia.products.byteblower.model.runtime.control.PhysicalInterfaceConfigurationMap;
import com.tornevia.products.byteblower.model.runtime.control.PhysicalServerConfigurationMap;
import com.tornevia.products.byteblower.model.runtime.control.PhysicalServerController;
import com.tornevia.products.byteblower.object.control.CompoundCommandController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.emf.common.command.Command;
import org.dallevan.api.BaseDiscoveryListener;
import org.dallevan.api.DiscoveryException;
import org.dallevan.api.DiscoveryFactory;
import org.dallevan.api.IServiceInfo;

/**
 * Holds the single instance that starts discovery, plus the lookups the inner listener reaches
 * through ByteBlowerGuiServerList.this. The lookups by address, host name and Avahi ID all go to
 * the physical configuration controller, which is fetched fresh on each call.
 */
public class ByteBlowerGuiServerList
{
    /**
     * The constructor sets this logger to Level.OFF, so none of its info, warning or severe
     * records are emitted unless the level is raised again.
     */
    private static final Logger log = Logger.getLogger(ByteBlowerGuiServerList.class.getCanonicalName());
    /**
     * Receives discovery callbacks and turns them into model commands. Its three callbacks are
     * synchronized on the listener instance, so resolved, updated and removed events are handled
     * one at a time.
     */
    private class ByteBlowerListener extends BaseDiscoveryListener
    {
        /**
         * Set once in the constructor. A null value is only logged here; initializePhysicalServer
         * checks it again before it creates a new server.
         */
        private final PhysicalConfigurationController physicalConfigurationController;
        ByteBlowerListener(PhysicalConfigurationController physicalConfigurationController)
        {
            // Subscribes to the "_byteblower._tcp" service type in the "local" domain; the base
            // listener then delivers the callbacks below.
            super("_byteblower._tcp", "", "local");
            if (physicalConfigurationController == null)
            {
                log.severe("We are unable to work on an NULL configuration.");
            }
            this.physicalConfigurationController = physicalConfigurationController;
            // Wakes any thread waiting on this listener's monitor, such as the wait loop in
            // serviceResolved.
            synchronized (this)
            {
                notify();
            }
        }
        @Override
        public synchronized void recordUpdated(String serviceName, String hostName, TreeMap<String, String> properties)
        {
            try
            {
                log.info("Avahi record updated. Service name: " + serviceName + ". Host name: " + hostName);
                // Matches on avahi_id only; unlike serviceResolved there is no fallback to address
                // or host name.
                PhysicalServerController physicalServerController = getServerWithAvahiId(getAvahiId(properties));
                if (physicalServerController == null)
                {
                    log.warning("Received avahi record-updated event for a non-existing server.");
                    return;
                }
                String[] avahiInterfaceInfo = getAvahiInterfaces(properties);
                CompoundCommandController compoundCommandController = CompoundCommandController.createInstance();
                updatePhysicalServer(compoundCommandController, physicalServerController, avahiInterfaceInfo);
                // Executing before the GUI port refresh means the refresh sees the applied
                // configuration.
                compoundCommandController.execute();
                ConfigObjectManager.updateRelatedByteBlowerGuiPorts(physicalServerController);
                animate(physicalServerController);
            }
            catch (Exception e)
            {
                // Any failure, including missing TXT fields, is printed and ends this callback
                // without changing the model.
                e.printStackTrace();
            }
        }
        @Override
        public synchronized void serviceResolved(IServiceInfo serviceInfo)
        {
            try
            {
                log.info("ByteBlower service resolved for " + serviceInfo.getHostAddress()
                        + " service " + serviceInfo.getName() + " on port " + serviceInfo.getPort());
                if (!(Inet4Address.getByName(serviceInfo.getHostAddress()) instanceof Inet4Address))
                {
                    return;
                }
                // Waits on the listener's monitor while the controller is null. On interruption it
                // passes the wake-up to another waiter with notify and rethrows; the outer catch
                // then prints the exception.
                synchronized (this)
                {
                    try
                    {
                        while (physicalConfigurationController == null)
                        {
                            log.info("Waiting for a non-zero Physical Configuration Controller.");
                            wait();
                        }
                    }
                    catch (InterruptedException ex)
                    {
                        notify();
                        throw ex;
                    }
                }
                // Null means no server could be created, so nothing is animated.
                PhysicalServerController physicalServerController = initializePhysicalServer(serviceInfo);
                if (physicalServerController != null)
                {
                    animate(physicalServerController);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        @Override
        public synchronized void serviceRemoved(String type, String name)
        {
            try
            {
                log.info("Service removed : " + name + "." + type);
                // mark a known server with this host name as offline
                if (getByteBlowerGuiServerList().serverHostnameExists(name))
                {
                    PhysicalServerController physicalServerController = getByteBlowerGuiServerList().getServerWithHostname(name);
                    // setStatus only builds the command; nothing changes until execute runs.
                    Command command = physicalServerController.setStatus(ServerStatus.OFFLINE);
                    if (command != null && command.canExecute())
                    {
                        command.execute();
                        ConfigObjectManager.updateRelatedByteBlowerGuiPorts(physicalServerController);
                        animate(physicalServerController);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                log.severe("Avahi::error::" + e.getMessage());
            }
        }
        /**
         * Gives the inner class access to the outer instance's private lookup helpers.
         */
        private ByteBlowerGuiServerList getByteBlowerGuiServerList()
        {
            return ByteBlowerGuiServerList.this;
        }
        /**
         * Shared by all three callbacks as the final step after a change has been applied.
         */
        private void animate(PhysicalServerController physicalServerController)
        {
            physicalServerController.animate(5);
        }
        /**
         * Matching is exact and case-sensitive: "ONLINE" gives ONLINE, while "online" or any other
         * unlisted token is logged and mapped to UNKNOWN.
         */
        private PortState parseAvahiPortState(String avahiPortState)
        {
            if (avahiPortState.equals("ONLINE"))
            {
                return PortState.ONLINE;
            }
            else if (avahiPortState.equals("OFFLINE"))
            {
                return PortState.OFFLINE;
            }
            else if (avahiPortState.equals("UNPLUGGED"))
            {
                return PortState.UNPLUGGED;
            }
            else if (avahiPortState.equals("<UNKNOWN>"))
            {
                return PortState.UNKNOWN;
            }
            /*
             * Something else.
             */
            log.warning("Unexpected Avahi port state `" + avahiPortState + "' received. PortState was set to `UNKNOWN'");
            return PortState.UNKNOWN;
        }
        /**
         * "NT" maps to NONTRUNKING and "USB" to USB. "T" followed by digits, such as "T4", maps to
         * TRUNKING. matches() tests the whole token, so "T4x" falls through to the warning and
         * UNKNOWN.
         */
        private InterfaceType parseAvahiInterfaceType(String avahiInterfaceType)
        {
            if (avahiInterfaceType.equals("NT"))
            {
                return InterfaceType.NONTRUNKING;
            }
            else if (avahiInterfaceType.equals("USB"))
            {
                return InterfaceType.USB;
            }
            else if (avahiInterfaceType.matches("T[0-9]*"))
            {
                return InterfaceType.TRUNKING;
            }
            else if (avahiInterfaceType.equals("<UNKNOWN>"))
            {
                return InterfaceType.UNKNOWN;
            }
            /*
             * Something else.
             */
            log.warning("Unexpected Avahi interface type `" + avahiInterfaceType
                    + "' received. InterfaceType was set to `UNKNOWN'");
            return InterfaceType.UNKNOWN;
        }
        /**
         * Drops the leading "T" and parses the rest, so "T8" gives 8 ports. It is only called
         * after the type has been recognised as TRUNKING.
         */
        private Integer parseTrunkNumberOfPorts(String trunkInterfaceString) throws NumberFormatException
        {
            return new Integer(trunkInterfaceString.substring(1));
        }
        /**
         * A missing or empty avahi_id throws a RuntimeException, which aborts recordUpdated.
         */
        private String getAvahiId(TreeMap<String, String> properties)
        {
            String avahiId = properties.get("avahi_id");
            if (avahiId == null || avahiId.length() <= 0)
            {
                throw new RuntimeException("Avahi record does not contain the 'avahi_id' field.");
            }
            return avahiId;
        }
        private PhysicalServerController getServerWithAvahiId(String avahiId)
        {
            return getByteBlowerGuiServerList().getServerWithAvahiID(avahiId);
        }
        /**
         * Reads the older layout, where all interface descriptions sit in one "interfaces" value
         * separated by tabs; "a\tb" gives two descriptions. A missing or empty value throws.
         */
        private String[] getAvahiInterfacesDeprecated(TreeMap<String, String> properties)
        {
            String avahiInterfaces = properties.get("interfaces");
            if (avahiInterfaces == null || avahiInterfaces.length() <= 0)
            {
                throw new RuntimeException("Avahi record does not contain the 'interfaces' field.");
            }
            return avahiInterfaces.split("\t");
        }
        /**
         * Reads the newer layout: interface_count gives N, and descriptions come from keys with a
         * two-digit index. A count of "3" reads interface_00, interface_01 and interface_02.
         */
        private String[] getAvahiInterfacesNonDeprecated(TreeMap<String, String> properties)
        {
            int interfaceCount = Integer.parseInt(properties.get("interface_count"));
            String[] result = new String[interfaceCount];
            for (int i = 0; i < interfaceCount; i++)
            {
                String interfaceFieldName = String.format("interface_%02d", i);
                result[i] = properties.get(interfaceFieldName);
            }
            return result;
        }
        /**
         * Prefers the newer layout whenever the interface_count key is present, even if
         * "interfaces" also exists.
         */
        private String[] getAvahiInterfaces(TreeMap<String, String> txtPropertyList)
        {
            if (txtPropertyList.containsKey("interface_count"))
            {
                return getAvahiInterfacesNonDeprecated(txtPropertyList);
            }
            else
            {
                return getAvahiInterfacesDeprecated(txtPropertyList);
            }
        }
        /**
         * Does the same for a resolved service but never throws for missing fields. An empty or
         * absent interface_count falls back to "interfaces", and if that is also absent an empty
         * array is returned, so the server gets no interfaces.
         */
        private String[] getAvahiInterfaces(IServiceInfo serviceInfo)
        {
            /*
             * use new reply
             */
            String propertyString = serviceInfo.getPropertyString("interface_count");
            if (propertyString != null && propertyString.length() > 0)
            {
                int interfaceCount = Integer.parseInt(propertyString);
                String[] avahiInterfaceInfo = new String[interfaceCount];
                /*
                 * Build all physical interface configurations.
                 */
                for (int i = 0; i < interfaceCount; i++)
                {
                    String interfaceFieldName = String.format("interface_%02d", i);
                    avahiInterfaceInfo[i] = serviceInfo.getPropertyString(interfaceFieldName);
                }
                return avahiInterfaceInfo;
            }
            /*
             * use deprecated reply
             */
            propertyString = serviceInfo.getPropertyString("interfaces");
            if (propertyString != null && propertyString.length() > 0)
            {
                return propertyString.split("\t");
            }
            return new String[0];
        }
        /**
         * Adds one physical port per count, so 0 adds none and "T4" adds four.
         */
        private void buildTrunkingPhysicalInterface(PhysicalInterfaceConfigurationMap physicalInterfaceConfigurationMap,
                                                    int numberOfPorts)
        {
            for (int portNr = 0; portNr < numberOfPorts; portNr++)
            {
                physicalInterfaceConfigurationMap.addPhysicalPort();
            }
        }
        /**
         * Non-trunking and USB interfaces are recorded as having no separate physical ports.
         */
        private void buildNonTrunkingPhysicalInterface(PhysicalInterfaceConfigurationMap physicalInterfaceConfigurationMap)
        {
            physicalInterfaceConfigurationMap.setNoPhysicalPorts();
        }
        /**
         * Parses one space-separated description: field 0 is the type, 1 the MAC address, 3 the
         * port state, and 4 and 5 the vendor and product; field 2 is not read. At least two fields
         * are required, or interfaceParts[1] throws. Example: "T2 00:aa:bb:cc:dd:ee x ONLINE
         * My%20Vendor Box" gives TRUNKING with 2 ports, that MAC, state ONLINE, vendor "My Vendor"
         * and product "Box". With three or fewer fields the state is set to ONLINE.
         */
        private void buildPhysicalInterfaceConfigurationMap(PhysicalInterfaceConfigurationMap physicalInterfaceConfigurationMap,
                                                            int physicalInterfaceNr,
                                                            String avahiInterfaceDescription,
                                                            PortState defaultPortState,
                                                            boolean allowAvahiPortStatus)
        {
            String[] interfaceParts = avahiInterfaceDescription.split(" ");
            // The interface ID is the description's position in the TXT data, starting at 0.
            physicalInterfaceConfigurationMap.setInterfaceId(physicalInterfaceNr);
            InterfaceType interfaceType = parseAvahiInterfaceType(interfaceParts[0]);
            physicalInterfaceConfigurationMap.setInterfaceType(interfaceType);
            /*
             * Build the physical port(s).
             */
            switch (interfaceType)
            {
                case TRUNKING: {
                    // The port count comes from the same type token, e.g. "T2" gives 2.
                    int numberOfPorts = parseTrunkNumberOfPorts(interfaceParts[0]);
                    buildTrunkingPhysicalInterface(physicalInterfaceConfigurationMap, numberOfPorts);
                }
                break;
                case NONTRUNKING:
                case USB: {
                    buildNonTrunkingPhysicalInterface(physicalInterfaceConfigurationMap);
                }
                break;
                // UNKNOWN types get no port setup; only the MAC, state, vendor and product are
                // applied.
                default:
                    break;
            }
            /*
             * Set the MAC address.
             */
            physicalInterfaceConfigurationMap.setPhysicalAddress(interfaceParts[1]);
            /*
             * Set port state, vendor and product (if available).
             */
            if (interfaceParts.length > 3)
            {
                /*
                 * Name old Avahi-String.
                 */
                physicalInterfaceConfigurationMap.setPortState(parseAvahiPortState(interfaceParts[3]));
                /*
                 * Name new Avahi-String.
                 */
                if (interfaceParts.length > 4)
                {
                    // "%20" is turned back into a space because a literal space would split the
                    // field; no other escape is decoded.
                    physicalInterfaceConfigurationMap.setVendor(interfaceParts[4].replace("%20", " "));
                    if (interfaceParts.length > 5)
                    {
                        physicalInterfaceConfigurationMap.setProduct(interfaceParts[5].replace("%20", " "));
                    }
                }
            }
            else
            {
                // No port state in the Avahi string, assume the port is online
                physicalInterfaceConfigurationMap.setPortState(PortState.ONLINE);
            }
        }
        /**
         * Appends one interface map per description, in array order, so the interface IDs follow
         * TXT order. A null array throws the same missing-field error as the legacy reader.
         */
        private void buildPhysicalInterfaceConfigurationMaps(PhysicalServerConfigurationMap physicalServerConfigurationMap,
                                                             ServerStatus pendingServerStatus,
                                                             String[] avahiInterfaceInfo)
        {
            if (avahiInterfaceInfo != null)
            {
                // Both values depend on the pending server status and come from static helpers on
                // PhysicalServerController via the outer class.
                PortState defaultPortState = getByteBlowerGuiServerList().getDefaultPortState(pendingServerStatus);
                boolean allowAvahiPortStatus = getByteBlowerGuiServerList().allowOverridePortState(pendingServerStatus);
                // Build all physical interface configurations.
                for (int physicalInterfaceNr = 0; physicalInterfaceNr < avahiInterfaceInfo.length; physicalInterfaceNr++)
                {
                    // Each call creates a new child interface map under the server map, which the
                    // next line fills in.
                    PhysicalInterfaceConfigurationMap physicalInterfaceConfigurationMap = physicalServerConfigurationMap.addPhysicalInterface();
                    buildPhysicalInterfaceConfigurationMap(physicalInterfaceConfigurationMap, physicalInterfaceNr,
                            avahiInterfaceInfo[physicalInterfaceNr], defaultPortState, allowAvahiPortStatus);
                }
            }
            else
            {
                throw new RuntimeException("Avahi record does not contain the 'interfaces' field.");
            }
        }
        /**
         * Build the initial physical server configuration.
         *
         * @return The initial physical server configuration.
         */
        private final PhysicalServerConfigurationMap buildInitialPhysicalServerConfigurationMap(IServiceInfo serviceInfo, String avahiID, boolean newPhysicalServer)
        {
            // Local name, address and the volatile flag are set only for a newly created server;
            // for known servers the map leaves them out. Status ONLINE, Avahi availability, host
            // name, Avahi ID, version and location are always set.
            PhysicalServerConfigurationMap physicalServerConfigurationMap = new PhysicalServerConfigurationMap();
            /*
             * This is only called when a server is resolved by the Avahi daemon, so we by definition assume AVAHI is available and the server status ONLINE.
             */
            ServerStatus newServerStatus = ServerStatus.ONLINE;
            if (newPhysicalServer)
            {
                physicalServerConfigurationMap.setLocalName(serviceInfo.getName());
                physicalServerConfigurationMap.setAddress(serviceInfo.getHostAddress());
                physicalServerConfigurationMap.setIsVolatile(true);
            }
            physicalServerConfigurationMap.setIsAvahiAvailable(true);
            physicalServerConfigurationMap.setServerStatus(newServerStatus);
            // Set the host name of the physical server.
            physicalServerConfigurationMap.setHostName(serviceInfo.getName());
            // Set the Avahi ID of the physical server.
            physicalServerConfigurationMap.setAvahiID(avahiID);
            // Set the version of the physical server.
            physicalServerConfigurationMap.setVersion(serviceInfo.getPropertyString("version"));
            // Set the system location of the physical server.
            physicalServerConfigurationMap.setSysLocation(serviceInfo.getPropertyString("location"));
            // Set the current users of the physical server.
            String propertyString = serviceInfo.getPropertyString("current_user_list");
            // current_user_list is space-separated, so "u1 u2" becomes a two-entry user list. A
            // missing or empty value leaves the users unset.
            if (propertyString != null && propertyString.length() != 0)
            {
                // Generate list of IDs.
                String[] values = propertyString.split(" ");
                List<String> userList = new ArrayList<String>();
                for (int i = 0; i < values.length; i++)
                {
                    userList.add(values[i]);
                }
                physicalServerConfigurationMap.setCurrentUsers(userList);
            }
            /*
             * Handle all TXT record fields that specify the physical interfaces.
             */
            String[] avahiInterfaceInfo = getAvahiInterfaces(serviceInfo);
            // A record with no interface fields still yields a usable map holding only the
            // server-level settings.
            if (avahiInterfaceInfo == null || avahiInterfaceInfo.length == 0)
            {
                // Default server has no interfaces, so just return what we have now.
                return physicalServerConfigurationMap;
            }
            buildPhysicalInterfaceConfigurationMaps(physicalServerConfigurationMap, newServerStatus, avahiInterfaceInfo);
            return physicalServerConfigurationMap;
        }
        /**
         * Finds the server by Avahi ID, then by host address, or otherwise creates one through the
         * configuration controller. It builds the matching configuration map and applies creation
         * and update together. It returns null when creation yields no command or no controller,
         * and nothing is executed in that case.
         */
        private final PhysicalServerController initializePhysicalServer(IServiceInfo serviceInfo)
        {
            PhysicalServerController physicalServerController;
            PhysicalServerConfigurationMap physicalServerConfigurationMap;
            /*
             * Retrieve the avahi ID
             */
            String avahiID = serviceInfo.getPropertyString("avahi_id");
            log.log(Level.FINE, "AVAHI ID: " + avahiID);
            // One compound command collects the optional creation and the configuration update, so
            // both are executed together at the end.
            CompoundCommandController compoundCommandController = CompoundCommandController.createInstance();
            /*
             * Get the server controller by avahiID.
             *
             * Then check if the server is predefined.
             */
            if (getByteBlowerGuiServerList().serverAvahiIDExists(avahiID))
            {
                /*
                 * The physical server controller is known.
                 */
                physicalServerController = getByteBlowerGuiServerList().getServerWithAvahiID(avahiID);
                /*
                 * But we need the configuration.
                 */
                physicalServerConfigurationMap = buildInitialPhysicalServerConfigurationMap(serviceInfo, avahiID, false);
            }
            else if (getByteBlowerGuiServerList().serverWithAddressExists(serviceInfo.getHostAddress()))
            {
                /*
                 * The physical server controller is known, but was not associated to an avahiID before.
                 */
                physicalServerController = getByteBlowerGuiServerList().getServerByAddress(serviceInfo.getHostAddress());
                /*
                 * But we need the configuration.
                 */
                physicalServerConfigurationMap = buildInitialPhysicalServerConfigurationMap(serviceInfo, avahiID, false);
            }
            else
            {
                /*
                 * The physical server controller is not found, so we need to create a new one.
                 */
                /*
                 * Check if we are unable to create a new physical server.
                 */
                if (physicalConfigurationController == null)
                {
                    log.severe("Physical Configuration Controller is NULL");
                    throw new IllegalStateException("Physical Configuration Controller is NULL");
                }
                /*
                 * We need to create a new physical server.
                 */
                PhysicalConfigurationController.CommandWithPhysicalServerListReference commandWithPhysicalServerListReference = physicalConfigurationController.addPhysicalServer();
                // A null result means no server can be added; returning here leaves the compound
                // command unexecuted.
                if (commandWithPhysicalServerListReference == null)
                {
                    log.severe("No Physical Server was created!!!");
                    return null;
                }
                /*
                 * Retrieve the commandReference
                 */
                compoundCommandController.appendCommand(commandWithPhysicalServerListReference.getCommand());
                /*
                 * we should have a new reference.
                 */
                @SuppressWarnings("unchecked")
                List<PhysicalServerController> physicalServerControllers = (List<PhysicalServerController>) commandWithPhysicalServerListReference.getCommandReference();
                // The new controller is taken from the list the creation command exposes; the
                // creation itself only runs later, with the configuration update.
                if (physicalServerControllers == null || physicalServerControllers.size() <= 0)
                {
                    log.severe("Physical server is NULL!!!");
                    return null;
                }
                // Only the first entry is used as the new server.
                physicalServerController = physicalServerControllers.get(0);
                /*
                 * Build a map with the configuration data of the physical server.
                 */
                physicalServerConfigurationMap = buildInitialPhysicalServerConfigurationMap(serviceInfo, avahiID, true);
            }
            /*
             * Update the physical server.
             */
            if (physicalServerController != null && physicalServerConfigurationMap != null)
            {
                /*
                 * Update the configuration.
                 */
                compoundCommandController.appendCommand(physicalServerController.updateConfiguration(physicalServerConfigurationMap));
                /*
                 * Execute the command.
                 */
                compoundCommandController.execute();
                /*
                 * Update the related GUI ports.
                 */
                ConfigObjectManager.updateRelatedByteBlowerGuiPorts(physicalServerController);
            }
            // The controller of a matched or created server, or null from the early returns above.
            return physicalServerController;
        }
        /**
         * Builds a map holding only the ONLINE status and the interfaces, so host name, version
         * and users are not touched. It appends the update to the caller's compound command
         * without executing it; recordUpdated does that.
         */
        private void updatePhysicalServer(CompoundCommandController compoundCommandController,
                                          PhysicalServerController physicalServerController,
                                          String[] avahiInterfaceInfo)
        {
            PhysicalServerConfigurationMap physicalServerConfigurationMap;
            /*
             * Build a map with the configuration data of the physical server.
             */
            physicalServerConfigurationMap = new PhysicalServerConfigurationMap();
            // Add list of physical interfaces to the server.
            log.info("updatePhysicalServer: avahiInterfaceInfo.length = " + avahiInterfaceInfo.length);
            // Logs each raw description for diagnosis; nothing is emitted while the logger is OFF.
            for (int i = 0; i < avahiInterfaceInfo.length; i++)
            {
                String avahiString = avahiInterfaceInfo[i];
                log.info("Avahi string " + i + ": " + avahiString);
            }
            /*
             * This is only called when an Avahi record of a known server is updated, so the server status is assumed ONLINE.
             */
            ServerStatus newServerStatus = ServerStatus.ONLINE;
            physicalServerConfigurationMap.setServerStatus(newServerStatus);
            buildPhysicalInterfaceConfigurationMaps(physicalServerConfigurationMap, newServerStatus, avahiInterfaceInfo);
            /*
             * Update the configuration.
             */
            compoundCommandController.appendCommand(physicalServerController.updateConfiguration(physicalServerConfigurationMap));
        }
    }
    /*
     * Object variables.
     */
    private static ByteBlowerListener listener = null;
    /*
     * Singleton
     */
    private static ByteBlowerGuiServerList instance = null;
    /**
     * Creates the instance lazily on the first call, and discovery starts inside that constructor.
     * Later calls return the same instance without restarting anything.
     */
    public static ByteBlowerGuiServerList startAutoDetection()
    {
        if (instance == null)
        {
            instance = new ByteBlowerGuiServerList();
        }
        return instance;
    }
    /**
     * Touches the ByteBlowerServerList singleton before start(), so it exists when the listener
     * asks it for the configuration controller.
     */
    private ByteBlowerGuiServerList()
    {
        log.setLevel(Level.OFF);
        ByteBlowerServerList.getInstance();
        start();
    }
    /**
     * Every lookup goes through this singleton rather than a cached reference.
     */
    private ByteBlowerServerList getByteBlowerServerList()
    {
        return ByteBlowerServerList.getInstance();
    }
    private PhysicalConfigurationController getConfigurationController()
    {
        return getByteBlowerServerList().getConfigurationController();
    }
    /**
     * Start autodetection of servers
     */
    private final void start()
    {
        // Picks the discovery backend before creating the listener, because the listener registers
        // with whichever registry was initialised.
        log.info("Starting autodection of servers.");
        // The static listener makes a second start() skip registration once a listener exists.
        if (listener == null)
        {
            try
            {
                // Backend choice depends on os.name substrings: Linux probes for a running Avahi
                // daemon, Mac uses "mDNSResponder", and anything else uses "jmdns".
                String osName = System.getProperty("os.name");
                log.info("OS is " + osName);
                if (osName.contains("Linux"))
                {
                    // "pid=" suppresses the header, so any output line means an avahi-daemon
                    // process exists. No output, or a failure to run ps, leaves foundProcess false
                    // and selects jmdns.
                    String command = "ps -C avahi-daemon -o pid=";
                    boolean foundProcess = false;
                    try
                    {
                        Process p = Runtime.getRuntime().exec(command);
                        BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        
                        if (input.readLine() != null)
                        {
                            foundProcess = true;
                        }
                        input.close();
                    }
                    catch (Exception err)
                    {
                        System.err.println("ERROR checking avahi-daemon status:");
                        err.printStackTrace();
                    }
                    
                    if (foundProcess)
                    {
                        log.info("Detected Linux, avahi daemon is running => using avahi.");
                        DiscoveryFactory.initRegistry("avahi");
                    }
                    else
                    {
                        log.info("Detected Linux, avahi daemon not running => using JMDNS.");
                        DiscoveryFactory.initRegistry("jmdns");
                    }
                }
                else if (osName.contains("Mac"))
                {
                    DiscoveryFactory.initRegistry("mDNSResponder");
                }
                else
                {
                    DiscoveryFactory.initRegistry("jmdns");
                }
                // If initRegistry throws a DiscoveryException, this line is skipped, no listener
                // is created, and the exception is only printed.
                listener = new ByteBlowerListener(getConfigurationController());
            }
            catch (DiscoveryException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns null for an unknown address, which serverWithAddressExists relies on.
     */
    private PhysicalServerController getServerByAddress(String physicalServerAddress)
    {
        return getConfigurationController().getServerByAddress(physicalServerAddress);
    }
    /**
     * Check if the server is known, by IP-address
     *
     * @param address
     *            IP address of the server
     * @return True if the server exists, else false
     */
    private boolean serverWithAddressExists(String address)
    {
        // True exactly when the address lookup finds a controller.
        if (getServerByAddress(address) != null)
        {
            return true;
        }
        return false;
    }
    /**
     * Used by serviceRemoved, which passes the discovery service name as the host name.
     */
    private PhysicalServerController getServerWithHostname(String physicalServerHostName)
    {
        return getConfigurationController().getServerByHostName(physicalServerHostName);
    }
    /**
     * check if a hostname exists.
     *
     * @param hostname
     *            Hostname of the server
     * @return True if the host exists, else false
     */
    private boolean serverHostnameExists(String hostname)
    {
        // True exactly when the host name lookup finds a controller.
        if (getServerWithHostname(hostname) != null)
        {
            return true;
        }
        return false;
    }
    /**
     * Shared by recordUpdated and initializePhysicalServer for matching on the TXT avahi_id.
     */
    private PhysicalServerController getServerWithAvahiID(String physicalServerAvahiID)
    {
        return getConfigurationController().getServerByAvahiID(physicalServerAvahiID);
    }
    /**
     * Check if the speficied AvahiID exists already.
     *
     * @return true if the avahiID exists
     */
    private boolean serverAvahiIDExists(String avahiID)
    {
        // True exactly when the Avahi ID lookup finds a controller.
        if (getServerWithAvahiID(avahiID) != null)
        {
            return true;
        }
        return false;
    }
    /**
     * Delegates to PhysicalServerController's static rule for the port state that goes with a
     * server status.
     */
    private PortState getDefaultPortState(ServerStatus pendingServerStatus)
    {
        return PhysicalServerController.getDefaultPortState(pendingServerStatus);
    }
    /**
     * Delegates to PhysicalServerController's static rule on whether port states reported by Avahi
     * may override that default.
     */
    private boolean allowOverridePortState(ServerStatus pendingServerStatus)
    {
        return PhysicalServerController.allowOverridePortState(pendingServerStatus);
    }
}
