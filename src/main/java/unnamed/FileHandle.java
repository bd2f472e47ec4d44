package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class FileHandle {
	public static FileHandle open(String path) { throw new RuntimeException("TODO"); }
	public static FileHandle forUrl(String url) { throw new RuntimeException("TODO"); }
	public static FileHandle openChild(FileHandle dir, String name) { throw new RuntimeException("TODO"); }
	public final boolean exists() { throw new RuntimeException("TODO"); }
	public final void mkdir() { throw new RuntimeException("TODO"); }
	public final void create() { throw new RuntimeException("TODO"); }
	public final void delete() { throw new RuntimeException("TODO"); }
	public final void truncate(long size) { throw new RuntimeException("TODO"); }
	public final java.io.InputStream openInputStream() { throw new RuntimeException("TODO"); }
	public final java.io.OutputStream openOutputStream() { throw new RuntimeException("TODO"); }
	public final java.io.Writer openWriter() { throw new RuntimeException("TODO"); }
	public final void close() { throw new RuntimeException("TODO"); }
	public final String getName() { throw new RuntimeException("TODO"); }
	public final String[] list() { throw new RuntimeException("TODO"); }
	public final String[] listRoots() { throw new RuntimeException("TODO"); }
	public final long fileSize() { throw new RuntimeException("TODO"); }
}
