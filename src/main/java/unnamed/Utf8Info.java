package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class Utf8Info extends ConstantTagBase {
	Utf8Info(java.io.DataInputStream is) { }
	Utf8Info(String v) { }
	public final void write(java.io.DataOutputStream os) { }
	public final String getValue() { return null; }
}
