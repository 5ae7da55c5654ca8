// Stand-in for a network device's SNMP v1 agent (GET only, through snmp4j); written for this project from its callers.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Answers v1 GET requests on address:161 from the device's current values. A request with an
 * unknown or disabled community, or sent while the agent is disabled, gets no answer; an unknown
 * object gets noSuchName with its index.
 */
class SnmpAgent implements CommandResponder {

	private final StandInDevice device;
	private final Snmp snmp;

	SnmpAgent(StandInDevice device) throws IOException {
		this.device = device;
		snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(device.address), 161)));
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	void close() {
		try {
			snmp.close();
		} catch (IOException e) {
		}
	}

	public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		if (request == null || request.getType() != PDU.GET || event.getMessageProcessingModel() != MessageProcessingModel.MPv1)
			return;
		Map<String, String> view = device.snmpView(new String(event.getSecurityName(), StandardCharsets.ISO_8859_1));
		if (view == null)
			return;
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		for (int i = 0; i < request.size(); i++) {
			String oid = request.get(i).getOid().toDottedString(), value = view.get(oid);
			if (value == null) {
				response = (PDU) request.clone();
				response.setType(PDU.RESPONSE);
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
				break;
			}
			response.set(i, new VariableBinding(new OID(oid),
					oid.equals(StandInDevice.SYS_OBJECT_ID_OID) ? new OID(value) : new OctetString(value)));
		}
		event.setProcessed(true);
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			// the request is dropped, as an agent does with one it cannot answer
		}
	}
}
