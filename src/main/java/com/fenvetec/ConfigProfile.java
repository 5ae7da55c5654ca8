/*
 * Runs a configuration job across a list of devices, with one worker thread per device. The
 * profile's entries are read as IP addresses. start resolves each address against a
 * DataCollection, resets that device to IDLE and queues a ConfigThread on a fresh ThreadHandler,
 * then starts them all. Each thread connects, logs in, shows system data, loads the assigned
 * configuration and may then set it and reboot, choosing its calls by whether the device is layer
 * 2 and by substrings of its family name. Threads read the profile's bAbort, bSetFlag and bReboot
 * flags and call subThread on the profile's handler when they finish, so start must run before any
 * thread does.
 */
package com.fenvetec;

import java.util.Date;

public class ConfigProfile extends UpgradeProfile implements OperationStatus {

    /**
     * Every ConfigThread overwrites this with its own device's layer 2 flag, so after several
     * threads run it holds the value of whichever wrote last; it starts false.
     */
    boolean isL2Family = false;
    /**
     * Created anew by each start call and reached by the worker threads through their profile
     * reference; transient, so it is not serialized and stays null in a freshly loaded profile
     * until start runs.
     */
    transient ThreadHandler threadHandler;

    // // File I/O Methods
    // Read profile from specified filename
    public static Object load(String strFilename) throws InvalidFileException {
        try {
            // Any failure, including a stored object that is not a ConfigProfile and so fails the
            // cast, surfaces only as InvalidFileException and the cause is dropped.
            ConfigProfile profile = (ConfigProfile) OperationProfile
                    .load(strFilename);
            return profile;
        } catch (Exception e) {
            throw new InvalidFileException();
        }
    }

    // // Process Methods
    // Run config profile
    public void start(DataCollection dc) {
        int ctrDeviceAtr = 0;
        // The shared ATR value is reset before the loop, so a run with only layer 2 devices leaves
        // it empty.
        OperationProfile.setDeviceATR("");
        // The handler is built with this profile's entry count as its size.
        threadHandler = new ThreadHandler(tgOperation, size());
        for (int i = 0; i < size(); i++) {
            // Each entry's string form is the IP address used to find the device.
            String strIPAddress = elementAt(i).toString();
            try {
                Device device = dc.getDeviceByIPAddress(strIPAddress);
                device.setState(IDLE);
                // set device ATR
                if (!device.l2Family() && ctrDeviceAtr == 0) {
                    // The counter lets only the first device that is not layer 2 set the value;
                    // for devices L2, L3, L3 it is set once, at the second device.
                    OperationProfile.setDeviceATR("ATR");
                    ctrDeviceAtr++;
                }
                // The thread is named after the device and joins the profile's thread group; it
                // does not run until threadHandler.start.
                ConfigThread thread = new ConfigThread(this, tgOperation,
                        device.toString(), device);
                threadHandler.add(thread);
            } catch (Exception e) {
                // A device that is not found, or any other failure here, is printed and skipped,
                // so no thread is queued for that entry and fewer threads than size() may be
                // added.
                e.printStackTrace();
            }
        }
        // The queued threads start only after every entry has been handled.
        threadHandler.start();
    }

    // Autoconfiguration Thread
    public static class ConfigThread extends Thread {

        private Device device;
        /**
         * Supplies the abort, set, reboot, server, method and destination settings that steer this
         * thread, plus the handler it notifies.
         */
        private final ConfigProfile profile;

        ConfigThread(ConfigProfile profile, ThreadGroup group, String name,
                Device device) {
            super(group, name);
            this.profile = profile;
            this.device = device;
        }

