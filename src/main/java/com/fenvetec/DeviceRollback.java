/*
 * Rolls one device back to an earlier audit-trail entry on its own thread. At construction, init
 * compares the device's current trail index for each slot with the rollback index stored in the
 * device's newest audit trail. For each slot that differs it builds an operation profile from the
 * target trail, then picks the lowest-indexed such slot to run. When started, run hands that
 * profile a one-device DataCollection, polls the profile's thread group and the device state, and
 * records status, done and success flags that callers read through getStatus, isDone and
 * isSuccess. getRollbackData and getRollbackDetails describe the pending rollback for display,
 * using the same trails that init selected.
 */
package com.fenvetec;

import java.util.Vector;

/**
 * Callers construct it, may show getRollbackData or getRollbackDetails, then call start(); status
 * moves from the chosen slot's processing code to its success or failed code.
 */
public class DeviceRollback extends Thread implements OperationStatus
{
	private Device device;
	private DataCollection dataCollection;
	
	/**
	 * Per slot, the position in device.getAuditTrails() returned by device.getLastTrailMap();
	 * getRollbackData uses it to fetch the trail the device is on now, and every slot check
	 * compares it with rollbackMap.
	 */
	private int[] 				lastTrailMap;
	/**
	 * Per slot, the audit-trail position to roll back to, read from the newest trail; a negative
	 * value means the slot has no target, and a value equal to lastTrailMap means there is nothing
	 * to change.
	 */
	private int[]				rollbackMap;
	/**
	 * Both arrays are indexed by the AuditTrail slot constants and get an entry only for slots
	 * that init found different; the other entries stay null.
	 */
	private OperationProfile[] 	operations = new OperationProfile[AuditTrail.INDEX_LENGTH];
	private AuditTrail[]		rollbackTrails = new AuditTrail[AuditTrail.INDEX_LENGTH];
	/**
	 * Written by the rollback thread and read by getStatus from other threads, hence volatile.
	 */
	private volatile int		status;
	
	/**
	 * Each slot has three consecutive codes: processing, success and failed. For example, release
	 * uses 0 to 2 and L2 release uses 21 to 23.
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
	
	/**
	 * run clears isDone at its start and sets it again on every exit; isSuccess only means
	 * something once isDone is true.
	 */
	private boolean 	isDone;
	private boolean 	isSuccess;
	
