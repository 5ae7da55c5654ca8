/*
 * Runs one discovery attempt for a single IP address on a worker thread. It tries each account
 * from the space-separated login list against each read community until DeviceDAO returns a
 * device, then adds that device to the tree. The result goes into class-wide static lists: added,
 * updated, errors and discovered devices. The finally block counts every finished attempt under
 * the class lock and pushes the count to the progress window. Static state is shared by all
 * instances, so reset and resetSummVectors must be called between discovery runs.
 */
package com.fenvetec.thread;

import com.fenvetec.Device;
import com.fenvetec.util.DeviceDAO;
import com.fenvetec.util.Tokenizer;

import gui.ati.component.JProgressWindow;
import gui.ati.rsc.GenMsgResources;

import java.util.Vector;

public class DeviceDiscoveryThread implements Runnable
{
	
	private static final GenMsgResources rscMsg= new GenMsgResources();
	private DeviceDAO daoDevice = new DeviceDAO();
	
	/**
	 * Shared by every instance: count counts finished attempts and addCount counts successful
	 * ones. Both are incremented under the class lock.
	 */
	private static int count = 0;
	private static int addCount = 0;
	private static Vector vAdded=new Vector();
	private static Vector vUpdated=new Vector();
	private static Vector vError=new Vector();
	private static Vector ipAdds=new Vector();
	
	private int taskNumber;
    protected Done done;
    private static final String TAB = " \t";
    private static final String CR = " \r\n";
    private int iRange;
    
    String strIpAddress = null;
    String strLogin = null;
    int iTimeout = 0;
    int iRetries = 0;
    String strReadCommunity = null;
    
    JProgressWindow window=null;
    
	public DeviceDiscoveryThread(JProgressWindow window,
    		                     String strIpAddress, 
			                     String strLogin, 
			                     int iTimeout,
			                     int iRetries,
			                     String strReadCommunity,
			                     int iRange)
	{
	    this.window=window;
	    this.strIpAddress = strIpAddress;
	    this.strLogin = strLogin;
	    this.iTimeout = iTimeout;
	    this.iRetries = iRetries;
	    this.strReadCommunity = strReadCommunity;
	    this.iRange = iRange;
    }
	
	public void run()
	{
		Device device = null;
	    int iResult = 0;
	    Exception exException = null;
	    
		try
    	{
    		DeviceDAO daoDevice = new DeviceDAO();
    		// Each space-separated login token is an account of the form user,password.
    		String[] strReadComms = Tokenizer.tokenize(strReadCommunity, " ", false);
    		String[] strAccounts = Tokenizer.tokenize(strLogin, " ", false);
    		String[] strAccount = null;
    		String strUser = null;
    		String strPass = null;
    		
    		for(int i = 0; i < strAccounts.length && device == null; i++)
    		{
    			strAccount = Tokenizer.tokenize(strAccounts[i], ",", false);
    			
    			strUser = strAccount[0];
	    		try{
	    		    // An account with no password part splits into a single element, so index 1
	    		    // throws and the password falls back to the empty string.
	    		    strPass = strAccount[1];
	    		}catch(ArrayIndexOutOfBoundsException ex1) { strPass = ""; }
    		
    		    for(int j = 0; j < strReadComms.length; j++)
	    		{
                    try
	    			{
		    		   device = daoDevice.retrieveInfo(strIpAddress, strUser, strPass, iTimeout, iRetries, strReadComms[j]);
	    	        }
		    		catch(Exception ex) 
		    		{
		    			// Keeps the most recent failure so that, if no account/community pair
		    			// yields a device, that exception is rethrown below and recorded in
		    			// vError.
		    			exException = ex;
		    			continue;
		    		}
		    		
		    		// This leaves the community loop, and the account loop stops once device is set.
		    		if(device != null) break;
	    		}
    		}

    		if(device != null)
    		{
    		    iResult = daoDevice.addToTree(device);
    		}
    		else
    		{
    			throw exException;
    		}
    		 
    		// A status of 1 goes to vAdded and 0 goes to vUpdated. Any other status goes to
    		// neither list, but the device still counts in addCount and ipAdds.
    		if(iResult==1)
    		{
    			vAdded.add(device);
    		}
    		else if(iResult==0)
        	{
    			vUpdated.add(device);
        	}
    		synchronized(DeviceDiscoveryThread.class){ addCount++; }
    		ipAdds.add(device);
    	}
    	catch(Exception ex)
    	{
    		// Each error entry is the IP, a tab, the message and two CRLFs.
    		vError.add(strIpAddress + TAB + ex.getMessage() + CR + CR);
    	}finally{
    		synchronized(DeviceDiscoveryThread.class){
    			// Runs on success and failure alike, so progress advances once per address.
    			count++;
    			taskNumber=count;
    		}
    		// Caps the reported step at iRange; with iRange 10, the twelfth completion still shows
    		// 10. A zero is shown as 1.
    		if(taskNumber>=iRange){
    			taskNumber=iRange;
    		}
            window.showProgress(taskNumber==0?1:taskNumber);
    	}
	}

	/**
	 * Clears the counters and ipAdds but not the added, updated and error lists; resetSummVectors
	 * clears those.
	 */
	public void reset()
	{
		addCount = 0;
        count = 0;
        taskNumber=count;
        ipAdds = new Vector();
	}
	
	public int getAddCount()
	{
	    return addCount;
	}
	
	public Vector getIpAdds(){
		return ipAdds;
	}
	
	public static Vector getAdded()
	{
	    return vAdded;
	}
	
	public static Vector getUpdated()
	{
	    return vUpdated;
	}
	
	public static Vector getError()
	{
	    return vError;
	}
	
	public static void resetSummVectors()
	{
		vAdded=new Vector();
		vUpdated=new Vector();
		vError=new Vector();
	}
}
