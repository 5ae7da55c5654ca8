// Stand-in for the de.mud.telnet wrapper; written for this project from its callers.
package de.mud.telnet;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A scripted telnet client over a plain socket: send writes a line, waitfor reads until a pattern
 * appears. Telnet negotiation is answered by this wrapper's own handler, which announces a vt320
 * terminal of 80 by 25.
 */
public class TelnetWrapper {
	protected Socket socket;
	protected OutputStream out;
	protected TelnetProtocolHandler handler;

	private InputStream in;
	private String prompt;

	public TelnetWrapper() {
		handler = new TelnetProtocolHandler() {
			public String getTerminalType() {
				return "vt320";
			}

			public Dimension getWindowSize() {
				return new Dimension(80, 25);
			}

			public void setLocalEcho(boolean echo) {
			}

			public void write(byte[] b) throws IOException {
				out.write(b);
				out.flush();
			}

			public void notifyEndOfRecord() {
			}
		};
	}

	public void connect(String host, int port) throws IOException {
		socket = new Socket(host, port);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	public void disconnect() throws IOException {
		if (socket != null)
			socket.close();
	}

	/** With a null prompt, send returns null right after writing. */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/** Writes cmd and a newline; returns waitfor(prompt) when a prompt is set, else null. */
	public String send(String cmd) throws IOException {
		handler.transpose((cmd + "\n").getBytes());
		return prompt == null ? null : waitfor(prompt);
	}

	public String waitfor(String pattern) throws IOException {
		return waitfor(new String[] { pattern });
	}

	/**
	 * Reads until one of the patterns has appeared in the text read during this call, and returns
	 * all that text. Returns null at end of stream; the socket timeout ends the wait with
	 * SocketTimeoutException.
	 */
	public String waitfor(String[] patterns) throws IOException {
		StringBuilder text = new StringBuilder();
		byte[] buf = new byte[256];
		int searched = 0;
		while (true) {
			for (String p : patterns) {
				if (text.indexOf(p, Math.max(0, searched - p.length())) >= 0)
					return text.toString();
			}
			searched = text.length();
			int n = in.read(buf);
			if (n < 0)
				return null;
			n = handler.filter(buf, n);
			text.append(new String(buf, 0, n, "ISO-8859-1"));
		}
	}
}
