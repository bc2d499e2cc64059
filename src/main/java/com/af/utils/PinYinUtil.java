/*
 * Turns names into lowercase pinyin and into an A-Z index letter. One shared output format is set
 * up once in the static block, and both methods read it.
 */
package com.af.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {

	/**
	 * Configured once in the static block and only read afterwards.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so pinyin output stays within a-z.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** Lowercase toneless pinyin of every Chinese character; other characters kept, lowercased. */
	public static String getPinYin(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] py = null;
			try {
				// Returns null for characters with no pinyin, such as Latin letters and digits. A
				// format exception is swallowed, and the character is then kept as it is.
				py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (py != null && py.length > 0) {
				// A character with several readings takes the first one.
				sb.append(py[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/** The index letter A-Z of the name's pinyin, or "#". */
	public static String getPinYinFirstChar(String name) {
		if (TextUtils.isEmpty(name)) {
			return "#";
		}
		String py = getPinYin(name);
		char c = py.length() > 0 ? Character.toUpperCase(py.charAt(0)) : '#';
		// A name starting with a digit or symbol gives "#", since its first character is not in
		// A-Z.
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
