/*
 * Turns a PAX ManageResponse from a magnetic-stripe read into a CreditCard and reports the outcome
 * to the reader listener. execute parses on the compute dispatcher and then reports one of three
 * results: a swipe read error when parsing yields null, invalid ICC data when invalidKsn flags the
 * card's KSN, or swipe success with the card otherwise. parseCardData runs the same parse on the
 * caller's context and returns the card without notifying anyone. The ManageResponse is fixed at
 * construction, so each instance parses only that one response.
 */
package com.jalrorex.reader.pax.eseries.commands

import androidx.annotation.VisibleForTesting

import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.pax.core.interfaces.IPaxReaderCommand
import com.pax.poslink.ManageResponse

import java.util.Calendar

import kotlinx.coroutines.withContext

class PaxESeriesMagSwipeCommand(
    private val reader: IReader,
    private val listener: IReaderListener?,
    private val manageResponse: ManageResponse,
    private val dispatchers: CoroutineDispatchers,
) : IPaxReaderCommand {

    private val logTag = PaxESeriesMagSwipeCommand::class.java.simpleName

    override suspend fun execute() {
        listener?.apply {
            NABLog.d(logTag, "execute")
            withContext(dispatchers.compute) {
                parseCreditCardFromReaderResponse(manageResponse)
            }.let {
                if (it != null) {
                    // A card that parsed but whose KSN fails invalidKsn is reported without the
                    // card, so the listener never receives card data together with
                    // INVALID_ICC_DATA.
                    when (invalidKsn(it.ksn)) {
                        true -> listener.onCardRead(CardReadResult.INVALID_ICC_DATA, null)
                        false -> listener.onCardRead(CardReadResult.SWIPE_SUCCESS, it)
                    }
                } else {
                    listener.onCardRead(CardReadResult.SWIPE_READ_ERROR, null)
                }
            }
        } ?: run {
            // Reached only when listener is null: nothing is parsed or reported, so the caller
            // gets no callback at all.
            NABLog.d(logTag, "Unable to execute command. Reader listener is null!")
        }
    }

    override suspend fun parseCardData(): CreditCard? {
        return parseCreditCardFromReaderResponse(manageResponse)
    }

    /**
     * Returns null when the masked PAN is missing or shorter than four characters, when encrypted
     * track 2 or its KSN is null or empty, or when any exception is thrown; a missing expiry or
     * holder name never causes null on its own.
     */
    @VisibleForTesting
    fun parseCreditCardFromReaderResponse(manageResponse: ManageResponse): CreditCard? {
        try {
            val maskedPan = manageResponse.MaskedPAN
            val expDateTemp = manageResponse.ExpiryDate
            // A missing expiry becomes the current year plus five as a bare four-digit year string
            // with no month, while a reader-supplied value is passed through unchanged.
            val expirationDate = if (expDateTemp.isNullOrEmpty()) {
                //If expiration date is not available, default it to 5years from now
                val futureYear = Calendar.getInstance().get(Calendar.YEAR) + 5
                futureYear.toString()
            } else {
                expDateTemp
            }
            // Checking the length first keeps the substring below in range; a PAN of exactly four
            // characters yields itself as the last four.
            if (maskedPan.isNullOrEmpty() || maskedPan.length < 4) {
                NABLog.d(logTag, "masked pan doesn't exist")
                return null //pan doesn't exist
            }

            val cardNumberLast4 = maskedPan.substring(maskedPan.length - 4)
            // a non-empty name is trimmed and upper-cased, otherwise kept as it is
            val cardHolderName: String? = manageResponse.CardHolderName?.let {
                if (it.isEmpty()) it else it.trim().uppercase()
            }

            val encTrack2 = manageResponse.Track2Data
            val encTrack2Ksn = manageResponse.KSN

            NABLog.d(logTag, "encTrack2 $encTrack2")
            NABLog.d(logTag, "encTrack2Ksn $encTrack2Ksn")

            // 0 --> means keyed
            val inputType = if (manageResponse.EntryMode == "0") InputType.KEYED else InputType.SWIPED

            // Both the encrypted track 2 and its KSN are required, and either one being null or
            // empty discards the whole read.
            if (encTrack2.isNullOrEmpty() || encTrack2Ksn.isNullOrEmpty()) {
                NABLog.d(logTag, "enc track data and ksn doesn't exist")
                return null
            }
            // The normalized holder name is passed in two argument positions, and the fixed
            // strings and the reader sub-brand are forwarded as given.
            val cardData = CreditCard(
                cardNumberLast4,
                cardHolderName,
                encTrack2,
                encTrack2Ksn,
                "7",
                expirationDate,
                cardHolderName,
                "",
                reader.readerSubBrand,
                inputType
            )
            cardData.maskedPan = maskedPan
            // Only entry mode 5 sets the chip condition code; every other mode leaves it as the
            // constructor set it.
            if (manageResponse.EntryMode == "5") cardData.chipConditionCode = "2"
            // The regexes are tried in this order and the first match wins; a PAN matching none
            // leaves creditCardNetwork as the constructor set it.
            if (CreditCardNetwork.VISA.regex.matches(maskedPan)) {
                cardData.creditCardNetwork = CreditCardNetwork.VISA
            } else if (CreditCardNetwork.MASTERCARD.regex.matches(maskedPan)) {
                cardData.creditCardNetwork = CreditCardNetwork.MASTERCARD
            } else if (CreditCardNetwork.AMEX.regex.matches(maskedPan)) {
                cardData.creditCardNetwork = CreditCardNetwork.AMEX
            } else if (CreditCardNetwork.DISCOVER.regex.matches(maskedPan)) {
                cardData.creditCardNetwork = CreditCardNetwork.DISCOVER
            } else if (CreditCardNetwork.DINERS_CLUB.regex.matches(maskedPan)) {
                cardData.creditCardNetwork = CreditCardNetwork.DINERS_CLUB
            } else if (CreditCardNetwork.JCB.regex.matches(maskedPan)) {
                cardData.creditCardNetwork = CreditCardNetwork.JCB
            }

            return cardData
        } catch (e: Exception) {
            // Any exception, including one from the response getters, is logged and turned into
            // null, which execute reports as a swipe read error.
            NABLog.d(logTag, "parseCardData error $e")
            return null
        }
    }
}
