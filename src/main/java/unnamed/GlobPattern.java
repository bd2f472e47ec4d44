package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class GlobPattern {
	public GlobPattern(String pattern) { }
	public final boolean matches(String text) { return true; }
	public static String toRegex(String glob) { return glob; }
}
