/*
 * Turns a PAX POSLink InputAccount response from a card swipe into a CreditCard and reports the
 * outcome to the reader listener. execute builds the card with buildCreditCard, checks its KSN
 * with invalidKsn, and then sends exactly one CardReadResult. parseCardData runs the same build
 * without notifying anyone. No state is kept between calls beyond the constructor values.
 */
package com.jalrorex.reader.pax.poslinkseries.commands

import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.pax.core.interfaces.IPaxReaderCommand
import com.pax.poslink.fullIntegration.InputAccount.InputAccountResponse

import java.util.Calendar
import java.util.Locale

class PaxPosLinkSeriesMagSwipeCommand(
    val reader: IReader,
    val listener: IReaderListener?,
    val response: InputAccountResponse,
    val dispatchers: CoroutineDispatchers
) : IPaxReaderCommand {
    /**
     * Log tag, taken from the runtime class name.
     */
    private val tag = this::class.java.simpleName

    override suspend fun execute() {
        // With no listener there is nowhere to report a result, so nothing is parsed.
        if (listener == null) {
            NABLog.d(tag, "Unable to execute command. Reader listener is null!")
            return
        }
        NABLog.d(tag, "execute")

        // A null card means a required field was missing or parsing threw, and both are reported
        // as a swipe read error.
        val creditCard: CreditCard = buildCreditCard(response) ?: run {
            listener?.onCardRead(CardReadResult.SWIPE_READ_ERROR, null)
            return
        }

        // The KSN is checked only after the card is built, so a failed build never reaches this
        // check.
        if (invalidKsn(creditCard.ksn)) {
            listener.onCardRead(CardReadResult.INVALID_ICC_DATA, null)
            return
        }
        listener.onCardRead(CardReadResult.SWIPE_SUCCESS, creditCard)

    }

    override suspend fun parseCardData(): CreditCard? {
        return buildCreditCard(response)
    }

    /**
     * Returns null when the masked PAN is shorter than 4 characters, when either the encrypted
     * track 2 or its KSN is empty, or when any exception is thrown; exceptions are logged and
     * swallowed.
     */
    private fun buildCreditCard(response: InputAccountResponse): CreditCard? {
        try {
            val maskedPan = response.maskedPAN
            val expiry = response.expiry
            // Without an expiry, default to five years from now
            val expDate: String = if (expiry.isNullOrEmpty()) {
                (Calendar.getInstance()[Calendar.YEAR] + 5).toString()
            } else {
                expiry
            }
            if (maskedPan.isNullOrEmpty() || maskedPan.length < 4) {
                NABLog.d(tag, "masked pan doesn't exist")
                return null
            }
            // Keeps the trailing four characters, e.g. "******1234" gives "1234".
            val last4 = maskedPan.substring(maskedPan.length - 4)

            var cardholderName = response.cardholder
            // A null or empty name is passed on unchanged; otherwise it is trimmed and upper-cased
            // with Locale.ROOT so the result does not depend on the device locale.
            if (cardholderName.isNullOrEmpty().not()) {
                cardholderName = cardholderName.trim().uppercase(Locale.ROOT)
            }
            val encTrack2 = response.track2Data
            val encTrack2Ksn = response.ksn
            NABLog.d(tag, "encTrack2 $encTrack2")
            NABLog.d(tag, "encTrack2Ksn $encTrack2Ksn")

            // Only an entry mode of exactly "0" counts as keyed; null and every other value count
            // as swiped.
            val inputType = if (response.entryMode == "0") {
                InputType.KEYED
            } else {
                InputType.SWIPED
            }

            // Both encrypted track 2 and its KSN must be present; a card without them is never
            // built.
            if (!encTrack2.isNullOrEmpty() && !encTrack2Ksn.isNullOrEmpty()) {
                return CreditCard(
                    last4, cardholderName, encTrack2, encTrack2Ksn, "7",
                    expDate, cardholderName, "",
                    reader.readerSubBrand, inputType
                ).apply {
                    this.maskedPan = maskedPan
                    // chipConditionCode is set only for entry mode "5" and otherwise keeps its
                    // default.
                    if (response.entryMode == "5") {
                        chipConditionCode = "2"
                    }
                    // The first network whose regex matches the masked PAN wins, checked in this
                    // order; if none match, creditCardNetwork is left untouched.
                    if (CreditCardNetwork.VISA.regex.matches(maskedPan)) {
                        creditCardNetwork = CreditCardNetwork.VISA
                    } else if (CreditCardNetwork.MASTERCARD.regex.matches(maskedPan)) {
                        creditCardNetwork = CreditCardNetwork.MASTERCARD
                    } else if (CreditCardNetwork.AMEX.regex.matches(maskedPan)) {
                        creditCardNetwork = CreditCardNetwork.AMEX
                    } else if (CreditCardNetwork.DISCOVER.regex.matches(maskedPan)) {
                        creditCardNetwork = CreditCardNetwork.DISCOVER
                    } else if (CreditCardNetwork.DINERS_CLUB.regex.matches(maskedPan)) {
                        creditCardNetwork = CreditCardNetwork.DINERS_CLUB
                    } else if (CreditCardNetwork.JCB.regex.matches(maskedPan)) {
                        creditCardNetwork = CreditCardNetwork.JCB
                    }
                }
            } else {
                NABLog.d(tag, "enc track data and ksn doesn't exist")
                return null
            }
        } catch (e: Exception) {
            NABLog.d(tag, "parseCardData error $e")
        }
        return null
    }
}
