package com.jalrorex.api.helpers;

import android.content.Context;
import android.text.TextUtils;
import com.jalrorex.api.ConnectionServiceUtil;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.ReceiptResponse;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCashTransaction;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.api.util.Formatter;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.R;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.ext.StringExtKt;
import java.util.Vector;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts API responses for receipts, sales and reversals into transaction and receipt results.
 */
public class SaleHelper implements ISaleService {
    private final String TAG = SaleHelper.class.getSimpleName();
    private final Context mContext;
    private final SettingsApi mSettingsApi;
    private final GeneralApi mGeneralApi;
    private final LoginApi loginApi;
    private final ConnectionServiceUtil connectionServiceUtil;



    /**
     * Maps the server's error_type text onto a response code by substring match, checked in this
     * order, so a type containing both "Discount" and "EntityNotFound" resolves to Discount. Only
     * SaleItemChanged and InvalidStock carry the server's error message; every other branch leaves
     * mErrorMessage unset. Any unmatched type, including an empty one, becomes GeneralError.
     */
    protected TransactionResponse parseReceiptCreationErrorResponse(ReceiptResponse receiptResponse) {

        TransactionResponse transactionResponse = new TransactionResponse();

        if (receiptResponse.getErrorType().contains("Discount")) {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Discount;
        } else if (receiptResponse.getErrorType().contains("EntityNotFound")) {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.EntityNotFound;
        } else if (receiptResponse.getErrorType().contains("SaleItemChanged")) {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.SaleItemChanged;
            transactionResponse.mErrorMessage = receiptResponse.getErrorMessage();
        } else if (receiptResponse.getErrorType().contains("InvalidStock")) {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.OutOfStock;
            transactionResponse.mErrorMessage = receiptResponse.getErrorMessage();
        } else {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        }

        return transactionResponse;
    }

    /**
     * Builds a ReceiptResponse from a receipt-creation reply. A non-null "id" marks success;
     * otherwise error_type and error_message are copied over. receiptId stays -1 unless the reply
     * holds an id, so a failed creation still stamps -1 onto a passed-in receipt. Any exception
     * drops into the catch, which sets the generic invoice error and skips setReceiptId and
     * setReceipt.
     */
    public ReceiptResponse parseReceiptCreationRequestResponse(JSONObject jsonObject, Receipt receipt, int customerId, boolean offlineMode, TicketTab ticketsTab, boolean isGiftReceipt) {
        ReceiptResponse receiptResponse = new ReceiptResponse();

        int receiptId = -1;
        try {

            if (!jsonObject.isNull("id")) {

                // With a ticket tab, the caller's receipt is thrown away and rebuilt from the
                // reply JSON, so later setters act on the server's copy.
                if (ticketsTab != null) {
                    receipt = new Receipt(jsonObject);
                }

                receiptId = jsonObject.getInt("id");

                if (!jsonObject.isNull("invoice_number")) {
                    String invoiceNumber;
                    // invoice_number may arrive as a number or as a string; the numeric read runs
                    // first and the string read is the fallback when getLong throws.
                    try {
                        invoiceNumber = Long.toString(jsonObject.getLong(("invoice_number")));
                    } catch (JSONException ex) {
                        invoiceNumber = jsonObject.getString("invoice_number");
                    }
                    if (receipt != null && StringExtKt.isNotNullAndNotEmpty(invoiceNumber)) {
                        receipt.setInvoiceNumber(invoiceNumber);
                    }
                }

                // A customerId of 0 means no customer, so no lookup is made.
                if (customerId != 0) {
                    CustomersHelper customersHelper = new CustomersHelper(mGeneralApi, loginApi, connectionServiceUtil);
                    Vector<Object> result = customersHelper.getCustomerById(customerId, offlineMode);
                    if (result != null) {
                        // Only element 0 of the lookup result is used, and it is cast to Customer.
                        // An empty vector throws here and lands in the outer catch.
                        final Customer customer = (Customer) result.get(0);

                        if (customer != null) {
                            String customerFullName = "";
                            if (!TextUtils.isEmpty(customer.getFirstName())) {
                                customerFullName = customer.getFirstName();
                            }
                            if (!TextUtils.isEmpty(customer.getLastName())) {
                                // The space is added even when the first name is empty, so a
                                // customer with only a last name "Smith" gives " Smith"; one with
                                // neither gives "".
                                customerFullName += " " + customer.getLastName();
                            }
                            // receipt is not null-checked here, unlike the invoice-number step, so
                            // a null receipt with a customer id throws into the outer catch.
                            receipt.setInvoiceCustomerName(customerFullName);
                            // Only the first email address is copied, and only when it is
                            // non-empty.
                            if (customer.getEmails().size() != 0) {
                                String email = customer.getEmails().get(0);
                                if (!TextUtils.isEmpty(email)) {
                                    receipt.setInvoiceEmail(customer.getEmails().get(0));
                                }
                            }
                        }
                    }
                }

                // The server's receipt date replaces the local one only in QSR mode. A parse
                // failure is logged and leaves the existing date in place.
                if (mSettingsApi.getQsrMode() && receipt != null) {
                    if (!jsonObject.isNull("receipt_date")) {
                        String receiptDate = "";
                        try {
                            receiptDate = jsonObject.getString("receipt_date");
                            receipt.setReceiptDate(Formatter.getDateTimeInLocalTimeZone(receiptDate));
                        } catch (org.json.JSONException ex) {
                            NABLog.e(TAG, "Could not parse receipt date value: " + receiptDate);
                        }
                    }
                }

            }
            else {
                if (!jsonObject.isNull("error_type")) {
                    receiptResponse.setErrorType(jsonObject.getString("error_type"));

                    if (!jsonObject.isNull("error_message")) {
                        // replace raw HTTP error messages with the generic invoice error
                        if ((jsonObject.getString("error_message")).toLowerCase().contains("http response")) {
                            receiptResponse.setErrorMessage(mContext.getString(R.string.invoice_error));
                        } else {
                            receiptResponse.setErrorMessage(jsonObject.getString("error_message"));
                        }
                    }

                } else {
                    // A reply with neither an id nor an error_type still gets the generic invoice
                    // error so the caller has something to show.
                    receiptResponse.setErrorMessage(mContext.getString(R.string.invoice_error));
                }
            }

            if (receipt != null) {
                receipt.setId(receiptId);

                // optString returns the text "null" for a JSON null value, so that string is
                // rejected as well as the empty one.
                String soldBy = jsonObject.optString("sold_by");
                if (!TextUtils.isEmpty(soldBy) && !soldBy.equalsIgnoreCase("null")) {
                    receipt.setSoldBy(soldBy);
                }

                // Unlike sold_by, this value is not checked against the text "null".
                String ticketOrderId = jsonObject.optString("ticket_order_id");
                if (!TextUtils.isEmpty(ticketOrderId)) {
                    receipt.setTicketOrderId(ticketOrderId);
                }
            }

            receiptResponse.setReceiptId(receiptId);
            receiptResponse.setReceipt(receipt);

        } catch (Exception ex) {
            receiptResponse.setErrorMessage(mContext.getString(R.string.invoice_error));
            NABLog.e(TAG, ex);
        }

        return receiptResponse;
    }

