/*
 * Part of a plain stand-in for the payment backend (the storefront v2/v4 and proxy HTTP APIs),
 * not the real service. This file holds what the stand-in keeps in memory: one merchant account
 * with one owner, the tokens it issued, the settings, the inventory, the customers, the receipts
 * with their payments, refunds and voids, and the batches. BackendStandIn serves it over HTTP.
 */
package backend

import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64

/** One payment, refund or void as the stand-in records it; [type] is the app's TransactionType name. */
class Txn(
    val id: Long,
    val receipt: StoredReceipt,
    val type: String,
    var amount: BigDecimal,
    val at: OffsetDateTime,
    var batch: Long,
    val last4: String? = null,
    val network: String? = null,
    val inputType: String? = null,
    val parent: Txn? = null,
) {
    var tip: BigDecimal = BigDecimal.ZERO
    var tendered: BigDecimal = BigDecimal.ZERO
    var authCode: String = ""
    var comment: String? = null
    var voidTxn: Txn? = null
    var completed: Txn? = null
    var signatureId: Long? = null
    var subtotal: BigDecimal = BigDecimal.ZERO
    var tax: BigDecimal = BigDecimal.ZERO
    val refunds = mutableListOf<Txn>()
    /** The e-mail addresses and phone numbers its receipt was sent to. */
    val receiptSentTo = mutableListOf<String>()

    val isSale get() = type == "CASH" || type == "CC_SALE" || type == "PREAUTH" || type == "PREAUTH_COMPLETE"
    val refunded: BigDecimal get() = refunds.fold(BigDecimal.ZERO) { sum, r -> sum + r.amount }
}

/**
 * A Citi card account: found by the last four of the holder's SSN and the phone, or by its number
 * or bric (the token a lookup hands out); a sale adds to its balance, up to the credit limit.
 */
class CitiCardAccount(
    val number: String,
    val firstName: String,
    val lastName: String,
    val ssnLast4: String,
    val phone: String,
    val creditLimit: BigDecimal,
    var balance: BigDecimal = BigDecimal.ZERO,
) {
    val bric: String get() = "BRIC" + Integer.toHexString(number.hashCode())
    val openToBuy: BigDecimal get() = creditLimit - balance
}

/** A receipt as the app sent it ([body]: sales_transaction_receipt, line items, ticket fields). */
class StoredReceipt(val id: Long, val at: OffsetDateTime, var body: JSONObject, val invoiceNumber: String) {
    val payments = mutableListOf<Txn>()
    val lineItems = JSONArray()

    private val totals get() = body.optJSONObject("sales_transaction_receipt") ?: JSONObject()
    val subtotal get() = money(totals, "sub_total_amount")
    val tax get() = money(totals, "tax_amount")
    val total get() = money(totals, "total_amount")
    val isTicket get() = body.optBoolean("is_ticket")
    val paid: BigDecimal
        get() = payments.filter { it.isSale && it.voidTxn == null && (it.type != "PREAUTH" || it.completed == null) }
            .fold(BigDecimal.ZERO) { sum, t -> sum + t.amount }
    val unpaid: BigDecimal get() = (total - paid).max(BigDecimal.ZERO)
}

/** The stand-in's state, computed from what the app sends; ids come from one sequence. */
class BackendStore(val username: String, val password: String, accountNames: List<String>) {

    val userId = 101L
    /** The owner's merchant accounts, by id: the names the stand-in was started with (the first is [merchantId]). */
    val merchantAccounts: Map<Long, String> = accountNames.withIndex().associate { (i, name) -> 201L + i to name }
    val merchantId = 201L
    val firstName = "Store"
    val lastName = "Owner"
    val dbaName = accountNames.first()

    /** The owner's frictionless PIN, set by the app (PUT employees) or by whoever starts the stand-in. */
    var pin: String? = null
    var termsAccepted = true
    /** The phone the owner set two-factor up with, and the one-time code last sent to it (null once used). */
    var twoFactorPhone: String? = null
    var twoFactorCode: String? = null
    /** A code was confirmed since the last login. */
    var twoFactorConfirmed = false
    /** The devices the owner asked to be remembered when confirming a code, by name. */
    val rememberedDevices = mutableListOf<String>()
    /** Whether each kitchen display, by its id, shows all categories. */
    val kdsAllCategories = HashMap<String, Boolean>()
    /** The member profiles the stand-in was given, by merchant account id and member code. */
    val memberships = HashMap<Pair<Long, String>, JSONObject>()

