package com.fenvetec.util;

import com.fenvetec.InvalidFileException;

import gui.ati.FeatureProfilePane;
import gui.ati.PanelOperationOptions;
import gui.ati.ReleaseProfilePane;
import gui.ati.rsc.GenMsgResources;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Utility class for handling license
 */
public class LicenseListUtil {
	/**
	 * Maps release version names to values. It is loaded once when the class initializes, so a
	 * missing bundle fails that initialization.
	 */
	private static final ResourceBundle rscVersions =
			ResourceBundle.getBundle("gui.ati.rsc.versions");
	private static GenMsgResources rscMsg = new GenMsgResources();
	private static String strFeatureXML;
	private static String strReleaseXML;
	private static String strStartXML;
	private static String strEndXML;

	static {
		// The placeholders are substituted with replaceAll in the export methods. They must stay
		// unique within each template. A '$' or '\' in row data is read as a group reference or
		// escape.
		strFeatureXML = new String("	<device serialNumber=\"nnnnnnnnn\">\n" +
				"		<featureName>feature_name</featureName>\n" +
				"		<featurePassword>feature_password</featurePassword>\n" +
				"	</device>\n");

		strReleaseXML = new String("	<device serialNumber=\"nnnnnnnnn\">\n" +
				"		<swFileName>release_filename</swFileName>\n" +
				"		<swVersion>release_version</swVersion>\n" +
				"		<swLicencePassword>licence_password</swLicencePassword>\n" +
				"		<swLicenseType>license_type</swLicenseType>\n" +
				"	</device>\n");

		strStartXML = "<upgradeList>\n";
		strEndXML = "</upgradeList>\n";
	}

	/**
	 * Parses the license file and returns each entry to vector
	 *
	 * @param astrLines lines of the license file
	 *
	 * @param strPattern pattern every line must match
	 * @return <code>Vector</code> of parsed rows
	 *
	 * @throws Exception
	 */
	public static Vector getLicenseList (String[] astrLines, StringBuffer strPattern) throws Exception{
		//local variables
		String[] astrColEntry=null;		//settings
		Vector vRow = null;				//table row
		Vector vRows = new Vector();	//table rows
		String strFirst = null;
		//create pattern
		Pattern pPattern = Pattern.compile(strPattern.toString());
		// One matcher is reused and reset for each line.
		Matcher matcher = pPattern.matcher("");



		for(int i=0; i<astrLines.length; i++) {
			//check xreference file entries
			matcher.reset(astrLines[i].trim());
			// Any line not matching the pattern aborts the whole parse. The error carries the
			// 1-based line number and the trimmed line.
			if(matcher.matches()) {
				astrColEntry = Tokenizer.tokenize (astrLines[i].trim(), " ",false);
				//get base version used from first entry assuming all are the same
				if(i==0) strFirst = astrColEntry[2].trim();
				// Because && binds tighter than ||, a third column containing "Rel" selects this
				// branch whatever the column count.
				if((astrColEntry.length == 5) && (astrColEntry[2].indexOf("rel") != -1) || (astrColEntry[2].indexOf("Rel")!= -1)) {
					try {
						vRow = parseReleaseEntry(astrColEntry, strFirst);

					} catch(MissingResourceException ex) {
						String strError = (rscMsg.getString("err.enablingCommFileInvalid")).
								replaceAll("<lineNumber>", i+1+"");

						throw new Exception(strError);
					} catch (Exception ex) {
						continue;
					}
				} else if(astrColEntry.length == 4) {

					try {
						vRow = parseFeatureEntry(astrColEntry);
					} catch (Exception ex) {
						continue;
					}

				} else if (astrColEntry.length >= 5) {   //license with space in middle of license string
					String[] newastrColEntry = new String[4];
					String[] temp=null;
					temp = Tokenizer.tokenize (astrLines[i].trim(), " ",false);
					for(int y=0;y<=2;y++) {

						if(temp[y].indexOf("\"")>=0) {
							newastrColEntry[y]=temp[y];
							for(int a=y;a<temp.length-1;a++) {
								if(temp[a + 1].indexOf("pass")<0) {
									newastrColEntry[y]=newastrColEntry[y].concat(" "+temp[a+1]);
								} else {
									if(astrColEntry.length>5) {
										newastrColEntry[a-1]=temp[a + 1];
									} else {
										newastrColEntry[a]=temp[a + 1];
									}

								}



							}
						} else {
							newastrColEntry[y]=temp[y];
						}

					}
					if (newastrColEntry.length == 4) {


						try {
							vRow = parseFeatureEntry(newastrColEntry);
						} catch (Exception ex) {
							continue;
						}
					}

				}

				vRows.add(vRow);
			} else {
				String strError = rscMsg.getString("err.enablingCommInvalid").
						replaceAll("<lineNumber>", (i+1) + "");
				strError += astrLines[i].trim();
				throw new Exception(strError);
			}
		}
		return vRows;

	}

