/*
 * Runs a patch on the devices listed in the profile, one thread per device in the profile's thread
 * group, gathered in a ThreadHandler. Each element's text is an IP address looked up in the
 * DataCollection. Each thread connects, logs in, loads the patch file, then installs and reboots
 * if the profile asks for it, setting the device state from OperationStatus at each step. Threads
 * read the shared bAbort flag between steps and call subThread on the handler when they reach a
 * final state. load reads a serialized profile and requires it to be a PatchProfile.
 */
package com.fenvetec;

import java.util.Date;

/**
 *  Contains details of patch profile.
 *
 */
public class PatchProfile extends UpgradeProfile implements OperationStatus {
    /**
     *  Handler of the running patch threads.
     */
    transient ThreadHandler th;

    /**
     *  Load a patch profile from file.
     *
     *  @param  strFilename path filename
     *  @throws InvalidFileException
     */
    public static Object load(String strFilename) throws InvalidFileException {
        // A file holding another profile type fails the cast and is reported as
        // InvalidFileException, the same as a read failure.
        try {
            PatchProfile object = (PatchProfile) OperationProfile.load(strFilename);

            return object;
        } catch (Exception e) {
            throw new InvalidFileException();
        }
    }

    /**
     *  Start a patch thread for each device of the profile.
     *
     */
    public void start(DataCollection dc) {
        // The handler is sized to the number of elements in the profile and shares the profile's
        // thread group.
        th = new ThreadHandler(tgOperation, size());

        for (int i = 0; i < size(); i++) {
            // Each element's text must be an IP address known to the DataCollection; otherwise the
            // lookup throws and that element is skipped.
            String strIPAddress = elementAt(i).toString();

            try {
                Device device = dc.getDeviceByIPAddress(strIPAddress);

                // Reset before the thread exists, so the device shows as idle while it waits to
                // run.
                device.setState(IDLE);

                PatchThread thread = new PatchThread(PatchProfile.this, tgOperation, device.toString(), device);

                th.add(thread);
            } catch (Exception e) {
                // devices that cannot be found are skipped
                e.printStackTrace();
            }
        }

        // Called once, after every element has been tried.
        th.start();
    }

    /**
     *  Sub-thread for patch profile.
     *
     */
    public static class PatchThread extends Thread {
        private Device device;
        /**
         * Gives the thread the profile's settings, abort flag and handler.
         */
        private final PatchProfile owner;
        /**
         *  Constructing sub-thread.
         */
        PatchThread(PatchProfile owner, ThreadGroup group, String name, Device device) {
            super(group, name);
            this.owner = owner;

            this.device = device;
        }


        public void run() {
            device.clearMessage();
            device.setState(IDLE);
            // The start time is recorded on the device and repeated in the start message.
            device.setDateLastProfileStarted(new Date(System.currentTimeMillis()));
            device.appendMessage(new StringBuffer().append("Start: ").append(device.toString()).append("\t").append("(").append(device.getDateLastProfileStarted()).append(")").toString());

            boolean bSucceded = false;
            boolean bFailed = false;

            // An abort set before the thread runs skips connecting and logoff, marking the device
            // DONE_ABORTED.
            if (!owner.bAbort) {
                // Every branch below sets one of the flags or breaks, so the body runs once, with
                // no retry.
                while (!bSucceded && !bFailed) {
                    device.setState(BUSY_CONNECT);

                    if (device.connect()) {
                        device.setState(BUSY_LOGIN);

                        if (device.login()) {
                            try {
                                // Inside the try, so failures here and in load, install or reboot
                                // all end as DONE_FAILED.
                                device.setInstallInformation();

                                if (!owner.bAbort) {
                                    System.out.println("Loading Patch File");

                                    device.setState(BUSY_LOAD);
                                    device.load(owner.strMethod, owner.strFilename, owner.strServer, owner.strDestination, owner.bDelete, owner.bDeleteAll);

                                    // An abort during loading stops only a pending install: with
                                    // no install set the thread goes on to the reboot check.
                                    if (!owner.bAbort || owner.strInstall == null) {
                                        if (owner.strInstall != null) {
                                            System.out.println("Setting Patch File");

                                            device.setState(BUSY_INSTALL);
                                            device.install(owner.strInstall, null, owner.strFilename, null);

                                            // In the Temporary mode install runs a second time
                                            // with the same arguments.
                                            if (owner.strInstall.equals("Temporary")) {
                                                device.install(owner.strInstall, null, owner.strFilename, null);
                                            }
                                        }

                                        // An abort stops only a requested reboot: with bAbort true
                                        // and bReboot false the device is still marked
                                        // DONE_SUCCEED.
                                        if (!owner.bAbort || !owner.bReboot) {
                                            if (owner.bReboot) {
                                                System.out.println("Rebooting the Device");

                                                device.setState(BUSY_REBOOT);
                                                device.reboot();
                                            }

                                            device.setState(DONE_SUCCEED);
                                            bSucceded = true;

                                            owner.th.subThread();
                                        } else {
                                            System.out.println("Abort Reboot");
                                            device.setState(DONE_ABORTED);
                                            owner.th.subThread();
                                            break;
                                        }
                                    } else {
                                        System.out.println("Abort Setting");
                                        device.setState(DONE_ABORTED);
                                        owner.th.subThread();
                                        break;
                                    }
                                } else {
                                    System.out.println("Abort Loading");
                                    device.setState(DONE_ABORTED);
                                    owner.th.subThread();
                                    break;
                                }
                            } catch (Exception e) {
                                device.setState(DONE_FAILED);
                                bFailed = true;

                                owner.th.subThread();
                            }
                        } else {
                            device.setState(DONE_LOGIN_FAILED);
                            bFailed = true;

                            owner.th.subThread();
                        }
                    } else {
                        device.setState(DONE_CONNECT_FAILED);
                        bFailed = true;

                        owner.th.subThread();
                    }
                }

                // Runs after the loop on every path that tried to connect, including failed
                // connects and logins.
                device.logoff();
            } else {
                System.out.println("Abort Connecting");
                device.setState(DONE_ABORTED);
                owner.th.subThread();
            }

            // The end message is added on every path, aborted ones included, after the state is
            // final.
            device.appendMessage(new StringBuffer().append("End: ").append(device.toString()).append("\t").append("(").append(new Date(System.currentTimeMillis())).append(")").toString());
        }
    }

    /**
     *  Print summary information of patch profile.
     *
     *  @return String summary information
     */
    public String toString() {
        String install = new String();

        // An install mode that is null or empty is shown as "Upload"; for example, with no install
        // mode and reboot on, the text ends "Reboot=Yes Install=Upload".
        if ((strInstall != null) && !strInstall.equals("")) {
            install = strInstall;
        } else {
            install = "Upload";
        }

        String reboot = "No";

        if (bReboot) {
            reboot = "Yes";
        }

        return new StringBuffer().append("Filename").append("=").append(strFilename).append(" ").append(super.toString()).append(" ").append("Reboot").append("=").append(reboot).append(" ").append("Install").append("=").append(install).toString();
    }
}
