package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A CONSTANT_Fieldref entry: the owner class and the field's name and type
 */
public final class FieldrefInfo extends ConstantPairInfo {

	FieldrefInfo(DataInputStream is) throws IOException {
		this(is.readUnsignedShort(), is.readUnsignedShort());
	}

	FieldrefInfo(int classIndex, int nameAndTypeIndex) {
		super(9, classIndex, nameAndTypeIndex);
	}

	public final int getNameAndTypeIndex() {
		return second;
	}
}
