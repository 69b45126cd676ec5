package com.jalrorex.api.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptResponse;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.Request;
import com.jalrorex.api.Response;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.Validator;
import com.jalrorex.api.Vault;
import com.jalrorex.api.connection.factory.ConnectionServiceFactory;
import com.jalrorex.api.connection.interfaces.IConnectionLegacy;
import com.jalrorex.api.connection.interfaces.IConnectionService;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.BatchTipRequest;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCashTransaction;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.api.model.TransactionSettings;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.api.util.JsonUtil;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.R;
import com.jalrorex.data.auth.PACredentialManager;
import com.jalrorex.data.interfaces.LocationProvider;
import com.jalrorex.domain.common.AppSourceProvider;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.payments.InputTypeKt;
import com.jalrorex.domain.payments.TransactionType;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import com.jalrorex.api.helpers.SaleOperations;

/**
 * The helper class for sales
 */
public class SaleHelper implements ISaleService {
    private final String TAG = SaleHelper.class.getSimpleName();
    private final SettingsApi mSettingsApi;
    private final GeneralApi mGeneralApi;
    private final JsonUtil mJsonUtil;
    private final ConnectionServiceFactory connectionFactory;
    private final LocationProvider locationProvider;
    private final LoginApi loginApi;
    private final Context mContext;
    private final AppSourceProvider appSourceProvider;

    protected TransactionResponse parseUnableToConnectResponse(Response response, ReceiptTransaction transaction) {
        TransactionResponse transactionResponse = new TransactionResponse();
        try {
            transactionResponse.mTransaction = transaction;
            if (response != null) {
                transactionResponse.mResponseCode = response.mResponseCode;
                transactionResponse.mStatusMessage = mContext.getString(R.string.connection_error);
                transactionResponse.mErrorMessage = mContext.getString(R.string.connection_error);
                if (transaction != null) {
                    transaction.setTransactionResponse(response.mResponseCode);
                }
            }
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }
        return transactionResponse;
    }

