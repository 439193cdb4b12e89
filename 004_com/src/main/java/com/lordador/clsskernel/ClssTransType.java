/*
 * Integer transaction-type codes 0 to 3; TRANS_TYPE_MAX equals 4, the number of codes defined
 * before it.
 */
package com.lordador.clsskernel;

public class ClssTransType {
	public static final int TRANS_TYPE_PURCHASE = 0;
	public static final int TRANS_TYPE_PURCHASE_WITH_CASHBACK = 1;
	public static final int TRANS_TYPE_CASH_ADVANCE = 2;
	public static final int TRANS_TYPE_REFUND = 3;
	public static final int TRANS_TYPE_MAX = 4;
}
