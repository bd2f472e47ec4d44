package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class IntegerInfo extends ConstantTagBase {
	IntegerInfo(java.io.DataInputStream is) { }
	IntegerInfo(int v) { }
	public final void write(java.io.DataOutputStream os) { }

}
