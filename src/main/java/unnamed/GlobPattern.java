package unnamed;

import java.util.Vector;

/**
 * The file browser's name filter: a small regular expression of alternatives such as
 * "^(.*\.mpas|FW\.class)$", where '.' is any character, ".*" any run of characters and '\' makes
 * the next character plain. A name matches when one alternative matches it whole.
 */
public final class GlobPattern {

	private final String[] alternatives;

	public GlobPattern(String pattern) {
		int start = pattern.startsWith("^") ? 1 : 0;
		int end = pattern.endsWith("$") ? pattern.length() - 1 : pattern.length();
		if (pattern.charAt(start) == '(' && pattern.charAt(end - 1) == ')') {
			start++;
			end--;
		}
		Vector parts = new Vector();
		int from = start;
		for (int i = start; i < end; i++) {
			if (pattern.charAt(i) == '\\') {
				i++;
			} else if (pattern.charAt(i) == '|') {
				parts.addElement(pattern.substring(from, i));
				from = i + 1;
			}
		}
		parts.addElement(pattern.substring(from, end));
		alternatives = new String[parts.size()];
		parts.copyInto(alternatives);
	}

	public final boolean matches(String text) {
		for (int i = 0; i < alternatives.length; i++) {
			if (matches(alternatives[i], 0, text, 0)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(String regex, int r, String text, int t) {
		if (r == regex.length()) {
			return t == text.length();
		}
		char c = regex.charAt(r);
		if (c == '.' && r + 1 < regex.length() && regex.charAt(r + 1) == '*') {
			for (int end = t; end <= text.length(); end++) {
				if (matches(regex, r + 2, text, end)) {
					return true;
				}
			}
			return false;
		}
		if (t == text.length()) {
			return false;
		}
		if (c == '\\') {
			return regex.charAt(r + 1) == text.charAt(t) && matches(regex, r + 2, text, t + 1);
		}
		return (c == '.' || c == text.charAt(t)) && matches(regex, r + 1, text, t + 1);
	}

	/**
	 * Turns a glob into this class's regular expression: '*' gives ".*" and the characters the
	 * expression gives a meaning are escaped; ';' (between globs) stays.
	 * "*.mpas;FW.class" gives ".*\.mpas;FW\.class".
	 */
	public static String toRegex(String glob) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < glob.length(); i++) {
			char c = glob.charAt(i);
			if (c == '*') {
				regex.append(".*");
			} else {
				if ("\\.^$()|".indexOf(c) >= 0) {
					regex.append('\\');
				}
				regex.append(c);
			}
		}
		return regex.toString();
	}
}
