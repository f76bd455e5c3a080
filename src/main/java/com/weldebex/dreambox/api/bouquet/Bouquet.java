package com.weldebex.dreambox.api.bouquet;

/**
 * Helpers for the script text the box sends.
 */
public class Bouquet {

	/**
	 * Drops one pair of surrounding double quotes: "\"A\"" gives "A". Other text is returned as it
	 * is.
	 */
	public static String removeQuotes(String s) {
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}
}