	/**
	 * The one slot whose profile run executes; the final loop of init fixes it.
	 */
	private int			operationIndex;

/**
 * init reads lastElement of the device's audit trails, so the device needs at least one trail; on
 * an empty Vector lastElement throws NoSuchElementException.
 */
public DeviceRollback(Device device) {
	this.device = device;
	init();
}

/**
 * Places the thread in the given group and names it after the device's toString().
 */
public DeviceRollback(ThreadGroup group, Device newDevice) {
	super(group, newDevice.toString());
	device = newDevice;
	init();
}

private void init()
{
	lastTrailMap = device.getLastTrailMap();
	// Both maps are read once here, so a trail appended to the device after construction does not
	// change what this object rolls back.
	rollbackMap = ((AuditTrail)device.getAuditTrails().lastElement()).getRollbackMap();

	// Wraps the single device as family, then group, then device; the profile receives this
	// collection in start, and ExecuteScriptProfile.start, for one, resolves each profile element
	// through it by IP address.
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
	if (rollMap[AuditTrail.INDEX_RELEASE] >= 0 && lastTrailMap[AuditTrail.INDEX_RELEASE] != rollMap[AuditTrail.INDEX_RELEASE])
	{
		// The rollback index doubles as a position in the audit-trail Vector. The trail is parsed
		// before getReleaseProfile copies its fields, and the device becomes the profile's only
		// element.
		rollbackTrails[AuditTrail.INDEX_RELEASE] = (AuditTrail)auditTrails.elementAt(rollMap[AuditTrail.INDEX_RELEASE]);
		rollbackTrails[AuditTrail.INDEX_RELEASE].parseOperationProperties();
		operations[AuditTrail.INDEX_RELEASE] = this.getReleaseProfile(rollbackTrails[AuditTrail.INDEX_RELEASE]);
		operations[AuditTrail.INDEX_RELEASE].addElement(device);
		operationIndex = AuditTrail.INDEX_RELEASE;
	}
	if (rollMap[AuditTrail.INDEX_RELEASEL2] >= 0 && lastTrailMap[AuditTrail.INDEX_RELEASEL2] != rollMap[AuditTrail.INDEX_RELEASEL2])
	{
		rollbackTrails[AuditTrail.INDEX_RELEASEL2] = (AuditTrail)auditTrails.elementAt(rollMap[AuditTrail.INDEX_RELEASEL2]);
		rollbackTrails[AuditTrail.INDEX_RELEASEL2].parseOperationProperties();
		operations[AuditTrail.INDEX_RELEASEL2] = this.getReleaseL2Profile(rollbackTrails[AuditTrail.INDEX_RELEASEL2]);
		operations[AuditTrail.INDEX_RELEASEL2].addElement(device);
		operationIndex = AuditTrail.INDEX_RELEASEL2;
	}
	if (rollMap[AuditTrail.INDEX_INTERIM] >= 0 && lastTrailMap[AuditTrail.INDEX_INTERIM] != rollMap[AuditTrail.INDEX_INTERIM])
	{
		rollbackTrails[AuditTrail.INDEX_INTERIM] = (AuditTrail)auditTrails.elementAt(rollMap[AuditTrail.INDEX_INTERIM]);
		rollbackTrails[AuditTrail.INDEX_INTERIM].parseOperationProperties();
		operations[AuditTrail.INDEX_INTERIM] = this.getInterimProfile(rollbackTrails[AuditTrail.INDEX_INTERIM]);
		operations[AuditTrail.INDEX_INTERIM].addElement(device);
		operationIndex = AuditTrail.INDEX_INTERIM;
	}
	if (rollMap[AuditTrail.INDEX_PATCH] >= 0 && lastTrailMap[AuditTrail.INDEX_PATCH] != rollMap[AuditTrail.INDEX_PATCH])
	{
		rollbackTrails[AuditTrail.INDEX_PATCH] = (AuditTrail)auditTrails.elementAt(rollMap[AuditTrail.INDEX_PATCH]);
		rollbackTrails[AuditTrail.INDEX_PATCH].parseOperationProperties();
		operations[AuditTrail.INDEX_PATCH] = this.getPatchProfile(rollbackTrails[AuditTrail.INDEX_PATCH]);
		operations[AuditTrail.INDEX_PATCH].addElement(device);
		operationIndex = AuditTrail.INDEX_PATCH;
	}
	if (rollMap[AuditTrail.INDEX_GUI] >= 0 && lastTrailMap[AuditTrail.INDEX_GUI] != rollMap[AuditTrail.INDEX_GUI])
	{
		rollbackTrails[AuditTrail.INDEX_GUI] = (AuditTrail)auditTrails.elementAt(rollMap[AuditTrail.INDEX_GUI]);
		rollbackTrails[AuditTrail.INDEX_GUI].parseOperationProperties();
		operations[AuditTrail.INDEX_GUI] = this.getGuiProfile(rollbackTrails[AuditTrail.INDEX_GUI]);
		operations[AuditTrail.INDEX_GUI].addElement(device);
		operationIndex = AuditTrail.INDEX_GUI;
	}
	if (rollMap[AuditTrail.INDEX_CONFIG] >= 0 && lastTrailMap[AuditTrail.INDEX_CONFIG] != rollMap[AuditTrail.INDEX_CONFIG])
	{
		rollbackTrails[AuditTrail.INDEX_CONFIG] = (AuditTrail)auditTrails.elementAt(rollMap[AuditTrail.INDEX_CONFIG]);
		rollbackTrails[AuditTrail.INDEX_CONFIG].parseOperationProperties();
		operations[AuditTrail.INDEX_CONFIG] = this.getConfigProfile(rollbackTrails[AuditTrail.INDEX_CONFIG]);
		operations[AuditTrail.INDEX_CONFIG].addElement(device);
		operationIndex = AuditTrail.INDEX_CONFIG;
	}
	if (rollMap[AuditTrail.INDEX_HELP] >= 0 && lastTrailMap[AuditTrail.INDEX_HELP] != rollMap[AuditTrail.INDEX_HELP])
	{
		rollbackTrails[AuditTrail.INDEX_HELP] = (AuditTrail)auditTrails.elementAt(rollMap[AuditTrail.INDEX_HELP]);
		rollbackTrails[AuditTrail.INDEX_HELP].parseOperationProperties();
		operations[AuditTrail.INDEX_HELP] = this.getHelpProfile(rollbackTrails[AuditTrail.INDEX_HELP]);
		operations[AuditTrail.INDEX_HELP].addElement(device);
		operationIndex = AuditTrail.INDEX_HELP;
	}
	if (rollMap[AuditTrail.INDEX_FEATURE] >= 0 && lastTrailMap[AuditTrail.INDEX_FEATURE] != rollMap[AuditTrail.INDEX_FEATURE])
	{
		rollbackTrails[AuditTrail.INDEX_FEATURE] = (AuditTrail)auditTrails.elementAt(rollMap[AuditTrail.INDEX_FEATURE]);
		rollbackTrails[AuditTrail.INDEX_FEATURE].parseOperationProperties();
		operations[AuditTrail.INDEX_FEATURE] = this.getFeatureProfile(rollbackTrails[AuditTrail.INDEX_FEATURE]);
		operations[AuditTrail.INDEX_FEATURE].addElement(device);
		operationIndex = AuditTrail.INDEX_FEATURE;
	}
	// Scanning downward leaves operationIndex at the lowest slot that has a trail, overriding the
	// assignments above. If no slot qualified, operationIndex keeps its default 0 and
	// operations[0] is null, so startOperation returns at once and run reports success without
	// starting anything.
	for (int i = AuditTrail.INDEX_LENGTH - 1; i >= 0; i--)
		if (rollbackTrails[i] != null)
			operationIndex = i;
	// Gives callers a processing code before the thread is started.
	status = getStatusProcessing(operationIndex);
}

/**
 * Copies the target trail's transfer settings into a new ReleaseProfile. When the trail has enable
 * set, the profile also gets one License built from the trail's license fields and this device's
 * serial number.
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
 * An L2 release carries only the two file names, the protocol and the server, with no delete,
 * install, enable or reboot settings.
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

/**
 * The same fields as the release copy, but without licenses.
 */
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

/**
 * The same fields as the interim copy, minus the enable flag; getGuiProfile copies the same set.
 */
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

/**
 * Adds the trail's set flag to the patch-style fields; getConfigProfile builds the same set for a
 * ConfigProfile.
 */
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
 * Builds one license from the trail's feature details and feature password plus this device's
 * serial number; the trail's feature name is passed along with the collection.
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
 * Returns an empty Vector, or one holding a single String[3]: the target trail's operation, the
 * displayable properties of the device's current trail for that slot, and those of the target
 * trail. Slots are tried in the order below, and only the first one that has a rollback trail is
 * reported.
 */
public Vector getRollbackData()
{
	Vector args = new Vector();
	if (rollbackTrails[AuditTrail.INDEX_RELEASE] != null && lastTrailMap[AuditTrail.INDEX_RELEASE] != rollbackMap[AuditTrail.INDEX_RELEASE]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[AuditTrail.INDEX_RELEASE]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[AuditTrail.INDEX_RELEASE].getOperation(), label, rollbackTrails[AuditTrail.INDEX_RELEASE].getDisplayableProperties()});
	} else if (rollbackTrails[AuditTrail.INDEX_RELEASEL2] != null && lastTrailMap[AuditTrail.INDEX_RELEASEL2] != rollbackMap[AuditTrail.INDEX_RELEASEL2]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[AuditTrail.INDEX_RELEASEL2]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[AuditTrail.INDEX_RELEASEL2].getOperation(), label, rollbackTrails[AuditTrail.INDEX_RELEASEL2].getDisplayableProperties()});
	} else if (rollbackTrails[AuditTrail.INDEX_INTERIM] != null && lastTrailMap[AuditTrail.INDEX_INTERIM] != rollbackMap[AuditTrail.INDEX_INTERIM]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[AuditTrail.INDEX_INTERIM]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[AuditTrail.INDEX_INTERIM].getOperation(), label, rollbackTrails[AuditTrail.INDEX_INTERIM].getDisplayableProperties()});
	} else if (rollbackTrails[AuditTrail.INDEX_PATCH] != null && lastTrailMap[AuditTrail.INDEX_PATCH] != rollbackMap[AuditTrail.INDEX_PATCH]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[AuditTrail.INDEX_PATCH]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[AuditTrail.INDEX_PATCH].getOperation(), label, rollbackTrails[AuditTrail.INDEX_PATCH].getDisplayableProperties()});
	} else if (rollbackTrails[AuditTrail.INDEX_GUI] != null && lastTrailMap[AuditTrail.INDEX_GUI] != rollbackMap[AuditTrail.INDEX_GUI]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[AuditTrail.INDEX_GUI]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[AuditTrail.INDEX_GUI].getOperation(), label, rollbackTrails[AuditTrail.INDEX_GUI].getDisplayableProperties()});
	} else if (rollbackTrails[AuditTrail.INDEX_HELP] != null && lastTrailMap[AuditTrail.INDEX_HELP] != rollbackMap[AuditTrail.INDEX_HELP]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[AuditTrail.INDEX_HELP]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[AuditTrail.INDEX_HELP].getOperation(), label, rollbackTrails[AuditTrail.INDEX_HELP].getDisplayableProperties()});
	} else if (rollbackTrails[AuditTrail.INDEX_CONFIG] != null && lastTrailMap[AuditTrail.INDEX_CONFIG] != rollbackMap[AuditTrail.INDEX_CONFIG]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[AuditTrail.INDEX_CONFIG]);
		String label = lastDeviceTrail.getDisplayableProperties();
		String label2 = rollbackTrails[AuditTrail.INDEX_CONFIG].getDisplayableProperties();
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
		args.addElement(new String[]{ rollbackTrails[AuditTrail.INDEX_CONFIG].getOperation(), label, label2});
	} else if (rollbackTrails[AuditTrail.INDEX_FEATURE] != null && lastTrailMap[AuditTrail.INDEX_FEATURE] != rollbackMap[AuditTrail.INDEX_FEATURE]) {
		AuditTrail lastDeviceTrail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[AuditTrail.INDEX_FEATURE]);
		String label = lastDeviceTrail.getDisplayableProperties();
		args.addElement(new String[]{ rollbackTrails[AuditTrail.INDEX_FEATURE].getOperation(), label, rollbackTrails[AuditTrail.INDEX_FEATURE].getDisplayableProperties()});
	}
	return args;
}

