package com.fenvetec.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads an ini file once, at construction. The lines are kept trimmed and in file order, section
 * headers included, and every "key=value" line is also indexed under its section. A missing or
 * unreadable file gives an empty parser.
 */
public class INIParser {

	private Vector lines = new Vector();
	private HashMap values = new HashMap();

	public INIParser(String path) {
		String section = "";
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					lines.addElement(line);
					if (line.startsWith("[") && line.endsWith("]")) {
						section = line.substring(1, line.length() - 1).trim();
					} else if (line.indexOf('=') > 0) {
						values.put(section + "\n" + line.substring(0, line.indexOf('=')).trim(),
								line.substring(line.indexOf('=') + 1).trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException ex) {
			// Keep the lines read so far.
		}
	}

	public Vector getLines() {
		return lines;
	}

	/**
	 * @return the value of key in section, or null if it is not there
	 */
	public String getValue(String section, String key) {
		return (String) values.get(section + "\n" + key);
	}

	/**
	 * @return the value of key in section as a number, or 0 if it is not there
	 */
	public int getValueAsInteger(String section, String key) {
		String value = getValue(section, key);
		return value == null ? 0 : Integer.parseInt(value);
	}
}
