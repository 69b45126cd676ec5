package com.jalrorex.reader.pax.eseries

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.collection.ArrayMap
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.domain.ext.isNullOrEmptyValue
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.clearNonNumericCharacters
import com.jalrorex.reader.enums.CardInputType
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.CheckCardMode
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReader.EncryptionResults
import com.jalrorex.reader.interfaces.IReader.PinBlockResults
import com.jalrorex.reader.interfaces.ReaderCommandFactory
import com.jalrorex.reader.interfaces.ReaderCommandParams
import com.jalrorex.reader.model.EmvApplicationSelection
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.reader.pax.core.PaxCoreReader
import com.jalrorex.reader.pax.core.interfaces.IPaxReaderCommand
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.core.utils.POSLinkEDCType
import com.jalrorex.reader.pax.core.utils.POSLinkTransType
import com.jalrorex.reader.pax.eseries.commands.PaxESeriesEmvCommand
import com.jalrorex.reader.pax.eseries.commands.PaxESeriesMagSwipeCommand
import com.jalrorex.reader.pax.eseries.commands.PaxESeriesNfcCommand
import com.jalrorex.reader.pax.eseries.service.PaxESeriesRequestResponseService
import com.jalrorex.reader.pax.eseries.service.PaxESeriesSecondScreenService
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.reader.utils.ReaderUtil
import com.jalrorex.reader.utils.SoundManager
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext
import org.koin.java.KoinJavaComponent

