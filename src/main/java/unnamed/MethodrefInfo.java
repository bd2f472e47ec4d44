package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Methodref entry: the owner class and the method's name and type
 */
public final class MethodrefInfo extends ConstantTagBase {

	// Indexes into the constant pool
	private final int classIndex;
	private final int nameAndTypeIndex;

	MethodrefInfo(DataInputStream is) throws IOException {
		this(is.readUnsignedShort(), is.readUnsignedShort());
	}

	MethodrefInfo(int classIndex, int nameAndTypeIndex) {
		tag = 10;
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
		return o instanceof MethodrefInfo && ((MethodrefInfo) o).classIndex == classIndex
				&& ((MethodrefInfo) o).nameAndTypeIndex == nameAndTypeIndex;
	}

	public final int hashCode() {
		return classIndex << 16 | nameAndTypeIndex;
	}
}
