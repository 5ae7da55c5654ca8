/*
 * English text for the application's titles, prompts, errors, information notes and history-log
 * lines, stored as key/value pairs for a ResourceBundle lookup. Keys are grouped by prefix:
 * title., header. and msg. for titles and prompts, err. and error. for failures, info. for notes
 * and log. for history entries. A lookup must use the exact key as spelled, since both the err.
 * and error. forms are present. Many values end in Windows \r\n breaks, so appending them to
 * longer text leaves blank lines between entries.
 */
package gui.ati.rsc;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle reads getContents once, on first lookup, and caches the pairs. getString on a
 * key not listed here throws MissingResourceException unless a parent bundle supplies it. A null
 * key or value makes loading fail with NullPointerException.
 */
public class GenMsgResources extends ListResourceBundle 
{
    /**
     * Each row is a two-element array, key first and text second. Every text is a String, so
     * getString casts succeed. Placeholders such as {0} in msg.profileFile and {0} to {2} in
     * log.summary are left as written. With MessageFormat and arguments 10, 8 and 2, log.summary
     * reads "Total number of selected devices: 10", "Successful: 8" and "Failed: 2" on separate
     * lines. The <lineNumber> token in the enabling-command errors is not a numbered placeholder,
     * so whoever uses those texts replaces it as plain text.
     */
    static final Object[][] contents = {         	 
			//Title
			{"title.error", "ERROR"},
			{"title.confirm", "CONFIRM"},
			{"title.replaceFile", "Replace File"},
			{"title.information", "INFORMATION"},
			
			//Executable path
			/////////////////////////////////////////
			{"header.loadGroups", "***Load Device Groups\r\n\r\n"},
			{"msg.importDevices", "***Import/Update Devices\r\n\r\n"},
			{"msg.discoverDevices", "***Device Discovery\r\n\r\n"},
			{"msg.verifyDeviceProfile", "***Verify Devices\r\n\r\n"},
			{"msg.verifyLicenses", "***Verify licenses\r\n\r\n"},
			{"msg.loadReleaseProfile", "***Load Release Upgrade (AlliedWare) Profile\r\n\r\n"},
			{"msg.loadReleaseL2Profile", "***Load Release Upgrade (Other) Profile\r\n\r\n"},
			{"msg.loadInterimProfile", "***Load Interim/Maintenance Release Upgrade Profile\r\n\r\n"},
			{"msg.loadPatchProfile", "***Load Patch Upgrade Profile\r\n\r\n"},
			{"msg.loadRebootProfile", "***Load Reboot Device Profile\r\n\r\n"},
			{"msg.loadConfigProfile", "***Load Configuration File Update Profile\r\n\r\n"},
			{"msg.loadGuiProfile", "***Load GUI Resource File Update Profile\r\n\r\n"},
			{"msg.loadHelpProfile", "***Load Help File Update Profile\r\n\r\n"},
			{"msg.loadFeatureProfile", "***Load Feature Update Profile\r\n\r\n"},
			{"msg.loadExecuteScriptProfile", "***Load Execute Script File Profile\r\n\r\n"},
			{"msg.rollbackSuccessful", "Rollback successful."},
			{"msg.rollbackFailed", "Rollback failed"},
			{"msg.profileFile", "File:\t{0}\r\n\r\n"},
			{"msg.confirmExit", "Are you sure you want to exit \"AlliedView-UM\"?"},
			{"msg.confirmDeleteDevice", "Are you sure you want to delete the device?"},
			{"msg.confirmDeleteGroup", "Are you sure you want to delete the device group?"},
			{"msg.configCancelOperation", "Are you sure you want to cancel the operation?"},
			{"msg.clearDeviceAudit", 
			 "The IP Address for this device has been changed. This device \r\n"+
		     "definition may already be referring to a different device. \r\n\r\n"+
		     "Do you wish to clear the Audit Trail? \r\n"},
			{"msg.confirmDeleteTask", "Are you sure you want to delete this task?"},
			{"msg.confirmCancelTask", "Are you sure you want to cancel this task?"},
			{"msg.abortImport", "Do you wish to cancel the operation?"},
			{"msg.confirm", "Are you sure?"},
			{"msg.initFailed", "Initialization failed. \r\nThe system will now exit.\r\n\r\n"},
			{"msg.replaceFile", "Are you sure you want to replace the file?\r\n\r\n"},
			{"msg.confirmStartWithDel", "Warning!\r\n\r\n "+
			 						  "You have chosen to delete the currently installed release. \r\n"+ 
									  "This may cause the selected device/s to "+
									  "be left in an undesirable state once they are restarted. \r\n\r\n"+
									  "Do you want to continue?"},
			{"msg.confirmLoadProfile", "The current settings will be altered by the loaded operation profile. \r\n\r\n"+
									   "Do you want to continue?"},
			{"msg.deviceInvalidRelease", "The release file name is different from the first entry's release file name.\r\n\r\n"},
			{"msg.performRelOperation", "Proceed to Release Upgrade (AlliedWare) operation?"},
			{"msg.performFeatOperation", "Proceed to Enable Features operation?"},
			{"msg.logsClear", "There are no logs to save."},

			//Exception Path
			//////////////////////////////////////////
			{"err.groupExist", "Failed. The Group is already added in the collection."},
			{"err.groupEmpty", "Failed. The device Group is empty."},
			{"err.deviceExist", "Failed. The device is already added in the collection."},
			{"err.deviceIpAddressEmpty", "Failed. The device IP Address is empty."},
			{"err.deviceIpAddressInvalid", "Failed. The device IP Address is invalid."},
			{"err.deviceLoginEmpty", "Failed. Missing Login Name."},
			{"err.deviceLoginInvalid", "Failed. The device Login Name is invalid."},
			{"err.devicePasswordInvalid", "Failed. The device Password is invalid."},
			{"err.deviceSerialNumberEmpty", "Failed. The device Serial Number is empty."},
			{"err.deviceSerialNumberInvalid", "Failed. The device Serial Number is invalid."},
			{"err.fileInvalid", "The specified file is invalid."},
			{"err.fileDoesNotExist", "The specified file does not exist."},
			{"err.noLoadedDevice", "There are no loaded devices."},
			{"err.noSelectedDevice", "There are no selected devices."},
			{"err.noLoadedGroup", "There are no loaded groups."},
			{"err.invalidScriptName", "Invalid Script Filename"},
			{"err.invalidBootName", "Invalid Boot Filename"},
			{"err.ipRangeInvalid", "Failed. Invalid IP address range."},
			{"err.noIpRanges", "Failed. No IP ranges to scan."},
			{"err.fileNotSpecified", "Failed. There is no specified release filename."},
			{"err.ipAddressEmpty", "Failed. The IP Address field is empty."},
			{"err.ipAddressInvalid", "Failed. Invalid IP Address."},
			{"err.bitmaskEmpty", "Failed. Netmask field is empty."},
			{"err.bitmaskInvalid", "Failed. Netmask is invalid."},
			{"err.deviceLoginsEmpty", "Failed. Missing Telnet Login."},
			{"err.deviceLoginsInvalid", "Failed. Telnet Login is invalid."},
			{"err.emptySnmpReadCommunity", "Failed. Missing SNMP Read Community."},
			{"err.invalidSnmpReadComm", "Failed. SNMP Read Community is invalid."},
			{"err.enablingCommEmpty", "Failed. Enabling Commands Text Area is empty."},
			{"err.enablingCommInvalid", "Failed. Error in line <lineNumber>:\n"},
			{"err.enablingCommFileInvalid", "Failed. The specified file in line <lineNumber> is invalid."},
			{"err.deviceLicenseExist", "Device having the serial number has already been verified and added."},
			{"err.deviceNotFound", "The device was not found in the collection."},
			{"err.noLicenseFile", "There is no specified License File."},
			{"err.noServer","There is no specified Server address."},
			{"err.noReleaseL2File", "There is no specified Release file."},
			{"err.noInterimFile", "There is no specified Interim/Maintenance Release file."},
			{"err.noPatchFile", "There is no specified Patch file."},
			{"err.noConfigFile", "There is no specified Configuration File."},
			{"err.noHelpFile", "There is no specified Help file."},
			{"err.noGuiFile", "There is no specified GUI Resource File."},
			{"err.noScriptFile", "There is no specified Script File."},
			{"err.inCorrectFileDirVol","The filename, directory name, or volume label syntax is incorrect"},
			{"err.taskFailedNoLoadedDevice", "Unable to execute task. Error: There are no loaded devices."},
			{"err.taskFailedDeviceNotFound","Unable to execute task. Error: The device was not found in the collection."},
			{"err.invalidDate", "Invalid Date and/or Time."},
			{"err.invalidSystemName","Failed. The device System Name is invalid."},
			{"err.invalidSystemDescription","Failed. The device System Description is invalid."},
			{"err.invalidSnmpReadCommunity","Failed. The device SNMP Read Community is invalid."},
			{"err.invalidSnmpTimeout","Failed. The device SNMP Timeout is invalid."},
			{"err.invalidSnmpRetryCount","Failed. The device SNMP Retry Count is invalid."},
			{"err.invalidGroupName", "Failed. The device Group Name is invalid."},
			{"err.getModel", "Failed. Error occurred while retrieving the device model. Check the SNMP Read Community."},
			{"err.deviceNotSupported","Failed. The device is not supported."},
			{"err.deviceOnStackMode", "Failed. The device is in stack mode and can not be added."},
			{"error.rollbackNotPossible", "It is not possible to perform a rollback."},
			{"error.noHistoryFound", "There is no recorded operation profile performed."},
			{"error.historyFileInvalid", "The history file is invalid or corrupted."},
			{"error.layer2devicelogin", "Failed. Invalid Login Name or Password."},
			{"error.layer2alreadylogin", "Failed. Unable to login."},
			{"error.layer2ConnectionRefused", "Failed. Unable to connect. Check if the device's telnet server is enabled."},
			{"error.layer2Connection" , "Failed. Unable to connect. Check if the network is functional."},
			{"error.deviceNotAFamily", "This device does not belong to this family."},


			//Information Path
			////////////////////////////////////////
			{"info.invalidFirstIPByte", "{0} is not a valid entry. Please specify a value between 1 "+
										"and 223 excluding 127."},
			{"info.invalidIPByte", "{0} is not a valid entry. Please specify a value between 0 "+
										"and 255."},
			{"info.invalidLastIPByte", "{0} is not a valid entry. Please specify a value between "+
										"1 and 254."},
			{"info.deviceAdded", "The device has been successfully added."},
			{"info.groupAdded", "The group has been successfully added."},
			{"info.deviceVerified","The device has been verified."},
			{"info.fileInvalidChars", "A filename cannot contain any of the following characters: * + = \" | \\ [ ] ; : ? / , < >. \r\n\r\n"},
			{"info.groupInvalidChars","Device group name cannot contain any of the following characters: * + = \" | \\ [ ] ; : ? / , < >. \r\n\r\n"},
			{"info.noRollbackDevices", "There are no devices to rollback."},
			{"info.cancelPendingTask", "Only tasks that have Pending status are allowed to be cancelled."},
			{"info.editTask", "Tasks that are done or aborted are not allowed to be modified."},
			{"info.enterTaskName", "Please enter a Task Name."},
			{"info.deviceInfoEdited", "The device information has been successfully updated."},

			//History Path
			////////////////////////////////////////
			{"log.begin", "[Begin Operation: {0}] \r\n\r\n"},
			{"log.end",  "[End Of Operation] \r\n\r\n\r\n"},
			{"log.deviceSuccess",  "\r\n*** Operation is successful.\r\n\r\n"},
			{"log.deviceFail", "\r\n*** Operation failed.\r\n\r\n"},
			{"log.deviceConnectFail", "\r\n*** Connection failed.\r\n\r\n"},
			{"log.deviceLoginFail", "\r\n*** Login failed.\r\n\r\n"},
			{"log.devicePrivilegeViolation", "\r\n*** Privilege violation.\r\n\r\n"},
			{"log.deviceAbort", "\r\n*** Operation aborted.\r\n\r\n"},
			{"log.summaryTitle", "\r\n\r\n*** SUMMARY *** \r\n"},
			{"log.summary", "Total number of selected devices: {0} \r\nSuccessful: {1} \r\nFailed: {2} \r\n\r\n"},


			//Added messages
			////////////////////////////////////////
			{"msg.operationDone","{0} Operation is done. \r\n\r\n"},
			{"msg.operationStopped","{0} is aborted. \r\n\r\n"},
			{"msg.newDeviceNotSupported","The selected device family will be supported on v1.6 full release."},
			{"msg.LicensingFunction", "License Registration will be supported on v1.6 full release."}
    };

    /**
     * Returns the shared static array itself. Because the bundle builds its own lookup table on
     * first load, later changes to the array do not alter lookups already served by that bundle
     * instance.
     */
    public Object[][] getContents()
	{
        return contents;
    }
}
