/*
 * Uploads a help file to each device listed in the profile and, when bSetFlag is on, makes it the
 * device's help file. start looks up each listed address in the DataCollection, gives each found
 * device a HelpThread and hands them all to a ThreadHandler sized to the list. Each thread
 * connects, logs in, reads system information, loads the file, optionally sets it and saves the
 * current config, then logs off. Every outcome is reported through th.subThread(), and the shared
 * bAbort flag is checked between steps.
 */
package com.fenvetec;

import java.util.Date;

/**
 * HelpProfile manages the loading of the help file on your devices
 * and can set it as the device's help file.
 * <code>HelpProfile</code> has properties of the method,
 * filename, and server.
 * 
 * @see UpgradeProfile
 * @see UpgradeManagerEngine
 */
public class HelpProfile extends UpgradeProfile implements OperationStatus {
	/**
	 * Not serialized; start assigns it before creating threads, and each HelpThread reaches it
	 * through profile.th, so a thread only works after start has set it.
	 */
	transient ThreadHandler	th;

	/**
         * Creates a <code>HelpProfile</code> object. 
         */
        public HelpProfile() {}

        /**
         * Loads the <code>HelpProfile</code> from disk.
         *
         * @param strFilename	the name of the <code>HelpProfile</code>.
         *
         * @return HelpProfile object
         */
        public static Object load(String strFilename) throws InvalidFileException {
                try {
                        // Any exception from the load, including a ClassCastException when the
                        // stored profile is of another type, is turned into InvalidFileException.
                        HelpProfile object = (HelpProfile)OperationProfile.load(strFilename);
                        return object;
                } catch(Exception e) {
                        throw new InvalidFileException();
                }
        }

        /**
         * Starts the upload on the devices.  For every device found by its IP
         * address it creates an HelpThread.  After that, it starts ThreadHandler to
         * manage threads.
         *
         * @param dc contains information of devices created via the GUI.
         **/
        public void start(DataCollection dc) {
                // Sized by the number of listed entries, counted before any of the lookups below.
                th = new ThreadHandler(tgOperation, size());

                Device device;
                HelpThread thread;
                String strIPAddress;
                for(int i = 0; i < size(); i++) {
                        // Each entry's toString is taken as the device IP address for the lookup.
                        strIPAddress = elementAt(i).toString();
                        // A failed lookup is printed and that address gets no thread, while the
                        // other addresses still get theirs.
                        try {
                                device = dc.getDeviceByIPAddress(strIPAddress);
                                thread = new HelpThread(this, tgOperation, device.toString(), device);
                                device.setState(IDLE);
                                th.add(thread);
                        }
                        catch(Exception e) {e.printStackTrace();}
                }

                th.start();
        }

        /**
         * This represents the <code>HelpThread</code> that will be initiated by the
         * <code>ThreadHandler</code>.  Each new thread represents a new connection to a new
         * device.  It manages the states of what is happening to the devices such as loading,
         * disconnecting, and logging out.  It can set the loaded file as the
         * device's help file.
         *
         @see DataCollection
         */
        public static class HelpThread extends Thread {
                private Device device;
                private final HelpProfile profile;

                /**
                 * The thread joins the profile's thread group and is named after the device's
                 * string form, its IP address.
                 */
                HelpThread(HelpProfile profile, ThreadGroup group, String name, Device device) {
                        super(group, name);
                        this.profile = profile;
                        this.device = device;
                }

                /**
                 * The device's message log is cleared and stamped with a start time before any
                 * work, so each run's messages stand on their own.
                 */
                public void run() {
                        device.clearMessage();
                        device.setState(IDLE);
                        device.setDateLastProfileStarted(new Date(System.currentTimeMillis()));
                        device.appendMessage(new StringBuffer().append("Start: ").append(device.toString()).append("\t").
                                        append("(").append(device.getDateLastProfileStarted()).append(")").toString());

                        // Every branch in the loop either sets one of these flags or breaks, so
                        // the loop body runs at most once.
                        boolean bSucceded = false, bFailed = false;
                        // An abort raised before this thread runs skips connecting entirely and
                        // marks the device aborted.
                        if(!profile.bAbort) {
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
                                                                // Reading system information comes before the abort
                                                                // check, so an abort raised during login still lets
                                                                // this call run.
                                                                device.setSystemInformation();
                                                                // Abort is checked here, after login and before
                                                                // loading; once the load below starts, an abort does
                                                                // not interrupt it.
                                                                if(profile.bAbort) {
                                                                        System.out.println("Abort Loading");
                                                                        device.setState(DONE_ABORTED);
                                                                        profile.th.subThread();
                                                                        break;
                                                                }
                                                                System.out.println("Loading Help File");
                                                                device.setState(BUSY_LOAD);
                                                                device.load(profile.strMethod, profile.strFilename, profile.strServer, profile.strDestination, profile.bDelete, profile.bDeleteAll);
                                                                // An abort after the load only stops the run when
                                                                // setting was requested; with bSetFlag off, for
                                                                // example, an abort at this point still ends in
                                                                // DONE_SUCCEED.
                                                                if(profile.bAbort && profile.bSetFlag) {
                                                                        System.out.println("Abort Setting");
                                                                        device.setState(DONE_ABORTED);
                                                                        profile.th.subThread();
                                                                        break;
                                                                }
                                                                if(profile.bSetFlag) {
                                                                        System.out.println("Setting Help File");
                                                                        device.setState(BUSY_SET_HELP);
                                                                        // The file is set as the help file under the same
                                                                        // name it was loaded with, and the config is saved
                                                                        // only after that.
                                                                        device.setHelpFile(profile.strFilename);
                                                                        device.createConfigFile(device.getCurrentConfig());
                                                                }
                                                                device.setState(DONE_SUCCEED);
                                                                bSucceded = true;
                                                                profile.th.subThread();
                                                                continue;
                                                        } catch(Exception e) {
                                                                device.setState(DONE_FAILED);
                                                                bFailed = true;
                                                                profile.th.subThread();
                                                                continue;
                                                        }
                                                }
                                        }
                                }
                                // Log-off runs after the loop on every path, including failed
                                // connect or login and aborts that break out.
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
         * Displays the <code>HelpProfile</code>.
         *
         * @return Help Profile.
         */
        public String toString() {
                // The initial No is always overwritten: bSetFlag true gives Set, false gives
                // Upload, so a result reads like Filename=x followed by the profile fields and
                // Install=Set.
                String set = "No";
                if(bSetFlag) set = "Set";
                else set = "Upload";

                return new StringBuffer().append("Filename=").append(strFilename).append(" ").append(super.toString()).
                        append(" ").append("Install").append("=").append(set).toString();
        }
}
