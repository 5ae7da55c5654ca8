package com.fenvetec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * FeatureProfile enables features on your devices, using the feature
 * passwords of a license collection.
 * 
 * @see UpgradeProfile
 * @see UpgradeManagerEngine
 */
public class FeatureProfile extends UpgradeProfile implements OperationStatus {
        /**
         * Licenses accumulate across setLicenses calls and are never cleared here.
         */
        private LicenseCollection licenses = new LicenseCollection();
	private String featureName = new String();
	transient ThreadHandler	th;

        /**
         * Creates a FeatureProfile object. 
         **/
        public FeatureProfile() {}

        /**
         * Returns the collection of license objects.
         *
         * @return License collection
         **/
        public LicenseCollection getLicenses() {return licenses;}

        /**
         * Sets the collection of license objects.
         *
         * @param licenses contains the license collection
         **/
        public void setLicenses(LicenseCollection licenses) {
                String delim = ",";
                for(int ctr = 0;ctr < licenses.size(); ctr++) {
                        // Vector.indexOf compares with equals, so a license already present is not
                        // added twice.
                        if(this.licenses.indexOf(licenses.elementAt(ctr)) == -1) {
                                this.licenses.addElement(licenses.elementAt(ctr));
                        }
                }
                // The source file always becomes the latest collection's, even though licenses
                // merged from earlier collections stay.
                this.licenses.setSourceFile(licenses.getSourceFile());
                // An empty collection throws NoSuchElementException here, after the merge and
                // source-file update have already happened.
                License license = (License)licenses.firstElement();
                String strFeature = license.getFeatureName();
                StringTokenizer tokenizer = new StringTokenizer(strFeature, ",");
                // With several comma-separated features, the name becomes a quoted 12-digit
                // timestamp: two digits each for month, day, year, hour, minute and second.
                if(tokenizer.countTokens() > 1) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyHHmmss");
                        featureName = new StringBuffer().append("\"").
                                append(dateFormat.format(new Date(System.currentTimeMillis()))).
                                append("\"").toString();
                } else {
                        // A single feature is quoted and cut to 12 characters, so
                        // "ABCDEFGHIJKLMNOP" becomes "\"ABCDEFGHIJKL\"". A name made only of
                        // commas has no token, and nextToken throws.
                        featureName = tokenizer.nextToken();
                        if(featureName.length() < 12)
                                featureName = new StringBuffer().append("\"").append(featureName).append("\"").toString();
                        else
                                featureName = new StringBuffer().append("\"").append(featureName.substring(0, 12)).append("\"").toString();
                }
        }

        /**
         * Sets the collection of license objects and feature name.
         *
         * @param licenses           contains the license collection
	 * @param featureName	the new feature name
         **/
        public void setLicenses(LicenseCollection licenses, String featureName) {
                String delim = ",";
                for(int ctr = 0;ctr < licenses.size(); ctr++) {
                        if(this.licenses.indexOf(licenses.elementAt(ctr)) == -1) {
                                this.licenses.addElement(licenses.elementAt(ctr));
                        }
                }
                this.licenses.setSourceFile(licenses.getSourceFile());
                // The first license is still read, so an empty collection throws
                // NoSuchElementException here too.
                License license = (License)licenses.firstElement();
                String strFeature = license.getFeatureName();
                // The caller's name is stored as given, with no quoting or 12-character limit.
                this.featureName = featureName;
        }

        /**
         * Loads the FeatureProfile from disk.
         *
         * @param strFilename       the name of the FeatureProfile.
         *
         * @return FeatureProfile object
         **/
        public static Object load(String strFilename) throws InvalidFileException {
                try {
                        // Any failure, including a file holding another profile type
                        // (ClassCastException), becomes InvalidFileException.
                        FeatureProfile object = (FeatureProfile)OperationProfile.load(strFilename);
                        return object;
                } catch(Exception e) {
                        throw new InvalidFileException();
                }
        }

        /**
         * Starts feature on the devices. For every device found by its
         * IP address it creates a FeatureThread.
         * After that, it starts <code>ThreadHandler</code> to manage threads.
         *
         * @param dc        contains information of all the devices created via the GUI.
         **/
        public void start(DataCollection dc) {
                // Sized by every entry, including entries whose device lookup fails below.
                th = new ThreadHandler(tgOperation, size());

                Device device;
                FeatureThread thread;
                String strIPAddress;
                for(int i = 0; i < size(); i++) {
                        // Entries are matched to devices by their toString() text, the IP address.
                        strIPAddress = elementAt(i).toString();
                        try {
                                // A failed lookup is printed, and that device simply gets no
                                // thread.
                                device = dc.getDeviceByIPAddress(strIPAddress);
                                device.setState(IDLE);
                                thread = new FeatureThread(this, tgOperation, device.toString(), device);
                                th.add(thread);
                        } catch(Exception e) {e.printStackTrace();}
                }

                // Threads start only after every thread has been added.
                th.start();
        }

        /**
         * This represents the <code>FeatureThread</code> that will be initiated by
         * the <code>ThreadHandler</code>. Each new thread represents a new connection
         * to a new device. It connects, logs in and enables the feature.
         * Manages the states of what is happening to the devices such as enabling, disconnecting, 
         * and logging out.
         *
         @see DataCollection
         **/
        public static class FeatureThread extends Thread {
                private Device device;
                private final FeatureProfile profile;

                FeatureThread(FeatureProfile profile, ThreadGroup group, String name, Device device) {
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

                        // Abort is checked before connecting and again after login.
                        if(!profile.bAbort) {
                                device.setState(BUSY_CONNECT);
                                if(device.connect()) {
                                        device.setState(BUSY_LOGIN);
                                        if(device.login()) {
                                                try {
                                                        if(profile.bAbort) {
                                                                device.setState(DONE_ABORTED);
                                                                profile.th.subThread();
                                                                device.logoff();
                                                                return;
                                                        } else {
                                                                device.setState(BUSY_ENABLE);

                                                                // The license is looked up by the device's serial
                                                                // number. Any exception from here on leads to state
                                                                // 8.
                                                                License license = (License)profile.licenses.get(device.getSerialNumber());

                                        // add featurename
                                                                device.enable(profile.featureName, license.getFeaturePassword());
                                                                device.setState(DONE_SUCCEED);

                                                                // Every path that records a connect, login or enable
                                                                // outcome calls subThread exactly once.
                                                                profile.th.subThread();
                                                        }
                                                } catch(Exception e) {
                                                        device.setState(DONE_FAILED);
                                                        profile.th.subThread();
                                                }
                                                // Log off follows both success and exception.
                                                device.logoff();
                                        } else {
                                                device.setState(DONE_LOGIN_FAILED);
                                                profile.th.subThread();
                                        }
                                } else {
                                        device.setState(DONE_CONNECT_FAILED);
                                        profile.th.subThread();
                                }
                        } else {
                                device.setState(DONE_ABORTED);
                                profile.th.subThread();
                        }

                        device.appendMessage(new StringBuffer().append("End: ").append(device.toString()).append("\t").
                                        append("(").append(new Date(System.currentTimeMillis())).append(")").toString());
                }
        }

        /**
         * Displays the FeatureProfile.
         *
         * @return A string representation of the objects in Attribute/Value pairs.
         **/
        public String toString() {
                // Throws NoSuchElementException when no license has been set.
                return new StringBuffer().
                        append("Feature=").append(featureName).append(" ").
                        append("Feature_Details").append("=\"").append(((License)licenses.firstElement()).getFeatureName()).append("\" ").
                        append("License_File").append("=\"").append(licenses.getSourceFile()).append("\"").toString();
        }
}
