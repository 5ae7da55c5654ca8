/*
 * Holds the failure texts, keyed by string, that DeviceInfoExtractor reads with getString and puts
 * into the Exception it throws when a telnet, login or SNMP step fails.
 */
package com.fenvetec;

import java.util.ListResourceBundle;

public class DeviceExtractorMessages extends ListResourceBundle {
	/**
	 * Each row is a key and its text, and ListResourceBundle needs both to be non-null.
	 * error.destroySnmpCommunity maps to an empty string, so a lookup gives "" rather than
	 * throwing MissingResourceException. The snmpCommmunityInvalidChar text holds a CRLF, so it
	 * shows on two lines. DeviceInfoExtractor.login finds error.privilegeLevel by searching for
	 * this exact text, so the key and its text have to stay paired.
	 */
	static final Object[][] contents = { 
		{"error.incompleteParameters", "The parameters should be set properly before generating the Device Info File."},
		{"error.enableSnmp", "Failed. Error occurred while enabling the SNMP Agent of the device."},
		{"error.disableSnmp", "Failed. Error occurred while disabling the SNMP Agent of the device."},
		{"error.destroySnmpCommunity", ""},
		{"error.login", "Failed. Invalid Login Name or Password."},
		{"error.connection", "Failed. Unable to connect. Check if the network is functional."},
		{"error.deviceNotSupported", "Failed. The device is not supported."},
		{"error.tooManyParameters", "Failed. Too many parameters."},
		{"error.getModel", "Failed. Error occurred while retrieving the device model. Check the SNMP Read Community."},
		{"error.getSerial", "Failed. Error occurred while retrieving the device serial number. Check the SNMP Read Community."},
		{"error.aborted", "Failed. Operation aborted."},
		{"error.enableSnmpCommunity", "Failed. Error occurred while enabling the SNMP Read Community Name. Check if the SNMP Read Community Name exists."},		
		{"error.deviceIpAddressEmpty", "Failed. The device IP address is empty."},
		{"error.invalidIpAddress", "Failed. The device IP Address is invalid."},
		{"error.emptyLoginOrPassword", "Failed. Missing Login Name."},
		{"error.deviceLoginInvalid", "Failed. The device Login Name is invalid."},
		{"error.devicePasswordInvalid", "Failed. The device password is invalid."},
		{"error.deviceSerialNumberEmpty", "Failed. The device Serial Number is empty."},
		{"error.deviceSerialNumberInvalid", "Failed. The device Serial Number is invalid."},
		{"error.snmpCommmunityInvalidChar", "Failed. SNMP Community Name cannot contain any of the following characters: \r\n(SPACE ` - = [ ] \\ ; ' , . / ~ ! @ # $ % ^ & * ( ) _ + { } | : \" < > ? )"},
		{"error.privilegeLevel", "Failed. Unable to retrieve device information. User's privilege level must be set to manager or securityofficer."},
		{"error.snmpCommmunityIsInvalid", "Failed. The device SNMP Read Community is invalid."}
	};
	
	/**
	 * Returns the shared static array itself. ListResourceBundle reads it into its lookup table on
	 * the first getString call, so later changes to the array do not show up.
	 */
	public Object[][] getContents() {
		return contents;
	}

}
