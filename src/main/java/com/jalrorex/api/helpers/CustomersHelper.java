/*
 * Wraps the server's customer endpoints: listing and paging, searching, fetching by id, creating,
 * updating, deleting and finding the customer tied to a card. Each network method builds a URL
 * from Vault templates and the current merchant's key from LoginApi, sends it through a new
 * HttpHelper2, and turns JSON into Customer objects through parseSingleCustomer; several first
 * read an error message from the body through ConnectionServiceUtil. List and search calls go
 * through parseCustomerJson, which stores the server's paging cursor in a static field shared by
 * every instance, and the next list or search call appends it, so repeated calls continue from the
 * last cursor until clearCustomerListState or a changed single-text query resets it. Creating a
 * customer without an error, and any update that gets a non-empty response, also clears
 * GeneralApi's cached user actions.
 */
package com.jalrorex.api.helpers;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.api.ConnectionServiceUtil;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.HttpHelper2;
import com.jalrorex.api.InvoiceAndAutopayInfo;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.Util;
import com.jalrorex.api.Validator;
import com.jalrorex.api.Vault;
import com.jalrorex.api.interfaces.CustomerInterface;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.core.time.DateTimeUtilKt;
import com.jalrorex.data.loyalty.LoyaltyProgramDiscountType;
import com.jalrorex.data.loyalty.LoyaltyStatusDisplayInfo;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.payments.CreditCardNetwork;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.chrono.ChronoZonedDateTime;
import java.util.Objects;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is designed to centralize Customer related task.
 * It should handle communicating with Server.
 */

public class CustomersHelper implements CustomerInterface {
    private static final String TAG = CustomersHelper.class.getSimpleName();
    /**
     * Paging cursor taken from the last list response's "state" field; being static, it is shared
     * by all instances and by every list and search method, and null or empty both mean start from
     * the first page.
     */
    private static String mLastRequestState;
    /**
     * Two accepted spellings of the loyalty opt-in flag: requests only ever write the first, while
     * parsing reads both.
     */
    private static final String[] JSON_PROPERTY_ENROLLED_IN_LOYALTY_PROGRAM = new String[]{"has_opted_in_loyalty", "opted_in_loyalty"};
    private final ConnectionServiceUtil connectionServiceUtil;
    private final GeneralApi mGeneralApi;
    /**
     * Encoded text of the last single-query search, compared on the next call to decide whether
     * the paging cursor carries over.
     */
    private String lastSearchQuery;

    private final LoginApi loginApi;

    public CustomersHelper(GeneralApi generalApi, LoginApi loginApi, ConnectionServiceUtil connectionServiceUtil) {
        this.connectionServiceUtil = connectionServiceUtil;
        this.mGeneralApi = generalApi;
        this.loginApi = loginApi;
    }

    /**
     * Returns the current merchant's key as text, or an empty string when no merchant is set, in
     * which case callers replace the "{id}" placeholder with nothing.
     */
    private String getMerchantNabPk() {
        String merchantNabPk = "";
        if (loginApi.getCurrentMerchant() != null) {
            merchantNabPk = Long.toString(loginApi.getCurrentMerchant().getNabPk());
        }
        return merchantNabPk;
    }

