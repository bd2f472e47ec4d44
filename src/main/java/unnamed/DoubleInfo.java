package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class DoubleInfo extends ConstantTagBase {
	DoubleInfo(java.io.DataInputStream is) { }
	DoubleInfo(double v) { }
	public final void write(java.io.DataOutputStream os) { }

}
