/*
 * Keeps at most one torn record in memory. add overwrites any previous record and reports success,
 * read returns the record or null, and clearAll drops it. getInstance hands out a lazily created
 * shared object.
 */
package com.lordador.implement;

import com.lordador.clsskernel.ClssJCBTornCallback;

public class ClssJCBTornRecordStorage extends ClssJCBTornCallback {
	private byte[] torn_record = null;

	public ClssJCBTornRecordStorage() {
	}

	private static volatile ClssJCBTornRecordStorage instance = null;

	public static ClssJCBTornRecordStorage getInstance() {
		synchronized (ClssJCBTornRecordStorage.class) {
			if (instance == null) {
				instance = new ClssJCBTornRecordStorage();
			}
		}
		return instance;
	}

	@Override
	public boolean add(byte[] record) {
		torn_record = record;
		return true;
	}

	@Override
	public byte[] read() {
		return torn_record;
	}

	@Override
	public void clearAll() {
		torn_record = null;
	}
}
