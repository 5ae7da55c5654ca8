/*
 * Signals a refused layer-2 telnet connection and carries the localized message for that error.
 */
package com.fenvetec;

import gui.ati.rsc.GenMsgResources;

public class TelnetServerException extends Exception{

    // Constants	
    private static final GenMsgResources rscMsg = new GenMsgResources();
	public TelnetServerException() {	
            super(rscMsg.getString("error.layer2ConnectionRefused"));
	}
}
