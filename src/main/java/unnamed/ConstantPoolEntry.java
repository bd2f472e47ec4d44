package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry of a class file's constant pool. Entries of the same tag and value are equal, so that
 * ClassFile reuses an entry instead of adding it again.
 */
public interface ConstantPoolEntry {

	int getTag();

	/**
	 * Writes the entry in class-file form: its tag byte, then its body
	 */
	void write(DataOutputStream os) throws IOException;
}
