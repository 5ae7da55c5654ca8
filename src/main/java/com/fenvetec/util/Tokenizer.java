package com.fenvetec.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is a utility class that enhances 
 * the java.util.StringTokenizer function
 * get the array of Tokens
 */

public class Tokenizer {
    /**
	 *  Get array of tokens in a given string.
	 *
	 *  @param str, string containing tokens to be tokenize
	 *  @param delim, token separator
     *  @param ret,	 return tokens separator as tokens
     *  @return array of tokens found
	 */
	public static String[] tokenize(String str, String delim, boolean ret) {
		Vector vector = new Vector();
		// Each character of delim is a separator, and empty tokens are dropped, so "a..b" gives
		// two tokens and "..." gives none.
		StringTokenizer tokenizer = new StringTokenizer(str, delim, ret);

		while (tokenizer.hasMoreTokens()) {
		    vector.addElement(tokenizer.nextToken());
		}

		String[] token = new String[vector.size()];

		for(int i=0; i<token.length; i++) token[i] = (String) vector.elementAt(i);

		return token;
	}

	/**
	 * Look for given string in a string array.
	 *
	 * @param array, given string array
	 *
	 * @return index number if found
	 * 				-1 if not found
	 *
	 */

	public static int indexOf (String[] array, String find) {
		for (int ctr=0; ctr<array.length; ctr++) {
			// Only the array elements are trimmed; find is compared as given.
			if (find.equals(array[ctr].trim())) return ctr;
		}
		return -1;
	}

	/**
	 * Look for the first element of a string array that starts with the given string.
	 *
	 * @param array, given string array
	 *
	 * @return index number if found
	 * 				-1 if not found
	 *
	 */
	public static int likeIndexOf (String[] array, String find) {
		for (int ctr=0; ctr<array.length; ctr++) {
			// Prefix match is case-sensitive, and elements are not trimmed.
			if (array[ctr].startsWith(find)) return ctr;
		}
		return -1;
	}

}
