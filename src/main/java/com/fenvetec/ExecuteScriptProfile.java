/*
 * Runs one upload-and-optionally-activate profile against several devices, with one
 * ExecuteScriptThread per device. start resolves each profile element to a device in the given
 * DataCollection, resets it to IDLE and passes all threads to a ThreadHandler bound to the
 * profile's thread group. Each thread connects, logs in, loads the profile's file, activates it
 * when the install mode is Preferred, and sets a final device state. The shared bAbort flag is
 * checked before connecting, after install information is set and before activation.
 */
package com.fenvetec;

import java.util.Date;

public class ExecuteScriptProfile extends UpgradeProfile implements OperationStatus
{
	transient ThreadHandler threadHandler;

/**
 * Any failure from the base loader or from the cast, such as a file holding another profile type,
 * becomes InvalidFileException.
 */
public static Object load(String strFilename) throws InvalidFileException 
{
	ExecuteScriptProfile newProfile;
	try {
		ExecuteScriptProfile object = (ExecuteScriptProfile)OperationProfile.load(strFilename);
		newProfile = object;
	} catch (Exception exception) {
		throw new InvalidFileException();
	}
	return newProfile;
}

public void start(DataCollection dc) 
{
	String strIPAddress;
	// The handler is sized by the element count; an element whose lookup or setup throws is
	// printed and skipped, and the remaining threads still start.
	threadHandler = new ThreadHandler(tgOperation, size());
	for (int i=0; i<size(); i++)
	{
		strIPAddress = elementAt(i).toString();
		try
		{
			Device device = dc.getDeviceByIPAddress(strIPAddress);
			device.setState(IDLE);
			ExecuteScriptThread thread = new ExecuteScriptThread(this, tgOperation, device.toString(), device);
			threadHandler.add(thread);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	threadHandler.start();
}

public static class ExecuteScriptThread extends Thread {

	private Device device;
	private final ExecuteScriptProfile profile;
	
ExecuteScriptThread(ExecuteScriptProfile newProfile, ThreadGroup group, String name, Device newDevice) 
{
	super(group, name);
	profile = newProfile;
	device = newDevice;
}
public void run() 
{
	try
	{
		// A null install mode becomes "Default" and "Execute" becomes "Preferred"; this rewrites
		// the shared profile, so every thread sees the change.
		profile.strInstall.length();
	}
	catch (java.lang.NullPointerException exception)
	{
		profile.strInstall = "Default";
	} 
	if (profile.strInstall.equals("Execute")) profile.strInstall = "Preferred";

	this.device.clearMessage();
	this.device.setState(IDLE);
	this.device.setDateLastProfileStarted(new Date(System.currentTimeMillis()));
	this.device.appendMessage("Start: " + this.device.toString() + "\t(" + this.device.getDateLastProfileStarted() + ")");
	boolean bSucceded = false;
	boolean bFailed = false;
	if (!this.profile.bAbort) {
		// Every path through the body sets a flag or breaks, so a single attempt is made, and each
		// path that ends it calls subThread once.
		while (true) {
			if (bSucceded || bFailed)
				break;
			this.device.setState(BUSY_CONNECT);
			if (!this.device.connect()) {
				this.device.setState(DONE_CONNECT_FAILED);
				bFailed = true;
				this.profile.threadHandler.subThread();
				continue;
			}
			this.device.setState(BUSY_LOGIN);
			if (!this.device.login()) {
				this.device.setState(DONE_LOGIN_FAILED);
				bFailed = true;
				this.profile.threadHandler.subThread();
				continue;
			}
			try {
				this.device.setIsExecuteScript(true);
				this.device.setInstallInformation();
				if (this.profile.bAbort == true) {
					this.device.setState(DONE_ABORTED);
					this.profile.threadHandler.subThread();
					break;
				}
				this.device.setState(BUSY_LOAD);
				this.device.load(this.profile.strMethod, this.profile.strFilename, this.profile.strServer, this.profile.strDestination, this.profile.bDelete, this.profile.bDeleteAll);
				if (this.device.getState() != DONE_FAILED) {
					if (this.profile.strInstall != null && this.profile.strInstall.equals("Preferred")) {
						if (this.profile.bAbort == true && this.profile.strInstall.equals("Preferred")) {
							this.device.setState(DONE_ABORTED);
							this.profile.threadHandler.subThread();
							break;
						} else if (this.profile.strInstall.equals("Preferred")) {
							this.device.setState(BUSY_EXECUTE);
							this.device.activate(this.profile.strFilename);
						}
					}
					this.device.setState(DONE_SUCCEED);
					bSucceded = true;
					this.profile.threadHandler.subThread();
					continue;
				}
				bFailed = true;
				this.profile.threadHandler.subThread();
			} catch (Exception exception) {
				this.device.setState(DONE_FAILED);
				bFailed = true;
				this.profile.threadHandler.subThread();
				continue;
			}
			break;
		}
		// logoff runs even when connect or login failed.
		this.device.logoff();
	} else {
		this.device.setState(DONE_ABORTED);
		this.profile.threadHandler.subThread();
	}
	this.device.appendMessage("End: " + this.device.toString() + "\t(" + new Date(System.currentTimeMillis()) + ")");
	this.device.setIsExecuteScript(false);
}
}

public String toString()
{
	String strInstall = new String();
	// A null or empty install mode is shown as Upload.
	if (this.strInstall == null  ||  this.strInstall.equals("")) strInstall = "Upload";
	else strInstall = this.strInstall;
	String strReboot = "No";
	if (bReboot) strReboot = "Yes";
	return ("Filename="+strFilename+" "+super.toString() + " Reboot=" + strReboot + " Install="+strInstall);
}
}