    /**
     * Keeps only entries whose first and last names equal the given ones exactly and
     * case-sensitively, where a missing or JSON-null name matches only a null argument; searching
     * ("Ann", null) keeps an entry with first_name "Ann" and no last_name but drops one whose
     * last_name is "Lee". Returns null when the server sends no customers at all, but an empty
     * list when some arrive and none match.
     */
    @Nullable
    private List<Customer> parseAndGetCustomerByMatchingNames(JSONObject responseJSON, String firstName, String lastName) throws JSONException {
        JSONArray jsonArray = responseJSON.getJSONArray("customers");
        if (jsonArray.length() == 0) {
            return null;
        }
        ArrayList<JSONObject> jsonArrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String fName = (jsonObject.isNull("first_name")) ? null : jsonObject.getString("first_name");
            String lName = (jsonObject.isNull("last_name")) ? null : jsonObject.getString("last_name");
            if (Objects.equals(fName, firstName) && Objects.equals(lName, lastName))
                jsonArrayList.add(jsonObject);
        }
        List<Customer> customers = new ArrayList<>();
        for (JSONObject json : jsonArrayList) {
            customers.add(parseSingleCustomer(json));
        }
        return customers;
    }

    /**
     * Records the response's "state" as the shared cursor before reading any customer, so even a
     * page with no customers replaces the cursor. A missing "state" or "customers" throws
     * JSONException to the caller, while a failure inside one customer is logged and only that
     * customer is skipped.
     */
    private List<Customer> parseCustomerJson(JSONObject jsonObject) throws JSONException {
        List<Customer> customers = new ArrayList<>();
        mLastRequestState = jsonObject.getString("state");
        JSONArray jsonArray = jsonObject.getJSONArray("customers");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject customerJson = jsonArray.getJSONObject(i);

                Customer customer = parseSingleCustomer(customerJson);

                // optional: parse recurring invoices and autopay
                if (!customerJson.isNull("invoices")) {
                    JSONArray invoicesJsonArray = customerJson.getJSONArray("invoices");
                    if (invoicesJsonArray.length() > 0) {
                        List<InvoiceAndAutopayInfo> invoiceAutopayList = new ArrayList<>();
                        for (int j = 0; j < invoicesJsonArray.length(); j++) {
                            JSONObject invoicesJsonObject = invoicesJsonArray.getJSONObject(j);

                            // Missing invoice fields fall back to an empty string, a null end date
                            // or an inactive flag, and getDate returns null on bad text, so a
                            // partial invoice never drops the customer.
                            String frequency = !invoicesJsonObject.isNull("frequency") ? invoicesJsonObject.getString("frequency") : "";
                            Date endDate = !invoicesJsonObject.isNull("end_date") ? getDate(invoicesJsonObject.getString("end_date")) : null;

                            String last4 = !invoicesJsonObject.isNull("last4") ? invoicesJsonObject.getString("last4") : "";
                            String network = !invoicesJsonObject.isNull("network") ? invoicesJsonObject.getString("network") : "";
                            boolean isRiActive = !invoicesJsonObject.isNull("active") && invoicesJsonObject.getBoolean("active");

                            InvoiceAndAutopayInfo invoiceAndAutopayInfo = new InvoiceAndAutopayInfo();
                            invoiceAndAutopayInfo.setFrequency(frequency);
                            invoiceAndAutopayInfo.setEndDate(endDate);
                            invoiceAndAutopayInfo.setAutopayCardLast4(last4);
                            invoiceAndAutopayInfo.setAutopayCardNetwork(network);
                            invoiceAndAutopayInfo.setIsRIActive(isRiActive);
                            invoiceAutopayList.add(invoiceAndAutopayInfo);
                        }
                        // The list is attached only when the array has at least one entry, so an
                        // empty "invoices" array leaves the customer's list as Customer
                        // initialises it.
                        customer.setInvoiceAutopayList(invoiceAutopayList);
                    }
                }
                customers.add(customer);
            } catch (Exception e) {
                NABLog.e(TAG, e);
            }
        }

        return customers;
    }

    /*
    Clear the mLastRequestState so it would not be included in the url for the getCustomersUrl
    which causes the api to send the first 10 or so results from the start
     */
    public void clearCustomerListState() {
        mLastRequestState = "";
    }

    /**
     * Delete the customer from server
     *
     * @param customer
     * @return true if customer get deleted successful. Otherwise, false.
     */
    @Override
    public boolean deleteCustomer(Customer customer) {
        boolean isSuccess = false;

        // Only a positive merchant id is deleted; a customer known only by its PayAnywhere id,
        // whose merchant id is 0, returns false with no request sent.
        if (customer.getMerchantCustomerId() > 0) {
            String url = Vault.getStoreFrontUri() + Vault.getDeleteCustomersUrl()
                    .replace("{id}", Long.toString(customer.getMerchantCustomerId()))
                    .replace("{mea_pk}", Long.toString(loginApi.getCurrentMerchant().getNabPk()));

            try {
                new HttpHelper2().send(url, Verb.Delete, null, false);
                // Success means only that the request finished without an SSL peer verification
                // failure; the response body is not examined.
                isSuccess = true;
            } catch (SSLPeerUnverifiedException ex) {
                NABLog.e(TAG, ex);
            }
        }

        return isSuccess;
    }

    /**
     * Builds a search-only "customer_card" request from whichever card fields are present, posts
     * it to the proxy accounts endpoint, and returns the parsed customer, or null when the SSL
     * peer can't be verified or the server answers with id 0. A body that isn't JSON or lacks "id"
     * throws JSONException to the caller.
     */
    @Override
    @Nullable
    public Customer findCustomerAssociatedWithCard(CreditCard card) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "customer_card");
        // "search_only" is sent as the string "true", not as a JSON boolean.
        json.put("search_only", "true");
        JSONObject cardObj = new JSONObject();

        CreditCardNetwork creditCardNetwork = card.getCreditCardNetwork();
        if ((creditCardNetwork != null) && (!creditCardNetwork.getLabel().isEmpty())) {
            cardObj.put("network", creditCardNetwork.getLabel());
        }

        String expirationDate = card.getExpirationDate();
        if (expirationDate != null && !expirationDate.isEmpty()) {
            // The formatted value is read by position, characters 0–3 as the year and 5–6 as the
            // month, so a value shaped YYYY-MM yields exp_year YYYY and exp_month MM; a null
            // result leaves both fields out.
            String expMonthYear = DateTimeUtilKt.tryExpirationDateFormat(expirationDate);
            if (expMonthYear != null) {
                cardObj.put("exp_year", expMonthYear.substring(0, 4));
                cardObj.put("exp_month", expMonthYear.substring(5, 7));
            }
        }

        String name = card.getRawName();
        if (name != null && !name.isEmpty()) {
            String fullName = "";
            // A raw name shaped "LAST/FIRST" is reordered, so "DOE/JOHN" becomes "JOHN DOE". With
            // no slash the whole name is kept, with three or more parts only the untrimmed text
            // before the first slash is kept, and a name made only of slashes splits to nothing
            // and sends an empty string.
            String[] splitName = name.split("/");
            if (splitName.length == 0) {
                fullName = "";
            } else if (splitName.length == 2)
                fullName = splitName[1].trim() + " " + splitName[0].trim();
            else {
                fullName = splitName[0];
            }
            cardObj.put("name_on_card", fullName);
        }

        String last4 = card.getLastFour();
        if (last4 != null && !last4.isEmpty()) {
            cardObj.put("last4", last4);
        }

        json.put("card", cardObj);

        String url = Vault.getPAApiForProxyUri() + "/accounts/" + loginApi.getMerchantNabPk() + "/customers";
        String response;
        try {
            response = new HttpHelper2().send(url, Verb.Post, json.toString(), false);
        } catch (SSLPeerUnverifiedException ex) {
            NABLog.e(TAG, ex);
            return null;
        }

        JSONObject responseJSON = new JSONObject(response);

        // The id is read with getInt and widened to long.
        long customerId = responseJSON.getInt("id");

        // An id of 0 means no customer is associated with the card
        if (customerId == 0) return null;

        return parseSingleCustomer(responseJSON);
    }

    /**
     * Get customer info from the server by id. The id could be a merchantId or payAnywhereId.
     *
     * @param customerId
     * @param isPayAnywhereCustomer
     * @return a Vector includes customer object and message.
     * Vector first element: customer object
     * Vector second element: message
     * Null will be returned when the communication with server has issue.
     */
    @Nullable
    @Override
    public Vector<Object> getCustomerById(long customerId, boolean isPayAnywhereCustomer) {
        // Uses the same merchant-customer URL that updateCustomer patches, with
        // isPayAnywhereCustomer telling Vault which kind of id is given. A server error gives a
        // null first element and the message second; success gives the parsed customer and
        // whatever message was extracted. An SSL failure or a body that isn't JSON returns null
        // instead of a Vector.
        String response;
        try {
            String url = Vault.getUpdateMerchantCustomerUrl(loginApi.getCurrentMerchant().getNabPk(), customerId, isPayAnywhereCustomer);
            response = new HttpHelper2().send(url, Verb.Get, null, false);

            Vector<Object> outputs = new Vector<>();

            // The error check runs on the raw text before parsing, so an error body never reaches
            // parseSingleCustomer.
            String errorMsg = connectionServiceUtil.getErrorMessageFromJson(response);
            if (!Validator.isEmpty(errorMsg)) {
                // Request failed
                outputs.add(null);
            } else {
                JSONObject responseJSON = new JSONObject(response);
                Customer customer = parseSingleCustomer(responseJSON);
                outputs.add(customer);
            }

            outputs.add(errorMsg); // put error message to the output

            return outputs;
        } catch (SSLPeerUnverifiedException | JSONException ex) {
            NABLog.e(TAG, ex, true);
            return null;
        }
    }

    /**
     * Fetches the next page of the merchant's customers: the stored cursor is appended to the
     * template before the base URI is prefixed, and parseCustomerJson replaces it with the one in
     * this response. Returns an empty list, never null, on a server error message, SSL failure or
     * unparsable body; on a server error message the cursor is left as it was.
     */
    @NonNull
    @Override
    public List<Customer> getCustomers() {
        try {
            String url = Vault.getCustomersUrl().replace("{id}", getMerchantNabPk());
            if (mLastRequestState != null && !mLastRequestState.isEmpty()) {
                url += "&state=" + mLastRequestState;
            }
            url = Vault.getStoreFrontUri() + url;

            String response = new HttpHelper2().send(url, Verb.Get, null, false);
            String errorMsg = connectionServiceUtil.getErrorMessageFromJson(response);
            if (!Validator.isEmpty(errorMsg)) {
                // In this case, It is server error.
                return new ArrayList<>();
            }

            JSONObject jsonObject = new JSONObject(response);

            return parseCustomerJson(jsonObject);
        } catch (SSLPeerUnverifiedException | JSONException ex) {
            NABLog.e(TAG, ex, true);
        }

        return new ArrayList<>();
    }

    /**
     * Asks the server for customers by first and last name, then keeps only exact matches through
     * parseAndGetCustomerByMatchingNames, so the result is null when the server returns no
     * customers and an empty list when none match or any exception occurs. A null name is not sent
     * and matches only customers without that name. The paging cursor is neither sent nor updated
     * here.
     */
    @Override
    public List<Customer> getCustomersByFullName(String firstName, String lastName) {
        try {
            String url = Vault.getCustomersUrl().replace("{id}", getMerchantNabPk());

            String encodedFirstName = firstName != null ? URLEncoder.encode(firstName, "UTF-8").trim() : null;
            String encodedLastName = lastName != null ? URLEncoder.encode(lastName, "UTF-8").trim() : null;

            if (encodedFirstName != null)
                url += "&first-name=" + encodedFirstName; // append if not null
            if (encodedLastName != null)
                url += "&last-name=" + encodedLastName; // append if not null

            url = Vault.getStoreFrontUri() + url;

            String response = new HttpHelper2().send(url, Verb.Get, null, false);
            JSONObject jsonObject = new JSONObject(response);
            return parseAndGetCustomerByMatchingNames(jsonObject, firstName, lastName);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Sends the same trimmed, URL-encoded text as the full-name, email and phone filters and pages
     * through results with the shared cursor. Any exception, including one from a null query, is
     * logged and returns null.
     */
    @Override
    @Nullable
    public List<Customer> getCustomersBySearch(String query) {
        try {
            query = URLEncoder.encode(query.trim(), "utf-8");

            String url = Vault.getCustomersUrl().replace("{id}", getMerchantNabPk())
                    .concat("&full-name=" + query + "&email-address=" + query + "&phone-number=" + query);

            // Tracks the last query so the cursor only carries over while the same text is being
            // paged. A new query restarts from the first page. The first query made on this
            // helper also restarts from the first page.
            if (lastSearchQuery == null) {
                lastSearchQuery = query;
                mLastRequestState = "";
            }
            // The comparison uses the encoded text of the trimmed query, so " ann " followed by
            // "ann" counts as the same query and keeps the cursor.
            if (query.equals(lastSearchQuery) == false) {
                lastSearchQuery = query;
                mLastRequestState = ""; // clear now
            }

            if (mLastRequestState != null && !mLastRequestState.isEmpty()) {
                url += "&state=" + mLastRequestState;
            }
            url = Vault.getStoreFrontUri() + url;

            String response = new HttpHelper2().send(url, Verb.Get, null, false);
            JSONObject jsonObject = new JSONObject(response);

            return parseCustomerJson(jsonObject);
        } catch (Exception ex) {
            NABLog.e(TAG, ex, true);
            return null;
        }
    }

    /**
     * Parses ISO year-month-day text with LocalDate.parse and returns the start of that day in the
     * device's default time zone, so the same text can give different instants on devices in
     * different zones. Null or malformed text is logged and yields null.
     */
    @Nullable
    public Date getDate(String dateString) {
        try {
            ChronoZonedDateTime<?> endDate = LocalDate
                    .parse(dateString)
                    .atStartOfDay(ZoneId.systemDefault());
            return new Date(endDate.toInstant().toEpochMilli());
        } catch (Exception e) {
            NABLog.e(TAG, e);
            return null;
        }
    }

    @Override
    public List<String> getEmails(long customerId) {
        return new ArrayList<>();
    }

    /**
     * Create a new customer using the given name
     * @param firstName Name of the customer
     * @param lastName Name of the customer
     * @param emails Email of the customer
     * @param phoneNumber Phone number of the customer
     * @param enrolledInLoyaltyProgram Whether the customer has opted into a loyalty program
     * @param updateCustomerOnConflict {@code true} if an existing customer matching submitted details should be updated with these details;
     *                                 {@code false} if a distinct new customer should always be created
     * @param returnCustomerOnConflict {@code true} to include the entire matching existing customer in the API response of this operation;
     *                                 {@code false} to return a general error code only
     * @return List with following structure [(Customer) customer, (String) errorMessage, (Integer) statusCode]
     * Null if an error occurred in sending the create new customer request or parsing the response
     */
    @Nullable
    @Override
    public Vector<Object> newCustomer(String firstName,
                                      String lastName,
                                      @NonNull List<String> emails,
                                      String phoneNumber,
                                      boolean enrolledInLoyaltyProgram,
                                      boolean updateCustomerOnConflict,
                                      boolean returnCustomerOnConflict) {
        try {
            JSONObject jsonBody = new JSONObject();
            JSONObject merchantCustomerJSON = new JSONObject();

            // Names pass through Util.convertAccentCharacters and go inside the nested
            // "merchant_customer" object, while the conflict flags, emails, phone and loyalty flag
            // sit at the top level of the body.
            String encodedFirstName = Util.convertAccentCharacters(firstName);
            merchantCustomerJSON.put("first_name", encodedFirstName);

            String encodedLastName = Util.convertAccentCharacters(lastName);
            merchantCustomerJSON.put("last_name", encodedLastName);

            jsonBody.put("update_customer_on_conflict", updateCustomerOnConflict);
            jsonBody.put("return_customer_on_conflict", returnCustomerOnConflict);
            jsonBody.put("merchant_customer", merchantCustomerJSON);

            // An empty email list or empty phone leaves its key out rather than sending an empty
            // value.
            if (emails != null && !emails.isEmpty()) {
                JSONArray emailsAddressJSONArray = new JSONArray();
                for (String email : emails) {
                    String encodedEmail = Util.convertAccentCharacters(email);
                    emailsAddressJSONArray.put(encodedEmail);
                }
                jsonBody.put("email_addresses", emailsAddressJSONArray);
            }

            if (!TextUtils.isEmpty(phoneNumber)) {
                jsonBody.put("phone_number", phoneNumber);
            }

            // Only a true enrollment is sent; false sends no key at all rather than an explicit
            // false.
            if (enrolledInLoyaltyProgram) {
                jsonBody.put(JSON_PROPERTY_ENROLLED_IN_LOYALTY_PROGRAM[0], true);
            }

            String createCustomerUrl = Vault.getCreateMerchantCustomerUrl().replace("{id}", getMerchantNabPk());

            String url = Vault.getStoreFrontUri() + createCustomerUrl;
            String response = new HttpHelper2().send(url, Verb.Post, jsonBody.toString(), false);

            // The error message is read before the body is parsed; a body that isn't JSON throws
            // JSONException and the method returns null even if a message was found.
            String error = connectionServiceUtil.getErrorMessageFromJson(response);

            JSONObject jsonResponse = new JSONObject(response);
            // A missing status_code becomes -1, so callers can tell it from a code the server
            // actually sent.
            int statusCode = !jsonResponse.isNull("status_code") ? jsonResponse.getInt("status_code") : -1;
            Customer customer = null;
            // Only a response without an error message clears cached user actions and is parsed as
            // a customer; with an error the Vector still holds three elements but the customer
            // slot is null.
            if (Validator.isEmpty(error)) {
                mGeneralApi.clearMappedUserActions();
                customer = parseSingleCustomer(jsonResponse);
            }

            Vector<Object> result = new Vector<>();
            result.add(customer);
            result.add(error);
            result.add(statusCode);
            return result;
        } catch (SSLPeerUnverifiedException | JSONException ex) {
            NABLog.e(getClass().getSimpleName(), "Error creating new customer", ex, true);
            return null;
        }
    }

    /**
     * Builds a Customer from one JSON object, leaving each field at Customer's default when its
     * key is missing or null.
     */
    @NonNull
    @Override
    public Customer parseSingleCustomer(JSONObject jsonObject) throws JSONException {
        Customer customer = new Customer();

        // With "is_pa_customer" present, the single "id" (then required) goes to exactly one of
        // the two ids and the other is zeroed, so {"is_pa_customer": true, "id": 42} gives
        // payAnywhereId 42 and merchant id 0. Without that flag, "id" is the merchant id and
        // "pa_customer_id" the PayAnywhere id, each 0 when absent.
        if (!jsonObject.isNull("is_pa_customer")) {
            boolean isPACustomer = jsonObject.getBoolean("is_pa_customer");
            long id = jsonObject.getLong("id");
            if (isPACustomer) {
                customer.payAnywhereId = id;
                customer.setMerchantCustomerId(0);
            } else {
                customer.payAnywhereId = 0;
                customer.setMerchantCustomerId(id);
            }
        } else {
            customer.setMerchantCustomerId(!jsonObject.isNull("id") ? jsonObject.getLong("id") : 0);
            customer.payAnywhereId = !jsonObject.isNull("pa_customer_id") ? jsonObject.getLong("pa_customer_id") : 0;
        }

        if (!jsonObject.isNull("first_name")) {
            customer.setFirstName(jsonObject.getString("first_name"));
        }

        if (!jsonObject.isNull("last_name")) {
            customer.setLastName(jsonObject.getString("last_name"));
        }

        if (!jsonObject.isNull("transaction_count")) {
            customer.setTransactionCount(jsonObject.getInt("transaction_count"));
        }

        if (jsonObject.has("email_addresses")) {
            JSONArray jsonArray = jsonObject.getJSONArray("email_addresses");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries may be objects carrying "email_address" or plain strings; any other kind
                // is logged and skipped.
                Object emailObject = jsonArray.get(i);
                String emailAddress = null;
                if (emailObject instanceof JSONObject) {
                    emailAddress = ((JSONObject) emailObject).getString("email_address");
                } else if (emailObject instanceof String) {
                    emailAddress = (String) emailObject;
                } else {
                    NABLog.e("Unexpected format for customer emails. Expected JSONObject or String, but got " + emailObject);
                    continue;
                }
                customer.addEmail(emailAddress);
            }
        }

        if (!jsonObject.isNull("phone_number")) {
            customer.setPhoneNumber(jsonObject.getString("phone_number"));
        }

        // A loyalty status is built only when reward_is_eligible and reward_is_active are both
        // true (each false when missing) and points_to_earn_reward is present; otherwise it is
        // null, as it is when loyalty_vpc_status is absent. In the full branch points_earned,
        // reward_amount and reward_amount_type are required and throw JSONException when missing.
        if (jsonObject.has("loyalty_vpc_status")) {
            JSONObject vpcStatusJSON = jsonObject.getJSONObject("loyalty_vpc_status");
            // Both opt-in spellings are checked in order, so a non-null value under the second
            // overrides the first.
            for (String propertyName : JSON_PROPERTY_ENROLLED_IN_LOYALTY_PROGRAM) {
                if (!vpcStatusJSON.isNull(propertyName)) {
                    customer.enrolledInLoyaltyProgram = vpcStatusJSON.getBoolean(propertyName);
                }
            }
            boolean rewardIsEligible = vpcStatusJSON.optBoolean("reward_is_eligible", false);
            boolean rewardIsActive = vpcStatusJSON.optBoolean("reward_is_active", false);
            if (!rewardIsEligible || !rewardIsActive) {
                customer.loyaltyStatus = null;
            } else if (!vpcStatusJSON.has("points_to_earn_reward")) {
                // no loyalty status here
                customer.loyaltyStatus = null;
            } else {
                int pointsEarned = vpcStatusJSON.getInt("points_earned");
                int pointsToEarnReward = vpcStatusJSON.getInt("points_to_earn_reward");
                String rewardAmount = vpcStatusJSON.getString("reward_amount");
                String rewardAmountType = vpcStatusJSON.getString("reward_amount_type");
                String rewardCode = vpcStatusJSON.has("reward_code") ? vpcStatusJSON.getString("reward_code") : null;
                // Any reward_amount_type other than exactly "dollar", including a different letter
                // case, is treated as a percentage.
                LoyaltyProgramDiscountType discountType =
                        rewardAmountType.equals("dollar") ?
                                LoyaltyProgramDiscountType.Dollar :
                                LoyaltyProgramDiscountType.Percent;
                // The earlier branches set the status to null unless both flags were true, so
                // active is true whenever this line runs.
                boolean active = rewardIsActive && rewardIsEligible;
                LoyaltyStatusDisplayInfo loyaltyStatus = new LoyaltyStatusDisplayInfo(
                        discountType,
                        rewardAmount,
                        pointsEarned,
                        pointsToEarnReward,
                        rewardCode,
                        null,
                        active);
                customer.loyaltyStatus = loyaltyStatus;
            }

        } else {
            customer.loyaltyStatus = null;
        }

        return customer;
    }


    /**
     * Update the customer info on the server
     *
     * @param customer Customer to update on server
     * @return null if an error occurred parsing the response, an empty string for a successful update,
     *        or an error message from the server if the response indicates unsuccessful update
     */
    @Override
    public String updateCustomer(Customer customer) {
        // Delegates with enrollment false, which leaves the opt-in key out of the body.
        return updateCustomer(customer, false);
    }

    /**
     * Update the customer into with loyalty program enrollment status
     * @param customer Customer to update on server
     * @param enrolledInLoyaltyProgram Whether the customer has opted into a loyalty program
     * @return null if an error occurred parsing the response, an empty string for a successful update,
     *         or an error message from the server if the response indicates unsuccessful update
     */
    @Override
    public String updateCustomer(Customer customer, boolean enrolledInLoyaltyProgram) {
        // selectRelevantId picks the id used in the URL; zero or a negative id is rejected before
        // any JSON or network work and returns null.
        long customerID = customer.selectRelevantId();

        if (customerID <= 0) {
            NABLog.e("Rejecting update to customer with invalid id: " + customerID);
            return null;
        }

        JSONObject jsonBody = new JSONObject();
        try {
            String encodedFirstName = Util.convertAccentCharacters(customer.getFirstName());
            jsonBody.put("first_name", encodedFirstName);

            String encodedLastName = Util.convertAccentCharacters(customer.getLastName());
            jsonBody.put("last_name", encodedLastName);

            jsonBody.put("phone_number", customer.getPhoneNumber());

            if (enrolledInLoyaltyProgram) {
                jsonBody.put(JSON_PROPERTY_ENROLLED_IN_LOYALTY_PROGRAM[0], true);
            }

            // getEmails must return a non-null list, since isEmpty is called on it directly;
            // emails are sent only when there is at least one.
            List<String> emails = customer.getEmails();
            if (!emails.isEmpty()) {
                JSONArray emailsAddressJSONArray = new JSONArray();
                for (String email : emails) {
                    String encodedEmail = Util.convertAccentCharacters(email);
                    emailsAddressJSONArray.put(encodedEmail);
                }
                jsonBody.put("email_addresses", emailsAddressJSONArray);
            }
        } catch (JSONException ex) {
            NABLog.e(TAG, "Failed to create update customer request JSON", ex, true);
            return null;
        }

        // PATCH goes to the merchant-customer URL built with the chosen id and the customer's
        // isPayAnywhereCustomer flag, matching the kind of id.
        String url = Vault.getUpdateMerchantCustomerUrl(loginApi.getCurrentMerchant().getNabPk(), customerID, customer.isPayAnywhereCustomer());
        try {
            String response = new HttpHelper2().send(url, Verb.Patch, jsonBody.toString(), false);

            // An empty body counts as success and returns "" without clearing cached user actions;
            // a non-empty body always clears them and returns what getErrorMessageFromJson
            // extracts from it.
            if (!Validator.isEmpty(response)) {
                // Drop cached user actions
                mGeneralApi.clearMappedUserActions();

                return connectionServiceUtil.getErrorMessageFromJson(response);
            }
            return "";
        } catch (SSLPeerUnverifiedException ex) {
            NABLog.e(TAG, ex);
            return null;
        }
    }

    /**
     * Adds a filter only for each non-empty argument, trimmed and URL-encoded, and appends the
     * shared cursor without ever resetting it, so a caller starting new criteria should call
     * clearCustomerListState first to begin at the first page. With every argument empty the
     * request is the plain customer list; any exception is logged and returns null.
     */
    @Nullable
    @Override
    public List<Customer> getCustomersBySearch(String fullName, String emailAddress, String phoneNumber) {
        try {
            String searchQueryStrings = "";

            if (!TextUtils.isEmpty(fullName)) {
                fullName = URLEncoder.encode(fullName.trim(), "utf-8");
                searchQueryStrings += "&full-name=" + fullName;
            }

            if (!TextUtils.isEmpty(emailAddress)) {
                emailAddress = URLEncoder.encode(emailAddress.trim(), "utf-8");
                searchQueryStrings += "&email-address=" + emailAddress;
            }

            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = URLEncoder.encode(phoneNumber.trim(), "utf-8");
                searchQueryStrings += "&phone-number=" + phoneNumber;
            }

            String url = Vault.getCustomersUrl().replace("{id}", getMerchantNabPk())
                    .concat(searchQueryStrings);

            if (mLastRequestState != null && !mLastRequestState.isEmpty()) {
                url += "&state=" + mLastRequestState;
            }
            url = Vault.getStoreFrontUri() + url;

            String response = new HttpHelper2().send(url, Verb.Get, null, false);

            JSONObject jsonObject = new JSONObject(response);
            return parseCustomerJson(jsonObject);
        } catch (Exception ex) {
            NABLog.e(TAG, ex, true);
            return null;
        }
    }

    /**
     * Works like the three-field search but sends first and last name as separate filters; the
     * same cursor rules and null-on-exception behaviour apply.
     */
    @Nullable
    @Override
    public List<Customer> getCustomersBySearch(String firstName, String lastName, String emailAddress, String phoneNumber) {
        try {
            String searchQueryStrings = "";

            if (!TextUtils.isEmpty(firstName)) {
                firstName = URLEncoder.encode(firstName.trim(), "utf-8");
                searchQueryStrings += "&first-name=" + firstName;
            }

            if (!TextUtils.isEmpty(lastName)) {
                lastName = URLEncoder.encode(lastName.trim(), "utf-8");
                searchQueryStrings += "&last-name=" + lastName;
            }

            if (!TextUtils.isEmpty(emailAddress)) {
                emailAddress = URLEncoder.encode(emailAddress.trim(), "utf-8");
                searchQueryStrings += "&email-address=" + emailAddress;
            }

            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = URLEncoder.encode(phoneNumber.trim(), "utf-8");
                searchQueryStrings += "&phone-number=" + phoneNumber;
            }

            String url = Vault.getCustomersUrl().replace("{id}", getMerchantNabPk())
                    .concat(searchQueryStrings);

            if (mLastRequestState != null && !mLastRequestState.isEmpty()) {
                url += "&state=" + mLastRequestState;
            }
            url = Vault.getStoreFrontUri() + url;

            String response = new HttpHelper2().send(url, Verb.Get, null, false);

            JSONObject jsonObject = new JSONObject(response);
            return parseCustomerJson(jsonObject);
        } catch (Exception ex) {
            NABLog.e(TAG, ex, true);
            return null;
        }
    }

    @Nullable
    @Override
    public ArrayList<String> getAllEmails() {
        return null;
    }
}
