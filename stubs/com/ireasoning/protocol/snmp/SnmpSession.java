// Stand-in for the SNMP library's SnmpSession; written for this project from its callers (hands on to snmp4j).
package com.ireasoning.protocol.snmp;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends GET requests to one target over UDP. An unanswered request (after all retries, e.g. a
 * wrong community) throws an IOException, as does an object name the loaded MIB does not know.
 */
public class SnmpSession {

	private final SnmpTarget target;
	private final Snmp snmp;
	private int timeout = 5000;
	private int retries = 1;

	public SnmpSession(SnmpTarget target) throws IOException {
		this.target = target;
		snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.listen();
	}

	/** Milliseconds to wait for each try. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	/**
	 * oid is numeric ("1.3.6.1.2.1.1.2.0", a leading dot allowed) or a MIB name with an
	 * instance suffix ("arBoardSerialNumber.1").
	 */
	public SnmpPdu snmpGetRequest(String oid) throws IOException {
		String numeric = MibUtil.toNumericOID(oid);
		if (numeric == null) {
			throw new IOException("Unknown object identifier: " + oid);
		}
		CommunityTarget<UdpAddress> communityTarget = new CommunityTarget<>(
				new UdpAddress(InetAddress.getByName(target.getHost()), target.getPort()),
				new OctetString(target.getReadCommunity()));
		communityTarget.setVersion(target.getVersion());
		communityTarget.setTimeout(timeout);
		communityTarget.setRetries(retries);
		PDU request = new PDU();
		request.setType(PDU.GET);
		request.add(new VariableBinding(new OID(numeric)));
		ResponseEvent<UdpAddress> event = snmp.send(request, communityTarget);
		if (event == null || event.getResponse() == null) {
			if (event != null && event.getError() != null) {
				throw new IOException("SNMP request failed: " + event.getError().getMessage());
			}
			throw new IOException("SNMP request timed out: " + target.getHost() + " " + oid);
		}
		return new SnmpPdu(event.getResponse());
	}

	public void close() throws IOException {
		snmp.close();
	}
}
