/*
 * Turns a PAX POSLink InputAccount response from a contactless tap into a CreditCard, optionally
 * asking the reader for an online PIN block first. execute calls getPinBlock only when
 * isPinAuthRequiredEmv is true, then passes that response to parseCreditCardFromReaderResponse,
 * which picks a contactless EMV, a contactless track, or a bare-card branch. Both card-bearing
 * branches call buildEncryptedTlv, which appends the packed C2/C0 and optional PIN tags to a
 * builder seeded with the response's EMV data. The result is then mapped to a single
 * CardReadResult for the listener.
 */
package com.jalrorex.reader.pax.poslinkseries.commands

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.reader.pax.core.commands.PaxNfcCommand
import com.jalrorex.reader.pax.core.interfaces.IPaxReaderCommand
import com.jalrorex.reader.pax.core.utils.PaxUtils
import com.jalrorex.reader.pax.poslinkseries.PaxPosLinkSeriesReader
import com.jalrorex.reader.utils.ReaderUtil
import com.pax.gl.pack.impl.PaxGLPacker
import com.pax.poslink.fullIntegration.GetPINBlock.GetPINBlockResponse
import com.pax.poslink.fullIntegration.InputAccount.InputAccountResponse

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.withContext

class PaxPosLinkSeriesNfcCommand(
    private val reader: PaxPosLinkSeriesReader,
    private val listener: IReaderListener?,
    val inputAccountResponse: InputAccountResponse,
    private val readerUtil: ReaderUtil,
    private val dispatchers: CoroutineDispatchers,
    private val context: Context,
) : IPaxReaderCommand {
    override suspend fun execute() {
        // A null listener means nothing is fetched or parsed, and only a log line is written.
        if (listener != null) {
            NABLog.d(PaxNfcCommand.TAG, "execute")
            // The PIN block is fetched before parsing because the EMV branch copies its block and
            // KSN into the card and into the TLV.
            val response = if (isPinAuthRequiredEmv()) {
                getPinBlock()
            } else {
                null
            }
            val creditCard = parseCreditCardFromReaderResponse(inputAccountResponse, response)

            when {
                // Parsing returns null only when it throws, and that case is reported as
                // TERMINATED; the bare-card branch is non-null and is judged by isValidCard
                // instead.
                creditCard == null -> listener.onCardRead(CardReadResult.TERMINATED, null)
                !creditCard.isValidCard() -> listener.onCardRead(CardReadResult.NFC_ERROR, null)
                invalidKsn(creditCard.ksn) -> listener.onCardRead(CardReadResult.INVALID_ICC_DATA, null)
                else -> listener.onCardRead(CardReadResult.SWIPE_SUCCESS, creditCard)
            }
        } else {
            NABLog.d(PaxNfcCommand.TAG, "Unable to execute command. Reader listener is null!")
        }
    }

    override suspend fun parseCardData(): CreditCard? {
        // No PIN block is requested here, so the card never carries PIN data or PIN TLV tags.
        return parseCreditCardFromReaderResponse(inputAccountResponse, null)
    }

    @VisibleForTesting
    fun isPinAuthRequiredEmv(): Boolean {
        // True only when the flag is exactly "1"; null, empty or any other value means no PIN is
        // requested.
        return inputAccountResponse.onlinePINFlag.isNotNullAndNotEmpty() && inputAccountResponse.onlinePINFlag == ONLINE_PIN_FLAG_VALUE
    }

    @VisibleForTesting
    fun isContactlessEmv(response: InputAccountResponse): Boolean {
        // An empty or null transaction path counts as not contactless EMV without asking
        // readerUtil.
        val contactlessEmvInputPath = if (response.contactlessTransactionPath.isNotNullAndNotEmpty()) {
            readerUtil.isPaxContactlessEMVInput(response.contactlessTransactionPath)
        } else {
            false
        }
        NABLog.d(TAG, "contactlessEmvInputPath $contactlessEmvInputPath")

        // All four conditions must hold: KSN, track 2 and EMV data non-empty, and a recognised
        // contactless EMV path.
        return !response.ksn.isNullOrEmpty()
                && !response.track2Data.isNullOrEmpty()
                && !response.emvData.isNullOrEmpty()
                && contactlessEmvInputPath
    }


    @VisibleForTesting
    fun parseCreditCardFromReaderResponse(inputAccountResponse: InputAccountResponse, response: GetPINBlockResponse?): CreditCard? {
        try {
            val maskedPan = inputAccountResponse.maskedPAN
            var encMessage: String? = inputAccountResponse.track2Data
            var encMessageKsn: String? = inputAccountResponse.ksn
            val expDate = inputAccountResponse.expiry
            // The builder starts with the raw EMV data, or empty when it is null, and
            // buildEncryptedTlv appends to this same instance.
            val encTlv: StringBuilder = StringBuilder(inputAccountResponse.emvData.orEmpty())

            NABLog.d(TAG, "encOnlineMessage $encMessage")
            NABLog.d(TAG, "encOnlineMessageKsn $encMessageKsn")
            NABLog.d(TAG, "tlv without C0/C2 $encTlv")

            return if (isContactlessEmv(inputAccountResponse)) {
                val pinBlock = response?.pinBlock.orEmpty()
                val pinBlockKsn = response?.ksn.orEmpty()

                val encTlvString = buildEncryptedTlv(encMessage, encMessageKsn, response, encTlv)

                val decodedEmvData =
                    PaxNfcCommand.decodeEMVData(inputAccountResponse.emvData)
                // 5F20 is the EMV cardholder name tag; when it is absent the name is empty.
                val cardholderName = decodedEmvData["5F20"] ?: ""

                CreditCard(
                    cardholderName, encMessageKsn.orEmpty(), encMessage.orEmpty(), encTlvString,
                    InputType.CONTACTLESS_EMV, reader.readerSubBrand, maskedPan
                ).apply {
                    if (PaxNfcCommand.shouldIncludePaymentInitChannel(decodedEmvData)) {
                        // encTlv already has the C2/C0 and PIN tags appended at this point, so the
                        // channel is derived from the extended TLV.
                        paymentInputChannel = readerUtil.getPaymentInputChannelFromICCData(encTlv.toString())
                    }

                    // Expiry is given as MMYY
                    if (expDate.length == 4) {
                        // e.g. "1230" gives month 12 and year 2030, formatted as midnight UTC on
                        // the first of the month. An expiry of any other length leaves
                        // expirationDate unset. A month outside 1 to 12, or non-digits, throws, so
                        // the whole parse returns null.
                        val month = expDate.take(2).toInt()
                        val year = expDate.takeLast(2).toInt() + 2000
                        expirationDate = LocalDate.of(year, month, 1).atStartOfDay(ZoneId.of("UTC"))
                            .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                    }

                    val cvmResults = PaxNfcCommand.extractCVMResults(decodedEmvData)
                    // Only one of the two is applied: a non-empty CVM result takes precedence, and
                    // the signature flag is used only when there is none.
                    when {
                        cvmResults.cvmResult.isNotNullAndNotEmpty() -> {
                            this.cvmResults = cvmResults.cvmResult
                            NABLog.d(TAG, "extractCVMResults: ${this.cvmResults}")
                        }
                        cvmResults.isSignatureRequired != null -> {
                            isSignatureRequired = cvmResults.isSignatureRequired!!
                            NABLog.d(TAG, "extractCVMResults: $isSignatureRequired")
                        }
                    }

                    // The card is marked as debit with an online PIN only when both the PIN block
                    // and its KSN came back non-empty.
                    if (pinBlock.isNotEmpty() && pinBlockKsn.isNotEmpty()) {
                        NABLog.d(TAG, "PinDebit Online Pin")
                        encryptedPinBlock = pinBlock
                        pinKey = pinBlockKsn
                        isDebit = true
                    }
                    this.maskedPan
                }
            }
            else if (!encMessageKsn.isNullOrEmpty() && !encMessage.isNullOrEmpty()) {
                val encTlvString = buildEncryptedTlv(encMessage, encMessageKsn, response, encTlv)
                CreditCard(
                    "", encMessageKsn, encMessage, encTlvString,
                    InputType.CONTACTLESS, reader.readerSubBrand, maskedPan
                ).apply {
                    // The network is set only when the PAN is detected as Mastercard; every other
                    // network leaves the default.
                    if (CreditCard.detectCreditCardNetworkFromPAN(maskedPan) == CreditCardNetwork.MASTERCARD) {
                        creditCardNetwork = CreditCardNetwork.MASTERCARD
                    }
                }
            } else {
                NABLog.d(TAG, "enc track data and ksn doesn't exist")
                // With no encrypted data the card carries only the input type and sub-brand, and
                // execute's isValidCard check decides the result.
                CreditCard(
                    InputType.CONTACTLESS,
                    reader.readerSubBrand
                )
            }
        } catch (e: Exception) {
            NABLog.d(TAG, "parseCardData error $e")
        }

        return null
    }

    // Appends the encrypted track (C2), its KSN (C0) and, when present, the PIN block and its KSN as TLV
    private fun buildEncryptedTlv(
        encMessage: String?,
        encMessageKSN: String?,
        response: GetPINBlockResponse?,
        encTlv: StringBuilder
    ): String {
        // Values are converted with str2Bcd before packing. The tags are added in order: C2, C0,
        // then the PIN KSN followed by the PIN block when both are present.
        val tlv = PaxGLPacker.getInstance(context).tlv
        val tlvDataObjectList = tlv.createTlvDataObjectList()
        tlvDataObjectList.addDataObj(tlv.createTlvDataObject().apply {
            tag = ENC_TRACK_C2_TAG
            value = PaxUtils.str2Bcd(encMessage)
        })
        tlvDataObjectList.addDataObj(tlv.createTlvDataObject().apply {
            tag = KSN_C0_TAG
            value = PaxUtils.str2Bcd(encMessageKSN)
        })
        if (!response?.pinBlock.isNullOrEmpty() && !response?.ksn.isNullOrEmpty()) {
            NABLog.d(TAG, "PinBlock <redacted> PinBlockKsn ${response?.ksn}")
            tlvDataObjectList.addDataObj(tlv.createTlvDataObject().apply {
                tag = PIN_BLOCK_KSN_TAG
                value = PaxUtils.str2Bcd(response?.ksn)
            })
            tlvDataObjectList.addDataObj(tlv.createTlvDataObject().apply {
                tag = PIN_BLOCK_TAG
                value = PaxUtils.str2Bcd(response?.pinBlock)
            })
        }
        // A null pack result throws here, and the caller's catch turns that into a null card.
        val packedResponse = tlv.pack(tlvDataObjectList)!!
        // Mutates the caller's builder as well as returning it, so calling this twice would append
        // the tags twice.
        encTlv.append(PaxUtils.bcd2Str(packedResponse))
        NABLog.d(TAG, "onlineMessage tlv updated with c0 and c2, length ${encTlv.length}")

        return encTlv.toString()
    }

    @VisibleForTesting
    suspend fun getPinBlock(): GetPINBlockResponse? {
        // The request carries only the masked PAN, set on an otherwise empty CreditCard.
        val pinRequest = PinRequest(card = CreditCard().apply {
            maskedPan = inputAccountResponse.maskedPAN
        })
        // The reader call runs on the IO dispatcher so the caller's context is not blocked.
        return withContext(dispatchers.io) {
            reader.getPINBlock(pinRequest)
        }
    }

    companion object {
        /**
         * 193 and 153 are the decimal forms of tags C1 and 99.
         */
        private const val PIN_BLOCK_KSN_TAG = 193
        private const val PIN_BLOCK_TAG = 153
        /**
         * 192 and 194 are the decimal forms of tags C0 and C2.
         */
        const val KSN_C0_TAG = 192
        const val ENC_TRACK_C2_TAG = 194

        private const val ONLINE_PIN_FLAG_VALUE = "1"

        /**
         * Used by the parsing helpers' logs, while execute logs under PaxNfcCommand.TAG.
         */
        val TAG: String = PaxPosLinkSeriesNfcCommand::class.java.simpleName
    }
}
