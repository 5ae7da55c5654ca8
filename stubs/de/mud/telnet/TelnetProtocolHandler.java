// Stand-in for the de.mud.telnet protocol handler; written for this project from its callers.
package de.mud.telnet;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Telnet option negotiation and output encoding. Subclasses say where bytes go (write) and what
 * terminal to announce. Incoming data passes through filter, which answers the peer's IAC commands
 * and leaves only plain text.
 */
public abstract class TelnetProtocolHandler {
	private static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250,
			SE = 240, EOR = 239;
	private static final int OPT_ECHO = 1, OPT_SGA = 3, OPT_TTYPE = 24, OPT_NAWS = 31;
	private static final int TTYPE_IS = 0, TTYPE_SEND = 1;

	// receive states
	private static final int DATA = 0, CR = 1, CMD = 2, OPT = 3, SUB = 4, SUB_IAC = 5;

	private int state = DATA;
	private int verb;
	private final ByteArrayOutputStream sub = new ByteArrayOutputStream();
	// options currently agreed: ours (we WILL) and the peer's (it WILLs)
	private final boolean[] local = new boolean[256];
	private final boolean[] remote = new boolean[256];

	public TelnetProtocolHandler() {
	}

	public abstract String getTerminalType();

	public abstract Dimension getWindowSize();

	public abstract void setLocalEcho(boolean echo);

	public abstract void write(byte[] b) throws IOException;

	public abstract void notifyEndOfRecord();

	/**
	 * Encodes b for the wire and writes it at once: newline becomes CR LF, CR becomes CR NUL and
	 * 0xFF is doubled.
	 */
	public void transpose(byte[] b) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream(b.length + 8);
		for (byte x : b) {
			switch (x & 0xff) {
			case '\n':
				o.write('\r');
				o.write('\n');
				break;
			case '\r':
				o.write('\r');
				o.write(0);
				break;
			case IAC:
				o.write(IAC);
				o.write(IAC);
				break;
			default:
				o.write(x);
			}
		}
		write(o.toByteArray());
	}

	/**
	 * Handles the first n received bytes of b in place: commands are answered and removed, CR NUL
	 * becomes CR. Returns the number of plain bytes left at the start of b.
	 */
	int filter(byte[] b, int n) throws IOException {
		int k = 0;
		for (int i = 0; i < n; i++) {
			int c = b[i] & 0xff;
			switch (state) {
			case CR:
				state = DATA;
				if (c == 0)
					break;
				// fall through: any other byte after CR is data or a command
			case DATA:
				if (c == IAC) {
					state = CMD;
				} else {
					b[k++] = (byte) c;
					if (c == '\r')
						state = CR;
				}
				break;
			case CMD:
				if (c == IAC) {
					b[k++] = (byte) IAC;
					state = DATA;
				} else if (c >= WILL && c <= DONT) {
					verb = c;
					state = OPT;
				} else if (c == SB) {
					sub.reset();
					state = SUB;
				} else {
					if (c == EOR)
						notifyEndOfRecord();
					state = DATA;
				}
				break;
			case OPT:
				option(verb, c);
				state = DATA;
				break;
			case SUB:
				if (c == IAC)
					state = SUB_IAC;
				else
					sub.write(c);
				break;
			case SUB_IAC:
				if (c == SE) {
					subnegotiation(sub.toByteArray());
					state = DATA;
				} else {
					sub.write(c); // IAC IAC inside a subnegotiation
					state = SUB;
				}
				break;
			}
		}
		return k;
	}

	private void option(int verb, int opt) throws IOException {
		switch (verb) {
		case DO:
			if (opt == OPT_TTYPE || opt == OPT_NAWS) {
				if (!local[opt]) {
					local[opt] = true;
					send(WILL, opt);
				}
				if (opt == OPT_NAWS)
					sendWindowSize();
			} else {
				send(WONT, opt);
			}
			break;
		case DONT:
			if (local[opt]) {
				local[opt] = false;
				send(WONT, opt);
			}
			break;
		case WILL:
			if (opt == OPT_ECHO || opt == OPT_SGA) {
				if (!remote[opt]) {
					remote[opt] = true;
					send(DO, opt);
				}
				if (opt == OPT_ECHO)
					setLocalEcho(false);
			} else {
				send(DONT, opt);
			}
			break;
		case WONT:
			if (remote[opt]) {
				remote[opt] = false;
				send(DONT, opt);
			}
			if (opt == OPT_ECHO)
				setLocalEcho(true);
			break;
		}
	}

	private void subnegotiation(byte[] s) throws IOException {
		if (s.length >= 2 && (s[0] & 0xff) == OPT_TTYPE && s[1] == TTYPE_SEND) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(IAC);
			o.write(SB);
			o.write(OPT_TTYPE);
			o.write(TTYPE_IS);
			byte[] name = getTerminalType().getBytes("US-ASCII");
			o.write(name, 0, name.length);
			o.write(IAC);
			o.write(SE);
			write(o.toByteArray());
		}
	}

	private void sendWindowSize() throws IOException {
		Dimension d = getWindowSize();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(IAC);
		o.write(SB);
		o.write(OPT_NAWS);
		for (int v : new int[] { d.width >> 8, d.width, d.height >> 8, d.height }) {
			o.write(v & 0xff);
			if ((v & 0xff) == IAC)
				o.write(IAC);
		}
		o.write(IAC);
		o.write(SE);
		write(o.toByteArray());
	}

	private void send(int verb, int opt) throws IOException {
		write(new byte[] { (byte) IAC, (byte) verb, (byte) opt });
	}
}
