/*
 * Copies a contact email and phone number from a sale response JSON into a credit card sale or
 * pre-auth transaction. Two resolvers search the JSON in a fixed order of sources and treat an
 * empty or blank result as not found, returning "" when every source fails. The public entry point
 * resolves both values first, then applies the email, phone and customer updates in turn. Each
 * update mutates the transaction passed in and returns that same instance.
 */
package com.jalrorex.api.helpers

import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import org.json.JSONArray
import org.json.JSONObject

object SaleHelperUtils {

    /**
     * Reads only the element at index, which defaults to the first. An empty array yields "". An
     * element whose string form contains "email_address" is read as an object and that field is
     * taken; otherwise the string itself is the address.
     */
    private fun getEmailAddressFromArray(jsonArray: JSONArray, index: Int = 0): String {
        var emailAddress = ""
        if (jsonArray.length() > 0) {
            val stringElement = jsonArray.getString(index)
            emailAddress = if (stringElement.contains("email_address"))
                jsonArray.getJSONObject(index).getString("email_address")
            else
                stringElement
        }
        return emailAddress
    }

    /**
     * Sources are tried in order: customer.email_addresses, then
     * response.customer.email_addresses, then the top-level email_addresses. A later source is
     * consulted only while the email is still blank. For example, if customer has no
     * email_addresses and response.customer has ["a@x"], the result is "a@x". A null response
     * gives "".
     */
    private fun getEmailAddressFromSale(saleResponse: JSONObject?): String {
        var email = ""
        if (saleResponse != null) {
            if (!saleResponse.isNull("customer")) {
                val customerObject = saleResponse.getJSONObject("customer")

                email = getEmailFromJsonObject(customerObject)
            }

            if (!saleResponse.isNull("response") && isEmptyOrBlank(email)) {
                val responseObject = saleResponse.getJSONObject("response")

                email = getEmailFromResponseObject(responseObject)
            }

            if (!saleResponse.isNull("email_addresses") && isEmptyOrBlank(email))
                email = getEmailFromJsonObject(saleResponse)
        }
        return email
    }

    private fun getEmailFromJsonObject(jsonObject: JSONObject): String {
        return if (!jsonObject.isNull("email_addresses")) {
            getEmailAddressFromArray(jsonObject.getJSONArray("email_addresses"))
        } else ""
    }

    private fun getEmailFromResponseObject(jsonObject: JSONObject): String {
        return if (!jsonObject.isNull("customer")) {
            val customerObject = jsonObject.getJSONObject("customer")

            if (!customerObject.isNull("email_addresses")) {
                val emailAddresses = customerObject.getJSONArray("email_addresses")

                getEmailAddressFromArray(emailAddresses)
            } else ""
        } else ""
    }

    private fun getPhoneNumberFromCustomerObject(jsonObject: JSONObject): String {
        return if (!jsonObject.isNull("phone_number")) {
            jsonObject.getString("phone_number")
        } else ""
    }

    private fun getPhoneNumberFromResponseObject(jsonObject: JSONObject): String {
        return if (!jsonObject.isNull("customer")) {
            val customerObjectFromResponseObject = jsonObject.getJSONObject("customer")

            if (!customerObjectFromResponseObject.isNull("phone_number")) {
                customerObjectFromResponseObject.getString("phone_number")
            } else ""
        } else ""
    }

    /**
     * Uses the same three-step fallback as the email lookup, applied to phone_number: customer,
     * then response.customer, then the top level.
     */
    private fun getPhoneNumberFromSale(saleResponse: JSONObject?): String {
        var phone = ""
        if (saleResponse != null) {
            if (!saleResponse.isNull("customer")) {
                val customerObject = saleResponse.getJSONObject("customer")

                phone = getPhoneNumberFromCustomerObject(customerObject)
            }

            if (!saleResponse.isNull("response") && isEmptyOrBlank(phone)) {
                val responseObject = saleResponse.getJSONObject("response")
                phone = getPhoneNumberFromResponseObject(responseObject)
            }

            if (!saleResponse.isNull("phone_number") && isEmptyOrBlank(phone)) {
                phone = saleResponse.getString("phone_number")
            }

        }
        return phone
    }

    /**
     * True for "" and for whitespace-only text such as "  ", so a blank value still lets the next
     * fallback run.
     */
    private fun isEmptyOrBlank(input: String) = input.isEmpty() || input.isBlank()

    private fun updateCreditCardTransactionWithCustomer(
        phoneNumber: String,
        ccTransaction: ReceiptCCSaleAndPreAuthTransactionBase
    ): ReceiptCCSaleAndPreAuthTransactionBase {
        // A new Customer carrying only the phone number is passed to setCustomer, so no other
        // customer data from the response is carried over.
        val saleCustomer = Customer()
        saleCustomer.phoneNumber = phoneNumber
        ccTransaction.setCustomer(saleCustomer)

        return ccTransaction
    }

    private fun updateCreditCardTransactionWithEmail(
        email: String,
        ccTransaction: ReceiptCCSaleAndPreAuthTransactionBase
    ): ReceiptCCSaleAndPreAuthTransactionBase {
        // The email list is replaced with a one-element list; an unresolved email still produces
        // [""].
        val emails = arrayListOf(email)
        ccTransaction.emailList = emails
        return ccTransaction
    }

    private fun updateCreditCardTransactionWithPhone(
        phoneNumber: String,
        ccTransaction: ReceiptCCSaleAndPreAuthTransactionBase
    ): ReceiptCCSaleAndPreAuthTransactionBase {
        // Delegates to the transaction's own method and returns the same instance so the calls can
        // be nested.
        ccTransaction.createCustomerAndSetPhoneNumberToCustomerAndTxn(phoneNumber)
        return ccTransaction
    }


    /**
     * Updates a ReceiptCCSaleAndPreAuthTransactionBase with a Sale Response.
     *
     * @param ccTransaction The credit card sale or pre auth
     * @param saleResponse The sale response object.
     * @return A ReceiptCCSaleAndPreAuthTransactionBase with updated email, phone, and customer info
     */
    @JvmStatic
    @Suppress("MemberVisibilityCanBePrivate", "unused")
    fun updateCreditCardTransactionWithSaleResponse(
        ccTransaction: ReceiptCCSaleAndPreAuthTransactionBase,
        saleResponse: JSONObject
    ): ReceiptCCSaleAndPreAuthTransactionBase {
        // Both values are resolved before any update runs, so each update sees the same resolved
        // values.
        val email = getEmailAddressFromSale(saleResponse)
        val phone = getPhoneNumberFromSale(saleResponse)

        // Innermost runs first: email, then phone, then customer. The customer step runs last, so
        // its setCustomer call comes after whatever the phone step did.
        return updateCreditCardTransactionWithCustomer(
            phone,
            updateCreditCardTransactionWithPhone(
                phone,
                updateCreditCardTransactionWithEmail(
                    email,
                    ccTransaction
                )
            )
        )
    }
}
