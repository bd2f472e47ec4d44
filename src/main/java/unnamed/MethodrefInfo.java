package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class MethodrefInfo extends ConstantTagBase {
	MethodrefInfo(java.io.DataInputStream is) { }
	MethodrefInfo(int a, int b) { }
	public final void write(java.io.DataOutputStream os) { }
	public final int getNameAndTypeIndex() { return 0; }
}
