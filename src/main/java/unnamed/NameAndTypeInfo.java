package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A CONSTANT_NameAndType entry: the Utf8 entries of a name and a descriptor
 */
public final class NameAndTypeInfo extends ConstantPairInfo {

	NameAndTypeInfo(DataInputStream is) throws IOException {
		this(is.readUnsignedShort(), is.readUnsignedShort());
	}

	NameAndTypeInfo(int nameIndex, int descriptorIndex) {
		super(12, nameIndex, descriptorIndex);
	}

	public final int getNameIndex() {
		return first;
	}
}
