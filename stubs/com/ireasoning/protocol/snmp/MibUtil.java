// Stand-in for the SNMP library's MibUtil; written for this project from its callers.
package com.ireasoning.protocol.snmp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Name/OID table read from SMIv1/SMIv2 MIB files. Accepted definitions, with "--" comments and
 * quoted strings skipped:
 *   name OBJECT IDENTIFIER ::= { parent n ... }
 *   name OBJECT-TYPE | MODULE-IDENTITY | OBJECT-IDENTITY | NOTIFICATION-TYPE | OBJECT-GROUP |
 *        NOTIFICATION-GROUP | MODULE-COMPLIANCE | AGENT-CAPABILITIES ... ::= { parent n ... }
 * where name starts with a lower-case letter, parent is a known name or a number, and each
 * further element is a number or name(number). Definitions may come in any order; those whose
 * parent stays unknown are left out. iso, org, dod, internet, mgmt, mib-2, system, private and
 * enterprises are built in.
 */
public class MibUtil {

	private static final List<String> MACROS = Arrays.asList("OBJECT-TYPE", "MODULE-IDENTITY",
			"OBJECT-IDENTITY", "NOTIFICATION-TYPE", "OBJECT-GROUP", "NOTIFICATION-GROUP",
			"MODULE-COMPLIANCE", "AGENT-CAPABILITIES");

	private static final Map<String, String> nameToOid = new HashMap<>();
	private static final Map<String, String> oidToName = new HashMap<>();
	private static boolean mibFileLoaded;

	static {
		define("iso", "1");
		define("org", "1.3");
		define("dod", "1.3.6");
		define("internet", "1.3.6.1");
		define("mgmt", "1.3.6.1.2");
		define("mib-2", "1.3.6.1.2.1");
		define("system", "1.3.6.1.2.1.1");
		define("private", "1.3.6.1.4");
		define("enterprises", "1.3.6.1.4.1");
	}

	private static void define(String name, String oid) {
		nameToOid.put(name, oid);
		oidToName.putIfAbsent(oid, name);
	}

	/** Adds the OID assignments of the MIB file at path. A missing or unreadable file throws. */
	public static synchronized void loadMib(String path) throws IOException {
		List<String> tokens = tokenize(new String(Files.readAllBytes(Paths.get(path)),
				StandardCharsets.ISO_8859_1));
		List<String[]> pending = new ArrayList<>();
		for (int i = 0; i + 1 < tokens.size(); i++) {
			String name = tokens.get(i);
			if (!Character.isLowerCase(name.charAt(0))) {
				continue;
			}
			int value = -1;
			if (i + 3 < tokens.size() && tokens.get(i + 1).equals("OBJECT")
					&& tokens.get(i + 2).equals("IDENTIFIER") && tokens.get(i + 3).equals("::=")) {
				value = i + 4;
			} else if (MACROS.contains(tokens.get(i + 1))) {
				int assign = indexOf(tokens, "::=", i + 2);
				value = assign < 0 ? -1 : assign + 1;
			}
			if (value < 0 || value >= tokens.size() || !tokens.get(value).equals("{")) {
				continue;
			}
			int end = indexOf(tokens, "}", value);
			if (end < 0) {
				break;
			}
			List<String> def = new ArrayList<>(tokens.subList(value + 1, end));
			def.add(0, name);
			pending.add(def.toArray(new String[0]));
			i = end;
		}
		// Resolve in passes, so a parent may be defined after its children.
		boolean progress = true;
		while (progress) {
			progress = false;
			for (Iterator<String[]> it = pending.iterator(); it.hasNext();) {
				if (resolve(it.next())) {
					it.remove();
					progress = true;
				}
			}
		}
		mibFileLoaded = true;
	}

