package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A field of a class file
 */
public final class FieldInfo {

	/**
	 * These fields are package-private; ClassFile reads them directly. The name and descriptor
	 * are indexes of Utf8 entries of the constant pool.
	 */
	int accessFlags;
	int nameIndex;
	int descriptorIndex;
	int attributeCount;
	AttributeInfo[] attributes;

	/**
	 * A new field with no attributes, for ClassFile.addField
	 */
	public FieldInfo(int accessFlags, int nameIndex, int descriptorIndex) {
		this.accessFlags = accessFlags;
		this.nameIndex = nameIndex;
		this.descriptorIndex = descriptorIndex;
		attributes = new AttributeInfo[0];
	}

	FieldInfo(DataInputStream is, ConstantPoolEntry[] cp) throws IOException {
		accessFlags = is.readUnsignedShort();
		nameIndex = is.readUnsignedShort();
		descriptorIndex = is.readUnsignedShort();
		attributeCount = is.readUnsignedShort();
		attributes = new AttributeInfo[attributeCount];
		for (int i = 0; i < attributeCount; i++) {
			attributes[i] = AttributeInfo.read(is, cp);
		}
	}

	final void write(DataOutputStream os) throws IOException {
		os.writeShort(accessFlags);
		os.writeShort(nameIndex);
		os.writeShort(descriptorIndex);
		os.writeShort(attributeCount);
		for (int i = 0; i < attributeCount; i++) {
			attributes[i].write(os);
		}
	}
}
