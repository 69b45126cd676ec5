package backend

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Round trips against the backend stand-in: the login and a cash sale for an item made on it. */
class BackendStandInTest {

    private val server = BackendStandIn("owner@example.com", "secret").start()
    private val client = OkHttpClient()

    @After
    fun stop() = server.stop()

    private fun send(method: String, path: String, body: JSONObject? = null, token: String? = null): Pair<Int, String> {
        val request = Request.Builder().url(server.storefrontUrl + path)
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        return client.newCall(request).execute().use { it.code to it.body!!.string() }
    }

    @Test
    fun loginChecksTheCredentialsAndTheToken() {
        val (status, wrong) = send("POST", "v4/token/fetch", JSONObject().put("username", "owner@example.com").put("password", "x"))
        assertEquals(401, status)
        assertEquals("InvalidCredentials", JSONObject(wrong).getString("error_type"))
        assertEquals(401, send("GET", "v2/users/mobile/login?by_pass_token=false").first)

        val token = JSONObject(send("POST", "v4/token/fetch",
            JSONObject().put("username", "OWNER@example.com").put("password", "secret")).second).getString("token")
        val user = JSONObject(send("GET", "v2/users/mobile/login?by_pass_token=false", token = token).second)
        assertEquals(server.store.userId, user.getLong("user_id"))
    }

    @Test
    fun cashSaleOfACreatedItemIsComputedAndKept() {
        val item = JSONObject(send("POST", "v2/merchant-accounts/201/sales-items", JSONObject("""
            {"name":"Tea","is_taxable":true,"prices":[{"name":"Base Price","price":"2.50","stock_enabled":true,"quantity":"10"}]}
        """)).second)
        val priceId = item.getJSONArray("price_ids").getLong(0)
        val sync = JSONObject(send("GET", "v2/merchant-accounts/201/mobile-delta-data/2010-01-01T00:00:00/2099-01-01T00:00:00").second)
        assertEquals("Tea", sync.getJSONArray("sales_items").getJSONObject(0).getString("name"))

        val sale = JSONObject(send("POST", "v2/merchant-accounts/201/sales-transaction-receipts-and-sales?mea_pk=201", JSONObject("""
            {"receipt":{"sales_transaction_receipt":{"sub_total_amount":"5.00","tax_amount":"0.40","total_amount":"5.40"},
              "line_items":[{"sales_item_id":${item.getLong("id")},"price_id":$priceId,"quantity":2,"sale_item_name":"Tea",
              "price_at_time":"2.50","total_amount":"5.40"}],"express_line_items":[]},
             "cash":{"due_amount":"5.40","tendered_amount":"10.00"}}
        """)).second)
        assertEquals("4.60", sale.getJSONObject("response").getString("change_amount"))
        assertEquals("APR", sale.getJSONObject("response").getString("response_code"))
        assertEquals("0.00", sale.getJSONObject("receipt").getString("unpaid_amount"))
        assertEquals("8", server.store.prices.getValue(priceId).getString("quantity"))
        assertEquals(400, send("POST", "v2/merchant-accounts/201/cash-sales/${sale.getJSONObject("response").getLong("id")}/refunds",
            JSONObject().put("refund_amount", "6.00")).first)

        val list = JSONObject(send("GET", "v2/merchant-accounts/201/transactions?limit=50&count=1").second)
        val row = list.getJSONArray("receipts").getJSONObject(0)
        assertEquals(sale.getJSONObject("receipt").getLong("id"), row.getLong("id"))
        assertEquals("5.40", list.getJSONObject("totals").getString("cash_total"))
        val details = JSONObject(send("GET", "v2/merchant-accounts/201/sales-transaction-receipts/${row.getLong("id")}/details").second)
        assertTrue(details.getJSONArray("cash_sales").getJSONObject(0).getString("tendered_amount") == "10.00")
    }
}
