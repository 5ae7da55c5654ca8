/*
 * Reads identifying data from a network device over two channels: a telnet CLI session and SNMP
 * GET requests. Telnet commands need connect() and login() first. The SNMP getters need the
 * three-argument connect, and getSerial can fall back to the CLI, so it may need both. CLI replies
 * are read chunk by chunk until a known Info/Error marker or a text marker appears.
 * setSnmpProperties fills three status flags that their getters return. Most operations check the
 * abort flag first, and failures become Exceptions carrying DeviceExtractorMessages text.
 */
package com.fenvetec;

import com.fenvetec.util.Tokenizer;
import com.ireasoning.protocol.snmp.MibUtil;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpSession;
import com.ireasoning.protocol.snmp.SnmpTarget;
import com.ireasoning.protocol.snmp.SnmpVarBind;

import de.mud.telnet.TelnetWrapper;

import java.io.IOException;
import java.net.SocketException;
import java.util.StringTokenizer;

public class DeviceInfoExtractor implements Command {
	
	/**
	 * Created by connect() and cleared by disconnect(). Every CLI method dereferences it, so
	 * calling one without a live connection fails.
	 */
	private TelnetClient telnetClient;
	/**
	 * Set by the three-argument connect and cleared by disconnect().
	 */
	private SnmpTarget target;
	private String ipAddress = "";
	private SnmpSession session;
	private static String SYSTEM_DESCRIPTION = "1.3.6.1.2.1.1.1.0";
	private static String SYSTEM_OID = "1.3.6.1.2.1.1.2.0";
	/**
	 * Holds the one shared bundle that supplies the text of every Exception this class throws.
	 */
	private static DeviceExtractorMessages msgResource = new DeviceExtractorMessages();
	
	/**
	 * The three flags stay false until setSnmpProperties runs. isSnmpCommunityExist is set inside
	 * getSnmpCommunityInfo.
	 */
	private boolean isSnmpAgentEnabled;
	private boolean isSnmpCommunityExist;
	private boolean isSnmpCommunityEnabled;
	/**
	 * Set only by abort(). No method clears it, so once it is set, every guarded call on this
	 * instance fails with error.aborted.
	 */
	private boolean isAbort;
	
	public DeviceInfoExtractor(String ipAddress) {
		this.ipAddress = ipAddress;
		
	}
	