    // ----- Loyalty reward codes and member coupons, as whoever starts the stand-in gives them -----
    /** Reward codes by merchant account id and code: {"type": "dollar" or "percent", "amount"}. */
    val rewardCodes = HashMap<Pair<Long, String>, JSONObject>()
    /** Member coupons by merchant account id and member id: {"type": "fixed" or "percentage", "amount"}. */
    val memberCoupons = HashMap<Pair<Long, String>, JSONObject>()
    // ----- end of loyalty -----

    var openBatch = 1L

    // ----- Payment screens: the pre-authorizations made as card sales (their tip comes after), by id -----
    val cardSalePreauths = mutableSetOf<Long>()

    /** Whether [t] can still take a tip: a card sale, or a card-sale pre-auth not yet completed (its tip completes it), not voided. */
    fun takesTip(t: Txn) = (t.type == "CC_SALE" || t.id in cardSalePreauths && t.completed == null) && t.voidTxn == null

    private var sequence = 1000L
    private val loginTokens = mutableSetOf<String>()
    private val proxyTokens = mutableSetOf<String>()
    val settings = defaultSettings()
    val items = LinkedHashMap<Long, JSONObject>()
    val prices = LinkedHashMap<Long, JSONObject>()
    val categories = LinkedHashMap<Long, JSONObject>()
    val discounts = LinkedHashMap<Long, JSONObject>()
    val customers = LinkedHashMap<Long, JSONObject>()
    val receipts = LinkedHashMap<Long, StoredReceipt>()
    val txns = LinkedHashMap<Long, Txn>()
    val deletions = mutableListOf<Pair<OffsetDateTime, JSONObject>>()
    val closedBatches = LinkedHashMap<Long, OffsetDateTime>()
    private val modified = HashMap<Long, OffsetDateTime>()

    fun nextId(): Long = ++sequence

    /** Sends a new six-digit one-time code to [phone] (kept here in place of a text message). */
    fun sendTwoFactorCode(phone: String) {
        twoFactorPhone = phone
        twoFactorCode = "%06d".format(java.util.Random().nextInt(1_000_000))
    }

    // ----- Tokens -----

    /** A JWT-shaped token whose payload carries iat, exp (one hour on) and the user id. */
    fun issueToken(proxy: Boolean): String {
        val now = Instant.now().epochSecond
        val b64 = Base64.getEncoder()
        val header = b64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
        val payload = JSONObject().put("iat", now).put("exp", now + 3600).put("id", userId)
            .put("jti", nextId()).toString()
        // The third segment is the word proxy or login rather than a signature. The parts use
        // standard Base64 with padding, not the unpadded base64url of a JWT. A token is recognised
        // only by exact membership in the set of issued tokens, so its payload, including exp, is
        // never read back.
        val token = header + "." + b64.encodeToString(payload.toByteArray()) + "." + (if (proxy) "proxy" else "login")
        (if (proxy) proxyTokens else loginTokens).add(token)
        return token
    }

    fun isLoginToken(token: String?) = token != null && token in loginTokens

    fun isProxyToken(token: String?) = token != null && token in proxyTokens

    fun revokeProxyToken(token: String?) {
        proxyTokens.remove(token)
    }

    // ----- Pushed payment requests and the app version -----

    /** The pushed payment requests the app withdrew, by push id. */
    val cancelledPaymentRequests = mutableListOf<String>()
    /** The latest app version the backend offers in its heartbeat reply; none while null. */
    var latestAppVersion: String? = null

    // ----- Settings -----

    private fun defaultSettings(): JSONObject {
        val address = JSONObject().put("address1", "1 Main Street").put("city", "Springfield")
            .put("state", "IL").put("zip_code", "62701")
        return JSONObject()
            .put("merchant_settings", JSONObject()
                .put("accept_cash_payments", true).put("tickets_enabled", false)
                .put("timeclock_enabled", false).put("qsr_enabled", false).put("kds_enabled", false)
                .put("paper_signature_enabled", false).put("receipt_always_print", false)
                .put("is_auto_generated_invoice_numbers_enabled", true)
                .put("cash_discount_enabled", false).put("store_forward_enabled", false)
                .put("manual_capture", false).put("push_notifications_enabled", false)
                .put("merchant_name", dbaName).put("street_address", address)
                .put("email_address", username).put("phone_number", "5555550100"))
            .put("user_settings", JSONObject()
                .put("theme", 2).put("pin_enabled", false).put("frictionless_enabled", false)
                .put("is_tip_enabled", false).put("is_signature_required", false)
                .put("combine_tips_signature_enabled", false).put("receipt_options_enabled", true)
                .put("express_view_enabled", false).put("is_geotax_enabled", false).put("tax_rate", "0"))
            .put("two_factor", JSONObject().put("is_ecp", false).put("force_two_factor", false))
            .put("edge_settings", JSONObject().put("is_edge", false))
            .put("funding", JSONObject().put("is_nf", true).put("is_nf_qualified", true))
    }

