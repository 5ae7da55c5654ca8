// Stand-in for the SNMP library's SnmpVarBind; written for this project from its callers (hands on to snmp4j).
package com.ireasoning.protocol.snmp;

import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * One name/value pair of a response. Callers only use getValue().toString(): an OID value prints
 * as a dotted OID without a leading dot, an octet string as its text.
 */
public class SnmpVarBind {

	private final VariableBinding binding;

	SnmpVarBind(VariableBinding binding) {
		this.binding = binding;
	}

	public Variable getValue() {
		return binding.getVariable();
	}
}
