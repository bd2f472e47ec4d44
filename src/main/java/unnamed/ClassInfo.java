package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Class entry: the Utf8 entry of an internal class name or an array descriptor
 */
public final class ClassInfo extends ConstantTagBase {

	// Index of a Utf8 entry of the constant pool
	private final int nameIndex;

	ClassInfo(DataInputStream is) throws IOException {
		this(is.readUnsignedShort());
	}

	ClassInfo(int nameIndex) {
		tag = 7;
		this.nameIndex = nameIndex;
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeShort(nameIndex);
	}

	public final int getNameIndex() {
		return nameIndex;
	}

	public final boolean equals(Object o) {
		return o instanceof ClassInfo && ((ClassInfo) o).nameIndex == nameIndex;
	}

	public final int hashCode() {
		return nameIndex;
	}
}
