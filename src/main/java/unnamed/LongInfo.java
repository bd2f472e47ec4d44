/*
 * Holds a class file's long constant, which reads, writes and compares it by value with tag 5.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Long entry; it fills two constant pool slots
 */
public final class LongInfo extends ConstantTagBase {

	private final long value;

	/**
	 * Only the eight value bytes are read, so the tag must already have been read.
	 */
	LongInfo(DataInputStream is) throws IOException {
		tag = 5;
		value = is.readLong();
	}

	LongInfo(long value) {
		tag = 5;
		this.value = value;
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeLong(value);
	}

	public final boolean equals(Object o) {
		return o instanceof LongInfo && ((LongInfo) o).value == value;
	}

	/**
	 * XORs the high word into the low word before truncating.
	 */
	public final int hashCode() {
		return (int) (value ^ value >>> 32);
	}
}
