// Stand-in for the SNMP library's SnmpTarget; written for this project from its callers (hands on to snmp4j).
package com.ireasoning.protocol.snmp;

/**
 * The agent to ask: host, UDP port, read community and SNMP version (0 = v1, 1 = v2c).
 */
public class SnmpTarget {

	private final String host;
	private final int port;
	private String readCommunity = "public";
	private int version;

	public SnmpTarget(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setReadCommunity(String readCommunity) {
		this.readCommunity = readCommunity;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	String getHost() {
		return host;
	}

	int getPort() {
		return port;
	}

	String getReadCommunity() {
		return readCommunity;
	}

	int getVersion() {
		return version;
	}
}
