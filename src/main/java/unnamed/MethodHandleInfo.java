package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_MethodHandle entry: the kind of the handle, in one byte, and the index of the field
 * or method entry it refers to
 */
public final class MethodHandleInfo extends ConstantTagBase {

	private final int referenceKind;
	private final int referenceIndex;

	MethodHandleInfo(DataInputStream is) throws IOException {
		tag = 15;
		referenceKind = is.readUnsignedByte();
		referenceIndex = is.readUnsignedShort();
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeByte(referenceKind);
		os.writeShort(referenceIndex);
	}
}
