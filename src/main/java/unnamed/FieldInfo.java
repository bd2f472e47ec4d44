package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class FieldInfo {
	int nameIndex, descriptorIndex;
	FieldInfo(java.io.DataInputStream is, ConstantPoolEntry[] cp) { }
	final void write(java.io.DataOutputStream os) { }
}