/**
 * Picks the slot in the same order as getRollbackData but returns only the target trail's
 * displayable properties, or null when no slot qualifies.
 */
public String getRollbackDetails()
{
	String operation;
	if (rollbackTrails[AuditTrail.INDEX_RELEASE] != null && lastTrailMap[AuditTrail.INDEX_RELEASE] != rollbackMap[AuditTrail.INDEX_RELEASE])
		operation = rollbackTrails[AuditTrail.INDEX_RELEASE].getDisplayableProperties();
	else if (rollbackTrails[AuditTrail.INDEX_RELEASEL2] != null && lastTrailMap[AuditTrail.INDEX_RELEASEL2] != rollbackMap[AuditTrail.INDEX_RELEASEL2])
		operation = rollbackTrails[AuditTrail.INDEX_RELEASEL2].getDisplayableProperties();
	else if (rollbackTrails[AuditTrail.INDEX_INTERIM] != null && lastTrailMap[AuditTrail.INDEX_INTERIM] != rollbackMap[AuditTrail.INDEX_INTERIM])
		operation = rollbackTrails[AuditTrail.INDEX_INTERIM].getDisplayableProperties();
	else if (rollbackTrails[AuditTrail.INDEX_PATCH] != null && lastTrailMap[AuditTrail.INDEX_PATCH] != rollbackMap[AuditTrail.INDEX_PATCH]) {
		((AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[AuditTrail.INDEX_PATCH])).getDisplayableProperties();
		operation = rollbackTrails[AuditTrail.INDEX_PATCH].getDisplayableProperties();
	} else if (rollbackTrails[AuditTrail.INDEX_GUI] != null && lastTrailMap[AuditTrail.INDEX_GUI] != rollbackMap[AuditTrail.INDEX_GUI])
		operation = rollbackTrails[AuditTrail.INDEX_GUI].getDisplayableProperties();
	else if (rollbackTrails[AuditTrail.INDEX_HELP] != null && lastTrailMap[AuditTrail.INDEX_HELP] != rollbackMap[AuditTrail.INDEX_HELP])
		operation = rollbackTrails[AuditTrail.INDEX_HELP].getDisplayableProperties();
	else if (rollbackTrails[AuditTrail.INDEX_CONFIG] != null && lastTrailMap[AuditTrail.INDEX_CONFIG] != rollbackMap[AuditTrail.INDEX_CONFIG]) {
		String label2 = rollbackTrails[AuditTrail.INDEX_CONFIG].getDisplayableProperties();
		// Applies the same L2 trimming as getRollbackData, to the target label only.
		if (getDevice().l2Family()) {
			int index = label2.indexOf("Server");
			label2 = label2.substring(index);
			index = label2.indexOf(" ");
			label2 = label2.substring(0, index);
			label2 += " Protocol=TFTP";
		}
		operation = label2;
	} else if (rollbackTrails[AuditTrail.INDEX_FEATURE] != null && lastTrailMap[AuditTrail.INDEX_FEATURE] != rollbackMap[AuditTrail.INDEX_FEATURE])
		operation = rollbackTrails[AuditTrail.INDEX_FEATURE].getDisplayableProperties();
	else
		operation = null;
	return operation;
}

