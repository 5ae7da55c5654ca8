package gui.ati.util;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes string to disk
 */
public class Writer {
	private FileOutputStream fos;
		
	public Writer(File file, boolean isAppend) throws Exception {
		try {
			// With isAppend false, an existing file is truncated.
			fos = new FileOutputStream(file, isAppend);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Writes buffer to disk, auto flushes writer buffer
	 * @param str String to be written to disk
	 */
	public void write(String str) throws Exception {
		fos.write(str.getBytes());
		// Flushes on every call so each string reaches the file before returning.
		fos.flush();
	}
	
	/**
	 * close the file writer when done
	 */
	public void close() throws Exception {
		fos.close();
	}
}
