package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An attribute of a class, field, method or Code attribute, kept as its raw bytes. A Code
 * attribute is read as a {@link CodeAttribute}.
 */
public class AttributeInfo {

	// The constant pool index of the attribute's name
	final int nameIndex;
	// The attribute's body, after its name and length
	byte[] info;

	AttributeInfo(int nameIndex) {
		this.nameIndex = nameIndex;
	}

	/**
	 * Reads an attribute
	 * @param  is The {@.link DataInputStream} to read from
	 * @param  cp The constant pool, where the attribute's name is
	 * @throws IOException If an IO error occurs
	 */
	static AttributeInfo read(DataInputStream is, ConstantPoolEntry[] cp) throws IOException {
		int name = is.readUnsignedShort();
		int length = is.readInt();
		if (new Utf8Info("Code").equals(cp[name])) {
			return new CodeAttribute(name, is, cp);
		}
		AttributeInfo attribute = new AttributeInfo(name);
		attribute.info = new byte[length];
		is.readFully(attribute.info);
		return attribute;
	}

	void write(DataOutputStream os) throws IOException {
		os.writeShort(nameIndex);
		os.writeInt(info.length);
		os.write(info);
	}
}
