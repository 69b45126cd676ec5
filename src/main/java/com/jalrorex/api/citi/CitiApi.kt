/*
 * Queries the storefront server for Citi card data: a card's balance, an account found by SSN
 * digits and phone, and the merchant's financing plans. Each call builds a URL by replacing
 * {account} in a Vault path with the logged-in merchant key, sends through HttpHelper2 with the
 * test-drive flag, and parses the JSON reply. When parsing completes, results come back as a
 * Vector with slot 0 holding the found object or null and slot 1 holding a message. A null return
 * means the reply was empty or the request could not be sent. Plans fetched by getCitiPlans are
 * appended to a shared list that getCitiPlansForTests and getPlanDetailsForReceipts read, so
 * receipt plan text resolves only after a plan fetch has succeeded.
 */
package com.jalrorex.api.citi

import android.content.Context
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.HttpHelper2
import com.jalrorex.api.LoginApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.Validator
import com.jalrorex.api.Vault
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.R
import com.jalrorex.domain.common.AppSourceProvider
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.util.VersionUtil
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Vector
import org.json.JSONArray
import org.json.JSONObject

class CitiApi(
    private val generalApi: GeneralApi,
    private val appSourceProvider: AppSourceProvider,
    private val loginApi: LoginApi,
    private val context: Context
) {

    /**
     * Appended to by every successful getCitiPlans call and never cleared, so repeated fetches add
     * the same plans again.
     */
    private val citiPlansListForTestsOrReceipts: MutableList<CitiPlan> = ArrayList()

    companion object {
        private const val TAG = " CitiAPI"
    }

    /**
     * Adds the two fields the balance and account lookups send; a null request is skipped and a
     * put failure is only logged, so the caller still sends the request.
     */
    private fun setDefaultRequestParams(request: JSONObject?, requestId: String?) {
        try {
            request?.put("is_external_notification", false)
            request?.put("request_id", requestId)
        } catch (ex: Exception) {
            NABLog.e(TAG, ex)
        }
    }

    /**
     * Sends the card under credit_card and swipe context under transaction_data, and on an
     * accepted response code returns the card-filled CitiAccount with its balance in slot 0.
     */
    fun getCitiAccountBalance(citiBalanceReq: CitiBalanceRequest): Vector<Any?>? {

        try {
            val creditCard: CreditCard? = citiBalanceReq.creditCard
            val helper = HttpHelper2()
            val postParams = JSONObject()
            var creditCardParams = JSONObject()
            var transactionDataParams: JSONObject = JSONObject()
            // Filled from the card before the call so a successful result carries the card's name,
            // number and expiry alongside the returned balance.
            val account = CitiAccount()
            if (creditCard != null) {
                creditCard.run {
                    account.name = rawName
                    account.accountNumber = fullPan
                    account.expirationDate = expirationDate

                    if (isCardHolderNameExist) {
                        creditCardParams.put("name_on_card", rawName)
                    }
                    creditCardParams.put("number", fullPan)
                    creditCardParams.put("input_type", inputType)

                    // Only swiped cards get transaction_data and reader fields; for any other
                    // input type transaction_data is sent as an empty object.
                    if (isMagSwipe) {
                        val amount: Money? = Money()
                        transactionDataParams.put("amount", amount?.toPlainString())
                        transactionDataParams.put(
                            "app_name",
                            generalApi.appBrand.toString().lowercase()
                        )
                        transactionDataParams.put("app_version", VersionUtil.getAppVersion())
                        transactionDataParams.put(
                            "transaction_source",
                            appSourceProvider.getAppSource()
                        )
                        // A null ksn is sent as an empty string, so the key is always present for
                        // swipes.
                        transactionDataParams.put(
                            "swiper_serial_number",
                            (ksn ?: "")
                        )

                        if (isEncryptedTrackExist) creditCardParams.put(
                            "magnetic_stripe_data",
                            encryptedTrack
                        )
                        if (isChipConditionCodeExist) creditCardParams.put(
                            "chip_condition_code",
                            chipConditionCode
                        )
                        if (isReaderBrandSet) creditCardParams.put(
                            "device",
                            readerBrand.toString()
                        )
                    }
                    // Turns an MMYY expiry into a full timestamp: "0827" gives expM 7 (August,
                    // zero-based), and the first two digits of the current year, "20", joined to
                    // "27" give expY 2027.
                    if (isExpirationDateExist) {
                        val expM =
                            this.expirationDate.substring(0, 2).toInt() - 1 // Calendar months are zero-based
                        val cal = Calendar.getInstance()
                        val year = cal[Calendar.YEAR].toString()
                        val half: String = year.substring(0, 2)
                        var halfDate: String = this.expirationDate.substring(2)
                        var fullDate: String = half + halfDate
                        var expY = fullDate.toInt()
                        // Sets year, month and day 1; the hour, minute and second keep the current
                        // time, and the zone comes from the device default.
                        cal[expY, expM] = 1
                        val date: String =
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(cal.time)
                        creditCardParams.put("expiration_date", date)
                    }
                }
            }
            // Both objects are sent even when the card is null, in which case they are empty.
            postParams.put("credit_card", creditCardParams)
            postParams.put("transaction_data", transactionDataParams)
            setDefaultRequestParams(postParams, citiBalanceReq.requestId)
            var fullUrl: String =
                Vault.getStoreFrontUri().toString() + Vault.getCitiAccountBalanceUrl()
                    .replace("{account}", loginApi.loggedInMerchantNabPk.toString())
            val response: String? =
                helper.send(fullUrl, Verb.Post, postParams.toString(), generalApi.isTestDrive)
            // An empty reply yields null rather than a Vector, telling callers nothing came back.
            if (!Validator.isEmpty(response)) {
                val vectorResult = Vector<Any?>()
                try {
                    var message = ""
                    val responseJson = JSONObject(response)
                    var responseCode: TransactionResponse.ResponseCode? = null
                    // error_type wins over the other branches; with error_message also present the
                    // message is joined by a space, so type T and message M give "T M".
                    if (!responseJson.isNull("error_type")) {
                        message = responseJson.getString("error_type")
                        if (!responseJson.isNull("error_message")) {
                            message += " " + responseJson.getString("error_message")
                        }
                        vectorResult.add(0, null)
                        vectorResult.add(1, message)
                        return vectorResult
                    } else if (!responseJson.isNull("error_message")) {
                        message = responseJson.getString("error_message")
                        vectorResult.add(0, null)
                        vectorResult.add(1, message)
                        return vectorResult
                    } else {
                        if (!responseJson.isNull("response_code")) {
                            val strCode: String = responseJson.getString("response_code")
                            // Parsing is skipped for an empty response_code, leaving responseCode
                            // null and the result unsuccessful.
                            if (strCode.length > 0) {
                                responseCode = generalApi.saleService.parseResponseCode(responseJson)
                            }
                        }
                        if (!responseJson.isNull("status_message")) {
                            message = responseJson.getString("status_message")
                        }
                        // Approved, AvsCheckFailed and Duplicate all count as success here, unlike
                        // getCitiAccountInfo, which accepts only Approved.
                        if (responseCode != null && (responseCode == TransactionResponse.ResponseCode.Approved || responseCode == TransactionResponse.ResponseCode.AvsCheckFailed || responseCode == TransactionResponse.ResponseCode.Duplicate)) {
                            if (!responseJson.isNull("balance")) {
                                account.openToBuyAmount = responseJson.getString("balance")
                            }
                            vectorResult.add(0, account)
                        } else {
                            vectorResult.add(0, null)
                        }
                        vectorResult.add(1, message)
                        return vectorResult
                    }
                } catch (e: Exception) {
                    // A reply that is not valid JSON returns the Vector as built so far, which may
                    // be empty instead of holding both slots.
                    NABLog.e(TAG, "Unable to get Citi balance", e)
                    return vectorResult
                }

            } else {
                return null
            }


        } catch (e: Exception) {
            // Covers failures while building the request or sending it, which yield null.
            NABLog.e(TAG, "Unable to get Citi balance", e)
            return null
        }
    }

    /**
     * Looks up an account by the last four SSN digits and a phone number and returns the same
     * two-slot shape, with slot 1 emptied on approval.
     */
    fun getCitiAccountInfo(citiAccountReq: CitiAccountRequest): Vector<Any?>? {
        val response: String?
        try {
            val helper = HttpHelper2()
            val postParams = JSONObject()
            postParams.put("validation", citiAccountReq.getLast4SSN())
            postParams.put("phone", citiAccountReq.getPhoneNumber())
            setDefaultRequestParams(postParams, citiAccountReq.requestId)
            var fullUrl: String = Vault.getStoreFrontUri()
                .toString() + Vault.getLookUpCitiAccountUrl().replace(
                "{account}", loginApi.loggedInMerchantNabPk.toString()
            )
            response = helper.send(fullUrl, Verb.Post, postParams.toString(), generalApi.isTestDrive)
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            return null
        }
        if (!Validator.isEmpty(response)) {
            // A reply that is not valid JSON yields null, the same as an empty reply.
            val jObject: JSONObject = try {
                JSONObject(response)
            } catch (e: Exception) {
                NABLog.e(TAG, e)
                return null
            }
            val result = Vector<Any?>()
            var message = ""
            try {
                var responseCode: TransactionResponse.ResponseCode? = null
                if (!jObject.isNull("error_type")) {
                    message = jObject.getString("error_type")
                    if (!jObject.isNull("error_message")) {
                        message += " " + jObject.getString("error_message")
                    }
                    result.add(0, null)
                } else if (!jObject.isNull("error_message")) {
                    message = jObject.getString("error_message")
                    result.add(0, null)
                } else {
                    val citi = CitiAccount()
                    if (!jObject.isNull("response_code")) {
                        responseCode = generalApi.saleService.parseResponseCode(jObject)
                    }
                    if (!jObject.isNull("status_message")) {
                        message = jObject.getString("status_message")
                    }
                    // Only Approved fills the account; any other or missing code gives null in
                    // slot 0 with the status message.
                    if (responseCode != null && responseCode == TransactionResponse.ResponseCode.Approved) {
                        if (!jObject.isNull("bric")) {
                            citi.bric = jObject.getString("bric")
                        }
                        if (!jObject.isNull("account_number")) {
                            citi.accountNumber = jObject.getString("account_number")
                        }
                        // Built from first_name and last_name; a last name alone produces a
                        // leading space, and neither gives an empty name.
                        var firstLastName = ""

                        if (!jObject.isNull("first_name")) {
                            firstLastName = jObject.getString("first_name")
                        }
                        if (!jObject.isNull("last_name")) {
                            firstLastName += " " + jObject.getString("last_name")
                        }
                        citi.name = firstLastName
                        if (!jObject.isNull("address")) {
                            citi.address = jObject.getString("address")
                        }
                        if (!jObject.isNull("city")) {
                            citi.city = jObject.getString("city")
                        }
                        if (!jObject.isNull("state")) {
                            citi.state = jObject.getString("state")
                        }
                        if (!jObject.isNull("zip")) {
                            citi.zip = jObject.getString("zip")
                        }
                        // Amounts are read as numbers and stored as their double text, so 150
                        // becomes "150.0".
                        if (!jObject.isNull("open_to_buy_amount")) {
                            citi.openToBuyAmount =
                                jObject.getDouble("open_to_buy_amount").toString()
                        }
                        if (!jObject.isNull("credit_limit")) {
                            citi.creditLimit =
                                jObject.getDouble("credit_limit").toString()
                        }
                        if (!jObject.isNull("account_balance")) {
                            citi.accountBalance =
                                jObject.getDouble("account_balance").toString()
                        }
                        if (!jObject.isNull("minimum_due")) {
                            citi.minDueAmount = jObject.getDouble("minimum_due").toString()
                        }
                        if (!jObject.isNull("payment_due_date")) {
                            citi.paymentDueDate = jObject.getString("payment_due_date")
                        }
                        if (!jObject.isNull("last_payment_amount")) {
                            citi.lastPaymentAmount =
                                jObject.getDouble("last_payment_amount").toString()
                        }
                        if (!jObject.isNull("last_payment_date")) {
                            citi.lastPaymentDate = jObject.getString("last_payment_date")
                        }
                        result.add(0, citi)
                        // The status message is dropped on success, so callers see an empty
                        // message with a non-null account.
                        message = ""
                    } else {
                        result.add(0, null)
                    }
                }
                result.add(1, message)
            } catch (e: Exception) {
                // If a field read throws, slot 1 may never be added and the partly filled result
                // is still returned.
                NABLog.e(TAG, e)
            }
            return result
        }
        return null
    }

    // Fetches the Citi plans available to the logged-in merchant
    fun getCitiPlans(): Vector<Any?>? {
        // Stays empty on success, so slot 1 is "" when plans are returned.
        var message: String? = ""
        val plansList = ArrayList<CitiPlan>()
        var response: String?
        try {
            val helper = HttpHelper2()
            val fullUrl: String = Vault.getStoreFrontUri().toString() + Vault.getCitiPlansUrl()
                .replace("{account}", loginApi.loggedInMerchantNabPk.toString())
            // A GET with an empty body, so no request_id or notification flag is sent here.
            response = helper.send(fullUrl, Verb.Get, "", generalApi.isTestDrive)
            if (Validator.isEmpty(response)) {
                return null
            }
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            return null
        }
        val result = Vector<Any?>()
        try {
            // A successful reply is a JSON array; a plan element missing plan_id or details keeps
            // CitiPlan's defaults of -1 and "".
            val jArray = JSONArray(response)
            for (i in 0 until jArray.length()) {
                val jObject: JSONObject = jArray.getJSONObject(i)
                val plan = CitiPlan()

                if (!jObject.isNull("plan_id")) {
                    plan.planId = jObject.getLong("plan_id")
                }
                if (!jObject.isNull("details")) {
                    plan.planDetails = jObject.getString("details")
                }
                plansList.add(plan)
            }
            // Only a fully parsed list reaches the shared cache; a failure part way through adds
            // nothing.
            citiPlansListForTestsOrReceipts.addAll(plansList)
            result.add(0, plansList)

        } catch (e: Exception) {
            // When the reply is not a plan array it is read as an error object, giving null plans
            // with the error text; if that also fails, the Vector is returned with no slots.
            try {
                val jObject: JSONObject = JSONObject(response)
                if (!jObject.isNull("error_type")) {
                    message = jObject.getString("error_type")
                    if (!jObject.isNull("error_message")) {
                        message += " " + jObject.getString("error_message")
                    }
                } else if (!jObject.isNull("error_message")) {
                    message = jObject.getString("error_message")
                }

                result.add(0, null)
            } catch (e: Exception) {
                NABLog.e(TAG, e)
                return result
            }
        }
        try {
            // Reached only after slot 0 has been filled, so index 1 is a valid insert position.
            result.add(1, message)
        } catch (e: Exception) {
            NABLog.e(TAG, e)
        }
        return result
    }

    /**
     * Returns the live shared list, so later plan fetches change what callers hold.
     */
    fun getCitiPlansForTests(): List<CitiPlan> {
        return citiPlansListForTestsOrReceipts
    }

    /**
     * Maps a plan to its localized terms text by matching substrings of its details, checked in
     * the order Regular Revolve, 6-Month, 12-Month; an unmatched id or details give "".
     */
    fun getPlanDetailsForReceipts(planId: Long): String {
        var plan = ""
        // -1 is CitiPlan's default id, so a plan that was never set is not looked up.
        if (citiPlansListForTestsOrReceipts.isNotEmpty() && planId != -1.toLong()) {
            for (item in citiPlansListForTestsOrReceipts) {
                if (item.planId == planId) {
                    if (item.planDetails.contains("Regular Revolve")) {
                        plan = context.getString(R.string.regular_revolve_citi_tc)
                    } else if (item.planDetails.contains("6-Month")) {
                        plan = context.getString(R.string.six_months_citi_tc)
                    } else if (item.planDetails.contains("12-Month")) {
                        plan = context.getString(R.string.twelve_months_citi_tc)
                    }
                }
            }
        }
        return plan
    }

}
