/*
 * Converts a gift-card transaction response between JSON and TransactionResponseDataModel with
 * Moshi, mapping snake_case keys onto model properties. fromJson matches each key against a fixed
 * option list, decodes its value with one of a few shared per-type adapters and builds the model
 * once the object closes. debit, partialAuth, responseCode and statusMessage are required and fail
 * both on explicit null and on absence; every other field may stay null. toJson writes the same
 * keys in the same order back out through the same adapters.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

/**
 * Every delegate adapter is looked up from the given Moshi once, at construction, and reused for
 * each call.
 */
class TransactionResponseDataModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TransactionResponseDataModel>() {
  /**
   * A key's position here is the index selectName returns, so the when branches in fromJson depend
   * on this exact order; inserting or reordering a name shifts every later branch onto the wrong
   * field.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("account_nbr", "amount_approved",
      "approved_amount", "amount_requested", "total_authorized", "auth_code", "available_balance",
      "credit_card_network", "currency_code", "gc_id", "gift_card_reference_id", "gift_card_type",
      "is_debit", "is_gift_card", "is_partial_auth", "last4", "merchant_number",
      "processor_response_id", "response", "response_code", "status_code", "status_message",
      "terminal_id", "tip_amount", "application_id", "application_label", "cryptogram", "atc",
      "tsi", "tvr", "emv_data")

  /**
   * The final argument only labels the adapter in error messages, so this one adapter also serves
   * every other plain string field despite naming accountNumber.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accountNumber")

  /**
   * Moshi's built-in adapters don't cover BigDecimal, so the Moshi passed in must already have one
   * registered or this lookup fails when the class is constructed.
   */
  private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "amountApproved")

  /**
   * javaObjectType asks for the boxed Long, so both giftCardId and processorResponseId can be read
   * as null.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "giftCardId")

  /**
   * Boolean::class.java is the primitive boolean type, used for the two flags that must be
   * present.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "debit")

  /**
   * Boxed Boolean type, used only for is_gift_card, which may be null or absent.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "giftCard")

  /**
   * A second String adapter used for the two required string fields, response_code and
   * status_message.
   */
  private val responseCodeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "responseCode")

  /**
   * Only a label for logs and debugging; it plays no part in reading or writing.
   */
  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("TransactionResponseDataModel").append(')') }

  override fun fromJson(reader: JsonReader): TransactionResponseDataModel {
    reader.beginObject()
    // Each local starts null so that, after the loop, null means the key never appeared; a
    // repeated key simply overwrites the earlier value.
    var accountNumber: String? = null
    var amountApproved: BigDecimal? = null
    var amountApprovedV2: BigDecimal? = null
    var amountRequested: BigDecimal? = null
    var totalAuthorized: BigDecimal? = null
    var authCode: String? = null
    var availableBalance: BigDecimal? = null
    var creditCardNetwork: String? = null
    var currencyCode: String? = null
    var giftCardId: Long? = null
    var giftCardReferenceId: String? = null
    var giftCardType: String? = null
    var is_debit: Boolean? = null
    var giftCard: Boolean? = null
    var partialAuth: Boolean? = null
    var last4: String? = null
    var merchantNumber: String? = null
    var processorResponseId: Long? = null
    var response: String? = null
    var responseCode: String? = null
    var statusCode: String? = null
    var statusMessage: String? = null
    var terminalId: String? = null
    var tipAmount: BigDecimal? = null
    var applicationId: String? = null
    var applicationLabel: String? = null
    var cryptogram: String? = null
    var atc: String? = null
    var tsi: String? = null
    var tvr: String? = null
    var emvData: String? = null
    // Reads keys one at a time until the object ends, so key order in the input does not matter.
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a name not in the list.
      when (reader.selectName(this.options)) {
        0 -> accountNumber = this.stringAdapter.fromJson(reader)
        1 -> amountApproved = this.bigDecimalAdapter.fromJson(reader)
        2 -> amountApprovedV2 = this.bigDecimalAdapter.fromJson(reader)
        3 -> amountRequested = this.bigDecimalAdapter.fromJson(reader)
        4 -> totalAuthorized = this.bigDecimalAdapter.fromJson(reader)
        5 -> authCode = this.stringAdapter.fromJson(reader)
        6 -> availableBalance = this.bigDecimalAdapter.fromJson(reader)
        7 -> creditCardNetwork = this.stringAdapter.fromJson(reader)
        8 -> currencyCode = this.stringAdapter.fromJson(reader)
        9 -> giftCardId = this.longAdapter.fromJson(reader)
        10 -> giftCardReferenceId = this.stringAdapter.fromJson(reader)
        11 -> giftCardType = this.stringAdapter.fromJson(reader)
        // An explicit null for a required flag is rejected here, naming both the property and the
        // JSON key in the error.
        12 -> is_debit = this.booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("debit", "is_debit", reader)
        // Unlike the other flags, is_gift_card keeps a null value and is allowed to be missing.
        13 -> giftCard = this.nullableBooleanAdapter.fromJson(reader)

        14 -> partialAuth = this.booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("partialAuth", "is_partial_auth", reader)

        15 -> last4 = this.stringAdapter.fromJson(reader)
        16 -> merchantNumber = this.stringAdapter.fromJson(reader)
        17 -> processorResponseId = this.longAdapter.fromJson(reader)
        18 -> response = this.stringAdapter.fromJson(reader)
        // Required string: a JSON null stops parsing here rather than being stored.
        19 -> responseCode = this.responseCodeAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("responseCode", "response_code", reader)

        20 -> statusCode = this.stringAdapter.fromJson(reader)
        // status_message is read through the required-string adapter and rejected on null like
        // response_code.
        21 -> statusMessage = this.responseCodeAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("statusMessage", "status_message", reader)

        22 -> terminalId = this.stringAdapter.fromJson(reader)
        23 -> tipAmount = this.bigDecimalAdapter.fromJson(reader)
        24 -> applicationId = this.stringAdapter.fromJson(reader)
        25 -> applicationLabel = this.stringAdapter.fromJson(reader)
        26 -> cryptogram = this.stringAdapter.fromJson(reader)
        27 -> atc = this.stringAdapter.fromJson(reader)
        28 -> tsi = this.stringAdapter.fromJson(reader)
        29 -> tvr = this.stringAdapter.fromJson(reader)
        30 -> emvData = this.stringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Must run before the model is built so the reader is positioned after the closing brace for
    // the caller.
    reader.endObject()
    // Required fields that never appeared fail here with missingProperty; for example
    // {"is_debit":true,"is_partial_auth":false,"response_code":"A","status_message":"OK"} is the
    // smallest accepted object and yields a model with all other fields null.
    return TransactionResponseDataModel(
        accountNumber = accountNumber,
        amountApproved = amountApproved,
        amountApprovedV2 = amountApprovedV2,
        amountRequested = amountRequested,
        totalAuthorized = totalAuthorized,
        authCode = authCode,
        availableBalance = availableBalance,
        creditCardNetwork = creditCardNetwork,
        currencyCode = currencyCode,
        giftCardId = giftCardId,
        giftCardReferenceId = giftCardReferenceId,
        giftCardType = giftCardType,
        debit = is_debit ?: throw Util.missingProperty("debit", "is_debit", reader),
        giftCard = giftCard,
        partialAuth = partialAuth ?: throw Util.missingProperty("partialAuth", "is_partial_auth",
            reader),
        last4 = last4,
        merchantNumber = merchantNumber,
        processorResponseId = processorResponseId,
        response = response,
        responseCode = responseCode ?: throw Util.missingProperty("responseCode", "response_code",
            reader),
        statusCode = statusCode,
        statusMessage = statusMessage ?: throw Util.missingProperty("statusMessage", "status_message",
            reader),
        terminalId = terminalId,
        tipAmount = tipAmount,
        applicationId = applicationId,
        applicationLabel = applicationLabel,
        cryptogram = cryptogram,
        applicationTransactionCounter = atc,
        transactionStatusInfo = tsi,
        terminalVerificationResults = tvr,
        evmData = emvData)
  }

  /**
   * A null model is refused outright; callers that need to write null must use a nullSafe wrapper
   * of this adapter.
   */
  override fun toJson(writer: JsonWriter, value_: TransactionResponseDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All thirty-one keys are written on every call, in the order of options; whether a null value
    // actually appears in the output is decided by the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("account_nbr")
    this.stringAdapter.toJson(writer, value_.accountNumber)
    writer.name("amount_approved")
    this.bigDecimalAdapter.toJson(writer, value_.amountApproved)
    writer.name("approved_amount")
    this.bigDecimalAdapter.toJson(writer, value_.amountApprovedV2)
    writer.name("amount_requested")
    this.bigDecimalAdapter.toJson(writer, value_.amountRequested)
    writer.name("total_authorized")
    this.bigDecimalAdapter.toJson(writer, value_.totalAuthorized)
    writer.name("auth_code")
    this.stringAdapter.toJson(writer, value_.authCode)
    writer.name("available_balance")
    this.bigDecimalAdapter.toJson(writer, value_.availableBalance)
    writer.name("credit_card_network")
    this.stringAdapter.toJson(writer, value_.creditCardNetwork)
    writer.name("currency_code")
    this.stringAdapter.toJson(writer, value_.currencyCode)
    writer.name("gc_id")
    this.longAdapter.toJson(writer, value_.giftCardId)
    writer.name("gift_card_reference_id")
    this.stringAdapter.toJson(writer, value_.giftCardReferenceId)
    writer.name("gift_card_type")
    this.stringAdapter.toJson(writer, value_.giftCardType)
    // debit and partialAuth are non-null on the model, so these two always write a boolean value.
    writer.name("is_debit")
    this.booleanAdapter.toJson(writer, value_.debit)
    writer.name("is_gift_card")
    this.nullableBooleanAdapter.toJson(writer, value_.giftCard)
    writer.name("is_partial_auth")
    this.booleanAdapter.toJson(writer, value_.partialAuth)
    writer.name("last4")
    this.stringAdapter.toJson(writer, value_.last4)
    writer.name("merchant_number")
    this.stringAdapter.toJson(writer, value_.merchantNumber)
    writer.name("processor_response_id")
    this.longAdapter.toJson(writer, value_.processorResponseId)
    writer.name("response")
    this.stringAdapter.toJson(writer, value_.response)
    writer.name("response_code")
    this.responseCodeAdapter.toJson(writer, value_.responseCode)
    writer.name("status_code")
    this.stringAdapter.toJson(writer, value_.statusCode)
    // Written with the same adapter used to read it, keeping status_message symmetric with
    // fromJson.
    writer.name("status_message")
    this.responseCodeAdapter.toJson(writer, value_.statusMessage)
    writer.name("terminal_id")
    this.stringAdapter.toJson(writer, value_.terminalId)
    writer.name("tip_amount")
    this.bigDecimalAdapter.toJson(writer, value_.tipAmount)
    writer.name("application_id")
    this.stringAdapter.toJson(writer, value_.applicationId)
    writer.name("application_label")
    this.stringAdapter.toJson(writer, value_.applicationLabel)
    writer.name("cryptogram")
    this.stringAdapter.toJson(writer, value_.cryptogram)
    writer.name("atc")
    this.stringAdapter.toJson(writer, value_.applicationTransactionCounter)
    writer.name("tsi")
    this.stringAdapter.toJson(writer, value_.transactionStatusInfo)
    writer.name("tvr")
    this.stringAdapter.toJson(writer, value_.terminalVerificationResults)
    writer.name("emv_data")
    // The model property is spelled evmData while the key is emv_data; both sides of the mapping
    // must be renamed together.
    this.stringAdapter.toJson(writer, value_.evmData)
    writer.endObject()
  }
}
