// Stand-in for the SNMP library's SnmpPdu; written for this project from its callers (hands on to snmp4j).
package com.ireasoning.protocol.snmp;

import org.snmp4j.PDU;

/**
 * A response PDU: error status and index, and its variable bindings.
 */
public class SnmpPdu {

	private final PDU pdu;

	SnmpPdu(PDU pdu) {
		this.pdu = pdu;
	}

	public int getErrorStatus() {
		return pdu.getErrorStatus();
	}

	public String getErrorStatusString() {
		return pdu.getErrorStatusText();
	}

	public int getErrorIndex() {
		return pdu.getErrorIndex();
	}

	/** The first variable binding, or null when the response carries none. */
	public SnmpVarBind getFirstVarBind() {
		if (pdu.size() == 0) {
			return null;
		}
		return new SnmpVarBind(pdu.get(0));
	}
}
