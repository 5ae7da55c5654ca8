/*
 * Installs a release on a list of devices, one thread per device. A thread uploads the file
 * through device.load, can enable it with a per-device license, can run install with strInstall,
 * and can reboot. start maps each entry's IP text to a Device from a DataCollection, builds a
 * ReleaseThread and hands it to a ThreadHandler before starting that handler. The threads read the
 * upload settings, flags and bAbort from the shared profile, and find each device's License in
 * licenses by serial number. setLicenses merges license records, and toString renders the settings
 * as key=value text.
 */
package com.fenvetec;

import java.util.Date;

public class ReleaseProfile extends UpgradeProfile
    implements OperationStatus
{
    // Inner Classes
    public static class ReleaseThread extends Thread
    {
        private Device device;
        private final ReleaseProfile profile;

        ReleaseThread(final ReleaseProfile profile, final ThreadGroup group,
            final String threadName, final Device device)
        {
            super(group, threadName);
            this.profile    = profile;
            this.device     = device;
        }

        /**
         * Steps run in a fixed order: install information, load, enable, install, reboot. Before
         * each optional step, a pending abort sets state 11, reports to th.subThread and leaves.
         * An abort is noticed only between steps, not during one.
         */
        public void run()
        {
            // The loop exits after one pass, because every branch sets succeeded or failed or
            // breaks.
            boolean succeeded   = false;
            boolean failed      = false;

            device.clearMessage();
            device.setState(IDLE);
            device.setDateLastProfileStarted(new Date(
                System.currentTimeMillis()));
            device.appendMessage("Start: " + device.toString() + "\t" + "(" +
                device.getDateLastProfileStarted() + ")");

            if (!profile.bAbort)
            {
                while (!succeeded && !failed)
                {
                    device.setState(BUSY_CONNECT);
                    if (device.connect())
                    {
                        device.setState(BUSY_LOGIN);

                        // The plain login is used, not l2Login; a failure ends as
                        // DONE_LOGIN_FAILED with no retry.
                        if (device.login())
                        {
                            try
                            {
                                // This runs before any abort check inside the session, so an abort
                                // requested during login still lets it run.
                                device.setInstallInformation();

                                if (profile.bAbort)
                                {
                                    System.out.println("Abort Loading");
                                    device.setState(DONE_ABORTED);
                                    profile.th.subThread();
                                    break;
                                }
                                else
                                {
                                    System.out.println("Loading Release File");

                                    device.setState(BUSY_LOAD);

                                    // Once past the first abort check the upload always runs, with
                                    // method, destination and delete flags taken from the profile.
                                    device.load(profile.strMethod,
                                        profile.strFilename, profile.strServer,
                                        profile.strDestination,
                                        profile.bDelete,
                                        profile.bDeleteAll);

                                    // Abort stops the thread here only when enable is requested.
                                    // For example, with bAbort set, bEnable false, strInstall null
                                    // and bReboot false, every check passes and the device ends
                                    // DONE_SUCCEED.
                                    if (profile.bAbort && (profile.bEnable))
                                    {
                                        System.out.println("Abort Enabling");
                                        device.setState(DONE_ABORTED);
                                        profile.th.subThread();
                                        break;
                                    }
                                    else
                                    {
                                        if (profile.bEnable)
                                        {
                                            System.out.println(
                                                "Enabling Release File");
                                            device.setState(BUSY_ENABLE);

                                            // The lookup is keyed by the device serial number. Any
                                            // exception from it or from enable falls to the catch
                                            // and marks DONE_FAILED.
                                            License license = (License) profile.licenses.get(device.getSerialNumber());
                                            device.enable(profile.strFilename, license.getPassword(), 
                                                license.getNumber(), license.getType());
                                        }

                                        if (profile.bAbort &&
                                                (profile.strInstall != null))
                                        {
                                            System.out.println("Abort Setting");
                                            device.setState(DONE_ABORTED);
                                            profile.th.subThread();
                                            break;
                                        }
                                        else
                                        {
                                            if (profile.strInstall != null)
                                            {
                                                System.out.println(
                                                    "Setting Release File");
                                                device.setState(BUSY_INSTALL);
                                                device.install(profile.strInstall,
                                                    profile.strFilename, null, null);
                                                // A "Temporary" install calls install a second time
                                                // with the same arguments; other values call it
                                                // once.
                                                if (profile.strInstall.equals("Temporary"))
                                                {
                                                    device.install(profile.strInstall,
                                                        profile.strFilename, null, null);
                                                }
                                            }

                                            if (profile.bAbort && profile.bReboot)
                                            {
                                                System.out.println(
                                                    "Abort Rebooting");
                                                device.setState(DONE_ABORTED);
                                                profile.th.subThread();
                                                break;
                                            }
                                            else
                                            {
                                                if (profile.bReboot)
                                                {
                                                    System.out.println(
                                                        "Rebooting the Device");
                                                    device.setState(BUSY_REBOOT);
                                                    // The plain reboot call is used whatever the device
                                                    // family.
                                                    device.reboot();
                                                }

                                                device.setState(DONE_SUCCEED);
                                                succeeded = true;
                                                profile.th.subThread();
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                // Catches failures from every step after login, so a failed load,
                                // enable, install or reboot all end as DONE_FAILED; steps already
                                // done are not undone.
                                device.setState(DONE_FAILED);
                                failed = true;
                                profile.th.subThread();
                            }
                        }
                        else
                        {
                            device.setState(DONE_LOGIN_FAILED);
                            failed = true;
                            profile.th.subThread();
                        }
                    }
                    else
                    {
                        device.setState(DONE_CONNECT_FAILED);
                        failed = true;
                        profile.th.subThread();
                    }
                }

                // Logoff follows every loop outcome, including connect and login failures.
                device.logoff();
            }
            else
            {
                System.out.println("Connecting");
                device.setState(DONE_ABORTED);
                profile.th.subThread();
            }

            device.appendMessage("End: " + device.toString() + "\t" + "(" +
                new Date(System.currentTimeMillis()) + ")");
        }
    }

    // Attributes
    private LicenseCollection licenses = new LicenseCollection();

    transient ThreadHandler th;

    // Public Methods
    public LicenseCollection getLicenses()
    {
        // Returns the field itself, so a caller's changes alter what the threads look up.
        return (licenses);
    }

    public void setLicenses(LicenseCollection licenses)
    {
        // Adds each incoming license that indexOf does not find, keeping the existing order:
        // holding A,B and given B,C leaves A,B,C. The source file is then taken from the incoming
        // collection even if nothing was added, and a null argument throws.
        for (int ctr = 0; ctr < licenses.size(); ctr++)
        {
            if (this.licenses.indexOf(licenses.elementAt(ctr)) == -1)
            {
                this.licenses.addElement(licenses.elementAt(ctr));
            }
        }

        this.licenses.setSourceFile(licenses.getSourceFile());
    }

    public static Object load(String strFilename) throws InvalidFileException
    {
        try
        {
            ReleaseProfile object = null;

            // A read failure and a stored object that is not a ReleaseProfile both become
            // InvalidFileException without the cause.
            object           = (ReleaseProfile) OperationProfile.load(strFilename);

            return (object);
        }
        catch (Exception e)
        {
            throw new InvalidFileException();
        }
    }

    /**
     * th is sized with the full entry count, but an entry whose lookup fails is skipped with a trace,
     * so fewer threads may be added.
     */
    public void start(DataCollection dc)
    {
        // Set before th.start because the threads report to profile.th; it is transient and
        // rebuilt on every call.
        th = new ThreadHandler(tgOperation, this.size());

        for (int i = 0; i < this.size(); i++)
        {
            String strIPAddress = this.elementAt(i).toString();

            try
            {
                Device device = dc.getDeviceByIPAddress(strIPAddress);

                // A lookup or setState failure skips only this entry, which then gets no thread.
                device.setState(IDLE);

                ReleaseThread thread = new ReleaseThread(this, tgOperation,
                        device.toString(), device);

                th.add(thread);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        th.start();
    }

    // Public Methods
    public String toString()
    {
        String install = new String();

        // A null or empty strInstall shows as Enable when bEnable is set and as Upload otherwise;
        // any other value, such as Temporary, is shown as is.
        if (((strInstall == null) || (strInstall.equals(""))) && (bEnable))
        {
            install = "Enable";
        }
        else if (((strInstall == null) || (strInstall.equals(""))) &&
                (!bEnable))
        {
            install = "Upload";
        }
        else
        {
            install = strInstall;
        }

        String reboot = "No";

        if (bReboot)
        {
            reboot = "Yes";
        }

        // UpgradeProfile's own text sits between the filename and the reboot flag, and the license
        // source file is wrapped in double quotes.
        return ("Filename" + "=" + strFilename + " " +
        super.toString() + " " + "Reboot" + "=" +
        reboot + " " + "Install" + "=" + install + " License_File" + "=\"" +
        licenses.getSourceFile() + "\"");
    }
}
