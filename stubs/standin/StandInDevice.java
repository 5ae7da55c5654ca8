// Stand-in for a network device (a router or a layer-2 switch) on telnet port 23 and SNMP v1 port 161;
// written for this project from its callers (com.fenvetec.Device, DeviceInfoExtractor, L2DeviceInfoExtractor).
package standin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain device that answers the dialogue the project's code sends, keeping its state (files,
 * installs, configuration, features, SNMP settings) for as long as it runs.
 *
 * <pre>java -cp &lt;classpath&gt; standin.StandInDevice &lt;address&gt; router|l2 [login password community]</pre>
 *
 * router: the layer-3 CLI ("login:", "set asyn page=off prompt=&gt;", Info/Error codes) of an
 * AT-AR450S. l2: an AT-8500 family switch (AT-8524M) with a "Login:" prompt and a "#" CLI.
 * Both bind telnet to address:23 and the SNMP GET agent to address:161 only. Defaults: manager,
 * friend, public. From tests: StandInDevice.start(address, kind, ...) and stop().
 */
public class StandInDevice {

	public static final String ROUTER = "router", L2 = "l2";
	/** sysObjectID values; atrouter.mib names them at-AR450S and at-8524M, support.ini maps those to models. */
	static final String ROUTER_OBJECT_ID = "1.3.6.1.4.1.207.1.1.15", L2_OBJECT_ID = "1.3.6.1.4.1.207.1.4.18";
	/** arBoardSerialNumber.1 (atrouter.mib: arBoardEntry 2, row 1). */
	static final String SERIAL_OID = "1.3.6.1.4.1.207.2.1.1.2.1";
	static final String SYS_DESCR_OID = "1.3.6.1.2.1.1.1.0", SYS_OBJECT_ID_OID = "1.3.6.1.2.1.1.2.0";
	static final String STATUS_ENABLED = "Status .......................... Enabled";
	static final String STATUS_DISABLED = "Status .......................... Disabled";
	static final String OK = "Info (1034003): Operation successful.";
	static final String DASHES = "--------------------------------------------------------------------------------";
	static final String L2_MODEL = "AT-8524M", L2_PROMPT = "Manager# ";

	final String address, kind, login, password;
	private final ServerSocket server;
	private final SnmpAgent snmp;
	private final List<Socket> sockets = new CopyOnWriteArrayList<>();

	// device state, guarded by this
	final Map<String, String[]> files = new TreeMap<>(); // name -> {device, size, created}
	final String[][] install = { { "-", "-", "-" }, { "-", "-", "-" }, { "EPROM", "-", "-" } }; // Temporary, Preferred, Default
	final String[] current = new String[3];
	String currentFrom = "Preferred", config, help, sysName, serial;
	final List<String> history = new ArrayList<>();
	final Set<String> enabledReleases = new TreeSet<>(), features = new TreeSet<>();
	boolean guiEnabled = true, snmpEnabled = true;
	final Map<String, Boolean> communities = new LinkedHashMap<>();

