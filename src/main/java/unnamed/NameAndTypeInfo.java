package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class NameAndTypeInfo extends ConstantTagBase {
	NameAndTypeInfo(java.io.DataInputStream is) { }
	NameAndTypeInfo(int a, int b) { }
	public final void write(java.io.DataOutputStream os) { }
	public final int getNameIndex() { return 0; }
}
