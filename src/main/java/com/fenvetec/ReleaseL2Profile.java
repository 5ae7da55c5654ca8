/*
 * Pushes a release file by TFTP to a list of layer-2 devices, one thread per device. start
 * resolves each entry's IP text through a DataCollection, wraps the Device in a ReleaseL2Thread,
 * adds it to a ThreadHandler and starts the handler. Each thread connects, runs l2Login, shows
 * system information for some families, then loads the file with a family-specific routine. That
 * routine takes strFilename, strServer, strBootFilename and strDestinationFilename from the
 * profile. The shared bAbort flag is read before connecting and after show-system, and each
 * outcome sets a DONE_ state and reports to th.
 */
package com.fenvetec;

import java.util.Date;

public class ReleaseL2Profile extends UpgradeProfile
    implements OperationStatus
{
    // Inner Classes
    public static class ReleaseL2Thread extends Thread
    {
        private Device device;
        private final ReleaseL2Profile profile;

        ReleaseL2Thread(final ReleaseL2Profile profile,
            final ThreadGroup group, final String threadName, final Device device)
        {
            super(group, threadName);
            this.profile    = profile;
            this.device     = device;
        }
        
        public void run()
        {
            // These flags end the loop. Every branch below sets one of them or breaks, so the body
            // runs once and a failed device is not retried.
            boolean succeeded   = false;
            boolean failed      = false;

            // The reset and the start stamp come before the abort check, so even an aborted device
            // shows a fresh Start line.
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

                        // The layer-2 login is always used; there is no fallback to login.
                        if (device.l2Login())
                        {
                            try
                            {                            
                                // The tests use indexOf >= 0 and run in this order. A family whose
                                // only tag is 8000S or a plain 8000 matches no branch and skips
                                // show-system.
                                if (device.getFamily().indexOf("8300") >= 0)
                                {
                                    device.l2ShowSystem8300();
                                }
                                else if (device.getFamily().indexOf("9410") >= 0)
                                {
                                    device.l2ShowSystem9410();
                                }
                                else if (device.getFamily().indexOf("9700") >= 0)
                                {
                                    device.l2ShowSystem9700();
                                }                                
                                else if (device.getFamily().indexOf("9000") >= 0)
                                {
                                    device.l2ShowSystem9000();
                                }
                                else if (device.getFamily().indexOf("8000/8POE") >= 0)
                                {
                                    device.l2ShowSystem8POE();
                                }

                                // Abort is checked after show-system, so a stop request made
                                // during login still prevents the load.
                                if (!profile.bAbort)
                                {
                                    device.setState(BUSY_LOAD);
                                    
                                    // Order matters because 8000S and 8000/8POE both contain 8000.
                                    // For example, "AT-8000S/24" matches 8000S first,
                                    // "AT-8000/8POE" gets l2Load8POE, and only the remaining 8000
                                    // families reach l2Load8000. Only the 8000S routine receives
                                    // strBootFilename, and only the fallback l2Load receives
                                    // strDestinationFilename; the others get false as their third
                                    // argument.
                                    if (device.getFamily().indexOf("8000S") >= 0)
                                    {
                                        device.l2Load8000S(profile.strFilename,
                                            profile.strServer, profile.strBootFilename);
                                    }
                                    else if (device.getFamily().indexOf("8000/8POE") >= 0)
                                    {
                                        device.l2Load8POE(profile.strFilename,
                                            profile.strServer, false);        
                                    }
                                    else if (device.getFamily().indexOf("8000") >= 0)
                                    {
                                        device.l2Load8000(profile.strFilename,
                                            profile.strServer, false);        
                                    }                               
                                    else if (device.getFamily().indexOf("8300") >= 0)
                                    {
                                        device.l2Load8300(profile.strFilename,
                                            profile.strServer, false);        
                                    }
                                    else if (device.getFamily().indexOf("9410") >= 0)
                                    {
                                        device.l2Load9410(profile.strFilename,
                                            profile.strServer, false);        
                                    }
                                    else if (device.getFamily().indexOf("9700") >= 0)
                                    {
                                        device.l2Load9700(profile.strFilename,
                                            profile.strServer, false);        
                                    }
                                    else if (device.getFamily().indexOf("9000") >= 0)
                                    {
                                        device.l2Load9000(profile.strFilename,
                                            profile.strServer, false);        
                                    }
                                    else 
                                    {
                                        device.l2Load(profile.strFilename,
                                            profile.strServer, profile.strDestinationFilename);
                                    }
                                    
                                    // Reached only if the load call returned without throwing.
                                    device.setState(DONE_SUCCEED);
                                    succeeded = true;
                                    // Success, an exception, an abort and a connect or login
                                    // failure each report once to th.subThread.
                                    profile.th.subThread();
                                }
                                else
                                {
                                    device.setState(DONE_ABORTED);
                                    profile.th.subThread();
                                    // break leaves the loop at once, and logoff below still runs.
                                    break;
                                }
                            }
                            catch (Exception eX)
                            {
                                // This covers exceptions from show-system and from the load; the
                                // device stays logged in until the logoff below.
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

                // Runs after every loop outcome, including connect and login failures, but not
                // when the abort was seen before connecting.
                device.logoff();
            }
            else
            {
                device.setState(DONE_ABORTED);
                profile.th.subThread();
            }

            device.appendMessage("End: " + device.toString() + "\t" + "(" +
                new Date(System.currentTimeMillis()) + ")");
        }
    }

    // Attributes
    transient ThreadHandler th;

    /**
     * A read failure and a stored object that is not a ReleaseL2Profile both become
     * InvalidFileException, and the cause is dropped.
     */
    public static Object load(String strFilename) throws InvalidFileException
    {
        try
        {
            ReleaseL2Profile object = null;

            object           = (ReleaseL2Profile) OperationProfile.load(strFilename);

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

                // Each device is set to IDLE before its thread exists; a lookup or setState
                // failure skips only that entry.
                device.setState(IDLE);

                ReleaseL2Thread thread = new ReleaseL2Thread(this, tgOperation,
                        device.toString(), device);

                th.add(thread);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // th.start is reached only after every entry has been tried.
        th.start();
    }

    // Public Methods
    public String getFilename()
    {
        return (strFilename);
    }

    public String getServer()
    {
        return (strServer);
    }

    public String getDestinationFilename()
    {
        return (strDestinationFilename);
    }

    public String getBootFilename()
    {
        return (strBootFilename);
    }

    public String getProtocol()
    {
        // A constant; no protocol field is consulted.
        return ("TFTP");
    }

    public String toString()
    {
        // The Boot_Filename segment appears only for a non-null, non-empty boot file. With file
        // a.img, boot b.img, server s and destination d, the result is "Filename=a.img
        // Boot_Filename=b.img Server=s Protocol=TFTP Destination=d". Without a boot file, that
        // segment and its trailing space are left out.
        String bootFileName = "";

        if ((strBootFilename != null) && (strBootFilename.length() > 0))
        {
            bootFileName = "Boot_Filename=" + strBootFilename + " ";
        }

        return ("Filename" + "=" + strFilename + " " + bootFileName +
        "Server" + "=" + strServer + " " + "Protocol" + "=" + "TFTP" + " " +
        "Destination" + "=" + strDestinationFilename);
    }
}
