package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_InterfaceMethodref entry: the owner interface and the method's name and type
 */
public final class InterfaceMethodrefInfo extends ConstantTagBase {

	// Indexes into the constant pool
	private final int classIndex;
	private final int nameAndTypeIndex;

	InterfaceMethodrefInfo(DataInputStream is) throws IOException {
		this(is.readUnsignedShort(), is.readUnsignedShort());
	}

	InterfaceMethodrefInfo(int classIndex, int nameAndTypeIndex) {
		tag = 11;
		this.classIndex = classIndex;
		this.nameAndTypeIndex = nameAndTypeIndex;
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeShort(classIndex);
		os.writeShort(nameAndTypeIndex);
	}

	public final boolean equals(Object o) {
		return o instanceof InterfaceMethodrefInfo
				&& ((InterfaceMethodrefInfo) o).classIndex == classIndex
				&& ((InterfaceMethodrefInfo) o).nameAndTypeIndex == nameAndTypeIndex;
	}

	public final int hashCode() {
		return classIndex << 16 | nameAndTypeIndex;
	}
}
