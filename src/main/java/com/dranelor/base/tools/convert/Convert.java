package com.dranelor.base.tools.convert;

/**
 * Text conversions.
 */
public class Convert {

	/**
	 * Turns the characters HTML cannot carry as they are into character references: '&' gives
	 * "&amp;", '<' "&lt;", '>' "&gt;", '"' "&quot;" and any non-ASCII character its numeric
	 * reference ("é" gives "&#233;"). Characters contained in kept pass unchanged, so
	 * escapeHTML("<b>é & co</b>", "<>") gives "<b>&#233; &amp; co</b>". A null text gives null.
	 */
	public static String escapeHTML(String text, String kept) {
		if (text == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int codePoint = text.codePointAt(i);
			String character = text.substring(i, i + Character.charCount(codePoint));
			i += character.length();
			if (kept.contains(character)) {
				builder.append(character);
			} else if (codePoint == '&') {
				builder.append("&amp;");
			} else if (codePoint == '<') {
				builder.append("&lt;");
			} else if (codePoint == '>') {
				builder.append("&gt;");
			} else if (codePoint == '"') {
				builder.append("&quot;");
			} else if (codePoint > 127) {
				builder.append("&#").append(codePoint).append(';');
			} else {
				builder.append(character);
			}
		}
		return builder.toString();
	}
}
