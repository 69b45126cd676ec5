/*
 * A plain stand-in for the payment backend (the storefront v2/v4 and proxy HTTP APIs), not the
 * real service: a small HTTP server on loopback (the JDK's com.sun.net.httpserver) that answers
 * the calls the app makes, computing its answers from the requests and keeping what it is sent in
 * memory (BackendStore). One owner, whose username and password the stand-in is started with, and
 * the merchant accounts it is started with (their names; one unless more are given), each a retail
 * merchant with two-factor off and the terms accepted.
 *
 * Where it listens (PORT is the port given, or the free one picked when 0 is given):
 *   storefront v2  http://127.0.0.1:PORT/v2/...
 *   storefront v4  http://127.0.0.1:PORT/v4/...
 *   proxy          http://127.0.0.1:PORT/proxy/... (also at the root, for the Retrofit paths that
 *                  start with "/")
 * The app reaches it through two system properties (ServerScope):
 *   pos.storefront.url = http://127.0.0.1:PORT/
 *   pos.proxy.url      = http://127.0.0.1:PORT/proxy
 * [pointAppHere] sets both.
 *
 * Login: POST v4 token/fetch with {username,password} (or {pin}, or an empty body and the login
 * token as "Authorization: Bearer ...") returns {token,uid}; wrong credentials get HTTP 401 with
 * {error_type,code,reason}. GET v2 users/mobile/login needs that token. The proxy session
 * (sessions/create) takes the username with the password in Base64, or the login token with
 * "qr": true. Other calls do not check tokens. With two-factor on (settings two_factor.is_ecp),
 * the login sends a code (token_sent) unless the device is remembered or by_pass_token=true follows
 * a code just confirmed.
 *
 * Two-factor setup: POST v2 users/{id}/merchant-accounts/{mea}/two-factor with the phone "sends" a
 * six-digit code (kept in the store); GET v2 users/{id}/two-factor/token/{code} checks it and, with
 * rememberThisDevice=true, remembers the device named. Both answer an empty body when done.
 *
 * Gift cards (the cards held: store.giftCards, or backend.giftcards=number=balance,... to main): POST
 * accounts/{id}/giftcards tells a card's balance; POST accounts/{id}/transactions with type "gc" charges
 * it (in part when the balance is short, declined when unknown or empty), recording the sale on its
 * receipt as a card sale with network "GC", and with "refund"/"void" gives a sale's amount back (the
 * sale marked refunded or voided). A receipt posted with with_qr_code:true gets receipt.invoice.qr_code_url, a PNG
 * (GET v2 invoices/{id}/qr-code.png) of the QR code of its pay link, computed from the stored receipt.
 *
 * Pushed payment requests: DELETE proxy accounts/{mea}/notifications/{push} withdraws one (kept in
 * the store). The heartbeat's reply names the latest app version the stand-in is given
 * (store.latestAppVersion), which the app compares with its own.
 *
 * Loyalty and membership coupons: POST proxy accounts/{id}/loyalty ({"type":"verify","rewardCode"})
 * answers 201 with the type and amount of a reward code it was given for that account, 204 with no
 * body for any other code; POST proxy accounts/{id}/membership/coupons ({memberId, items}) works out
 * the coupon it was given for that member on the items' total (a fixed amount, at most the total, or
 * a percentage of it) and answers that discount as discount_total, redeemable_amount and
 * item_discount_total; an unknown member's coupon is not found (404).
 *
 * Transactions: GET v2 merchant-accounts/{id}/transactions lists and totals the sales of a range
 * (its "state" continues the same listing, so a next page repeats no row); type=open lists the
 * open batch, which proxy PUT accounts/{id}/batches/close closes (the app shows that batch when
 * auto batch close is off: settings merchant_settings.manual_capture true). The product sales
 * report (proxy reports type=productSales) sums each sold item's quantity and amount under its
 * category, with refunds, voids, unpaid and net sales.
 *
 * Item options and option sets: v2 merchant-accounts/{id}/options and .../option-sets store what
 * the app posts and answer with the new ids (an option set's "member_ids", in the order its members
 * were sent); a sale line keeps its option_members. Citi pay: the plans the store offers, an account
 * looked up by SSN digits and phone (its bric, names and open-to-buy), a card's balance, and a sale
 * approved when the plan is offered and the amount fits the account's open-to-buy (which it then uses).
 *
 * A pre-authorization sent with "is_card_sale": true (a card sale whose tip comes after) is kept
 * as one and answered with is_card_sale, so the app completes it with the tip (and signature).
 * Until completed it is listed with the card sales missing a tip (refine=isMissingTipsOnly), and
 * a batch tip (proxy POST merchant-accounts/{mea}/credit-card-sales/tips) completes it with its tip.
 */
package backend

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Base64
import javax.imageio.ImageIO

/** An HTTP reply: status and body (JSON unless [type] says otherwise). */
class Reply(val status: Int, val body: String, val type: String = "application/json", val bytes: ByteArray = body.toByteArray())

/** One request as a route sees it: path parameters, query, body and bearer token. */
class Call(
    val method: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val text: String,
    val bearer: String?,
) {
    val json: JSONObject by lazy { if (text.trim().startsWith("{")) JSONObject(text) else JSONObject() }

    fun id(name: String): Long = params.getValue(name).toLong()
}

private class Route(val method: String, val pattern: List<String>, val handle: (Call) -> Reply)

/**
 * The stand-in server. [start] binds 127.0.0.1:[port] (0 picks a free port); [store] is its state.
 */
