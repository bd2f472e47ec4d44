/*
 * Holds a class file's double constant as its raw 64 bits, whether read from a stream or built
 * from a value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Double entry, kept as its bits; it fills two constant pool slots
 */
public final class DoubleInfo extends ConstantTagBase {

	private final long bits;

	/**
	 * Only the eight value bytes are read, so the tag byte must already have been consumed.
	 */
	DoubleInfo(DataInputStream is) throws IOException {
		tag = 6;
		bits = is.readLong();
	}

	DoubleInfo(double value) {
		tag = 6;
		bits = Double.doubleToLongBits(value);
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeLong(bits);
	}

	/**
	 * Comparing bits rather than values keeps 0.0 and -0.0 as separate pool entries.
	 */
	public final boolean equals(Object o) {
		return o instanceof DoubleInfo && ((DoubleInfo) o).bits == bits;
	}

	/**
	 * Folds the high 32 bits onto the low 32.
	 */
	public final int hashCode() {
		return (int) (bits ^ bits >>> 32);
	}
}