	/**
	 * An IOException from the socket becomes error.connection. Other exceptions pass through
	 * unchanged. PORT is taken from Command.
	 */
	public void connect() throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		try {
			telnetClient = new TelnetClient(this);
			telnetClient.connect(ipAddress, PORT);
		} catch (IOException ioException) {
			ioException.printStackTrace();
			throw new Exception(msgResource.getString("error.connection"));
		}
	}
	
	/**
	 * Closes whichever of the telnet and SNMP sessions is open, so an SNMP-only session (the
	 * layer-2 paths) is closed too. Other failures, such as a null SNMP session, are swallowed. The
	 * finally block always clears all three references, so both connect overloads must run again
	 * before further use.
	 */
	public void disconnect() {
		try {
			if (telnetClient != null) {
				try {
					telnetClient.disconnect();
				} catch (Exception telnetException) {
				}
			}
			session.close();
		} catch (Exception exception) {	
			
		} finally {			
			telnetClient = null;
			session = null;
			target = null;
		}
	}
	
	/**
	 * The abort check sits outside the try, so error.aborted reaches the caller as-is. Every
	 * failure inside the try disconnects and comes out as either error.privilegeLevel or
	 * error.login.
	 */
	public void login(String loginName, String password) throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		try {
			// Allows two minutes per read while the login exchange runs.
			telnetClient.setTimeout(120000);
			telnetClient.send(loginName);
			telnetClient.waitfor("Password:");
			telnetClient.send(password);
			// Reads up to the run of blank lines after the banner. If "login:" appears in that
			// text, the device asked again, which means the credentials were refused.
			String info = telnetClient.waitfor("\r\n\r\n\r\n");         
			if (info != null && info.indexOf("login:") >= 0) {
				throw new Exception(msgResource.getString("error.login"));
			}
			telnetClient.setPrompt(">");
			// Asks the device for paging off and ">" as its prompt. Every later waitfor(">")
			// depends on this.
			telnetClient.send("set asyn page=off prompt=>");   
			String prompt = telnetClient.waitfor(">");
			if (prompt == null) {
				throw new Exception(msgResource.getString("error.login"));
			}
			
			//Set the timeout to 10 minutes for waiting the prompt.
			telnetClient.setTimeout(600000);

			// The command is sent a second time, and this reply is checked for "Error (" or
			// "Privilege violation". If waitfor returns null, the indexOf call throws, and the
			// catch reports error.login.
			info = telnetClient.send("set asyn page=off prompt=>");
			info = telnetClient.waitfor(">");
			if (info.indexOf("Error (") != -1 || info.indexOf("Privilege violation") != -1) {
				throw new Exception(msgResource.getString("error.privilegeLevel"));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			disconnect();
			// The message is compared by content so that a privilege failure survives the catch.
			// Every other cause, including the error.login thrown above, becomes error.login.
			if (exception.getMessage() != null && exception.getMessage().indexOf(msgResource.getString("error.privilegeLevel")) != -1) {
				throw new Exception(msgResource.getString("error.privilegeLevel"));
			}
			throw new Exception(msgResource.getString("error.login"));
		}
	}
	
	public void logoff() {
		try {
			// Send failures are only printed, so logoff never throws.
			telnetClient.setPrompt(null);
			telnetClient.send("logoff");
		} catch (Exception exception) {
			exception.printStackTrace();
		}	
	}
	
	/**
	 * Sends the command, then keeps reading replies until a marker decides the outcome. Any
	 * failure, including a read timeout or a null reply, becomes error.enableSnmp or
	 * error.disableSnmp depending on isEnabled.
	 */
	public void enableSnmp(boolean isEnabled) throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		try {
			String enableSnmpInfo = new String();
			if (isEnabled) {
				enableSnmpInfo = telnetClient.send("enable snmp");
			} else {
				enableSnmpInfo = telnetClient.send("disable snmp");
			}
			// Each pass checks only the newest chunk, because the variable is reassigned and not
			// appended to. "Error (" fails, and one of the four Info codes ends the loop with
			// success. Any other reply waits for the next prompt.
			while (true) {
				if (enableSnmpInfo.indexOf("Error (") != -1) {
					throw new Exception();
				} else if (enableSnmpInfo.indexOf("Info (") != -1 && 
						(enableSnmpInfo.indexOf("Info (1093003):") > -1 || 
						enableSnmpInfo.indexOf("Info (193003):") > -1 || 
						enableSnmpInfo.indexOf("Info (1059003):") > -1 || 
						enableSnmpInfo.indexOf("Info (159003):") > -1)) {
					break;
				}
				enableSnmpInfo = telnetClient.waitfor(">");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			if (isEnabled) {
				throw new Exception(msgResource.getString("error.enableSnmp"));
			} else {
				throw new Exception(msgResource.getString("error.disableSnmp"));
			}
		}		
	}
	
	public void enableSnmpCommunity(String readCommunity, boolean isEnabled) throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		try {
			String enableSnmpComInfo = new String();
			if (isEnabled) {
				// The community name is placed inside double quotes in the CLI command. A failure
				// of any kind is reported as error.enableSnmpCommunity.
				enableSnmpComInfo = telnetClient.send("enable snmp community=\"<name>\"".replaceFirst("<name>", readCommunity));
			} else {
				enableSnmpComInfo = telnetClient.send("disable snmp community=\"<name>\"".replaceFirst("<name>", readCommunity));
			}
			while (true) {
				if (enableSnmpComInfo.indexOf("Error (") != -1) {
					throw new Exception();
				} else if (enableSnmpComInfo.indexOf("Info (") != -1 && 
						(enableSnmpComInfo.indexOf("Info (1093003):") > -1 || 
						enableSnmpComInfo.indexOf("Info (193003):") > -1 || 
						enableSnmpComInfo.indexOf("Info (1059003):") > -1 || 
						enableSnmpComInfo.indexOf("Info (159003):") > -1)) {
					break;
				}
				enableSnmpComInfo = telnetClient.waitfor(">");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new Exception(msgResource.getString("error.enableSnmpCommunity"));
		}		
	}
	
	/**
	 * The timeout is given in seconds and converted to milliseconds (5 becomes 5000), and retries
	 * is passed through unchanged.
	 */
	public void connect(String snmpReadCommunity, int timeout, int retries) throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		try {
			target = new SnmpTarget(ipAddress, 161);
			target.setReadCommunity(snmpReadCommunity);
			target.setVersion(0);
			session = new SnmpSession(target);
			session.setTimeout(timeout * 1000);
			session.setRetries(retries);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new Exception(msgResource.getString("error.connection"));
		}		
	}
	
	public String getDeviceDescription() throws Exception {
		if (isAbort) {
			 throw new Exception(msgResource.getString("error.aborted"));
		 }
		try {
			// An error status above zero, or any exception, is reported as error.getModel. A
			// missing binding returns "".
			SnmpPdu resultPdu = session.snmpGetRequest(SYSTEM_DESCRIPTION);
			if (resultPdu.getErrorStatus() > 0) {
				throw new Exception(resultPdu.getErrorStatusString());
			}
			SnmpVarBind varBind = resultPdu.getFirstVarBind();
			if (varBind == null) {
				return "";
			}
			// When a MIB is loaded and the value translates, only the part after the last dot is
			// kept, so "a.b.name" returns "name". Otherwise the raw value is returned.
			if (MibUtil.isMibFileLoaded()) {
				String translatedOid = MibUtil.translateOID(varBind.getValue().toString(), true);
				if (translatedOid != null) {
					return translatedOid.substring(translatedOid.lastIndexOf(".") + 1);
				}
			}
			return varBind.getValue().toString();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new Exception(msgResource.getString("error.getModel"));
		}
	}
	
	public String getObjectIdentifier() throws Exception {
		if (isAbort) {
			 throw new Exception(msgResource.getString("error.aborted"));
		 }
		try {
			// Works the same way as getDeviceDescription but reads SYSTEM_OID, and it also reports
			// failures as error.getModel.
			SnmpPdu resultPdu = session.snmpGetRequest(SYSTEM_OID);
			if (resultPdu.getErrorStatus() > 0) {
				throw new Exception(resultPdu.getErrorStatusString());
			}
			SnmpVarBind varBind = resultPdu.getFirstVarBind();
			if (varBind == null) {
				return "";
			}
			if (MibUtil.isMibFileLoaded()) {
				String translatedOid = MibUtil.translateOID(varBind.getValue().toString(), true);
				if (translatedOid != null) {
					return translatedOid.substring(translatedOid.lastIndexOf(".") + 1);
				}
			}
			return varBind.getValue().toString();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new Exception(msgResource.getString("error.getModel"));
		}
	}
	
	public String getSerial() throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		// This call sits outside any try, so SNMP exceptions reach the caller unwrapped. A null
		// binding is checked before the error status.
		SnmpPdu resultPdu = session.snmpGetRequest("arBoardSerialNumber.1");	
		SnmpVarBind varBind = resultPdu.getFirstVarBind();
		if (varBind == null) {
			throw new Exception ("Snmp variable binding is null.");				
		}		
		if (resultPdu.getErrorStatus() > 0) {
			throw new Exception (resultPdu.getErrorStatusString());				
		}
		// If the value contains "valid", the serial is read from the CLI instead, which needs the
		// telnet session to still be open.
		if (varBind.getValue().toString().indexOf("valid") >= 0) {
			return getSerialViaCli().trim();
		}
		return varBind.getValue().toString();		  
	}
	
	public String getSerialViaCli() throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		// The output is uppercased, then cut from the first "BASE" to the end of that line. If
		// "BASE" is missing, indexOf returns -1 and substring throws.
		String strSystemInfo = telnetClient.send("show system").toUpperCase();
		strSystemInfo = strSystemInfo.substring(strSystemInfo.indexOf("BASE"));
		strSystemInfo = strSystemInfo.substring(0, strSystemInfo.indexOf("\n"));
		StringTokenizer tokenizer = new StringTokenizer(strSystemInfo, " ");
		int i = 0;
		String token = "";
		// Keeps the sixth space-separated token, or the last one if the line has fewer. For "BASE
		// A B C D SN1 E" it returns "SN1".
		while (tokenizer.hasMoreTokens()) {
			i++;
			token = tokenizer.nextToken();
			if (i == 6) {
				break;
			}
		}
		if (token.indexOf(" ") >= 0) {
			return token.substring(0, token.indexOf(" ")).trim();
		}
		return token;
	}
	
	private String getSnmpInfo() throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		try {
			// Appends prompt-delimited chunks until "SNMP counters:" appears. Any failure,
			// including a read timeout, becomes BadCommandException.
			StringBuffer showSnmpInfo = new StringBuffer(telnetClient.send("show snmp"));
			while (showSnmpInfo.indexOf("SNMP counters:") < 0) {
				showSnmpInfo.append(telnetClient.waitfor(">"));
			}
			return showSnmpInfo.toString();
		} catch (Exception exception) {
			throw new BadCommandException();
		}	
	}

	private String getSnmpCommunityInfo(String community) throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		try {
			// Appends chunks until a marker decides the outcome. Two error codes mean the
			// community does not exist, and "Open access" means it does. Both cases set
			// isSnmpCommunityExist and return the collected text.
			StringBuffer showSnmpCommunityInfo = new StringBuffer(telnetClient.send("show snmp community=\"<name>\"".replaceAll("<name>", community)));
			while (true) {
				if (showSnmpCommunityInfo.indexOf("Error (3059257):") >= 0 || showSnmpCommunityInfo.indexOf("Error (359257):") >= 0) {
					isSnmpCommunityExist = false;
					break;
				} else if (showSnmpCommunityInfo.indexOf("Error (3059023):") >= 0 || 
						showSnmpCommunityInfo.indexOf("Error (359023):") >= 0 || 
						showSnmpCommunityInfo.indexOf("Error (3059006):") >= 0 ||
						showSnmpCommunityInfo.indexOf("Error (359006):") >= 0) {
					// This Exception is not an IOException, so it passes through the catch to the
					// caller.
					throw new Exception(msgResource.getString("error.snmpCommmunityIsInvalid"));
				} else if (showSnmpCommunityInfo.indexOf("Open access") >= 0)  {
					isSnmpCommunityExist = true;
					break;
				} else {
					showSnmpCommunityInfo.append(telnetClient.waitfor(">"));
				}
			}
			return showSnmpCommunityInfo.toString();
		} catch (IOException ioException) {
			throw new BadCommandException();
		}
	}
	
	/**
	 * Agent status is read first, then community status. In each case a non-negative
	 * Tokenizer.indexOf for the Enabled status line counts as enabled. An IOException is
	 * swallowed, which leaves the flags as they were.
	 */
	public void setSnmpProperties(String community) throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		try {
			String[] snmpInfoLines = Tokenizer.tokenize(getSnmpInfo(), "\r", false);
			isSnmpAgentEnabled = Tokenizer.indexOf(snmpInfoLines, "Status .......................... Enabled") >= 0;
			
			String[] snmpCommunityInfoLines = Tokenizer.tokenize(getSnmpCommunityInfo(community), "\r", false);
			isSnmpCommunityEnabled = Tokenizer.indexOf(snmpCommunityInfoLines, "Status .......................... Enabled") >= 0;
		} catch (IOException ioe) {
			
		}
	}
	
	/**
	 * Same marker loop as enableSnmp. An IOException is passed to the caller, and an "Error (" reply
	 * throws an Exception without a message.
	 */
	public void createSnmpCommunity(String community) throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		try {
			String createSnmpInfo = telnetClient.send("create snmp community=\"<name>\" access=read open=yes".replaceAll("<name>", community));
			while (true) {
				if (createSnmpInfo.indexOf("Error (") != -1) {
					throw new Exception();
				} else if (createSnmpInfo.indexOf("Info (") != -1 && 
						(createSnmpInfo.indexOf("Info (1093003):") > -1 || 
						createSnmpInfo.indexOf("Info (193003):") > -1 || 
						createSnmpInfo.indexOf("Info (1059003):") > -1 || 
						createSnmpInfo.indexOf("Info (159003):") > -1)) {
					break;
				}
				createSnmpInfo = telnetClient.waitfor(">");
			}
		} catch (IOException ioe) {
			// Rethrows the IOException unchanged. Any other Exception also reaches the caller,
			// because there is no other catch.
			throw ioe;
		}
	}
	
	public void destroySnmpCommunity(String community) throws Exception {
		if (isAbort) {
			throw new Exception(msgResource.getString("error.aborted"));
		}
		try {
			// Uses the same marker loop as createSnmpCommunity, and its failures propagate the
			// same way.
			String destroySnmpInfo = telnetClient.send("destroy snmp community=\"<name>\"".replaceAll("<name>", community));
			while(true) {
				if (destroySnmpInfo.indexOf("Error (") != -1) {
					throw new Exception();
				} else if (destroySnmpInfo.indexOf("Info (") != -1 && 
						(destroySnmpInfo.indexOf("Info (1093003):") > -1 || 
						destroySnmpInfo.indexOf("Info (193003):") > -1 || 
						destroySnmpInfo.indexOf("Info (1059003):") > -1 || 
						destroySnmpInfo.indexOf("Info (159003):") > -1)) {
					break;
				}
				destroySnmpInfo = telnetClient.waitfor(">");
			}
		} catch (IOException ioe) {
			throw ioe;
		}
	}
	
	public boolean isSnmpAgentEnabled() {
		return isSnmpAgentEnabled;
	}
	
	public boolean isSnmpCommunityExist() {
		return isSnmpCommunityExist;
	}
	
	public boolean isSnmpCommunityEnabled() {
		return isSnmpCommunityEnabled;
	}
	
	/**
	 * Only sets the flag. An operation already running is not interrupted; the next guarded call
	 * fails.
	 */
	public void abort() {
		isAbort = true;
	}
	
	public boolean isAbort() {
		return isAbort;
	}
	
	/**
	* Get System Information
	* @return String[0] - SysName
	* String[1] - Configuration File
	*/
	public String[] getSysInfo() {
		// Both entries stay null if anything fails, because every exception is printed and the
		// finally block returns the array.
		String[] sysObj = new String[2];
		String ext = "";
		try {
			try{
				String strSystemInfo = telnetClient.send("show system");
				while (true){
					// Appends chunks until "Current configuration" appears.
					if(strSystemInfo.indexOf("Current configuration") != -1 ){
						// Splitting also on ':' and '.' breaks a file name into stem and
						// extension. For example, ": boot.cfg" gives " boot" and "cfg", which
						// becomes "boot.cfg" once the leading space is dropped. The code looks for
						// "cfg" first and then "scp". If neither is found, the index -1 throws and
						// entry 1 stays null.
						String[] arrSystemInfo = Tokenizer.tokenize(strSystemInfo,"\n\r\t:.", false);
						int iConfigFileName  = Tokenizer.indexOf(arrSystemInfo,"cfg");
						ext=".cfg";
						if(iConfigFileName<0){
							iConfigFileName  = Tokenizer.indexOf(arrSystemInfo,"scp");
							ext=".scp";
						}
						sysObj[1] = arrSystemInfo[iConfigFileName-1] + ext;
						if(sysObj[1].startsWith(" ")){
							sysObj[1]=sysObj[1].substring(1);
						}
						String[]  subSystemInfo = Tokenizer.tokenize(strSystemInfo,"\n\r\t", false);
						int iSysName  = Tokenizer.indexOf(subSystemInfo,"SysName");
						// Takes the token after "SysName". If that token is "SysDistName", the
						// name was empty, and a single space is stored.
						sysObj[0]= subSystemInfo[iSysName+1].toString().equals("SysDistName")?" ":subSystemInfo[iSysName+1];
						break;
					}//if
					strSystemInfo +=telnetClient.waitfor(">");
				}//while
			}catch(Exception e){
				e.printStackTrace();
			}
		} finally{
			return sysObj;
		}
	}//getSysInfo
	/** This is just an inner class that allows us to access protected methods in
	 * the originally implemented JTA Telnet class.
	 */
	public static class TelnetClient extends TelnetWrapper {

		private final DeviceInfoExtractor deviceInfoExtractor;
		
		public TelnetClient(DeviceInfoExtractor deviceInfoExtractor) {
			this.deviceInfoExtractor = deviceInfoExtractor;
		}
		
		/**
		 * Sets SO_TIMEOUT on the inherited socket. A blocking read then throws
		 * SocketTimeoutException after that many milliseconds.
		 */
		public void setTimeout(int timeout) throws SocketException {
			socket.setSoTimeout(timeout);
		}
	}

}
