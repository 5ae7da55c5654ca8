package com.fenvetec;

import java.util.Vector;

/**
 * Rolls one device back to the audit trail named by the rollback map of its latest trail, on its
 * own thread. Slots 0 to 7 are release, release L2, interim, patch, GUI, help, config and feature.
 * The operations and rollbackTrails arrays use the same slot numbers.
 */
public class DeviceRollback extends Thread implements OperationStatus
{
	private Device device;
	private DataCollection dataCollection;
	
	/**
	 * Both maps hold indexes into device.getAuditTrails(). A slot needs rolling back only when the
	 * two differ and the rollback index is not negative.
	 */
	private int[] 				lastTrailMap;
	private int[]				rollbackMap;
	private OperationProfile[] 	operations = new OperationProfile[8];
	private AuditTrail[]		rollbackTrails = new AuditTrail[8];
	private volatile int		status;
	
	/**
	 * Each operation kind has three consecutive codes: processing, success and failed. The numbers
	 * do not follow slot order; release L2 is slot 1 but uses codes 21 to 23.
	 */
	public static final int STATUS_RELEASE_ROLLBACK_PROCESSING = 0;
	public static final int STATUS_RELEASE_ROLLBACK_SUCCESS = 1;
	public static final int STATUS_RELEASE_ROLLBACK_FAILED = 2;
	public static final int STATUS_INTERIM_ROLLBACK_PROCESSING = 3;
	public static final int STATUS_INTERIM_ROLLBACK_SUCCESS = 4;
	public static final int STATUS_INTERIM_ROLLBACK_FAILED = 5;
	public static final int STATUS_PATCH_ROLLBACK_PROCESSING = 6;
	public static final int STATUS_PATCH_ROLLBACK_SUCCESS = 7;
	public static final int STATUS_PATCH_ROLLBACK_FAILED = 8;
	public static final int STATUS_GUI_ROLLBACK_PROCESSING = 9;
	public static final int STATUS_GUI_ROLLBACK_SUCCESS = 10;
	public static final int STATUS_GUI_ROLLBACK_FAILED = 11;
	public static final int STATUS_CONFIG_ROLLBACK_PROCESSING = 12;
	public static final int STATUS_CONFIG_ROLLBACK_SUCCESS = 13;
	public static final int STATUS_CONFIG_ROLLBACK_FAILED = 14;
	public static final int STATUS_HELP_ROLLBACK_PROCESSING = 15;
	public static final int STATUS_HELP_ROLLBACK_SUCCESS = 16;
	public static final int STATUS_HELP_ROLLBACK_FAILED = 17;
	public static final int STATUS_FEATURE_ROLLBACK_PROCESSING = 18;
	public static final int STATUS_FEATURE_ROLLBACK_SUCCESS = 19;
	public static final int STATUS_FEATURE_ROLLBACK_FAILED = 20;
	public static final int STATUS_RELEASEL2_ROLLBACK_PROCESSING = 21;
	public static final int STATUS_RELEASEL2_ROLLBACK_SUCCESS = 22;
	public static final int STATUS_RELEASEL2_ROLLBACK_FAILED = 23;
	
	private boolean 	isDone;
	private boolean 	isSuccess;
	
