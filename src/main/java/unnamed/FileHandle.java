package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A file or directory of the phone, the files' one door to JSR-75. It is named by a browser path
 * ("c/src/a.mpas", directories ending with '/') or a "file:///" URL; the browser's root "/" is no
 * connection (it cannot be opened) and lists the file system roots. An IOException comes out as a
 * RuntimeException with its text.
 */
public final class FileHandle {

	/**
	 * The open connection, or null for the root
	 */
	private final FileConnection connection;

	private FileHandle(String url) {
		try {
			connection = url.equals("file:///") ? null : (FileConnection) Connector.open(url);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/**
	 * @param path
	 *            a browser path or a "file:///" URL
	 */
	public static FileHandle open(String path) {
		if (path.startsWith("file:")) {
			return new FileHandle(path);
		}
		return new FileHandle("file:///" + (path.startsWith("/") ? path.substring(1) : path));
	}

	/**
	 * The same as {@link #open}: the browser passes either form
	 */
	public static FileHandle forUrl(String url) {
		return open(url);
	}

	/**
	 * @param name
	 *            a name in the directory dir, ending with '/' for a directory
	 */
	public static FileHandle openChild(FileHandle dir, String name) {
		return open(dir.connection.getURL() + name);
	}

	private static RuntimeException failure(IOException e) {
		return new RuntimeException(e.toString());
	}

	public final boolean exists() {
		return connection == null || connection.exists();
	}

	public final void mkdir() {
		try {
			connection.mkdir();
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public final void create() {
		try {
			connection.create();
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public final void delete() {
		try {
			connection.delete();
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public final void truncate(long size) {
		try {
			connection.truncate(size);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public final InputStream openInputStream() {
		try {
			return connection.openInputStream();
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/**
	 * Writes from the file's start, over its old bytes
	 */
	public final OutputStream openOutputStream() {
		try {
			return connection.openOutputStream();
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/**
	 * A writer of the file's new whole text: the existing file is emptied first, so a shorter text
	 * leaves nothing of the old one
	 */
	public final Writer openWriter() {
		truncate(0);
		return new OutputStreamWriter(openOutputStream());
	}

	public final void close() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/**
	 * @return the name without its directory, ending with '/' for a directory
	 */
	public final String getName() {
		return connection.getName();
	}

	/**
	 * @return the names in this directory, directories ending with '/'; the roots for "/"
	 */
	public final String[] list() {
		if (connection == null) {
			return listRoots();
		}
		try {
			return toArray(connection.list());
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/**
	 * @return the file system roots, such as "c/"
	 */
	public final String[] listRoots() {
		return toArray(FileSystemRegistry.listRoots());
	}

	private static String[] toArray(Enumeration names) {
		Vector all = new Vector();
		while (names.hasMoreElements()) {
			all.addElement(names.nextElement());
		}
		String[] array = new String[all.size()];
		all.copyInto(array);
		return array;
	}

	public final long fileSize() {
		try {
			return connection.fileSize();
		} catch (IOException e) {
			throw failure(e);
		}
	}
}
