/*
 * Converts merchant settings between a flat JSON object with snake_case keys and
 * MerchantSettingsDataModel, in both directions, through Moshi. Reading matches each key against a
 * fixed list of 87 names, parses its value with one of seven shared per-type adapters, and records
 * which keys were seen in three 32-bit masks. When all 87 keys were seen, the model is built with
 * its ordinary constructor. Otherwise the Kotlin defaults constructor, which takes those masks, is
 * looked up once and cached, so absent keys get the model's own default values. Writing emits the
 * same 87 keys in the same order, each through the same adapter that reads it.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

/**
 * Every nested adapter is fetched from the given Moshi instance once, when this adapter is
 * created, and is then reused for every read and write. The adapters for BigDecimal and
 * StreetAddressDataModel therefore come from whatever that Moshi instance is configured to return
 * for those types.
 */
public class MerchantSettingsDataModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MerchantSettingsDataModel>() {
  /**
   * A name's position in this list is the index that selectName returns in fromJson. That index
   * picks the when-branch and the mask bit to clear: index i clears bit i mod 32 of mask i/32.
   * Adding, removing or reordering a name shifts every later case and bit, the final mask check,
   * and the matching position in the reflective constructor's parameter list. The 87 entries also
   * match, one for one and in order, the names that toJson writes.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ebt_enabled",
      "manual_capture", "manual_capture_time", "is_auto_pax_print_closing_reports",
      "auto_close_print_time", "auto_capture_time",
      "company_logo_for_custom_facing_display_enabled",
      "custom_logo_customer_facing_display_enabled", "allow_pin_debit",
      "accept_cash_payments", "pin_debit_enabled", "citi_pay_enabled", "store_forward_enabled",
      "store_forward_max_amount_per_txn", "store_forward_max_number_of_txns_allowed",
      "tickets_enabled", "timeclock_enabled", "paper_signature_enabled",
      "ignore_avs_failure", "receipt_always_print",
      "is_auto_generated_invoice_numbers_enabled", "cash_discount_enabled",
      "cash_discount_per_transaction_enabled", "cash_discount_floor_amount_enabled",
      "cash_discount_agreement_accepted", "cash_discount_display_cash_price",
      "cash_discount_fixed_amount", "cash_discount_floor_amount",
      "cash_discount_amount_percent", "manager_can_access_invoices",
      "manager_activity_access_enabled", "is_map_enabled", "street_address", "receipt_message",
      "email_address", "phone_number", "fax_number", "merchant_name", "receipt_disclaimer",
      "website", "customer_rating_enabled", "social_media_enabled", "facebook_link",
      "instagram_link", "twitter_link", "yelp_link", "display_sold_by", "display_company_logo",
      "logo", "second_screen_logo", "bcc_email_addresses", "should_bcc", "logo_image_id",
      "customer_facing_logo", "generic_gc_enabled", "gc_pin_clear", "gc_type", "gc_preset_amounts",
      "custom_invoice_numbering_enabled", "invoice_number_required",
      "custom_invoice_restart_batches", "custom_invoice_apply_to_portfolio",
      "custom_invoice_starting_number", "push_notifications_enabled",
      "is_cannabis_enabled", "is_cbd_enabled", "is_sms_enabled",
      "is_pavt_invoice_enabled", "is_customer_copy_receipt_always_print",
      "is_customer_copy_receipt_ask_each_transaction", "lava_enabled",
      "alt_tip_flow_enabled", "loyalty_card_sms_enabled", "cf_logo", "cf_logo_custom",
      "qsr_enabled", "kds_enabled", "kitchen_printer_enabled", "print_ticket_with_price",
      "allow_override_sold_by", "cashier_refund_enabled", "cashier_refund_limit",
      "cashier_void_enabled", "cashier_void_limit", "disable_tax_on_cart",
      "cashier_can_disable_tax_on_cart", "decimal_count_enabled")

  /**
   * One instance serves every Boolean property in both directions, and the third argument names
   * only one of them. Asking for the boxed class gets Moshi's null-accepting Boolean adapter, so a
   * JSON null reads back as null instead of failing.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "ebtEnabled")

  /**
   * Shared by all string properties, including the time fields such as manual_capture_time. Those
   * are kept as raw strings and never parsed into times here.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "manualCloseCaptureTime")

  /**
   * Used for the three Int properties: the two store-and-forward limits and
   * custom_invoice_starting_number. Moshi's int reading rejects a number that has no exact int
   * form, such as 12.5 or 3000000000, and that ends the whole parse with an exception.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "offlineMaxAmountPerTransaction")

  /**
   * Used for the three cash-discount amounts and the two cashier limits. Whether the JSON value
   * may be a number or a string, and how null is handled, depends on the adapter this Moshi
   * instance returns for BigDecimal. Nothing in this class rounds or rescales the value.
   */
  private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "cashDiscountFixedAmount")

  /**
   * The whole street_address sub-object is parsed and written by this nested adapter. The masks in
   * fromJson only record whether the key itself appeared.
   */
  private val streetAddressAdapter: JsonAdapter<StreetAddressDataModel> =
      moshi.adapter(StreetAddressDataModel::class.java, emptySet(), "streetAddress")

  /**
   * A parameterized type is needed because List::class.java alone loses its String element type at
   * runtime. That would make Moshi treat the elements as untyped values.
   */
  private val stringListAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "bccEmailAddresses")

  /**
   * Used for the two numeric ids, logo_image_id and customer_facing_logo. The keys logo and
   * second_screen_logo, by contrast, are strings.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "merchantReceiptLogoId")

  @Volatile
  private var cachedConstructor: Constructor<MerchantSettingsDataModel>? = null

  /**
   * A capacity of 47 is the exact length of the result: 21 characters for the prefix and its
   * opening parenthesis, 25 for the class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("MerchantSettingsDataModel").append(')')
    }

  /**
   * Expects the reader to be positioned at a JSON object and consumes exactly that object.
   * beginObject rejects any other token, including a top-level null, so a nullable read needs
   * nullSafe(). Each key either fills one local or is skipped. The masks then decide which
   * constructor builds the result.
   */
  override fun fromJson(reader: JsonReader): MerchantSettingsDataModel {
    // There is one nullable local per model property, in the same order as options and as the
    // constructor parameters. A local that is still null does not mean its key was absent; only
    // the masks record absence.
    var ebtEnabled: Boolean? = null
    var manualCaptureEnabled: Boolean? = null
    var manualCloseCaptureTime: String? = null
    var autoPaxPrintClosingReportEnabled: Boolean? = null
    var autoClosePrintTime: String? = null
    var autoBatchCloseTime: String? = null
    var secondScreenCompanyLogoEnabled: Boolean? = null
    var secondScreenCustomLogoEnabled: Boolean? = null
    var allowPinDebit: Boolean? = null
    var allowCashPayment: Boolean? = null
    var forcePinDebit: Boolean? = null
    var citiPayEnabled: Boolean? = null
    var storeAndForwardEnabled: Boolean? = null
    var offlineMaxAmountPerTransaction: Int? = null
    var offlineMaxNumberOfTransactionsAllowed: Int? = null
    var ticketsEnabled: Boolean? = null
    var timeClockEnabled: Boolean? = null
    var signAndTipOnPaperEnabled: Boolean? = null
    var ignoreAvsAlertEnabled: Boolean? = null
    var receiptAutoPrintEnabled: Boolean? = null
    var showInvoiceEnabled: Boolean? = null
    var cashDiscountEnabled: Boolean? = null
    var cashDiscountPerTransactionEnabled: Boolean? = null
    var cashDiscountFloorAmountEnabled: Boolean? = null
    var cashDiscountAgreementAccepted: Boolean? = null
    var discountedCashDisplayEnabled: Boolean? = null
    var cashDiscountFixedAmount: BigDecimal? = null
    var cashDiscountFloorAmount: BigDecimal? = null
    var cashDiscountAmountPercent: BigDecimal? = null
    var managerCanCreateInvoiceAndEditInventory: Boolean? = null
    var managerCanAccessReports: Boolean? = null
    var receiptMapEnabled: Boolean? = null
    var streetAddress: StreetAddressDataModel? = null
    var receiptMessage: String? = null
    var receiptEmail: String? = null
    var receiptPhoneNumber: String? = null
    var receiptFaxNumber: String? = null
    var receiptMerchantName: String? = null
    var receiptDisclaimer: String? = null
    var receiptWebsite: String? = null
    var customerRatingEnabled: Boolean? = null
    var displaySocialMedia: Boolean? = null
    var facebookLink: String? = null
    var instagramLink: String? = null
    var twitterLink: String? = null
    var yelpLink: String? = null
    var displaySoldBy: Boolean? = null
    var displayCompanyLogo: Boolean? = null
    var receiptMerchantLogo: String? = null
    var secondScreenCustomLogo: String? = null
    var bccEmailAddresses: List<String>? = null
    var receiptCopyEnabled: Boolean? = null
    var merchantReceiptLogoId: Long? = null
    var secondScreenCustomLogoId: Long? = null
    var giftCardEnabled: Boolean? = null
    var giftCardPinClear: Boolean? = null
    var giftCardType: String? = null
    var giftCardPresetAmounts: String? = null
    var customInvoiceNumberingEnabled: Boolean? = null
    var customInvoiceNumberingRequiredEnabled: Boolean? = null
    var customInvoiceRestartBatches: Boolean? = null
    var customInvoiceApplyToPortfolio: Boolean? = null
    var customInvoiceStartingNumber: Int? = null
    var pushNotificationsEnabled: Boolean? = null
    var isCannabisEnabled: Boolean? = null
    var isCbdEnabled: Boolean? = null
    var isSmsEnabled: Boolean? = null
    var isPavtInvoiceEnabled: Boolean? = null
    var isCustomerCopyReceiptAlwaysPrint: Boolean? = null
    var isCustomerCopyReceiptAskEachTransaction: Boolean? = null
    var isLavaEnabled: Boolean? = null
    var tipBeforeTransaction: Boolean? = null
    var loyaltySmsEnabled: Boolean? = null
    var useMerchantLogoOnCustomerFacingDisplay: Boolean? = null
    var useCustomMerchantLogoOnCustomerFacingDisplay: Boolean? = null
    var qsrEnabled: Boolean? = null
    var kdsEnabled: Boolean? = null
    var kitchenPrinterEnabled: Boolean? = null
    var printTicketTabWithPrice: Boolean? = null
    var allowOverrideSoldBy: Boolean? = null
    var cashierRefundEnabled: Boolean? = null
    var cashierRefundLimit: BigDecimal? = null
    var cashierVoidEnabled: Boolean? = null
    var cashierVoidLimit: BigDecimal? = null
    var taxPerTransactionEnabled: Boolean? = null
    var cashierTaxPerTransactionEnabled: Boolean? = null
    var decimalCountEnabled: Boolean? = null
    // All bits start set, because -1 is 0xffffffff. A set bit means "key not seen, use the
    // default". mask0 covers keys 0 to 31, mask1 covers 32 to 63 and mask2 covers 64 to 86. For
    // example, key 66 (is_sms_enabled) is bit 66 - 64 = 2 of mask2, so reading it clears 0x4.
    var `mask0`: Int = -1
    var `mask1`: Int = -1
    var `mask2`: Int = -1
    reader.beginObject()
    // Keys may arrive in any order. The loop runs until the reader reaches the object's closing
    // brace.
    while (reader.hasNext()) {
      // selectName compares the next key exactly and case-sensitively with options, consumes it on
      // a match and returns its index. When nothing matches it returns -1 and leaves the name
      // unread, which is why the -1 branch must skip the name itself.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, nested arrays or objects included, so an unknown
          // key never throws off the reader's position. If the reader has failOnUnknown set, these
          // skip calls throw instead, and unknown keys abort the parse.
          reader.skipValue()
        }
        // Each case number equals the key's position in options. The case reads one value with the
        // adapter for that property's type, then clears exactly one mask bit.
        0 -> {
          // ebt_enabled
          ebtEnabled = booleanAdapter.fromJson(reader)
          // The bit is cleared whatever value was read, so an explicit JSON null reaches the model
          // as null rather than being replaced by its default. A repeated key simply overwrites
          // the local while its bit stays clear, so the last occurrence wins.
          `mask0` = `mask0` and 0x1.inv()
        }
        1 -> {
          // manual_capture
          manualCaptureEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x2.inv()
        }
        2 -> {
          // manual_capture_time
          manualCloseCaptureTime = stringAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x4.inv()
        }
        3 -> {
          // is_auto_pax_print_closing_reports
          autoPaxPrintClosingReportEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x8.inv()
        }
        4 -> {
          // auto_close_print_time
          autoClosePrintTime = stringAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x10.inv()
        }
        5 -> {
          // auto_capture_time
          autoBatchCloseTime = stringAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x20.inv()
        }
        6 -> {
          // company_logo_for_custom_facing_display_enabled
          secondScreenCompanyLogoEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x40.inv()
        }
        7 -> {
          // custom_logo_customer_facing_display_enabled
          secondScreenCustomLogoEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x80.inv()
        }
        8 -> {
          // allow_pin_debit
          allowPinDebit = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x100.inv()
        }
        9 -> {
          // accept_cash_payments
          allowCashPayment = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x200.inv()
        }
        10 -> {
          // pin_debit_enabled
          forcePinDebit = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x400.inv()
        }
        11 -> {
          // citi_pay_enabled
          citiPayEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x800.inv()
        }
        12 -> {
          // store_forward_enabled
          storeAndForwardEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x1000.inv()
        }
        13 -> {
          // store_forward_max_amount_per_txn
          offlineMaxAmountPerTransaction = intAdapter.fromJson(reader)
          // This amount is read through the Int adapter, not the BigDecimal one used for the
          // cash-discount amounts. A fractional value such as 50.25 therefore fails the parse
          // here.
          `mask0` = `mask0` and 0x2000.inv()
        }
        14 -> {
          // store_forward_max_number_of_txns_allowed
          offlineMaxNumberOfTransactionsAllowed = intAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x4000.inv()
        }
        15 -> {
          // tickets_enabled
          ticketsEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x8000.inv()
        }
        16 -> {
          // timeclock_enabled
          timeClockEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x10000.inv()
        }
        17 -> {
          // paper_signature_enabled
          signAndTipOnPaperEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x20000.inv()
        }
        18 -> {
          // ignore_avs_failure
          ignoreAvsAlertEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x40000.inv()
        }
        19 -> {
          // receipt_always_print
          receiptAutoPrintEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x80000.inv()
        }
        20 -> {
          // is_auto_generated_invoice_numbers_enabled
          showInvoiceEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x100000.inv()
        }
        21 -> {
          // cash_discount_enabled
          cashDiscountEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x200000.inv()
        }
        22 -> {
          // cash_discount_per_transaction_enabled
          cashDiscountPerTransactionEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x400000.inv()
        }
        23 -> {
          // cash_discount_floor_amount_enabled
          cashDiscountFloorAmountEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x800000.inv()
        }
        24 -> {
          // cash_discount_agreement_accepted
          cashDiscountAgreementAccepted = booleanAdapter.fromJson(reader)
          // From bit 24 upward the clearing value is written as a hex literal with .toInt(). A
          // literal above Int.MAX_VALUE is a Long in Kotlin, and toInt keeps its low 32 bits.
          // 0xfeffffff has every bit set except bit 24, which is this key's index.
          `mask0` = `mask0` and 0xfeffffff.toInt()
        }
        25 -> {
          // cash_discount_display_cash_price
          discountedCashDisplayEnabled = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0xfdffffff.toInt()
        }
        26 -> {
          // cash_discount_fixed_amount
          cashDiscountFixedAmount = bigDecimalAdapter.fromJson(reader)
          `mask0` = `mask0` and 0xfbffffff.toInt()
        }
        27 -> {
          // cash_discount_floor_amount
          cashDiscountFloorAmount = bigDecimalAdapter.fromJson(reader)
          `mask0` = `mask0` and 0xf7ffffff.toInt()
        }
        28 -> {
          // cash_discount_amount_percent
          cashDiscountAmountPercent = bigDecimalAdapter.fromJson(reader)
          `mask0` = `mask0` and 0xefffffff.toInt()
        }
        29 -> {
          // manager_can_access_invoices
          managerCanCreateInvoiceAndEditInventory = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0xdfffffff.toInt()
        }
        30 -> {
          // manager_activity_access_enabled
          managerCanAccessReports = booleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0xbfffffff.toInt()
        }
        31 -> {
          // is_map_enabled
          receiptMapEnabled = booleanAdapter.fromJson(reader)
          // 0x7fffffff already fits in an Int, so it needs no conversion; it clears bit 31, the
          // sign bit, for key 31. After the loop, mask0 is 0 only if all 32 of keys 0 to 31
          // appeared.
          `mask0` = `mask0` and 0x7fffffff
        }
        32 -> {
          // street_address
          streetAddress = streetAddressAdapter.fromJson(reader)
          // Key 32 starts mask1 at bit 0; from here on the bit number is the key index minus 32.
          `mask1` = `mask1` and 0x1.inv()
        }
        33 -> {
          // receipt_message
          receiptMessage = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x2.inv()
        }
        34 -> {
          // email_address
          receiptEmail = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x4.inv()
        }
        35 -> {
          // phone_number
          receiptPhoneNumber = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x8.inv()
        }
        36 -> {
          // fax_number
          receiptFaxNumber = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x10.inv()
        }
        37 -> {
          // merchant_name
          receiptMerchantName = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x20.inv()
        }
        38 -> {
          // receipt_disclaimer
          receiptDisclaimer = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x40.inv()
        }
        39 -> {
          // website
          receiptWebsite = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x80.inv()
        }
        40 -> {
          // customer_rating_enabled
          customerRatingEnabled = booleanAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x100.inv()
        }
        41 -> {
          // social_media_enabled
          displaySocialMedia = booleanAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x200.inv()
        }
        42 -> {
          // facebook_link
          facebookLink = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x400.inv()
        }
        43 -> {
          // instagram_link
          instagramLink = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x800.inv()
        }
        44 -> {
          // twitter_link
          twitterLink = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x1000.inv()
        }
        45 -> {
          // yelp_link
          yelpLink = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x2000.inv()
        }
        46 -> {
          // display_sold_by
          displaySoldBy = booleanAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x4000.inv()
        }
        47 -> {
          // display_company_logo
          displayCompanyLogo = booleanAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x8000.inv()
        }
        48 -> {
          // logo
          receiptMerchantLogo = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x10000.inv()
        }
        49 -> {
          // second_screen_logo
          secondScreenCustomLogo = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x20000.inv()
        }
        50 -> {
          // bcc_email_addresses
          bccEmailAddresses = stringListAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x40000.inv()
        }
        51 -> {
          // should_bcc
          receiptCopyEnabled = booleanAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x80000.inv()
        }
        52 -> {
          // logo_image_id
          merchantReceiptLogoId = longAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x100000.inv()
        }
        53 -> {
          // customer_facing_logo
          secondScreenCustomLogoId = longAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x200000.inv()
        }
        54 -> {
          // generic_gc_enabled
          giftCardEnabled = booleanAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x400000.inv()
        }
        55 -> {
          // gc_pin_clear
          giftCardPinClear = booleanAdapter.fromJson(reader)
          `mask1` = `mask1` and 0x800000.inv()
        }
        56 -> {
          // gc_type
          giftCardType = stringAdapter.fromJson(reader)
          // Key 56 is bit 56 - 32 = 24 of mask1. That is why it uses the same 0xfeffffff constant
          // as key 24, applied to mask1 instead of mask0.
          `mask1` = `mask1` and 0xfeffffff.toInt()
        }
        57 -> {
          // gc_preset_amounts
          giftCardPresetAmounts = stringAdapter.fromJson(reader)
          `mask1` = `mask1` and 0xfdffffff.toInt()
        }
        58 -> {
          // custom_invoice_numbering_enabled
          customInvoiceNumberingEnabled = booleanAdapter.fromJson(reader)
          `mask1` = `mask1` and 0xfbffffff.toInt()
        }
        59 -> {
          // invoice_number_required
          customInvoiceNumberingRequiredEnabled = booleanAdapter.fromJson(reader)
          `mask1` = `mask1` and 0xf7ffffff.toInt()
        }
        60 -> {
          // custom_invoice_restart_batches
          customInvoiceRestartBatches = booleanAdapter.fromJson(reader)
          `mask1` = `mask1` and 0xefffffff.toInt()
        }
        61 -> {
          // custom_invoice_apply_to_portfolio
          customInvoiceApplyToPortfolio = booleanAdapter.fromJson(reader)
          `mask1` = `mask1` and 0xdfffffff.toInt()
        }
        62 -> {
          // custom_invoice_starting_number
          customInvoiceStartingNumber = intAdapter.fromJson(reader)
          `mask1` = `mask1` and 0xbfffffff.toInt()
        }
        63 -> {
          // push_notifications_enabled
          pushNotificationsEnabled = booleanAdapter.fromJson(reader)
          // Key 63 clears bit 31 of mask1, the last bit of that mask.
          `mask1` = `mask1` and 0x7fffffff
        }
        64 -> {
          // is_cannabis_enabled
          isCannabisEnabled = booleanAdapter.fromJson(reader)
          // mask2 holds the last 23 keys, 64 to 86, in bits 0 to 22. Bits 23 to 31 belong to no
          // key and are never cleared.
          `mask2` = `mask2` and 0x1.inv()
        }
        65 -> {
          // is_cbd_enabled
          isCbdEnabled = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x2.inv()
        }
        66 -> {
          // is_sms_enabled
          isSmsEnabled = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x4.inv()
        }
        67 -> {
          // is_pavt_invoice_enabled
          isPavtInvoiceEnabled = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x8.inv()
        }
        68 -> {
          // is_customer_copy_receipt_always_print
          isCustomerCopyReceiptAlwaysPrint = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x10.inv()
        }
        69 -> {
          // is_customer_copy_receipt_ask_each_transaction
          isCustomerCopyReceiptAskEachTransaction = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x20.inv()
        }
        70 -> {
          // lava_enabled
          isLavaEnabled = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x40.inv()
        }
        71 -> {
          // alt_tip_flow_enabled
          tipBeforeTransaction = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x80.inv()
        }
        72 -> {
          // loyalty_card_sms_enabled
          loyaltySmsEnabled = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x100.inv()
        }
        73 -> {
          // cf_logo
          useMerchantLogoOnCustomerFacingDisplay = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x200.inv()
        }
        74 -> {
          // cf_logo_custom
          useCustomMerchantLogoOnCustomerFacingDisplay = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x400.inv()
        }
        75 -> {
          // qsr_enabled
          qsrEnabled = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x800.inv()
        }
        76 -> {
          // kds_enabled
          kdsEnabled = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x1000.inv()
        }
        77 -> {
          // kitchen_printer_enabled
          kitchenPrinterEnabled = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x2000.inv()
        }
        78 -> {
          // print_ticket_with_price
          printTicketTabWithPrice = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x4000.inv()
        }
        79 -> {
          // allow_override_sold_by
          allowOverrideSoldBy = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x8000.inv()
        }
        80 -> {
          // cashier_refund_enabled
          cashierRefundEnabled = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x10000.inv()
        }
        81 -> {
          // cashier_refund_limit
          cashierRefundLimit = bigDecimalAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x20000.inv()
        }
        82 -> {
          // cashier_void_enabled
          cashierVoidEnabled = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x40000.inv()
        }
        83 -> {
          // cashier_void_limit
          cashierVoidLimit = bigDecimalAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x80000.inv()
        }
        84 -> {
          // disable_tax_on_cart
          taxPerTransactionEnabled = booleanAdapter.fromJson(reader)
          // The value is stored exactly as read. This adapter never negates or otherwise
          // transforms any field, whatever the key and property names suggest.
          `mask2` = `mask2` and 0x100000.inv()
        }
        85 -> {
          // cashier_can_disable_tax_on_cart
          cashierTaxPerTransactionEnabled = booleanAdapter.fromJson(reader)
          `mask2` = `mask2` and 0x200000.inv()
        }
        86 -> {
          // decimal_count_enabled
          decimalCountEnabled = booleanAdapter.fromJson(reader)
          // Key 86, the last one, is bit 86 - 64 = 22 of mask2, which is 0x400000.
          `mask2` = `mask2` and 0x400000.inv()
        }
      }
    }
    // Consumes the closing brace before returning, so a caller reading an enclosing document
    // resumes just after this object.
    reader.endObject()
    // True only when all 87 keys were present: mask0 and mask1 are fully cleared, and mask2 keeps
    // only its unused bits 23 to 31, which form 0xff800000. Example: if only website (key 39) is
    // missing, mask1 keeps bit 7 (0x80) and the reflective branch runs.
    if (`mask0` == 0 && `mask1` == 0 && `mask2` == 0xff800000.toInt()) {
      // With every key present no default is needed, so the plain constructor is called directly
      // without reflection. Every value, null included, is passed exactly as read, which compiles
      // only because each model parameter is nullable.
      return MerchantSettingsDataModel(
        ebtEnabled = ebtEnabled,
        manualCaptureEnabled = manualCaptureEnabled,
        manualCloseCaptureTime = manualCloseCaptureTime,
        autoPaxPrintClosingReportEnabled = autoPaxPrintClosingReportEnabled,
        autoClosePrintTime = autoClosePrintTime,
        autoBatchCloseTime = autoBatchCloseTime,
        secondScreenCompanyLogoEnabled = secondScreenCompanyLogoEnabled,
        secondScreenCustomLogoEnabled = secondScreenCustomLogoEnabled,
        allowPinDebit = allowPinDebit,
        allowCashPayment = allowCashPayment,
        forcePinDebit = forcePinDebit,
        citiPayEnabled = citiPayEnabled,
        storeAndForwardEnabled = storeAndForwardEnabled,
        offlineMaxAmountPerTransaction = offlineMaxAmountPerTransaction,
        offlineMaxNumberOfTransactionsAllowed = offlineMaxNumberOfTransactionsAllowed,
        ticketsEnabled = ticketsEnabled,
        timeClockEnabled = timeClockEnabled,
        signAndTipOnPaperEnabled = signAndTipOnPaperEnabled,
        ignoreAvsAlertEnabled = ignoreAvsAlertEnabled,
        receiptAutoPrintEnabled = receiptAutoPrintEnabled,
        showInvoiceEnabled = showInvoiceEnabled,
        cashDiscountEnabled = cashDiscountEnabled,
        cashDiscountPerTransactionEnabled = cashDiscountPerTransactionEnabled,
        cashDiscountFloorAmountEnabled = cashDiscountFloorAmountEnabled,
        cashDiscountAgreementAccepted = cashDiscountAgreementAccepted,
        discountedCashDisplayEnabled = discountedCashDisplayEnabled,
        cashDiscountFixedAmount = cashDiscountFixedAmount,
        cashDiscountFloorAmount = cashDiscountFloorAmount,
        cashDiscountAmountPercent = cashDiscountAmountPercent,
        managerCanCreateInvoiceAndEditInventory = managerCanCreateInvoiceAndEditInventory,
        managerCanAccessReports = managerCanAccessReports,
        receiptMapEnabled = receiptMapEnabled,
        streetAddress = streetAddress,
        receiptMessage = receiptMessage,
        receiptEmail = receiptEmail,
        receiptPhoneNumber = receiptPhoneNumber,
        receiptFaxNumber = receiptFaxNumber,
        receiptMerchantName = receiptMerchantName,
        receiptDisclaimer = receiptDisclaimer,
        receiptWebsite = receiptWebsite,
        customerRatingEnabled = customerRatingEnabled,
        displaySocialMedia = displaySocialMedia,
        facebookLink = facebookLink,
        instagramLink = instagramLink,
        twitterLink = twitterLink,
        yelpLink = yelpLink,
        displaySoldBy = displaySoldBy,
        displayCompanyLogo = displayCompanyLogo,
        receiptMerchantLogo = receiptMerchantLogo,
        secondScreenCustomLogo = secondScreenCustomLogo,
        bccEmailAddresses = bccEmailAddresses,
        receiptCopyEnabled = receiptCopyEnabled,
        merchantReceiptLogoId = merchantReceiptLogoId,
        secondScreenCustomLogoId = secondScreenCustomLogoId,
        giftCardEnabled = giftCardEnabled,
        giftCardPinClear = giftCardPinClear,
        giftCardType = giftCardType,
        giftCardPresetAmounts = giftCardPresetAmounts,
        customInvoiceNumberingEnabled = customInvoiceNumberingEnabled,
        customInvoiceNumberingRequiredEnabled = customInvoiceNumberingRequiredEnabled,
        customInvoiceRestartBatches = customInvoiceRestartBatches,
        customInvoiceApplyToPortfolio = customInvoiceApplyToPortfolio,
        customInvoiceStartingNumber = customInvoiceStartingNumber,
        pushNotificationsEnabled = pushNotificationsEnabled,
        isCannabisEnabled = isCannabisEnabled,
        isCbdEnabled = isCbdEnabled,
        isSmsEnabled = isSmsEnabled,
        isPavtInvoiceEnabled = isPavtInvoiceEnabled,
        isCustomerCopyReceiptAlwaysPrint = isCustomerCopyReceiptAlwaysPrint,
        isCustomerCopyReceiptAskEachTransaction = isCustomerCopyReceiptAskEachTransaction,
        isLavaEnabled = isLavaEnabled,
        tipBeforeTransaction = tipBeforeTransaction,
        loyaltySmsEnabled = loyaltySmsEnabled,
        useMerchantLogoOnCustomerFacingDisplay = useMerchantLogoOnCustomerFacingDisplay,
        useCustomMerchantLogoOnCustomerFacingDisplay = useCustomMerchantLogoOnCustomerFacingDisplay,
        qsrEnabled = qsrEnabled,
        kdsEnabled = kdsEnabled,
        kitchenPrinterEnabled = kitchenPrinterEnabled,
        printTicketTabWithPrice = printTicketTabWithPrice,
        allowOverrideSoldBy = allowOverrideSoldBy,
        cashierRefundEnabled = cashierRefundEnabled,
        cashierRefundLimit = cashierRefundLimit,
        cashierVoidEnabled = cashierVoidEnabled,
        cashierVoidLimit = cashierVoidLimit,
        taxPerTransactionEnabled = taxPerTransactionEnabled,
        cashierTaxPerTransactionEnabled = cashierTaxPerTransactionEnabled,
        decimalCountEnabled = decimalCountEnabled
      )
    } else {
      // At least one key was missing, so those parameters must take the model's declared defaults.
      // That is only possible through Kotlin's defaults constructor, which takes all parameters,
      // then one Int mask per 32 parameters, then a marker.
      @Suppress("UNCHECKED_CAST")
      var localConstructor: Constructor<MerchantSettingsDataModel>? = cachedConstructor
      // On a cache miss the constructor is looked up reflectively. After that, every later partial
      // read reuses the cached reference.
      if (localConstructor == null) {
        // These types must match the model's constructor exactly and in order: 87 property types,
        // then three primitive ints for the masks, then the marker class. The Int properties use
        // boxed classes, while the masks use the primitive int type. List is passed raw because
        // generic arguments are erased at runtime. A mismatch throws NoSuchMethodException here,
        // but only on the first input that lacks a key.
        localConstructor = MerchantSettingsDataModel::class.java.getDeclaredConstructor(
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
            Boolean::class.javaObjectType, String::class.java, String::class.java,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, BigDecimal::class.java, BigDecimal::class.java,
            BigDecimal::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, StreetAddressDataModel::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java,
            String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            String::class.java, String::class.java, List::class.java, Boolean::class.javaObjectType,
            Long::class.javaObjectType, Long::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, String::class.java, String::class.java,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, BigDecimal::class.java,
            Boolean::class.javaObjectType, BigDecimal::class.java, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        // The constructor is stored only after a successful lookup, so a failed lookup leaves the
        // cache empty and is retried on the next partial read.
        this.cachedConstructor = localConstructor
      }
      // Arguments follow the same order as the types above. For each set mask bit the constructor
      // ignores the value passed, which is null for a missing key, and uses that parameter's
      // default. The final null fills the marker slot. Any exception from the model's own
      // initialization arrives wrapped in InvocationTargetException.
      return localConstructor.newInstance(
          ebtEnabled,
          manualCaptureEnabled,
          manualCloseCaptureTime,
          autoPaxPrintClosingReportEnabled,
          autoClosePrintTime,
          autoBatchCloseTime,
          secondScreenCompanyLogoEnabled,
          secondScreenCustomLogoEnabled,
          allowPinDebit,
          allowCashPayment,
          forcePinDebit,
          citiPayEnabled,
          storeAndForwardEnabled,
          offlineMaxAmountPerTransaction,
          offlineMaxNumberOfTransactionsAllowed,
          ticketsEnabled,
          timeClockEnabled,
          signAndTipOnPaperEnabled,
          ignoreAvsAlertEnabled,
          receiptAutoPrintEnabled,
          showInvoiceEnabled,
          cashDiscountEnabled,
          cashDiscountPerTransactionEnabled,
          cashDiscountFloorAmountEnabled,
          cashDiscountAgreementAccepted,
          discountedCashDisplayEnabled,
          cashDiscountFixedAmount,
          cashDiscountFloorAmount,
          cashDiscountAmountPercent,
          managerCanCreateInvoiceAndEditInventory,
          managerCanAccessReports,
          receiptMapEnabled,
          streetAddress,
          receiptMessage,
          receiptEmail,
          receiptPhoneNumber,
          receiptFaxNumber,
          receiptMerchantName,
          receiptDisclaimer,
          receiptWebsite,
          customerRatingEnabled,
          displaySocialMedia,
          facebookLink,
          instagramLink,
          twitterLink,
          yelpLink,
          displaySoldBy,
          displayCompanyLogo,
          receiptMerchantLogo,
          secondScreenCustomLogo,
          bccEmailAddresses,
          receiptCopyEnabled,
          merchantReceiptLogoId,
          secondScreenCustomLogoId,
          giftCardEnabled,
          giftCardPinClear,
          giftCardType,
          giftCardPresetAmounts,
          customInvoiceNumberingEnabled,
          customInvoiceNumberingRequiredEnabled,
          customInvoiceRestartBatches,
          customInvoiceApplyToPortfolio,
          customInvoiceStartingNumber,
          pushNotificationsEnabled,
          isCannabisEnabled,
          isCbdEnabled,
          isSmsEnabled,
          isPavtInvoiceEnabled,
          isCustomerCopyReceiptAlwaysPrint,
          isCustomerCopyReceiptAskEachTransaction,
          isLavaEnabled,
          tipBeforeTransaction,
          loyaltySmsEnabled,
          useMerchantLogoOnCustomerFacingDisplay,
          useCustomMerchantLogoOnCustomerFacingDisplay,
          qsrEnabled,
          kdsEnabled,
          kitchenPrinterEnabled,
          printTicketTabWithPrice,
          allowOverrideSoldBy,
          cashierRefundEnabled,
          cashierRefundLimit,
          cashierVoidEnabled,
          cashierVoidLimit,
          taxPerTransactionEnabled,
          cashierTaxPerTransactionEnabled,
          decimalCountEnabled,
          `mask0`,
          `mask1`,
          `mask2`,
          null
      )
    }
  }

  /**
   * Writes one JSON object holding all 87 properties. It is the mirror of fromJson, using the same
   * key names and the same per-type adapters.
   */
  override fun toJson(writer: JsonWriter, value_: MerchantSettingsDataModel?) {
    // A null settings object is rejected. A caller that wants to write JSON null must use
    // nullSafe(), which handles null before this method is ever reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as options. Reading does not depend on key order, so the
    // order only keeps the output stable.
    writer.beginObject()
    writer.name("ebt_enabled")
    // Each property is written as a name followed by its adapter, even when the value is null. On
    // Moshi's writers, a null after a name drops both name and value unless serializeNulls is on.
    // Reading that output back then finds the key missing and applies the model's default, which
    // need not be null.
    booleanAdapter.toJson(writer, value_.ebtEnabled)
    writer.name("manual_capture")
    booleanAdapter.toJson(writer, value_.manualCaptureEnabled)
    writer.name("manual_capture_time")
    stringAdapter.toJson(writer, value_.manualCloseCaptureTime)
    writer.name("is_auto_pax_print_closing_reports")
    booleanAdapter.toJson(writer, value_.autoPaxPrintClosingReportEnabled)
    writer.name("auto_close_print_time")
    stringAdapter.toJson(writer, value_.autoClosePrintTime)
    writer.name("auto_capture_time")
    stringAdapter.toJson(writer, value_.autoBatchCloseTime)
    writer.name("company_logo_for_custom_facing_display_enabled")
    booleanAdapter.toJson(writer, value_.secondScreenCompanyLogoEnabled)
    writer.name("custom_logo_customer_facing_display_enabled")
    booleanAdapter.toJson(writer, value_.secondScreenCustomLogoEnabled)
    writer.name("allow_pin_debit")
    booleanAdapter.toJson(writer, value_.allowPinDebit)
    writer.name("accept_cash_payments")
    booleanAdapter.toJson(writer, value_.allowCashPayment)
    writer.name("pin_debit_enabled")
    booleanAdapter.toJson(writer, value_.forcePinDebit)
    writer.name("citi_pay_enabled")
    booleanAdapter.toJson(writer, value_.citiPayEnabled)
    writer.name("store_forward_enabled")
    booleanAdapter.toJson(writer, value_.storeAndForwardEnabled)
    writer.name("store_forward_max_amount_per_txn")
    intAdapter.toJson(writer, value_.offlineMaxAmountPerTransaction)
    writer.name("store_forward_max_number_of_txns_allowed")
    intAdapter.toJson(writer, value_.offlineMaxNumberOfTransactionsAllowed)
    writer.name("tickets_enabled")
    booleanAdapter.toJson(writer, value_.ticketsEnabled)
    writer.name("timeclock_enabled")
    booleanAdapter.toJson(writer, value_.timeClockEnabled)
    writer.name("paper_signature_enabled")
    booleanAdapter.toJson(writer, value_.signAndTipOnPaperEnabled)
    writer.name("ignore_avs_failure")
    booleanAdapter.toJson(writer, value_.ignoreAvsAlertEnabled)
    writer.name("receipt_always_print")
    booleanAdapter.toJson(writer, value_.receiptAutoPrintEnabled)
    writer.name("is_auto_generated_invoice_numbers_enabled")
    booleanAdapter.toJson(writer, value_.showInvoiceEnabled)
    writer.name("cash_discount_enabled")
    booleanAdapter.toJson(writer, value_.cashDiscountEnabled)
    writer.name("cash_discount_per_transaction_enabled")
    booleanAdapter.toJson(writer, value_.cashDiscountPerTransactionEnabled)
    writer.name("cash_discount_floor_amount_enabled")
    booleanAdapter.toJson(writer, value_.cashDiscountFloorAmountEnabled)
    writer.name("cash_discount_agreement_accepted")
    booleanAdapter.toJson(writer, value_.cashDiscountAgreementAccepted)
    writer.name("cash_discount_display_cash_price")
    booleanAdapter.toJson(writer, value_.discountedCashDisplayEnabled)
    writer.name("cash_discount_fixed_amount")
    bigDecimalAdapter.toJson(writer, value_.cashDiscountFixedAmount)
    writer.name("cash_discount_floor_amount")
    bigDecimalAdapter.toJson(writer, value_.cashDiscountFloorAmount)
    writer.name("cash_discount_amount_percent")
    bigDecimalAdapter.toJson(writer, value_.cashDiscountAmountPercent)
    writer.name("manager_can_access_invoices")
    booleanAdapter.toJson(writer, value_.managerCanCreateInvoiceAndEditInventory)
    writer.name("manager_activity_access_enabled")
    booleanAdapter.toJson(writer, value_.managerCanAccessReports)
    writer.name("is_map_enabled")
    booleanAdapter.toJson(writer, value_.receiptMapEnabled)
    writer.name("street_address")
    // The nested adapter writes the address as a full sub-object under the same key the reader
    // expects, and fromJson hands that object back to the same adapter.
    streetAddressAdapter.toJson(writer, value_.streetAddress)
    writer.name("receipt_message")
    stringAdapter.toJson(writer, value_.receiptMessage)
    writer.name("email_address")
    stringAdapter.toJson(writer, value_.receiptEmail)
    writer.name("phone_number")
    stringAdapter.toJson(writer, value_.receiptPhoneNumber)
    writer.name("fax_number")
    stringAdapter.toJson(writer, value_.receiptFaxNumber)
    writer.name("merchant_name")
    stringAdapter.toJson(writer, value_.receiptMerchantName)
    writer.name("receipt_disclaimer")
    stringAdapter.toJson(writer, value_.receiptDisclaimer)
    writer.name("website")
    stringAdapter.toJson(writer, value_.receiptWebsite)
    writer.name("customer_rating_enabled")
    booleanAdapter.toJson(writer, value_.customerRatingEnabled)
    writer.name("social_media_enabled")
    booleanAdapter.toJson(writer, value_.displaySocialMedia)
    writer.name("facebook_link")
    stringAdapter.toJson(writer, value_.facebookLink)
    writer.name("instagram_link")
    stringAdapter.toJson(writer, value_.instagramLink)
    writer.name("twitter_link")
    stringAdapter.toJson(writer, value_.twitterLink)
    writer.name("yelp_link")
    stringAdapter.toJson(writer, value_.yelpLink)
    writer.name("display_sold_by")
    booleanAdapter.toJson(writer, value_.displaySoldBy)
    writer.name("display_company_logo")
    booleanAdapter.toJson(writer, value_.displayCompanyLogo)
    writer.name("logo")
    stringAdapter.toJson(writer, value_.receiptMerchantLogo)
    writer.name("second_screen_logo")
    stringAdapter.toJson(writer, value_.secondScreenCustomLogo)
    writer.name("bcc_email_addresses")
    // The list is written as a JSON array of strings by Moshi's collection adapter. Element order
    // is preserved, so reading it back yields the same order.
    stringListAdapter.toJson(writer, value_.bccEmailAddresses)
    writer.name("should_bcc")
    booleanAdapter.toJson(writer, value_.receiptCopyEnabled)
    writer.name("logo_image_id")
    // Both ids are written through the Long adapter as JSON numbers, the form fromJson reads for
    // logo_image_id and customer_facing_logo.
    longAdapter.toJson(writer, value_.merchantReceiptLogoId)
    writer.name("customer_facing_logo")
    longAdapter.toJson(writer, value_.secondScreenCustomLogoId)
    writer.name("generic_gc_enabled")
    booleanAdapter.toJson(writer, value_.giftCardEnabled)
    writer.name("gc_pin_clear")
    booleanAdapter.toJson(writer, value_.giftCardPinClear)
    writer.name("gc_type")
    stringAdapter.toJson(writer, value_.giftCardType)
    writer.name("gc_preset_amounts")
    stringAdapter.toJson(writer, value_.giftCardPresetAmounts)
    writer.name("custom_invoice_numbering_enabled")
    booleanAdapter.toJson(writer, value_.customInvoiceNumberingEnabled)
    writer.name("invoice_number_required")
    booleanAdapter.toJson(writer, value_.customInvoiceNumberingRequiredEnabled)
    writer.name("custom_invoice_restart_batches")
    booleanAdapter.toJson(writer, value_.customInvoiceRestartBatches)
    writer.name("custom_invoice_apply_to_portfolio")
    booleanAdapter.toJson(writer, value_.customInvoiceApplyToPortfolio)
    writer.name("custom_invoice_starting_number")
    intAdapter.toJson(writer, value_.customInvoiceStartingNumber)
    writer.name("push_notifications_enabled")
    booleanAdapter.toJson(writer, value_.pushNotificationsEnabled)
    writer.name("is_cannabis_enabled")
    booleanAdapter.toJson(writer, value_.isCannabisEnabled)
    writer.name("is_cbd_enabled")
    booleanAdapter.toJson(writer, value_.isCbdEnabled)
    writer.name("is_sms_enabled")
    booleanAdapter.toJson(writer, value_.isSmsEnabled)
    writer.name("is_pavt_invoice_enabled")
    booleanAdapter.toJson(writer, value_.isPavtInvoiceEnabled)
    writer.name("is_customer_copy_receipt_always_print")
    booleanAdapter.toJson(writer, value_.isCustomerCopyReceiptAlwaysPrint)
    writer.name("is_customer_copy_receipt_ask_each_transaction")
    booleanAdapter.toJson(writer, value_.isCustomerCopyReceiptAskEachTransaction)
    writer.name("lava_enabled")
    booleanAdapter.toJson(writer, value_.isLavaEnabled)
    writer.name("alt_tip_flow_enabled")
    booleanAdapter.toJson(writer, value_.tipBeforeTransaction)
    writer.name("loyalty_card_sms_enabled")
    booleanAdapter.toJson(writer, value_.loyaltySmsEnabled)
    writer.name("cf_logo")
    booleanAdapter.toJson(writer, value_.useMerchantLogoOnCustomerFacingDisplay)
    writer.name("cf_logo_custom")
    booleanAdapter.toJson(writer, value_.useCustomMerchantLogoOnCustomerFacingDisplay)
    writer.name("qsr_enabled")
    booleanAdapter.toJson(writer, value_.qsrEnabled)
    writer.name("kds_enabled")
    booleanAdapter.toJson(writer, value_.kdsEnabled)
    writer.name("kitchen_printer_enabled")
    booleanAdapter.toJson(writer, value_.kitchenPrinterEnabled)
    writer.name("print_ticket_with_price")
    booleanAdapter.toJson(writer, value_.printTicketTabWithPrice)
    writer.name("allow_override_sold_by")
    booleanAdapter.toJson(writer, value_.allowOverrideSoldBy)
    writer.name("cashier_refund_enabled")
    booleanAdapter.toJson(writer, value_.cashierRefundEnabled)
    writer.name("cashier_refund_limit")
    bigDecimalAdapter.toJson(writer, value_.cashierRefundLimit)
    writer.name("cashier_void_enabled")
    booleanAdapter.toJson(writer, value_.cashierVoidEnabled)
    writer.name("cashier_void_limit")
    bigDecimalAdapter.toJson(writer, value_.cashierVoidLimit)
    writer.name("disable_tax_on_cart")
    booleanAdapter.toJson(writer, value_.taxPerTransactionEnabled)
    writer.name("cashier_can_disable_tax_on_cart")
    booleanAdapter.toJson(writer, value_.cashierTaxPerTransactionEnabled)
    writer.name("decimal_count_enabled")
    booleanAdapter.toJson(writer, value_.decimalCountEnabled)
    // Closes the object opened by beginObject. Leaving it out would leave the writer inside the
    // object, and the document would be incomplete.
    writer.endObject()
  }
}
