package com.fenvetec;

import java.util.Date;

/**
 * GuiProfile manages the loading of the GUI 
 * resource file on your devices. A 
 * <code>GuiProfile</code> has properties of the method, 
 * filename, server, destination, delete, deleteall, reboot, 
 * and install.
 * 
 * @see UpgradeProfile
 * @see UpgradeManagerEngine
 */
public class GuiProfile extends UpgradeProfile implements OperationStatus {
	transient ThreadHandler th;
	
        /**
         * Creates a <code>GuiProfile</code> object. 
         **/
        public GuiProfile() {}

        /**
         * Loads the <code>GuiProfile</code> from disk.
         *
         * @param strFilename       the name of the <code>GuiProfile</code>.
         *
         * @return GuiProfile object
         **/
        public static Object load(String strFilename) throws InvalidFileException {
                try {
                        GuiProfile object = (GuiProfile)OperationProfile.load(strFilename);
                        return object;
                } catch(Exception e) {
                        throw new InvalidFileException();
                }
        }

        /**
         * Starts loading the resource on the devices.
         * For every device found by its IP address it creates
         * a GuiThread.
         *
         * @param dc contains information of devices created via the GUI.
         **/
        public void start(DataCollection dc) {
                // Sized by every entry, including entries whose device lookup fails below.
                th = new ThreadHandler(tgOperation, size());

                Device device;
                GuiThread thread;
                String strIPAddress;
                for(int i = 0; i < size(); i++) {
                        strIPAddress = elementAt(i).toString();
                        try {
                                // A failed lookup is printed, and that device simply gets no
                                // thread.
                                device = dc.getDeviceByIPAddress(strIPAddress);
                                device.setState(IDLE);
                                thread = new GuiThread(this, tgOperation, device.toString(), device);
                                th.add(thread);
                        } catch(Exception e) {e.printStackTrace();}
                }

                th.start();
        }

        /**
         * This represents the <code>GuiThread</code> that will be 
	 * initiated by the <code>ThreadHandler</code>. Each new 
	 * thread represents a new connection to a new device.
         * It manages the states of what is happening to the 
	 * devices such as loading, disconnecting, and logging
	 * out. It can install the new resource and reboot
	 * the device.
         *
         @see DataCollection
         **/
        public static class GuiThread extends Thread {
                private Device device;
                private final GuiProfile profile;

                GuiThread(GuiProfile profile, ThreadGroup group, String name, Device device) {
                        super(group, name);
                        this.profile = profile;
                        this.device = device;
                }

                public void run() {
                        device.clearMessage();
                        device.setState(IDLE);
                        device.setDateLastProfileStarted(new Date(System.currentTimeMillis()));
                        device.appendMessage(new StringBuffer().append("Start: ").append(device.toString()).append("\t").
                                        append("(").append(device.getDateLastProfileStarted()).append(")").toString());

                        boolean bSucceded = false, bFailed = false, bGuiDisabled = false;
                        if(!profile.bAbort) {
                                // Every branch sets a flag, breaks or continues into a set flag,
                                // so the body runs at most once.
                                while(!bSucceded && !bFailed) {
                                        device.setState(BUSY_CONNECT);
					if(!device.connect()) {
						device.setState(DONE_CONNECT_FAILED);
						bFailed = true;
						profile.th.subThread();
						continue;
					} else {
						device.setState(BUSY_LOGIN);
						if(!device.login()) {
							device.setState(DONE_LOGIN_FAILED);
							bFailed = true;
							profile.th.subThread();
							continue;
						} else {
							try {
						                // Install and system information are read before the abort
						                // check.
						                device.setInstallInformation();
								device.setSystemInformation();
								if(profile.bAbort) {
									System.out.println("Abort Loading");
									device.setState(DONE_ABORTED);
									profile.th.subThread();
									break;
								}

								System.out.println("Loading GUI Resource File");
								device.setState(BUSY_LOAD);
								// With delete-all, the GUI is disabled before loading. It is
								// re-enabled below, or after a failure, unless the run aborts
								// with an install pending.
								if(profile.bDeleteAll) {
                                                                        device.enableGui(false);
                                                                        bGuiDisabled = true;
                                                                }
								device.load(profile.strMethod, profile.strFilename, profile.strServer, profile.strDestination, profile.bDelete, profile.bDeleteAll);

								// Abort stops the run here only when an install was requested.
								// Without one, the GUI is re-enabled and the run goes on.
								if(profile.bAbort && profile.strInstall != null) {
									System.out.println("Abort Setting");
									device.setState(DONE_ABORTED);
									profile.th.subThread();
									break;
								} else {
                                                                        device.enableGui(true);
                                                                        bGuiDisabled = false;
								}

						                // The config file is written after every completed load,
						                // whether or not an install follows.
						                device.createConfigFile(device.getCurrentConfig());

								if(profile.strInstall != null) {
									System.out.println("Setting GUI Resource File");
									device.setState(BUSY_SET_GUI);
									device.install(profile.strInstall, null, null, profile.strFilename);
									// A "Temporary" install (Install.TEMPORARY) calls install a
									// second time.
									if(profile.strInstall.equals("Temporary")) {
										device.install(profile.strInstall, null, null, profile.strFilename);
									}
									device.resetGui();
								}

								if(profile.bAbort && profile.bReboot) {
									System.out.println("Abort Reboot");
									device.setState(DONE_ABORTED);
									profile.th.subThread();
									break;
								}
								if(profile.bReboot) {
									System.out.println("Rebooting the Device");
									device.setState(BUSY_REBOOT);
				
									device.reboot();
				
								}

								device.setState(DONE_SUCCEED);
								bSucceded = true;
								profile.th.subThread();
								continue;
							} catch(Exception e) {
								device.setState(DONE_FAILED);
								if(bGuiDisabled) {
									try {
										device.enableGui(true);
									} catch(Exception ex) {}
								}
								bFailed = true;
								profile.th.subThread();
								continue;
			
							}
						}
					}
				}

				// Runs even after a failed connect or login.
				device.logoff();
			} else {
				System.out.println("Abort Connecting");
				device.setState(DONE_ABORTED);
				profile.th.subThread();
			}

			device.appendMessage(new StringBuffer().append("End: ").append(device.toString()).append("\t").
					append("(").append(new Date(System.currentTimeMillis())).append(")").toString());
                }
        }

        /**
         * Displays the <code>GuiProfile</code>.
         *
         * @return Gui profile.
         **/
        public String toString() {
                String install = new String();
                // A null or empty install type is shown as "Upload".
                if(strInstall == null || strInstall.equals("")) install = "Upload";
                else install = strInstall;

                String reboot = "No";
                if(bReboot) reboot = "Yes";

                return new StringBuffer().append("Filename=").append(strFilename).append(" ").append(super.toString()).
                        append(" ").append("Reboot").append("=").append(reboot).append(" ").
                        append("Install").append("=").append(install).toString();
        }
}
