/*
 * Holds one resolved service and parses its quoted properties string into a map once, at
 * construction, so later lookups are plain map reads.
 */
package org.dallevan.impl.avahi;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dallevan.api.IServiceInfo;

public class AvahiServiceInfo implements IServiceInfo {
	String serviceName;
	String hostName;
	String address;
	int port;
	String properties;
	HashMap<String,String> propertyMap;
	private static final Logger log = Logger.getLogger( AvahiServiceInfo.class.getCanonicalName());

	public AvahiServiceInfo(String serviceName, String hostname,
			String address, int port, String properties) {
		log.setLevel(Level.OFF);

		this.serviceName = serviceName;
		this.hostName = hostname;
		this.port = port;
		this.address = address;
		this.properties = properties;
		// Splitting on double quotes, an input such as "a=1" "b" yields the tokens a=1, a space
		// and b, giving a mapped to 1 and b to an empty value. Whitespace-only tokens are skipped,
		// and anything after a second '=' is dropped.
		StringTokenizer st = new StringTokenizer(properties, "\"");
		propertyMap = new HashMap<>();
		log.info("Properties:" + properties);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			String [] optionAndValue = token.split("=");
			String option = optionAndValue[0].trim();
			if (option.length() > 0) {
				String value = "";
				if (optionAndValue.length > 1) {
					value = optionAndValue[1].trim();
				}
				propertyMap.put(option, value);
			}
		}
	}

	@Override
	public String getName() {
		return serviceName;
	}

	@Override
	public String getPropertyString(String key) {
		// Keys not in the parsed properties give null.
		if (propertyMap.containsKey(key))
			return propertyMap.get(key);
		else
			return null;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public String getHostAddress() {
		return address;
	}

}
