package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class PackOutputStream extends java.io.OutputStream {
	public PackOutputStream(java.io.OutputStream out) { }
	public final void setLevel(int level) { }
	public final void putNextEntry(PackEntry entry) { }
	public final void closeEntry() { }
	public final void write(int b) { }
}