    @NonNull
    @VisibleForTesting
    public TransactionResponse parseTransactionResponse(JSONObject jsonResponse, JSONObject balanceResponseJson) {
        TransactionResponse transactionResponse = new TransactionResponse();
        // GeneralError is the default. It stays when no known code is parsed, and the outer catch
        // sets it again on any exception.
        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        try {
            // The success branch runs only when both "error_type" and "failure" are absent or
            // null. If either is present, the else branch maps the error instead. A null
            // jsonResponse or balanceResponseJson throws here, and the outer catch turns that into
            // GeneralError.
            if (jsonResponse.isNull("error_type") && jsonResponse.isNull("failure")) {
                if (!jsonResponse.isNull("settings")) {
                    try {
                        // Settings are parsed in their own try so that a bad settings payload is
                        // only logged. The rest of the transaction is still parsed.
                        TransactionSettings settings = getSettings(jsonResponse.getString("settings"));
                        mSettingsApi.setCombineTipSignEnabled(settings.isCombineTipsSignatureEnabled());
                        mSettingsApi.setSignatureRequiredEnabled(settings.isSignatureRequired());
                        mSettingsApi.setTipEnabled(settings.isTipsEnabled());
                        mSettingsApi.setSignAndTipOnPaperEnabled(settings.isPaperSignatureEnabled());
                        mSettingsApi.setReceiptAutoPrintEnabled(settings.isReceiptAlwaysPrint());
                        mSettingsApi.setReceiptOptionsScreenDefault(settings.isReceiptOptionsEnabled());
                    } catch (Exception e) {
                        NABLog.e(TAG, "failed parse settings", e);
                    }
                }
                if (!jsonResponse.isNull("invoice_number")) {
                    transactionResponse.invoiceNumber = jsonResponse.getString("invoice_number");
                }

                // The top-level code is read first. Only when it is not Approved is it replaced by
                // the code from the nested data, so an Approved at the top level is never
                // overridden.
                transactionResponse.mResponseCode = parseResponseCode(jsonResponse);
                JSONObject nestedJson = null;
                // Transaction fields come from "transaction_response" when present. Otherwise the
                // top-level object holds them directly.
                if (!jsonResponse.isNull("transaction_response")) {
                    nestedJson = jsonResponse.getJSONObject("transaction_response");
                } else {
                    nestedJson = jsonResponse;
                }

                if (transactionResponse.mResponseCode != TransactionResponse.ResponseCode.Approved) {
                    // fall back to the response code of the nested transaction data
                    transactionResponse.mResponseCode = parseResponseCode(nestedJson);
                }

                // Mapped user actions are cleared only for an approved response. Partial approval
                // is likewise read only when approved.
                if (transactionResponse.getResponseCode() == TransactionResponse.ResponseCode.Approved) {
                    mGeneralApi.clearMappedUserActions();

                    if (!nestedJson.isNull("is_partial_auth")) {
                        transactionResponse.mIsPartialApproved = nestedJson.getBoolean("is_partial_auth");
                    }
                }
                // The balance response id takes priority over the nested "entity_id" as the
                // transaction id.
                if (!balanceResponseJson.isNull("id")) {
                    transactionResponse.mTransactionId = balanceResponseJson.getLong("id");
                } else if (!nestedJson.isNull("entity_id")) {
                    transactionResponse.mTransactionId = nestedJson.getLong("entity_id");
                }

                if (!nestedJson.isNull("unique_id")) {
                    transactionResponse.mTransactionUniqueId = nestedJson.getString("unique_id");
                }

                if (!nestedJson.isNull("recurring_payment_id")) {
                    // A recurring payment id that is not a long is only logged. The rest of the
                    // parse continues and the field keeps its default.
                    try {
                        transactionResponse.mRecurringPaymentId = nestedJson.getLong("recurring_payment_id");
                    } catch (Exception e) {
                        NABLog.e(TAG, e);
                    }
                }

                if (!nestedJson.isNull("input")) {
                    transactionResponse.mInputType = InputTypeKt.toInputType(nestedJson.getString("input"));
                }

                if (!balanceResponseJson.isNull("last4")) {
                    transactionResponse.mLastFour = balanceResponseJson.getString("last4");
                }

                if (!nestedJson.isNull("merchant_number")) {
                    transactionResponse.mMerchantId = nestedJson.getString("merchant_number");
                }

                if (!nestedJson.isNull("terminal_id")) {
                    transactionResponse.mTerminalId = nestedJson.getString("terminal_id");
                }

                if (!nestedJson.isNull("available_balance")) {
                    transactionResponse.mBalance = nestedJson.getString("available_balance");
                }

                if (!nestedJson.isNull("food_balance")) {
                    transactionResponse.mEbtFoodBalance = nestedJson.getString("food_balance");
                }

                if (!nestedJson.isNull("cash_balance")) {
                    transactionResponse.mEbtCashBalance = nestedJson.getString("cash_balance");
                }

                if (!nestedJson.isNull("chip_condition_code")) {
                    transactionResponse.mChipConditionCode = nestedJson.getString("chip_condition_code");
                }

                if (!nestedJson.isNull("application_id")) {
                    transactionResponse.mApplicationId = nestedJson.getString("application_id");
                }

                if (!nestedJson.isNull("cryptogram")) {
                    transactionResponse.mCryptogram = nestedJson.getString("cryptogram");
                }

                // The label is kept only if it is longer than one character and does not start
                // with a NUL character. For example, "VISA" is kept, while "V" and "\0VISA" are
                // dropped and the field keeps its default.
                if (!nestedJson.isNull("application_label")) {
                    String appLabel = nestedJson.getString("application_label");
                    if (!appLabel.isEmpty()) {
                        char ch = appLabel.charAt(0);
                        if (appLabel.length() != 1 && ch != '\0') {
                            transactionResponse.mApplicationLabel = appLabel;
                        }
                    }

                }

                if (!nestedJson.isNull("emv_data")) {
                    transactionResponse.mEmvData = nestedJson.getString("emv_data");
                }

                if (!nestedJson.isNull("atc")) {
                    transactionResponse.mATC = nestedJson.getString("atc");
                }

                if (!nestedJson.isNull("record_number")) {
                    transactionResponse.mRecordNumber = nestedJson.getString("record_number");
                }

                if (!nestedJson.isNull("batch_number")) {
                    transactionResponse.mBatchNumber = nestedJson.getString("batch_number");
                }

                if (!nestedJson.isNull("tsi")) {
                    transactionResponse.mTSINumber = nestedJson.getString("tsi");
                }

                if (!nestedJson.isNull("tvr")) {
                    transactionResponse.mTVRNumber = nestedJson.getString("tvr");
                }

                // "bric_number" wins over "processor_reference_token" here. Below,
                // mProcessorReferenceToken uses the reverse order, falling back to "bric".
                if (!nestedJson.isNull("bric_number")) {
                    transactionResponse.mBRICNumber = nestedJson.getString("bric_number");
                } else if (!nestedJson.isNull("processor_reference_token")) {
                    transactionResponse.mBRICNumber = nestedJson.getString("processor_reference_token");
                }

                if (!nestedJson.isNull("mid_key")) {
                    transactionResponse.mMIDKey = nestedJson.getString("mid_key");
                }

                // The same "status_code" value also fills mStatusCode further down.
                if (!nestedJson.isNull("status_code")) {
                    transactionResponse.mEMVResponseCode = nestedJson.getString("status_code");
                }

                if (!nestedJson.isNull("transaction_currency")) {
                    transactionResponse.mTransactionCurrency = nestedJson.getString("transaction_currency");
                }

                if (!nestedJson.isNull("validation_code")) {
                    transactionResponse.mValCode = nestedJson.getString("validation_code");
                }

                if (!nestedJson.isNull("visa_rewards")) {
                    transactionResponse.mVisaRewards = nestedJson.getString("visa_rewards");
                }

                if (!nestedJson.isNull("transaction_reference_number")) {
                    transactionResponse.mTrnRef = nestedJson.getString("transaction_reference_number");
                }

                if (!nestedJson.isNull("is_debit")) {
                    transactionResponse.mIsDebit = nestedJson.getBoolean("is_debit");
                }

                if (!nestedJson.isNull("credit_card_network")) {
                    parseCreditCardNetwork(nestedJson.getString("credit_card_network"), transactionResponse);
                }

                if (!nestedJson.isNull("is_duplicate")) {
                    transactionResponse.duplicate = nestedJson.getBoolean("is_duplicate");
                }

                // The EBT flags are set only when isEBTSale() holds. Food versus cash benefits
                // comes from the balance response, and if "is_cash_benefits" is absent neither
                // benefit flag is set.
                if (transactionResponse.isEBTSale()) {
                    transactionResponse.mIsEBT = true;
                    if (!balanceResponseJson.isNull("is_cash_benefits")) {
                        boolean isEbtCashBenefits = balanceResponseJson.getBoolean("is_cash_benefits");
                        if (isEbtCashBenefits) {
                            transactionResponse.mIsEBTCashBenefits = true;
                        } else {
                            transactionResponse.mIsEBTFoodBenefits = true;
                        }
                    }
                } // endif transaction response is ebt sale

                // optString returns an empty string when "ticket_name" is missing, while
                // ticketOrderId falls back to null. A missing signature id becomes -1.
                transactionResponse.ticketName = nestedJson.optString("ticket_name");
                transactionResponse.ticketOrderId = nestedJson.optString("ticket_order_id", null);
                transactionResponse.isQsr = nestedJson.optBoolean("is_qsr");

                // This value is overwritten inside the balance block below whenever
                // balanceResponseJson is non-empty.
                transactionResponse.isCardSale = balanceResponseJson.optBoolean("is_card_sale");
                transactionResponse.signatureId = nestedJson.optLong("signature_id", -1);


                // Cancellation type values other than "refund" and "void" leave the field at its
                // default.
                if (!nestedJson.isNull("cancellation_type")) {
                    String cancelType = nestedJson.getString("cancellation_type");
                    if (cancelType.equals("refund")) {
                        transactionResponse.mCancellationType = TransactionResponse.CancellationType.Refund;
                    } else if (cancelType.equals("void")) {
                        transactionResponse.mCancellationType = TransactionResponse.CancellationType.Void;
                    }
                }

                if (!nestedJson.isNull("processor_reference_token")) {
                    transactionResponse.mProcessorReferenceToken = nestedJson.getString("processor_reference_token");
                } else if (!nestedJson.isNull("bric")) {
                    transactionResponse.mProcessorReferenceToken = nestedJson.getString("bric");
                }

                if (!nestedJson.isNull("status_code")) {
                    transactionResponse.mStatusCode = nestedJson.getString("status_code");
                }

                if (!nestedJson.isNull("status_message")) {
                    transactionResponse.mStatusMessage = nestedJson.getString("status_message");
                }

                if (!nestedJson.isNull("error_message")) {
                    transactionResponse.mErrorMessage = nestedJson.getString("error_message");
                }

                if (!nestedJson.isNull("tlv")) {
                    transactionResponse.mTlv = nestedJson.getString("tlv");
                }

                if (!nestedJson.isNull("auth_code")) {
                    transactionResponse.mAuthCode = nestedJson.getString("auth_code");
                }

                if (!nestedJson.isNull("avs_response_code")) {
                    // AVS letters not listed here leave mAvsResponseCode at its default.
                    switch (nestedJson.getString("avs_response_code")) {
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
                        case "X":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.X_Match;
                            break;
                        case "Z":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.Z_Partial_Match;
                            break;
                        case "A":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.A_Partial_Match;
                            break;
                        case "W":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.W_Partial_Match;
                            break;
                        case "Y":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.Y_Match;
                            break;
                        case "N":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.N_No_Match;
                            break;
                    }
                }


                // This block runs after the nested fields on purpose. When the balance response
                // has content, its auth code, last four, card network, input type and card sale
                // flag override what the nested data set.
                if (balanceResponseJson.length() > 0) {
                    if (!balanceResponseJson.isNull("auth_code")) {
                        transactionResponse.mAuthCode = balanceResponseJson.getString("auth_code");
                    }
                    if (!balanceResponseJson.isNull("last4")) {
                        transactionResponse.mLastFour = balanceResponseJson.getString("last4");
                    }
                    if (!balanceResponseJson.isNull("credit_card_network")) {
                        parseCreditCardNetwork(balanceResponseJson.getString("credit_card_network"), transactionResponse);
                    }
                    if (!balanceResponseJson.isNull("credit_card_input_type")) {
                        transactionResponse.mInputType = InputTypeKt.toInputType(balanceResponseJson.getString("credit_card_input_type"));
                    }
                    transactionResponse.isCardSale = balanceResponseJson.optBoolean("is_card_sale");
                }
            } else {
                // Unrecognised error types keep GeneralError. The message check below can still
                // change the code.
                if (!jsonResponse.isNull("error_type")) {
                    switch (jsonResponse.getString("error_type")) {
                        case "UsernameNotFound":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.UsernameNotFound;
                            break;
                        case "ChecksumFailed":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.ChecksumFailed;
                            break;
                        case "SignatureMismatch":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.SignatureMismatch;
                            break;
                        case "NonceInUse":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.NonceInUse;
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
                            break;
                    } // endswitch
                } // endif error type
                // optString yields an empty string when "error" is missing, so the contains check
                // never meets null. A message containing "Transaction Limit Exceeded" overrides
                // any error type mapped above.
                transactionResponse.mErrorMessage = jsonResponse.optString("error");
                if (transactionResponse.getErrorMessage().contains("Transaction Limit Exceeded")) {
                    transactionResponse.mResponseCode = TransactionResponse.ResponseCode.TransactionLimitExceeded;
                }
            } // endif json contains error
        } catch (Exception e) {
            NABLog.e(TAG, e);
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        }
        return transactionResponse;
    }