class BackendStandIn(
    username: String,
    password: String,
    private val port: Int = 0,
    accounts: List<String> = listOf("Stand-in Store"),
) {

    val store = BackendStore(username, password, accounts)
    private lateinit var server: HttpServer
    private val v2 = Routes()
    private val v4 = Routes()
    private val proxy = Routes()

    val boundPort: Int get() = server.address.port
    val storefrontUrl: String get() = "http://127.0.0.1:$boundPort/"
    val proxyUrl: String get() = "http://127.0.0.1:${boundPort}/proxy"

    init {
        loginRoutes()
        settingsRoutes()
        saleRoutes()
        saleUpdateRoutes()
        transactionRoutes()
        inventoryRoutes()
        customerRoutes()
        proxyRoutes()
        membershipRoutes()
        giftCardRoutes()
        qrPayLinkRoutes()
        loyaltyRoutes()
        itemOptionRoutes()
        citiRoutes()
    }

    fun start(): BackendStandIn {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange -> serve(exchange) }
        server.start()
        return this
    }

    /** Stops serving, and the app's base URLs no longer point here. */
    fun stop() {
        server.stop(0)
        System.clearProperty("pos.storefront.url")
        System.clearProperty("pos.proxy.url")
    }

    /** Sets the two system properties that point the app's storefront and proxy base URLs here. */
    fun pointAppHere() {
        System.setProperty("pos.storefront.url", storefrontUrl)
        System.setProperty("pos.proxy.url", proxyUrl)
    }

    // ----- HTTP -----

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath.replace(Regex("/+"), "/").trim('/')
            val query = parseQuery(exchange.requestURI.rawQuery)
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val (routes, rest) = when {
                path.startsWith("v2/") -> v2 to path.removePrefix("v2/")
                path.startsWith("v4/") -> v4 to path.removePrefix("v4/")
                path.startsWith("proxy/") -> proxy to path.removePrefix("proxy/")
                else -> proxy to path
            }
            synchronized(store) { routes.dispatch(exchange.requestMethod, rest, query, text, bearer) }
        } catch (e: Exception) {
            fail(400, "Validation", e.message ?: e.toString())
        }
        val bytes = reply.bytes
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { part ->
            val key = part.substringBefore('=')
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(part.substringAfter('=', ""), "UTF-8")
        }

    /** The routes of one base, matched segment by segment ("{x}" takes any one segment). */
    private inner class Routes {
        private val routes = mutableListOf<Route>()

        fun on(method: String, pattern: String, handle: (Call) -> Reply) {
            method.split('|').forEach { routes += Route(it, pattern.split('/'), handle) }
        }

        fun dispatch(method: String, path: String, query: Map<String, String>, text: String, bearer: String?): Reply {
            val segments = path.split('/')
            for (route in routes) {
                if (route.method != method || route.pattern.size != segments.size) continue
                val params = HashMap<String, String>()
                val matches = route.pattern.indices.all { i ->
                    val p = route.pattern[i]
                    if (p.startsWith("{")) {
                        params[p.trim('{', '}')] = URLDecoder.decode(segments[i], "UTF-8"); true
                    } else {
                        p == segments[i]
                    }
                }
                if (matches) return route.handle(Call(method, params, query, text, bearer))
            }
            return fail(404, "NotFoundHttp", "No route for $method /$path")
        }
    }

    private fun ok(json: Any) = Reply(200, json.toString())

    private fun fail(status: Int, type: String, message: String) =
        Reply(status, JSONObject().put("error_type", type).put("error_message", message).put("error", message).toString())

    private fun twoFactorError(message: String) =
        Reply(400, JSONObject().put("error_type", "TwoFactor").put("message", message).toString())

    private fun notFound(what: String) = fail(404, "NotFoundHttp", "$what not found")

    // ----- Login, merchant, terms -----

    private fun loginRoutes() {
        v4.on("POST", "token/fetch") { call ->
            val b = call.json
            val valid = when {
                b.has("username") && b.has("password") ->
                    b.optString("username").equals(store.username, true) && b.optString("password") == store.password
                b.has("pin") -> store.pin != null && b.optString("pin") == store.pin
                else -> store.isLoginToken(call.bearer)
            }
            if (!valid) {
                Reply(401, JSONObject().put("error_type", "InvalidCredentials").put("code", 401)
                    .put("reason", "Invalid username or password").toString())
            } else {
                ok(JSONObject().put("token", store.issueToken(false)).put("uid", store.userId).put("forceUpgrade", false))
            }
        }
        v2.on("GET", "users/mobile/login") { call ->
            if (!store.isLoginToken(call.bearer)) {
                fail(401, "Unauthorized", "Please log in again.")
            } else {
                // With two-factor on, a code goes to the owner's phone unless this (the one) device is
                // remembered or the login follows a code just confirmed.
                val twoFactorOn = store.settings.getJSONObject("two_factor").optBoolean("is_ecp")
                val confirmed = call.query["by_pass_token"] == "true" && store.twoFactorConfirmed
                store.twoFactorConfirmed = false
                val remembered = store.rememberedDevices.isNotEmpty() || confirmed
                val phone = store.twoFactorPhone ?: "5555550100"
                if (twoFactorOn && !remembered) store.sendTwoFactorCode(phone)
                ok(JSONObject().put("user_id", store.userId).put("username", store.username)
                    .put("first_login", false).put("is_ecp", twoFactorOn).put("is_device_remembered", remembered)
                    .put("token_sent", twoFactorOn && !remembered).put("twofactor_message", "+1 (***) ***-${phone.takeLast(4)}")
                    .put("frictionless_exists", store.pin != null).put("is_demo", false))
            }
        }
        v2.on("GET", "users/{id}/merchant-accounts") {
            ok(JSONArray().apply {
                store.merchantAccounts.forEach { (id, name) ->
                    put(JSONObject().put("mea_id", id).put("mid", "%012d".format(id))
                        .put("dba_name", name).put("relationship", "ROLE_OWNER").put("active", true)
                        .put("processor", "EPX").put("phone", "5555550100").put("is_homebase", false)
                        .put("is_hbt", false).put("is_salido", false))
                }
            })
        }
        v2.on("GET", "merchant-accounts/{id}/address") { call ->
            val name = store.merchantAccounts[call.id("id")] ?: return@on notFound("Merchant account")
            val address = store.settings.getJSONObject("merchant_settings").getJSONObject("street_address")
            ok(JSONObject().put("dba_company", JSONObject().put("name", name).put("address", address)
                .put("primary_contact", JSONObject().put("first_name", store.firstName).put("last_name", store.lastName)
                    .put("email", store.username).put("phone_number", "5555550100").put("address", address))))
        }
        v2.on("GET", "merchant-accounts/{id}/terms-and-conditions") {
            if (store.termsAccepted) Reply(200, "") else ok(JSONObject().put("id", 1).put("terms", "Terms of service"))
        }
        v2.on("POST|PUT", "merchant-accounts/{id}/terms-and-conditions/{tcid}/accept") {
            store.termsAccepted = true
            // The app takes only an empty object as the acceptance stored.
            ok(JSONObject())
        }
        // Two-factor setup: the code goes to the phone given; an empty reply means done.
        v2.on("POST", "users/{id}/merchant-accounts/{mea}/two-factor") { call ->
            val phone = call.json.optString("phone").filter(Char::isDigit)
            when {
                call.id("id") != store.userId || call.id("mea") !in store.merchantAccounts -> notFound("User account")
                phone.length != 10 -> twoFactorError("Enter a valid mobile number.")
                else -> { store.sendTwoFactorCode(phone); Reply(200, "") }
            }
        }
        v2.on("GET", "users/{id}/two-factor/phone/{phone}") { call ->
            store.sendTwoFactorCode(call.params.getValue("phone").filter(Char::isDigit))
            Reply(200, "")
        }
        v2.on("GET", "users/{id}/two-factor/token/{token}") { call ->
            if (store.twoFactorCode == null || call.params["token"] != store.twoFactorCode) {
                twoFactorError("The code is not valid.")
            } else {
                store.twoFactorCode = null
                store.twoFactorConfirmed = true
                if (call.query["rememberThisDevice"] == "true") store.rememberedDevices += call.query["deviceName"].orEmpty()
                Reply(200, "")
            }
        }
        v2.on("POST", "users/{id}/notices") { ok(JSONObject().put("notices", JSONArray()).put("is_locked", false)) }
        v2.on("POST", "merchant-accounts/{id}/feedback") { ok(JSONObject().put("received", true)) }
    }

    // ----- Settings and delta sync -----

    private fun settingsRoutes() {
        v2.on("GET", "merchant-accounts/{id}/payment-processing-settings") { ok(store.settings) }
        v2.on("PATCH", "merchant-accounts/{id}/settings") { call ->
            store.patchSettings(call.json)
            ok(store.settings)
        }
        v2.on("GET", "merchant-accounts/{id}/mobile-delta-data/{from}/{to}") { call ->
            val since = easternTime(call.params["from"])?.minusMinutes(5)
            fun changed(map: Map<Long, JSONObject>) =
                JSONArray().apply { map.values.filter { store.isModifiedSince(it.getLong("id"), since) }.forEach { put(it) } }
            val s = store.settings
            ok(JSONObject().put("merchant_settings", s.get("merchant_settings")).put("user_settings", s.get("user_settings"))
                .put("two_factor_settings", s.get("two_factor")).put("edge_settings", s.get("edge_settings"))
                .put("funding", s.get("funding")).put("sales_items", changed(store.items))
                .put("prices", changed(store.prices)).put("categories", changed(store.categories))
                .put("discounts", changed(store.discounts))
                .put("entity_deletions", JSONArray().apply {
                    store.deletions.filter { since == null || !it.first.isBefore(since) }.forEach { put(it.second) }
                }))
        }
        for (path in listOf("merchant-accounts/{id}/geotax", "account/{id}/geotax")) {
            v2.on("GET", path) {
                val percent = money(store.settings.getJSONObject("user_settings"), "tax_rate")
                ok(JSONObject().put("state", percent.movePointLeft(2).toPlainString()).put("city", "0").put("county", "0"))
            }
        }
        proxy.on("PUT", "accounts/{id}/settings") { call ->
            store.patchSettings(call.json)
            ok(store.settings)
        }
    }

    // ----- Sales, refunds, voids, pre-auths, tips, signatures -----

    private fun saleRoutes() {
        v2.on("POST", "merchant-accounts/{id}/sales-transaction-receipts-and-sales") { call -> sale(call.json) }
        v2.on("POST", "accounts/{id}/sales-transaction-receipts") { call -> sale(call.json) }
        v2.on("POST", "merchant-accounts/{id}/sales-transaction-receipts") { call ->
            val body = call.json
            if (body.has("error")) return@on fail(400, "Validation", body.getString("error"))
            ok(store.receiptSummary(store.createReceipt(body)))
        }
        v2.on("PUT", "merchant-accounts/{mea}/sales-transaction-receipts/{id}") { call ->
            val receipt = store.receipts[call.id("id")] ?: return@on notFound("Receipt")
            store.updateReceipt(receipt, call.json.optJSONObject("receipt") ?: call.json)
            ok(store.receiptSummary(receipt))
        }
        v2.on("PUT", "merchant-accounts/{mea}/sales-transaction-receipts/{id}/invoice") { call ->
            val receipt = store.receipts[call.id("id")] ?: return@on notFound("Receipt")
            store.updateReceipt(receipt, JSONObject().put("is_invoice", true))
            ok(store.receiptSummary(receipt))
        }
        v2.on("POST", "merchant-accounts/{mea}/sales-transaction-receipts/{id}/cash-sales") { call ->
            val receipt = store.receipts[call.id("id")] ?: return@on notFound("Receipt")
            cashPayment(receipt, call.json)
        }
        v2.on("POST", "sales-transaction-receipts/{id}/credit-card-sales") { call ->
            val receipt = store.receipts[call.id("id")] ?: return@on notFound("Receipt")
            cardPayment(receipt, call.json, "CC_SALE")
        }
        v2.on("POST", "merchant-accounts/{mea}/sales-transaction-receipts/{id}/payment-preauthorizations") { call ->
            val receipt = store.receipts[call.id("id")] ?: return@on notFound("Receipt")
            cardPayment(receipt, call.json, "PREAUTH")
        }
        v2.on("POST", "merchant-accounts/{mea}/credit-card-sales/{pk}/void") { call -> void(call.id("pk"), call.json) }
        v2.on("POST", "merchant-accounts/{mea}/payment-preauthorizations/{pk}/void") { call -> void(call.id("pk"), call.json) }
        v2.on("POST", "credit-card-sales/{pk}/reversal") { call -> void(call.id("pk"), call.json) }
        v2.on("POST", "merchant-accounts/{mea}/credit-card-sales/{pk}/refunds") { call -> refund(call.id("pk"), call.json) }
        v2.on("POST", "merchant-accounts/{mea}/payment-preauthorizations/{pk}/refunds") { call -> refund(call.id("pk"), call.json) }
        v2.on("POST", "merchant-accounts/{mea}/cash-sales/{pk}/refunds") { call -> refund(call.id("pk"), call.json) }
        v2.on("POST", "account/{id}/credit-card-sales/refunds") { call -> issueCredit(call.json) }
        v2.on("PUT", "merchant-accounts/{mea}/credit-card-sales/{pk}/tip") { call ->
            val sale = store.txns[call.id("pk")]?.takeIf { it.type == "CC_SALE" && it.voidTxn == null }
                ?: return@on notFound("Credit card sale")
            sale.tip = money(call.json, "amount")
            ok(cardResponse(sale, "APR"))
        }
        v2.on("PATCH|PUT", "merchant-accounts/{mea}/credit-card-sales/{pk}") { call ->
            val sale = store.txns[call.id("pk")] ?: return@on notFound("Credit card sale")
            if (call.json.has("signature")) sale.signatureId = store.nextId()
            ok(JSONObject().put("id", sale.id).putOpt("signature_image_id", sale.signatureId))
        }
        v2.on("POST", "merchant-accounts/{mea}/payment-preauthorizations/{pk}/complete") { call ->
            val preauth = store.txns[call.id("pk")]?.takeIf { it.type == "PREAUTH" && it.completed == null && it.voidTxn == null }
                ?: return@on fail(400, "InvalidOperation", "The pre-authorization cannot be completed")
            val amount = if (call.json.has("amount")) money(call.json, "amount") else preauth.amount
            ok(cardResponse(complete(preauth, amount, money(call.json, "tip_amount"), call.json.has("signature")), "APR"))
        }
        for (path in listOf("merchant-accounts/{mea}/payment-preauthorizations/{pk}/adjust", "account/{mea}/payment-preauthorizations/{pk}/adjust")) {
            v2.on("PATCH", path) { call ->
                val preauth = store.txns[call.id("pk")]?.takeIf { it.type == "PREAUTH" } ?: return@on notFound("Pre-authorization")
                if (call.json.has("amount")) preauth.amount = money(call.json, "amount")
                if (call.json.has("tip_amount")) preauth.tip = money(call.json, "tip_amount")
                ok(cardResponse(preauth, "APR"))
            }
        }
        proxy.on("POST", "merchant-accounts/{mea}/credit-card-sales/tips") { call ->
            val results = JSONArray()
            val list = call.json.optJSONArray("transactions") ?: JSONArray()
            for (i in 0 until list.length()) {
                val entry = list.getJSONObject(i)
                val id = entry.optLong("sale_id")
                val sale = (store.txns[id] ?: store.receipts[id]?.payments?.firstOrNull())
                    ?.takeIf { store.takesTip(it) }
                // A card-sale pre-auth is completed with its tip; a card sale takes the tip.
                if (sale?.type == "PREAUTH") complete(sale, sale.amount, money(entry, "amount"), false) else sale?.tip = money(entry, "amount")
                results.put(JSONObject().put("sale_id", id).put("response_code", if (sale != null) "APR" else "DCL"))
            }
            ok(results)
        }
        v2.on("POST", "account/{accountId}/transaction-receipts/send-receipt") { call -> sendReceipt(call.json) }
    }

    /** Completes [preauth] for [amount] with [tip] (and a signature when [signed]); returns the completion. */
    private fun complete(preauth: Txn, amount: BigDecimal, tip: BigDecimal, signed: Boolean): Txn {
        val done = store.addTxn(Txn(store.nextId(), preauth.receipt, "PREAUTH_COMPLETE", amount, BackendStore.now(),
            store.openBatch, preauth.last4, preauth.network, preauth.inputType))
        done.tip = tip
        if (signed) done.signatureId = store.nextId()
        done.authCode = preauth.authCode
        preauth.completed = done
        return done
    }

    /** Sends the receipt of the transaction named in [b] to its addresses, kept on the transaction. */
    private fun sendReceipt(b: JSONObject): Reply {
        val to = listOf("email_addresses", "emails", "phone_numbers", "phone_number_list")
            .flatMap { key -> b.optJSONArray(key)?.let { list -> (0 until list.length()).map { list.getString(it) } }.orEmpty() }
        if (to.isEmpty()) return fail(400, "Validation", "No e-mail address or phone number given")
        val t = store.txns[b.optLong("transaction_id")] ?: return notFound("Transaction")
        t.receiptSentTo += to
        return ok(JSONObject().put("message", "Receipt sent to ${to.size} recipient(s)"))
    }

    /** A cash sale's note and e-mail addresses, as the receipt screens save them. */
    private fun saleUpdateRoutes() {
        v2.on("PATCH", "merchant-accounts/{mea}/cash-sales/{pk}") { call ->
            val sale = store.txns[call.id("pk")]?.takeIf { it.type == "CASH" } ?: return@on notFound("Cash sale")
            call.json.optString("comment").ifEmpty { null }?.let { sale.comment = it }
            val emails = call.json.optJSONArray("email_addresses")
            ok(JSONObject().put("id", sale.id).putOpt("comment", sale.comment).putOpt("email_addresses", emails))
        }
    }

    /** A receipt with its cash, card or pre-auth payment in one request (or the receipt alone). */
    private fun sale(body: JSONObject): Reply {
        val receiptBody = body.optJSONObject("receipt") ?: return fail(400, "Validation", "The receipt is missing")
        if (receiptBody.has("error")) return fail(400, "Validation", receiptBody.getString("error"))
        val payment = body.optJSONObject("cash") ?: body.optJSONObject("card") ?: body.optJSONObject("preauth")
        payment?.optLong("customer_id")?.takeIf { it > 0 }?.let { receiptBody.put("customer_id", it) }
        val receipt = store.createReceipt(receiptBody)
        val reply = when {
            body.has("cash") -> cashPayment(receipt, body.getJSONObject("cash"))
            body.has("card") -> cardPayment(receipt, body.getJSONObject("card"), "CC_SALE")
            body.has("preauth") -> cardPayment(receipt, body.getJSONObject("preauth"), "PREAUTH")
            else -> ok(JSONObject())
        }
        if (reply.status != 200) return reply
        val saleType = if (body.has("cash")) "cash" else if (body.has("preauth")) "preauth" else if (payment == null) "receipt" else "card"
        return ok(JSONObject().put("receipt", withQrPayLink(receipt)).put("response", JSONObject(reply.body))
            .put("sale_type", saleType))
    }

    private fun cashPayment(receipt: StoredReceipt, cash: JSONObject): Reply {
        val due = money(cash, "due_amount")
        val tendered = money(cash, "tendered_amount").takeIf { it.signum() > 0 } ?: due
        if (due.signum() <= 0) return fail(400, "Validation", "The amount due must be above zero")
        if (tendered < due) return fail(400, "Validation", "The tendered amount is less than the amount due")
        val t = store.addTxn(Txn(store.nextId(), receipt, "CASH", due, BackendStore.now(), store.openBatch))
        t.tendered = tendered
        t.comment = cash.optJSONObject("transaction_data")?.optString("comment")?.ifEmpty { null }
        val at = t.at.iso()
        return ok(JSONObject().put("id", t.id).put("unique_id", "U${t.id}").put("created_date", at).put("datetime", at)
            .put("change_amount", (tendered - due).m()).put("response_code", "APR").put("status_code", "00")
            .put("status_message", "Approved").put("invoice_number", receipt.invoiceNumber))
    }

    /** Authorizes a card payment: approved when the amount is above zero and a keyed number passes the check digit. */
    private fun cardPayment(receipt: StoredReceipt, card: JSONObject, type: String): Reply {
        val data = card.optJSONObject("transaction_data") ?: JSONObject()
        val cc = card.optJSONObject("credit_card") ?: JSONObject()
        val number = cc.optString("number").takeIf { n -> n.all { it.isDigit() || it == ' ' || it == '-' } }.orEmpty()
            .filter { it.isDigit() }
        val amount = money(data, "amount").takeIf { it.signum() != 0 } ?: money(data, "amt")
        val last4 = cc.optString("last4").ifEmpty { number.takeLast(4) }.ifEmpty { "0000" }
        val network = networkOf(number) ?: cc.optString("credit_card_network").ifEmpty { "VI" }
        val input = cc.opt("input_type")?.toString() ?: "KEYED"
        val t = Txn(store.nextId(), receipt, type, amount, BackendStore.now(), store.openBatch, last4, network, input)
        t.tip = money(data, "tip_amount")
        t.comment = data.optString("comment").ifEmpty { null }
        if (amount.signum() <= 0 || (number.isNotEmpty() && !luhn(number))) {
            val reason = if (amount.signum() <= 0) "Invalid amount" else "Invalid card number"
            return ok(JSONObject().put("response_code", "DCL").put("status_code", "05").put("status_message", reason)
                .put("error_message", reason))
        }
        t.authCode = "%06d".format(t.id % 1_000_000)
        store.addTxn(t)
        if (type == "PREAUTH" && card.optBoolean("is_card_sale")) store.cardSalePreauths += t.id
        return ok(cardResponse(t, "APR"))
    }

    /** The card transaction reply: result codes at the top and in transaction_response, the payment in entity. */
    private fun cardResponse(t: Txn, code: String, cancellation: String? = null): JSONObject {
        val at = t.at.iso()
        val result = JSONObject().put("response_code", code).put("status_code", "00").put("status_message", "Approved")
            .put("auth_code", t.authCode).put("is_debit", false).put("is_partial_auth", false).put("last4", t.last4)
            .put("credit_card_network", t.network).put("merchant_number", "%012d".format(store.merchantId))
            .put("terminal_id", "T0001").put("approved_amount", t.amount.m()).put("amount_requested", t.amount.m())
            .put("tip_amount", t.tip.m()).put("unique_id", "U${t.id}").putOpt("cancellation_type", cancellation)
        val entity = JSONObject().put("id", t.id).put("datetime", at).put("created_date", at)
            .put("authorized_amount", t.amount.m()).put("requested_amount", t.amount.m()).put("tip_amount", t.tip.m())
            .put("last4", t.last4 ?: "").put("credit_card_network", t.network).put("credit_card_input_type", t.inputType ?: "")
            .put("auth_code", t.authCode).put("is_debit", false).put("is_card_sale", t.type != "PREAUTH" || t.id in store.cardSalePreauths)
            .put("sub_total_amount", t.subtotal.m()).put("tax_amount", t.tax.m())
        return JSONObject(result.toString()).put("id", t.id).put("entity_id", t.id).put("datetime", at)
            .put("created_date", at).put("invoice_number", t.receipt.invoiceNumber)
            .put("transaction_response", result).put("entity", entity)
    }

    private fun void(pk: Long, body: JSONObject): Reply {
        val sale = store.txns[pk]?.takeIf { it.isSale && it.type != "CASH" && it.voidTxn == null && it.refunds.isEmpty() }
            ?: return fail(400, "InvalidOperation", "The transaction cannot be voided")
        val amount = sale.amount + sale.tip
        val v = Txn(store.nextId(), sale.receipt, "VOID", amount, BackendStore.now(), store.openBatch,
            sale.last4, sale.network, sale.inputType, parent = sale)
        store.splitTax(sale.receipt, sale.amount).let { (sub, tax) -> v.subtotal = sub; v.tax = tax }
        v.tip = sale.tip
        v.authCode = sale.authCode
        v.comment = body.optString("comment").ifEmpty { null }
        sale.voidTxn = store.addTxn(v)
        return ok(cardResponse(v, "APR", "void"))
    }

    /** Refunds part or all of what is left of a cash sale, card sale or completed pre-auth. */
    private fun refund(pk: Long, body: JSONObject): Reply {
        val sale = store.txns[pk]?.let { it.completed ?: it }?.takeIf { it.isSale && it.type != "PREAUTH" && it.voidTxn == null }
            ?: return notFound("Sale")
        val amount = money(body, "refund_amount").takeIf { it.signum() > 0 } ?: money(body, "amount")
        val left = sale.amount + sale.tip - sale.refunded
        if (amount.signum() <= 0 || amount > left) {
            return fail(400, "Validation", "The refund must be above zero and at most ${left.m()}")
        }
        val cash = sale.type == "CASH"
        val r = Txn(store.nextId(), sale.receipt, if (cash) "CASH_REFUND" else "CC_REFUND", amount, BackendStore.now(),
            store.openBatch, sale.last4, sale.network, sale.inputType, parent = sale)
        store.splitTax(sale.receipt, amount).let { (sub, tax) -> r.subtotal = sub; r.tax = tax }
        r.authCode = if (cash) "" else "%06d".format(r.id % 1_000_000)
        r.comment = body.optString("comment").ifEmpty { null }
        sale.refunds += store.addTxn(r)
        if (!cash) return ok(cardResponse(r, "APR", "refund"))
        val at = r.at.iso()
        return ok(JSONObject().put("id", r.id).put("unique_id", "U${r.id}").put("created_date", at).put("datetime", at)
            .put("refund_amount", amount.m()).put("sub_total_amount", r.subtotal.m()).put("tax_amount", r.tax.m())
            .put("response_code", "APR"))
    }

    /** A refund to a card with no sale behind it. */
    private fun issueCredit(body: JSONObject): Reply {
        val amount = money(body, "amount")
        if (amount.signum() <= 0) return fail(400, "Validation", "The amount must be above zero")
        val number = body.optJSONObject("card")?.optString("number")?.filter { it.isDigit() }.orEmpty()
        val receipt = store.createReceipt(JSONObject().put("sales_transaction_receipt", JSONObject()
            .put("sub_total_amount", amount.m()).put("tax_amount", "0.00").put("total_amount", amount.m())))
        val r = store.addTxn(Txn(store.nextId(), receipt, "CC_REFUND", amount, BackendStore.now(), store.openBatch,
            number.takeLast(4).ifEmpty { "0000" }, networkOf(number) ?: "VI", "KEYED"))
        r.authCode = "%06d".format(r.id % 1_000_000)
        return ok(JSONObject().put("amount_approved", amount.m()).put("amount_requested", amount.m())
            .put("auth_code", r.authCode).put("credit_card_network", r.network).put("last4", r.last4)
            .put("processor_reference_token", "R${r.id}").put("processor_response_id", r.id.toInt())
            .put("refund_id", r.id).put("response_code", "APR").put("status_code", "00")
            .put("status_message", "Approved").put("sold_by", "${store.firstName} ${store.lastName}").put("receipt_id", receipt.id))
    }

    // ----- Transactions, batches, reports -----

    private fun transactionRoutes() {
        v2.on("GET", "merchant-accounts/{id}/transactions") { call -> transactions(call.query) }
        v2.on("GET", "merchant-accounts/{mea}/sales-transaction-receipts/{id}/details") { call ->
            val receipt = store.receipts[call.id("id")] ?: return@on notFound("Receipt")
            ok(store.receiptDetails(receipt))
        }
        v2.on("GET", "merchant-accounts/{account}/tickets") {
            ok(JSONArray().apply {
                store.receipts.values.filter { it.isTicket && it.payments.isEmpty() }.forEach { r ->
                    put(JSONObject().put("id", r.id).put("receipt_date", r.at.iso()).put("total_amt", r.total.m())
                        .put("sub_total_amt", r.subtotal.m()).put("tax_amt", r.tax.m())
                        .put("ticket_name", r.body.optString("ticket_name")).put("receipt_note", r.body.optString("note"))
                        .put("sold_by", "${store.firstName} ${store.lastName}").put("line_items", r.lineItems))
                }
            })
        }
        v2.on("DELETE", "merchant-accounts/{mea}/tickets/{id}") { call ->
            val receipt = store.receipts[call.id("id")]?.takeIf { it.isTicket && it.payments.isEmpty() }
                ?: return@on notFound("Ticket")
            store.receipts.remove(receipt.id)
            ok(JSONObject().put("id", receipt.id))
        }
        proxy.on("GET", "accounts/{id}/batches") { batches() }
        proxy.on("PUT", "accounts/{id}/batches/close") { call ->
            val ids = call.json.optJSONArray("batch_ids") ?: JSONArray()
            val wanted = (0 until ids.length()).map { ids.getLong(it) }
            if (call.json.optString("type") == "details") {
                ok(JSONArray().apply { wanted.filter { it in store.closedBatches }.forEach { put(batch(it)) } })
            } else if (store.openBatch in wanted) {
                store.closedBatches[store.openBatch] = BackendStore.now()
                store.openBatch++
                Reply(200, "Batch close success", "text/plain")
            } else {
                fail(400, "Validation", "No open batch among $wanted")
            }
        }
        proxy.on("GET", "accounts/{id}/reports") { call -> report(call.query) }
    }

    /**
     * The transaction list: newest first, filtered by the query the app sends, with totals. Its
     * "state" continues that listing where it ended (the app sends it for the next page), so no
     * row comes twice.
     */
    private fun transactions(given: Map<String, String>): Reply {
        val state = given["state"]?.takeIf { it.isNotEmpty() }?.let { JSONObject(String(Base64.getDecoder().decode(it))) }
        val q = state?.getJSONObject("query")?.let { o -> o.keys().asSequence().associateWith { o.getString(it) } } ?: given
        var list = store.txns.values.reversed().filter { it.type != "PREAUTH" || it.completed == null }
        val start = easternTime(q["start"])
        val end = easternTime(q["end"])
        if (start != null) list = list.filter { !it.at.isBefore(start) }
        if (end != null) list = list.filter { !it.at.isAfter(end) }
        if (q["type"] == "open") {
            val open = list.filter { it.batch == store.openBatch && it.isSale }
            return ok(JSONObject().put("users", JSONArray().put(user().put("transactions",
                JSONArray().apply { open.forEach { put(store.txnRow(it)) } }))))
        }
        q["merchant-customer-id"]?.toLongOrNull()?.let { id -> list = list.filter { it.receipt.body.optLong("customer_id") == id } }
        if (q["refine"] == "isMissingTipsOnly") list = list.filter { store.takesTip(it) && (it.type == "PREAUTH" || it.tip.signum() == 0) }
        q["search"]?.takeIf { it.isNotBlank() && q["refine"] == null }?.let { term ->
            list = list.filter { t ->
                listOf(t.receipt.invoiceNumber, t.last4.orEmpty(), (t.amount + t.tip).m(), t.type).any { it.contains(term, true) } ||
                    (term.equals("credit", true) && t.type.startsWith("CC"))
            }
        }
        q["count"]?.toIntOrNull()?.let { list = list.take(it) }
        val rows = JSONArray().apply { if (q["report"] != "true") list.drop(state?.getInt("shown") ?: 0).forEach { put(store.txnRow(it)) } }
        val next = JSONObject().put("query", JSONObject(q)).put("shown", list.size).toString()
        return ok(JSONObject().put("state", Base64.getEncoder().encodeToString(next.toByteArray())).put("receipts", rows)
            .put("totals", totals(list)))
    }

    private fun totals(list: List<Txn>): JSONObject {
        fun sum(types: Set<String>, of: (Txn) -> BigDecimal = { it.amount }) =
            list.filter { it.type in types }.fold(BigDecimal.ZERO) { s, t -> s + of(t) }
        val sales = list.filter { it.isSale }
        val cash = sum(setOf("CASH"))
        val card = sum(setOf("CC_SALE", "PREAUTH_COMPLETE", "PREAUTH")) { it.amount + it.tip }
        return JSONObject().put("cash_total", cash.m()).put("credit_card_total", card.m())
            .put("tip_total", sales.fold(BigDecimal.ZERO) { s, t -> s + t.tip }.m())
            .put("tax_total", sales.map { it.receipt }.distinct().fold(BigDecimal.ZERO) { s, r -> s + r.tax }.m())
            .put("refund_total", sum(setOf("CASH_REFUND", "CC_REFUND")).m())
            .put("refund_count", list.count { it.type == "CASH_REFUND" || it.type == "CC_REFUND" })
            .put("void_total", sum(setOf("VOID")).m()).put("void_count", list.count { it.type == "VOID" })
            .put("discount_total", "0.00").put("transaction_count", sales.size).put("total_sales", (cash + card).m())
    }

    private fun user() = JSONObject().put("id", store.userId).put("first_name", store.firstName).put("last_name", store.lastName)

    private fun batch(number: Long) = JSONObject().put("id", number).put("transactions",
        JSONArray().apply { store.txns.values.filter { it.batch == number }.forEach { put(store.txnRow(it)) } })

    /** The closed batches: the last one's transactions, and every batch under "batches". */
    private fun batches(): Reply {
        val last = store.closedBatches.keys.lastOrNull()
        val member = user().put("transactions", if (last != null) batch(last).getJSONArray("transactions") else JSONArray())
            .put("batches", JSONArray().apply { store.closedBatches.keys.reversed().forEach { put(batch(it)) } })
        return ok(JSONObject().put("users", JSONArray().put(member)))
    }

    /** The native reports, computed over the transactions between start and end. */
    private fun report(q: Map<String, String>): Reply {
        fun inRange(from: String?, to: String?): List<Txn> {
            val a = anyTime(from)
            val b = anyTime(to)
            return store.txns.values.filter { (a == null || !it.at.isBefore(a)) && (b == null || !it.at.isAfter(b)) }
        }
        val list = inRange(q["start"], q["end"])
        if (q["format"] == "pdfBase64") return ok(JSONObject())
        return when (q["type"]) {
            "volume" -> if (q["comparison"] == "true") {
                ok(JSONObject().put("volumeData", volume(list)).put("previousVolumeData", volume(inRange(q["startPrevious"], q["endPrevious"]))))
            } else {
                ok(volume(list))
            }
            "volumeChart" -> if (q["comparison"] == "true") ok(JSONObject()) else ok(JSONArray().apply {
                list.filter { it.isSale }.groupBy { it.at.toLocalDate().toString() }
                    .forEach { (day, ts) -> put(JSONObject().put("name", day).put("amount", ts.sumAmounts().m())) }
            })
            "paymentMethod" -> ok(paymentMethods(list))
            "productSales" -> ok(productSales(list))
            "flash" -> {
                val v = volume(list)
                ok(JSONObject().put("netSalesAmount", v.getJSONObject("netSales").getString("total"))
                    .put("unpaidAmount", v.getJSONObject("unpaid").getString("total"))
                    .put("tax", v.getJSONObject("taxes").getString("total")).put("totalCollectedAmount", v.getString("total")))
            }
            "topSellerItems" -> ok(JSONObject().put("total", list.filter { it.isSale }.sumAmounts().m())
                .put("totalSold", list.filter { it.isSale }.sumOf { it.receipt.lineItems.length() }.toDouble()))
            "txnsDetail" -> ok(detailsReport(list))
            "cbs" -> ok(cardBrandReport(list))
            else -> fail(400, "Validation", "Unknown report type ${q["type"]}")
        }
    }

    /**
     * The product sales report: each sold item's quantity, total and average price under its
     * category (the item's first one; manual amounts and items with none under "No category"), with
     * the refunds, voids, unpaid and net sales of the same transactions.
     */
    private fun productSales(list: List<Txn>): JSONObject {
        val lines = list.filter { it.isSale && it.voidTxn == null && (it.type != "PREAUTH" || it.completed == null) }
            .map { it.receipt }.distinct().flatMap { r -> (0 until r.lineItems.length()).map { r.lineItems.getJSONObject(it) } }
        fun categoryOf(line: JSONObject): String {
            val first = store.items[line.optLong("sales_item_id")]?.optJSONArray("categories")?.opt(0)
            val id = (first as? JSONObject)?.optLong("id") ?: first?.toString()?.toLongOrNull()
            return store.categories[id]?.optString("name")?.ifEmpty { null } ?: "No category"
        }
        fun sold(ls: List<JSONObject>) = ls.sumOf { it.optDouble("quantity", 1.0) }
        fun total(ls: List<JSONObject>) = ls.fold(BigDecimal.ZERO) { s, l -> s + money(l, "total_amount") }
        fun average(ls: List<JSONObject>) = if (sold(ls) > 0) total(ls).divide(BigDecimal(sold(ls)), 2, java.math.RoundingMode.HALF_UP) else BigDecimal.ZERO
        val categories = JSONArray()
        lines.groupBy(::categoryOf).forEach { (name, ls) ->
            categories.put(JSONObject().put("name", name).put("sold", sold(ls)).put("total", total(ls).m())
                .put("total_with_modifier", total(ls).m()).put("transactions", JSONArray().apply {
                    ls.groupBy { it.optString("sales_item_name") }.forEach { (item, its) ->
                        put(JSONObject().put("name", item).put("sold", sold(its)).put("total", total(its).m())
                            .put("total_with_modifier", total(its).m()).put("average", average(its).m()))
                    }
                }))
        }
        val v = volume(list)
        fun part(key: String) = JSONObject().put("sold", v.getJSONObject(key).getInt("quantity")).put("total", v.getJSONObject(key).getString("total"))
        return JSONObject().put("categorySales", JSONObject().put("sold", sold(lines)).put("total", total(lines).m())
            .put("average", average(lines).m()).put("categories", categories))
            .put("discounts", part("discounts").put("average", "0.00")).put("refunds", part("refunds")).put("voids", part("voids"))
            .put("unpaidAmount", v.getJSONObject("unpaid").getString("total")).put("netSalesAmount", v.getJSONObject("netSales").getString("total"))
    }

    private fun List<Txn>.sumAmounts(): BigDecimal = fold(BigDecimal.ZERO) { s, t -> s + t.amount }

    private fun volume(list: List<Txn>): JSONObject {
        fun part(ts: List<Txn>, amount: BigDecimal = ts.sumAmounts()) = JSONObject().put("total", amount.m()).put("quantity", ts.size)
        val sales = list.filter { it.isSale && (it.type != "PREAUTH" || it.completed == null) }
        val refunds = list.filter { it.type.endsWith("REFUND") }
        val voids = list.filter { it.type == "VOID" }
        val tips = sales.filter { it.tip.signum() > 0 }
        val receipts = sales.map { it.receipt }.distinct()
        val net = sales.sumAmounts() - refunds.sumAmounts() - voids.sumAmounts()
        val tipTotal = tips.fold(BigDecimal.ZERO) { s, t -> s + t.tip }
        return JSONObject().put("grossSales", part(sales)).put("refunds", part(refunds)).put("voids", part(voids))
            .put("tips", part(tips, tipTotal)).put("discounts", part(emptyList()))
            .put("taxes", JSONObject().put("total", receipts.fold(BigDecimal.ZERO) { s, r -> s + r.tax }.m()).put("quantity", receipts.size))
            .put("unpaid", JSONObject().put("total", receipts.fold(BigDecimal.ZERO) { s, r -> s + r.unpaid }.m()).put("quantity", receipts.count { it.unpaid.signum() > 0 }))
            .put("netSales", JSONObject().put("total", net.m()).put("quantity", sales.size))
            .put("total", (net + tipTotal).m())
    }

    private fun paymentMethods(list: List<Txn>): JSONObject {
        fun method(ts: List<Txn>): JSONObject {
            val sales = ts.filter { it.isSale }
            val refunds = ts.flatMap { it.refunds }.sumAmounts()
            val voids = ts.mapNotNull { it.voidTxn }.sumAmounts()
            return JSONObject().put("grossSale", sales.sumAmounts().m()).put("netSales", (sales.sumAmounts() - refunds - voids).m())
                .put("quantity", sales.size).put("voidTotal", voids.m()).put("refundTotal", refunds.m())
        }
        val cards = list.filter { it.isSale && it.type != "CASH" }
        fun input(vararg names: String) = method(cards.filter { t -> names.any { t.inputType.orEmpty().contains(it, true) } })
        fun network(code: String) = cards.filter { it.network == code }.let {
            JSONObject().put("quantity", it.size).put("total", it.sumAmounts().m())
        }
        return JSONObject().put("paymentMethods", JSONObject().put("cash", method(list.filter { it.type == "CASH" }))
            .put("keyed", input("KEYED")).put("swiped", input("SWIPE")).put("chipRead", input("EMV", "CHIP"))
            .put("contactless", input("CONTACTLESS", "NFC")))
            .put("creditCardsNetwork", JSONObject().put("visa", network("VI")).put("masterCard", network("MC"))
                .put("americanExpress", network("AX")).put("discover", network("DI")))
    }

    private fun detailsReport(list: List<Txn>): JSONObject {
        val sales = list.filter { it.isSale }
        fun group(ts: List<Txn>) = JSONObject().put("transactions", ts.size).put("total", ts.sumAmounts().m())
        val total = sales.fold(BigDecimal.ZERO) { s, t -> s + t.amount + t.tip }
        val tips = sales.fold(BigDecimal.ZERO) { s, t -> s + t.tip }
        return JSONObject().put("transactions", JSONArray().apply {
            sales.forEachIndexed { i, t ->
                put(JSONObject().put("transactionNumber", i + 1).putOpt("cardBrand", t.network).put("transactionType", t.type)
                    .putOpt("last4", t.last4).put("subtotal", t.amount.m()).put("cashDiscountAmount", "0.00")
                    .put("tip", t.tip.m()).put("total", (t.amount + t.tip).m()).putOpt("authNumber", t.authCode.ifEmpty { null }))
            }
        }).put("reversals", JSONObject().put("refunds", group(list.filter { it.type.endsWith("REFUND") }))
            .put("voids", group(list.filter { it.type == "VOID" })))
            .put("summary", JSONObject().put("creditRecords", sales.count { it.type != "CASH" })
                .put("cashRecords", sales.count { it.type == "CASH" }).put("total", total.m()).put("totalTip", tips.m())
                .put("totalWithoutTip", (total - tips).m()).put("cdCollected", "0.00").put("totalWithoutCd", total.m())
                .put("totalWithoutCdAndTip", (total - tips).m()))
    }

    private fun cardBrandReport(list: List<Txn>): JSONObject {
        val cards = list.filter { it.isSale && it.type != "CASH" }
        val total = cards.fold(BigDecimal.ZERO) { s, t -> s + t.amount + t.tip }
        return JSONObject().put("transactionsTypes", JSONArray().apply {
            cards.groupBy { it.network ?: "OTHER" }.forEach { (network, ts) ->
                put(JSONObject().put("type", network).put("transactions", ts.size)
                    .put("totalCollected", ts.fold(BigDecimal.ZERO) { s, t -> s + t.amount + t.tip }.m()).put("cashDiscountAmount", "0.00"))
            }
        }).put("summary", JSONObject().put("transactions", cards.size).put("netSalesWithoutCD", cards.sumAmounts().m())
            .put("cashDiscountAmount", "0.00").put("tax", cards.map { it.receipt }.distinct().fold(BigDecimal.ZERO) { s, r -> s + r.tax }.m())
            .put("tip", cards.fold(BigDecimal.ZERO) { s, t -> s + t.tip }.m()).put("totalCollected", total.m()))
    }

    // ----- Inventory -----

    private fun inventoryRoutes() {
        v2.on("POST", "merchant-accounts/{id}/sales-items") { call ->
            if (call.json.optString("name").isBlank()) return@on fail(400, "Validation", "The item needs a name")
            ok(store.saveItem(null, call.json))
        }
        v2.on("PATCH|PUT", "merchant-accounts/{id}/sales-items/{sale_item_id}") { call ->
            val id = call.id("sale_item_id")
            if (id !in store.items) return@on fail(404, "createNotFoundException", "Sales item $id not found")
            ok(store.saveItem(id, call.json))
        }
        v2.on("DELETE", "merchant-accounts/{id}/sales-items/{sale_item_id}") { call ->
            if (store.delete("sales_item", call.id("sale_item_id"), store.items)) ok(JSONObject()) else notFound("Sales item")
        }
        v2.on("GET", "merchant-accounts/{id}/sales-items") {
            ok(JSONArray().apply { store.items.values.forEach { put(it) } })
        }
        v2.on("GET", "barcodes/{barcode}") { call ->
            val price = store.prices.values.firstOrNull { it.optString("barcode") == call.params["barcode"] }
                ?: return@on notFound("Barcode")
            ok(JSONObject(store.items[price.getLong("sales_item_id")].toString()).put("prices", JSONArray().put(price)))
        }
        v2.on("POST", "merchant-accounts/{merchantId}/categories") { call ->
            if (call.json.optString("name").isBlank()) return@on fail(400, "Validation", "The category needs a name")
            ok(store.saveCategory(null, call.json))
        }
        for (path in listOf("account/{merchantId}/categories/{categoryId}", "merchant-accounts/{merchantId}/categories/{categoryId}")) {
            v2.on("PATCH|PUT", path) { call ->
                val id = call.id("categoryId")
                if (id !in store.categories) return@on notFound("Category")
                store.saveCategory(id, call.json)
                ok(JSONObject.quote("Category $id updated"))
            }
            v2.on("DELETE", path) { call ->
                if (store.delete("category", call.id("categoryId"), store.categories)) ok(JSONObject()) else notFound("Category")
            }
        }
        v2.on("POST", "merchant-accounts/{id}/discounts") { call -> ok(store.saveDiscount(null, call.json)) }
        v2.on("PATCH|PUT", "merchant-accounts/{id}/discounts/{discount_id}") { call ->
            val id = call.id("discount_id")
            if (id in store.discounts) ok(store.saveDiscount(id, call.json)) else notFound("Discount")
        }
        v2.on("DELETE", "merchant-accounts/{id}/discounts/{discount_id}") { call ->
            if (store.delete("discount", call.id("discount_id"), store.discounts)) ok(JSONObject()) else notFound("Discount")
        }
        v2.on("GET", "merchant-accounts/{merchantPk}/identifiers/sets") { ok(JSONArray()) }
    }

    // ----- Customers -----

    private fun customerRoutes() {
        v2.on("GET", "merchant-accounts/{id}/customers") { call ->
            val q = call.query
            val any = q["full-name"]?.takeIf { it.isNotBlank() }
            val found = store.customers.values.filter { c ->
                val name = "${c.optString("first_name")} ${c.optString("last_name")}"
                if (any != null) {
                    name.contains(any, true) || c.optString("phone_number").contains(any) ||
                        c.optJSONArray("email_addresses").toString().contains(any, true)
                } else {
                    c.optString("first_name").startsWith(q["first-name"].orEmpty(), true) &&
                        c.optString("last_name").startsWith(q["last-name"].orEmpty(), true)
                }
            }
            ok(JSONObject().put("state", "").put("customers", JSONArray().apply { found.forEach { put(store.customerWithCount(it)) } }))
        }
        v2.on("POST", "merchant-accounts/{id}/customers") { call ->
            val names = call.json.optJSONObject("merchant_customer") ?: JSONObject()
            if (names.optString("first_name").isBlank() && names.optString("last_name").isBlank()) {
                return@on fail(400, "Validation", "The customer needs a name")
            }
            ok(store.customerWithCount(store.saveCustomer(null, call.json)).put("status_code", 200))
        }
        for (kind in listOf("customers", "pa-customers")) {
            v2.on("GET", "merchant-accounts/{mea}/$kind/{id}") { call ->
                store.customers[call.id("id")]?.let { ok(store.customerWithCount(it)) } ?: notFound("Customer")
            }
            v2.on("PUT|PATCH", "merchant-accounts/{mea}/$kind/{id}") { call ->
                val id = call.id("id")
                if (id in store.customers) ok(store.customerWithCount(store.saveCustomer(id, call.json))) else notFound("Customer")
            }
            v2.on("DELETE", "merchant-accounts/{mea}/$kind/{id}") { call ->
                if (store.customers.remove(call.id("id")) != null) ok(JSONObject()) else notFound("Customer")
            }
        }
    }

    // ----- Gift cards: balance, sale (in full or in part) and reversal on the cards the store holds -----

    private fun giftCardRoutes() {
        proxy.on("POST", "accounts/{merchant_id}/giftcards") { call ->
            if (call.json.optString("action") != "balance") return@on fail(400, "Validation", "Unknown gift card action")
            val number = giftCardNumber(call.json)
            val balance = store.giftCards[number]
            val status = if (balance != null) "Approved" else "Invalid card number"
            ok(JSONObject().put("response_code", if (balance != null) "APR" else "DCL").put("status_code", if (balance != null) "00" else "14")
                .put("status_message", status).put("response", status).putOpt("available_balance", balance?.m())
                .put("gift_card_reference_id", "GC${number.takeLast(4)}").put("gift_card_type", giftCardType()))
        }
        proxy.on("POST", "accounts/{merchant_id}/transactions") { call ->
            when (call.json.optString("type")) {
                "gc" -> giftCardSale(call.json)
                "refund", "void" -> giftCardReversal(call.json)
                else -> fail(400, "Validation", "Unknown transaction type ${call.json.optString("type")}")
            }
        }
    }

    /** The card number keyed (account_id) or read from the swiped track 2. */
    private fun giftCardNumber(card: JSONObject): String =
        card.optString("account_id").ifEmpty { card.optString("magnetic_stripe_data").substringBefore('=') }.filter(Char::isDigit)

    private fun giftCardType() = store.settings.getJSONObject("merchant_settings").optString("gc_type")

    /**
     * Charges a held card: the amount and tip when its balance covers them, in part (what the balance
     * leaves after the tip) when it does not; an unknown or empty card is declined. The receipt is the
     * one named, or a new one from the request's.
     */
    private fun giftCardSale(body: JSONObject): Reply {
        val data = body.optJSONObject("transaction_data") ?: JSONObject()
        val card = body.optJSONObject("card") ?: JSONObject()
        val number = giftCardNumber(card)
        val amount = money(data, "amount")
        val tip = money(data, "tip_amount")
        val balance = store.giftCards[number]
        val approved = amount.min((balance ?: BigDecimal.ZERO) - tip)
        val id = store.nextId()
        val input = card.optString("input_type").uppercase()
        val result = JSONObject().put("is_debit", false).put("is_gift_card", true).put("last4", number.takeLast(4))
            .put("credit_card_network", "GC").put("amount_requested", amount.m()).put("tip_amount", tip.m())
            .put("gift_card_reference_id", "GC${number.takeLast(4)}").put("gift_card_type", giftCardType())
        val entity = JSONObject().put("id", id).put("datetime", BackendStore.now().iso()).put("is_debit", false)
            .put("is_gift_card", true).put("input_type", input).put("credit_card_input_type", input).put("last4", number.takeLast(4))
        if (balance == null || amount.signum() <= 0 || approved.signum() <= 0) {
            val reason = if (balance == null) "Invalid card number" else if (amount.signum() <= 0) "Invalid amount" else "Insufficient funds"
            result.put("response_code", "DCL").put("status_code", "05").put("status_message", reason).put("is_partial_auth", false)
                .putOpt("available_balance", balance?.m())
            return ok(JSONObject().put("entity", entity.put("transaction_response", result)).put("receipt", JSONObject()).put("sale_type", "gc"))
        }
        val receiptBody = body.optJSONObject("receipt") ?: JSONObject()
        val receipt = store.receipts[receiptBody.optLong("id")] ?: store.createReceipt(receiptBody)
        val left = balance - approved - tip
        store.giftCards[number] = left
        val t = store.addTxn(Txn(id, receipt, "CC_SALE", approved, BackendStore.now(), store.openBatch, number.takeLast(4), "GC", input))
        t.tip = tip
        t.authCode = "%06d".format(id % 1_000_000)
        store.giftCardSales[id] = number
        val partial = approved < amount
        result.put("response_code", "APR").put("status_code", if (partial) "10" else "00")
            .put("status_message", if (partial) "Partially approved" else "Approved").put("is_partial_auth", partial)
            .put("amount_approved", approved.m()).put("auth_code", t.authCode).put("available_balance", left.m())
        return ok(JSONObject().put("entity", entity.put("transaction_response", result)).put("sale_type", "gc")
            .put("receipt", store.receiptSummary(receipt).put("available_balance", left.m())))
    }

    /** Voids or refunds a gift card sale as a card sale's, and gives what that takes back to its card. */
    private fun giftCardReversal(body: JSONObject): Reply {
        val saleId = body.optLong("transaction_id")
        val card = store.giftCardSales[saleId] ?: return notFound("Gift card sale")
        val void = body.optString("type") == "void"
        val reply = if (void) void(saleId, body) else refund(saleId, body)
        if (reply.status != 200) return reply
        val reversal = store.txns.getValue(saleId).let { it.voidTxn ?: it.refunds.last() }
        val balance = store.giftCards.getValue(card) + reversal.amount
        store.giftCards[card] = balance
        return ok(JSONObject().put(if (void) "void_id" else "refund_id", reversal.id).put("response_code", "APR")
            .put("auth_code", reversal.authCode).put("gift_card_reference_id", "GC${card.takeLast(4)}")
            .put("available_balance", balance.m()).put("status_code", "00").put("status_message", "Approved"))
    }

    // ----- Invoice QR pay link -----

    /** The QR code image of an invoice's pay link, for a receipt posted with with_qr_code:true. */
    private fun qrPayLinkRoutes() {
        v2.on("GET", "invoices/{id}/qr-code.png") { call ->
            val receipt = store.receipts[call.id("id")]?.takeIf { it.body.optBoolean("with_qr_code") } ?: return@on notFound("Invoice")
            val matrix = QRCodeWriter().encode(payLink(receipt), BarcodeFormat.QR_CODE, 300, 300)
            val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
            Reply(200, "", "image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
        }
    }

    /** The link a customer pays the invoice at: its number and the total due. */
    private fun payLink(r: StoredReceipt) = "${storefrontUrl}pay/${r.invoiceNumber}?amount=${r.unpaid.m()}"

    /** The receipt fields of a sale reply; an invoice asked for with a QR code gets its qr_code_url. */
    private fun withQrPayLink(r: StoredReceipt): JSONObject = store.receiptSummary(r).apply {
        if (r.body.optBoolean("with_qr_code")) put("invoice", JSONObject().put("qr_code_url", "${storefrontUrl}v2/invoices/${r.id}/qr-code.png"))
    }

    // ----- Membership profiles (the loyalty lookup the cart makes for a scanned member code) -----

    private fun membershipRoutes() {
        proxy.on("GET", "accounts/{mea_id}/membership/profiles/{qr_id}") { call ->
            store.memberships[call.id("mea_id") to call.params.getValue("qr_id")]?.let { ok(it) } ?: notFound("Membership profile")
        }
    }

    // ----- Loyalty reward codes and membership coupons -----

    private fun loyaltyRoutes() {
        // A reward code held for the account: 201 with its discount; any other code: 204, which the app takes as refused.
        proxy.on("POST", "accounts/{id}/loyalty") { call ->
            store.rewardCodes[call.id("id") to call.json.optString("rewardCode")]?.let { Reply(201, it.toString()) } ?: Reply(204, "")
        }
        // The member's coupon taken off the total of the items sent.
        proxy.on("POST", "accounts/{mea_id}/membership/coupons") { call ->
            val coupon = store.memberCoupons[call.id("mea_id") to call.json.optString("memberId")]
                ?: return@on notFound("Membership coupon")
            val items = call.json.optJSONArray("items") ?: JSONArray()
            val total = (0 until items.length()).map { items.getJSONObject(it) }
                .fold(BigDecimal.ZERO) { sum, item -> sum + money(item, "price") * money(item, "quantity") }
            val amount = money(coupon, "amount")
            val discount = (if (coupon.optString("type") == "percentage") total * amount / BigDecimal(100) else amount.min(total)).m()
            ok(JSONObject().put("discount_total", discount).put("redeemable_amount", discount).put("item_discount_total", discount))
        }
    }

    // ----- Item options and option sets (modifiers) -----

    private fun itemOptionRoutes() {
        v2.on("POST", "merchant-accounts/{id}/options") { call ->
            val name = call.json.optString("name")
            if (name.isBlank()) fail(400, "Validation", "The option needs a name") else ok(store.saveOption(null, name))
        }
        v2.on("PATCH|PUT", "merchant-accounts/{mea_pk}/options/{id}") { call ->
            val id = call.id("id")
            val name = call.json.optString("name")
            when {
                id !in store.options -> fail(404, "createNotFoundException", "Option $id not found")
                name.isBlank() -> fail(400, "Validation", "The option needs a name")
                else -> ok(store.saveOption(id, name))
            }
        }
        v2.on("POST", "merchant-accounts/{id}/option-sets") { call ->
            if (call.json.optString("name").isBlank()) return@on fail(400, "Validation", "The option set needs a name")
            ok(store.saveOptionSet(null, call.json))
        }
        v2.on("PATCH|PUT", "merchant-accounts/{mea_pk}/option-sets/{id}") { call ->
            val id = call.id("id")
            if (id in store.optionSets) ok(store.saveOptionSet(id, call.json)) else fail(404, "createNotFoundException", "Option set $id not found")
        }
        v2.on("DELETE", "merchant-accounts/{mea_pk}/option-sets/{id}") { call ->
            if (store.optionSets.remove(call.id("id")) != null) ok(JSONObject()) else notFound("Option set")
        }
    }

    // ----- Citi pay: plans, account lookup and balance, sales on a plan -----

    private fun citiRoutes() {
        v2.on("GET", "merchant-accounts/{account}/citi/plans") {
            ok(JSONArray().apply { store.citiPlans.forEach { (id, details) -> put(JSONObject().put("plan_id", id).put("details", details)) } })
        }
        v2.on("POST", "merchant-accounts/{account}/citi/lookup") { call ->
            val phone = call.json.optString("phone").filter(Char::isDigit)
            val account = store.citiAccounts.firstOrNull {
                it.ssnLast4 == call.json.optString("validation") && it.phone.filter(Char::isDigit) == phone
            } ?: return@on ok(citiDecline("No Citi account matches the SSN digits and phone given"))
            ok(JSONObject().put("response_code", "APR").put("status_message", "Approved").put("bric", account.bric)
                .put("account_number", "X".repeat(account.number.length - 4) + account.number.takeLast(4))
                .put("first_name", account.firstName).put("last_name", account.lastName)
                .put("open_to_buy_amount", account.openToBuy).put("credit_limit", account.creditLimit)
                .put("account_balance", account.balance))
        }
        v2.on("POST", "merchant-accounts/{account}/citi/balance") { call ->
            val number = call.json.optJSONObject("credit_card")?.optString("number")?.filter(Char::isDigit)
            val account = store.citiAccount(number, null) ?: return@on ok(citiDecline("No Citi account for this card"))
            ok(JSONObject().put("response_code", "APR").put("status_message", "Approved").put("balance", account.openToBuy.m()))
        }
        // Approved when the plan is offered, the card or bric names an account held and the amount fits its open-to-buy.
        v2.on("POST", "merchant-accounts/{account}/citi/sales") { call ->
            val b = call.json
            val cc = b.optJSONObject("credit_card") ?: JSONObject()
            val account = store.citiAccount(cc.optString("number").filter(Char::isDigit), cc.optString("bric"))
            val amount = money(b.optJSONObject("transaction_data"), "amount")
            val reason = when {
                b.optLong("plan_id") !in store.citiPlans -> "The plan is not offered"
                account == null -> "No Citi account for this card"
                amount.signum() <= 0 -> "Invalid amount"
                amount > account.openToBuy -> "The amount is over the account's open-to-buy"
                else -> null
            }
            if (reason != null || account == null) return@on ok(citiDecline(reason.orEmpty()))
            val receipt = store.receipts[b.optLong("receipt_id")] ?: store.createReceipt(b.optJSONObject("receipt")
                ?: JSONObject().put("sales_transaction_receipt", JSONObject().put("sub_total_amount", amount.m()).put("total_amount", amount.m())))
            account.balance += amount
            val t = store.addTxn(Txn(store.nextId(), receipt, "CC_SALE", amount, BackendStore.now(), store.openBatch,
                account.number.takeLast(4), "CITI", cc.optString("input_type").ifEmpty { "KEYED" }))
            t.authCode = "%06d".format(t.id % 1_000_000)
            ok(cardResponse(t, "APR"))
        }
    }

    private fun citiDecline(reason: String) = JSONObject().put("response_code", "DCL").put("status_code", "05")
        .put("status_message", reason).put("error_message", reason)

    // ----- Proxy: session, heartbeat, employees, devices -----

    private fun proxyRoutes() {
        proxy.on("POST", "sessions/create") { call ->
            val b = call.json
            val password = b.optString("password")
            val valid = b.optString("username").equals(store.username, true) &&
                (if (b.optBoolean("qr")) store.isLoginToken(password) else decodeBase64(password) == store.password)
            if (valid) ok(JSONObject().put("token", store.issueToken(true)))
            else Reply(401, JSONObject().put("message", "Invalid username or password").toString())
        }
        proxy.on("POST", "sessions/refresh") { call ->
            if (store.isProxyToken(call.bearer)) {
                store.revokeProxyToken(call.bearer)
                ok(JSONObject().put("token", store.issueToken(true)))
            } else {
                Reply(401, JSONObject().put("message", "The session has expired").toString())
            }
        }
        proxy.on("GET|POST", "sessions/logout") { call ->
            store.revokeProxyToken(call.bearer)
            ok(JSONObject().put("logged_out", true))
        }
        proxy.on("POST", "accounts/{mea_id}/devices/{device_id}/heartbeat") { call ->
            ok(JSONObject().put("device_id", call.params["device_id"]).put("received", BackendStore.now().iso())
                .putOpt("version", store.latestAppVersion))
        }
        proxy.on("POST", "accounts/{mea_id}/employees/{user_id}/devices") { ok(JSONObject().put("registered", true)) }
        proxy.on("DELETE", "accounts/{mea_id}/employees/{user_id}/devices/{device_id}") { Reply(204, "") }
        proxy.on("GET", "accounts/{merchant_id}/employees") {
            ok(JSONArray().put(JSONObject().put("id", store.userId).put("pid", store.merchantId)
                .put("email_address", store.username).put("is_locked", false).put("first_name", store.firstName)
                .put("last_name", store.lastName).put("role", "owner")))
        }
        proxy.on("GET", "accounts/{merchant_id}/employees/{user_id}") { call ->
            if (call.id("user_id") != store.userId) return@on notFound("Employee")
            ok(JSONObject().put("has_frictionless_pin", store.pin != null).put("first_name", store.firstName)
                .put("last_name", store.lastName))
        }
        proxy.on("PUT", "accounts/{merchant_id}/employees/{user_id}") { call ->
            if (call.id("user_id") != store.userId) return@on notFound("Employee")
            store.pin = call.json.optString("frictionless_pin").ifEmpty { null }
            ok(JSONObject().put("id", store.userId).put("has_frictionless_pin", store.pin != null))
        }
        proxy.on("GET", "accounts/{id}/printers") { ok(JSONArray()) }
        proxy.on("PUT", "accounts/{id}/printers") { call -> ok(call.text.ifBlank { "[]" }) }
        proxy.on("GET", "accounts/{id}/kds") { ok(JSONArray()) }
        proxy.on("PUT", "accounts/{id}/kds") { call -> ok(call.text.ifBlank { "[]" }) }
        // A kitchen display set to show all categories (or none): the display with the categories it now shows.
        proxy.on("PUT", "accounts/{mea_id}/kds/{kds_id}") { call ->
            val kdsId = call.params.getValue("kds_id")
            val all = call.json.getBoolean("all_categories")
            store.kdsAllCategories[kdsId] = all
            ok(JSONObject().put("id", kdsId).put("mea_pk", store.merchantId).put("mobile_device_id", "").put("kds_id", kdsId)
                .put("name", kdsId).put("ip_address", "").put("categories", JSONArray().apply {
                    if (all) store.categories.values.forEach { put(JSONObject().put("id", it.getLong("id")).put("name", it.optString("name"))) }
                }))
        }
        proxy.on("DELETE", "accounts/{mea_id}/notifications/{push_id}") { call ->
            store.cancelledPaymentRequests += call.params.getValue("push_id")
            Reply(204, "")
        }
        proxy.on("POST", "users/forgot-password") { call ->
            ok(JSONObject().put("data", call.json.optString("email").equals(store.username, true)))
        }
    }

    // ----- Helpers -----

    private fun decodeBase64(text: String): String? =
        runCatching { String(Base64.getMimeDecoder().decode(text)) }.getOrNull()

    /** Eastern local time, as the app sends its date ranges ("2024-03-05T09:30:00"). */
    private fun easternTime(text: String?): OffsetDateTime? = text?.let {
        runCatching { LocalDateTime.parse(it.take(19)).atZone(ZoneId.of("America/New_York")).toOffsetDateTime() }.getOrNull()
    }

    private fun anyTime(text: String?): OffsetDateTime? = text?.let {
        runCatching { OffsetDateTime.parse(it) }.getOrNull() ?: easternTime(it)
            ?: runCatching { java.time.LocalDate.parse(it.take(10)).atStartOfDay(ZoneId.of("America/New_York")).toOffsetDateTime() }.getOrNull()
    }

    private fun networkOf(number: String): String? = when {
        number.isEmpty() -> null
        number.startsWith("4") -> "VI"
        number.startsWith("34") || number.startsWith("37") -> "AX"
        number.startsWith("5") || number.startsWith("2") -> "MC"
        number.startsWith("6") -> "DI"
        else -> "OTHER"
    }

    private fun luhn(number: String): Boolean = number.length in 12..19 && number.reversed()
        .mapIndexed { i, c -> (c - '0').let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d } }
        .sum() % 10 == 0

    companion object {
        /**
         * Starts the stand-in: arguments username, password and optionally the port and the merchant
         * accounts' names, comma-separated (or the system properties backend.username,
         * backend.password, backend.port, backend.accounts; backend.giftcards gives the gift cards
         * held, as number=balance,...). Prints where it listens.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val username = args.getOrNull(0) ?: System.getProperty("backend.username") ?: error("username missing")
            val password = args.getOrNull(1) ?: System.getProperty("backend.password") ?: error("password missing")
            val port = (args.getOrNull(2) ?: System.getProperty("backend.port"))?.toInt() ?: 0
            val accounts = (args.getOrNull(3) ?: System.getProperty("backend.accounts"))?.split(',') ?: listOf("Stand-in Store")
            val server = BackendStandIn(username, password, port, accounts).start()
            System.getProperty("backend.giftcards")?.split(',')?.forEach { server.store.giftCards[it.substringBefore('=')] = BigDecimal(it.substringAfter('=')) }
            println("pos.storefront.url=${server.storefrontUrl}")
            println("pos.proxy.url=${server.proxyUrl}")
        }
    }
}
