package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_NameAndType entry: the Utf8 entries of a name and a descriptor
 */
public final class NameAndTypeInfo extends ConstantTagBase {

	// Indexes into the constant pool
	private final int nameIndex;
	private final int descriptorIndex;

	NameAndTypeInfo(DataInputStream is) throws IOException {
		this(is.readUnsignedShort(), is.readUnsignedShort());
	}

	NameAndTypeInfo(int nameIndex, int descriptorIndex) {
		tag = 12;
		this.nameIndex = nameIndex;
		this.descriptorIndex = descriptorIndex;
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeShort(nameIndex);
		os.writeShort(descriptorIndex);
	}

	public final int getNameIndex() {
		return nameIndex;
	}

	public final boolean equals(Object o) {
		return o instanceof NameAndTypeInfo && ((NameAndTypeInfo) o).nameIndex == nameIndex
				&& ((NameAndTypeInfo) o).descriptorIndex == descriptorIndex;
	}

	public final int hashCode() {
		return nameIndex << 16 | descriptorIndex;
	}
}