	/**
	 * The slot that run() performs. It stays 0 when no slot qualifies.
	 */
	private int			operationIndex;

public DeviceRollback(Device device) {
	this.device = device;
	init();
}

public DeviceRollback(ThreadGroup group, Device newDevice) {
	super(group, newDevice.toString());
	device = newDevice;
	init();
}

/**
 * Throws NoSuchElementException if the device has no audit trails, because the latest trail is
 * read with lastElement().
 */
private void init()
{
	lastTrailMap = device.getLastTrailMap();
	rollbackMap = ((AuditTrail)device.getAuditTrails().lastElement()).getRollbackMap();

	// The collection given to the profile holds only this device, wrapped in a family and group
	// built from the device's own values.
	dataCollection = new DataCollection();
	Family family = new Family(device.getFamily());
	Group group = new Group(device.getGroup());
	group.addElement(device);
	family.addElement(group);
	dataCollection.addElement(family);
	
	Vector auditTrails = device.getAuditTrails();
	AuditTrail lastDeviceTrail = (AuditTrail)auditTrails.lastElement();
	int[] rollMap = lastDeviceTrail.getRollbackMap();
	// Every qualifying slot gets a profile, but only the lowest-numbered one is run, the same slot
	// that getRollbackData shows. For example, if slots 2 and 6 both qualify, only interim is
	// rolled back.
	if (rollMap[0] >= 0 && lastTrailMap[0] != rollMap[0])
	{
		rollbackTrails[0] = (AuditTrail)auditTrails.elementAt(rollMap[0]);
		rollbackTrails[0].parseOperationProperties();
		operations[0] = this.getReleaseProfile(rollbackTrails[0]);
		operations[0].addElement(device);
		operationIndex = 0;
	}
	if (rollMap[1] >= 0 && lastTrailMap[1] != rollMap[1])
	{
		rollbackTrails[1] = (AuditTrail)auditTrails.elementAt(rollMap[1]);
		rollbackTrails[1].parseOperationProperties();
		operations[1] = this.getReleaseL2Profile(rollbackTrails[1]);
		operations[1].addElement(device);
		operationIndex = 1;
	}
	if (rollMap[2] >= 0 && lastTrailMap[2] != rollMap[2])
	{
		rollbackTrails[2] = (AuditTrail)auditTrails.elementAt(rollMap[2]);
		rollbackTrails[2].parseOperationProperties();
		operations[2] = this.getInterimProfile(rollbackTrails[2]);
		operations[2].addElement(device);
		operationIndex = 2;
	}
	if (rollMap[3] >= 0 && lastTrailMap[3] != rollMap[3])
	{
		rollbackTrails[3] = (AuditTrail)auditTrails.elementAt(rollMap[3]);
		rollbackTrails[3].parseOperationProperties();
		operations[3] = this.getPatchProfile(rollbackTrails[3]);
		operations[3].addElement(device);
		operationIndex = 3;
	}
	if (rollMap[4] >= 0 && lastTrailMap[4] != rollMap[4])
	{
		rollbackTrails[4] = (AuditTrail)auditTrails.elementAt(rollMap[4]);
		rollbackTrails[4].parseOperationProperties();
		operations[4] = this.getGuiProfile(rollbackTrails[4]);
		operations[4].addElement(device);
		operationIndex = 4;
	}
	if (rollMap[6] >= 0 && lastTrailMap[6] != rollMap[6])
	{
		rollbackTrails[6] = (AuditTrail)auditTrails.elementAt(rollMap[6]);
		rollbackTrails[6].parseOperationProperties();
		operations[6] = this.getConfigProfile(rollbackTrails[6]);
		operations[6].addElement(device);
		operationIndex = 6;
	}
	if (rollMap[5] >= 0 && lastTrailMap[5] != rollMap[5])
	{
		rollbackTrails[5] = (AuditTrail)auditTrails.elementAt(rollMap[5]);
		rollbackTrails[5].parseOperationProperties();
		operations[5] = this.getHelpProfile(rollbackTrails[5]);
		operations[5].addElement(device);
		operationIndex = 5;
	}
	if (rollMap[7] >= 0 && lastTrailMap[7] != rollMap[7])
	{
		rollbackTrails[7] = (AuditTrail)auditTrails.elementAt(rollMap[7]);
		rollbackTrails[7].parseOperationProperties();
		operations[7] = this.getFeatureProfile(rollbackTrails[7]);
		operations[7].addElement(device);
		operationIndex = 7;
	}
	for (int i = 7; i >= 0; i--)
		if (rollbackTrails[i] != null)
			operationIndex = i;
	// With no qualifying slot this yields 0, the release processing code.
	status = getStatusProcessing(operationIndex);
}

/**
 * Rebuilds a release profile from the recorded trail. A license is added only for enable trails,
 * and it takes its serial number from this device.
 */
private ReleaseProfile getReleaseProfile(AuditTrail trail) 
{
	ReleaseProfile rollback = new ReleaseProfile();
	rollback.setDelete(trail.isDelete());
	rollback.setDeleteAll(trail.isDeleteAll());
	rollback.setDestination(trail.getDestination());
	rollback.setEnable(trail.isEnable());
	rollback.setFilename(trail.getFilename());
	rollback.setInstall(trail.getInstall());
	if (trail.isEnable())
	{
		LicenseCollection licenses = new LicenseCollection();
		License license = new License();
		license.setFilename(trail.getFilename());
		license.setPassword(trail.getLicensePassword());
		license.setNumber(trail.getLicenseNumber());
		license.setSerialNumber(device.getSerialNumber());
		license.setType(trail.getLicenseType());
		licenses.addElement(license);
		rollback.setLicenses(licenses);
	}
	rollback.setMethod(trail.getProtocol());
	rollback.setReboot(trail.isReboot());
	rollback.setServer(trail.getServer());
	return rollback;
}

/**
 * Release L2 carries only file names, protocol and server. No delete, install or reboot flags are
 * copied.
 */
private ReleaseL2Profile getReleaseL2Profile(AuditTrail trail)
{
	ReleaseL2Profile rollback = new ReleaseL2Profile();
	rollback.setFilename(trail.getFilename());
	rollback.setDestinationFilename(trail.getDestinationFilename());
	rollback.setMethod(trail.getProtocol());
	rollback.setServer(trail.getServer());
	return rollback;
}

private InterimProfile getInterimProfile(AuditTrail trail) {
	InterimProfile rollback = new InterimProfile();
	rollback.setDelete(trail.isDelete());
	rollback.setDeleteAll(trail.isDeleteAll());
	rollback.setDestination(trail.getDestination());
	rollback.setEnable(trail.isEnable());
	rollback.setFilename(trail.getFilename());
	rollback.setInstall(trail.getInstall());
	rollback.setMethod(trail.getProtocol());
	rollback.setReboot(trail.isReboot());
	rollback.setServer(trail.getServer());
	return rollback;
}

private PatchProfile getPatchProfile(AuditTrail trail) {
	PatchProfile rollback = new PatchProfile();
	rollback.setDelete(trail.isDelete());
	rollback.setDeleteAll(trail.isDeleteAll());
	rollback.setDestination(trail.getDestination());
	rollback.setFilename(trail.getFilename());
	rollback.setInstall(trail.getInstall());
	rollback.setMethod(trail.getProtocol());
	rollback.setReboot(trail.isReboot());
	rollback.setServer(trail.getServer());
	return rollback;
}

private GuiProfile getGuiProfile(AuditTrail trail) {
	GuiProfile rollback = new GuiProfile();
	rollback.setDelete(trail.isDelete());
	rollback.setDeleteAll(trail.isDeleteAll());
	rollback.setDestination(trail.getDestination());
	rollback.setFilename(trail.getFilename());
	rollback.setInstall(trail.getInstall());
	rollback.setMethod(trail.getProtocol());
	rollback.setReboot(trail.isReboot());
	rollback.setServer(trail.getServer());
	return rollback;
}

private HelpProfile getHelpProfile(AuditTrail trail) {
	HelpProfile rollback = new HelpProfile();
	rollback.setDelete(trail.isDelete());
	rollback.setDeleteAll(trail.isDeleteAll());
	rollback.setDestination(trail.getDestination());
	rollback.setFilename(trail.getFilename());
	rollback.setInstall(trail.getInstall());
	rollback.setMethod(trail.getProtocol());
	rollback.setReboot(trail.isReboot());
	rollback.setServer(trail.getServer());
	rollback.setSetFlag(trail.isSet());
	return rollback;
}

private ConfigProfile getConfigProfile(AuditTrail trail) {
	ConfigProfile rollback = new ConfigProfile();
	rollback.setDelete(trail.isDelete());
	rollback.setDeleteAll(trail.isDeleteAll());
	rollback.setDestination(trail.getDestination());
	rollback.setFilename(trail.getFilename());
	rollback.setInstall(trail.getInstall());
	rollback.setMethod(trail.getProtocol());
	rollback.setReboot(trail.isReboot());
	rollback.setServer(trail.getServer());
	rollback.setSetFlag(trail.isSet());
	return rollback;
}

/**
 * A feature rollback always holds exactly one license, tied to this device's serial number. The
 * trail's feature name goes to setLicenses, separate from the details stored on the license.
 */
private FeatureProfile getFeatureProfile(AuditTrail trail) {
	FeatureProfile rollback = new FeatureProfile();
	LicenseCollection licenses = new LicenseCollection();
	License license = new License();
	license.setFeatureName(trail.getFeatureDetails());
	license.setFeaturePassword(trail.getFeaturePassword());
	license.setSerialNumber(device.getSerialNumber());
	licenses.addElement(license);
	rollback.setLicenses(licenses, trail.getFeatureName());
	return rollback;
}

/**
 * Returns at most one entry: {operation, current trail properties, rollback trail properties}. It
 * is for the lowest-numbered slot that still differs. The result is empty when none does.
 */
public Vector getRollbackData()
{
	Vector args = new Vector();
	if (rollbackTrails[0] != null && lastTrailMap[0] != rollbackMap[0]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[0]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[0].getOperation(), label, rollbackTrails[0].getDisplayableProperties()});
	} else if (rollbackTrails[1] != null && lastTrailMap[1] != rollbackMap[1]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[1]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[1].getOperation(), label, rollbackTrails[1].getDisplayableProperties()});
	} else if (rollbackTrails[2] != null && lastTrailMap[2] != rollbackMap[2]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[2]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[2].getOperation(), label, rollbackTrails[2].getDisplayableProperties()});
	} else if (rollbackTrails[3] != null && lastTrailMap[3] != rollbackMap[3]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[3]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[3].getOperation(), label, rollbackTrails[3].getDisplayableProperties()});
	} else if (rollbackTrails[4] != null && lastTrailMap[4] != rollbackMap[4]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[4]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[4].getOperation(), label, rollbackTrails[4].getDisplayableProperties()});
	} else if (rollbackTrails[5] != null && lastTrailMap[5] != rollbackMap[5]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[5]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[5].getOperation(), label, rollbackTrails[5].getDisplayableProperties()});
	} else if (rollbackTrails[6] != null && lastTrailMap[6] != rollbackMap[6]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[6]);
		String label = lastDeviceTrail.getDisplayableProperties();
		String label2 = rollbackTrails[6].getDisplayableProperties();
		// For L2-family devices both labels are cut to the "Server" token, and TFTP is appended.
		// For example, "File=a.cfg Server=srv1 Mode=x" becomes "Server=srv1 Protocol=TFTP". Each
		// label needs "Server" followed later by a space; otherwise substring throws
		// StringIndexOutOfBoundsException.
		if (getDevice().l2Family()) {
			int index = label.indexOf("Server");
			label = label.substring(index);
			index = label.indexOf(" ");
			label = label.substring(0, index);
			label += " Protocol=TFTP";
			index = label2.indexOf("Server");
			label2 = label2.substring(index);
			index = label2.indexOf(" ");
			label2 = label2.substring(0, index);
			label2 += " Protocol=TFTP";
		}
		args.addElement(new String[]{ rollbackTrails[6].getOperation(), label, label2});
	} else if (rollbackTrails[7] != null && lastTrailMap[7] != rollbackMap[7]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[7]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[7].getOperation(), label, rollbackTrails[7].getDisplayableProperties()});
	}
	return args;
}

