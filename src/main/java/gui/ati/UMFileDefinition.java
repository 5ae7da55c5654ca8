/*
 * Decides whether a firmware or support file name fits a device family, given one family id string
 * per device, where an entry may hold several comma-separated ids. Each isXxxSupported method
 * uppercases the name, picks a rule from its ending (IMG, ROM, HAD, ROS, REZ, PKG, PAZ or HLP) and
 * compares it with the id entry at the index passed in. The REZ check goes through
 * isValidReleaseVersion, which sets the isMaintenance flag and the stored release version that
 * getVersion returns. That version reflects the last REZ name that passed validation and is 0
 * before any has.
 */
package gui.ati;

import com.fenvetec.util.Tokenizer;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Supports file validation.
 */
public class UMFileDefinition{
		private static final int versionLen = 3;
		private static final String delim = "-";
		private static final String dot = ".";

		/**
		 * One entry per device, addressed by the familyIndex argument of every check, so an index
		 * outside the array throws ArrayIndexOutOfBoundsException.
		 */
		private String[] strIds;

		/**
		 * Only isValidReleaseVersion sets this. It is cleared at the start of each call and set
		 * to true only when that call's name is maintenance-style.
		 */
		private boolean isMaintenance = false;

		/**
		 * Supports file validation.
		 * @param strIds The familyIDs of the devices in the group. These
		 * 		will be used to compare their respective supported files.
		 *
		 */
		public UMFileDefinition(String[] strIds){
			this.strIds = strIds;
		}

		public UMFileDefinition(Vector vIds){
			// Copies the vector into a String array; the elements must be Strings, or toArray
			// throws ArrayStoreException.
			String[] strIds = new String [vIds.size()];
			vIds.toArray(strIds);
			this.strIds = strIds;
		}


		/**
		 * Returns <\code>true\code> if the image file is supported, <\code>false\code> otherwise.
		 * @param strFile full path name of image file
		 */
		public boolean isImageSupported(String strFile, int familyIndex){
			strFile = strFile.toUpperCase().trim();
			if(strFile.endsWith("IMG")){
				// An empty id would be found by indexOf in every name, so it is rejected up front.
				if(strIds[familyIndex].length() == 0)return(false);
				try {
					// Characters 7 and 8 of the uppercased path must parse to at least 10. For
					// example, "ABCDEFG12XYZ.IMG" gives "12" and passes if it contains the id. A
					// string shorter than nine characters throws StringIndexOutOfBoundsException
					// to the caller.
					if((strFile.indexOf(strIds[familyIndex].toUpperCase())) < 0 || Integer.parseInt(strFile.substring(7,9)) < 10)
					return(false);
					else
						return(true);
				}
				catch(NumberFormatException ne) {
					// When characters 7 and 8 are not a number, the digits at positions 7, 9 and
					// 11 are joined instead. For example, "ABCDEFG1.2.3.IMG" gives 123, which
					// passes. A non-digit there throws NumberFormatException out of this method.
					if((strFile.indexOf(strIds[familyIndex].toUpperCase())) >= 0 &&
							Integer.parseInt(""+strFile.charAt(7)+strFile.charAt(9)+strFile.charAt(11)) >= 10)  {
						// Of the values that are 10 or more, the literal 114 alone is rejected.
						if(strFile.indexOf(strIds[familyIndex].toUpperCase()) >= 0 &&
								Integer.parseInt(""+strFile.charAt(7)+strFile.charAt(9)+strFile.charAt(11)) == 114)
							return(false);
						else
							return(true);
					}
					else
						return(false);
				}
			}
			else if(strFile.endsWith("ROM")) {
				String delim = ",";
				// Any comma-separated id that appears anywhere in the path is enough. An empty
				// entry yields no tokens and so returns false. Tokens are not trimmed, so a space
				// after a comma stays part of the id.
				StringTokenizer tokenizer = new StringTokenizer(strIds[familyIndex], delim);
				while(tokenizer.hasMoreTokens()) {
					String id = tokenizer.nextToken().toUpperCase();
					if(strFile.indexOf(id) >= 0)
						return(true);
				}
				return(false);
			}
			else if(strFile.endsWith("HAD")) {
				String delim = ",";
				StringTokenizer tokenizer = new StringTokenizer(strIds[familyIndex], delim);
				while(tokenizer.hasMoreTokens()) {
					String id = tokenizer.nextToken().toUpperCase();
					if(strFile.indexOf(id) >= 0)
						return(true);
				}
				return(false);
			}
			else if(strFile.endsWith("ROS")) {
				  if(strIds[familyIndex].length() == 0)return(false);
			      // Takes the whole entry as one id, commas included.
			      if((strFile.indexOf(strIds[familyIndex].toUpperCase())) >= 0)
			    	  return(true);
			      else
			    	  return(false);
			}
			return(false);
		}

