package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class ClassInfo extends ConstantTagBase {
	ClassInfo(java.io.DataInputStream is) { }
	ClassInfo(int v) { }
	public final void write(java.io.DataOutputStream os) { }
	public final int getNameIndex() { return 0; }
}
