package org.elroren.tcards.app.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * Left-pads value with zeros to the pattern's length: zeroFill("3", "00") = "03".
	 */
	public static String zeroFill(String value, String pattern) {
		StringBuilder sb = new StringBuilder(value);
		while (sb.length() < pattern.length()) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}
}