    @Override
    public TransactionResponse.ResponseCode parseResponseCode(JSONObject jsonObject) {
        if (!jsonObject.isNull("response_code")) {
            try {
                String responseCode = jsonObject.getString("response_code");
                return this.parseStringResponse(responseCode);
            } catch (Exception ex) {
                NABLog.e(TAG, ex);
                return TransactionResponse.ResponseCode.GeneralError;
            }
        }

        return TransactionResponse.ResponseCode.GeneralError;
    }

    /**
     * Parses a reversal reply. The response code starts as GeneralError, so any JSON failure, or
     * an error_type outside the switch, leaves it there.
     */
    protected TransactionResponse parseReverseTransactionResponse(String jsonResponse) {

        TransactionResponse transactionResponse = new TransactionResponse();
        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        try {
            JSONObject parentNode = new JSONObject(jsonResponse);
            // transaction_response is read before error_type is checked, so a reply that lacks
            // this object throws and returns GeneralError even when it carries an error_type.
            JSONObject node = parentNode.getJSONObject("transaction_response");

            // an error_type field maps to its response code and ends parsing
            if (parentNode.has("error_type")) {

                String errorType = parentNode.getString("error_type");

                switch (errorType) {
                    case "SignatureMismatch":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.SignatureMismatch;
                        break;
                    case "UsernameNotFound":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.UsernameNotFound;
                        break;
                    case "NonceInUse":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.NonceInUse;
                        break;
                    case "ChecksumFailed":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.ChecksumFailed;
                        break;
                    case "Validation":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Validation;
                        break;
                    case "InvalidOperation":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.InvalidOperation;
                        break;
                    case "IllegalOperation":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.IllegalOperation;
                        break;
                    case "NotFoundHttp":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.NotFoundHttp;
                        // getString throws when error_message is absent; the catch then resets the
                        // code to GeneralError.
                        transactionResponse.mErrorMessage = parentNode.getString("error_message");
                        break;
                }

                return transactionResponse;
            }

            transactionResponse.mResponseCode = parseResponseCode(node);

            // Mapped user actions are cleared only on an approved reversal.
            if (transactionResponse.getResponseCode() == TransactionResponse.ResponseCode.Approved) {
                mGeneralApi.clearMappedUserActions();
            }

            // The transaction id comes from the outer object, while every other field below comes
            // from the nested transaction_response.
            if (!parentNode.isNull("id")) {
                transactionResponse.mTransactionId = parentNode.getLong("id");
            }

            if (!node.isNull("unique_id")) {
                transactionResponse.mTransactionUniqueId = node.getString("unique_id");
            }

            if (!node.isNull("recurring_payment_id")) {
                try {
                    transactionResponse.mRecurringPaymentId = node.getLong("recurring_payment_id");
                } catch (Exception ex) {
                    NABLog.e(TAG, ex);
                }
            }

            if (!node.isNull("masked_pan")) {
                // keep the last four characters of the masked PAN
                String maskedPan = node.getString("masked_pan");
                // Masks shorter than four characters are ignored. For example "************1234"
                // gives "1234".
                if (maskedPan.length() >= 4) {
                    transactionResponse.mLastFour = maskedPan.substring(maskedPan.length() - 4);
                }
            }

            if (!node.isNull("terminal_id")) {
                transactionResponse.mTerminalId = node.getString("terminal_id");
            }

            if (!node.isNull("chip_condition_code")) {
                transactionResponse.mChipConditionCode = node.getString("chip_condition_code");
            }

            if (!node.isNull("emv_data")) {
                transactionResponse.mEmvData = node.getString("emv_data");
            }

            if (!node.isNull("status_code")) {
                transactionResponse.mEMVResponseCode = node.getString("status_code");
            }

            // Every reply parsed past the error_type check is marked as a Void, whatever its
            // response code.
            transactionResponse.mCancellationType = TransactionResponse.CancellationType.Void;

            if (!node.isNull("status_message")) {
                transactionResponse.mStatusMessage = node.getString("status_message");
            }

            if (!node.isNull("error_message")) {
                transactionResponse.mErrorMessage = node.getString("error_message");
            }

            if (!node.isNull("auth_code")) {
                transactionResponse.mAuthCode = node.getString("auth_code");
            }

            // AVS
            if (!node.isNull("avs_response_code")) {

                String avsVal = node.getString("avs_response_code");

                // Letters not listed here leave mAvsResponseCode at its default.
                switch (avsVal) {
                    case "X":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.X_Match;
                        break;
                    case "Y":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.Y_Match;
                        break;
                    case "A":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.A_Partial_Match;
                        break;
                    case "W":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.W_Partial_Match;
                        break;
                    case "Z":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.Z_Partial_Match;
                        break;
                    case "N":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.N_No_Match;
                        break;
                    case "U":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.U_System_Unavailable;
                        break;
                    case "R":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.R_System_Unavailable;
                        break;
                    case "E":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.E_Invalid;
                        break;
                    case "S":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.S_Not_Supported;
                        break;
                    case "D":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.D_Match;
                        break;
                    case "M":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.M_Match;
                        break;
                    case "B":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.B_Partial_Match;
                        break;
                    case "P":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.P_Partial_Match;
                        break;
                    case "C":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.C_No_Match;
                        break;
                    case "I":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.I_No_Match;
                        break;
                    case "G":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.G_Not_Supported;
                        break;
                    case "K":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.K_Match;
                        break;
                    case "F":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.F_Partial_Match;
                        break;
                }
            }

        } catch (JSONException ex) {
            NABLog.e(TAG, ex);
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        }


        return transactionResponse;
    }