/**
 * Returns the rollback trail's properties for the slot getRollbackData would pick, or null if none
 * qualifies. Config on L2-family devices is trimmed the same way there.
 */
public String getRollbackDetails()
{
	String operation;
	if (rollbackTrails[0] != null && lastTrailMap[0] != rollbackMap[0])
		operation = rollbackTrails[0].getDisplayableProperties();
	else if (rollbackTrails[1] != null && lastTrailMap[1] != rollbackMap[1])
		operation = rollbackTrails[1].getDisplayableProperties();
	else if (rollbackTrails[2] != null && lastTrailMap[2] != rollbackMap[2])
		operation = rollbackTrails[2].getDisplayableProperties();
	else if (rollbackTrails[3] != null && lastTrailMap[3] != rollbackMap[3]) {
		((AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[3])).getDisplayableProperties();
		operation = rollbackTrails[3].getDisplayableProperties();
	} else if (rollbackTrails[4] != null && lastTrailMap[4] != rollbackMap[4])
		operation = rollbackTrails[4].getDisplayableProperties();
	else if (rollbackTrails[5] != null && lastTrailMap[5] != rollbackMap[5])
		operation = rollbackTrails[5].getDisplayableProperties();
	else if (rollbackTrails[6] != null && lastTrailMap[6] != rollbackMap[6]) {
		String label2 = rollbackTrails[6].getDisplayableProperties();
		if (getDevice().l2Family()) {
			int index = label2.indexOf("Server");
			label2 = label2.substring(index);
			index = label2.indexOf(" ");
			label2 = label2.substring(0, index);
			label2 += " Protocol=TFTP";
		}
		operation = label2;
	} else if (rollbackTrails[7] != null && lastTrailMap[7] != rollbackMap[7])
		operation = rollbackTrails[7].getDisplayableProperties();
	else
		operation = null;
	return operation;
}

