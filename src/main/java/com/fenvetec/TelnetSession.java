/*
 * Runs a telnet login and command exchange on the TelnetWrapper base, with its own protocol
 * handler that reports a vt320 terminal of 80 by 25 and writes encoded bytes to the inherited out
 * stream. Each send variant can add a newline, passes the bytes through handler.transpose, and
 * then either waits for a prompt with waitfor or returns at once. login and isL2Login set a 60
 * second read timeout, match the first prompt against known strings and answer with user and
 * password; isL2Login maps its failures to localized messages.
 */
package com.fenvetec;

import de.mud.telnet.TelnetProtocolHandler;
import de.mud.telnet.TelnetWrapper;

import gui.ati.rsc.GenMsgResources;

import java.awt.Dimension;
import java.io.IOException;
import java.net.SocketException;

public class TelnetSession extends TelnetWrapper {
	protected TelnetProtocolHandler handler;
	private static final GenMsgResources rscMsg = new GenMsgResources();
	
	public TelnetSession() {
		super();	

		// this handler hides the one declared in TelnetWrapper
		try {
			// The terminal type and window size are what the remote side is told during telnet
			// option negotiation; local echo requests are ignored.
			handler = new TelnetProtocolHandler() {
				public String getTerminalType() {
					return "vt320";
				}
				public Dimension getWindowSize() {
					return new Dimension(80, 25);
				}
				public void setLocalEcho(boolean echo) {
					/* EMPTY */
				}
				public void write(byte[] b) throws IOException {
					out.write(b);
				}

	            public void notifyEndOfRecord() {}
			};
		} catch (Throwable thrown) {
			// the handler's constructor may throw checked exceptions this constructor does not declare
			throw rethrow(thrown);
		}
	}
	
	public String send(String cmd, String prompt, boolean hasEnterKey)
	throws IOException {
		if(hasEnterKey)
			cmd += "\n";
		// getBytes uses the platform default charset; transpose applies telnet encoding and writes
		// through the handler's write.
		byte[] arr = cmd.getBytes();
		handler.transpose(arr);
		return waitfor(prompt);
	}
	
	public String send(String cmd, String[] prompt, boolean hasEnterKey)
	throws IOException {
		if(hasEnterKey)
			cmd += "\n";
		byte[] arr = cmd.getBytes();
		handler.transpose(arr);
		return waitfor(prompt);
	}
	
	/**
	 * Nothing is read back, and the result is always null.
	 */
	public String send(final String cmd, final boolean hasEnterKey) throws IOException {
		String command;
		
		if(hasEnterKey)
			command = cmd + "\n";
		else
			command = cmd;
			
		byte[] arr = command.getBytes();
		handler.transpose(arr);
	
		return null;
	}
	
	/**
	 * The value is in milliseconds on the socket, so later reads give up after that long instead
	 * of blocking.
	 */
	public void setTimeout(int timeout) throws SocketException {
		socket.setSoTimeout(timeout);
	}	

	public void login(String[] userPrompt, String user, String pswdPrompt, String pswd) throws Exception {
            try {
                setTimeout(60000);			
                String loginPrompt = waitfor(userPrompt);
	
                // If the first prompt seen is not userPrompt[0], the user name is skipped and only
                // the password is sent.
                if(loginPrompt.indexOf(userPrompt[0])>=0) {
                    send(user.trim());
                    waitfor(pswdPrompt.trim());
                }
		send(pswd);
                
            } catch (Exception eX) {
                // Any failure, including a timeout, disconnects and is reported with the
                // already-logged-in message.
                disconnect();
                throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
            }
		
	}
  
    public boolean isL2Login(String[] userPrompt, String user, String pswdPrompt, String pswd) throws Exception {
        try {

            setTimeout(60000);
            String loginPrompt = waitfor(userPrompt);
                
            // If Connection Refused by Layer2 Switch
            if(loginPrompt == null)
            {
                throw new TelnetServerException();
            }
            // If the L2 device has already been login
            else if (loginPrompt.indexOf(userPrompt[2]) >= 0) // Return false
            {
                disconnect();
                return false;
            }
            else if(loginPrompt.indexOf(userPrompt[0]) >= 0) 
            {
                send(user.trim());
                
                String result = waitfor(pswdPrompt.trim());
                send(pswd);
   
                // A second login follows when the text before the password prompt contains dumb,
                // or contains vt320 after its first character; a reply of "Terminal type vt320"
                // triggers it.
                if(((result.indexOf("dumb")<0) && (result.indexOf("vt320")<=0))){
                        return true;
                }
                else // terminal type text in the reply: log in a second time
                {
                    waitfor("\n");
                    send(user.trim());
                    waitfor(pswdPrompt);
                    send(pswd);
                    return true;
                }   
            }
            else if(loginPrompt.indexOf(userPrompt[3]) >= 0) { 
                send(user.trim());
                waitfor("PassWord:");
            }
            else if(loginPrompt.indexOf(userPrompt[4]) >= 0) { 
                send(user.trim());
                waitfor(pswdPrompt.trim());
            }

            // Shared tail for the [3] and [4] prompts. When no known prompt matched, the password
            // is sent without a user name.
            send(pswd);

            return true;
        }
        catch (TelnetServerException tse) 
        {
            // Rethrown as is, so it escapes the general handler below.
            throw tse;
        }
        catch (Exception eX)
        {   
            // A newline is sent and one line read before disconnecting. An empty line gives the
            // already-logged-in message, while no reply or any other text gives
            // device-not-supported. Index errors from a userPrompt with fewer than five entries
            // also end here.
            send("\n");
            
            String otherPrompt = waitfor("\n");
            
            disconnect();

            if(otherPrompt == null)
                throw new Exception(rscMsg.getString("err.deviceNotSupported"));
            else if(otherPrompt.length()==0)
                throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
            else
                throw new Exception(rscMsg.getString("err.deviceNotSupported"));
        }    
    }  

    /**
     * Throws any Throwable without declaring it, because the cast to the erased T is unchecked.
     * The RuntimeException return type lets callers write throw rethrow(x), and the method never
     * returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
