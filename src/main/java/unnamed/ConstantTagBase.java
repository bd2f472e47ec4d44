package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A constant pool entry that keeps its tag
 */
public abstract class ConstantTagBase implements ConstantPoolEntry {

	// The CONSTANT_ tag of the entry
	int tag;

	public final int getTag() {
		return tag;
	}

	public abstract void write(DataOutputStream os) throws IOException;
}
