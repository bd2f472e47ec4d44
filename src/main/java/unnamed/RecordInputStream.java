package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Reads the data that a {@link RecordOutputStream} stored in a record store
 */
public final class RecordInputStream extends ByteArrayInputStream {

	/**
	 * @throws IOException
	 *             if the store does not exist or holds no record
	 */
	public RecordInputStream(String store) throws IOException {
		super(read(store));
	}

	private static byte[] read(String name) throws IOException {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				return store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			throw new IOException(name + ": " + e);
		}
	}
}
