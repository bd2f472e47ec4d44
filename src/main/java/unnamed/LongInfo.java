package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class LongInfo extends ConstantTagBase {
	LongInfo(java.io.DataInputStream is) { }
	LongInfo(long v) { }
	public final void write(java.io.DataOutputStream os) { }

}