	/**
	 * Parse the feature entries in file and returns the chassis ID, feature name and
	 * feature key into vector
	 *
	 * @param astrColEntry <code>String</code> array elements of imported file
	 *
	 * @return <code>Vector</code> of all entries indicated in table form
	 *
	 */
	private static Vector parseFeatureEntry (String[] astrColEntry) throws Exception {
		Vector vRow = new Vector();
		String[] astrToken = null;
		String[] astrFeature = null;

		for (int j = 0; j < astrColEntry.length ; j++) {
			if (j == 0) { //chassis id
				vRow.add(astrColEntry[j]);
			} else if (j == 2) {
				//feature name
				astrToken = Tokenizer.tokenize (astrColEntry[j], "=",false);
				// The quotes are stripped from name="x", e.g. "\"abc\"" yields abc.
				astrFeature = Tokenizer.tokenize (astrToken[1], "\"",false);
				vRow.add(astrFeature[0]);
			} else if (j == 3) {
				//feature key
				astrToken = Tokenizer.tokenize (astrColEntry[j], "=",false);
				// A key with nothing after '=' raises a plain Exception, so the caller skips the
				// line.
				try {
					vRow.add(astrToken[1]);
				} catch (Exception ex) {
					throw new Exception();
				}
			}
		}

		return vRow;
	}

	/**
	 * Parse the release entries in file and returns the chassis ID, minor version, base version
	 * and license string into vector.
	 *
	 * @param astrColEntry <code>String</code> array elements of imported file
	 * @param strFirst <code>String</code> first entry to which all release entries are compared
	 *
	 * @return <code>Vector</code> indicating chassis ID, minor version, base version
	 * and license string
	 *
	 */
	private static Vector parseReleaseEntry (String[] astrColEntry, String strFirst) throws MissingResourceException, Exception {
		String[] astrToken = null;
		Vector vRow = new Vector();

		try {
			for (int j = 0; j < astrColEntry.length ; j++) {
				if (j == 0) { //chassis id
					vRow.add(astrColEntry[j]);
				} else if (j == 2) { //minor version
					// A version differing from the first line's is always rejected. An unknown
					// version raises MissingResourceException (abort), while a known one or
					// rel=any raises a plain Exception (line skipped).
					if(!strFirst.equals(astrColEntry[j]) ) {
						if(!astrColEntry[j].equalsIgnoreCase("rel=any")) {
							try {
								astrToken = Tokenizer.tokenize (astrColEntry[j], "=",false);
								//check if minor version is in resources file
								rscVersions.getString(astrToken[1]);
							} catch (MissingResourceException ex) {
								throw ex;
							}
						}
						throw new Exception();
					} else {
						astrToken = Tokenizer.tokenize (astrColEntry[j], "=",false);

						// "any" yields two empty columns. The row is then chassis ID, version,
						// mapped value, license.
						if(astrToken[1].equalsIgnoreCase("any")) {
							vRow.add("");
							vRow.add("");
						} else {
							vRow.add(astrToken[1]);
							try {
								vRow.add(rscVersions.getString(astrToken[1]));
							} catch (MissingResourceException ex) {
								throw ex;
							}
						}

					}
				} else if (j == 4) {
					//license entry
					astrToken = Tokenizer.tokenize (astrColEntry[j], "=",false);
					vRow.add(astrToken[1]);

				}
			}
		} catch (Exception ex) {
			throw ex;
		}

		return vRow;
	}

	/**
	 * Export the data to file in XML format for Release Upgrade operation
	 *
	 * @param file <code>File</code> object being exported
	 * @param vData <code>Vector</code> of all data
	 * @param strFunction <code>String</code> indicating function being performed
	 *
	 * @throws InvalidFileException
	 */
	private static void exportReleaseXML (File file, Vector vData, String strFunction)
			throws InvalidFileException {
		try {
			String strSerialNumbers = "";
			String str = null;
			String strBaseFname = null;
			Vector strRow = null;
			String strLicenseType = null;

			// Only "REL" gives SPECIFIC. Any other function, e.g. "REL=ANY", gives ANY.
			if (strFunction.equalsIgnoreCase("REL")) {
				//Specific Version
				strLicenseType = "SPECIFIC";
			} else {
				//ANY
				strLicenseType = "ANY";
			}

			for (int ctr = 0; ctr < vData.size(); ctr++) {
				strRow = (Vector)vData.get(ctr);

				if (ctr == 0) {
					// Column 1 of the first row is the base file name. Rows with a different name
					// are left out.
					strBaseFname = (String)strRow.get(1);
				}

				str = strReleaseXML.toString().replaceAll("nnnnnnnnn", Matcher.quoteReplacement((String)strRow.get(0))).
						replaceAll("release_filename", Matcher.quoteReplacement((String)strRow.get(1))).
						replaceAll("release_version", Matcher.quoteReplacement((String)strRow.get(2))).
						replaceAll("licence_password", Matcher.quoteReplacement((String)strRow.get(3))).
						replaceAll("license_type", strLicenseType);

				// only entries with the same file name as the first entry are exported
				if (strBaseFname.equalsIgnoreCase((String)strRow.get(1))) {
					strSerialNumbers += str;
				}
			}

			// writeBytes keeps only the low byte of each char. Any failure here surfaces as
			// InvalidFileException without its cause.
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
			try {
				dos.writeBytes(strStartXML + strSerialNumbers + strEndXML);
			} finally {
				dos.close();
			}
		} catch (Exception e) {
			throw new InvalidFileException();
		}
	}

