/*
 * Holds one constant-pool string; readUTF and writeUTF carry it with a two-byte length, and write
 * puts tag 1 before it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Utf8 entry: a string, kept in the class file's modified UTF-8
 */
public final class Utf8Info extends ConstantTagBase {

	private final String value;

	Utf8Info(DataInputStream is) throws IOException {
		tag = 1;
		value = is.readUTF();
	}

	public Utf8Info(String value) {
		tag = 1;
		this.value = value;
	}

	public final void write(DataOutputStream os) throws IOException {
		os.writeByte(tag);
		os.writeUTF(value);
	}

	public final String getValue() {
		return value;
	}

	/**
	 * Equality and hash depend only on the text, so equal strings make interchangeable entries.
	 */
	public final boolean equals(Object o) {
		return o instanceof Utf8Info && ((Utf8Info) o).value.equals(value);
	}

	public final int hashCode() {
		return value.hashCode();
	}
}
