/*
 * Builds merchant-scoped request URLs from Vault templates, sends them over HTTP and turns the
 * JSON replies into TransactionInfo lists, ClosedBatch lists, Receipt, TransactionTotals and
 * RecurringPayment objects. Each public method fills placeholders such as {id} or {mea_pk} with
 * the current merchant's getNabPk(), appends query parameters, sends the request and hands the
 * body to a private parser. Paged summary calls share mutable state: parseTransactionJson stores
 * the reply's state token and receipt count in mLastRequestState and mLastTotalTransactionResults.
 * Later summary calls append that token as &state= until resetTransactionSummaryState clears it.
 * Most failures are caught inside each method and surface as null, an empty list, false or a
 * Failed response.
 */
package com.jalrorex.api.helpers;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.api.BatchesRepositoryExtensionsKt;
import com.jalrorex.api.ClosedBatch;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.HttpHelper2;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.Request;
import com.jalrorex.api.Response;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.TransactionListWithHeader;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.TransactionTotals;
import com.jalrorex.api.Util;
import com.jalrorex.api.Validator;
import com.jalrorex.api.Vault;
import com.jalrorex.api.connection.interfaces.IConnectionService;
import com.jalrorex.api.interfaces.ITransactionService;
import com.jalrorex.api.model.DbMerchantAccount;
import com.jalrorex.api.model.DbTransaction;
import com.jalrorex.api.model.PreauthTransaction;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCashTransaction;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.model.ReceiptRefundTransaction;
import com.jalrorex.api.model.ReceiptVoidTransaction;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.api.util.Formatter;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.core.time.DateTimeUtilKt;
import com.jalrorex.data.interfaces.DeviceIdProvider;
import com.jalrorex.data.transaction.LastTransactionResponseDataModel;
import com.jalrorex.data.util.JWTManager;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.payments.CreditCardNetwork;
import com.jalrorex.domain.payments.CreditCardNetworkKt;
import com.jalrorex.domain.payments.RecurringPaymentPeriodKt;
import com.jalrorex.domain.payments.TransactionType;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.time.format.DateTimeFormatter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

/**
 * The two paging fields below are the only state kept between calls. Each request builds its own
 * URL, and every method except three (getTransactionsForCustomer, getTransactions and
 * getOpenTransactions, which use the injected IConnectionService) creates its own HttpHelper2.
 */
public class TransactionHelper implements ITransactionService {
    private static final String TAG = TransactionHelper.class.getSimpleName();
    private final GeneralApi mGeneralApi;
    private final LoginApi loginApi;
    private final IConnectionService mConnectionService;
    private final JWTManager jwtManager;

    /**
     * Paging token from the last reply read by parseTransactionJson. When it is non-empty, most
     * summary calls send it as &state=. It is shared by every summary method, so a token saved by
     * one kind of query is sent by the next one unless resetTransactionSummaryState runs in
     * between.
     */
    public String mLastRequestState;
    /**
     * Receipt count of the last parsed summary reply, for example 25 for a page of 25 receipts. It
     * stays null until the first parse. getTransactionsBySearch sends the state token only while
     * this count is above zero.
     */
    public Integer mLastTotalTransactionResults;

    /**
     * All four collaborators are stored as given. loginApi supplies the merchant key placed into
     * every URL, and jwtManager supplies the user id for the recurring-payment endpoints.
     */
    public TransactionHelper(GeneralApi generalApi, LoginApi loginApi,
                             IConnectionService connectionService, JWTManager jwtManager) {
        mGeneralApi = generalApi;
        this.loginApi = loginApi;
        mConnectionService = connectionService;
        this.jwtManager = jwtManager;
    }

    @Override
    public long getTransactionCountByCustomer(long customerPk) {
        return 0;
    }

    @Override
    public long getTransactionCountByReceiptId(long receiptId) {
        return 0;
    }

    @Override
    @Nullable
    public List<DbTransaction> getTransactionsByReceiptId(long receiptId) {
        return null;
    }

    @Override
    public void setContactedEmails(DbTransaction transaction, JSONArray emails) {

    }

    @Override
    @Nullable
    public PreauthTransaction getPreauthForCCTransaction(long transactionReceiptId) {
         return null;
    }