        /**
         * The loop body runs once: every path either sets bSucceded or bFailed or breaks out, and
         * each path calls subThread on the handler once before the thread ends.
         */
        public void run() {
            // Old messages are cleared and the state reset, so the log shows only this run.
            device.clearMessage();
            device.setState(IDLE);
            // start
            device.setDateLastProfileStarted(new Date(System
                    .currentTimeMillis()));
            device.appendMessage("Start: " + device.toString() + "\t" + "("
                    + device.getDateLastProfileStarted() + ")");
            boolean bSucceded = false;
            boolean bFailed = false;
            boolean isLogin = false;
            // An abort requested before the thread starts skips the device entirely: no connection
            // and no logoff, only DONE_ABORTED.
            if (!profile.bAbort) {
                boolean isLayer2Family = device.l2Family(); // determine if layer2 family, else layer3 family
                profile.isL2Family = isLayer2Family;
                while (!bSucceded && !bFailed) {
                    device.setState(BUSY_CONNECT);
                    // connect
                    if (device.connect()) {
                        device.setState(BUSY_LOGIN);
                        // login
                        if (isLayer2Family) {
                            // Layer 2 devices use a separate login call; a false result leads to
                            // DONE_LOGIN_FAILED.
                            isLogin = device.l2Login();
                        } else {
                            isLogin = device.login();
                        }
                        // check if logged in
                        if (isLogin)
                            try {
                            // show system information
                            if (isLayer2Family) {
                                boolean isLayer2Plus = false;
                                // The family string is matched by substring and the first match
                                // wins; families that match none of these fall to the generic
                                // layer 2 call.
                                if (device.getFamily().indexOf("8300") >= 0) {
                                    device.l2ShowSystem8300();
                                } else if (device.getFamily().indexOf("9410") >= 0) {
                                    device.l2ShowSystem9410();
                                } else if (device.getFamily().indexOf("9700") >= 0) {
                                    device.l2ShowSystem9700();
                                } else if (device.getFamily().indexOf("9000") >= 0) {
                                    device.l2ShowSystem9000();
                                } else if (device.getFamily().indexOf("8000/8POE") >= 0) {
                                    device.l2ShowSystem8POE();
                                } else {
                                    // show system layer2 information
                                    if (device.getFamily().indexOf(
                                            "8500") >= 0 || device.getFamily().indexOf("9400") >= 0) {
                                        // Families containing 8500 or 9400 use the generic call
                                        // with the plus flag set.
                                        isLayer2Plus = true;
                                    }
                                    device.l2ShowSystem(isLayer2Plus);
                                }
                                // Abort is only checked between steps, so an abort during a long
                                // step takes effect after that step returns; break leaves the loop
                                // with neither flag set and goes on to logoff.
                                if (profile.bAbort) {
                                    // stop
                                    device.setState(DONE_ABORTED);
                                    profile.threadHandler.subThread();
                                    break;
                                }
                                // load configuration
                                device.setState(BUSY_LOAD);
                                // Order matters: 8000S and 8000/8POE both contain 8000, so the
                                // more specific substrings must be tested before the plain 8000
                                // branch.
                                if (device.getFamily().indexOf("8000S") >= 0) {
                                    // Only the state change depends on bSetFlag; the load call
                                    // below runs either way and receives the flag itself.
                                    if (profile.bSetFlag)
                                        // set configuration
                                        device.setState(BUSY_SET_CONFIG);
                                    device.l2LoadConfig8000S(device.getAssignedConfig(), profile.strServer, profile.bSetFlag);
                                    // This abort check applies only when a reboot is requested;
                                    // otherwise an abort here still ends in DONE_SUCCEED.
                                    if (profile.bAbort && profile.bReboot) {
                                        device.setState(DONE_ABORTED);
                                        profile.threadHandler.subThread();
                                        break;
                                    }
                                    // reset
                                    if (profile.bReboot) {
                                        device.setState(BUSY_REBOOT);
                                        device.l2Reboot8000S();
                                    }
                                } else if (device.getFamily().indexOf("8000/8POE") >= 0) {
                                    device.l2Load8POE(device.getAssignedConfig(), profile.strServer, true);
                                } else if (device.getFamily().indexOf("8000") >= 0) {
                                    device.l2Load8000(device.getAssignedConfig(), profile.strServer, true);
                                } else if (device.getFamily().indexOf("8300") >= 0) {
                                    device.l2Load8300(device.getAssignedConfig(), profile.strServer, true);
                                } else if (device.getFamily().indexOf("9410") >= 0) {
                                    device.l2Load9410(device.getAssignedConfig(), profile.strServer, true);
                                } else if (device.getFamily().indexOf("9700") >= 0) {
                                    device.l2Load9700(device.getAssignedConfig(), profile.strServer, true);
                                } else if (device.getFamily().indexOf("9000") >= 0) {
                                    device.l2Load9000(device.getAssignedConfig(), profile.strServer, true);
                                } else {
                                    // On the generic layer 2 path, load, optional set and reboot
                                    // are separate calls.
                                    device.l2LoadConfig(device.getAssignedConfig(), profile.strServer);
                                    // This stops only when a set step would follow; with bSetFlag
                                    // false, an abort at this point is not acted on in this
                                    // branch.
                                    if (profile.bAbort && profile.bSetFlag) {
                                        device.setState(DONE_ABORTED);
                                        profile.threadHandler.subThread();
                                        break;
                                    }
                                    if (profile.bSetFlag) {
                                        device.setState(BUSY_SET_CONFIG);
                                        device.l2SetConfig(device.getAssignedConfig());
                                    }
                                    // reset
                                    if (profile.bReboot) {
                                        device.setState(BUSY_REBOOT);
                                        device.l2Reboot();
                                        // The thread pauses one second after the reboot call
                                        // before the success state is set.
                                        Thread.sleep(1000);
                                    }
                                }
                            } else {
                                // show system
                                device.setSystemInformation();
                                if (profile.bAbort) {
                                    // stop
                                    device.setState(DONE_ABORTED);
                                    profile.threadHandler.subThread();
                                    break;
                                }
                                // load configuration
                                device.setState(BUSY_LOAD);
                                // The layer 3 load takes the profile's method, server, destination
                                // and both delete flags, along with the device's assigned
                                // configuration name.
                                device.load(profile.strMethod,
                                        device.getAssignedConfig(),
                                        profile.strServer,
                                        profile.strDestination,
                                        profile.bDelete,
                                        profile.bDeleteAll);
                                // Each later step is guarded by an abort check tied to that step's
                                // flag, so an abort cancels only steps that were requested.
                                if (profile.bAbort && profile.bSetFlag) {
                                    device.setState(DONE_ABORTED);
                                    profile.threadHandler.subThread();
                                    break;
                                }
                                if (profile.bSetFlag) {
                                    device.setState(BUSY_SET_CONFIG);
                                    device.setConfigFile(device.getAssignedConfig());
                                }
                                if (profile.bAbort && profile.bReboot) {
                                    device.setState(DONE_ABORTED);
                                    profile.threadHandler.subThread();
                                    break;
                                }
                                // reset
                                if (profile.bReboot) {
                                    device.setState(BUSY_REBOOT);
                                    device.reboot();
                                }
                            }
                            // This is reached only when every step returned without throwing.
                            device.setState(DONE_SUCCEED);
                            bSucceded = true;
                            profile.threadHandler.subThread();
                        } catch (Exception e) {
                            // Any exception from the show, load, set, reboot or sleep calls ends
                            // the device as DONE_FAILED, and no detail is kept.
                            device.setState(DONE_FAILED);
                            bFailed = true;
                            profile.threadHandler.subThread();
                        }
                        // no login
                        else {
                            device.setState(DONE_LOGIN_FAILED);
                            bFailed = true;
                            profile.threadHandler.subThread();
                        }
                    } else {
                        device.setState(DONE_CONNECT_FAILED);
                        bFailed = true;
                        profile.threadHandler.subThread();
                    }
                }
                // Logoff runs after every outcome of the loop, including connect failure and a
                // mid-run abort.
                device.logoff();
            }
            // stop
            else {
                device.setState(DONE_ABORTED);
                profile.threadHandler.subThread();
            }
            // The end line is appended on every path, including an abort before connecting.
            device.appendMessage("End: " + device.toString() + "\t" + "("
                    + new Date(System.currentTimeMillis()) + ")");
        }
    }

    /**
     * Install shows Set when bSetFlag is true and Upload otherwise, never No; with reboot on and
     * set off the text ends in Reboot=Yes Install=Upload.
     */
    public String toString() {
        String set = "No";
        if (bSetFlag)
            set = "Set";
        else
            set = "Upload";
        String reboot = "No";
        if (bReboot)
            reboot = "Yes";
        return super.toString() + " " + "Reboot" + "=" + reboot
                + " " + "Install" + "=" + set;
    }
}
