package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Collects data for a record store; close stores it as the store's one record, in place of what
 * was there
 */
public final class RecordOutputStream extends ByteArrayOutputStream {

	private final String store;

	public RecordOutputStream(String store) {
		this.store = store;
	}

	public final void close() throws IOException {
		byte[] data = toByteArray();
		try {
			RecordStore records = RecordStore.openRecordStore(store, true);
			try {
				if (records.getNumRecords() == 0) {
					records.addRecord(data, 0, data.length);
				} else {
					records.setRecord(1, data, 0, data.length);
				}
			} finally {
				records.closeRecordStore();
			}
		} catch (Exception e) {
			throw new IOException(store + ": " + e);
		}
	}
}
