/*
 * Checks that a V2Response JSON for a card sale survives a round trip. Moshi reads it with the
 * app's adapters, writes it back out, and reads it again to an equal object. The second test
 * checks that toTransactionSaleResult turns the reply into a domain sale result. The sample reply
 * has a sale type, a response with a nested transaction_response of processor fields (many of them
 * null), and a receipt with totals, two line items and a note. A round trip only compares equal if
 * every adapter writes back a form it can read again.
 */
package com.jalrorex.data.common

import com.jalrorex.api.TransactionResponse
import com.jalrorex.data.giftcard.getResponseCodeEnum
import com.jalrorex.data.network.adapters.BigDecimalAdapter
import com.jalrorex.data.network.adapters.CategoryAdapter
import com.jalrorex.data.network.adapters.ItemQuantityAdapter
import com.jalrorex.data.network.adapters.ZonedDateTimeAdapter
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.payments.TransactionType
import com.squareup.moshi.Moshi
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test

class V2ResponseJsonTest {

    // The adapters the app's Moshi carries for amounts, quantities, dates and categories.
    private val adapter = Moshi.Builder()
        .add(BigDecimalAdapter())
        .add(ItemQuantityAdapter())
        .add(ZonedDateTimeAdapter())
        .add(CategoryAdapter())
        .build()
        .adapter(V2Response::class.java)

    /**
     * Amounts are quoted strings with two decimals. The second line item leaves out tax_rate
     * altogether instead of giving null, so a missing field is read as well.
     */
    private val saleReply = """
        {
          "sale_type": "credit_card",
          "response": {
            "id": 91811,
            "unique_id": "b6c0e1f2",
            "invoice_number": "INV-1042",
            "datetime": "2024-03-05T17:42:10Z",
            "transaction_response": {
              "account_nbr": "XXXXXXXXXXXX1111", "amount_approved": "17.41", "approved_amount": "17.41",
              "amount_requested": "17.41", "total_authorized": "17.41", "auth_code": "OK1234",
              "available_balance": null, "credit_card_network": "VISA", "currency_code": "840",
              "gc_id": null, "gift_card_reference_id": null, "gift_card_type": null,
              "is_debit": false, "is_gift_card": false, "is_partial_auth": false, "last4": "1111",
              "merchant_number": "4000000042", "processor_response_id": 5511, "response": "APPROVAL",
              "response_code": "APR", "status_code": "00", "status_message": "Approved",
              "terminal_id": "T1", "tip_amount": "0.00", "application_id": null,
              "application_label": null, "cryptogram": null, "atc": null, "tsi": null,
              "tvr": null, "emv_data": null
            }
          },
          "receipt": {
            "id": 5521,
            "receipt_date": "2024-03-05T17:42:10Z",
            "sub_total_amount": "17.00",
            "tax_amount": "0.41",
            "total_amount": "17.41",
            "line_items": [
              {"id": 1, "quantity": "2", "unit_price_amount": "2.50", "name": "Coffee",
               "tax_rate": "8.25", "total_amount": "5.00", "price_id": 3001, "sales_item_id": 2001},
              {"id": 2, "quantity": "1", "unit_price_amount": "12.00", "name": "Coffee Mug",
               "total_amount": "12.00", "price_id": 3007, "sales_item_id": 2007}
            ],
            "note": "thank you"
          }
        }
    """.trimIndent()

    @Test
    fun saleReplySurvivesARoundTrip() {
        val parsed = adapter.fromJson(saleReply)!!
        // The JSON written from the first parse is parsed again, so anything toJson drops or
        // changes makes the two objects differ.
        val again = adapter.fromJson(adapter.toJson(parsed))!!

        // Two separately parsed objects are expected to be equal, so this compares content: every
        // field of the reply has to come back the same.
        assertEquals(parsed, again)
        assertEquals(BigDecimal("17.41"), again.receipt.totalAmount)
        // The quoted quantity "2" reads as ItemQuantity(2).
        assertEquals(ItemQuantity(2), again.receipt.lineItems!![0].quantity)
        assertEquals("Coffee Mug", again.receipt.lineItems!![1].name)
    }

    @Test
    fun saleReplyMapsToTheDomainResult() {
        // The transaction type comes from the caller; here CC_SALE matches the reply's credit_card
        // sale_type.
        val result = adapter.fromJson(saleReply)!!.toTransactionSaleResult(TransactionType.CC_SALE)

        assertEquals("INV-1042", result.invoiceNumber)
        // With status_code 00, response_code APR and response APPROVAL in the reply, the response
        // code is expected to be Approved.
        assertEquals(TransactionResponse.ResponseCode.Approved, result.transactionResponse!!.getResponseCodeEnum())
        assertEquals(2, result.receipt.lineItems!!.size)
        assertEquals("thank you", result.receipt.note)
    }
}