	private StandInDevice(String address, String kind, String login, String password, String community) throws IOException {
		if (!ROUTER.equals(kind) && !L2.equals(kind))
			throw new IllegalArgumentException("kind must be router or l2: " + kind);
		this.address = address;
		this.kind = kind;
		this.login = login;
		this.password = password;
		byte[] a = InetAddress.getByName(address).getAddress();
		serial = String.format("SI%08d", (a[2] & 0xff) * 256 + (a[3] & 0xff));
		communities.put(community, true);
		if (ROUTER.equals(kind)) {
			sysName = "router-" + (a[3] & 0xff);
			store("54-100.rez", "flash");
			store("boot.cfg", "flash");
			store("help.hlp", "flash");
			install[1][0] = "54-100.rez";
			enabledReleases.add("54-100.rez");
			config = "boot.cfg";
			help = "help.hlp";
		} else {
			sysName = "l2-" + (a[3] & 0xff);
			store("l2-100.img", "flash");
			install[1][0] = "l2-100.img";
		}
		System.arraycopy(install[1], 0, current, 0, 3);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, 23));
		try {
			snmp = new SnmpAgent(this);
		} catch (IOException e) {
			server.close();
			throw e;
		}
		Thread t = new Thread(this::accept, "standin-" + address);
		t.setDaemon(true);
		t.start();
	}

	public static StandInDevice start(String address, String kind) throws IOException {
		return start(address, kind, "manager", "friend", "public");
	}

	public static StandInDevice start(String address, String kind, String login, String password, String community)
			throws IOException {
		return new StandInDevice(address, kind, login, password, community);
	}

	/** Closes the listeners and every open session. */
	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Socket s : sockets)
			close(s);
		snmp.close();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2 && args.length != 5) {
			System.err.println("usage: standin.StandInDevice <address> router|l2 [login password community]");
			System.exit(2);
		}
		StandInDevice d = args.length == 5 ? start(args[0], args[1], args[2], args[3], args[4]) : start(args[0], args[1]);
		System.out.println("stand-in " + d.kind + " on " + d.address + " (telnet 23, snmp 161), serial " + d.serial);
		Thread.currentThread().join();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				sockets.add(s);
				Thread t = new Thread(() -> {
					try {
						new Session(s).run();
					} catch (IOException | InterruptedException e) {
						// session ends with its connection
					} finally {
						close(s);
						sockets.remove(s);
					}
				}, "standin-session-" + address);
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	// ---------------------------------------------------------------- state helpers

	private void store(String name, String device) {
		String created = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
		// File sizes here are computed from a hash of the name, and no file contents are kept, so
		// a listed size says nothing about any data. A real device reports the size of the bytes
		// it actually stores.
		files.put(name, new String[] { device, String.valueOf(10000 + (name.hashCode() & 0x7ffff)), created });
	}

	/** File name without a device prefix or path, lower case. */
	static String base(String f) {
		f = f.substring(f.lastIndexOf(':') + 1);
		f = f.substring(Math.max(f.lastIndexOf('/'), f.lastIndexOf('\\')) + 1);
		return f.toLowerCase();
	}

	private String withDevice(String name) {
		String[] f = files.get(name);
		return name.equals("-") || f == null ? name : f[0] + ":" + name;
	}

	/** A restart: temporary settings run once, then preferred, then default. */
	synchronized void restart() {
		boolean temporary = false, preferred = false;
		for (int i = 0; i < 3; i++) {
			temporary |= !install[0][i].equals("-");
			preferred |= !install[1][i].equals("-");
			current[i] = !install[0][i].equals("-") ? install[0][i] : !install[1][i].equals("-") ? install[1][i] : install[2][i];
			install[0][i] = "-";
		}
		currentFrom = temporary ? "Temporary" : preferred ? "Preferred" : "Default";
		note("Restarted from the " + currentFrom + " install");
	}

	private void note(String event) {
		history.add(0, new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date()) + "  " + event);
		if (history.size() > 5)
			history.remove(5);
	}

	synchronized String sysDescr() {
		return ROUTER.equals(kind) ? "AT-AR450S stand-in router, release " + current[0]
				: "Allied Stand-in Ethernet " + L2_MODEL + " version 1.0.0, image " + current[0];
	}

	/** The SNMP agent's view: null means no answer at all (agent off or community unknown). */
	synchronized Map<String, String> snmpView(String community) {
		if (!snmpEnabled || !Boolean.TRUE.equals(communities.get(community)))
			return null;
		Map<String, String> v = new TreeMap<>();
		v.put(SYS_DESCR_OID, sysDescr());
		v.put(SYS_OBJECT_ID_OID, ROUTER.equals(kind) ? ROUTER_OBJECT_ID : L2_OBJECT_ID);
		if (ROUTER.equals(kind))
			v.put(SERIAL_OID, serial);
		return v;
	}

	// ---------------------------------------------------------------- one telnet connection

	private static final Pattern WORD = Pattern.compile("([A-Za-z]+)=(\"[^\"]*\"|\\S*)|(\\S+)");

	final class Session {
		private final Socket socket;
		private final InputStream in;
		private final OutputStream out;
		private boolean lastCr;
		private String prompt = ROUTER.equals(kind) ? "Manager# " : L2_PROMPT;
		private String words;
		private final Map<String, String> p = new TreeMap<>();

		Session(Socket socket) throws IOException {
			this.socket = socket;
			in = new BufferedInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		}

		void run() throws IOException, InterruptedException {
			boolean router = ROUTER.equals(kind);
			write(router ? "\r\n\r\nlogin: " : "\r\n\r\nLogin: ");
			for (int tries = 0;; tries++) {
				String user = readLine(true);
				if (user == null)
					return;
				write("Password: ");
				String pw = readLine(false);
				if (pw == null)
					return;
				if (user.trim().equals(login) && pw.equals(password))
					break;
				if (tries == 2)
					return;
				write(router ? "\r\n\r\n\r\nLogin incorrect\r\n\r\nlogin: "
						: "\r\nLogin failed: invalid user name or password.\r\n\r\nLogin: ");
			}
			if (router) {
				write("\r\n\r\n\r\n" + prompt);
			} else {
				// The model must come in a read of its own, before the prompt.
				write(sysDescr() + "\r\n");
				Thread.sleep(200);
				write("\r\n" + prompt);
			}
			for (String line; (line = readLine(true)) != null;) {
				if (line.indexOf('>') >= 0)
					Thread.sleep(150); // the echo and its '>' are read before the reply
				parse(line);
				if (!(router ? router() : l2()))
					return;
			}
		}

		private void parse(String line) {
			StringBuilder w = new StringBuilder();
			p.clear();
			for (Matcher m = WORD.matcher(line); m.find();) {
				if (m.group(3) != null) {
					w.append(w.length() > 0 ? " " : "").append(m.group(3).toLowerCase());
				} else {
					String v = m.group(2);
					p.put(m.group(1).toLowerCase(), v.length() > 1 && v.startsWith("\"") ? v.substring(1, v.length() - 1) : v);
				}
			}
			words = w.toString();
		}

		/** Returns false when the connection is to close. */
		private boolean router() throws IOException, InterruptedException {
			String later = null, r;
			synchronized (StandInDevice.this) {
				switch (words) {
				case "":
					write(prompt);
					return true;
				case "set asyn":
					if (p.containsKey("prompt"))
						prompt = p.get("prompt");
					r = OK;
					break;
				case "show install":
					r = showInstall();
					break;
				case "show system":
					r = showSystem();
					break;
				case "show system sysr":
					r = "System redundancy:\r\n  Transfer in Progress ................. No";
					break;
				case "show config":
					r = "Boot configuration file: " + (config == null ? "None" : withDevice(config)
							+ (files.containsKey(config) ? " (exists)" : " (not found)"))
							+ "\r\nCurrent configuration: " + (config == null ? "None" : withDevice(config));
					break;
				case "show flash phy":
					r = "Flash physical information:\r\n  programming power ..... off\r\n  compaction ............ idle";
					break;
				case "show":
					r = p.containsKey("file") ? showFile(p.get("file")) : p.containsKey("feature") ? showFeature(p.get("feature"))
							: "Error (3035004): Parameter missing.";
					break;
				case "delete":
					r = !p.containsKey("file") ? "Error (3035004): Parameter missing."
							: files.remove(base(p.get("file"))) != null ? "Info (1056003): File " + base(p.get("file")) + " deleted."
							: missing(p.get("file"));
					break;
				case "activate flash compaction":
					r = "Info (1031260): Flash compaction started.";
					later = "Info (1031261): Flash compaction successfully completed.";
					break;
				case "activate":
					// This stub answers success for any script file that is listed, without
					// running the script. A real router executes the script's commands.
					r = !p.containsKey("script") ? "Error (3035004): Parameter missing."
							: files.containsKey(base(p.get("script"))) ? OK : missing(p.get("script"));
					break;
				case "load":
					r = load();
					if (r.startsWith("Info"))
						later = "Info (1048270): File transfer successfully completed.";
					break;
				case "enable":
					r = enable();
					break;
				case "disable":
					r = !p.containsKey("feature") ? "Error (3035004): Parameter missing."
							: features.remove(p.get("feature")) ? OK
							: "Error (3049277): Feature " + p.get("feature") + " is not enabled.";
					break;
				case "set":
					r = set();
					break;
				case "create":
					if (p.containsKey("config") && base(p.get("config")).matches(".+\\.(cfg|scp)")) {
						store(base(p.get("config")), "flash");
						r = OK;
					} else
						r = "Error (3035004): Invalid configuration file name.";
					break;
				case "enable gui":
				case "disable gui":
					guiEnabled = words.startsWith("enable");
					r = "Info (1093003): Operation successful.";
					break;
				case "reset gui":
					r = "Info (1093003): Operation successful.";
					break;
				case "enable snmp":
				case "disable snmp":
				case "show snmp":
				case "create snmp":
				case "destroy snmp":
					r = snmp(words.substring(0, words.indexOf(' ')), p.get("community"));
					break;
				case "restart reboot":
					write("\r\nRestarting the router.\r\n");
					restart();
					return false;
				case "logoff":
					write("\r\n");
					return false;
				default:
					r = "Error (3035003): Unknown command.";
				}
			}
			write("\r\n" + r + "\r\n\r\n" + prompt);
			if (later != null) {
				Thread.sleep(300);
				if (later.startsWith("Info (1048270)"))
					synchronized (StandInDevice.this) {
						// This stub never contacts the server named in the load command. The file
						// is simply listed after a fixed 300 ms delay and always succeeds, while a
						// real device transfers the file over TFTP or HTTP and can report a failed
						// transfer.
						store(base(p.get("file")), p.getOrDefault("destination", "flash").toLowerCase());
					}
				write("\r\n" + later + "\r\n\r\n" + prompt);
			}
			return true;
		}

		private String missing(String f) {
			return "Error (3056250): File " + base(f) + " does not exist.";
		}

		private String showInstall() {
			String f = "%-11s %-23s %-23s %s\r\n";
			StringBuilder b = new StringBuilder(String.format(f, "Install", "Release", "Patch", "GUI")).append(DASHES).append("\r\n");
			String[] rows = { "Temporary", "Preferred", "Default" };
			for (int i = 0; i < 3; i++)
				b.append(String.format(f, rows[i], withDevice(install[i][0]), withDevice(install[i][1]), install[i][2]));
			b.append(String.format(f, "Current", "install is " + currentFrom, withDevice(current[0]) + "  " + withDevice(current[1]), current[2]));
			b.append(DASHES).append("\r\n\r\nInstall history:");
			for (String h : history)
				b.append("\r\n  ").append(h);
			return b.toString();
		}

		private String showSystem() {
			return "Router System Status\r\n"
					+ "Board       ID  Bay Board Name                         Rev   Serial number\r\n" + DASHES + "\r\n"
					+ "Base        90  -   RouterBoard                        M1-0  " + serial + "\r\n" + DASHES + "\r\n"
					+ "Memory -  DRAM : 65536 kB   FLASH : 16384 kB\r\n" + DASHES + "\r\n"
					+ "SysDescr\t" + sysDescr() + "\r\nSysContact\t\r\nSysLocation\t\r\nSysName\t" + sysName
					+ "\r\nSysDistName\t\r\n" + DASHES + "\r\n"
					+ "Software Version: " + current[0] + "\r\nPatch Installed: " + current[1] + "\r\n"
					+ "GUI resource: " + current[2] + (guiEnabled ? " (enabled)" : " (disabled)") + "\r\n"
					+ "Help file: " + (help == null ? "None" : help) + "\r\n"
					+ "Current configuration: " + (config == null ? "None" : withDevice(config)) + "\r\n"
					+ "Security Officer mode: Disabled";
		}

		private String showFile(String spec) {
			int colon = spec.indexOf(':');
			String dev = colon < 0 ? "*" : spec.substring(0, colon).toLowerCase(), name = spec.substring(colon + 1).toLowerCase();
			if (!dev.matches("\\*|flash|nvs"))
				return "Error (3056012): Invalid device " + dev + ".";
			String glob = "\\Q" + (name.isEmpty() ? "*" : name).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "\\E";
			String f = "%-23s %-7s %-9s %-21s %s\r\n";
			StringBuilder b = new StringBuilder(String.format(f, "Filename", "Device", "Size", "Created", "Locks")).append(DASHES).append("\r\n");
			int n = 0;
			for (Map.Entry<String, String[]> e : files.entrySet())
				if (e.getKey().matches(glob) && (dev.equals("*") || dev.equals(e.getValue()[0]))) {
					b.append(String.format(f, e.getKey(), e.getValue()[0], e.getValue()[1], e.getValue()[2], "0"));
					n++;
				}
			return n == 0 ? b + "No files found." : b + DASHES;
		}

		private String showFeature(String f) {
			return features.contains(f) ? "Feature licence " + f + "\r\n  " + STATUS_ENABLED + "\r\n  The Included features are: " + f
					: "Error (3049279): Feature " + f + " does not exist.";
		}

		private String load() {
			String method = p.getOrDefault("method", ""), f = p.get("file");
			String dest = p.getOrDefault("destination", "flash").toLowerCase();
			if (!method.matches("(?i)tftp|http") || f == null || f.isEmpty() || !p.containsKey("server") || !dest.matches("flash|nvs"))
				return "Error (3048001): Invalid or missing load parameter.";
			if (files.containsKey(base(f)))
				return "Error (3048262): File " + base(f) + " already exists.";
			return "Info (1048257): File transfer of " + base(f) + " from " + p.get("server") + " started.";
		}

		private String enable() {
			if (p.containsKey("feature")) {
				if (p.getOrDefault("password", "").isEmpty())
					return "Error (3035004): Parameter missing.";
				return features.add(p.get("feature")) ? OK : "Error (3049275): Feature " + p.get("feature") + " is already enabled.";
			}
			if (!p.containsKey("release"))
				return "Error (3035003): Unknown command.";
			String r = base(p.get("release"));
			if (r.equals("any"))
				return p.getOrDefault("password", "").isEmpty() ? "Error (3035004): Parameter missing."
						: "Info (1049264): Release licence for any release enabled.";
			if (!files.containsKey(r))
				return missing(r);
			return enabledReleases.add(r) ? "Info (1049264): Release " + r + " enabled."
					: "Error (3049263): Release " + r + " is already enabled.";
		}

		private String set() {
			if (p.containsKey("install")) {
				int row = "temporary".equalsIgnoreCase(p.get("install")) ? 0 : "preferred".equalsIgnoreCase(p.get("install")) ? 1
						: "default".equalsIgnoreCase(p.get("install")) ? 2 : -1;
				if (row < 0 || !(p.containsKey("release") || p.containsKey("gui")))
					return "Error (3035004): Invalid or missing install parameter.";
				for (String k : new String[] { "release", "patch", "gui" })
					if (p.containsKey(k) && !files.containsKey(base(p.get(k))) && !(row == 2 && p.get(k).equalsIgnoreCase("EPROM")))
						return missing(p.get(k));
				if (p.containsKey("release")) {
					install[row][0] = p.get("release").equalsIgnoreCase("EPROM") ? "EPROM" : base(p.get("release"));
					install[row][1] = p.containsKey("patch") ? base(p.get("patch")) : "-";
				}
				if (p.containsKey("gui"))
					install[row][2] = base(p.get("gui"));
				note(p.get("install") + " install set to " + String.join(" ", install[row]));
				return OK;
			}
			String key = p.containsKey("config") ? "config" : p.containsKey("help") ? "help" : null;
			if (key == null)
				return "Error (3035003): Unknown command.";
			String f = base(p.get(key));
			if (!f.equals("none") && !files.containsKey(f))
				return missing(f);
			if (key.equals("config"))
				config = f.equals("none") ? null : f;
			else
				help = f.equals("none") ? null : f;
			return OK;
		}

		private String snmp(String verb, String c) {
			if (c == null) {
				if (verb.equals("show")) {
					StringBuilder b = new StringBuilder("SNMP configuration:\r\n  ").append(snmpEnabled ? STATUS_ENABLED : STATUS_DISABLED)
							.append("\r\n  Communities:");
					communities.forEach((k, v) -> b.append(' ').append(k));
					return b.append("\r\nSNMP counters:\r\n  inPkts ......................... 0").toString();
				}
				if (verb.equals("enable") || verb.equals("disable")) {
					snmpEnabled = verb.equals("enable");
					return "Info (1059003): Operation successful.";
				}
				return "Error (3035004): Parameter missing.";
			}
			if (!c.matches("[A-Za-z0-9_-]{1,15}"))
				return "Error (3059023): Invalid community name " + c + ".";
			Boolean on = communities.get(c);
			if (verb.equals("create")) {
				if (on != null)
					return "Error (3059258): Community " + c + " already exists.";
				communities.put(c, true);
			} else if (on == null) {
				return "Error (3059257): Community " + c + " does not exist.";
			} else if (verb.equals("show")) {
				return "SNMP community information:\r\n  Name .......................... " + c + "\r\n  Access ........................ read-only\r\n  "
						+ (on ? STATUS_ENABLED : STATUS_DISABLED) + "\r\n  Open access ................... Yes";
			} else if (verb.equals("destroy")) {
				communities.remove(c);
			} else {
				communities.put(c, verb.equals("enable"));
			}
			return "Info (1059003): Operation successful.";
		}

		// ------------------------------------------------------------ layer-2 CLI

		private boolean paging;

		private boolean l2() throws IOException, InterruptedException {
			if (paging) {
				paging = false;
				if (!words.startsWith("q"))
					write("\r\n  Application Software ... " + current[0] + "\r\n  Configuration File ..... "
							+ (config == null ? "-" : config) + "\r\n\r\n" + prompt);
				else
					write("\r\n" + prompt);
				return true;
			}
			String r;
			switch (words) {
			case "":
				write(prompt);
				return true;
			case "show system":
				synchronized (StandInDevice.this) {
					write("\r\nSystem Information\r\n  Model Name ............. " + L2_MODEL + "\r\n  Serial Number .......... " + serial
							+ "\r\n  System Name : " + sysName + "\r\n  System Location : -\r\n  System Contact : -\r\n"
							+ "--More-- (Space or Enter: next page, q: quit)");
				}
				paging = true;
				return true;
			case "show user":
				r = "User       Privilege\r\n" + login + "    Manager";
				break;
			case "load":
				String src = p.get("file"), dst = p.get("destfile");
				if (src == null || dst == null || !p.containsKey("server") || !"tftp".equalsIgnoreCase(p.get("method"))) {
					r = "ERROR: invalid or missing load parameter.";
					break;
				}
				write("\r\nFile transfer in progress, please wait ...\r\n");
				Thread.sleep(300);
				synchronized (StandInDevice.this) {
					// As on the router, this stub contacts no TFTP server. The destination name is
					// listed after 300 ms no matter what the source holds.
					store(base(dst), "flash");
					if (!base(dst).endsWith(".cfg"))
						install[0][0] = base(dst);
				}
				if (base(dst).endsWith(".cfg")) {
					r = "Transfer of " + src + " complete, stored as " + base(dst) + ".";
					break;
				}
				write("Transfer of " + src + " complete, stored as " + base(dst) + ".\r\nRebooting the Switch ...\r\n");
				restart();
				return false;
			case "set":
				synchronized (StandInDevice.this) {
					String f = p.containsKey("config") ? base(p.get("config")) : null;
					if (f != null && files.containsKey(f))
						config = f;
					r = f == null ? "ERROR: invalid command." : files.containsKey(f) ? "Configuration file set to " + f + "."
							: "ERROR: file " + f + " not found.";
				}
				break;
			case "restart switch":
				write("\r\nRestart the switch now? [Yes/No] ->");
				String a = readLine(true);
				if (a != null && a.trim().matches("(?i)y|yes")) {
					write("\r\nRebooting the Switch ...\r\n");
					restart();
					return false;
				}
				r = "Restart cancelled.";
				break;
			case "logoff":
			case "logout":
			case "exit":
				write("\r\n");
				return false;
			default:
				r = "Unknown command: " + words;
			}
			write("\r\n" + r + "\r\n\r\n" + prompt);
			return true;
		}

		// ------------------------------------------------------------ wire

		private synchronized void write(String s) throws IOException {
			out.write(s.getBytes("ISO-8859-1"));
			out.flush();
		}

		/**
		 * Reads one line ended by CR LF, CR NUL, CR or LF; telnet commands are refused (DO gets
		 * WONT, WILL gets DONT) or skipped. Returns null at the end of the stream.
		 */
		private String readLine(boolean echo) throws IOException {
			StringBuilder b = new StringBuilder();
			while (true) {
				int c = in.read();
				if (c < 0)
					return null;
				boolean afterCr = lastCr;
				lastCr = false;
				if (c == 255) {
					c = in.read();
					if (c >= 251 && c <= 254) {
						int opt = in.read();
						if (c == 253 || c == 251)
							writeBytes(255, c == 253 ? 252 : 254, opt);
					} else if (c == 250) {
						for (int prev = 0; (c = in.read()) >= 0 && !(prev == 255 && c == 240); prev = prev == 255 ? 0 : c)
							;
					} else if (c == 255) {
						b.append((char) c);
					}
				} else if ((c == '\n' || c == 0) && afterCr) {
					// second half of CR LF or CR NUL
				} else if (c == '\r' || c == '\n') {
					lastCr = c == '\r';
					break;
				} else if (c == 8 || c == 127) {
					b.setLength(Math.max(0, b.length() - 1));
				} else {
					b.append((char) c);
				}
			}
			if (echo)
				write(b + "\r\n");
			return b.toString();
		}

		private synchronized void writeBytes(int... bytes) throws IOException {
			for (int x : bytes)
				out.write(x);
			out.flush();
		}
	}
}
