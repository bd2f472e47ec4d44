package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What a field and a method of a class file share: access flags, name, descriptor and attributes
 */
abstract class MemberInfo {

	/**
	 * These fields are package-private; ClassFile reads them directly. The name and descriptor
	 * are indexes of Utf8 entries of the constant pool.
	 */
	int accessFlags;
	int nameIndex;
	int descriptorIndex;
	int attributeCount;
	AttributeInfo[] attributes;

	MemberInfo(int accessFlags, int nameIndex, int descriptorIndex) {
		this.accessFlags = accessFlags;
		this.nameIndex = nameIndex;
		this.descriptorIndex = descriptorIndex;
		attributes = new AttributeInfo[0];
	}

	MemberInfo(DataInputStream is, ConstantPoolEntry[] cp) throws IOException {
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