    @Override
    public TransactionResponse processBatchTips(List<TransactionInfo> transactionInfos, String ticketIDAndTipAmountsInCentsFormat) {
        IConnectionLegacy connectionService = connectionFactory.getConnectionService();
        TransactionResponse transactionResponse = null;
        // The setting decides which id identifies each sale. With manual capture the receipt id is
        // used; otherwise the NAB primary key is used.
        boolean manualCaptureEnabled = mSettingsApi.getManualCaptureEnabled();
        // The result is null when the list is null or empty, or when an exception is thrown before
        // a response is parsed.
        if (transactionInfos != null) {
            try {
                if (transactionInfos.size() > 0) {
                    String ticketIDAndTipAmountsJSONObject = ticketIDAndTipAmountsInCentsFormat;
                    // A non-empty string is sent as-is, as a request body that was already built.
                    // The transactions are then not read.
                    if (TextUtils.isEmpty(ticketIDAndTipAmountsInCentsFormat)) {
                        // no stored request given: build the batch tip request from the transactions
                        PACredentialManager credentialManager = KoinJavaComponent.get(PACredentialManager.class);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "tip_adjust");
                        JSONArray transactionArray = new JSONArray();
                        long trnId;
                        for (TransactionInfo ti : transactionInfos) {
                            // Null entries are skipped, so the array may hold fewer items than the
                            // list.
                            if (ti != null) {
                                if (!manualCaptureEnabled)
                                    trnId = ti.getNabPk();
                                else
                                    trnId = ti.getReceiptId();

                                JSONObject trans = new JSONObject();
                                BatchTipRequest batchTipRequest = new BatchTipRequest(trnId, ti.getTipAmount(), false);
                                trans.put("request_id", batchTipRequest.getRequestId());
                                // A null tip amount is written as a JSON null amount.
                                trans.put("amount", batchTipRequest.getTipsAmount() == null ? null : batchTipRequest.getTipsAmount().toDouble());
                                // Location is added per entry, and only when the provider has one.
                                // putLocationIfValid may still omit it.
                                final Location location = locationProvider.currentLocation();
                                if (location != null) {
                                    mJsonUtil.putLocationIfValid(trans, location.getLatitude(), location.getLongitude());
                                }
                                trans.put("transaction_source", appSourceProvider.getAppSource());
                                trans.put("sale_id", trnId);
                                trans.put("username", credentialManager.getStoredUserName(true));
                                transactionArray.put(trans);
                            }
                        }
                        jsonObject.put("transactions", transactionArray);
                        ticketIDAndTipAmountsJSONObject = jsonObject.toString();
                    }

                    String uri = Vault.getPAApiForProxyUri();
                    uri += Vault.getCreditCardBatchTipUrl().replace("{mea_pk}", getMerchantNabPk());

                    String response = connectionService.send(uri, Verb.Post, ticketIDAndTipAmountsJSONObject, mGeneralApi.isTestDrive());
                    // An empty response from the server counts as success, with no stored request.
                    if (!Validator.isEmpty(response)) {
                        transactionResponse = parseBatchTipsResponse(response);
                        // On BatchTipsError the sent body is kept on the response so the same
                        // request can be passed back in as ticketIDAndTipAmountsInCentsFormat. Any
                        // other parsed result is forced to Approved and the stored body is
                        // cleared.
                        if (transactionResponse.mResponseCode == TransactionResponse.ResponseCode.BatchTipsError) {
                            transactionResponse.setBatchTipRequest(ticketIDAndTipAmountsJSONObject);
                        } else {
                            transactionResponse.setBatchTipRequest("");
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Approved;
                        }
                    } else {
                        transactionResponse = new TransactionResponse();
                        transactionResponse.setBatchTipRequest("");
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Approved;
                    }
                }
            } catch (Exception e) {
                // A missing current merchant is logged as expected. Every other exception is
                // logged as unexpected.
                boolean isExpected = e instanceof NabException && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
                NABLog.e(TAG, e, isExpected);
            }
        }
        return transactionResponse;
    }

    @SuppressLint("VisibleForTests")
    @Override
    public TransactionResponse processCashSale(Receipt receipt, Money chargeAmount, Money tenderAmount, Money cashGiven, boolean isSplitTender, String notes, boolean isExternalNotificationRequired,
                                               String customerTransactionId, String referenceCode,
                                               boolean ignoreDuplicate, TicketTab ticketTab, PaymentInfo paymentInfo, Customer customer) throws NabException {
        // This starts as an empty Response so that the catch block always has a response to parse,
        // even when the failure happens before sending.
        Response response = new Response();
        PaymentRequest paymentRequest = new PaymentRequest.Builder(paymentInfo).chargeAmount(chargeAmount)
                .tenderAmount(tenderAmount)
                .note(notes)
                .receipt(receipt)
                .ignoreDuplicateTransactions(ignoreDuplicate)
                .splitTender(isSplitTender)
                .externalNotificationRequired(isExternalNotificationRequired)
                .customerTransactionId(customerTransactionId)
                .transactionType(TransactionType.CASH)
                .invoiceNumber(referenceCode)
                .ticketTab(ticketTab)
                .customer(customer)
                .build();

        // Validation runs before the receipt is created or modified. An invalid request therefore
        // throws without touching the receipt.
        NabException exception = Validator.checkForException(paymentRequest, loginApi.getIsMerchantCashier());
        if (exception != null) throw exception;

        receipt = createOrModifyReceipt(receipt, tenderAmount, false);
        paymentRequest.setReceipt(receipt);

        try {
            ReceiptCashTransaction transaction = createCashTransactionObject(paymentRequest);
            // A server receipt is created unless the receipt already has a positive id and is not
            // offline. Offline receipts and unsaved receipts both get created here.
            if (!(receipt.getId() > 0 && !receipt.isOfflineReceipt())) {
                ReceiptResponse receiptResponse = createReceipt(transaction, receipt, "", false, "", 0, 0, referenceCode, false, null, false, "", null, false);
                int createdReceiptId = receiptResponse.getReceiptId();
                // A negative id means receipt creation failed. The error response is returned and
                // the sale is not sent.
                if (createdReceiptId < 0) {
                    return parseReceiptCreationErrorResponse(receiptResponse);
                } else {
                    // The new id must be set before the URL is built, because the URL's {pk} comes
                    // from receipt.getId().
                    receipt.setId(createdReceiptId);
                }
            }

            JSONObject jsonRequest = makeCashSaleRequest(paymentRequest, transaction);
            IConnectionService connectionService = connectionFactory.getConnectionService();

            String body = jsonRequest.toString();
            // An empty or blank body is thrown as EmptyRequestBodyException. The catch below logs
            // it as expected and returns the parsed response.
            if (body.trim().isEmpty()) {
                throw new EmptyRequestBodyException("Cash Sale Transaction Request Body is empty.");
            }
            response = connectionService.sendRequest(
                    new Request(
                            Vault.getStoreFrontUri() +
                                    Vault.getReceiptCashSaleUrl().replace("{mea_pk}", getMerchantNabPk()).replace("{pk}", Long.toString(receipt.getId())),
                            body,
                            Verb.Post,
                            mGeneralApi.isTestDrive()
                    )
            );

            return parseTransResponseAndSetCashTransObject(paymentRequest, response, transaction);

        } catch (Exception e) {
            // All failures in this block are returned as a parsed response rather than thrown.
            // Only the validation exception above leaves this method.
            TransactionResponse result = parseTransactionResponse(response);
            boolean isExpected = e instanceof EmptyRequestBodyException
                    || e instanceof NabException
                    && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
            NABLog.e(TAG, "processCashSale", e, isExpected);
            return result;
        }
    }

    @Nullable
    @Override
    public TransactionResponse processCitiCCSale(Receipt receipt, long cpPaymentMethodId, String customerId, CreditCard creditCard, Money chargeAmount,
                                                 boolean isSplitTender, boolean isExternalNotificationRequired,
                                                 String customerTransactionId, Customer customer) throws NabException {
        // Citi sales send no tip, an empty ticket name and no recurring payment, ticket tab or
        // reference code.
        return processTransaction(
                receipt,
                creditCard,
                chargeAmount,
                new Money(0L),
                "",
                isSplitTender,
                false,
                false,
                isExternalNotificationRequired,
                customerTransactionId,
                TransactionType.CC_CITI_SALE,
                null, // recurring payment
                "", // ticket name
                null, // ticket tab
                null,  // reference code
                cpPaymentMethodId,
                customerId,
                customer);

    }

    @Override
    public TransactionResponse processCreditCardSale(Receipt receipt, CreditCard creditCard, Money chargeAmount,
                                                     Money tipAmount,
                                                     RecurringPayment recurringPayment,
                                                     TicketTab ticketTab, PaymentInfo paymentInfo) {
        // The work is delegated to SaleOperations, which receives this helper as its service.
        return SaleOperations.createCreditCardSale(this, receipt, creditCard, chargeAmount, tipAmount, recurringPayment,ticketTab, paymentInfo);
    }
}