    /** Merges each section of [patch] into the stored settings, key by key. */
    fun patchSettings(patch: JSONObject) {
        for (name in patch.keys()) {
            val value = patch.get(name)
            // A save names the two-factor section as the delta sync does; the settings call it "two_factor".
            val section = if (name == "two_factor_settings") "two_factor" else name
            val current = settings.optJSONObject(section)
            if (value is JSONObject && current != null) {
                for (key in value.keys()) current.put(key, value.get(key))
            } else if (value is JSONObject) {
                settings.put(section, value)
            }
        }
    }

    // ----- Inventory and customers -----

    fun touch(id: Long) {
        modified[id] = now()
    }

    fun isModifiedSince(id: Long, since: OffsetDateTime?) = since == null || !(modified[id] ?: now()).isBefore(since)

    /** Creates or updates a sales item and its prices from the app's item body. */
    fun saveItem(id: Long?, body: JSONObject): JSONObject {
        val itemId = id ?: nextId()
        val item = items[itemId] ?: JSONObject().put("id", itemId).put("created_date", now().iso())
        for (key in listOf("name", "description", "is_taxable", "is_trackable", "allow_outof_stock",
            "is_favorite", "is_active", "is_gc", "is_fractional", "receipt_message", "option_set_ids")) {
            if (body.has(key)) item.put(key, body.get(key))
        }
        if (body.has("categories")) item.put("categories", body.getJSONArray("categories"))
        if (!item.has("is_active")) item.put("is_active", true)
        val priceIds = JSONArray()
        body.optJSONArray("prices")?.let { list ->
            val kept = mutableSetOf<Long>()
            for (i in 0 until list.length()) {
                val p = list.getJSONObject(i)
                val priceId = p.optLong("id").takeIf { it > 0 && prices.containsKey(it) } ?: nextId()
                val price = JSONObject().put("id", priceId).put("sales_item_id", itemId)
                    .put("name", p.optString("name", "Base Price")).put("price", money(p, "price").m())
                    .put("barcode", p.optString("barcode", "")).put("quantity", p.optString("quantity", "0"))
                    .put("stock_enabled", p.optBoolean("stock_enabled"))
                    .put("low_stock_alert_amount", p.optString("low_stock_alert_amount", "0"))
                prices[priceId] = price
                touch(priceId)
                kept += priceId
                priceIds.put(priceId)
            }
            prices.values.filter { it.getLong("sales_item_id") == itemId && it.getLong("id") !in kept }
                .map { it.getLong("id") }.forEach { delete("price", it, prices) }
        }
        prices.values.firstOrNull { it.getLong("sales_item_id") == itemId }?.let { item.put("price", it.getString("price")) }
        items[itemId] = item
        touch(itemId)
        return JSONObject(item.toString()).put("price_ids", priceIds)
    }

    fun delete(entityName: String, id: Long, from: MutableMap<Long, JSONObject>): Boolean {
        from.remove(id) ?: return false
        deletions += now() to JSONObject().put("entityName", entityName).put("entityId", id)
        if (entityName == "sales_item") {
            prices.values.filter { it.getLong("sales_item_id") == id }.map { it.getLong("id") }
                .forEach { delete("price", it, prices) }
        }
        return true
    }

    fun saveCategory(id: Long?, body: JSONObject): JSONObject {
        val categoryId = id ?: nextId()
        val category = categories[categoryId] ?: JSONObject().put("id", categoryId)
            .put("created_date", now().iso()).put("is_active", true)
        for (key in listOf("name", "color", "is_active")) if (body.has(key)) category.put(key, body.get(key))
        categories[categoryId] = category
        touch(categoryId)
        return category
    }

