/*
 * Loads a saved upgrade profile and runs it on each device it lists, one thread per device. start
 * looks up each listed IP address in the given DataCollection, builds an InterimThread for that
 * device and adds it to a ThreadHandler, then starts the handler. Each thread takes its device
 * through connect, login and load, then the optional enable, install and reboot steps. Between
 * steps it reads the profile's settings and its shared bAbort flag. Each thread reports its end to
 * the shared handler through subThread, once per run.
 */
package com.fenvetec;

import java.util.Date;

public class InterimProfile extends UpgradeProfile
	implements OperationStatus {

	transient ThreadHandler threadHandler;

	/**
	 * Any failure becomes InvalidFileException without the cause, including a file whose object is
	 * not an InterimProfile.
	 */
	static public Object load(String strFilename) 
		throws InvalidFileException {

		try {
			InterimProfile in = (InterimProfile) OperationProfile.load(strFilename);

			return in;
		} catch (Exception e) {
			throw new InvalidFileException();
		}
	}

	public void start(DataCollection dc) {
		// start a thread for each device of the profile
		threadHandler = new ThreadHandler(tgOperation, size());
		for (int j = 0; j < size(); j++) {
			String strIPAddress = elementAt(j).toString();

			try {
				Device device = dc.getDeviceByIPAddress(strIPAddress);

				device.setState(IDLE); 
				InterimThread interimThread = new InterimThread(
					this, tgOperation, device.toString(), device);
				threadHandler.add(interimThread);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		threadHandler.start();
	}

	// build a version number string like 2.7.1 from three characters
	// next to a dash of the file name
	protected String getNumberFromFilename(Device device) 
		throws Exception {

		int iDashIndex = strFilename.indexOf('-');
		char []cFilename = strFilename.toCharArray();
		String family = device.getFamily();

		// the digits stand before the dash
		if (iDashIndex == 5 ||
			family.equals("AT-9900s") ||
			family.equals("AT-x900-24X") ||
			(iDashIndex == 4 && family.equals("AT-AR300"))) {

			// For example, with filename x900-291-01.rel the first dash is at index 4, so the
			// search moves on to the dash at index 8 and reads 2, 9 and 1, giving 2.9.1.
			if (strFilename.indexOf("x900-") >= 0)
				iDashIndex = strFilename.indexOf("-", iDashIndex + 1);

			return cFilename[iDashIndex-3] + "." +
				cFilename[iDashIndex-2] + "." + 
				cFilename[iDashIndex-1];
		}
				
		// With no dash, the digits are read at positions 2 to 4. For a-271.rel the dash is at 1
		// and the result is 2.7.1. A name too short for these reads throws, and the thread's catch
		// turns that into DONE_FAILED.
		if (iDashIndex < 0)
			iDashIndex = 1;

		// the digits stand after the dash
		return cFilename[iDashIndex+1] + "." +
			cFilename[iDashIndex+2] + "." + 
			cFilename[iDashIndex+3];
	}

	public static class InterimThread extends Thread {

		private Device device;
		private final InterimProfile profile;

		InterimThread(InterimProfile profile, ThreadGroup tg, String strName, Device device) {
			super(tg, strName);
			this.profile = profile;
			this.device = device;
		}

		public void run() {
			boolean bFailed = false, bSucceded = false;

			device.clearMessage();
			device.setState(IDLE);
			device.setDateLastProfileStarted(new java.util.Date(System.currentTimeMillis()));
			device.appendMessage("Start: " + device.toString() +
				"\t" + "(" + device.getDateLastProfileStarted() + ")");
				
			if (!profile.bAbort) {
				// Each pass ends by setting bFailed or bSucceded, or by a break, so the body runs
				// once, and each of those exits calls subThread exactly once.
				while (!bSucceded && !bFailed) {
					device.setState(BUSY_CONNECT);
					if (!device.connect()) {
						device.setState(DONE_CONNECT_FAILED);
						bFailed = true;
						profile.threadHandler.subThread();
						continue;
					}

					device.setState(BUSY_LOGIN);
					if (!device.login()) {
						device.setState(DONE_LOGIN_FAILED);
						bFailed = true;
						profile.threadHandler.subThread();
						continue;
					}

					try {
						device.setInstallInformation();

						// IMPORTANT:
						// ALWAYS check whether the program gets an abort signal before the device does anything.
						// If an abort signal is set, put the device in the aborted state and stop.
						if (profile.bAbort) {
							device.setState(DONE_ABORTED);
							profile.threadHandler.subThread();
							break;
						}
						device.setState(BUSY_LOAD);
						device.load(profile.strMethod, profile.strFilename, profile.strServer,
							profile.strDestination, profile.bDelete, profile.bDeleteAll);

						// Abort is checked only before a step that will run, so an abort that
						// arrives after the last configured step still ends in DONE_SUCCEED.
						if (profile.bAbort && profile.bEnable) {
							device.setState(DONE_ABORTED);
							profile.threadHandler.subThread();
							break;
						}
						if (profile.bEnable) {
							device.setState(BUSY_ENABLE);
							String strNumber = profile.getNumberFromFilename(device);
							// If the device rejects the derived version, enable is retried with
							// 0.0.
							try {
								device.enable(
									profile.strFilename, null, strNumber, null);
							} catch (BadCommandException e) {
								device.enable(
									profile.strFilename, null, "0.0", null);
							}
						}
					
						if (profile.bAbort && profile.strInstall != null) {
							device.setState(DONE_ABORTED);
							profile.threadHandler.subThread();
							break;
						}
						if (profile.strInstall != null) {
							device.setState(BUSY_INSTALL);
							device.install(profile.strInstall, profile.strFilename, null, null);
							// A Temporary install is issued a second time with the same arguments.
							if (profile.strInstall.equals("Temporary"))
								device.install(profile.strInstall, profile.strFilename, null, null);
						}
	
						if (profile.bAbort && profile.bReboot) {
							device.setState(DONE_ABORTED);
							profile.threadHandler.subThread();
							break;
						}
						if (profile.bReboot) {
							device.setState(BUSY_REBOOT);
							device.reboot();
						}
						device.setState(DONE_SUCCEED);
						bSucceded = true;
						profile.threadHandler.subThread();
						continue;
					} catch (Exception ex) {
						device.setState(DONE_FAILED);
						bFailed = true;
						profile.threadHandler.subThread();
						continue;
					}
				}
				// Logoff runs after every path through the loop, including a failed connect.
				device.logoff();
			} else {
				device.setState(DONE_ABORTED);
				profile.threadHandler.subThread();
			}

			device.appendMessage("End: " + device.toString() +
				"\t" + "(" + new java.util.Date(System.currentTimeMillis()) + ")");
		}
	}

	public String toString() {
		String strRet = new String();

		// The label is the install mode when one is set, otherwise Enable when bEnable is true,
		// otherwise Upload; for example, strInstall "" with bEnable false gives Upload.
		if ((strInstall != null && !strInstall.equals("")) || bEnable)
			if (strInstall == null || strInstall.equals("")) {
				if (bEnable)
					strRet = "Enable";
			} else
				strRet = strInstall;
		else
			strRet = "Upload";

		String strReboot = "No";
		if (bReboot)
			strReboot = "Yes";

		return "Filename=" + strFilename + " " +
			super.toString() + " " +
			"Reboot" + "=" + strReboot + " " +
			"Install" + "=" + strRet; 
	}

}