public Device getDevice() {
	return device;
}

/**
 * An unknown slot yields 0, which is also the release processing code.
 */
private synchronized int getStatusProcessing(int index)
{
	int processingStatus;
	switch(index)
	{
		case 0 : processingStatus = STATUS_RELEASE_ROLLBACK_PROCESSING;
					break;
		case 1 : processingStatus = STATUS_RELEASEL2_ROLLBACK_PROCESSING;
					break;
		case 2 : processingStatus = STATUS_INTERIM_ROLLBACK_PROCESSING;
					break;
		case 3 : processingStatus = STATUS_PATCH_ROLLBACK_PROCESSING;
					break;
		case 4 : processingStatus = STATUS_GUI_ROLLBACK_PROCESSING;
					break;
		case 6 : processingStatus = STATUS_CONFIG_ROLLBACK_PROCESSING;
					break;
		case 5 : processingStatus = STATUS_HELP_ROLLBACK_PROCESSING;
					break;
		case 7 : processingStatus = STATUS_FEATURE_ROLLBACK_PROCESSING;
					break;
		default : processingStatus = 0;
					break;
	}
	return processingStatus;
}


/**
 * An unknown slot yields 0, the release processing code, not a success code.
 */
private synchronized int getStatusSuccess(int index)
{
	int successStatus;
	switch(index)
	{
		case 0 : successStatus = STATUS_RELEASE_ROLLBACK_SUCCESS;
					break;
		case 1 : successStatus = STATUS_RELEASEL2_ROLLBACK_SUCCESS;
					break;
		case 2 : successStatus = STATUS_INTERIM_ROLLBACK_SUCCESS;
					break;
		case 3 : successStatus = STATUS_PATCH_ROLLBACK_SUCCESS;
					break;
		case 4 : successStatus = STATUS_GUI_ROLLBACK_SUCCESS;
					break;
		case 6 : successStatus = STATUS_CONFIG_ROLLBACK_SUCCESS;
					break;
		case 5 : successStatus = STATUS_HELP_ROLLBACK_SUCCESS;
					break;
		case 7 : successStatus = STATUS_FEATURE_ROLLBACK_SUCCESS;
					break;
		default : successStatus = 0;
					break;
	}
	return successStatus;
}

