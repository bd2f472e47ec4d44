package unnamed;

public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Joins the parts with the separator between them: join(",", {"a", "b"}) gives "a,b"
	 */
	public static String join(String separator, String[] parts) {
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				joined.append(separator);
			}
			joined.append(parts[i]);
		}
		return joined.toString();
	}
}
