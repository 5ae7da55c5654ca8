package com.fenvetec.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a URL in the system browser.
 */
public class BrowserLauncher {

	/**
	 * Uses java.awt.Desktop where it can browse, xdg-open otherwise.
	 *
	 * @throws Exception with a message saying why the URL could not be opened
	 */
	public static void openURL(String url) throws Exception {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				new ProcessBuilder(new String[] { "xdg-open", url }).start();
			}
		} catch (Exception ex) {
			throw new Exception("Cannot open " + url + ": " + ex.getMessage());
		}
	}
}