abstract class PaxESeriesReader(
    generalApi: GeneralApi,
    val deviceUtil: DeviceUtil,
    emvTLVParser: EmvTLVParser,
    private val readerCommandFactory: ReaderCommandFactory<PaxESeriesReader>,
    soundManager: SoundManager,
    val coroutineScope: CoroutineScope,
    private val responseRequestService: PaxESeriesRequestResponseService,
    val secondScreenService: PaxESeriesSecondScreenService,
    subBrand: ReaderBrand,
    val dispatchers: CoroutineDispatchers,
) : PaxCoreReader(
    generalApi,
    deviceUtil,
    emvTLVParser,
    soundManager,
    subBrand,
    ReaderStatus.SWIPER_READY
) {

    private var cardDetectionJob: Job? = null

    private var isMagSwipeEnabled = true
    private var isContactEmvEnabled = false
    private var isContactlessEnabled = false
    private var isTransactionInProgress = false
    private var isPinBypassSelected = false

    override var readerStatus: ReaderStatus = ReaderStatus.SWIPER_READY

    override var isProcessorEmvCapability: Boolean = true

    override fun connect(type: ReaderConnectionType) {
        NABLog.d(logTag, "connect $type")
    }

    override fun disconnect() {
        NABLog.d(logTag, "disconnect")
    }

    /**
     * Flag combinations that are not listed, such as insert plus tap without swipe or all flags
     * off, map to NOT_SET. The setter only forwards to super and never changes the flags, so
     * reading back can return a different mode than the one written.
     */
    override var checkCardMode: CheckCardMode?
        get() = when {
            isMagSwipeEnabled && isContactEmvEnabled && isContactlessEnabled -> CheckCardMode.SWIPE_INSERT_TAP
            isMagSwipeEnabled && isContactEmvEnabled && !isContactlessEnabled -> CheckCardMode.SWIPE_OR_INSERT
            isMagSwipeEnabled && !isContactEmvEnabled && isContactlessEnabled -> CheckCardMode.SWIPE_OR_TAP
            isMagSwipeEnabled && !isContactEmvEnabled && !isContactlessEnabled -> CheckCardMode.SWIPE
            !isMagSwipeEnabled && isContactEmvEnabled && !isContactlessEnabled -> CheckCardMode.INSERT
            !isMagSwipeEnabled && !isContactEmvEnabled && isContactlessEnabled -> CheckCardMode.TAP
            else -> CheckCardMode.NOT_SET
        }
        set(value) {
            super.checkCardMode = value
        }

    val q20OsVersion: String
        get() = paxReaderInfo?.osVersion ?: ""

    override fun setAmount(amount: String) {
        NABLog.d(logTag, "setAmount $amount")
    }

    override fun startReader() {
        NABLog.d(logTag, "startReader")
        isMagSwipeEnabled = true
        // Contact EMV follows the processor's EMV capability and contactless stays off until
        // startNFC or startSecondScreenReader turns it on.
        isContactEmvEnabled = isProcessorEmvCapability
        isContactlessEnabled = false
        readerStatus = ReaderStatus.SWIPER_READY
        readerListener?.onReaderStatusChanged(readerStatus)
    }

    override fun stopReader() {
        NABLog.d(logTag, "stopReader")
        // While an input-account request is still running, the status is left unchanged, so the
        // listener is not told the reader stopped listening.
        if (!isCardInputActive()) {
            readerStatus = ReaderStatus.SWIPER_NOT_LISTENING
            readerListener?.onReaderStatusChanged(readerStatus)
        }
    }

    override fun resetReader() {
        NABLog.d(logTag, "resetReader")
        resetFlagsForEachTransaction()
    }

    fun resetFlagsForEachTransaction() {
        readerStatus = ReaderStatus.SWIPER_READY
        isTransactionInProgress = false
        cardInputType = CardInputType.NOT_SET
    }

    override fun startEMV(amount: String) {
        NABLog.d(logTag, "startEMV")
    }

    override fun startNFC(amount: String) {
        NABLog.d(logTag, "startNFC $amount")
        // This enables contactless only; swipe and chip are disabled for this detection.
        isMagSwipeEnabled = false
        isContactEmvEnabled = false
        isContactlessEnabled = true
        startCardDetecting()
    }

    override fun startPinEntry(pinRequest: PinRequest) {
        NABLog.d(logTag, "startPinEntry")
        coroutineScope.launch {
            requestPinEntry(pinRequest, true)
        }
    }

    override fun hasBuiltInKeypadPad(): Boolean = true

    override val isFirmwareUpdateSupported: Boolean
        get() = true

    override val isManualPinEntryStartSupported: Boolean
        get() = true

    override val isPinCVMChangeSupported: Boolean
        get() = true

    override val isPinSupported: Boolean
        get() = true

    override val isSecondScreenSupported: Boolean
        get() = true

    override val isSwipeNfcEmvSimultaneously: Boolean
        get() = true

    override suspend fun getEbtCardData(
        keyedCardNumber: String?,
        keyedExpiryDate: String?
    ): EncryptionResults {
        // When the calling coroutine is cancelled, card detection is stopped so the device does
        // not keep waiting for a card nobody is collecting. Normal completion and other failures
        // leave detection alone.
        coroutineContext[Job]?.invokeOnCompletion { onJobCompletion(this, it) }

        if (!keyedCardNumber.isNullOrBlank()) { // user manually entered a card number
            return EncryptionResults.Success(
                CreditCard(keyedCardNumber.replace("-", ""), true).apply {
                    inputType = InputType.KEYED
                    creditCardNetwork = CreditCardNetwork.EBT
                    readerBrand = readerSubBrand

                    // Without an entered expiry date, fall back to one year from now
                    expirationDate = keyedExpiryDate.takeIf { !it.isNullOrBlank() }?.replace("/", "")
                        ?: ZonedDateTime.now().plusYears(1).format(DateTimeFormatter.ofPattern("MMyy"))
                }
            )
        } else {
            val data = try {
                // This flag has to be set before the request is built, because commonCardRequest
                // reads it to choose kernel configuration "01" instead of "08".
                isPinCVMSupported = true
                sendRequest(encryptCardRequest)
            } catch (ex: Throwable) {
                NABLog.e(logTag, ex)
                return EncryptionResults.Fail(kotlin.RuntimeException("No Response"))
            }
            return try {
                // The inner try resets the PIN CVM flag even when parsing throws. The outer catch
                // then turns any failure into the same "No Response" Fail.
                try {
                    readEncryptionResults(data)
                } finally {
                    isPinCVMSupported = false
                }
            } catch (ex: Throwable) {
                NABLog.e(logTag, ex)
                EncryptionResults.Fail(kotlin.RuntimeException("No Response"))
            }
        }
    }

    /**
     * This flow emits exactly one result and then closes. If the collector stops early, awaitClose
     * cancels the request job.
     */
    override fun getPinBlock(pinRequest: PinRequest): Flow<PinBlockResults> = callbackFlow {
        val card = pinRequest.card
        val job = launch {
            val response = sendRequest(getPinBlockRequest(pinRequest))
            val manageResponse = response?.manageResponse

            val result = when {
                response == null -> {
                    PinBlockResults.Fail(card, PinEntryResult.NO_PIN)
                }

                manageResponse == null -> {
                    PinBlockResults.Fail(card, PinEntryResult.NO_PIN)
                }

                // A usable PIN result needs both the block and the KSN, so an empty value for
                // either one is reported as NO_PIN.
                manageResponse.PinBlock.isNullOrEmpty() || manageResponse.KSN.isNullOrEmpty() -> {
                    PinBlockResults.Fail(card, PinEntryResult.NO_PIN)
                }

                // The card is updated in place, so the caller's instance carries the PIN block and
                // KSN afterwards.
                card != null -> {
                    card.encryptedPinBlock = manageResponse.PinBlock
                    card.pinKey = manageResponse.KSN
                    card.setIsAskedForPin(true)

                    PinBlockResults.Success(card)
                }

                else -> {
                    PinBlockResults.Fail(null, PinEntryResult.NO_PIN)
                }
            }

            send(result)
            close()
        }

        awaitClose {
            job.cancel()
        }
    }

    suspend fun getContactlessPin(card: CreditCard): POSLinkResponse? {
        return sendRequest(getPinBlockRequest(PinRequest.getInstance(null, card)))
    }

    /**
     * When isManualPinRequest is false, a successful entry sends no callback and only CANCEL
     * outcomes are reported. Any exception is reported as CANCEL too.
     */
    private suspend fun requestPinEntry(pinRequest: PinRequest, isManualPinRequest: Boolean) {
        NABLog.d(logTag, "getPin")

        readerListener?.onRequestPinEntry()
        val result = ArrayMap<String, String>()
        try {
            val response = sendRequest(getPinBlockRequest(pinRequest))

            if (response != null && response.isResponseOk) {
                val manageResponse = response.manageResponse
                if (manageResponse != null &&
                    manageResponse.PinBlock.isNotEmpty() &&
                    manageResponse.KSN.isNotEmpty()
                ) {
                    NABLog.d(logTag, "pin block received")
                    NABLog.d(logTag, "pin ksn ${manageResponse.KSN}")

                    if (isManualPinRequest) {
                        result.clear()
                        result["epb"] = manageResponse.PinBlock
                        result["ksn"] = manageResponse.KSN
                        readerListener?.onReturnPinEntryResult(PinEntryResult.ENTERED, result)
                    }
                } else {
                    readerListener?.onReturnPinEntryResult(PinEntryResult.CANCEL, result)
                }
            } else {
                readerListener?.onReturnPinEntryResult(PinEntryResult.CANCEL, result)
            }
        } catch (ex: Exception) {
            NABLog.d(logTag, "pin error pin bypass $ex")
            readerListener?.onReturnPinEntryResult(PinEntryResult.CANCEL, result)
        }
    }

    override fun startSecondScreenReader() {
        NABLog.d(logTag, "startSecondScreenReader")

        isMagSwipeEnabled = true
        isContactEmvEnabled = isProcessorEmvCapability
        isContactlessEnabled = true
        startCardDetecting()
    }

    override fun stopSecondScreenReader() {
        NABLog.d(logTag, "stopSecondScreenReader")
        stopCardDetecting()
    }

    override fun bypassPinEntry() {
        NABLog.d(logTag, "bypassPinEntry")
    }

    override fun cancelPinEntry() {
        NABLog.d(logTag, "cancelPinEntry")
    }

    override fun cancelSelectApplication() {
    }

    override fun selectApplication(emvApplicationSelection: EmvApplicationSelection) {
    }

    override fun sendPin(pin: String?) {
    }

    suspend fun startSecondScreenEmv(): POSLinkResponse? {
        NABLog.d(logTag, "startSecondScreenEmv")
        return sendRequest(getAuthorizeCardRequest())
    }

    suspend fun performOfflineDeclineQuickEmv(): CardReadResult {
        NABLog.d(logTag, "performOfflineDeclineQuickEmv")
        // Reads that are not EMV return OFFLINE_DECLINED immediately, without sending anything to
        // the device.
        if (cardInputType != CardInputType.EMV) {
            return CardReadResult.OFFLINE_DECLINED
        }
        return sendOnlineProcessResultInternal(
            null,
            TransactionResponse.ResponseCode.UnableToGoOnline,
            null,
            null,
            "Z3",
        ).apply {
            // After either kind of decline, the status asks for the card to be removed.
            if (this == CardReadResult.OFFLINE_DECLINED || this == CardReadResult.DECLINED) {
                readerStatus = ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD
            }
            NABLog.d(logTag, "performOfflineDeclineQuickEmv $this")
        }
    }

    override fun sendOnlineProcessResult(
        tlv: String?,
        responseCode: TransactionResponse.ResponseCode?,
        receivedAuthorizationCode: String?,
        issuerAuthenticationData: String?,
        authorizationResponseCode: String?
    ) {
        NABLog.d(logTag, "sendOnlineProcessResult tlv " + tlv + "responseCode " + responseCode + " receivedAuthorizationCode " + receivedAuthorizationCode +
                " authorizationResponseCode " + authorizationResponseCode + " issuerAuthenticationData " + issuerAuthenticationData)

        readerListener?.apply {
            val cardReadResult = when (responseCode) {
                // An AVS check failure still counts as approved for the card read.
                TransactionResponse.ResponseCode.Approved, TransactionResponse.ResponseCode.AvsCheckFailed -> CardReadResult.APPROVED
                TransactionResponse.ResponseCode.HostError -> {
                    // Among host errors, only authorization response code "91" asks for a chip
                    // insert; every other host error is reported as a decline.
                    if (authorizationResponseCode == "91") {
                        CardReadResult.TRY_INSERT_CARD
                    } else {
                        CardReadResult.DECLINED
                    }
                }
                else -> CardReadResult.DECLINED
            }
            onCardRead(cardReadResult, null)

            // Per-transaction flags are reset only after the listener has been given the result.
            resetFlagsForEachTransaction()
        }
    }

    private suspend fun sendOnlineProcessResultInternal(
        tlv: String?,
        responseCode: TransactionResponse.ResponseCode?,
        receivedAuthorizationCode: String?,
        issuerAuthenticationData: String?,
        authorizationResponseCode: String
    ): CardReadResult {
        NABLog.d(logTag, "sendOnlineProcessResultInternal tlv " + tlv + "responseCode " + responseCode + " receivedAuthorizationCode " + receivedAuthorizationCode +
                " authorizationResponseCode " + authorizationResponseCode + " issuerAuthenticationData " + issuerAuthenticationData)
        if (cardInputType != CardInputType.EMV) {
            return CardReadResult.OFFLINE_DECLINED
        }

        // The online result sent is "0" for approved or AVS-failed, "2" when the host could not be
        // reached, and "1" for every other response code, including null.
        var onlineAuthenticationResult = "1"
        var localAuthResponseCode = authorizationResponseCode
        var localAuthCode = receivedAuthorizationCode

        when (responseCode) {
            TransactionResponse.ResponseCode.Approved, TransactionResponse.ResponseCode.AvsCheckFailed -> {
                // A blank response code defaults to "00" on approval. For other declines the
                // default is "05", set below.
                if (localAuthResponseCode.isEmpty()) {
                    localAuthResponseCode = "00"
                }
                onlineAuthenticationResult = "0"
                if (localAuthCode.isNullOrEmpty()) {
                    localAuthCode = ""
                }
            }
            TransactionResponse.ResponseCode.UnableToGoOnline, TransactionResponse.ResponseCode.UnableToConnect, TransactionResponse.ResponseCode.GeneralError -> {
                onlineAuthenticationResult = "2"
                // When the host is unreachable, the caller's response code is overridden and no
                // authorization code is sent.
                localAuthResponseCode = "Z3"
                localAuthCode = ""
            }
            else -> {
                if (localAuthResponseCode.isEmpty()) {
                    localAuthResponseCode = "05"
                }
                localAuthCode = ""
            }
        }
        var localIssuerAuthenticationData = issuerAuthenticationData
        // The request always carries an empty string rather than null when no issuer data was
        // given.
        if (localIssuerAuthenticationData.isNullOrEmpty()) {
            localIssuerAuthenticationData = ""
        }

        NABLog.d(logTag, "onlineAuthResult $onlineAuthenticationResult")
        NABLog.d(logTag, "authorizationResponseCode $localAuthResponseCode")
        NABLog.d(logTag, "authorizationCode $localAuthCode")
        NABLog.d(logTag, "issuerAuthenticationData $localIssuerAuthenticationData")

        ManageRequest().apply {
            TransType = ParseTransType("COMPLETEONLINEEMV")
            OnlineAuthorizationResult = onlineAuthenticationResult
            AuthorizationCode = localAuthCode
            IssuerAuthenticationData = localIssuerAuthenticationData
            ResponseCode = localAuthResponseCode

            val response = sendRequest(this)
            val manageResponse = if (response != null && response.isResponseOk) response.manageResponse else null

            if (manageResponse != null) {
                NABLog.d(logTag, "AuthorizationResult ${manageResponse.AuthorizationResult}")

                val authorizationResult = manageResponse.AuthorizationResult!!
                // Only an AuthorizationResult of exactly "0" is an approval. Any other value, a
                // failed response, or a missing manage response is DECLINED.
                if (authorizationResult.isNotEmpty() && authorizationResult == "0") {
                    return CardReadResult.APPROVED
                } else {
                    return CardReadResult.DECLINED
                }
            } else {
                return CardReadResult.DECLINED
            }
        }
    }

    private fun startCardDetecting() {
        NABLog.d(logTag, "startCardDetecting")

        // This waits for any pending cancel job from stopCardDetecting to finish before starting a
        // new detection request, so that a late cancel cannot abort the new one. The job reference
        // is cleared even if the join fails.
        coroutineScope.launch {
            try {
                NABLog.d(logTag, "joining on stopCardReader")
                cardDetectionJob?.join()
                NABLog.d(logTag, "join on stopCardReader complete")
            } catch (ex: Exception) {
                NABLog.e(ex)
            } finally {
                cardDetectionJob = null
            }

            // Without a listener nothing would receive the result, so detection is skipped and
            // only a log line is written.
            readerListener?.let {
                resetFlagsForEachTransaction()
                performSecondScreenCardDetection()
            } ?: NABLog.d(
                logTag,
                "Failed to launch cardAlreadyDetecting: ${isCardInputActive()} readerListener: $readerListener"
            )
        }
    }

    private fun stopCardDetecting() {
        NABLog.d(logTag, "stopCardDetecting")
        if (isCardInputActive()) {
            // A cancel is sent only while an input-account request is running. The job is kept so
            // the next startCardDetecting can wait for it.
            cardDetectionJob = coroutineScope.launch {
                secondScreenService.cancel()
            }
        }
    }

    private fun isCardInputActive(): Boolean {
        return responseRequestService.isRunningInputAccountWithEmv
    }

    private suspend fun performSecondScreenCardDetection() {
        NABLog.d(logTag, "performSecondScreenCardDetection")
        try {
            readerStatus = ReaderStatus.SWIPER_READY
            // The status callback is delivered on the main dispatcher before the blocking
            // detection request is sent.
            readerListener?.let { listener ->
                withContext(Dispatchers.Main) {
                    listener.onReaderStatusChanged(readerStatus)
                }
            }
            val request = cardDetectionRequest
            // A null request means building it threw, so no detection runs and the listener
            // receives nothing.
            if (request == null) {
                NABLog.d(logTag, "performSecondScreenCardDetection mIsCardDetecting ${isCardInputActive()}")
            } else {
                NABLog.d(logTag, "sendRequest " + POSLinkTransType.parseTransType(request.TransType))
                val response = sendRequest(request)
                NABLog.d(logTag, "receivedResponse " + POSLinkTransType.parseTransType(request.TransType))
                handlePOSLinkResponse(response)
            }
        } catch (ex: Throwable) {
            NABLog.d(logTag, "performSecondScreenCardDetection error $ex")
        }
    }

    private suspend fun handlePOSLinkResponse(response: POSLinkResponse?) {
        NABLog.d(logTag, "handlePOSLinkResponse")
        if (response != null) {
            // A response that is not OK, or that has no manage response, is mapped to a listener
            // event by its response code instead.
            if (response.isResponseOk && response.isManageResponseExist) {
                handleManageResponse(response.manageResponse)
            } else {
                NABLog.d(logTag, "posLinkResponse not ok or manage response doesn't exist")
                sendCardReadResponse(response)
            }
        } else {
            NABLog.d(logTag, "posLinkResponse null")
            sendCardReadResponse(null)
        }
    }

    private suspend fun handleManageResponse(manageResponse: ManageResponse?) {
        NABLog.d(logTag, "handleManageResponse")
        if (manageResponse != null) {
            val readerCommand = readerCommandFactory.getReaderCommand(
                ReaderCommandParams(this, readerListener, readerStatus, manageResponse)
            )
            // cardInputType is set from the command before it runs, so later steps such as the
            // offline-decline path see the right input type.
            cardInputType = CardInputType.getCardInputTypeFromReaderCommand(readerCommand)
            NABLog.d(logTag, "Card Input Type $cardInputType")
            readerCommand.execute()
        } else {
            NABLog.d(logTag, "performSecondScreenCardDetection manageResponse null")
        }
    }

    private suspend fun sendCardReadResponse(response: POSLinkResponse?) {
        // All card-read callbacks run on the main dispatcher. Response codes not listed here
        // produce no callback, and a null response is treated as a cancel.
        withContext(dispatchers.main) {
            readerListener?.let { listener ->
                if (response != null) {
                    when (response.responseCode) {
                        ResponseCode.CHIP_ERROR -> listener.onCardRead(CardReadResult.EMV_TRY_AGAIN, null)
                        ResponseCode.CANCEL -> listener.onReaderStatusChanged(ReaderStatus.SWIPER_CARD_READ_CANCEL)
                        ResponseCode.DECLINE -> listener.onCardRead(CardReadResult.DECLINED, null)
                        ResponseCode.BLOCKED -> listener.onCardRead(CardReadResult.CARD_BLOCKED, null)
                        ResponseCode.ERROR -> listener.onReaderStatusChanged(ReaderStatus.SWIPER_STATUS_EMV_CARD_ERROR)
                        ResponseCode.TIMEOUT -> listener.onReaderStatusChanged(ReaderStatus.SWIPER_CHECKCARD_TIMEOUT)
                        ResponseCode.SEE_PHONE -> listener.onCardRead(CardReadResult.SEE_PHONE, null)
                        ResponseCode.MULTI_CARD -> listener.onCardRead(CardReadResult.MULTIPLE_CARDS_READ, null)
                        ResponseCode.TAP_FAILED -> listener.onCardRead(CardReadResult.EMV_TRY_AGAIN, null)
                        ResponseCode.DATA_ERROR -> listener.onCardRead(CardReadResult.SWIPE_ERROR, null)
                        ResponseCode.TRY_INSERT_CARD -> listener.onReaderStatusChanged(ReaderStatus.TRY_INSERT_CARD)
                        else -> {}
                    }
                } else {
                    listener.onReaderStatusChanged(ReaderStatus.SWIPER_CARD_READ_CANCEL)
                }
            }
        }
    }

    override fun terminate() {
        NABLog.d(logTag, "disconnect")
    }

    override var isReaderConnected: Boolean = true

    override var isReaderReady: Boolean = true

    /*
    POSLink-specific methods below
    */

    suspend fun sendRequest(request: ManageRequest?): POSLinkResponse? {
        // A null request, which is what the builders below return when construction throws, yields
        // null without contacting the device.
        return if (request == null) null else responseRequestService.executeRequest(request)
    }

    @VisibleForTesting
    val commonCardRequest: ManageRequest?
        get() {
            return try {
                ManageRequest().apply {
                    // Only the digits of the amount are sent, so "12.34" becomes "1234".
                    Amount = clearNonNumericCharacters(readerListener?.transactionAmountForReader)
                    CurrencyCode = "840" // USD
                    MerchantCategoryCode = "6532"
                    // The PIN CVM flag selects the kernel configuration; getPinBlockRequest always
                    // overrides it to "01".
                    EmvKernelConfigurationSelection = if (isPinCVMSupported) "01" else "08"
                    TimeOut = STANDARD_CHECKCARD_TIMEOUT
                    TrackDataSentinel = "1"
                    PaddingChar = "F"
                    EncryptionType = "1"
                    EncryptionFlag = "1"
                }
            } catch (ex: Exception) {
                NABLog.e(logTag, ex)
                null
            }
        }

    private fun getPinBlockRequest(pinRequest: PinRequest): ManageRequest? {
        // EBT cards get the EBT EDC type and every other card, including one with no network, gets
        // debit.
        val edcType = if (pinRequest.card?.creditCardNetwork == CreditCardNetwork.EBT) POSLinkEDCType.EBT.toString()
        else POSLinkEDCType.DEBIT.toString() // default to debit for regular PIN supported cards

        return try {
            commonCardRequest?.apply {
                TransType = ParseTransType("GETPINBLOCK")
                EDCType = ParseEDCType(edcType)
                Trans = ParseTrans("AUTH")
                // The masked PAN is preferred, and the full PAN is used only when the masked one
                // is empty.
                AccountNumber = if (!isNullOrEmptyValue(pinRequest.card?.maskedPan)) {
                    pinRequest.card?.maskedPan
                } else {
                    pinRequest.card?.fullPan
                }
                // PIN requests use the PIN encryption key slot, while detection and encrypt
                // requests use the data encryption slot.
                KeySlot = pinEncKeySlotIndex
                PinMinLength = "4"
                PinMaxLength = "12"
                EmvKernelConfigurationSelection = "01"
            }
        } catch (ex: Exception) {
            NABLog.e(logTag, ex)
            null
        }
    }

    private fun getAuthorizeCardRequest(): ManageRequest? {
        return try {
            commonCardRequest?.apply {
                TransType = ParseTransType("AUTHORIZECARD")
                TagList = AuthTagList
                MerchantDecision = "1"
                KeySlot = pinEncKeySlotIndex
                PinMinLength = "4"
                PinMaxLength = "12"
                // An empty string is sent unless an EMV or contactless parse inside
                // readEncryptionResults is under way.
                PINBypass = if (isPinBypassSelected) "0" else ""
            }
        } catch (ex: Exception) {
            NABLog.e(logTag, ex)
            null
        }
    }

    @VisibleForTesting
    val cardDetectionRequest: ManageRequest?
        get() {
            return try {
                commonCardRequest?.apply {
                    TransType = ParseTransType("INPUTACCOUNTWITHEMV")

                    Trans = ParseTrans("SALE")
                    val transAmount = readerListener?.transactionAmountForReader
                    // The template adds a dollar sign, so an amount of "12.34" is shown as
                    // "$12.34". A null amount leaves the line empty.
                    AmountLine = if (transAmount != null) "$$transAmount" else ""

                    // The debit EDC type follows the PIN CVM flag, so EBT reads from
                    // getEbtCardData go out as debit while the flag is set.
                    val edcType =
                        if (isPinCVMSupported) {
                            POSLinkEDCType.DEBIT.toString()
                        }
                        else {
                            POSLinkEDCType.CREDIT.toString()
                        }
                    EDCType = ParseEDCType(edcType)
                    // An EDC type of 2 is logged as debit.
                    NABLog.d(logTag, "isDebitEdcType=${EDCType == 2}")

                    TagList = InquiryTagList

                    MagneticSwipeEntryFlag =
                        if (isMagSwipeEnabled) {
                            "1"
                        } else {
                            "0"
                        }
                    ContactEMVEntryFlag =
                        if (isContactEmvEnabled) {
                            "1"
                        } else {
                            "0"
                        }
                    ContactlessEntryFlag =
                        if (isContactlessEnabled) {
                            "1"
                        } else {
                            "0"
                        }
                    // Fallback swipe follows the contact EMV setting
                    FallbackSwipeEntryFlag =
                        if (isContactEmvEnabled) {
                            "1"
                        } else {
                            "0"
                        }
                    NABLog.d(
                        logTag,
                        "MagSwipe " + isMagSwipeEnabled + " EMV " + isContactEmvEnabled
                        + " Contactless " + isContactlessEnabled
                        + " Fallback-Swipe " + isContactEmvEnabled
                    )

                    KeySlot = dataEncKeySlotIndex
                }
            } catch (ex: Exception) {
                NABLog.e(logTag, ex)
                null
            }
        }

    @VisibleForTesting
    val encryptCardRequest: ManageRequest?
        get() {
            return try {
                commonCardRequest?.apply {
                    TransType = ParseTransType("INPUTACCOUNTWITHEMV")
                    Trans = ParseTrans("SALE")
                    EDCType = ParseEDCType(POSLinkEDCType.EBT.toString())

                    // EBT reads accept swipe, chip, tap and fallback swipe, disable manual entry
                    // here, and prompt only for the expiry date.
                    MagneticSwipeEntryFlag = "1"
                    ManualEntryFlag = "0"
                    ContactEMVEntryFlag = "1"
                    ContactlessEntryFlag = "1"
                    FallbackSwipeEntryFlag = "1"

                    CVVPrompt = "0"
                    ExpiryDatePrompt = "1"
                    ZipCodePrompt = "0"

                    KeySlot = dataEncKeySlotIndex

                    TagList = InquiryTagList
                }
            } catch (ex: Exception) {
                // A build failure here returns null without logging, and sendRequest then yields
                // null.
                null
            }
        }

    private suspend fun readEncryptionResults(data: POSLinkResponse?): EncryptionResults {
        if (data == null) {
            return EncryptionResults.Fail(kotlin.RuntimeException("No Response"))
        }

        if (!data.isResponseOk || !data.isManageResponseExist) {
            // On a try-insert response, the prompt is shown and the call waits RETRY_DELAY (2000
            // ms) before failing, so the message stays visible.
            if (data.isResponseTryInsertCard) {
                readerListener?.onReaderStatusChanged(ReaderStatus.TRY_INSERT_CARD)
                delay(RETRY_DELAY)
            }
            return EncryptionResults.Fail(kotlin.RuntimeException("Invalid Manage Response"))
        }

        // This guard only covers a null manageResponse, which the check above does not rule out at
        // compile time.
        val manageResponse = data.manageResponse ?: return EncryptionResults.Fail(kotlin.RuntimeException("Invalid Manage Response"))

        return try {
            NABLog.d("input type " + manageResponse.EntryMode)

            // Entry mode "4" is a chip insert, "2" a contactless tap; anything else is read as a swipe
            val command: IPaxReaderCommand = when (manageResponse.EntryMode) {
                "4" -> {
                    readerListener?.onReaderStatusChanged(ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT)
                    PaxESeriesEmvCommand(
                        reader = this@PaxESeriesReader,
                        listener = null,
                        manageResponse = manageResponse,
                        readerUtil = KoinJavaComponent.get<ReaderUtil>(ReaderUtil::class.java),
                        context = KoinJavaComponent.get<Context>(Context::class.java)
                    )
                }
                "2" -> PaxESeriesNfcCommand(
                    reader = this@PaxESeriesReader,
                    listener = null,
                    manageResponse = manageResponse,
                    readerUtil = KoinJavaComponent.get<ReaderUtil>(ReaderUtil::class.java),
                    dispatchers = dispatchers,
                    context = KoinJavaComponent.get<Context>(Context::class.java),
                    isEbt = true,
                )
                else -> {
                    PaxESeriesMagSwipeCommand(
                        reader = this@PaxESeriesReader,
                        listener = null,
                        manageResponse = manageResponse,
                        dispatchers = dispatchers,
                    )
                }
            }

            NABLog.d("executing on ${Thread.currentThread().name}")
            // PIN bypass is offered only while an EMV or contactless command parses card data,
            // because getAuthorizeCardRequest reads this flag. The finally block clears it on
            // every path.
            isPinBypassSelected = command is PaxESeriesEmvCommand || command is PaxESeriesNfcCommand
            command.parseCardData()?.let {
                NABLog.d("got card back")
                EncryptionResults.Success(it)
            } ?: EncryptionResults.Fail(Exception("No Card Returned"))
        } catch (ex: Exception) {
            EncryptionResults.Fail(ex)
        } finally {
            isPinBypassSelected = false
        }
    }

    private fun onJobCompletion(reader: PaxESeriesReader, throwable: Throwable?) {
        // Only cancellation stops detection; normal completion and other errors do not.
        if (throwable is CancellationException) {
            reader.stopCardDetecting()
        }
    }

    companion object {
        const val ONE_TIMEOUT_UNIT = 100
        /**
         * 100 * 10 gives 1000 milliseconds.
         */
        const val TIMEOUT_UNIT_MILLIS = ONE_TIMEOUT_UNIT * 10
        const val STANDARD_CHECKCARD_TIMEOUT = "600"
        private val logTag = PaxESeriesReader::class.java.simpleName
        var CURRENT_FIRMWARE = "PA 6.1 BroadPOS P2PE Q20L V1.00.09 20200320"
        var CURRENT_CONFIGURATION = "pax_e_series_20191113"

        private const val AuthTagList = "5F2481F61CA10512BD5E2810E628B9F0E6C40C5DD4E07EB20D897AAB411E429CBCA5578AB398D8B4EC98C48FED644DACF4B2137BABDEA1D3E2BC784A0A4E"
        private const val InquiryTagList =
            "4F505F205F245F255F2D5F305F349F119F129F395F2481F61CA10512BD5E2810E628B9F0E6C40C5DD4E07EB20D897AAB411E429CBCA5578AB398D8B4EC98C48FED644DACF4B2137BABDEA1D3E2BC784A0A4E9F6E"

        private const val RETRY_DELAY = 2000L
    }
}
