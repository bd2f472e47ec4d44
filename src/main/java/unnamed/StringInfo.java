package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class StringInfo extends ConstantTagBase {
	StringInfo(java.io.DataInputStream is) { }
	StringInfo(int v) { }
	public final void write(java.io.DataOutputStream os) { }

}
