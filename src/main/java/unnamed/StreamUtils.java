package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

public final class StreamUtils {

	private StreamUtils() {
	}

	/**
	 * Copies the whole input to the output, then closes the input
	 * 
	 * @throws RuntimeException
	 *             if either stream fails
	 */
	public static void copy(InputStream in, OutputStream out) {
		byte[] buffer = new byte[1024];
		try {
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Reads every character up to the end of the reader, then closes it
	 */
	public static char[] readAll(Reader reader) throws IOException {
		char[] text = new char[1024];
		int length = 0, read;
		while ((read = reader.read(text, length, text.length - length)) > 0) {
			length += read;
			if (length == text.length) {
				char[] grown = new char[length * 2];
				System.arraycopy(text, 0, grown, 0, length);
				text = grown;
			}
		}
		reader.close();
		char[] all = new char[length];
		System.arraycopy(text, 0, all, 0, length);
		return all;
	}
}
