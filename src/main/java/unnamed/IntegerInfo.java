/*
 * Holds a class file's int constant; the reading constructor takes the value only, and write emits
 * tag 3 before it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Integer entry
 */
public final class IntegerInfo extends ConstantTagBase {

	private final int value;

	/**
	 * Only the four value bytes are read here; the tag byte is not consumed.
	 */
	IntegerInfo(DataInputStream is) throws IOException {
		tag = 3;
		value = is.readInt();
	}

	IntegerInfo(int value) {
		tag = 3;
		this.value = value;
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeInt(value);
	}

	public final boolean equals(Object o) {
		return o instanceof IntegerInfo && ((IntegerInfo) o).value == value;
	}

	/**
	 * The value itself serves as the hash, which agrees with equals.
	 */
	public final int hashCode() {
		return value;
	}
}
