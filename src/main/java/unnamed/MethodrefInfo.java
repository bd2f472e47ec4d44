package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A CONSTANT_Methodref entry: the owner class and the method's name and type
 */
public final class MethodrefInfo extends ConstantPairInfo {

	MethodrefInfo(DataInputStream is) throws IOException {
		this(is.readUnsignedShort(), is.readUnsignedShort());
	}

	MethodrefInfo(int classIndex, int nameAndTypeIndex) {
		super(10, classIndex, nameAndTypeIndex);
	}

	public final int getNameAndTypeIndex() {
		return second;
	}
}
