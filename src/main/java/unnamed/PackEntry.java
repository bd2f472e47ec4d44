package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class PackEntry {
	public PackEntry(String name) { }
}
