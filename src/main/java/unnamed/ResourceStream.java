package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a resource of the IDE's own JAR, such as "/M"
 */
public final class ResourceStream extends InputStream {

	private final InputStream in;

	/**
	 * @throws IOException
	 *             if the JAR holds no such resource
	 */
	public ResourceStream(String name) throws IOException {
		in = getClass().getResourceAsStream(name);
		if (in == null) {
			throw new IOException("No resource " + name);
		}
	}

	public final int read() throws IOException {
		return in.read();
	}

	public final int read(byte[] buffer, int offset, int length) throws IOException {
		return in.read(buffer, offset, length);
	}

	public final void close() throws IOException {
		in.close();
	}
}
