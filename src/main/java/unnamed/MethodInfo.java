package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A method of a class file
 */
public final class MethodInfo {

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
	 * A new method with no attributes, for ClassFile.addMethod; setCode gives it code
	 */
	public MethodInfo(int accessFlags, int nameIndex, int descriptorIndex) {
		this.accessFlags = accessFlags;
		this.nameIndex = nameIndex;
		this.descriptorIndex = descriptorIndex;
		attributes = new AttributeInfo[0];
	}

	MethodInfo(DataInputStream is, ConstantPoolEntry[] cp) throws IOException {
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

	/**
	 * Makes the first length bytes of code (each 0..255) the method's code, in its first Code
	 * attribute, which is added where there is none. The old exception table and the Code
	 * attribute's own attributes (LineNumberTable...) go, as they told of the old code.
	 */
	final void setCode(int[] code, int length, ClassFile cf) {
		CodeAttribute c = null;
		for (int i = 0; c == null && i < attributeCount; i++) {
			if (attributes[i] instanceof CodeAttribute) {
				c = (CodeAttribute) attributes[i];
			}
		}
		if (c == null) {
			c = new CodeAttribute(cf.addConstant(new Utf8Info("Code")));
			AttributeInfo[] grown = new AttributeInfo[attributeCount + 1];
			System.arraycopy(attributes, 0, grown, 0, attributeCount);
			grown[attributeCount++] = c;
			attributes = grown;
		}
		c.code = new byte[length];
		for (int i = 0; i < length; i++) {
			c.code[i] = (byte) code[i];
		}
		c.exceptionCount = 0;
		c.attributeCount = 0;
	}
}