	/**
	 * Export the data to file in XML format for Feature Upgrade operation
	 *
	 * @param file <code>File</code> object being exported
	 * @param vData <code>Vector</code> of all data
	 *
	 * @throws InvalidFileException
	 */
	private static void exportFeatureXML (File file, Vector vData)
			throws InvalidFileException {
		try {
			String strSerialNumbers = "";
			String str = null;
			Vector vRow = null;

			for (int ctr = 0; ctr < vData.size(); ctr++) {
				vRow = (Vector)vData.get(ctr);

				str = strFeatureXML.toString().replaceAll("nnnnnnnnn", Matcher.quoteReplacement((String)vRow.get(0))).
						replaceAll("feature_name", Matcher.quoteReplacement((String)vRow.get(1))).
						replaceAll("feature_password", Matcher.quoteReplacement((String)vRow.get(2)));
				// Each row must hold serial number, feature name and password in columns 0 to 2.
				strSerialNumbers += str;
			}

			DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
			try {
				dos.writeBytes(strStartXML + strSerialNumbers + strEndXML);
			} finally {
				dos.close();
			}
		} catch (Exception e) {
			throw new InvalidFileException();
		}
	}

	/**
	 * Retrieves the row data into a vector
	 *
	 * @param vRowData <code>Vector</code>
	 */
	private static Vector getRowData(Vector vRowData) {
		// Shallow copy: the list is new, but the rows are shared with the caller.
		Vector vData = new Vector();

		for (int i = 0; i < vRowData.size(); i++) {
			vData.add(vRowData.get(i));
		}

		return vData;
	}


	/**
	 * Summons the respective methods to generate the license list file for Release Upgrade
	 * and or Feature profiles
	 *
	 * @param dialog <code>JDialog</code>
	 * @param fc <code>JFileChooser</code>
	 * @param astrRowData <code>Vector</code> of row data
	 * @param strFunction <code>String</code> indicating function being performed
	 * @param rscMsg <code>GenMsgResources</code> indicating message resources
	 *
	 * @throws InvalidFileException
	 * @throws Exception
	 */
	public static void generateLicListFile(JDialog dialog, JFileChooser fc, Vector astrRowData, String strFunction, GenMsgResources rscMsg)
			throws InvalidFileException, Exception {
		Vector vData = getRowData(astrRowData);

		// Both "REL" and "REL=ANY" take the release path. Anything else is treated as a feature
		// upgrade.
		if (strFunction.equalsIgnoreCase("REL") ||
				strFunction.equalsIgnoreCase("REL=ANY")) {
			//release upgrade operation
			exportReleaseXML(fc.getSelectedFile(), vData, strFunction);

			// The file is already written before this prompt, so it stays on disk even if the user
			// answers No.
			int iAns = JOptionPane.showConfirmDialog(dialog,
					rscMsg.getString("msg.performRelOperation"), "Release Upgrade", JOptionPane.YES_NO_OPTION);

			if (iAns == JOptionPane.YES_OPTION) {
				dialog.dispose();
				PanelOperationOptions.getInstance().showOperationProfilePane(0);
				ReleaseProfilePane.getInstance().getLicenseFile(fc.getSelectedFile().toString());
			} else {
				dialog.dispose();
			}
		} else {
			//feature upgrade operation
			exportFeatureXML(fc.getSelectedFile(), vData);

			int iAns = JOptionPane.showConfirmDialog(dialog,
					rscMsg.getString("msg.performFeatOperation"),  "Enable Feature", JOptionPane.YES_NO_OPTION);

			if (iAns == JOptionPane.YES_OPTION) {
				dialog.dispose();
				PanelOperationOptions.getInstance().showOperationProfilePane(7);
				FeatureProfilePane.getInstance().getLicenseFile(fc.getSelectedFile().toString());
			} else {
				dialog.dispose();
			}

		}
	}
}
