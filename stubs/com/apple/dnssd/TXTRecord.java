// Stand-in for macOS's DNS-SD Java API (com.apple.dnssd, which the Mac supplies to talk to the
// mDNSResponder daemon). It hands the work on to JmDNS and has only the members that
// org.dallevan.impl.mdnsresponder.MDNSResponderDiscovery calls.
package com.apple.dnssd;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The data of a DNS TXT record: "key=value" (or bare "key") strings, each after its length byte.
 */
public class TXTRecord {
	private byte[] rawdata;

	public TXTRecord() {
		rawdata = new byte[0];
	}

	public TXTRecord(byte[] initBytes) {
		rawdata = initBytes.clone();
	}

	/**
	 * Appends an entry; unlike the Mac's, it does not replace an earlier entry with the same key.
	 *
	 * @param value null for a key without value
	 */
	public void set(String key, String value) {
		byte[] entry = (value == null ? key : key + "=" + value).getBytes(StandardCharsets.UTF_8);
		if (entry.length > 255) {
			throw new IllegalArgumentException("TXT entry longer than 255 bytes: " + key);
		}
		byte[] grown = Arrays.copyOf(rawdata, rawdata.length + 1 + entry.length);
		grown[rawdata.length] = (byte) entry.length;
		System.arraycopy(entry, 0, grown, rawdata.length + 1, entry.length);
		rawdata = grown;
	}

	/**
	 * @return the value of the first entry whose key matches, ignoring case; null when there is no
	 *         such entry or it has no value
	 */
	public String getValueAsString(String forKey) {
		for (int i = 0; i < rawdata.length; i += 1 + (rawdata[i] & 0xff)) {
			int length = Math.min(rawdata[i] & 0xff, rawdata.length - i - 1);
			String entry = new String(rawdata, i + 1, length, StandardCharsets.UTF_8);
			int equals = entry.indexOf('=');
			if ((equals < 0 ? entry : entry.substring(0, equals)).equalsIgnoreCase(forKey)) {
				return equals < 0 ? null : entry.substring(equals + 1);
			}
		}
		return null;
	}

	public byte[] getRawBytes() {
		return rawdata.clone();
	}
}
