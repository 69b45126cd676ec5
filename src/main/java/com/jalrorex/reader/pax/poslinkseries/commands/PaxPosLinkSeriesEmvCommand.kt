/*
 * Runs the EMV card-authorization step on a PAX POSLink reader and turns its result into a
 * CreditCard for the reader listener. execute sends the card-auth request through authorizeCard,
 * which suspends until the reader's callback fires. Then, on the main dispatcher, it either
 * reports an error result or passes the input-account and auth responses to handleCardResponse.
 * That method builds the card with parseCreditCardFromReaderResponse, checks the KSN and the
 * offline-decline result, and reports through onCardRead. parseCardData is a separate path that
 * sends the same request, waits for the first response and returns the parsed card without
 * notifying the listener.
 */
package com.jalrorex.reader.pax.poslinkseries.commands

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.bbpos.bbdevice.BBDeviceController
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.EmvApplication
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.pax.core.interfaces.IPaxReaderCommand
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.core.utils.PaxUtils
import com.jalrorex.reader.pax.poslinkseries.PaxPosLinkSeriesReader
import com.jalrorex.reader.pax.poslinkseries.interfaces.IPaxPosLinkSeriesRequestResponseService
import com.jalrorex.reader.utils.ReaderUtil
import com.pax.gl.pack.impl.PaxGLPacker
import com.pax.poslink.ProcessTransResult.ProcessTransResultCode
import com.pax.poslink.aidl.BasePOSLinkCallback
import com.pax.poslink.fullIntegration.AuthorizeCard.AuthorizeResponse
import com.pax.poslink.fullIntegration.InputAccount.InputAccountResponse

import java.util.Hashtable

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The inputAccountResponse given at construction supplies the track 2, its KSN, the masked PAN and
 * the first EMV data for every parse; the auth response only adds to it. The listener may be null:
 * execute then skips callbacks through safe calls, and handleCardResponse logs and returns.
 */