		/**
		 * Returns <\code>true\code> if the release file is supported, <\code>false\code> otherwise.
		 * @param strFile full path name of release file
		 */
		public boolean isReleaseSupported(String strFile, int familyIndex){
			int index = 0;
			Tokenizer	t = new Tokenizer();
			strFile  = strFile.toUpperCase();
			if(strFile.trim().endsWith("REZ")){
				 // A name starting with "55" is accepted for the family id "55" before any version
				 // check, so getVersion is not updated in that case.
				 if(strFile.substring(0,2).equals("55") && "55".compareToIgnoreCase(strIds[familyIndex]) == 0)
		        	  return true;
				if(isValidReleaseVersion(strFile)){
					try{
						index = strFile.indexOf(delim);
						String ver = strFile.substring(0,index);
						// A maintenance name keeps three version digits just before the dash. For
						// example, "ABC456-7.REZ" compares "ABC" with the id. When no dash is
						// present, substring(0,-1) throws and the catch falls back to the first
						// two characters.
						if(isMaintenance && strFile.substring(0,strFile.indexOf(delim)-3).compareToIgnoreCase(strIds[familyIndex].toUpperCase()) == 0)
							return(true);
				    }catch(StringIndexOutOfBoundsException e){
						if(isMaintenance && strFile.substring(0,2).compareToIgnoreCase(strIds[familyIndex].toUpperCase()) == 0)
							return(true);
						else
							return(false);
					}
					try {
						// a comma-separated id list maps several families to one release
						if(strIds[familyIndex].indexOf(",")>=0) {
							String[] f = t.tokenize(strIds[familyIndex], "," , false);
							for(int itemp=0; itemp<f.length; itemp++) {
								// For each listed id, either the text before the dash minus its
								// last three characters or the whole text before the dash may
								// match.
								if((strFile.indexOf(delim) >= 3 && (f[itemp].compareToIgnoreCase(strFile.substring(0,strFile.indexOf(delim)-3)))==0) || (f[itemp].compareToIgnoreCase(strFile.substring(0,strFile.indexOf(delim))))==0)
									return(true);
							}
						}
					}catch(StringIndexOutOfBoundsException e){}
					// Ordinary release, for example "ABC-123.REZ": the text before the dash,
					// "ABC", must equal the id.
					if(strFile.substring(0,strFile.indexOf(delim)).compareToIgnoreCase(strIds[familyIndex].toUpperCase()) == 0)
						return(true);
				}
			}else if(strFile.trim().endsWith("PKG"))
			{
				final String releaseDelim = "_";
				final String updateDelim = "-";
				// Drops the extension and then one leading "AT", so "AT86_123-4.PKG" becomes
				// "86_123-4": family "86", release 123, update 4.
				strFile = strFile.replaceAll(".PKG", "");
				if(strFile.startsWith("AT")){
					strFile = strFile.replaceFirst("AT", "");
				}
				try
				{
					// a comma-separated id list maps several families to one release
					if(strIds[familyIndex].indexOf(",")>=0) {
						String[] f = t.tokenize(strIds[familyIndex], "," , false);
						for(int itemp=0; itemp<f.length; itemp++) {
							// With an id list, the first matching id decides the result, and a
							// list with no match returns false without trying the single-id rule
							// below.
							if((strFile.substring(0, strFile.indexOf(releaseDelim))).compareToIgnoreCase(f[itemp]) == 0) {
								String strReleaseId = null;
								try{
									strReleaseId = strFile.substring(strFile.indexOf(releaseDelim) + 1, strFile.indexOf(updateDelim));
								}catch(StringIndexOutOfBoundsException ex){
										// When the first "-" falls before the "_", the substring
										// throws. Names containing "X900" retry with the last "-",
										// so "X900-A_12-3" yields release "12" and update "3".
										if(strFile.indexOf("X900") != -1){
											strReleaseId = strFile.substring(strFile.indexOf(releaseDelim) + 1, strFile.lastIndexOf(updateDelim));
											Integer.parseInt(strReleaseId);
											Integer.parseInt(strFile.substring(strFile.lastIndexOf(updateDelim) + 1));
											return(true);
										}else{
											throw ex;
										}
								}
								// These parses only validate the release and update fields; a
								// non-number throws NumberFormatException, which the outer catch
								// turns into false.
								Integer.parseInt(strReleaseId);
								Integer.parseInt(strFile.substring(strFile.indexOf(updateDelim) + 1));
								return(true);
							}
						}
						return(false);
					}
					if((strFile.substring(0, strFile.indexOf(releaseDelim))).compareToIgnoreCase(strIds[familyIndex]) == 0) {
						String strReleaseId = null;
						try{
							strReleaseId = strFile.substring(strFile.indexOf(releaseDelim) + 1, strFile.indexOf(updateDelim));
						}catch(StringIndexOutOfBoundsException ex){
								if(strFile.indexOf("X900") != -1){
									strReleaseId = strFile.substring(strFile.indexOf(releaseDelim) + 1, strFile.lastIndexOf(updateDelim));
									Integer.parseInt(strReleaseId);
									Integer.parseInt(strFile.substring(strFile.lastIndexOf(updateDelim) + 1));
									return(true);
								}else{
									throw ex;
								}
						}
						Integer.parseInt(strReleaseId);
						Integer.parseInt(strFile.substring(strFile.indexOf(updateDelim) + 1));
						return(true);
					}
					else
						return(false);
				}
				catch(StringIndexOutOfBoundsException siouobe)
				{
					return(false);
				}
				catch(NumberFormatException nfe)
				{
					return(false);
				}
		}
			return(false);
	}


