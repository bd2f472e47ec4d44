package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Fieldref entry: the owner class and the field's name and type
 */
public final class FieldrefInfo extends ConstantTagBase {

	// Indexes into the constant pool
	private final int classIndex;
	private final int nameAndTypeIndex;

	FieldrefInfo(DataInputStream is) throws IOException {
		this(is.readUnsignedShort(), is.readUnsignedShort());
	}

	FieldrefInfo(int classIndex, int nameAndTypeIndex) {
		tag = 9;
		this.classIndex = classIndex;
		this.nameAndTypeIndex = nameAndTypeIndex;
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeShort(classIndex);
		os.writeShort(nameAndTypeIndex);
	}

	public final int getNameAndTypeIndex() {
		return nameAndTypeIndex;
	}

	public final boolean equals(Object o) {
		return o instanceof FieldrefInfo && ((FieldrefInfo) o).classIndex == classIndex
				&& ((FieldrefInfo) o).nameAndTypeIndex == nameAndTypeIndex;
	}

	public final int hashCode() {
		return classIndex << 16 | nameAndTypeIndex;
	}
}
