package com.fenvetec.util;

import gui.ati.rsc.GenMsgResources;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for getting range of IP addresses
 * and converting values
 *
 */

public class DeviceDiscoveryUtil {

	/**
	 * This method returns the network prefix length (CIDR) of a subnet mask
	 * @param strBinNetmask  String subnet mask represented in binary
	 * @return String  prefix length, the index of the first zero bit of the subnet mask
	 */public static String convertBinToCdr (String strBinNetmask) {
		int i = strBinNetmask.indexOf("0");
		return (Integer.toString(i));

	}

	/**
	 * This method converts the dot quad string to binary
	 * @param strDqValue  String dot quad value
	 * @return String  binary value of the dot quad string
	 */
	public static String convertDqToBin (String strDqValue) {
		StringBuffer strbBinVal = new StringBuffer();
		String strBin = null;
		StringBuffer strZeros = null;

		String[] strIPTokens = Tokenizer.tokenize (strDqValue, ".", false);

		for (int i = 0; i < strIPTokens.length; i++) {
			// Each octet is left-padded to exactly 8 bits, e.g. "10" becomes "1010" and then
			// "00001010". An octet above 255 yields more than 8 bits, so the replace start goes
			// negative and throws StringIndexOutOfBoundsException.
			strZeros = new StringBuffer("00000000");
			strBin = Integer.toBinaryString(Integer.parseInt(strIPTokens [i]));
			strZeros.replace(8 - strBin.length(), 8, strBin);
			strbBinVal.append(strZeros);
		}
		return strbBinVal.toString();
	}


	/**
	 * This method converts the binary value to dot quad
	 * @param strBinValue  String binary value
	 * @return String  dot quad value of the binary number
	 */
	public static String convertBinToDq (String strBinValue) {

	int iStart = 0, iEnd = 8;
	String strBinOctet = null;
	StringBuffer strbIp = new StringBuffer();

		// Reads exactly four 8-bit groups, so the input needs at least 32 characters. Anything
		// after bit 32 is ignored.
		for (int i = 0; i < 4; i++) {
			strBinOctet = strBinValue.substring(iStart, iEnd);
			iStart += 8;
			iEnd += 8;
			strbIp.append(Integer.parseInt(strBinOctet, 2));
			strbIp.append(".");
		}
		// Drops the trailing dot added after the fourth octet.
		return (strbIp.substring(0, strbIp.length() - 1).toString());
	}

	/**
	 * This method converts the binary number of a netmask to wildcard mask
	 * @param strBinNmask  String netmask in binary
	 * @return String  wildcard mask in binary
	 */
	public static String convertBinNMToWM (String strBinNmask) {

		// The temporary '2' keeps the second replace from turning the new ones back into zeros,
		// e.g. ...1100000000 becomes ...0011111111.
		strBinNmask = strBinNmask.replace('0','2');
		strBinNmask = strBinNmask.replace('1','0');
		strBinNmask = strBinNmask.replace('2','1');
		return (strBinNmask);
	}


	/**
	 * This method gets the network address of the host
	 * by doing a logical and of the ip address(host and subnet portion) and its netmask
	 * @param strBinHost  String binary number of the host address
	 * @param strBinMask  String binary number of the subnet mask
	 * @return String  network address
	 */
	public static String getNetwork (String strBinHost, String strBinMask) {

	StringBuffer strbBaseIp = new StringBuffer();
	String strMask_BIN = null, strHost_BIN = null;
	String strHex = null;
	int iStart = 0, iEnd = 8;

		for (int i = 0; i < 4; i++) {
			strHost_BIN = strBinHost.substring(iStart, iEnd);
			strMask_BIN = strBinMask.substring(iStart, iEnd);
			iStart += 8;
			iEnd += 8;
			strbBaseIp.append(Integer.parseInt(strHost_BIN, 2) & Integer.parseInt(strMask_BIN, 2));
			strbBaseIp.append(".");
		}
		return (strbBaseIp.substring(0, strbBaseIp.length()-1));
	}


