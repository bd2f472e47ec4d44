package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_String entry: the Utf8 entry of the string's text
 */
public final class StringInfo extends ConstantTagBase {

	// Index of a Utf8 entry of the constant pool
	private final int stringIndex;

	StringInfo(DataInputStream is) throws IOException {
		this(is.readUnsignedShort());
	}

	StringInfo(int stringIndex) {
		tag = 8;
		this.stringIndex = stringIndex;
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeShort(stringIndex);
	}

	public final boolean equals(Object o) {
		return o instanceof StringInfo && ((StringInfo) o).stringIndex == stringIndex;
	}

	public final int hashCode() {
		return stringIndex;
	}
}