    /**
     * Maps a gateway response string to a ResponseCode. APR and THLD both count as Approved;
     * anything unknown, including an empty string, becomes GeneralError. A null argument throws
     * from the switch, which parseResponseCode catches and turns into GeneralError.
     */
    public TransactionResponse.ResponseCode parseStringResponse(String responseCodeString) {

        TransactionResponse.ResponseCode responseCode;
        switch (responseCodeString) {
            case "APR":
            case "THLD":
                responseCode = TransactionResponse.ResponseCode.Approved;
                break;
            case "DCL":
                responseCode = TransactionResponse.ResponseCode.Declined;
                break;
            case "REF":
                responseCode = TransactionResponse.ResponseCode.Referral;
                break;
            case "PKP":
                responseCode = TransactionResponse.ResponseCode.PickUpCard;
                break;
            case "INF":
                responseCode = TransactionResponse.ResponseCode.InvalidField;
                break;
            case "AVS":
                responseCode = TransactionResponse.ResponseCode.AvsCheckFailed;
                break;
            case "DUP":
                responseCode = TransactionResponse.ResponseCode.Duplicate;
                break;
            case "HST":
                responseCode = TransactionResponse.ResponseCode.HostError;
                break;
            case "TDM":
                responseCode = TransactionResponse.ResponseCode.TestDriveMode;
                break;
            case "DUPM":
                // DuplicateMismatch is also logged as an exception so it stands out from routine
                // declines.
                NABLog.e("ParseResponseCode", new IllegalStateException("DuplicateMismatch Occurred"),true);
                responseCode = TransactionResponse.ResponseCode.DuplicateMismatch;
                break;

            default:
                responseCode = TransactionResponse.ResponseCode.GeneralError;
                break;
        }
        return responseCode;
    }

