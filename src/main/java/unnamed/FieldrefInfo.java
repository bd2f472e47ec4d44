package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class FieldrefInfo extends ConstantTagBase {
	FieldrefInfo(java.io.DataInputStream is) { }
	FieldrefInfo(int a, int b) { }
	public final void write(java.io.DataOutputStream os) { }
	public final int getNameAndTypeIndex() { return 0; }
}