    fun saveDiscount(id: Long?, body: JSONObject): JSONObject {
        val discountId = id ?: nextId()
        val discount = discounts[discountId] ?: JSONObject().put("id", discountId)
        for (key in listOf("name", "color", "type")) if (body.has(key)) discount.put(key, body.get(key))
        val value = money(body, "value")
        if (body.has("value")) {
            discount.remove("percentage")
            discount.remove("amount")
            discount.put(if (body.optString("type").contains("percent", true)) "percentage" else "amount", value.toPlainString())
        }
        discounts[discountId] = discount
        touch(discountId)
        return discount
    }

    /** Creates a merchant customer from the app's body, or updates the one with [id]. */
    fun saveCustomer(id: Long?, body: JSONObject): JSONObject {
        val customerId = id ?: nextId()
        val customer = customers[customerId] ?: JSONObject().put("id", customerId).put("is_pa_customer", false)
        val names = body.optJSONObject("merchant_customer") ?: body
        for (key in listOf("first_name", "last_name")) if (names.has(key)) customer.put(key, names.get(key))
        if (body.has("phone_number")) customer.put("phone_number", body.get("phone_number"))
        body.optJSONArray("email_addresses")?.let { customer.put("email_addresses", it) }
        if (!customer.has("email_addresses")) customer.put("email_addresses", JSONArray())
        customers[customerId] = customer
        return customer
    }

    fun customerWithCount(customer: JSONObject): JSONObject {
        val id = customer.getLong("id")
        val count = receipts.values.count { it.body.optLong("customer_id") == id }
        return JSONObject(customer.toString()).put("transaction_count", count)
    }

    // ----- Receipts and payments -----

    /** Stores a receipt from the app's receipt body and numbers its line items. */
    fun createReceipt(body: JSONObject): StoredReceipt {
        val id = nextId()
        val given = body.optJSONObject("sales_transaction_receipt")?.optString("invoice_number").orEmpty()
        val invoice = given.takeIf { it.isNotBlank() && it != "null" } ?: id.toString()
        val receipt = StoredReceipt(id, now(), body, invoice)
        setLineItems(receipt, body)
        receipts[id] = receipt
        return receipt
    }

    fun updateReceipt(receipt: StoredReceipt, body: JSONObject) {
        for (key in body.keys()) receipt.body.put(key, body.get(key))
        if (body.has("line_items") || body.has("express_line_items")) setLineItems(receipt, body)
    }

    private fun setLineItems(receipt: StoredReceipt, body: JSONObject) {
        while (receipt.lineItems.length() > 0) receipt.lineItems.remove(0)
        fun add(line: JSONObject, express: Boolean) {
            val quantity = line.opt("quantity")?.toString()?.toDoubleOrNull() ?: 1.0
            val unit = money(line, if (line.has("price_at_time")) "price_at_time" else "price")
            val total = if (line.has("total_amount")) money(line, "total_amount") else unit * BigDecimal(quantity)
            val out = JSONObject().put("id", nextId()).put("quantity", quantity)
                .put("sales_item_name", line.optString("sale_item_name", line.optString("name")))
                .put("unit_price_amount", unit.m()).put("total_amount", total.m())
                .put("is_express_item", express)
            if (line.has("sales_item_id")) out.put("sales_item_id", line.get("sales_item_id"))
            for (key in listOf("price_id", "tax_rate", "tax_amount", "discount_rate", "discount_amount", "price_name")) {
                if (line.has(key)) out.put(key, line.get(key).toString())
            }
            line.optJSONArray("option_members")?.let { out.put("option_members", it) }
            receipt.lineItems.put(out)
            if (!express) takeFromStock(line.optLong("price_id"), quantity)
        }
        body.optJSONArray("line_items")?.let { for (i in 0 until it.length()) add(it.getJSONObject(i), false) }
        body.optJSONArray("express_line_items")?.let { for (i in 0 until it.length()) add(it.getJSONObject(i), true) }
    }

    private fun takeFromStock(priceId: Long, quantity: Double) {
        val price = prices[priceId] ?: return
        if (!price.optBoolean("stock_enabled")) return
        val left = (price.optString("quantity").toBigDecimalOrNull() ?: BigDecimal.ZERO) - BigDecimal(quantity)
        price.put("quantity", left.stripTrailingZeros().toPlainString())
        touch(priceId)
    }