	/** def = { name, elements of the braces }; returns false while the parent is unknown. */
	private static boolean resolve(String[] def) {
		if (def.length < 2) {
			return true;
		}
		String oid = null;
		Map<String, String> named = new HashMap<>();
		for (int k = 1; k < def.length; k++) {
			String element = def[k];
			if (isNumber(element)) {
				oid = oid == null ? element : oid + "." + element;
			} else if (k + 3 < def.length && def[k + 1].equals("(") && isNumber(def[k + 2])
					&& def[k + 3].equals(")")) {
				oid = oid == null ? def[k + 2] : oid + "." + def[k + 2];
				named.put(element, oid);
				k += 3;
			} else if (k == 1) {
				oid = nameToOid.get(element);
				if (oid == null) {
					return false;
				}
			} else {
				return true; // not an OID value: dropped
			}
		}
		if (oid == null) {
			return true;
		}
		for (Map.Entry<String, String> entry : named.entrySet()) {
			define(entry.getKey(), entry.getValue());
		}
		define(def[0], oid);
		return true;
	}

	public static synchronized boolean isMibFileLoaded() {
		return mibFileLoaded;
	}

	/**
	 * Translates a numeric OID ("1.3.6.1.4.1.x", leading dot allowed) into its name path, e.g.
	 * "iso.org.dod.internet.private.enterprises.x"; arcs without a name stay numeric. With
	 * fullPath false only the deepest known name and the arcs below it are given. Anything that
	 * is not a numeric OID under a known root gives null.
	 */
	public static synchronized String translateOID(String oid, boolean fullPath) {
		if (oid == null) {
			return null;
		}
		String text = oid.trim();
		if (text.startsWith(".")) {
			text = text.substring(1);
		}
		if (!text.matches("[0-9]+(\\.[0-9]+)*")) {
			return null;
		}
		String[] arcs = text.split("\\.");
		if (!oidToName.containsKey(arcs[0])) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		String prefix = "";
		for (String arc : arcs) {
			prefix = prefix.isEmpty() ? arc : prefix + "." + arc;
			String name = oidToName.get(prefix);
			if (name != null && !fullPath) {
				result.setLength(0);
			}
			if (result.length() > 0) {
				result.append('.');
			}
			result.append(name != null ? name : arc);
		}
		return result.toString();
	}

	/**
	 * Numeric form of a numeric OID or of a name (optionally a dotted name path) followed by
	 * numeric arcs, e.g. "arBoardSerialNumber.1"; null when the name is unknown.
	 */
	static synchronized String toNumericOID(String oid) {
		String text = oid == null ? "" : oid.trim();
		if (text.startsWith(".")) {
			text = text.substring(1);
		}
		if (text.matches("[0-9]+(\\.[0-9]+)*")) {
			return text;
		}
		String[] parts = text.split("\\.");
		int last = parts.length - 1;
		while (last >= 0 && isNumber(parts[last])) {
			last--;
		}
		if (last < 0 || nameToOid.get(parts[last]) == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(nameToOid.get(parts[last]));
		for (int k = last + 1; k < parts.length; k++) {
			result.append('.').append(parts[k]);
		}
		return result.toString();
	}

	private static int indexOf(List<String> tokens, String token, int from) {
		for (int k = from; k < tokens.size(); k++) {
			if (tokens.get(k).equals(token)) {
				return k;
			}
		}
		return -1;
	}

	private static boolean isNumber(String text) {
		return !text.isEmpty() && text.chars().allMatch(Character::isDigit);
	}

	/** Splits MIB text into words, numbers, "::=" and single punctuation marks. */
	private static List<String> tokenize(String text) {
		List<String> tokens = new ArrayList<>();
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"') {
				int close = text.indexOf('"', i + 1);
				i = close < 0 ? n : close + 1;
			} else if (text.startsWith("--", i)) {
				// A comment ends at the end of the line or at the next "--".
				int j = i + 2;
				while (j < n && text.charAt(j) != '\n' && text.charAt(j) != '\r'
						&& !text.startsWith("--", j)) {
					j++;
				}
				i = text.startsWith("--", j) ? j + 2 : j;
			} else if (text.startsWith("::=", i)) {
				tokens.add("::=");
				i += 3;
			} else if (Character.isLetterOrDigit(c)) {
				int j = i + 1;
				while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_'
						|| (text.charAt(j) == '-' && !text.startsWith("--", j)))) {
					j++;
				}
				tokens.add(text.substring(i, j));
				i = j;
			} else {
				tokens.add(String.valueOf(c));
				i++;
			}
		}
		return tokens;
	}
}
