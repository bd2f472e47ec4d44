package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A constant pool entry whose body is two indexes into the constant pool: Fieldref, Methodref,
 * InterfaceMethodref and NameAndType. Equal to an entry of the same tag and indexes.
 */
abstract class ConstantPairInfo extends ConstantTagBase {

	// Indexes into the constant pool
	final int first;
	final int second;

	ConstantPairInfo(int tag, int first, int second) {
		this.tag = tag;
		this.first = first;
		this.second = second;
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeShort(first);
		os.writeShort(second);
	}

	public final boolean equals(Object o) {
		return o instanceof ConstantPairInfo && ((ConstantPairInfo) o).tag == tag
				&& ((ConstantPairInfo) o).first == first && ((ConstantPairInfo) o).second == second;
	}

	public final int hashCode() {
		return first << 16 | second;
	}
}
