package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A method's Code attribute: its bytecode, exception table and own attributes (LineNumberTable,
 * StackMapTable...)
 */
public final class CodeAttribute extends AttributeInfo {

	int maxStack;
	int maxLocals;
	byte[] code;
	int exceptionCount;
	private ExceptionEntry[] exceptions;
	int attributeCount;
	private AttributeInfo[] attributes;

	/**
	 * A new Code attribute; MethodInfo.setCode gives it its code
	 */
	CodeAttribute(int nameIndex) {
		super(nameIndex);
	}

	CodeAttribute(int nameIndex, DataInputStream is, ConstantPoolEntry[] cp) throws IOException {
		super(nameIndex);
		maxStack = is.readUnsignedShort();
		maxLocals = is.readUnsignedShort();
		code = new byte[is.readInt()];
		is.readFully(code);
		exceptionCount = is.readUnsignedShort();
		exceptions = new ExceptionEntry[exceptionCount];
		for (int i = 0; i < exceptionCount; i++) {
			exceptions[i] = new ExceptionEntry(is);
		}
		attributeCount = is.readUnsignedShort();
		attributes = new AttributeInfo[attributeCount];
		for (int i = 0; i < attributeCount; i++) {
			attributes[i] = AttributeInfo.read(is, cp);
		}
	}

	/**
	 * The first n entries of e become the exception table. The class file is not needed, as the
	 * entries already hold their constant pool indexes.
	 */
	final void setExceptions(ExceptionEntry[] e, int n, ClassFile cf) {
		exceptions = e;
		exceptionCount = n;
	}

	/**
	 * Builds the body from the fields, then writes it as any attribute
	 */
	final void write(DataOutputStream os) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeShort(maxStack);
		out.writeShort(maxLocals);
		out.writeInt(code.length);
		out.write(code);
		out.writeShort(exceptionCount);
		for (int i = 0; i < exceptionCount; i++) {
			exceptions[i].write(out);
		}
		out.writeShort(attributeCount);
		for (int i = 0; i < attributeCount; i++) {
			attributes[i].write(out);
		}
		info = body.toByteArray();
		super.write(os);
	}
}
