package org.elroren.tcards.app.sort;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母. GB2312 level-1 characters (codes 0xB0A1-0xD7F9) are ordered by pinyin, so the
 * initial follows from the code range a character's GB2312 bytes fall in. Other characters are
 * kept as they are.
 */
public class CharacterParser {

	/** First GB2312 code of each initial; END closes the last range. */
	private static final int[] CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
			0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
			0xCEF4, 0xD1B9, 0xD4D1 };
	private static final String INITIALS = "abcdefghjklmnopqrstwxyz";
	private static final int END = 0xD7FA;

	private static CharacterParser instance;

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * The pinyin initials of chs in lower case, other characters unchanged: "张三" gives "zs",
	 * "Tom张" gives "Tomz".
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			sb.append(c < 0x80 ? c : initial(c));
		}
		return sb.toString();
	}

	private char initial(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		if (bytes.length != 2) {
			return c;
		}
		int code = (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF);
		if (code < CODES[0] || code >= END) {
			return c;
		}
		int i = CODES.length - 1;
		while (code < CODES[i]) {
			i--;
		}
		return INITIALS.charAt(i);
	}
}
