package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Float entry, kept as its bits so that every float, NaN too, is written back as read
 */
public final class FloatInfo extends ConstantTagBase {

	private final int bits;

	FloatInfo(DataInputStream is) throws IOException {
		tag = 4;
		bits = is.readInt();
	}

	FloatInfo(float value) {
		tag = 4;
		bits = Float.floatToIntBits(value);
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeInt(bits);
	}

	public final boolean equals(Object o) {
		return o instanceof FloatInfo && ((FloatInfo) o).bits == bits;
	}

	public final int hashCode() {
		return bits;
	}
}
