package unnamed;

/**
 * One file of a PackOutputStream's archive: its name, and what the stream learns when the entry
 * is closed, kept for the central directory
 */
public final class PackEntry {

	final String name;
	/** 0 stored, 8 deflated */
	int method;
	int crc;
	int size;
	int compressedSize;
	/** Offset of the local header in the archive */
	int offset;

	public PackEntry(String name) {
		this.name = name;
	}
}
