/*
 * Holds a flat set of public string constants used as lookup keys, plus one shared instance;
 * nothing here stores or changes data, and the class can be neither subclassed nor instantiated
 * from outside. Code that writes a value and code that reads it back must use the same constant,
 * since only the exact text matches. Each key is a compile-time constant, so its value is copied
 * into every class that references it, and a changed value takes effect in those classes only once
 * they are recompiled.
 */
package com.jalrorex.data.util;

import org.jetbrains.annotations.NotNull;

/**
 * Intent extra keys.
 */
public final class IntentExtras {

    /**
     * Created when the class is initialized; the class declares no instance fields or methods, so
     * this reference carries no data and every key is reachable statically without it.
     */
    public static final @NotNull IntentExtras INSTANCE = new IntentExtras();

    /**
     * Only the string value acts as the key, while the constant's name exists only in Java code,
     * so renaming a constant is harmless but editing its text breaks any reader or stored data
     * still using the old text; matching is exact and case-sensitive, e.g. "customer" and
     * "Customer" are different keys.
     */
    public static final @NotNull String EXTRA_CUSTOMER = "customer";
    public static final @NotNull String EXTRA_RECEIPT = "receipt";
    public static final @NotNull String EXTRA_NEXT_ACTIVITY = "nextActivity";
    public static final @NotNull String EXTRA_SALE_MODE = "saleMode";
    public static final @NotNull String EXTRA_PAYMENT_INFO = "paymentInfo";
    /**
     * The text differs from the name: the key actually written is "signOnPaper", so searching
     * stored or incoming data for the name's wording will not find it.
     */
    public static final @NotNull String EXTRA_SIGN_ON_PRINT_RECEIPT = "signOnPaper";
    public static final @NotNull String EXTRA_AFTER_PREAUTH_COMPLETE = "afterPreauthComplete";
    public static final @NotNull String EXTRA_FORWARD_RESULT = "forwardResult";
    public static final @NotNull String EXTRA_TRANSACTION_TYPE = "transactionType";
    public static final @NotNull String EXTRA_TRANSACTION_STATUS_MESSAGE = "transactionStatusMessage";
    public static final @NotNull String EXTRA_TRANSACTION_ACTION = "transactionAction";
    public static final @NotNull String EXTRA_TRANSACTION_SERVICE = "transactionService";
    public static final @NotNull String EXTRA_TRANSACTION_REQUEST = "transactionRequest";
    public static final @NotNull String EXTRA_TRANSACTION_UNIQUE_ID = "transactionUniqueId";
    public static final @NotNull String EXTRA_TRANSACTION_RESULT = "transactionResult";
    public static final @NotNull String EXTRA_TRANSACTION_BRIC = "transactionBRIC";
    public static final @NotNull String EXTRA_AUTH_CODE = "authCode";
    /**
     * Holds "transactionPreAuthCancel", not a form ending in "Cancellable", so readers must use
     * this constant rather than retyping the name.
     */
    public static final @NotNull String EXTRA_TRANSACTION_PRE_AUTH_CANCELLABLE = "transactionPreAuthCancel";
    public static final @NotNull String EXTRA_TRANSACTION_ID = "transactionId";
    public static final @NotNull String EXTRA_CUSTOMER_TRANSACTION_ID = "customerTransactionId";
    public static final @NotNull String EXTRA_CANCEL_NOTIFICATION = "cancelNotification";
    public static final @NotNull String EXTRA_EXTERNAL_NOTIFICATION = "externalNotification";
    /**
     * The NOTIFICATION_ group uses short, generic texts such as "type" and "amount", so any other
     * code putting the same text into the same key-value container would overwrite these entries.
     */
    public static final @NotNull String NOTIFICATION_TYPE = "type";
    public static final @NotNull String NOTIFICATION_INVOICE = "invoice";
    /**
     * Same text as EXTRA_RECEIPT_ID ("receiptId"): both constants address one slot, so a value set
     * through either is read back through either, and in one container the later write replaces
     * the earlier.
     */
    public static final @NotNull String NOTIFICATION_RECEIPT_ID = "receiptId";
    public static final @NotNull String NOTIFICATION_PUSH_ID = "pushId";
    public static final @NotNull String NOTIFICATION_AMOUNT = "amount";
    public static final @NotNull String NOTIFICATION_ACCOUNT_ID = "accountId";
    public static final @NotNull String NOTIFICATION_USER_ID = "userId";
    public static final @NotNull String NOTIFICATION_TOKENIZATION = "tokenization";
    public static final @NotNull String EXTRA_EMAIL = "email";
    public static final @NotNull String EXTRA_PHONE_NUMBER = "phoneNumber";
    public static final @NotNull String EXTRA_RETURN_TO_TRANSACTION_LIST = "returnToTransactionList";
    public static final @NotNull String EXTRA_INVOICE_DUE = "invoiceDueDate";
    public static final @NotNull String EXTRA_INVOICE_NUMBER = "invoiceNumber";
    public static final @NotNull String EXTRA_NOTES = "notes";
    public static final @NotNull String EXTRA_NOTES_TITLE = "notesTitle";
    public static final @NotNull String EXTRA_NOTES_HINTS = "notesHints";
    public static final @NotNull String EXTRA_CHARGE_AMOUNT = "chargeAmount";
    /**
     * The text "isSplitTenderTransaction" does not match the constant's name, as also happens for
     * several later keys, so always go through the constant.
     */
    public static final @NotNull String EXTRA_SPLIT_TENDER = "isSplitTenderTransaction";
    public static final @NotNull String EXTRA_SHOW_SIGNATURE_SCREEN = "showSignatureScreen";
    public static final @NotNull String EXTRA_INSTANT_FUNDING = "instantFunding";
    public static final @NotNull String EXTRA_HIDE_SEND_AS_INVOICE = "hideSendAsInvoice";
    public static final @NotNull String EXTRA_CARD = "creditCard";
    public static final @NotNull String EXTRA_CC_DETAILS = "ccDetails";
    public static final @NotNull String EXTRA_CUSTOMER_NAME = "customerName";
    /**
     * These two keys use snake_case text while most others use camelCase; the exact text is what
     * must match, so no case conversion may be applied when reading or writing them.
     */
    public static final @NotNull String EXTRA_ACH_SETTLED_DATE = "ach_settled_date";
    public static final @NotNull String EXTRA_ACH_IS_BATCH_OPEN = "ach_is_batch_open";
    public static final @NotNull String EXTRA_AUTHORIZED_AMOUNT = "authorizedAmount";
    public static final @NotNull String EXTRA_TOTAL_AUTHORIZED_AMOUNT = "totalAuthorizedAmount";
    public static final @NotNull String EXTRA_COMPLETE_PREAUTH_AMOUNT = "completePreauthAmount";
    public static final @NotNull String EXTRA_REQUESTED_AMOUNT = "requestedAmount";
    public static final @NotNull String EXTRA_DECLINED = "cardDeclined";
    public static final @NotNull String EXTRA_SUCCESS = "success";
    public static final @NotNull String EXTRA_TRANSACTION = "transaction";
    /**
     * Duplicates the text of NOTIFICATION_RECEIPT_ID, so the two cannot hold different values in
     * one container.
     */
    public static final @NotNull String EXTRA_RECEIPT_ID = "receiptId";
    public static final @NotNull String EXTRA_LAST4 = "last4";
    public static final @NotNull String EXTRA_DUPLICATE = "duplicate";
    public static final @NotNull String EXTRA_AUTO_CANCEL_TIMEOUT = "autoCancelTimeout";
    /**
     * The stored text says "exit" where the name says "cancel"; only
     * "exitFromCashRelatedPaymentType" is matched.
     */
    public static final @NotNull String EXTRA_CANCEL_FROM_CASH_RELATED_PAYMENT_TYPE = "exitFromCashRelatedPaymentType";
    public static final @NotNull String EXTRA_EBT_BALANCE = "ebtBalance";
    public static final @NotNull String EXTRA_EBT_CASH_BALANCE = "ebtCashBalance";
    public static final @NotNull String EXTRA_EBT_FOOD_BALANCE = "ebtFoodBalance";
    public static final @NotNull String EXTRA_IS_EBT_TXN = "isEbtTxn";
    public static final @NotNull String EXTRA_CARD_READ_IN_PROGRESS = "cardReadInProgress";
    public static final @NotNull String EXTRA_CARD_INSERTED = "cardInserted";
    public static final @NotNull String EXTRA_REFUND_AMOUNT = "refundAmount";
    public static final @NotNull String EXTRA_SEND_BRIC = "sendBRIC";
    public static final @NotNull String EXTRA_IS_EMV = "isEMV";
    public static final @NotNull String EXTRA_IS_DEBIT = "isDebit";
    public static final @NotNull String EXTRA_IS_GIFT_CARD = "isGiftCard";
    public static final @NotNull String EXTRA_IS_QUICK_EMV = "isQuickEMV";
    public static final @NotNull String EXTRA_TAB_ACTIVE = "isTabActive";
    public static final @NotNull String EXTRA_TICKET_ACTIVE = "isTicketActive";
    public static final @NotNull String EXTRA_ITEM_NAME = "itemName";
    public static final @NotNull String EXTRA_RECURRING_PERIOD = "recurringPeriod";
    public static final @NotNull String EXTRA_RECURRING_LENGTH = "recurringLength";
    public static final @NotNull String EXTRA_RECURRING_PAYMENT_ID = "recurringPaymentId";
    /**
     * The RI_ keys are separate from the RECURRING_ keys above despite similar wording (period,
     * length, end date); their texts differ, e.g. "riPeriod" against "recurringPeriod", so a value
     * written under one is not found under the other.
     */
    public static final @NotNull String EXTRA_RI_PERIOD = "riPeriod";
    public static final @NotNull String EXTRA_RI_LENGTH = "riLength";
    public static final @NotNull String EXTRA_RI_START_DATE = "riStartDate";
    public static final @NotNull String EXTRA_RI_END_DATE = "riEndDate";
    public static final @NotNull String EXTRA_RECURRING_PAYMENT_CCS_ID = "recurringPaymentCCSId";
    public static final @NotNull String EXTRA_RECURRING_REPEAT_FREQUENCY = "recurringRepeatFrequency";
    public static final @NotNull String EXTRA_RECURRING_REPEAT_FREQUENCY_PERIOD_TEXT = "recurringRepeatFrequencyPeriodText";
    public static final @NotNull String EXTRA_RECURRING_REPEAT_FREQUENCY_NUMBER_VALUE = "recurringRepeatFrequencyNumberValue";
    public static final @NotNull String EXTRA_RECURRING_END_MODE = "recurringEndMode";
    public static final @NotNull String EXTRA_RECURRING_END_DATE = "recurringEndDate";
    public static final @NotNull String EXTRA_RECURRING_END_OCCURRENCES = "recurringEndOccurrences";
    public static final @NotNull String EXTRA_PUSH_MSG = "pushMsg";
    public static final @NotNull String EXTRA_PRIMARY_COLOR = "primaryColor";
    public static final @NotNull String EXTRA_CONTRAST_COLOR = "contrastColor";
    public static final @NotNull String EXTRA_PAYMENT_AMOUNT = "paymentAmount";
    public static final @NotNull String EXTRA_SHOW_TRANS_LIST = "showTransList";
    public static final @NotNull String EXTRA_AMOUNT_DUE = "amountDue";
    public static final @NotNull String EXTRA_INPUT_TYPE = "inputType";
    public static final @NotNull String EXTRA_RAWNAME = "rawName";
    public static final @NotNull String EXTRA_OFFLINE_TRANSACTION = "offlineTransaction";
    /**
     * The text is "bypassFirmwareUpdate", without the "allow" in the constant's name.
     */
    public static final @NotNull String EXTRA_ALLOW_BYPASS_FIRMWARE_UPDATE = "bypassFirmwareUpdate";
    public static final @NotNull String EXTRA_FIRST_NAME = "firstName";
    public static final @NotNull String EXTRA_LAST_NAME = "lastName";
    public static final @NotNull String EXTRA_PAY_MODE = "payMode";
    public static final @NotNull String EXTRA_NETWORK = "network";
    public static final @NotNull String EXTRA_CASH_TENDER_AMOUNT = "cashTenderAmount";
    public static final @NotNull String SEARCH_MODE = "searchMode";
    public static final @NotNull String EXTRA_PROCEED_PARTIAL = "proceedAsPartial";
    public static final @NotNull String EXTRA_PARTIAL_AUTH = "isPartialAuth";
    public static final @NotNull String EXTRA_ACTIVE_RECEIPT = "activeReceipt";
    public static final @NotNull String EXTRA_TIPS_AMOUNT = "tipsAmount";
    public static final @NotNull String EXTRA_RECEIPT_NOTES = "receiptNotes";
    /**
     * Name and text diverge here and in the next key: "acceptCash" and "receiptScreen" are what is
     * actually stored.
     */
    public static final @NotNull String EXTRA_SHOW_ACCEPT_CASH = "acceptCash";
    public static final @NotNull String EXTRA_RECEIPT_SCREEN_REQUIRED = "receiptScreen";
    public static final @NotNull String EXTRA_PAYMENT_AND_TIPS_TOGETHER_APPROVED = "paymentTipsTogetherApproved";
    public static final @NotNull String EXTRA_SHOW_PROCESS_VIEW = "showProcessView";
    public static final @NotNull String EXTRA_TIP_BEFORE_TRANSACTION = "tipBeforeTransaction";
    public static final @NotNull String EXTRA_ALLOW_CATEGORY = "allowCategorySelection";
    public static final @NotNull String EXTRA_SHOW_EBTSNAP = "showEBTSnap";
    public static final @NotNull String EXTRA_OPEN_EBT_SCREEN = "openEBTScreen";
    public static final @NotNull String EXTRA_DUPLICATE_VOID_RECEIPT_ID = "duplicateVoidReceiptId";
    public static final @NotNull String EXTRA_DUPLICATE_VOID_LAST4 = "duplicateVoidLast4";
    public static final @NotNull String EXTRA_DUPLICATE_VOID_TRANSACTION_UNIQUE_ID = "duplicateVoidTransactionUniqueId";
    public static final @NotNull String EXTRA_DUPLICATE_VOID_TRANSACTION_BRIC = "duplicateVoidTransactionBric";
    public static final @NotNull String EXTRA_FROM_TERMINAL_HOME_ACTIVITY = "fromTerminalHomeActivity";
    /**
     * The text "closeOnDecline" omits the name's "SDK" wording; as with every key here, only the
     * text matters to whoever reads it.
     */
    public static final @NotNull String EXTRA_CLOSE_SDK_WHEN_DECLINE = "closeOnDecline";

    /**
     * Private and empty, so no instance beyond INSTANCE can be made from outside the class, and
     * with the class final all use goes through the static members.
     */
    private IntentExtras() {
    }
}
