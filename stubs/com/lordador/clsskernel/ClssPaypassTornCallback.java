package com.lordador.clsskernel;

/**
 * Host stand-in: store of PayPass torn transaction records that the kernel keeps between taps.
 */
public abstract class ClssPaypassTornCallback {

	public abstract boolean add(byte[] record, int maxNum);

	public abstract int getNum();

	public abstract byte[] read(int index);

	public abstract void delete(int index);

	public abstract void clearAll();
}