class PaxPosLinkSeriesEmvCommand(
    val reader: PaxPosLinkSeriesReader,
    val requestResponseService: IPaxPosLinkSeriesRequestResponseService,
    val listener: IReaderListener?,
    private val inputAccountResponse: InputAccountResponse,
    private val readerUtil: ReaderUtil,
    private val dispatchers: CoroutineDispatchers,
    private val context: Context
) : IPaxReaderCommand {

    /**
     * Turns the callback API into a suspending call. The coroutine stays suspended until onFinish
     * runs, and the raw AuthorizeResponse is mapped by requestResponseService before resuming.
     * onFinish must fire exactly once, since resuming a second time throws IllegalStateException.
     */
    private suspend fun authorizeCard(): POSLinkResponse = suspendCoroutine {
        val request = reader.getCardAuthRequest()
        reader.sendCardAuthRequest(
            request,
            object : BasePOSLinkCallback<AuthorizeResponse> {
                override fun onFinish(response: AuthorizeResponse) {
                    NABLog.d(
                        PaxPosLinkSeriesReader.TAG,
                        "authorizeCard AuthorizeResponse resultCode " + response.resultCode +
                                " resultTxt " + response.resultTxt
                    )
                    val transResult = response.processTransResult
                    // processTransResult may be null, so its details are logged only when present.
                    if (transResult != null) {
                        NABLog.d(
                            PaxPosLinkSeriesReader.TAG,
                            "authorizeCard processTransResult Code " + transResult.Code +
                                    " Msg " + transResult.Msg +
                                    " Response " + transResult.Response
                        )
                    }
                    val poslinkResponse: POSLinkResponse =
                        requestResponseService.processResponse(response)
                    it.resume(poslinkResponse)
                }
            }
        )
    }

    private suspend fun handleCardResponse(
        inputAccountResponse: InputAccountResponse,
        authCardResponse: AuthorizeResponse?
    ) {
        if(listener == null) {
            NABLog.e(TAG, "Unable to handle reader response. Reader listener is null!")
            return
        }

        NABLog.d(TAG, "handleCardResponse")

        // Parsing runs on the compute dispatcher. A null card, from missing track data or any
        // parse exception, is reported as NOT_ICC and ends the method.
        val creditCard = withContext(dispatchers.compute) {
            parseCreditCardFromReaderResponse(inputAccountResponse, authCardResponse)
        } ?: return listener.onCardRead(CardReadResult.NOT_ICC, null)

        // A card whose KSN fails invalidKsn is reported as INVALID_ICC_DATA before the
        // offline-decline check runs.
        if (invalidKsn(creditCard.ksn)) {
            return listener.onCardRead(CardReadResult.INVALID_ICC_DATA, null)
        }

        NABLog.d(TAG, "performOfflineDeclineQuickEmv")
        val readCardResult: CardReadResult = withContext(dispatchers.io) {
            reader.performOfflineDeclineQuickEmv()
        }
        var isQuickEmv = false
        // An OFFLINE_DECLINED or DECLINED result does not stop the read. The listener is told to
        // prompt card removal and the card is marked quick EMV, yet it is still reported as
        // SWIPE_SUCCESS below.
        if (readCardResult == CardReadResult.OFFLINE_DECLINED
            || readCardResult == CardReadResult.DECLINED) {

            listener.onReaderStatusChanged(
                ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD
            )
            isQuickEmv = true
        }
        if (isQuickEmv) {
            NABLog.d(TAG, "QuickEmv")
            creditCard.setIsQuickEmv(true)
        }
        listener.onCardRead(CardReadResult.SWIPE_SUCCESS, creditCard)
    }

    /**
     * The blocking authorization runs on the io dispatcher. All result handling and listener
     * callbacks then run on the main dispatcher.
     */
    override suspend fun execute() {
        val response : POSLinkResponse = withContext(dispatchers.io) {
            authorizeCard()
        }

        withContext(dispatchers.main) {
            if (!response.isResponseOk) {

                val authCardResponse: AuthorizeResponse? = response.authorizeCardResponse

                // A cancelled response is still handled when the PIN entry was bypassed or EMV data is present
                val pinBypassStatusCancel = authCardResponse?.pinBypassStatus != "1"

                // The safe call yields null when the response or its emvData is null, and != false
                // treats that as empty. Example: a null authCardResponse makes both flags true, so
                // a cancel skips the first branch and goes on to the PIN-CVM check.
                val tlvAuthCardIsEmpty = authCardResponse?.emvData?.isEmpty() != false
                if (response.isResponseCancel && !(tlvAuthCardIsEmpty && pinBypassStatusCancel)) {
                    handleCardResponse(inputAccountResponse, authCardResponse)
                } else if (response.isResponseCancel && reader.isPinCVMSupported) {
                    listener?.onCardRead(CardReadResult.CANCEL, null)
                } else if (response.isResponseDecline) {
                    listener?.onCardRead(
                        CardReadResult.DECLINED, null
                    )
                } else {
                    NABLog.d(
                        PaxPosLinkSeriesReader.TAG,
                        "authorizeCard response not ok"
                    )
                    listener?.onCardRead(
                        CardReadResult.UNKNOWN_ERROR, null
                    )
                }
                // This returns only from the withContext block, so the in-progress flag below is
                // still cleared on these error paths.
                return@withContext
            }

            handleCardResponse(inputAccountResponse, response.authorizeCardResponse)
        }
        reader.inputAccountRequestInProgress = false
    }

    /**
     * Sends a fresh card-auth request on the io dispatcher. Only the first response is used, and
     * the listener is not called.
     */
    override suspend fun parseCardData(): CreditCard? = withContext(dispatchers.io) {
        val response = callbackFlow<AuthorizeResponse> {
            // Each callback response is offered to the channel. firstOrNull takes the first one
            // and then cancels the flow, which runs awaitClose.
            reader.sendCardAuthRequest(reader.getCardAuthRequest()) { trySend(it) }
            awaitClose { NABLog.d(TAG, "parseCardData Flow Closed") }
        }
            .catch { NABLog.e(TAG, it) }
            .firstOrNull()
        // Only a processTransResult code of OK is parsed. A null response or any other code
        // returns null without parsing.
        if (response?.processTransResult?.Code == ProcessTransResultCode.OK) {
            parseCreditCardFromReaderResponse(inputAccountResponse, response)
        } else {
            null
        }
    }

    /**
     * Builds one TLV string from three parts in order: the input account's emvData, the auth
     * response's emvData, then a TLV list packed here. The packed list holds track 2, its KSN and,
     * when both exist, the PIN KSN and PIN block. The whole string is decoded into a tag-to-value
     * table, from which the CreditCard fields are read. Returns null when track 2, its KSN or the
     * input EMV data is missing, and on any exception.
     */
    @VisibleForTesting
    fun parseCreditCardFromReaderResponse(
        inputAccountResponse: InputAccountResponse,
        authorizeCardResponse: AuthorizeResponse?
    ): CreditCard? {
        try {
            val packer = PaxGLPacker.getInstance(context)
            val tlv = packer.tlv

            val track2 = inputAccountResponse.track2Data
            val track2Ksn = inputAccountResponse.ksn
            val pan = inputAccountResponse.maskedPAN
            // A null emvData makes this constructor throw; the exception is caught below and the
            // method returns null.
            val sbTlvEmv = StringBuilder(inputAccountResponse.emvData)
            if (track2.isNullOrEmpty() || track2Ksn.isNullOrEmpty() || sbTlvEmv.isEmpty()) {
                NABLog.d(TAG, "enc track data and ksn doesn't exist")
                return null
            }
            NABLog.d(TAG, "encTrack2 length ${track2.length}")
            NABLog.d(TAG, "encTrack2Ksn length ${track2Ksn.length}")
            NABLog.d(TAG, "tlvInputAccountEmv length ${sbTlvEmv.length}")
            val tlvAuthCard = authorizeCardResponse?.emvData
            NABLog.d(TAG, "tlvAuthCard length ${tlvAuthCard?.length ?: 0}")
            // A missing emvData is appended as an empty string rather than the literal text "null".
            sbTlvEmv.append(tlvAuthCard ?: "")
            NABLog.d(TAG, "tlv without C7/C8 length ${sbTlvEmv.length}")
            val dataObjList = tlv.createTlvDataObjectList()
            val track2DO = tlv.createTlvDataObject()
            track2DO.tag = TRACK2_TAG
            // str2Bcd turns the string fields into bytes for the packer, and bcd2Str turns the
            // packed bytes back into a string at the append below, so all three parts share one
            // string form.
            val data = PaxUtils.str2Bcd(track2)
            track2DO.value = data
            dataObjList.addDataObj(track2DO)
            val track2KsnDO = tlv.createTlvDataObject()
            track2KsnDO.tag = KSN_TAG
            track2KsnDO.value = PaxUtils.str2Bcd(track2Ksn)
            dataObjList.addDataObj(track2KsnDO)
            // The PIN objects are added only when the auth response has both a non-empty pinBlock
            // and a non-empty ksn; one without the other adds neither.
            if (!authorizeCardResponse?.pinBlock.isNullOrEmpty() &&
                !authorizeCardResponse?.ksn.isNullOrEmpty()
            ) {

                NABLog.d(
                    TAG, "PinBlock & PinBlockKsn present"
                )

                val pinBlockKsnDO = tlv.createTlvDataObject()
                pinBlockKsnDO.tag = PIN_KSN_TAG
                pinBlockKsnDO.value = PaxUtils.str2Bcd(authorizeCardResponse?.ksn)
                dataObjList.addDataObj(pinBlockKsnDO)

                val pinBlockDO = tlv.createTlvDataObject()
                pinBlockDO.tag = PIN_BLOCK_TAG
                pinBlockDO.value = PaxUtils.str2Bcd(authorizeCardResponse?.pinBlock)
                dataObjList.addDataObj(pinBlockDO)
            }
            val track2TlvBytes = tlv.pack(dataObjList)
            sbTlvEmv.append(PaxUtils.bcd2Str(track2TlvBytes))
            NABLog.d(TAG, "onlineProcess tlv length ${sbTlvEmv.length}")
            // decodeTlv parses the whole concatenated string into a table keyed by tag text such
            // as "9F34", which the lookups below use.
            val table: Hashtable<String, String> =
                BBDeviceController.decodeTlv(sbTlvEmv.toString())
            val decodedTlv = table.keys.toString()
            NABLog.d(TAG, "decoded tlv tags $decodedTlv")
            val cardHolderName = table["5F20"]
            val emvExpDate = table["5F24"]
            var cVMResult9F34 = table["9F34"]
            val tvr = table["C7"]
            val visaIAD9F10 = table["C8"]
            val appId = table["4F"]
            val crypto9F26 = table["9F26"]
            val pinDebitKsn = table["99"]
            val pinKey = table["C1"]
            // The card takes its PAN from the masked PAN of the input account and stores the full
            // concatenated TLV string, including the packed track and PIN objects.
            val card = CreditCard(
                pan,
                cardHolderName,
                tvr,
                visaIAD9F10,
                sbTlvEmv.toString(),
                emvExpDate,
                appId,
                crypto9F26,
                InputType.EMV,
                reader.readerSubBrand
            )

            if (cVMResult9F34 != null) {
                card.setCVMResults(cVMResult9F34)
            }
            // Debit status depends only on appId. A debit application with both the 99 and C1
            // values gets them set as PIN block and key and is marked debit. Otherwise it is
            // marked debit only when readerUtil reports an offline PIN in the 9F34 result, and the
            // flag is left unset if not. A non-debit application is marked not debit, and a null
            // appId leaves the flag unset.
            if (appId != null) {
                if (EmvApplication.isDebitApplication(appId)) {
                    if (!pinDebitKsn.isNullOrEmpty() && !pinKey.isNullOrEmpty()) {
                        NABLog.d(TAG, "PinDebit Online Pin")
                        card.setEncryptedPinBlock(pinDebitKsn)
                        card.setPinKey(pinKey)
                        card.setIsDebit(true)
                        return card
                    }
                    if (!cVMResult9F34.isNullOrEmpty()) {
                        if (readerUtil.isOfflinePINCVMPerformed(cVMResult9F34)) {
                            NABLog.d(TAG, "PinDebit Offline Pin")
                            card.setIsDebit(true)
                            return card
                        }
                    }
                    return card
                } else {
                    card.setIsDebit(false)
                }
            }
            return card
        } catch (ex: Exception) {
            NABLog.d(TAG, "parse data error $ex")
            return null
        }
    }



    /**
     * TAG is shared by this class's log calls. The other four constants are the tags given to the
     * objects packed in parseCreditCardFromReaderResponse.
     */
    companion object {
        const val TAG = "PaxPosLinkSeriesEmvCommand"

        private const val KSN_TAG = 0xC7
        private const val TRACK2_TAG = 0xC8
        private const val PIN_KSN_TAG = 0xC1
        private const val PIN_BLOCK_TAG = 0x99
    }
}
