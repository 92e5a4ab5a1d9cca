/*
 * Keeps one byte counter for each item in a one-record store. load reads it back, save moves it
 * toward the threshold and writes it, and isUnlocked compares the two.
 */
import javax.microedition.rms.RecordStore;

/**
 * One thing the game sells by SMS; its state, the messages sent for it, lives in the
 * record store of its name. It is unlocked once the state reaches the threshold.
 */
public class PurchaseItem {
	private String recordStoreName;
	byte state;
	byte threshold;

	public PurchaseItem(String recordStoreName, byte threshold) {
		this.recordStoreName = recordStoreName;
		this.threshold = threshold;
	}

	public void load() {
		try {
			// With create set to false, a missing store throws, so an item never saved loads as
			// state 0.
			RecordStore store = RecordStore.openRecordStore(recordStoreName, false);
			state = store.getRecord(1)[0];
			store.closeRecordStore();
		} catch (Exception e) {
			state = 0;
		}
	}

	// A message sent below the threshold moves the state on by one.
	public void save() {
		if (state < threshold) {
			state++;
		}
		try {
			// The first record added to a new store gets ID 1, which load and the else branch then
			// use. With threshold 2, saves take the state from 0 to 1 to 2, and it stays at 2.
			RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
			byte[] data = { state };
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, 1);
			} else {
				store.setRecord(1, data, 0, 1);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isUnlocked() {
		return state >= threshold;
	}
}
