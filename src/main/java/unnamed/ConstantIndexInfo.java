package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Constant pool entry with just an index
 *
 */
public final class ConstantIndexInfo extends ConstantTagBase {

	// Index into the constant pool
	private int index;
	
	/**
	 * Reads the indexed info entry
	 * @param  is The {@.link DataInputStream} to read from
	 * @param  tag The tag of the constant pool entry
	 * @throws IOException If an IO error occurs
	 */
	ConstantIndexInfo(DataInputStream is,int tag) throws IOException {
		// The tag comes from the caller, so one class can serve every entry whose body is a single
		// index.
		this.tag = tag;
		index = is.readUnsignedShort();
	}

	public final void write(DataOutputStream os) throws IOException
		{
		// Writes 3 bytes: the tag as a byte, then the index as an unsigned short.
		os.writeByte(tag);
		os.writeShort(index);
	}
}
