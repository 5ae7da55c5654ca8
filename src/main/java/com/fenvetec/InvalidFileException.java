/*
 * Checked exception thrown when a profile file cannot be loaded.
 */
package com.fenvetec;

public class InvalidFileException extends Exception {

	public InvalidFileException() {
		super();
	}

	public InvalidFileException(String strMessage) {
		super(strMessage);
	}
}
