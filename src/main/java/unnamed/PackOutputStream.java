package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

/**
 * Writes a ZIP archive (a JAR) entry by entry. Each entry's data is kept in memory until
 * closeEntry, which then writes the local header with the CRC-32 and sizes, and the data: stored
 * at level 0, deflated at levels 1 to 9. close writes the central directory.
 */
public final class PackOutputStream extends OutputStream {

	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private final OutputStream out;
	private final Vector entries = new Vector();
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private PackEntry entry;
	private int level;
	/** Bytes written to out so far */
	private int written;

	public PackOutputStream(OutputStream out) {
		this.out = out;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void putNextEntry(PackEntry entry) {
		this.entry = entry;
		data.reset();
	}

	/**
	 * Writes the entry's local header and data
	 * 
	 * @throws RuntimeException
	 *             if the output fails
	 */
	public final void closeEntry() {
		byte[] bytes = data.toByteArray();
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < bytes.length; i++) {
			crc = CRC_TABLE[(crc ^ bytes[i]) & 0xFF] ^ (crc >>> 8);
		}
		entry.crc = ~crc;
		entry.size = bytes.length;
		entry.compressedSize = bytes.length;
		if (level > 0) {
			// raw deflate (nowrap) in one call, into room for the worst case of stored blocks
			ZStream z = new ZStream();
			z.deflateInit(level, true);
			z.next_in = bytes;
			z.avail_in = bytes.length;
			z.next_out = new byte[bytes.length + bytes.length / 8 + 64];
			z.avail_out = z.next_out.length;
			z.deflate(JZlib.Z_FINISH);
			z.deflateEnd();
			entry.method = 8;
			entry.compressedSize = (int) z.total_out;
			bytes = z.next_out;
		}
		entry.offset = written;
		entries.addElement(entry);
		try {
			writeHeader(entry, false);
			out.write(bytes, 0, entry.compressedSize);
			written += entry.compressedSize;
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final void write(int b) {
		data.write(b);
	}

	public final void write(byte[] b, int off, int len) {
		data.write(b, off, len);
	}

	/**
	 * Writes the central directory and its end record, then closes the output
	 */
	public final void close() throws IOException {
		int start = written;
		for (int i = 0; i < entries.size(); i++) {
			writeHeader((PackEntry) entries.elementAt(i), true);
		}
		int end = written;
		writeInt(0x06054B50, 4);
		writeInt(0, 4);
		writeInt(entries.size(), 2);
		writeInt(entries.size(), 2);
		writeInt(end - start, 4);
		writeInt(start, 4);
		writeInt(0, 2);
		out.close();
	}

	/**
	 * Writes a local header, or with central a central directory header
	 */
	private void writeHeader(PackEntry e, boolean central) throws IOException {
		byte[] name = e.name.getBytes();
		writeInt(central ? 0x02014B50 : 0x04034B50, 4);
		if (central) {
			writeInt(20, 2);
		}
		writeInt(20, 2);
		writeInt(0, 2);
		writeInt(e.method, 2);
		// time 00:00, date 1980-01-01
		writeInt(0x210000, 4);
		writeInt(e.crc, 4);
		writeInt(e.compressedSize, 4);
		writeInt(e.size, 4);
		writeInt(name.length, 2);
		writeInt(0, 2);
		if (central) {
			// comment length, disk, internal and external attributes
			writeInt(0, 2);
			writeInt(0, 2);
			writeInt(0, 2);
			writeInt(0, 4);
			writeInt(e.offset, 4);
		}
		out.write(name);
		written += name.length;
	}

	/**
	 * Writes the low count bytes of value, least significant first
	 */
	private void writeInt(int value, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			out.write(value >>> (8 * i));
		}
		written += count;
	}
}
