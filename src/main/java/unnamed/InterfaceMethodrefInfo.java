package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A CONSTANT_InterfaceMethodref entry: the owner interface and the method's name and type
 */
public final class InterfaceMethodrefInfo extends ConstantPairInfo {

	InterfaceMethodrefInfo(DataInputStream is) throws IOException {
		this(is.readUnsignedShort(), is.readUnsignedShort());
	}

	InterfaceMethodrefInfo(int classIndex, int nameAndTypeIndex) {
		super(11, classIndex, nameAndTypeIndex);
	}
}