/**
 * An unknown slot yields 0, the release processing code, not a failure code.
 */
private synchronized int getStatusFailed(int index)
{
	int failedStatus;
	switch(index)
	{
		case 0 : failedStatus = STATUS_RELEASE_ROLLBACK_FAILED;
					break;
		case 1 : failedStatus = STATUS_RELEASEL2_ROLLBACK_FAILED;
					break;
		case 2 : failedStatus = STATUS_INTERIM_ROLLBACK_FAILED;
					break;
		case 3 : failedStatus = STATUS_PATCH_ROLLBACK_FAILED;
					break;
		case 4 : failedStatus = STATUS_GUI_ROLLBACK_FAILED;
					break;
		case 6 : failedStatus = STATUS_CONFIG_ROLLBACK_FAILED;
					break;
		case 5 : failedStatus = STATUS_HELP_ROLLBACK_FAILED;
					break;
		case 7 : failedStatus = STATUS_FEATURE_ROLLBACK_FAILED;
					break;
		default : failedStatus = 0;
					break;
	}
	return failedStatus;
}

public synchronized int getStatus()
{
	return status;
}

public synchronized boolean isDone() {
	return isDone;
}

public boolean isSuccess() {
	return isSuccess;
} 

/**
 * isDone is set in finally, so it turns true after success and after failure, including the return
 * in the catch. When the chosen slot has nothing to do, the run ends with isSuccess true.
 */
