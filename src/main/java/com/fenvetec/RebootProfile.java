/*
 * Reboots a list of devices in parallel, one thread per device. The profile's entries are IP
 * address strings; start resolves each through a DataCollection, builds a RebootThread, adds it to
 * a ThreadHandler and then starts the handler. Each thread connects, logs in, picks a reboot
 * routine from the device family and sets a final state, reporting to the shared th. The inherited
 * bAbort flag, shared by all threads, is read before connecting and again after login.
 */
package com.fenvetec;

import java.util.Date;

public class RebootProfile extends OperationProfile
    implements OperationStatus
{
    // Inner Classes
    public static class RebootThread extends Thread
    {
        private Device             device;
        private final RebootProfile profile;

        RebootThread(final RebootProfile profile, final ThreadGroup group,
            final String threadName, final Device device)
        {
            super(group, threadName);
            this.profile    = profile;
            this.device     = device;
        }

        /**
         * One pass per device, with no retry. State 11 marks an abort, 8 an exception, 9 a failed
         * connect and 10 a failed login. Every ending reports once to th.subThread.
         */
        public void run()
        {
            // The old messages are cleared and the start time stamped before anything can fail, so
            // the Start line is always logged.
            device.clearMessage();
            device.setState(IDLE);
            device.setDateLastProfileStarted(new Date(
                System.currentTimeMillis()));
            device.appendMessage("Start: " + device.toString() + "\t" + "(" +
                device.getDateLastProfileStarted() + ")");

            // Read once; it chooses l2Login over login, skips setSystemInformation, and picks
            // l2Reboot over reboot for families not matched below.
            boolean isLayer2Family = device.l2Family();

            if (!profile.bAbort)
            {
                device.setState(BUSY_CONNECT);
                if (device.connect())
                {
                    device.setState(BUSY_LOGIN);
                        
                    boolean isLogin = false;
                        
                    if (isLayer2Family)
                    {
                        isLogin = device.l2Login();
                    }
                    else
                    {
                        isLogin = device.login();
                    }
                    
                    if (isLogin)
                    {
                        try
                        {
                            if (!isLayer2Family)
                            {
                                // An exception here lands in the catch and ends as DONE_FAILED.
                                device.setSystemInformation();
                            }
                                
                            // A stop requested during connect or login still prevents the reboot;
                            // the session is logged off afterwards.
                            if (!profile.bAbort)
                            {
                                device.setState(BUSY_REBOOT);
                                    
                                // Tags are tested in this order with indexOf > 0, so a tag counts
                                // only if it appears after the first character: a family of
                                // "AT-8000S" takes l2Reboot8000S, while a family equal to "8000S"
                                // falls to the last branch. The 9000 and 8POE tags share
                                // reboot9000 for layer-2 and other devices alike.
                                if (device.getFamily().indexOf("8000S") > 0)
                                {
                                    device.l2Reboot8000S();
                                }
                                else if (device.getFamily().indexOf("8300") > 0)
                                {
                                    device.l2Reboot8300();
                                }
                                else if (device.getFamily().indexOf("9410") > 0)
                                {
                                    device.l2Reboot9410();
                                }
                                else if (device.getFamily().indexOf("9700") > 0)
                                {
                                    device.l2Reboot9700();
                                }                                        
                                else if (   device.getFamily().indexOf("9000") > 0 || 
                                            device.getFamily().indexOf("8POE") > 0)
                                {
                                    device.reboot9000();
                                }                                        
                                else 
                                {
                                    // Families with no tag use the routine that matches
                                    // isLayer2Family.
                                    if (isLayer2Family)
                                    {
                                        device.l2Reboot();
                                    }
                                    else
                                    {
                                        device.reboot();
                                    }
                                }
                                    
                                // Set only if the chosen reboot call returned without throwing.
                                device.setState(DONE_SUCCEED);
                                profile.th.subThread();
                            }
                            else
                            {
                                device.setState(DONE_ABORTED);
                                profile.th.subThread();
                            }
                        }
                        catch (Exception e)
                        {
                            device.setState(DONE_FAILED);
                            profile.th.subThread();
                        }
                            
                        // Reached after success, abort or exception, so any logged-in session is
                        // closed; connect and login failures skip logoff.
                        device.logoff();
                    }
                    else
                    {
                        device.setState(DONE_LOGIN_FAILED);
                        profile.th.subThread();
                    }
                }
                else
                {
                    device.setState(DONE_CONNECT_FAILED);
                    profile.th.subThread();
                }
            }
            else
            {
                device.setState(DONE_ABORTED);
                profile.th.subThread();
            }

            // Logged on every path, including an abort seen before connecting.
            device.appendMessage("End: " + device.toString() + "\t" + "(" +
                new Date(System.currentTimeMillis()) + ")");
        }
    }

    // Attributes
    transient ThreadHandler th;

    /**
     * An unreadable file and a stored object that is not a RebootProfile, which fails the cast,
     * both become InvalidFileException; the original cause is not kept.
     */
    public static Object load(String strFilename) throws InvalidFileException
    {
        try
        {
            RebootProfile object = null;

            object = (RebootProfile) OperationProfile.load(strFilename);

            return (object);
        }
        catch (Exception e)
        {
            throw new InvalidFileException();
        }
    }

    /**
     * th is sized with the full entry count, but an entry whose lookup fails is skipped with a trace,
     * so fewer threads may be added. Each entry's toString is used as the IP address.
     */
    public void start(DataCollection dc)
    {
        // Replaced on every call and set before th.start, because each thread reports to
        // profile.th; being transient, it is not saved with the profile.
        th = new ThreadHandler(tgOperation, this.size());

        for (int i = 0; i < this.size(); i++)
        {
            String strIPAddress = this.elementAt(i).toString();

            try
            {
                // The lookup uses the entry's text; a failure here or in setState skips only this
                // entry.
                Device device = dc.getDeviceByIPAddress(strIPAddress);

                device.setState(IDLE);

                // Each thread joins the inherited tgOperation group and is named after its device.
                RebootThread thread = new RebootThread(this, tgOperation,
                        device.toString(), device);

                th.add(thread);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Threads are handed to th first, and th.start runs only after the whole list is
        // processed.
        th.start();
    }

    // Public Methods
    public String toString()
    {
        // RebootProfile keeps no settings of its own beyond th, and its description is the empty
        // string.
        return ("");
    }
}
