package org.vv.business;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.util.Locale;

/**
 * The data is stored in simplified Chinese. Under a zh-TW locale it is shown in traditional
 * characters, and typed queries are turned back into simplified ones before matching.
 */
public class ChineseCode {
	public static boolean isTW() {
		Locale locale = Locale.getDefault();
		return "zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry());
	}

	/** Simplified to traditional. */
	public static String toLong(String s) {
		return ZhConverterUtil.toTraditional(s);
	}

	/** Traditional to simplified. */
	public static String toSimple(String s) {
		return ZhConverterUtil.toSimple(s);
	}
}
