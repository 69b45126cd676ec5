/*
 * String constants shared across the payment engine: URI scheme prefixes for locating resources,
 * map keys for logo, address, card and line-item fields, and transaction-type labels, each paired
 * with a query-parameter form.
 */
package com.jalrorex.api;

/**
 * PaymentEngineConstants file contains some keys, prefixes etc that are common for the Payment Engine
 */
public class PaymentEngineConstants {


	/**
	 * Each prefix already ends with the "://" separator, so a string tested against it or built
	 * from it needs no separator added.
	 */
	public static final String FILE = "file://";
	public static final String ASSETS = "assets://";
	public static final String HTTP_URL_PREFIX = "http://";
	public static final String HTTPS_URL_PREFIX = "https://";
	public static final String NAB_URL_PREFIX = "nab://";
	public static final String IMAGE = "image";
	public static final String LOGO = "logo";
	public static final String SECOND_SCREEN_CUSTOM_LOGO = "second_screen_logo";

	public static final String ADDRESS_1 = "address1";
	public static final String ADDRESS_2 = "address2";
	public static final String CREDIT_CARD_NUMBER = "creditCardNumber";
	public static final String BRAND = "brand";
	public static final String SUBTOTAL_AMOUNT ="subTotalAmount";
	public static final String LINE_ITEMS ="lineItems";
	public static final String PAYANYWHERE ="payanywhere";

	/**
	 * Each display label is followed by its query-parameter twin, which is lowercase, hyphenated
	 * and plural; for example, "Cash Sale" pairs with "cash-sales" and "Pre-Auth" with "preauths".
	 */
	public static final String TRANS_TYPE_CREDIT_CARD_SALE = "Sale";
	public static final String TRANS_TYPE_CREDIT_CARD_SALE_QUERY_PARAM = "credit-card-sales";
	public static final String TRANS_TYPE_CREDIT_CARD_REFUND = "Refund";
	public static final String TRANS_TYPE_CREDIT_CARD_REFUND_QUERY_PARAM = "credit-card-refunds";
	public static final String TRANS_TYPE_VOID = "Void";
	public static final String TRANS_TYPE_VOID_QUERY_PARAM = "voids";
	public static final String TRANS_TYPE_CASH_SALE = "Cash Sale";
	public static final String TRANS_TYPE_CASH_SALE_QUERY_PARAM = "cash-sales";
	public static final String TRANS_TYPE_CASH_REFUND = "Cash Refund";
	public static final String TRANS_TYPE_CASH_REFUND_QUERY_PARAM = "cash-refunds";
	public static final String TRANS_TYPE_PREAUTH = "Pre-Auth";
	public static final String TRANS_TYPE_PREAUTH_QUERY_PARAM = "preauths";
}
