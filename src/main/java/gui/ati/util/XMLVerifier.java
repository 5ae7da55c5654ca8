package gui.ati.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Adds missing quotes around the value of device elements in an XML configuration file.
 */
public class XMLVerifier {
	private static final String device = "<device";   	//this should be the first part of the device entry
	private static final String quote = "\"";			//quote mark
	private static final String less = ">";				//end of the device start tag
	private static final String equal = "=";			//before open quote
	private static final String linefeed = "\r\n";		//line terminator
	
	public static void correctXmlFile(File xmlFile) throws Exception{
		BufferedReader reader = new BufferedReader(new FileReader(xmlFile));
		StringBuffer buffer = new StringBuffer();	

		try {
		while (reader.ready()){
			String str = reader.readLine();
			if (str.trim().startsWith(device) && str.indexOf(equal) >= 0 && str.indexOf(less) > str.indexOf(equal)){
				int equalIndex = str.indexOf(equal);
				int lessIndex = str.indexOf(less);
				// Takes the text between the first = and the first >, e.g. <device id=123> gives
				// 123, which becomes "123".
				String strSerial = str.substring(equalIndex+1, lessIndex);	//the serial number value
				String tmp = strSerial.trim();
				
				if (tmp.startsWith(quote)&&tmp.endsWith(quote)){
					;//quotes are already in place
				} else {
					if (tmp.startsWith(quote)){
						tmp = tmp+quote;
					} else if (tmp.endsWith(quote)){
						tmp = quote + tmp;
					} else {
						tmp = quote+tmp+quote;
					}
				}
				str = str.substring(0, equalIndex+1) + tmp + str.substring(lessIndex);
			}
			// Every line is written back ending in CRLF, whatever its original terminator.
			buffer.append(str+linefeed);	//append line feed
		}
		} finally {
			reader.close();
		}
		
		// The whole file is buffered and the reader closed first, because this writer truncates
		// the same file.
		Writer writer = new Writer(xmlFile, false);
		try {
			writer.write(buffer.toString());
		} finally {
			writer.close();
		}
	}
}