public Device getDevice() {
	return device;
}

/**
 * Maps a slot index to its processing code; getStatusSuccess and getStatusFailed do the same for
 * the other two codes. An index matching no case yields 0.
 */
private synchronized int getStatusProcessing(int index)
{
	int processingStatus;
	switch(index)
	{
		case AuditTrail.INDEX_RELEASE : processingStatus = STATUS_RELEASE_ROLLBACK_PROCESSING;
					break;
		case AuditTrail.INDEX_RELEASEL2 : processingStatus = STATUS_RELEASEL2_ROLLBACK_PROCESSING;
					break;
		case AuditTrail.INDEX_INTERIM : processingStatus = STATUS_INTERIM_ROLLBACK_PROCESSING;
					break;
		case AuditTrail.INDEX_PATCH : processingStatus = STATUS_PATCH_ROLLBACK_PROCESSING;
					break;
		case AuditTrail.INDEX_GUI : processingStatus = STATUS_GUI_ROLLBACK_PROCESSING;
					break;
		case AuditTrail.INDEX_CONFIG : processingStatus = STATUS_CONFIG_ROLLBACK_PROCESSING;
					break;
		case AuditTrail.INDEX_HELP : processingStatus = STATUS_HELP_ROLLBACK_PROCESSING;
					break;
		case AuditTrail.INDEX_FEATURE : processingStatus = STATUS_FEATURE_ROLLBACK_PROCESSING;
					break;
		default : processingStatus = 0;
					break;
	}
	return processingStatus;
}


