package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class FloatInfo extends ConstantTagBase {
	FloatInfo(java.io.DataInputStream is) { }
	FloatInfo(float v) { }
	public final void write(java.io.DataOutputStream os) { }

}