public void run()
{
	isDone = false;
	try {
		startOperation(operationIndex, dataCollection);

		isSuccess = true;
	} catch (Exception exception) {
		exception.printStackTrace();
		isSuccess = false;
		return;
	} finally {
		isDone = true;
	}
}

private void startOperation(int operationIndex, DataCollection dataCollection) throws Exception
{	
	// Nothing starts when the slot has no profile or the device already sits on the rollback
	// trail.
	if (operations[operationIndex] == null || lastTrailMap[operationIndex] == rollbackMap[operationIndex])
		return;
	// Saved so the config slot points the device at the rollback file only while the profile runs.
	// It is restored on both a success and a failure state, but not if start() or sleep throws.
	String assignedConfig = device.getAssignedConfig();
	if (operationIndex == 6) {
		ConfigProfile rollback = (ConfigProfile)operations[operationIndex];
		device.setAssignedConfig(rollback.getFilename());
	}
	status = getStatusProcessing(operationIndex);
	operations[operationIndex].start(dataCollection);
	// keep polling until the device reaches a final success or failure state
	while (true) {
		// Waits while any thread in the profile's thread group is alive, checking every 100 ms.
		while (operations[operationIndex].getThreadGroup().activeCount() > 0) {
			status = getStatusProcessing(operationIndex);
			Thread.sleep(100);
		}
		// 7 ends as success. 8, 9, 10 and 11 end as failure; ExecuteScriptThread sets these after a
		// load error, a failed connect, a failed login and an abort. Any other state repeats the check.
		if (device.getState() == DONE_SUCCEED) {
			status = getStatusSuccess(operationIndex);
			if (operationIndex == 7)
			{
				AuditTrail trail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[7]);
				trail.parseOperationProperties();
				String rollbackFeatureName = rollbackTrails[7].getFeatureName();
				String featureName = trail.getFeatureName();
				// After a feature rollback, the feature now recorded is disabled only when its
				// name sorts before the rollback feature's name, ignoring case. Nothing is
				// disabled if connect or login fails.
				if (featureName.compareToIgnoreCase(rollbackFeatureName) < 0)
				{
					if (device.connect() && device.login()) {
						device.disableFeature(featureName);
						device.logoff();
					}
				}
			}
			else if (operationIndex == 6)
				device.setAssignedConfig(assignedConfig);
			return;
		} else if (device.getState() == DONE_FAILED || device.getState() == DONE_LOGIN_FAILED || device.getState() == DONE_CONNECT_FAILED || device.getState() == DONE_ABORTED) {
			status = getStatusFailed(operationIndex);
			if (operationIndex == 6)
				device.setAssignedConfig(assignedConfig);
			// This exception is what makes run() report isSuccess false.
			throw new Exception(device.toString() + ": Rollback failed.");
		}
	}
}
}