	/**
	 * This method checks if the given ip address is within range
	 * @param strIP  String ip address
	 * @param strIP1 String lowest number of range
	 * @param strIP2 String highest number of range
	 * @return boolean true ip address in within range
	 */
	public static boolean isIPInRange (String strIP, String strIP1, String strIP2) {

		String[] astrIP = Tokenizer.tokenize (strIP, ".", false);
		String[] astrIP1 = Tokenizer.tokenize (strIP1, ".", false);
		String[] astrIP2 = Tokenizer.tokenize (strIP2, ".", false);

		for (int i = 0; i<astrIP.length; i++) {
			int iIP = Integer.parseInt(astrIP[i]);
			int iIP1 = Integer.parseInt(astrIP1[i]);
			int iIP2 = Integer.parseInt(astrIP2[i]);
			// A zero octet in the address is skipped and matches any bound. Every other octet is
			// checked against its own bounds separately, not as one 32-bit number.
			if (iIP == 0)
				continue;
			if ((iIP < iIP1)|| (iIP > iIP2))
				return false;
		}
		return true;
	}

	/**
	 * This method returns the range of the ip addresses
	 * @param strIP1  String first ip address
	 * @param strIP2 String last ip address
	 * @return int range between ip addresses
	 */
	public static int getRange (String strIP1, String strIP2) {

		String[] astrIP1 = Tokenizer.tokenize (strIP1, ".", false);
		String[] astrIP2 = Tokenizer.tokenize (strIP2, ".", false);

		int iRange = 1;
		for (int i = 0; i<astrIP1.length; i++) {
			int iIP1 = Integer.parseInt(astrIP1[i]);
			int iIP2 = Integer.parseInt(astrIP2[i]);
			int iTemp = (iIP2-iIP1) + 1;
			if (iTemp == 0) iTemp = 1;
			iRange *= iTemp;
		}
		return iRange;
	}

	/**
	 * This method pads a string
	 * @param strOrig  String original string
	 * @param iLength  int required number of characters
	 * @param strPadString String string to pad
	 * @return String  padded string
	 */
	public static String padString (String strOrig, int iLength, String strPadString) {
		StringBuffer strbOrig = new StringBuffer (strOrig);

		// A target shorter than the original, or negative, returns the original unchanged.
		// strPadString must be non-empty or the loop below never ends. A multi-character pad can
		// overshoot iLength.
		if (iLength < 0 || iLength < strbOrig.length()) return strOrig;
		if (iLength == strbOrig.length())
			return strbOrig.toString();
		do {
			strbOrig = strbOrig.append(strPadString);
		}
		while(strbOrig.length() < iLength);
		return strbOrig.toString();
	}

	/**
	 * This method returns the range of ip addresses for the host and subnet mask
	 * @param str_dqHost  String ip address of the host
	 * @param str_dqBitmask  String subnet mask
	 * @param strStartIP  String first ip address of the range
	 * @param strEndIP  String last ip address of the range
	 * @return Vector  first ip and last ip of the range
	 */
	public static Vector discoverRange(String str_dqHost, String str_dqBitmask,
									   String strStartIP, String strEndIP) throws Exception {
		Vector vRange = new Vector();

		GenMsgResources msgResources = new GenMsgResources();

		//local variables
		String str_binIPAddress, str_binNetmask, str_cdrNetmask,
				str_binWildcard, str_dqWildcard = null, str_dqNetwork, str_binNetwork,
				str_dqFirstIp, str_binFirstIp, str_dqLastIp, str_binLastIp;
		StringBuffer str_Network = new StringBuffer();
		String str_binBcast;

		// A host mask covers a single address, so the start and end are both the host itself.
		if (str_dqBitmask.equals("255.255.255.255")) {
				vRange.add(str_dqHost);
				vRange.add(str_dqHost);
		}
		else {
			//convert format for Bit mask CDR
			str_binIPAddress = convertDqToBin(str_dqHost);
			str_binNetmask = convertDqToBin(str_dqBitmask).toString();
			str_cdrNetmask = convertBinToCdr(str_binNetmask);
			str_binWildcard = convertBinNMToWM(str_binNetmask);
			str_dqWildcard = convertBinToDq(str_binWildcard);

			//first ip in range
			str_dqNetwork = getNetwork(str_binIPAddress, str_binNetmask);
			str_binNetwork = convertDqToBin (str_dqNetwork);
			str_binBcast = padString(str_binIPAddress.
					substring(0, Integer.parseInt(str_cdrNetmask)), 32, "1");

			// get first ip
			str_binFirstIp = padString(str_binNetwork.substring(0, 31), 32, "1");
			str_dqFirstIp = convertBinToDq(str_binFirstIp);

			//get last ip
			str_binLastIp = padString(str_binBcast.substring(0, 31), 32, "0");
			str_dqLastIp = convertBinToDq(str_binLastIp);

			// A blank field or "..." (four empty octets) means the computed bound is used. A
			// supplied address must fall inside the subnet.
			if ((strStartIP.trim().length() == 0) || strStartIP.equals("...")) {
				vRange.add(str_dqFirstIp);
			} else {
				if (!isIPInRange(strStartIP, str_dqFirstIp, str_dqLastIp)) {
					throw new Exception(msgResources.getString("err.ipRangeInvalid"));
				} else {
					vRange.add(strStartIP);
				}
			}

			if ((strEndIP == null) || (strEndIP.trim().length() == 0) || strEndIP.equals("...")) {
				vRange.add(str_dqLastIp);
			} else {
				if (!isIPInRange(strEndIP, str_dqFirstIp, str_dqLastIp)){
					throw new Exception(msgResources.getString("err.ipRangeInvalid"));
				} else {
					vRange.add(strEndIP);
				}
			}

			// The result is always two elements: start, then end. The start may not exceed the end
			// in any octet.
			if (!isValidRange((String)vRange.get(0), (String)vRange.get(1)))
				throw new Exception(msgResources.getString("err.ipRangeInvalid"));
		}



				return vRange;
	}