    @Override
    public List<List<TransactionInfo>> getManualCloseClosedTransactions() {
        // Stays null unless the reply has a non-null users array. Because the empty catch below
        // returns the same value, callers see null both for an empty result and for any failure.
        List<List<TransactionInfo>> closedTransactions = null;
        try {
            // DeviceIdProvider is fetched from Koin on each call rather than injected through the
            // constructor, and its id fills the {device_id} placeholder.
            DeviceIdProvider deviceIdProvider = KoinJavaComponent.get(DeviceIdProvider.class);
            String apiUrl = Vault.getManualCloseLastClosedBatchesUrl();
            apiUrl = apiUrl.replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()))
                    .replace("{device_id}", deviceIdProvider.getDeviceID());
            HttpHelper2 httpHelper = new HttpHelper2();
            // The batch endpoints use the proxy base from getPAApiForProxyUri, while the
            // transaction summary calls use getStoreFrontUri.
            String response = httpHelper.send(Vault.getPAApiForProxyUri() + apiUrl, Verb.Get, null, false);
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.isNull("users")) {
                JSONArray member = jsonObject.getJSONArray("users");
                closedTransactions = parseClosedTransactionsJson(member);
            }
        } catch (Exception e) {

        }

        return closedTransactions;
    }

    @Override
    @Nullable
    public List<ClosedBatch> getAutoCloseClosedTransactionsAsClosedBatches(@Nullable String deviceId) {

        // Initialised outside the try, but it is only read inside it.
        String closedBatchesApiUrl = "";

        try {
            closedBatchesApiUrl = Vault.getAutoCloseLastClosedBatchesUrl();
            // {id} takes the merchant key. A null deviceId leaves the deviceId parameter out of
            // the URL entirely.
            closedBatchesApiUrl = closedBatchesApiUrl.replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));
            if (deviceId != null) {
                closedBatchesApiUrl += "&deviceId=" + deviceId;
            }
            HttpHelper2 httpHelper2 = new HttpHelper2();
            String response = httpHelper2.send(Vault.getPAApiForProxyUri() + closedBatchesApiUrl, Verb.Get, null, false);
            JSONObject jsonObject = new JSONObject(response);
            // A reply without users gives null, the same as a transport or parse failure.
            if (jsonObject.isNull("users")) {
                return null;
            }
            // Each users entry becomes one ClosedBatch; parseAllClosedAutoBatchesJson decides its
            // batch number.
            return parseAllClosedAutoBatchesJson(jsonObject);
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    public List<List<TransactionInfo>> getAutoCloseClosedTransactions(@Nullable String deviceId) {
        // Sends the same request as getAutoCloseClosedTransactionsAsClosedBatches. The users array
        // goes through parseClosedTransactionsJson instead, which returns nested lists rather than
        // ClosedBatch objects.
        List<List<TransactionInfo>> closedTransactions = null;
        String closedBatchesApiUrl = "";
        try {
            closedBatchesApiUrl = Vault.getAutoCloseLastClosedBatchesUrl();
            closedBatchesApiUrl = closedBatchesApiUrl.replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));
            if (deviceId != null) {
                closedBatchesApiUrl += "&deviceId=" + deviceId;
            }
            HttpHelper2 httpHelper2 = new HttpHelper2();
            String response = httpHelper2.send(Vault.getPAApiForProxyUri() + closedBatchesApiUrl, Verb.Get, null, false);
            JSONObject jsonObject = new JSONObject(response);
            // Returns null directly when users is missing or null, before any parsing is
            // attempted.
            if (jsonObject.isNull("users")) {
                return null;
            }
            JSONArray member = jsonObject.getJSONArray("users");
            closedTransactions = parseClosedTransactionsJson(member);
        } catch (Exception e) {

        }

        return closedTransactions;
    }

    @Override
    @Nullable
    public List<ClosedBatch> getAllClosedTransactions(String deviceId) {

        String closedBatchesApiUrl = "";
        try {
            // Unlike the auto-close methods, the device id here replaces {device_id} instead of
            // being appended. A null deviceId makes String.replace throw NullPointerException, and
            // the catch turns that into null.
            closedBatchesApiUrl = Vault.getManualOnlyClosedAllBatchesUrl();
            closedBatchesApiUrl = closedBatchesApiUrl.replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()))
                    .replace("{device_id}", deviceId);

            HttpHelper2 httpHelper2 = new HttpHelper2();

            String response = httpHelper2.send(Vault.getPAApiForProxyUri() + closedBatchesApiUrl, Verb.Get, null, false);
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.isNull("users")) {
                return null;
            }
            // Each user may carry several batches here, and every batch becomes its own
            // ClosedBatch.
            return parseAllClosedBatchesJson(jsonObject);
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    @Nullable
    public TransactionInfo getLastTransaction() {

        try {
            String apiUrl = Vault.getTransactionSummaryUrl();
            apiUrl = apiUrl.replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));
            // Asks for a single receipt; only the first element of receipts is read anyway.
            apiUrl += "&count=1";
            HttpHelper2 httpHelper = new HttpHelper2();
            String response = httpHelper.send(Vault.getStoreFrontUri() + apiUrl, Verb.Get, null, false);

            // The reply is decoded with the Koin-provided Moshi rather than org.json.
            // parseTransactionJson is never called, so this call neither reads nor updates
            // mLastRequestState.
            Moshi moshi = KoinJavaComponent.get(Moshi.class);
            JsonAdapter<LastTransactionResponseDataModel> jsonAdapter = moshi.adapter(LastTransactionResponseDataModel.class);

            LastTransactionResponseDataModel lastTransactionResponseDataModel = jsonAdapter.fromJson(response);

            // A JSON null body (fromJson returns null) and an empty receipts list both lead to
            // null.
            if (lastTransactionResponseDataModel != null && !lastTransactionResponseDataModel.getReceipts().isEmpty()) {
                return lastTransactionResponseDataModel.getReceipts().get(0).toTransactionInfo();
            }
        } catch (IOException e) {
            // Only IOException is caught. Moshi's JsonDataException is a RuntimeException, so a
            // body of the wrong shape propagates to the caller.
            NABLog.e(e);
        }

        return null;
    }

    @Override
    @Nullable
    public List<TransactionInfo> getTransactionsForCustomer(Long customerPk, boolean isPa) {
        try {
            StringBuilder apiUrl = new StringBuilder(Vault.getTransactionSummaryUrl()
                    .replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()
            )));

            // isPa selects which customer id parameter carries the filter: pa-customer-id or
            // merchant-customer-id.
            apiUrl.append(isPa ? "&pa-customer-id=" : "&merchant-customer-id=");
            // Encoding a Long's decimal text leaves it unchanged; for example, 42 stays 42. A null
            // customerPk throws NullPointerException, which is not among the caught types and
            // reaches the caller.
            apiUrl.append(URLEncoder.encode(customerPk.toString(), "UTF-8"));

            // Unlike getTransactionsBySearch, the saved token is sent here whatever the previous
            // result count was.
            if (isValidLastState()) {
                apiUrl.append("&state=");
                apiUrl.append(mLastRequestState);
            }

            // The base URI is prepended last, so the query above is built on the relative
            // template.
            apiUrl.insert(0, Vault.getStoreFrontUri());
            String response = mConnectionService.send(apiUrl.toString(), Verb.Get, null, false);
            // Parsing the reply replaces the saved token and count for the next summary call.
            return parseTransactionJson(new JSONObject(response));
        } catch (SSLPeerUnverifiedException | JSONException | UnsupportedEncodingException e) {
            NABLog.e(TAG, e);
            return null;
        }
    }

    @Override
    @Nullable
    public List<TransactionInfo> getTransactionsBySearch(String term) {
        // Stays null on SSL or JSON failure. Otherwise it is a list, possibly empty.
        List<TransactionInfo> transactions = null;

        try {
            String apiUrl = Vault.getTransactionSummaryUrl();
            apiUrl = apiUrl.replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));
            try {
                // The term is form-encoded; for example, "a b&c" becomes a+b%26c. A null term
                // throws NullPointerException, which the catches below do not cover.
                apiUrl = apiUrl + "&search=" + URLEncoder.encode(term, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                NABLog.e(TAG, e);
            }

            // The token is sent only when the previous parse found at least one receipt. After an
            // empty page, a search is sent without state.
            if (isValidLastState() && mLastTotalTransactionResults > 0) {
                apiUrl += "&state=" + mLastRequestState;
            }
            HttpHelper2 httpHelper = new HttpHelper2();
            String response = httpHelper.send(Vault.getStoreFrontUri() + apiUrl, Verb.Get, null, false);
            JSONObject jsonObject = new JSONObject(response);
            transactions = parseTransactionJson(jsonObject);
        } catch (SSLPeerUnverifiedException | JSONException e) {
        }

        return transactions;
    }

    @Override
    @Nullable
    public Receipt getTransactionDetails(long receiptId) {
        DbMerchantAccount currentMerchant = loginApi.getCurrentMerchant();

        // Without a current merchant, the error and a breadcrumb are logged and null is returned
        // before any URL is built.
        if (currentMerchant == null) {
            String errorMessage = "getTransactionDetails(): Merchant account is null";
            NABLog.e(TAG, errorMessage, new IllegalStateException(errorMessage), true);
            NABLog.breadcrumb(errorMessage);
            return null;
        }

        Receipt ret = null;
        try {
            String apiUrl = Vault.getTransactionDetailsUrl();
            // In this template {id} is the receipt id and {mea_pk} the merchant key, whereas in
            // the summary template {id} is the merchant key.
            apiUrl = apiUrl.replace("{id}", Long.toString(receiptId));
            apiUrl = apiUrl.replace("{mea_pk}", Long.toString(currentMerchant.getNabPk()));

            HttpHelper2 httpHelper = new HttpHelper2();

            String response = httpHelper.send(Vault.getStoreFrontUri() + apiUrl, Verb.Get, null, false);
            // A null or empty body returns null without parsing.
            if (TextUtils.isEmpty(response)) {
                return ret;
            }

            JSONObject jsonObject = new JSONObject(response);
            // The whole detail object goes to the Receipt(JSONObject) constructor. A JSONException
            // raised inside the try leaves ret null.
            ret = new Receipt(jsonObject);
        } catch (SSLPeerUnverifiedException | JSONException e) {
        }

        return ret;
    }

    @Override
    @Nullable
    public TransactionListWithHeader getTransactionsHeadersByDateRange(TransactionListWithHeader.TransactionListRange range) {
        TransactionListWithHeader transactionList = null;

        try {
            // Both ends of the range are converted with toEasternTime, then formatted as ISO local
            // date-times with no zone or offset. The results are appended to the URL as they are.
            DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
            String startTime = formatter.format(DateTimeUtilKt.toEasternTime(range.getStart()));
            String endTime = formatter.format(DateTimeUtilKt.toEasternTime(range.getEnd()));

            transactionList = new TransactionListWithHeader(range);
            String apiUrl = Vault.getTransactionSummaryUrl();
            apiUrl = apiUrl.replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));
            // Sends report=true with start and end and never the state token. Because receipts are
            // not parsed, this call also leaves the paging state untouched.
            apiUrl += "&report=true";

            apiUrl += "&start=" + startTime + "&end=" + endTime;

            HttpHelper2 httpHelper = new HttpHelper2();
            String response = httpHelper.send(Vault.getStoreFrontUri() + apiUrl, Verb.Get, null, false);

            JSONObject jsonObject = new JSONObject(response);

            // Any non-null error_type in the reply gives null.
            if (!jsonObject.isNull("error_type")) {
                return null;
            }

            // Only the header totals are filled; the transaction list of the returned object is
            // never set by this method.
            transactionList.setHeaderTotals(parseTransactionTotals(jsonObject));
        } catch (IOException | JSONException | NullPointerException e) {
            return null;
        }

        return transactionList;
    }

    @Override
    @Nullable
    public TransactionListWithHeader getTransactionsByDateRange(TransactionListWithHeader.TransactionListRange range,
                                                                boolean includeTotals) {
        TransactionListWithHeader transactionList = null;
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
            String startTime = formatter.format(DateTimeUtilKt.toEasternTime(range.getStart()));
            String endTime = formatter.format(DateTimeUtilKt.toEasternTime(range.getEnd()));
            transactionList = new TransactionListWithHeader(range);
            String apiUrl = Vault.getTransactionSummaryUrl();
            apiUrl = apiUrl.replace("{id}", Long.toString(loginApi.getCurrentMerchantNabPk()));

            // include-totals asks the server for a totals object, which the block below then
            // requires.
            if (includeTotals) {
                apiUrl += "&include-totals=true";
            }

            // While a token is saved it replaces the date window. start and end are still computed
            // but not sent, so the range argument has no effect on the request until
            // resetTransactionSummaryState clears the token.
            if (isValidLastState()) {
                apiUrl += "&state=" + mLastRequestState;
            } else {
                apiUrl += "&start=" + startTime + "&end=" + endTime;
            }

            HttpHelper2 httpHelper = new HttpHelper2();
            String response = httpHelper.send(Vault.getStoreFrontUri() + apiUrl, Verb.Get, null, false);
            JSONObject jsonObject = new JSONObject(response);
            List<TransactionInfo> transactions;
            // Parsing the receipts also stores the new state token and count.
            if (jsonObject.isNull("error_type")) {
                transactions = parseTransactionJson(jsonObject);
                transactionList.setTransactionInfoList(transactions);
            } else {
                return null;
            }
            // Totals are parsed when requested or present; if requested and missing, the
            // JSONException makes the whole call return null.
            if (includeTotals || !jsonObject.isNull("totals")) {
                transactionList.setHeaderTotals(parseTransactionTotals(jsonObject));
            }
        } catch (SSLPeerUnverifiedException | JSONException e) {
            return null;
        }

        return transactionList;
    }

    @Override
    @Nullable
    public List<TransactionInfo> getTransactions() {
        List<TransactionInfo> transactions = null;

        try {
            String apiUrl = Vault.getTransactionSummaryUrl();
            apiUrl = apiUrl.replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));
            // No filter besides the merchant and the optional saved token; parsing the reply
            // replaces the token for the next call.
            if (isValidLastState()) {
                apiUrl += "&state=" + mLastRequestState;
            }

            // Sent through the injected IConnectionService rather than a new HttpHelper2.
            String response = mConnectionService.send(Vault.getStoreFrontUri() + apiUrl, Verb.Get, null, false);
            JSONObject jsonObject = new JSONObject(response);
            transactions = parseTransactionJson(jsonObject);
        } catch (SSLPeerUnverifiedException | JSONException e) {
        }

        return transactions;
    }

    @Override
    @NonNull
    public List<List<TransactionInfo>> getOpenTransactions() {
        List<List<TransactionInfo>> transactions = null;

        try {
            String apiUrl = Vault.getTransactionSummaryUrl();
            apiUrl = apiUrl.replace("{id}", Long.toString(loginApi.getCurrentMerchantNabPk()));
            // type=open selects open transactions. The saved state token is never sent with this
            // request.
            apiUrl += "&type=open";
            // Built as a Request and sent with sendRequest, so the Response's validity can be
            // checked before parsing.
            Request request = new Request(Vault.getStoreFrontUri() + apiUrl, null, Verb.Get);
            Response response = mConnectionService.sendRequest(request);

            // A null or invalid response leaves transactions null. The block below then replaces
            // it with an empty list, so the @NonNull return holds on every path.
            if (response != null && response.isValidResponse()) {
                JSONObject jsonObject = new JSONObject(response.responseText);
                // This parser groups transactions by user and does not touch mLastRequestState.
                transactions = parseOpenOrClosedTransactionsJson(jsonObject);
            }
        } catch (Exception e) {
            NABLog.e(TAG, "getOpenTransactions error ", e);
        }

        if (transactions == null) {
            transactions = new ArrayList<>();
        }

        return transactions;
    }

    @Override
    public long getOpenTransactionsCount() {
        // Each call performs a full getOpenTransactions request. The loops count one element at a
        // time; for example, inner lists of sizes 2, 0 and 3 give 5.
        List<List<TransactionInfo>> transactionInfoList = getOpenTransactions();
        long count = 0;
        for (int i = 0; i < transactionInfoList.size(); i++) {
            for (int j = 0; j < transactionInfoList.get(i).size(); j++) {
                count++;
            }
        }

        return count;
    }

    @Override
    @NonNull
    public List<TransactionInfo> getAdjustTipsTransactions(boolean checkLastStateExists) {
        List<TransactionInfo> transactions = null;

        try {
            String apiUrl = Vault.getTransactionSummaryUrl();
            // Adds the refine=isMissingTipsOnly and search=Credit parameters after the merchant
            // key.
            apiUrl = apiUrl.replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()))
                    .concat("&refine=isMissingTipsOnly&search=Credit");
            // Passing false ignores any saved token. Passing true applies the same non-empty check
            // as isValidLastState.
            if (checkLastStateExists && !TextUtils.isEmpty(mLastRequestState)) {
                apiUrl += "&state=" + mLastRequestState;
            }

            HttpHelper2 httpHelper = new HttpHelper2();
            String response = httpHelper.send(Vault.getStoreFrontUri() + apiUrl, Verb.Get, null, false);
            JSONObject jsonObject = new JSONObject(response);
            // Parsing stores the new token, so this call moves the shared paging state like the
            // other summary calls.
            transactions = parseTransactionJson(jsonObject);
        } catch (Exception e) {
            NABLog.e(TAG, "getAdjustTipsTransactions error ", e);
        }

        // Replaces a failed result with an empty list, keeping the @NonNull contract.
        if (transactions == null) {
            transactions = new ArrayList<>();
        }

        return transactions;
    }

    @Override
    public long getAdjustTipsTransactionsCount() {
        // Passes true, so it follows the saved token. Because parsing stores a new token, calling
        // it also changes what the next summary call sends.
        return getAdjustTipsTransactions(true).size();
    }

    @Override
    public void updateTransaction(ReceiptTransaction t) {
        try {
            String apiUrl = Vault.getStoreFrontUri();

            // The endpoint depends on the receipt's class, and the first matching instanceof wins.
            // A class matching none of these leaves apiUrl as the bare storefront base.
            if (t instanceof ReceiptCashTransaction) {
                apiUrl = apiUrl + Vault.getCashSaleUrl();
            } else if (t instanceof ReceiptCreditCardTransaction) {
                apiUrl = apiUrl + Vault.getCreditCardSaleUrl();
            } else if (t instanceof ReceiptPreAuthTransaction) {
                apiUrl = apiUrl + Vault.getPreauthUrl();
            } else if (t instanceof ReceiptRefundTransaction) {
                ReceiptRefundTransaction rrt = (ReceiptRefundTransaction) t;
                // A refund with a cash parent goes to the cash refund endpoint; any other refund
                // goes to the credit-card refund endpoint.
                if (rrt.getCashParentTransaction() != null) {
                    apiUrl = apiUrl + Vault.getCashRefundUrl();
                } else {
                    apiUrl = apiUrl + Vault.getCreditCardRefundUrl();
                }
            } else if (t instanceof ReceiptVoidTransaction) {
                apiUrl = apiUrl + Vault.getVoidTransactionUrl();
            }

            HttpHelper2 httpHelper = new HttpHelper2();

            // Only present values go into the PATCH body. An empty email list, a blank phone
            // number or a blank comment is left out rather than sent empty.
            JSONObject postBody = new JSONObject();
            JSONArray arr = new JSONArray();
            for (String contact : t.getEmailList()) {
                arr.put(contact);
            }
            if (arr.length() != 0) {
                postBody.put("email_addresses", arr);
            }
            // Which forced customer id is sent depends on the customer's type flag. One id is read
            // from a field and the other from a getter.
            if (t.getCustomer() != null) {
                if (t.getCustomer().isPayAnywhereCustomer()) {
                    postBody.put("force_pa_customer_id", t.getCustomer().payAnywhereId);
                } else {
                    postBody.put("force_merchant_customer_id", t.getCustomer().getMerchantCustomerId());
                }
            }
            if (!TextUtils.isEmpty(t.getPhoneNumber())) {
                postBody.put("phone_number", t.getPhoneNumber());
            }
            if (!TextUtils.isEmpty(t.getComment())) {
                postBody.put("comment", t.getComment());
            }

            // {pk} takes the transaction id and {mea_pk} the merchant key. Replace leaves any
            // placeholder that is absent from the chosen template as it was.
            apiUrl = apiUrl.replace("{pk}", Long.toString(t.getId()))
                    .replace("{mea_pk}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));
            // mGeneralApi.isTestDrive() is passed as the last send argument, while every other
            // send in this class passes false.
            httpHelper.send(apiUrl, Verb.Patch, postBody.toString(), mGeneralApi.isTestDrive());
            // Cleared only when the PATCH returns without an exception. A caught SSL or JSON
            // failure skips this step.
            mGeneralApi.clearMappedUserActions();
        } catch (SSLPeerUnverifiedException | JSONException e) {
            NABLog.e(TAG, e);
        }
    }

    @Override
    public long setInvoiceNumTransactionReceipt(Receipt transactionReceipt, String invoiceNumber) throws SQLException {
        // A JSONException while building the body is only logged, and the PUT still goes out with
        // whatever body was built.
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("invoice_number", invoiceNumber);
        } catch (JSONException e) {
            NABLog.e(TAG, e);
        }

        HttpHelper2 httpHelper = new HttpHelper2();

        try {
            String apiUrl = Vault.getStoreFrontUri() + Vault.getReceiptInvoiceUrl();
            apiUrl = apiUrl.replace("{pk}", Long.toString(transactionReceipt.getId()))
                    .replace("{mea_pk}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));
            // The server reply is ignored.
            httpHelper.send(apiUrl, Verb.Put, postBody.toString(), false);
        } catch (SSLPeerUnverifiedException e) {
            NABLog.e(TAG, e);
        }

        // Runs even after a caught SSLPeerUnverifiedException. The receipt id is returned whatever
        // the server answered, so the return value does not signal success.
        mGeneralApi.clearMappedUserActions();
        return transactionReceipt.getId();
    }

    /**
     * Requires a totals object, and throws JSONException when it is missing. Inside it, each
     * absent or null field defaults to zero. Money values go through getDouble and
     * BigDecimal.valueOf, which uses the double's shortest decimal text, so "12.50" becomes 12.5.
     * Counts use getInt, which truncates, so 3.9 becomes 3.
     */
    private TransactionTotals parseTransactionTotals(JSONObject jsonObject) throws JSONException {
        TransactionTotals totals = new TransactionTotals();
        JSONObject totalsJson = jsonObject.getJSONObject("totals");

        if (!totalsJson.isNull("cash_total")) {
            totals.setCashTotal(BigDecimal.valueOf(totalsJson.getDouble("cash_total")));
        } else {
            totals.setCashTotal(BigDecimal.ZERO);
        }
        if (!totalsJson.isNull("credit_card_total")) {
            totals.setCreditCardTotal(BigDecimal.valueOf(totalsJson.getDouble("credit_card_total")));
        } else {
            totals.setCreditCardTotal(BigDecimal.ZERO);
        }
        if (!totalsJson.isNull("discount_total")) {
            totals.setDiscountTotal(BigDecimal.valueOf(totalsJson.getDouble("discount_total")));
        } else {
            totals.setDiscountTotal(BigDecimal.ZERO);
        }
        if (!totalsJson.isNull("refund_total")) {
            totals.setRefundTotal(BigDecimal.valueOf(totalsJson.getDouble("refund_total")));
        } else {
            totals.setRefundTotal(BigDecimal.ZERO);
        }
        if (!totalsJson.isNull("tax_total")) {
            totals.setTaxTotal(BigDecimal.valueOf(totalsJson.getDouble("tax_total")));
        } else {
            totals.setTaxTotal(BigDecimal.ZERO);
        }
        if (!totalsJson.isNull("tip_total")) {
            totals.setTipTotal(BigDecimal.valueOf(totalsJson.getDouble("tip_total")));
        } else {
            totals.setTipTotal(BigDecimal.ZERO);
        }
        if (!totalsJson.isNull("void_total")) {
            totals.setVoidTotal(BigDecimal.valueOf(totalsJson.getDouble("void_total")));
        } else {
            totals.setVoidTotal(BigDecimal.ZERO);
        }
        if (!totalsJson.isNull("refund_count")) {
            totals.setRefundCount(totalsJson.getInt("refund_count"));
        } else {
            totals.setRefundCount(0);
        }
        if (!totalsJson.isNull("transaction_count")) {
            totals.setTransactionCount(totalsJson.getInt("transaction_count"));
        } else {
            totals.setTransactionCount(0);
        }
        if (!totalsJson.isNull("void_count")) {
            totals.setVoidCount(totalsJson.getInt("void_count"));
        } else {
            totals.setVoidCount(0);
        }
        if (!totalsJson.isNull("total_sales")) {
            totals.setTotalSales(BigDecimal.valueOf(totalsJson.getDouble("total_sales")));
        } else {
            totals.setTotalSales(BigDecimal.ZERO);
        }
        return totals;
    }

    @NonNull
    private List<TransactionInfo> parseTransactionJson(JSONObject jsonObject) throws JSONException {
        List<TransactionInfo> results = new ArrayList<>();
        TransactionInfo tml;
        // The state is read first and is required. A reply that has state but lacks receipts still
        // replaces the saved token before getJSONArray throws.
        mLastRequestState = jsonObject.getString("state");
        JSONArray jsonArray = jsonObject.getJSONArray("receipts");
        // Holds the receipts array length, for example 25 for a page of 25.
        mLastTotalTransactionResults = jsonArray.length();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject j = jsonArray.getJSONObject(i);
            // Receipts are mapped in reply order.
            tml = getTransactionInfo(j);
            results.add(tml);

        }
        return results;
    }

    @Nullable
    private List<List<TransactionInfo>> parseClosedTransactionsJson(JSONArray jsonArray) {
        // Returns whatever the shared BatchesRepositoryExtensionsKt function returns, including
        // null.
        return BatchesRepositoryExtensionsKt.parseClosedTransactionsJson(jsonArray);
    }

    @NonNull
    private List<List<TransactionInfo>> parseOpenOrClosedTransactionsJson(JSONObject jsonObject) {
        // One inner list per users entry, in reply order, and each entry needs a transactions
        // array. A failure stops the loop but keeps the lists already built; for example, a
        // malformed third user still returns the first two.
        List<List<TransactionInfo>> closeTransactionList = new ArrayList<>();
        try {
            JSONArray jsonArrayMembers = jsonObject.getJSONArray("users");
            for (int i = 0; i < jsonArrayMembers.length(); i++) {
                JSONObject jsonObjectMember = jsonArrayMembers.getJSONObject(i);
                JSONArray jsonArrayTransaction = jsonObjectMember.getJSONArray("transactions");
                List<TransactionInfo> transactionList = getOpenTransactionInfo(jsonObjectMember, jsonArrayTransaction);
                closeTransactionList.add(transactionList);
            }
        } catch (Exception e) {
            NABLog.d(TAG, "parseOpenOrClosedTransactionsJson error " + e);
        }

        return closeTransactionList;
    }

    @Nullable
    private List<TransactionInfo> getClosedTransactionInfo(JSONObject jsonObject) {
        // Delegates to the shared BatchesRepositoryExtensionsKt function, which may return null.
        return BatchesRepositoryExtensionsKt.getClosedTransactionInfo(jsonObject);
    }

    private List<TransactionInfo> getOpenTransactionInfo(JSONObject jsonObjectMember,
                                                         JSONArray jsonArrayTransaction) throws JSONException {
        // Builds one TransactionInfo per transaction and copies the user's id and name onto every
        // entry. A user with three transactions therefore gives three entries sharing the same
        // NabPk and customer name, while receiptId comes from each transaction's own id.
        List<TransactionInfo> closeTransactionList = new ArrayList<>();
        TransactionInfo tml;
        for (int i = 0; i < jsonArrayTransaction.length(); i++) {
            tml = new TransactionInfo();
            if (!jsonObjectMember.isNull("id")) {
                tml.setNabPk(jsonObjectMember.getLong("id"));
            }
            if (!jsonObjectMember.isNull("first_name")) {
                tml.setCustomerName(jsonObjectMember.getString("first_name"));
            }
            if (!jsonObjectMember.isNull("last_name")) {
                // The last name is joined to a non-empty first name with one space, then trimmed;
                // for example, "Ann" and "Lee " give "Ann Lee". With no first name, the last name
                // is used alone and untrimmed.
                String customerName = tml.getCustomerName();
                if (!TextUtils.isEmpty(customerName)) {
                    tml.setCustomerName(customerName + " " + jsonObjectMember.getString("last_name"));
                    tml.setCustomerName(tml.getCustomerName().trim());
                } else {
                    tml.setCustomerName(jsonObjectMember.getString("last_name"));
                }

            }
            JSONObject json = jsonArrayTransaction.getJSONObject(i);
            if (!json.isNull("batch_number")) {
                tml.setBatchNumber(json.getLong("batch_number"));
            }
            if (!json.isNull("batch_close_time")) {
                tml.setBatchCloseTime(json.getString("batch_close_time"));
            }
            if (!json.isNull("invoice")) {
                tml.setInvoiceNumber(json.getString("invoice"));
            }
            if (!json.isNull("id")) {
                tml.setReceiptId(json.getLong("id"));
            }
            if (!json.isNull("type")) {
                tml.setSaleType(TransactionType.getTransactionType(json.getString("type")));
            }
            if (!json.isNull("amount")) {
                tml.setSaleAmount(new Money(json.getString("amount")));
            }
            if (!json.isNull("datetime")) {
                String saleDateString;
                try {
                    // Only the first 19 characters are passed on. A shorter string makes substring
                    // throw, which is logged, and the sale date stays unset.
                    saleDateString = json.getString("datetime").substring(0, 19);
                    tml.setSaleDate(Util.getDateTimeInLocalTime(saleDateString));
                } catch (Exception e) {
                    NABLog.e(TAG, e);
                }

            }
            if (!json.isNull("tip_amount")) {
                tml.setTipAmount(new Money(json.getString("tip_amount")));
            }
            if (!json.isNull("last4")) {
                tml.setLastFour(json.getString("last4"));
            }
            if (!json.isNull("network")) {
                // A network value that toCreditCardNetwork rejects by throwing falls back to OTHER
                // instead of failing the parse.
                try {
                    tml.setSaleNetwork(CreditCardNetworkKt.toCreditCardNetwork(json.getString("network")));
                } catch (Exception e) {
                    tml.setSaleNetwork(CreditCardNetwork.OTHER);
                }
            }

            if (!json.isNull("service_fee_amount")) {
                String serviceFee = json.getString("service_fee_amount");
                // An empty fee string is skipped rather than handed to Money.
                if (!TextUtils.isEmpty(serviceFee)) {
                    tml.setServiceFee(new Money(serviceFee));
                }
            }

            // Missing tip_allowed counts as false.
            tml.setTipAllowed(json.optBoolean("tip_allowed", false));
            closeTransactionList.add(tml);
        }

        return closeTransactionList;
    }

    @Nullable
    private List<ClosedBatch> parseAllClosedAutoBatchesJson(JSONObject jsonObject) {
        // Each users entry becomes one ClosedBatch. Any exception discards everything parsed so
        // far and returns null, unlike the open-transactions parser, which keeps partial results.
        List<ClosedBatch> closeTransactionList = new ArrayList<>();

        try {
            JSONArray jsonArrayMembers = jsonObject.getJSONArray("users");
            for (int i = 0; i < jsonArrayMembers.length(); i++) {
                JSONObject jsonObjectMember = jsonArrayMembers.getJSONObject(i);
                List<TransactionInfo> transactionList = getClosedTransactionInfo(jsonObjectMember);

                // The batch number is the first parsed transaction's batch number, or 1 when the
                // list is null or empty. An entry with no transactions therefore appears as batch
                // 1.
                long batchNumber = 1;
                if (transactionList != null && !transactionList.isEmpty()) {
                    batchNumber = transactionList.get(0).getBatchNumber();
                }

                ClosedBatch closedBatch = new ClosedBatch(batchNumber, transactionList);
                closeTransactionList.add(closedBatch);
            }
        } catch (Exception e) {
            return null;
        }

        return closeTransactionList;
    }

    @Nullable
    private List<ClosedBatch> parseAllClosedBatchesJson(JSONObject jsonObject) {
        List<ClosedBatch> closeTransactionList = new ArrayList<>();

        try {
            JSONArray jsonArrayMembers = jsonObject.getJSONArray("users");
            for (int i = 0; i < jsonArrayMembers.length(); i++) {
                JSONObject jsonObjectMember = jsonArrayMembers.getJSONObject(i);
                // A user without a batches array throws, and the whole reply gives null.
                JSONArray jsonArrayBatches = jsonObjectMember.getJSONArray("batches");

                for (int j = 0; j < jsonArrayBatches.length(); j++) {
                    JSONObject jsonObjectBatch = jsonArrayBatches.getJSONObject(j);
                    List<TransactionInfo> transactionList = getClosedTransactionInfo(jsonObjectBatch);

                    // The batch's own id becomes the ClosedBatch number. optLong falls back to 1
                    // when id is absent or not numeric.
                    ClosedBatch closedBatch = new ClosedBatch(jsonObjectBatch.optLong("id", 1), transactionList);
                    closeTransactionList.add(closedBatch);
                }
            }
        } catch (Exception e) {
            return null;
        }

        return closeTransactionList;
    }

    @Override
    @Nullable
    public String getBatchClose(Long[] batchIds) {
        try {
            JSONObject batchCloseReq = new JSONObject();
            // The ids become a JSON array; for example, ids 7 and 9 give {"batch_ids":[7,9]}. A
            // null array makes Arrays.asList throw, which ends as null.
            JSONArray postBatchIds = new JSONArray(Arrays.asList(batchIds));
            batchCloseReq.put("batch_ids", postBatchIds);

            String closeApiUrl = Vault.getPAApiForProxyUri() + Vault.getBatchCloseUrl().replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));

            HttpHelper2 httpHelper2 = new HttpHelper2();

            // Returns the raw reply text unparsed. Any exception gives null.
            return httpHelper2.send(closeApiUrl, Verb.Put, batchCloseReq.toString(), false);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<List<TransactionInfo>> getClosedBatchesWithDetails(Long[] batchIds) {
        try {
            // Same endpoint and PUT as getBatchClose, with type=details added to the body.
            String closeApiUrl = Vault.getPAApiForProxyUri() + Vault.getBatchCloseUrl().replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));

            JSONObject batchDetailsReq = new JSONObject();
            JSONArray postBatchIds = new JSONArray(Arrays.asList(batchIds));
            batchDetailsReq.put("type", "details");
            batchDetailsReq.put("batch_ids", postBatchIds);

            HttpHelper2 httpHelper2 = new HttpHelper2();
            String response = httpHelper2.send(closeApiUrl, Verb.Put, batchDetailsReq.toString(), false);
            // The reply must be a top-level JSON array. Otherwise the JSONException is logged at
            // debug level and null is returned.
            return parseClosedTransactionsJson(new JSONArray(response));
        } catch (Exception e) {
            NABLog.d(TAG, "getClosedBatchesWithDetails: " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean deactivateRecurringPayment(RecurringPayment recurringPayment, boolean isExternalNotification, String customerTransactionId) {
        NABLog.d(TAG, "deactivateRecurringPayment");
        boolean rspStatus = false;
        try {
            String api = Vault.getDeactivateRecurringPaymentUrl();
            String requestUrl = Vault.getStoreFrontUriV4() + api;
            // Fills the user, merchant, recurring payment id and notification flag into the v4
            // template.
            requestUrl = requestUrl.replace("{user}", Long.toString(jwtManager.getLoginJWTUserId()));
            requestUrl = requestUrl.replace("{merchant}", Long.toString(loginApi.getCurrentMerchant().getNabPk())); //merchant_id
            requestUrl = requestUrl.replace("{id}", Long.toString(recurringPayment.getId())); //recurringPaymentId
            requestUrl = requestUrl.replace("{is_external_notification}", Boolean.toString(isExternalNotification));
            // With a customer transaction id, {extra} receives the encoded pair; for example, abc
            // gives customer_transaction_id%2Cabc. Without one, the literal &extra[]={extra} text
            // is removed, which matches only when the template spells it exactly that way.
            if (!TextUtils.isEmpty(customerTransactionId)) {
                requestUrl = requestUrl.replace("{extra}", URLEncoder.encode("customer_transaction_id," + customerTransactionId, "utf-8"));
            } else {
                requestUrl = requestUrl.replace("&extra[]={extra}", "");
            }

            HttpHelper2 httpHelper = new HttpHelper2();
            String response = httpHelper.send(requestUrl, Verb.Delete, null, false);
            // Success means the DELETE reply is empty or contains no error_type text. This is a
            // substring check rather than a JSON parse. Any exception leaves the result false.
            rspStatus = (TextUtils.isEmpty(response) || !response.contains("error_type"));
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }

        return rspStatus;
    }

    @Override
    @Nullable
    public RecurringPayment getRecurringPayment(long recurringPaymentId, boolean isExternalNotification, String customerTransactionId) {
        NABLog.d(TAG, "getRecurringPayment");
        RecurringPayment recurringPayment = null;
        try {
            String api = Vault.getRecurringPaymentDetailsUrl();
            String requestUrl = Vault.getStoreFrontUriV4() + api;
            requestUrl = requestUrl.replace("{user}", Long.toString(jwtManager.getLoginJWTUserId()));
            requestUrl = requestUrl.replace("{merchant}", Long.toString(loginApi.getCurrentMerchant().getNabPk())); //merchant_id
            requestUrl = requestUrl.replace("{id}", Long.toString(recurringPaymentId)); //recurringPaymentId

            HttpHelper2 httpHelper = new HttpHelper2();
            String response = httpHelper.send(requestUrl, Verb.Get, null, false);
            JSONObject recurringPaymentJSON = new JSONObject(response);
            // A reply carrying error_type gives null.
            if (!recurringPaymentJSON.isNull("error_type")) {
                return null;
            }

            // A code field also marks an error reply here and gives null.
            if (!recurringPaymentJSON.isNull("code")) {
                return null;
            }

            // Parsed into a new RecurringPayment, so nothing from the request's arguments is
            // carried into the result.
            recurringPayment = parseRecurringPayment(recurringPaymentJSON);
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }

        return recurringPayment;
    }

    @Override
    @Nullable
    public RecurringPayment updateRecurringPayment(RecurringPayment recurringPayment, boolean isExternalNotification, String customerTransactionId) {
        NABLog.d(TAG, "updateRecurringPayment");
        RecurringPayment payment = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // Only set fields are sent: length when positive, period through its toString, the
            // credit-card sale id when non-empty, and the notification flag only when true.
            if (recurringPayment.getLength() > 0) {
                jsonObject.put("length", recurringPayment.getLength());
            }
            if (recurringPayment.getPeriod() != null) {
                jsonObject.put("period", recurringPayment.getPeriod().toString());
            }
            if (!TextUtils.isEmpty(recurringPayment.getCreditCardSaleId())) {
                jsonObject.put("unique_ccs_id", recurringPayment.getCreditCardSaleId());
            }

            if (isExternalNotification) {
                jsonObject.put("is_external_notification", isExternalNotification);
            }

            // The customer transaction id is nested under extra; for example, abc gives
            // {"extra":{"customer_transaction_id":"abc"}}.
            if (!TextUtils.isEmpty(customerTransactionId)) {
                JSONObject json = new JSONObject();
                json.put("customer_transaction_id", customerTransactionId);
                jsonObject.put("extra", json);
            }

            String api = Vault.getUpdateRecurringPaymentUrl();
            String requestUrl = Vault.getStoreFrontUriV4() + api;
            requestUrl = requestUrl.replace("{user}", Long.toString(jwtManager.getLoginJWTUserId()));
            requestUrl = requestUrl.replace("{merchant}", Long.toString(loginApi.getCurrentMerchant().getNabPk())); //merchant_id
            requestUrl = requestUrl.replace("{id}", Long.toString(recurringPayment.getId())); //recurringPaymentId

            HttpHelper2 httpHelper = new HttpHelper2();
            String response = httpHelper.send(requestUrl, Verb.Post, jsonObject.toString(), false);

            // Error replies are detected the same way as in getRecurringPayment: by error_type or
            // code.
            JSONObject recurringPaymentJSON = new JSONObject(response);
            if (!recurringPaymentJSON.isNull("error_type")) {
                return null;
            }

            if (!recurringPaymentJSON.isNull("code")) {
                return null;
            }

            if (!recurringPaymentJSON.isNull("id")) {
                // The argument object is updated in place with the returned id. No other returned
                // field is read back.
                recurringPayment.setId(recurringPaymentJSON.getLong("id"));
            }

            // Stays null on any failure. A non-null result is always the same instance that was
            // passed in.
            payment = recurringPayment;
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }

        return payment;
    }

    @Override
    public Response depositInstantFundingTransactions(List<TransactionInfo> instantFundingSupportedTransactionList) {
        Response response = new Response();
        try {
            JSONObject postBody = new JSONObject();
            JSONArray arr = new JSONArray();
            // Each transaction's NabPk goes into sale_ids in list order; for example, three
            // transactions give a three-element array.
            for (TransactionInfo ti : instantFundingSupportedTransactionList) {
                arr.put(ti.getNabPk());
            }

            postBody.put("sale_ids", arr);

            String api = Vault.getStoreFrontUri() + Vault.getInstantFundingDepositUrl();
            api = api.replace("{merchant}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));

            HttpHelper2 httpHelper = new HttpHelper2();
            String strResponse = httpHelper.send(api, Verb.Post, postBody.toString(), false);
            // The raw text is recorded before validation, so it is kept even when the call fails.
            response.responseText = strResponse;
            // Validator.isValidResponse decides success, and only then is the text parsed into
            // responseJSON. If that parse throws after Success was set, the catch below overwrites
            // the result with Failed.
            if (Validator.isValidResponse(strResponse)) {
                response.mResponseCode = TransactionResponse.ResponseCode.Success;
                JSONObject jResp = new JSONObject(strResponse);
                response.responseJSON = jResp;
            } else {
                response.mResponseCode = TransactionResponse.ResponseCode.Failed;
            }
        } catch (Exception e) {
            NABLog.e(TAG, e);
            response.mResponseCode = TransactionResponse.ResponseCode.Failed;
        }

        return response;
    }

    @Override
    @Nullable
    public List<TransactionInfo> getInstantFundingSupportedTransactions() {
        List<TransactionInfo> transactionList = null;
        try {
            String api = Vault.getTransactionSummaryUrl();
            api = api.replace("{id}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));
            // Both {id} and {mea_pk} are filled with the merchant key, then filter=funding and
            // search=Credit are added.
            api = api.replace("{mea_pk}", Long.toString(loginApi.getCurrentMerchant().getNabPk()))
                    .concat("&filter=funding&search=Credit");
            if (isValidLastState()) {
                api = api.concat("&state=" + mLastRequestState);
            }

            String url = Vault.getStoreFrontUri() + api;
            HttpHelper2 httpHelper = new HttpHelper2();
            String strResponse = httpHelper.send(url, Verb.Get, null, false);
            JSONObject jsonObject = new JSONObject(strResponse);
            // Parsing updates the shared token. Any exception, including a missing merchant,
            // leaves the result null.
            transactionList = parseTransactionJson(jsonObject);
        } catch (Exception ignored) {

        }

        return transactionList;
    }

    @Override
    public void resetTransactionSummaryState() {
        // Sets the token to an empty string, which isValidLastState treats the same as null.
        // mLastTotalTransactionResults keeps its old value.
        mLastRequestState = "";
    }

    private boolean isValidLastState() {
        // Null and empty both count as no token, so a new helper and a reset one send the same
        // query.
        return !TextUtils.isEmpty(mLastRequestState);
    }

    @NonNull
    private TransactionInfo getTransactionInfo(JSONObject j) throws JSONException {
        // Maps one summary receipt, and every field is optional. Here NabPk comes from
        // transaction_id and receiptId from id, whereas the open-transactions mapper takes NabPk
        // from the user entry.
        TransactionInfo tml = new TransactionInfo();

        if (!j.isNull("transaction_id")) {
            tml.setNabPk(j.getLong("transaction_id"));
        }
        if (!j.isNull("type")) {
            tml.setSaleType(TransactionType.getTransactionType(j.getString("type")));
        }
        if (!j.isNull("network")) {
            try {
                // A network value that toCreditCardNetwork rejects by throwing falls back to
                // OTHER.
                tml.setSaleNetwork(CreditCardNetworkKt.toCreditCardNetwork(j.getString("network")));
            } catch (Exception e) {
                tml.setSaleNetwork(CreditCardNetwork.OTHER);
            }
        }
        if (!j.isNull("last4")) {
            tml.setLastFour(j.getString("last4"));
        }
        if (!j.isNull("is_reversal")) {
            tml.setReversal(j.getBoolean("is_reversal"));
        }
        if (!j.isNull("customer_first_name")) {
            tml.setCustomerName(j.getString("customer_first_name"));
        }
        if (!j.isNull("customer_last_name")) {
            // Same name joining as the open-transactions mapper: "Ann" and "Lee" give "Ann Lee",
            // and a last name alone is used untrimmed.
            String customerName = tml.getCustomerName();
            if (!TextUtils.isEmpty(customerName)) {
                tml.setCustomerName(customerName + " " + j.getString("customer_last_name"));
                tml.setCustomerName(tml.getCustomerName().trim());
            } else {
                tml.setCustomerName(j.getString("customer_last_name"));
            }
        }
        if (!j.isNull("amount")) {
            tml.setSaleAmount(new Money(j.getString("amount")));
        }
        if (!j.isNull("is_complete")) {
            tml.setComplete(j.getBoolean("is_complete"));
        }
        if (!j.isNull("datetime")) {
            String saleDateString;
            try {
                // Only the first 19 characters are converted. A shorter value is logged, and the
                // sale date stays unset without failing the receipt.
                saleDateString = j.getString("datetime").substring(0, 19);
                tml.setSaleDate(Util.getDateTimeInLocalTime(saleDateString));
            } catch (Exception e) {
                NABLog.e(TAG, e);
            }
        }
        if (!j.isNull("id")) {
            tml.setReceiptId(j.getLong("id"));
        }
        if (!j.isNull("invoice_number")) {
            tml.setInvoiceNumber(j.getString("invoice_number"));
        }

        // Missing tip_allowed and is_invoice both count as false. optBoolean also accepts the
        // strings true and false.
        tml.setTipAllowed(j.optBoolean("tip_allowed", false));
        tml.setInvoice(j.optBoolean("is_invoice", false));

        if (!j.isNull("is_ach_batch_open")) {
            tml.setAchBatchOpen(j.getBoolean("is_ach_batch_open"));
        }

        // Unlike datetime, this conversion has no try around it, so any exception from Formatter
        // propagates out of parseTransactionJson and fails the whole page.
        if (!j.isNull("settled_date")) {
            tml.setAchSettledDate(Formatter.getDateTimeInLocalTimeZone(j.getString("settled_date"))
                    .toString());
        }

        return tml;
    }

    @NonNull
    private List<RecurringPayment> parseRecurringPaymentArray(JSONArray jsonArray) throws JSONException {
        // Keeps reply order. One malformed element throws JSONException, and the whole array is
        // lost.
        List<RecurringPayment> payments = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            payments.add(parseRecurringPayment(jsonArray.getJSONObject(i)));
        }
        return payments;
    }

    private RecurringPayment parseRecurringPayment(JSONObject jsonObjectMember) throws JSONException {
        // Every field is optional and keeps the RecurringPayment default when absent or null.
        RecurringPayment payment = new RecurringPayment();
        if (!jsonObjectMember.isNull("id")) {
            payment.setId(jsonObjectMember.getLong("id"));
        }
        if (!jsonObjectMember.isNull("credit_card_sale")) {
            payment.setCreditCardSaleId(jsonObjectMember.getString("credit_card_sale"));
        }

        if (!jsonObjectMember.isNull("active")) {
            payment.setIsActive(jsonObjectMember.getBoolean("active"));
        }

        if (!jsonObjectMember.isNull("amount")) {
            payment.setAmount(new Money(jsonObjectMember.getString("amount")));
        }

        if (!jsonObjectMember.isNull("length")) {
            payment.setLength(jsonObjectMember.getInt("length"));
        }

        if (!jsonObjectMember.isNull("period")) {
            // The period text is converted through toRecurringPaymentPeriod with no fallback here.
            payment.setPeriod(RecurringPaymentPeriodKt.toRecurringPaymentPeriod(jsonObjectMember.getString("period")));
        }

        if (!jsonObjectMember.isNull("created_date")) {
            String recurringPaymentCReatedDate;
            try {
                // Each of the three timestamps is cut to its first 19 characters and converted in
                // its own try. A bad created_date is logged and does not stop last_run or next_run
                // from being set.
                recurringPaymentCReatedDate = jsonObjectMember.getString("created_date").substring(0, 19);
                payment.setCreatedDate(Util.getDateTimeInLocalTime(recurringPaymentCReatedDate));
            } catch (Exception e) {
                NABLog.e(TAG, e);
            }
        }
        if (!jsonObjectMember.isNull("last_run")) {
            String saleDatetime;
            try {
                saleDatetime = jsonObjectMember.getString("last_run").substring(0, 19);
                payment.setLastRunDate(Util.getDateTimeInLocalTime(saleDatetime));
            } catch (Exception e) {
                NABLog.e(TAG, e);
            }
        }
        if (!jsonObjectMember.isNull("next_run")) {
            String saleDatetime;
            try {
                saleDatetime = jsonObjectMember.getString("next_run").substring(0, 19);
                payment.setNextRunDate(Util.getDateTimeInLocalTime(saleDatetime));
            } catch (Exception e) {
                NABLog.e(TAG, e);
            }
        }

        return payment;
    }
}