		/**
		 * Returns <\code>true\code> if the patch file is supported, <\code>false\code> otherwise.
		 * @param strFile full path name of patch file
		 */
		public boolean isPatchSupported(String strFile, int familyIndex){
			strFile = strFile.toUpperCase();
			if(strFile.trim().endsWith("PAZ"))
				if(strFile.substring(0,strFile.indexOf(delim)-3).compareToIgnoreCase(strIds[familyIndex]) == 0)
					return(true);
				else
					return(false);
			else
				return(false);
	}

		private boolean isValidReleaseVersion(String strFile){
			// Reset first so that a failed or ordinary name never leaves the flag true from an
			// earlier call; isReleaseSupported reads the flag right after this call returns.
			isMaintenance = false;
			try{
				// Normal form: exactly three characters between the first dash and the first dot,
				// for example "123" in "ABC-123.REZ".
				String strVer = strFile.substring(strFile.indexOf(delim) + 1,strFile.indexOf("."));
				if(strVer.length() != versionLen){
					// Try again in case this is a maintenance release.
					try{
						// Maintenance form: the three characters just before the dash, for example
						// "456" in "ABC456-7.REZ".
						strVer = strFile.substring((strFile.indexOf(delim) - versionLen), strFile.indexOf(delim));
						if (strVer.length() != versionLen)
							return false;
						isMaintenance = true;
					}catch(StringIndexOutOfBoundsException e1){
						try {
							// Reached when the dash sits fewer than three characters from the
							// start. The text after the dash must start with "SB" or "54", and the
							// three characters after those two are taken, so "X-SB123.REZ" yields
							// "123".
							if (!(strVer.startsWith("SB") || strVer.startsWith("54"))) {
								return false;
							}
						String initial = strVer.substring(0,2);
						strVer = strVer.substring(strVer.indexOf(initial)+2,initial.length()+3);
						isMaintenance = true;
						}catch(StringIndexOutOfBoundsException e2){
							return false;
						}
					}
				}
				if(strVer.length() != versionLen) return false;
				// A non-numeric version throws NumberFormatException, which the broad catch below
				// turns into false, leaving the stored version unchanged.
				int num = Integer.parseInt(strVer);
				num = num * 1;
				setVersion(num);
				return(true);
			}catch(Exception nfe){
				return(false);
			}
		}

		private int releaseVersion = 0;
		private void setVersion(int ver){
			releaseVersion = ver;
		}

		/**
		 * @return the version level of a release.
		 */
		public int getVersion(){
			return(releaseVersion);
		}

		/**
		 * Returns <\code>true\code> if the help file is supported, <\code>false\code> otherwise.
		 * @param strFile full path name of help file
		 * */
		public boolean isHelpSupported(String strFile, int familyIndex){
			strFile = strFile.toUpperCase();
			if(strFile.trim().endsWith("HLP")) {
				String delim = ",";
				StringTokenizer tokenizer = new StringTokenizer(strIds[familyIndex], delim);
				while(tokenizer.hasMoreTokens()) {
					String id = tokenizer.nextToken().toUpperCase();
					// Unlike the ROM and HAD rules, the id must be a prefix of the path, not just
					// occur somewhere in it.
					if(strFile.startsWith(id))
						return(true);
				}
				return(false);
			} else
				return(false);
		}

}
