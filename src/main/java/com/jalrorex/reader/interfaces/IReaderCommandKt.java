package com.jalrorex.reader.interfaces;

/**
 Our way of telling the card reader to decline to return card data.
 */

public final class IReaderCommandKt {
	/**
	 * Process-wide static flag with no synchronization; every reader command sees the same value.
	 */
	private static boolean DEBUG_DECLINE_ALL_CARD_READS;
	
	public static final boolean getDEBUG_DECLINE_ALL_CARD_READS() {
		return DEBUG_DECLINE_ALL_CARD_READS;
	}
	
	/**
	 * Setting this to true affects all card reads in the process until it is reset.
	 */
	public static final void setDEBUG_DECLINE_ALL_CARD_READS(boolean value) {
		DEBUG_DECLINE_ALL_CARD_READS = value;
	}
}
