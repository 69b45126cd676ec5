/*
 * Builds a CreditCard from a PAX ManageResponse after a contactless tap and picks one of three
 * results: a contactless EMV card, a bare contactless card, or a generic contactless card with
 * encrypted track data. parseCardData hands the stored response to createCreditCardFromMS. That
 * method may first ask the reader for a contactless PIN and then picks the path with
 * isContactlessEmv. Both card-building paths call buildTlv, which appends the encrypted track 2
 * and its KSN as packed TLV to the response's EMV data. They then decode that combined data to
 * fill the input channel and, on the EMV path, the CVM results, debit PIN data and network. isEbt
 * forces the EBT network, but only on contactless EMV cards.
 */
package com.jalrorex.reader.pax.eseries.commands

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.EmvApplication
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.pax.core.commands.PaxNfcCommand
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.core.utils.PaxUtils
import com.jalrorex.reader.pax.eseries.PaxESeriesReader
import com.jalrorex.reader.utils.ReaderUtil
import com.pax.gl.pack.exception.TlvException
import com.pax.gl.pack.impl.PaxGLPacker
import com.pax.poslink.ManageResponse

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class PaxESeriesNfcCommand(
    reader: IReader,
    listener: IReaderListener?,
    private val manageResponse: ManageResponse,
    private val readerUtil: ReaderUtil,
    dispatchers: CoroutineDispatchers,
    private val context: Context,
    private val isEbt: Boolean = false
): PaxNfcCommand(reader, listener, dispatchers) {

    private val logTag = PaxESeriesNfcCommand::class.java.simpleName

    // Returns the built EMV data string
    @Throws(TlvException::class)
    private fun buildTlv(encOnlineMessage: String, encOnlineMessageKsn: String, emvBuilder: StringBuilder): String {
        val paxGlStub = PaxGLPacker.getInstance(context)
        val tlvLib = paxGlStub.tlv
        val tlvDataObjectList = tlvLib.createTlvDataObjectList()
        val onlineMessage = tlvLib.createTlvDataObject()
        // Tag 0xc2 carries the encrypted message and tag 0xc0 carries its KSN, each converted with
        // PaxUtils.str2Bcd before packing.
        onlineMessage.tag = 0xc2
        onlineMessage.value = PaxUtils.str2Bcd(encOnlineMessage)
        tlvDataObjectList.addDataObj(onlineMessage)
        val onlineKSN = tlvLib.createTlvDataObject()
        onlineKSN.tag = 0xc0
        onlineKSN.value = PaxUtils.str2Bcd(encOnlineMessageKsn)
        tlvDataObjectList.addDataObj(onlineKSN)
        // The packed bytes are appended to the builder passed in, so afterwards the caller's
        // builder holds the original EMV data plus the new tags, and the returned string equals
        // its contents.
        val emvPutTlvData = tlvLib.pack(tlvDataObjectList)
        emvBuilder.append(PaxUtils.bcd2Str(emvPutTlvData!!))
        NABLog.d(logTag, "onlineMessage tlv updated with c0 and c2 $emvBuilder")
        return emvBuilder.toString()
    }

    @VisibleForTesting
    suspend fun createCreditCardFromMS(manageResponse: ManageResponse): CreditCard? {
        try {
            val maskedPan = manageResponse.MaskedPAN
            val expirationDate = manageResponse.ExpiryDate
            var emvData: String
            var tlv: String
            val encOnlineMessage = manageResponse.Track2Data
            val encOnlineMessageKsn = manageResponse.KSN
            // Starts from the reader's EMV data, or from empty when that is null; buildTlv appends
            // to this same builder, so each path calls it only once.
            val emvBuilder = StringBuilder(manageResponse.EMVData.orEmpty())

            NABLog.d(logTag, "encOnlineMessage $encOnlineMessage")
            NABLog.d(logTag, "encOnlineMessageKsn $encOnlineMessageKsn")
            NABLog.d(logTag, "tlv without C0/C2 $emvBuilder")
            var contactlessPinPaxPOSLinkResponse: POSLinkResponse? = null

            // request the contactless PIN when online PIN is flagged and the reader supports it
            if ("1" == manageResponse.OnlinePINFlag) {
                // A reader that is not a PaxESeriesReader skips the PIN request, which leaves the
                // response null so that no PIN data is attached later.
                val paxReader = reader as? PaxESeriesReader
                if (paxReader != null) {
                    val cardData = CreditCard(
                        "",
                        encOnlineMessageKsn,
                        encOnlineMessage,
                        "",
                        InputType.CONTACTLESS_EMV,
                        (reader as PaxESeriesReader).readerSubBrand,
                        maskedPan
                    ).also { it.maskedPan = maskedPan }

                    // The PIN is requested before the path is chosen, and only the contactless EMV
                    // path reads its result.
                    contactlessPinPaxPOSLinkResponse = paxReader.getContactlessPin(cardData)
                }
            }
            //prioritize contactless emv if success, followed by the generic contactless
            return if (isContactlessEmv(manageResponse)) {
                // After this call emvBuilder, tlv and emvData all hold the same combined string,
                // and that string is what gets decoded.
                tlv = buildTlv(encOnlineMessage, encOnlineMessageKsn, emvBuilder)
                emvData = emvBuilder.toString()
                val decodedEmvData = decodeEMVData(emvData)
                val cardData = CreditCard(
                    "",
                    encOnlineMessageKsn,
                    encOnlineMessage,
                    tlv,
                    InputType.CONTACTLESS_EMV,
                    reader.readerSubBrand,
                    maskedPan
                )
                val paxNetwork = CreditCard.detectCreditCardNetworkFromPAN(maskedPan)
                // Only a Mastercard match is copied onto the card here; other detected networks
                // are not assigned in this method.
                if (paxNetwork == CreditCardNetwork.MASTERCARD) {
                    cardData.creditCardNetwork = CreditCardNetwork.MASTERCARD
                }
                val expDate = expirationDate
                // A four-character expiry is read as MMYY, with the year taken as 2000 plus YY,
                // and rewritten as the first day of that month at midnight UTC in ISO offset form.
                // Other lengths keep the constructor's value. A non-numeric value or an
                // out-of-range month throws, and the outer catch turns that into null.
                if (expDate.length == 4) {
                    val monthStr = expDate.take(2)
                    val yearStr = expDate.takeLast(2)
                    val month = monthStr.toInt()
                    val year = yearStr.toInt() + 2000
                    val localDate = LocalDate.of(year, month, 1)
                    val zonedDateTime = localDate.atStartOfDay(ZoneId.of("UTC"))
                    val dataBuffer = zonedDateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                    cardData.expirationDate = dataBuffer
                }
                if (shouldIncludePaymentInitChannel(decodedEmvData)) {
                    cardData.paymentInputChannel = readerUtil.getPaymentInputChannelFromICCData(
                        emvBuilder.toString()
                    )
                }

                val cvmResultsObj = extractCVMResults(decodedEmvData)
                // A non-empty CVM result takes precedence; the signature flag is copied only when
                // there is no CVM result and the flag is not null.
                if (cvmResultsObj.cvmResult.isNotNullAndNotEmpty()) {
                    cardData.cvmResults = cvmResultsObj.cvmResult
                    NABLog.d(logTag, "extractCVMResults: ${cardData.cvmResults}")
                }
                else {
                    cvmResultsObj.isSignatureRequired?.let {
                        cardData.isSignatureRequired = it
                        NABLog.d(logTag, "extractCVMResults: ${cardData.isSignatureRequired}")
                    }
                }

                val aid = extractAID(decodedEmvData)
                // The PIN block, PIN KSN and debit flag are set only for a debit AID whose PIN
                // response came back OK with a ManageResponse attached.
                if (EmvApplication.isDebitApplication(aid)) {
                    contactlessPinPaxPOSLinkResponse?.let {
                        if (it.isResponseOk) {
                            it.manageResponse?.let { pinManageResponse ->
                                cardData.encryptedPinBlock = pinManageResponse.PinBlock
                                cardData.pinKey = pinManageResponse.KSN
                                cardData.isDebit = true
                            }
                        }
                    }
                }

                // Applied last, so EBT overrides the Mastercard assignment above.
                if (isEbt) {
                    cardData.creditCardNetwork = CreditCardNetwork.EBT
                }

                cardData
            }
            else if (encOnlineMessageKsn.isNullOrEmpty() || encOnlineMessage.isNullOrEmpty()) {
                NABLog.d(logTag, "enc track data and ksn doesn't exist")
                CreditCard(InputType.CONTACTLESS, reader.readerSubBrand)
            }
            else {
                // The generic contactless path still packs the encrypted track and KSN into the
                // TLV, but sets no expiry, CVM, PIN or network data.
                tlv = buildTlv(encOnlineMessage, encOnlineMessageKsn, emvBuilder)
                val cardData = CreditCard(
                    "",
                    encOnlineMessageKsn,
                    encOnlineMessage,
                    tlv,
                    InputType.CONTACTLESS,
                    reader.readerSubBrand,
                    maskedPan
                )
                emvData = emvBuilder.toString()
                val decodedEmvData = decodeEMVData(emvData)
                if (shouldIncludePaymentInitChannel(decodedEmvData)) {
                    cardData.paymentInputChannel = readerUtil.getPaymentInputChannelFromICCData(
                        emvBuilder.toString()
                    )
                }
                cardData
            }
        } catch (e: Exception) {
            // Any exception thrown while building the card, including a TlvException from
            // buildTlv, is logged and yields null.
            NABLog.d(logTag, "parseCardData error $e")
            return null
        }
    }

    @VisibleForTesting
    fun isContactlessEmv(response: ManageResponse): Boolean {
        // A null or empty transaction path counts as not EMV, and readerUtil is not consulted in
        // that case.
        val isContactlessEmvInputPaths =
            response.ContactlessTransactionPath.takeIf { it.isNotNullAndNotEmpty() }
                ?.let {
                    readerUtil.isPaxContactlessEMVInput(it)
                } ?: false
        NABLog.d(logTag, "contactlessEmvInputPath $isContactlessEmvInputPaths")
        // Requires the KSN, encrypted track 2 and EMV data all to be present as well as a
        // recognized path; for example, a recognized path with empty EMVData still returns false.
        return !(response.KSN.isNullOrEmpty() || response.Track2Data.isNullOrEmpty() || response.EMVData.isNullOrEmpty()) && isContactlessEmvInputPaths
    }

    override suspend fun parseCardData(): CreditCard? = createCreditCardFromMS(manageResponse)
}