private synchronized int getStatusSuccess(int index)
{
	int successStatus;
	switch(index)
	{
		case AuditTrail.INDEX_RELEASE : successStatus = STATUS_RELEASE_ROLLBACK_SUCCESS;
					break;
		case AuditTrail.INDEX_RELEASEL2 : successStatus = STATUS_RELEASEL2_ROLLBACK_SUCCESS;
					break;
		case AuditTrail.INDEX_INTERIM : successStatus = STATUS_INTERIM_ROLLBACK_SUCCESS;
					break;
		case AuditTrail.INDEX_PATCH : successStatus = STATUS_PATCH_ROLLBACK_SUCCESS;
					break;
		case AuditTrail.INDEX_GUI : successStatus = STATUS_GUI_ROLLBACK_SUCCESS;
					break;
		case AuditTrail.INDEX_CONFIG : successStatus = STATUS_CONFIG_ROLLBACK_SUCCESS;
					break;
		case AuditTrail.INDEX_HELP : successStatus = STATUS_HELP_ROLLBACK_SUCCESS;
					break;
		case AuditTrail.INDEX_FEATURE : successStatus = STATUS_FEATURE_ROLLBACK_SUCCESS;
					break;
		default : successStatus = 0;
					break;
	}
	return successStatus;
}

private synchronized int getStatusFailed(int index)
{
	int failedStatus;
	switch(index)
	{
		case AuditTrail.INDEX_RELEASE : failedStatus = STATUS_RELEASE_ROLLBACK_FAILED;
					break;
		case AuditTrail.INDEX_RELEASEL2 : failedStatus = STATUS_RELEASEL2_ROLLBACK_FAILED;
					break;
		case AuditTrail.INDEX_INTERIM : failedStatus = STATUS_INTERIM_ROLLBACK_FAILED;
					break;
		case AuditTrail.INDEX_PATCH : failedStatus = STATUS_PATCH_ROLLBACK_FAILED;
					break;
		case AuditTrail.INDEX_GUI : failedStatus = STATUS_GUI_ROLLBACK_FAILED;
					break;
		case AuditTrail.INDEX_CONFIG : failedStatus = STATUS_CONFIG_ROLLBACK_FAILED;
					break;
		case AuditTrail.INDEX_HELP : failedStatus = STATUS_HELP_ROLLBACK_FAILED;
					break;
		case AuditTrail.INDEX_FEATURE : failedStatus = STATUS_FEATURE_ROLLBACK_FAILED;
					break;
		default : failedStatus = 0;
					break;
	}
	return failedStatus;
}

