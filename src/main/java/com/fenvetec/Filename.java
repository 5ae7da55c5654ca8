/*
 * Gives implementing classes shared path constants, each ending in the platform file separator,
 * plus one parser built for the support settings file.
 */
package com.fenvetec;

import com.fenvetec.util.INIParser;

/**
 * The <code>Filename</code> interface defines name of file to load.
 */
public interface Filename {
	String DATA_PATH = new StringBuffer().append(UpgradeManagerDirectory.getAbsoluteFolderName("data")).append(System.getProperty("file.separator")).toString();
	String SUPPORT_PATH = new StringBuffer().append(UpgradeManagerDirectory.getAbsoluteFolderName("support")).append(System.getProperty("file.separator")).toString();
	String EXT = ".grp";
	/**
	 * Declared after SUPPORT_PATH, which it needs already set.
	 */
	String INI_PATH = new StringBuffer().append(SUPPORT_PATH).append("support.ini").toString();
	INIParser INIParser  = new INIParser(INI_PATH);
}
