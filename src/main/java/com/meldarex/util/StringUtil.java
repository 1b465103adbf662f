/*
 * Small string checks.
 */
package com.meldarex.util;

public class StringUtil {

	/**
	 * True for null, "" or text of blanks only.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