/**
 * Polled by callers while the thread runs: it holds the processing code during startOperation,
 * then the success or failed code.
 */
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
 * Executes on this thread after start(). Any exception from startOperation, including the one
 * thrown for a failed device state, is printed and leaves isSuccess false; finally sets isDone
 * even after the return in the catch.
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
	// Nothing is done when the slot has no profile or the device already sits at the target trail,
	// and run then records success.
	if (operations[operationIndex] == null || lastTrailMap[operationIndex] == rollbackMap[operationIndex])
		return;
	// The device's assigned config is saved first. A config rollback switches it to the target
	// file for the run and restores it on both the success and the failure path.
	String assignedConfig = device.getAssignedConfig();
	if (operationIndex == AuditTrail.INDEX_CONFIG) {
		ConfigProfile rollback = (ConfigProfile)operations[operationIndex];
		device.setAssignedConfig(rollback.getFilename());
	}
	status = getStatusProcessing(operationIndex);
	operations[operationIndex].start(dataCollection);
	// keep polling until the device reaches a final success or failure state
	while (true) {
		// Waits in 100 ms steps until no thread in the profile's thread group is active, holding
		// status at the processing code meanwhile.
		while (operations[operationIndex].getThreadGroup().activeCount() > 0) {
			status = getStatusProcessing(operationIndex);
			Thread.sleep(100);
		}
		// 7 ends as success. 8, 9, 10 and 11 end as failure; ExecuteScriptThread sets these after a
		// load error, a failed connect, a failed login and an abort. Any other state repeats the check.
		if (device.getState() == DONE_SUCCEED) {
			status = getStatusSuccess(operationIndex);
			// After a successful feature rollback, the feature named in the device's current trail
			// is disabled when that name sorts before the rollback feature's name, ignoring case;
			// for example, "alpha" before "Beta". If connect or login fails, the disable is
			// skipped and the rollback still counts as a success.
			if (operationIndex == AuditTrail.INDEX_FEATURE)
			{
				AuditTrail trail = (AuditTrail)device.getAuditTrails().elementAt(lastTrailMap[AuditTrail.INDEX_FEATURE]);
				trail.parseOperationProperties();
				String rollbackFeatureName = rollbackTrails[AuditTrail.INDEX_FEATURE].getFeatureName();
				String featureName = trail.getFeatureName();
				if (featureName.compareToIgnoreCase(rollbackFeatureName) < 0)
				{
					if (device.connect() && device.login()) {
						device.disableFeature(featureName);
						device.logoff();
					}
				}
			}
			else if (operationIndex == AuditTrail.INDEX_CONFIG)
				device.setAssignedConfig(assignedConfig);
			return;
		} else if (device.getState() == DONE_FAILED || device.getState() == DONE_LOGIN_FAILED || device.getState() == DONE_CONNECT_FAILED || device.getState() == DONE_ABORTED) {
			status = getStatusFailed(operationIndex);
			if (operationIndex == AuditTrail.INDEX_CONFIG)
				device.setAssignedConfig(assignedConfig);
			// The message names the device; this throw is what makes run set isSuccess false.
			throw new Exception(device.toString() + ": Rollback failed.");
		}
	}
}
}
