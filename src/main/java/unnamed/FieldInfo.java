package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A field of a class file
 */
public final class FieldInfo extends MemberInfo {

	/**
	 * A new field with no attributes, for ClassFile.addField
	 */
	public FieldInfo(int accessFlags, int nameIndex, int descriptorIndex) {
		super(accessFlags, nameIndex, descriptorIndex);
	}

	FieldInfo(DataInputStream is, ConstantPoolEntry[] cp) throws IOException {
		super(is, cp);
	}
}
