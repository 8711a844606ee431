/*
 * Wraps one RMS record store as a stream of fields. open starts either a reader over the first
 * record or an in-memory writer, reads and writes must then follow the saved order, and close
 * stores the buffer as the store's only record. Calls must go open, then reads or writes, then
 * close. Every failure is swallowed: readInt gives 0 and readBytes leaves the array unchanged.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** A record store that holds one record: read field by field, or written whole on close. */
final class SaveStore {

	private RecordStore store;
	private DataInputStream in;
	private ByteArrayOutputStream bytes;
	private DataOutputStream out;

	public SaveStore(RacerCanvas game) {
	}

	/** Whether the store exists and holds its record. */
	public final boolean openForRead(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			// The store is opened without being created, so a missing store counts as unsaved.
			boolean saved = rs.getNumRecords() > 0;
			rs.closeRecordStore();
			return saved;
		} catch (Exception ex) {
			return false;
		}
	}

	public final boolean open(String name, boolean forWrite) {
		try {
			store = RecordStore.openRecordStore(name, forWrite);
			if (forWrite) {
				bytes = new ByteArrayOutputStream();
				out = new DataOutputStream(bytes);
			} else {
				in = new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord()));
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public final int readInt() {
		try {
			return in.readInt();
		} catch (Exception ex) {
			return 0;
		}
	}

	public final void readBytes(byte[] data) {
		try {
			in.readFully(data);
		} catch (Exception ex) {
		}
	}

	public final void writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (Exception ex) {
		}
	}

	public final void writeBytes(byte[] data) {
		try {
			out.write(data);
		} catch (Exception ex) {
		}
	}

	/** After a write, what was written becomes the store's one record. */
	public final void close() {
		try {
			// out is set only by a write open, so after a read open close just closes the store.
			if (out != null) {
				byte[] data = bytes.toByteArray();
				RecordEnumeration records = store.enumerateRecords(null, null, false);
				// An existing record is overwritten in place, so the store never grows beyond one
				// record.
				if (records.hasNextElement()) {
					store.setRecord(records.nextRecordId(), data, 0, data.length);
				} else {
					store.addRecord(data, 0, data.length);
				}
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
		// The fields are cleared even after a failure, ready for the next open.
		store = null;
		in = null;
		out = null;
		bytes = null;
	}
}