    fun addTxn(txn: Txn): Txn {
        txns[txn.id] = txn
        if (txn.parent == null) txn.receipt.payments += txn
        return txn
    }

    /** The full receipt as the transaction details reply carries it. */
    fun receiptDetails(r: StoredReceipt): JSONObject {
        val cash = JSONArray()
        val cards = JSONArray()
        val preauths = JSONArray()
        for (t in r.payments) {
            val row = JSONObject().put("id", t.id).put("datetime", t.at.iso())
                .put("transaction_source", "standin").putOpt("comment", t.comment)
                .put("refunds", JSONArray().apply { t.refunds.forEach { put(refundRow(it)) } })
            when (t.type) {
                "CASH" -> cash.put(row.put("due_amount", t.amount.m()).put("tendered_amount", t.tendered.m())
                    .put("change_amount", (t.tendered - t.amount).max(BigDecimal.ZERO).m()))
                "CC_SALE", "PREAUTH_COMPLETE" -> cards.put(cardRow(row, t).put("requested_amount", t.amount.m())
                    .put("authorized_amount", t.amount.m()).put("tip_amount", t.tip.m())
                    .putOpt("signature_image_id", t.signatureId).putOpt("void", t.voidTxn?.let { voidRow(it) }))
                "PREAUTH" -> preauths.put(cardRow(row, t).put("amount", t.amount.m()).put("is_card_sale", t.id in cardSalePreauths)
                    .putOpt("void", t.voidTxn?.let { voidRow(it) }))
            }
        }
        return receiptSummary(r).put("cash_sales", cash).put("credit_card_sales", cards)
            .put("payment_preauthorizations", preauths).put("line_items", r.lineItems)
            .put("total_discount_amount", "0.00")
    }

    /** The receipt fields a sale reply and the ticket list carry. */
    fun receiptSummary(r: StoredReceipt): JSONObject = JSONObject().put("id", r.id)
        .put("receipt_date", r.at.iso()).put("sub_total_amount", r.subtotal.m()).put("tax_amount", r.tax.m())
        .put("total_amount", r.total.m()).put("unpaid_amount", r.unpaid.m()).put("invoice_number", r.invoiceNumber)
        .put("is_invoice", r.body.optBoolean("is_invoice")).put("sold_by", "$firstName $lastName")
        .putOpt("order_name", r.body.optJSONObject("sales_transaction_receipt")?.optString("order_name")?.ifEmpty { null })

    private fun cardRow(row: JSONObject, t: Txn) = row.put("auth_code", t.authCode).put("last4", t.last4)
        .put("credit_card_network", t.network).put("credit_card_input_type", t.inputType).put("is_debit", false)

    private fun refundRow(t: Txn) = JSONObject().put("id", t.id).put("datetime", t.at.iso())
        .put("refund_amount", t.amount.m()).put("sub_total_amount", t.subtotal.m()).put("tax_amount", t.tax.m())
        .putOpt("comment", t.comment).putOpt("last4", t.last4).putOpt("auth_code", t.authCode.ifEmpty { null })
        .putOpt("credit_card_refund_network", t.network).putOpt("credit_card_refund_input_type", t.inputType)

    private fun voidRow(t: Txn) = JSONObject().put("id", t.id).put("datetime", t.at.iso())
        .put("sub_total_amount", t.subtotal.m()).put("tax_amount", t.tax.m()).put("tip_amount", t.tip.m())
        .putOpt("comment", t.comment)

    /** Splits a refunded or voided [amount] of [receipt] into subtotal and tax in the receipt's proportion. */
    fun splitTax(receipt: StoredReceipt, amount: BigDecimal): Pair<BigDecimal, BigDecimal> {
        if (receipt.total.signum() == 0) return amount to BigDecimal.ZERO
        val tax = (amount * receipt.tax).divide(receipt.total, 2, RoundingMode.HALF_UP)
        return (amount - tax) to tax
    }

    /** One row of the transaction list. */
    fun txnRow(t: Txn): JSONObject = JSONObject().put("id", t.receipt.id).put("transaction_id", t.id)
        .put("type", t.type).put("amount", (t.amount + t.tip).m()).put("datetime", t.at.iso())
        .put("invoice_number", t.receipt.invoiceNumber).put("invoice", t.receipt.invoiceNumber)
        .put("is_complete", t.type != "PREAUTH" || t.completed != null).put("is_reversal", false)
        .put("tip_allowed", takesTip(t) && t.refunds.isEmpty())
        .put("is_invoice", t.receipt.body.optBoolean("is_invoice")).putOpt("last4", t.last4)
        .putOpt("network", t.network).put("tip_amount", t.tip.m()).put("batch_number", t.batch)
        .putOpt("batch_close_time", closedBatches[t.batch]?.iso())

