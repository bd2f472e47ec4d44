package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class InterfaceMethodrefInfo extends ConstantTagBase {
	InterfaceMethodrefInfo(java.io.DataInputStream is) { }
	InterfaceMethodrefInfo(int a, int b) { }
	public final void write(java.io.DataOutputStream os) { }

}