    /**
     * Fills the cash transaction from the reply and returns the matching TransactionResponse. Any
     * exception is logged and the partly filled response is returned as it stands.
     */
    protected TransactionResponse parseTransResponseAndSetCashTransObject(PaymentRequest request, JSONObject jsonObject, ReceiptCashTransaction mCashTransaction) {

        TransactionResponse transactionResponse = new TransactionResponse();
        try {
            if (!jsonObject.isNull("id")) {
                mCashTransaction.setId(jsonObject.getInt("id"));
            }

            if (!jsonObject.isNull("unique_id")) {
                transactionResponse.mTransactionUniqueId = jsonObject.getString("unique_id");
            }

            // The created date is parsed from the whole reply re-serialized as a string.
            mCashTransaction.setDate(getCreatedDate(jsonObject.toString()));

            if (!jsonObject.isNull("change_amount")) {
                mCashTransaction.setChangeAmount(new Money(jsonObject.getString("change_amount")));
            } else {
                // A missing change_amount becomes an empty Money rather than leaving the previous
                // value.
                mCashTransaction.setChangeAmount(new Money());
            }

            Customer customer = request.getCustomer();
            if (customer != null && !jsonObject.isNull("loyalty_vpc")) {

                JSONObject jsonLoyCust = jsonObject.getJSONObject("loyalty_vpc");
                updateCustomerLoyaltyStatus(customer, jsonLoyCust);
            }

            if (!jsonObject.isNull("response_code")) {
                transactionResponse.mResponseCode = parseResponseCode(jsonObject);
                if (transactionResponse.mResponseCode == TransactionResponse.ResponseCode.Approved) {
                    mGeneralApi.clearMappedUserActions();
                }
            } else {
                // Unknown marks a reply with no response code; it is resolved below once the
                // transaction id is known.
                transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Unknown;
            }

            if (!jsonObject.isNull("receipt")) {
                JSONObject jsonReceipt = jsonObject.getJSONObject("receipt");
                String ticketOrderId = jsonReceipt.optString("ticket_order_id");
                if (!TextUtils.isEmpty(ticketOrderId)) {
                    transactionResponse.ticketOrderId = ticketOrderId;
                } else {
                    NABLog.e(TAG, "Received an empty ticket order id, from API");
                }
            }

            // The transaction is linked to the receipt and returned only when the server assigned
            // a positive id; otherwise mTransaction stays unset.
            if (mCashTransaction.getId() > 0) {
                transactionResponse.mTransactionId = mCashTransaction.getId();

                Receipt r = request.getReceipt();
                mCashTransaction.setReceipt(r);
                if (r != null) {
                    r.addTransaction(mCashTransaction);
                }

                // a created transaction without a response code counts as approved
                if (transactionResponse.mResponseCode == TransactionResponse.ResponseCode.Unknown) {
                    mGeneralApi.clearMappedUserActions();
                    transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Approved;
                }
                transactionResponse.mTransaction = mCashTransaction;
            }
            //check for transaction limit error
            String errorMessage = jsonObject.optString("error");
            // The invoice number defaults to the empty string when absent.
            transactionResponse.invoiceNumber = jsonObject.optString("invoice_number", "");
            // A transaction limit error overrides any earlier code, including an Approved set just
            // above, and it is applied before the code is copied onto the cash transaction.
            if (errorMessage.contains("Transaction Limit Exceeded")) {
                transactionResponse.mErrorMessage = errorMessage;
                transactionResponse.mResponseCode = TransactionResponse.ResponseCode.TransactionLimitExceeded;
            }
            // This runs last so the cash transaction records the final code after the Unknown and
            // limit adjustments.
            mCashTransaction.setTransactionResponse(transactionResponse.getResponseCode());
        } catch (Exception ex) {
            NABLog.e(TAG, ex);
        }

        return transactionResponse;
    }
}