    // ----- Gift cards: the cards held and the sales charged to them -----

    /** The gift cards the stand-in holds: each card number's balance, given by whoever starts it (tests set them). */
    val giftCards = LinkedHashMap<String, BigDecimal>()
    /** The card each approved gift card sale was charged to, by the sale's id (the sale is a card sale in [txns], network "GC"). */
    val giftCardSales = HashMap<Long, String>()

    // ----- end of gift cards -----

    // ----- Item options and option sets; Citi plans and accounts -----

    /** The item options (modifiers) by id: {id, name}. */
    val options = LinkedHashMap<Long, JSONObject>()
    /** The option sets by id: {id, name, can_select_multiple, members: [{id, option, price}]}. */
    val optionSets = LinkedHashMap<Long, JSONObject>()
    /** The Citi plans the merchant offers, by plan id, as "Title (details)". */
    val citiPlans = linkedMapOf(
        1L to "Regular Revolve (Standard purchase APR applies)",
        2L to "6-Month Deferred Interest (No interest if paid in full within 6 months)",
        3L to "12-Month Deferred Interest (No interest if paid in full within 12 months)",
    )
    /** The Citi card accounts the stand-in holds (none unless given). */
    val citiAccounts = mutableListOf<CitiCardAccount>()

    /** Creates an option, or renames the one with [id]. */
    fun saveOption(id: Long?, name: String): JSONObject {
        val optionId = id ?: nextId()
        val option = JSONObject().put("id", optionId).put("name", name)
        options[optionId] = option
        return option
    }

    /**
     * Creates an option set from the app's body (its "members"), or updates the one with [id] (its
     * "update_members" by member id, "add_members" and "remove_members"); answers the set with the
     * ids of the members added, in the order sent. Members name options this store holds.
     */
    fun saveOptionSet(id: Long?, body: JSONObject): JSONObject {
        val added = listOfNotNull(body.optJSONArray("members"), body.optJSONArray("add_members"))
            .flatMap { list -> (0 until list.length()).map { list.getJSONObject(it) } }
        added.firstOrNull { it.optLong("option") !in options }?.let { throw IllegalArgumentException("Option ${it.opt("option")} not found") }
        val setId = id ?: nextId()
        val set = optionSets[setId] ?: JSONObject().put("id", setId).put("members", JSONArray())
        for (key in listOf("name", "can_select_multiple")) if (body.has(key)) set.put(key, body.get(key))
        val removed = body.optJSONArray("remove_members")?.let { ids -> (0 until ids.length()).map { ids.getLong(it) } }.orEmpty()
        val updates = body.optJSONObject("update_members") ?: JSONObject()
        val members = JSONArray()
        val old = set.getJSONArray("members")
        for (i in 0 until old.length()) {
            val member = old.getJSONObject(i)
            if (member.getLong("id") in removed) continue
            updates.optJSONObject(member.getLong("id").toString())?.let { member.put("price", money(it, "price").m()) }
            members.put(member)
        }
        val memberIds = JSONArray()
        for (member in added) {
            val memberId = nextId()
            members.put(JSONObject().put("id", memberId).put("option", member.getLong("option")).put("price", money(member, "price").m()))
            memberIds.put(memberId)
        }
        set.put("members", members)
        optionSets[setId] = set
        return JSONObject(set.toString()).put("member_ids", memberIds)
    }

    /** The Citi account a card number or bric names, if the stand-in holds it. */
    fun citiAccount(number: String?, bric: String?): CitiCardAccount? = citiAccounts.firstOrNull {
        (!number.isNullOrEmpty() && it.number == number) || (!bric.isNullOrEmpty() && it.bric == bric)
    }

    companion object {
        fun now(): OffsetDateTime = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS)
    }
}

fun OffsetDateTime.iso(): String = format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

/** Two decimals, as the app's Money text. */
fun BigDecimal.m(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()

/** The amount under [key] (text or number); zero when absent or not a number. */
fun money(o: JSONObject?, key: String): BigDecimal =
    o?.opt(key)?.toString()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
