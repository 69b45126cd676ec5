/*
 * Turns a CardDetectRequest plus an amount string into a POSLink InputAccount request for reading
 * a card. The amount is cleaned by clearNonNumericCharacters and falls back to defaultAmount when
 * it is empty or equals zeroAmount. Entry flags, EDC type, kernel selection and key slot come from
 * the receiver, while fallback swipe, transaction type, tag list, timeout, currency, track and
 * encryption settings are fixed.
 */
package com.jalrorex.reader.pax.poslinkseries.util

import com.jalrorex.domain.util.clearNonNumericCharacters
import com.jalrorex.reader.model.CardDetectRequest
import com.pax.poslink.fullIntegration.InputAccount

fun CardDetectRequest.toPosLinkRequest(amount: String?): InputAccount.InputAccountRequest {
    val inputRequest = InputAccount.InputAccountRequest()
    var tempAmount = clearNonNumericCharacters(amount)

    if (tempAmount.isEmpty() || tempAmount == zeroAmount) {
        tempAmount = defaultAmount
    }

    inputRequest.amount = tempAmount
    inputRequest.contactEMVEntryFlag = contactEMVFlag
    inputRequest.contactlessEntryFlag = contactlessFlag
    inputRequest.magneticSwipeEntryFlag = magneticFlag
    inputRequest.fallbackSwipeEntryFlag = "1"
    // This when is used as an expression, so it must cover every EDCType, and a new enum value
    // fails to compile until it is mapped here.
    inputRequest.edcType = when (requestEdcType) {
        CardDetectRequest.EDCType.Debit -> "DEBIT"
        CardDetectRequest.EDCType.Credit -> "CREDIT"
        CardDetectRequest.EDCType.Ebt -> "EBT"
    }
    inputRequest.transType = "SALE"
    inputRequest.tagList =
        "4F505F205F245F255F2D5F305F349F119F129F395F24819A9F219C5F2A9F029F069F079F1E9F418284959B5F209C9F079F089F099F0D9F0E9F0F9F109F1A9F269F279F339F349F359F369F379F409F6E9F6C9F24"
    inputRequest.timeOut = 600
    inputRequest.terminalConfiguration.currencyCode = "840"
    inputRequest.terminalConfiguration.emvKernelConfigurationSelection = requestEmvKernelConfigSelection
    inputRequest.trackDataSentinel = "1"
    inputRequest.paddingChar = "F"
    inputRequest.encryptionFlag = "1"
    inputRequest.keySLot = requestKeySlot

    return inputRequest
}