	/**
	 * This method determines if the range is valid or not
	 * @param strIP1  String first ip in the range of ips
	 * @param strIP2  String last ip in the range of ips
	 * @return boolean true if valid range
	 */
	// first ip cannot be bigger than the last ip of the range
	public static boolean isValidRange (String strIP1, String strIP2) {

		String[] astrIP1 = Tokenizer.tokenize (strIP1, ".", false);
		String[] astrIP2 = Tokenizer.tokenize (strIP2, ".", false);

		for (int i = 0; i<astrIP1.length; i++) {
			int iIP1 = Integer.parseInt(astrIP1[i]);
			int iIP2 = Integer.parseInt(astrIP2[i]);
			if (iIP2 < iIP1) return false;
		}
		return true;
	}


	 /**
     * Checks if the specified string is a valid input for Telnet login accounts field.
     * String is considered valid if each space-separated entry consists of alphanumeric
     * characters in the form login,password (password may be empty).
     * 
     * @param strInput String - the specified string to parse.
     * @return String - the error message to display, if the string specified is not valid.
     */
	public static String isValidTelnetLogin(String strInput) {
		
		GenMsgResources rscMsg = new GenMsgResources();
		// Each space-separated entry is a login of one or more alphanumerics, a comma, and a
		// password of zero or more alphanumerics.
		String strPattern = "[a-zA-Z0-9]+,[a-zA-Z0-9]*";
		Pattern pPattern = Pattern.compile(strPattern);
		Matcher mMatcher = pPattern.matcher("");
		int iFlag = 0;
		
	    //No Logins specified
		if (strInput.trim().length() == 0)
			return rscMsg.getString("err.deviceLoginsEmpty");
		
		// The 128-character limit applies to the trimmed input. Longer input skips the entry
		// checks and is rejected below.
		if (strInput.trim().length() < 129) {
			// Separators
			String[] striCheck = Tokenizer.tokenize(strInput, " ", false);
			// check if Telnet Login is alphanumeric
			for (int iCtr = 0; iCtr < striCheck.length; iCtr++) {
				mMatcher.reset(striCheck[iCtr]);
				if (!mMatcher.matches()) {
					iFlag = -1;
	            }
	        }
			// Check if Login and Passwd is less than 51 char
			for (int iCtr1 = 0; iCtr1 < striCheck.length; iCtr1++) {
				// Login and password are each limited to 50 characters.
				String[] striCheck2 = Tokenizer.tokenize(striCheck[iCtr1], ",", false);
				for (int iCtr2 = 0; iCtr2 < striCheck2.length; iCtr2++) {
					if (striCheck2[iCtr2].length()>50)
						iFlag = -1;
                }
			}
		}
		// Check if inputLogins is more than 128 char
		if (strInput.trim().length() > 128)
			iFlag = -1;
		
		if (iFlag == -1) {
			return rscMsg.getString("err.deviceLoginsInvalid");
		}

		// No message is returned when every check passes.
		return "";
	}
}
