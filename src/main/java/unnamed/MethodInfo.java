package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class MethodInfo {
	int nameIndex, descriptorIndex, attributeCount;
	AttributeInfo[] attributes;
	MethodInfo(java.io.DataInputStream is, ConstantPoolEntry[] cp) { }
	final void write(java.io.DataOutputStream os) { }
	final void setCode(int[] code, int length, ClassFile cf) { }
}
