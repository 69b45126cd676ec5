/*
 * Drives a POSLink full-integration terminal through card reading, PIN entry, online EMV
 * completion, EBT reads and card removal, and adapts its callbacks to the reader interface.
 * Card-read callbacks from InputAccount become PosResponse objects on an unbounded channel. A
 * single coroutine started in init takes them in order and runs each response's list of
 * SideEffects against the reader. The reading lifecycle is a state machine in readerStateFlow,
 * moving through Idle, Starting, Reading, Stopping, Restart and CancelRestart; a second init
 * coroutine issues the InputAccount request whenever the state becomes Starting. PIN entry, EBT
 * reads and card removal instead wait on CompletableDeferred values that the POSLink callbacks
 * complete.
 */
package com.jalrorex.reader.pax.poslinkseries

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.TestUtility
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.enums.CardInputType
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.ReaderCommandFactory
import com.jalrorex.reader.interfaces.ReaderCommandParams
import com.jalrorex.reader.model.CardDetectRequest
import com.jalrorex.reader.model.EmvApplicationSelection
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.reader.model.ReaderState
import com.jalrorex.reader.pax.core.PaxCoreReader
import com.jalrorex.reader.pax.core.interfaces.IPaxReaderCommand
import com.jalrorex.reader.pax.core.interfaces.PaxProvider
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.poslinkseries.interfaces.IPaxPosLinkSeriesRequestResponseService
import com.jalrorex.reader.pax.poslinkseries.util.toPosLinkRequest
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkAuthorizeCardWrapper
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkGetPINBockWrapper
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkInputAccountWrapper
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.reader.utils.SoundManager
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.CommSetting
import com.pax.poslink.aidl.BasePOSLinkCallback
import com.pax.poslink.fullIntegration.AuthorizeCard
import com.pax.poslink.fullIntegration.CompleteOnlineEMV
import com.pax.poslink.fullIntegration.FullIntegrationBase
import com.pax.poslink.fullIntegration.GetPINBlock
import com.pax.poslink.fullIntegration.InputAccount
import com.pax.poslink.fullIntegration.RemoveCard
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.*

abstract class PaxPosLinkSeriesReader(
    generalApi: GeneralApi,
    deviceUtil: DeviceUtil,
    emvTLVParser: EmvTLVParser,
    private val readerCommandFactory: ReaderCommandFactory<PaxPosLinkSeriesReader>,
    private val paxProvider: PaxProvider,
    internal val context: Context,
    private val coroutineScope: CoroutineScope,
    posDispatcher: CoroutineDispatcher,
    val requestResponseService: IPaxPosLinkSeriesRequestResponseService,
    val dispatchers: CoroutineDispatchers,
    soundManager: SoundManager,
    private val testUtility: TestUtility,
    readerSubBrand: ReaderBrand
) : PaxCoreReader(
    generalApi,
    deviceUtil,
    emvTLVParser,
    soundManager,
    readerSubBrand,
    ReaderStatus.SWIPER_CONNECTED
) {

    // Set by startInputAccountRequest before an InputAccount request is issued, and cleared only
    // by the InputAccountRequestComplete side effect of the final account response. While it is
    // true, further Starting states issue no second request.
    var inputAccountRequestInProgress = false

    override val isFirmwareUpdateSupported: Boolean = false

    // Backs isEmvSupported and decides contactEMVFlag in getCardDetectRequest: "1" when true, "0"
    // when false.
    override var isProcessorEmvCapability: Boolean = true

    // Wrappers are taken once from paxProvider at construction, so every card read on this reader
    // goes through this one instance. Its lastRequestReadFlag is also read by the PIN, authorize
    // and card-removal requests to pick the pinpad type.
    @VisibleForTesting
    val inputAccount: PosLinkInputAccountWrapper = paxProvider.getInputAccountWrapper()

    @VisibleForTesting
    val authorizeCard: PosLinkAuthorizeCardWrapper = paxProvider.getAuthorizeCardWrapper()

    // Shared by requestPinBlock, getPinBlock and sendGetPINBlockRequest; getPinBlock's awaitClose
    // cancels whatever request this wrapper is running.
    @VisibleForTesting
    val cardPinBLock: PosLinkGetPINBockWrapper = paxProvider.getPinBlockWrapper()

    override var isReaderConnected: Boolean = true
    override var isReaderReady: Boolean = true
    override var isNfcSupported: Boolean = true
    override val isSwipeNfcEmvSimultaneously: Boolean = true
    override val isPinSupported: Boolean = true
    override val isPinCVMChangeSupported: Boolean = true
    // Passed into every ReaderCommandParams and reset to SWIPER_CONNECTED by
    // resetFlagsForEachTransaction; performOfflineDeclineQuickEmv moves it to the EMV remove-card
    // status after a decline.
    override var readerStatus: ReaderStatus = ReaderStatus.SWIPER_CONNECTED

    // The capacity is unlimited, so trySend from the POSLink callbacks never fails for lack of
    // space. Because only the init coroutine reads the channel, responses are handled in the order
    // the callbacks arrived.
    private val responseChannel = Channel<PosResponse>(Channel.UNLIMITED)
    // Produces four digits, the month followed by a two-digit year, with no separator; it is used
    // for the default EBT expiry.
    private val expiryFormatter by lazy { DateTimeFormatter.ofPattern("MMyy") }

    @VisibleForTesting
    val testChannel: Channel<PosResponse> by lazy { Channel<PosResponse>(Channel.UNLIMITED) }

    // Holds the card-read lifecycle. As a StateFlow it keeps only the latest value and does not
    // re-emit a value equal to the current one, so collectors can miss a short-lived state.
    override val readerStateFlow: MutableStateFlow<ReaderState> = MutableStateFlow(ReaderState.Idle)

    init {
        // Logs uncaught failures of both init coroutines. The failing coroutine still ends, so a
        // side effect that throws stops all later responses from being processed.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            NABLog.e(TAG, throwable, true)
        }
        // Processes the POSLink responses one after another
        coroutineScope.launch(posDispatcher + exceptionHandler) {
            // Checked once, before the loop starts, rather than for each response.
            val isTest = testUtility.isRunningInRobolectric()
            NABLog.d(TAG, "isTest $isTest")
            // Suspends between responses. A response's side effects all finish before the next
            // response is taken, which keeps state changes and listener calls in callback order.
            for (response in responseChannel) {
                if (!isActive) {
                    break
                }
                NABLog.d(TAG, "Got a response $response")
                if (isTest) {
                    NABLog.d(TAG, "adding $response to testChannel")
                    testChannel.send(response)
                }
                // Side effects run in list order; the ones that switch to the main dispatcher hold
                // the loop until the listener call returns.
                response.processSideEffects(this@PaxPosLinkSeriesReader)
            }
        }
        // Each Starting value that reaches this collector starts an InputAccount request. This
        // includes the Starting that setReaderState produces when Idle follows Restart.
        coroutineScope.launch(posDispatcher + exceptionHandler) {
            readerStateFlow.collect { state ->
                if (state is ReaderState.Starting) {
                    startInputAccountRequest(state.cardDataRequest)
                }
            }
        }
    }

    override val isManualPinEntryStartSupported: Boolean = true

    // Reads the current state on every access; the transition methods and side effects branch on
    // this value.
    val readerState
        get() = readerStateFlow.value

    // Follows isProcessorEmvCapability, so changing that flag changes both EMV support and the
    // contact EMV flag of new card reads.
    override val isEmvSupported: Boolean
        get() = isProcessorEmvCapability

    // The getter builds a new callback object on every access, so each PIN session starts with an
    // empty mask.
    val enterPINCallback: POSLinkEnterPinCallback
        get() = object : POSLinkEnterPinCallback {
            val pinAsterisk = StringBuilder("")
            override fun onAddedPinCharacter() {
                NABLog.d(TAG, "EnterPINCallback onAddedPinCharacter")
                // The listener receives the whole mask each time, so three key presses give "*",
                // "**" and then "***"; a clear sends "".
                pinAsterisk.append("*")
                readerListener?.onPinKeyEntered(pinAsterisk.toString())
            }

            override fun onClearPin() {
                NABLog.d(TAG, "EnterPINCallback onClearPin")
                pinAsterisk.clear()
                readerListener?.onPinKeyEntered(pinAsterisk.toString())
            }
        }

    // Turns GetPINBlock's callbacks into one suspending result. The finish callback completes the
    // deferred; the entry-start callback tells the listener to show PIN entry and hooks the shared
    // key and step callbacks into the wrapper. There is no timeout here: it suspends until the
    // terminal finishes.
    private suspend fun requestPinBlock(request: GetPINBlock.GetPINBlockRequest): GetPINBlock.GetPINBlockResponse {
        val completableResponse = CompletableDeferred<GetPINBlock.GetPINBlockResponse>()
        val requestCallback = BasePOSLinkCallback<GetPINBlock.GetPINBlockResponse> {
            NABLog.d(TAG, "getPINBlock onFinish")
            it.processTransResult?.apply {
                NABLog.d(
                    TAG,
                    "getPINBlock processTransResult $Code $Msg $Response"
                )
            }
            NABLog.d(
                TAG,
                "getPINBlock InputAccountResponse ${it.getResultCode()} ${it.getResultTxt()}"
            )
            completableResponse.complete(it)
        }
        // Runs when the terminal begins PIN entry. Key events reach enterPINCallback only after
        // handlePINInteractionGetPINBlock has hooked them in from here.
        val enterPinCallBack = GetPINBlock.GetPINBlockCallback {
            readerListener?.onRequestPinEntry()
            this@PaxPosLinkSeriesReader.handlePINInteractionGetPINBlock(
                enterPinCallback = enterPINCallback,
                currentStepCallback = enterPinCurrentStepCallback,
            )
        }
        cardPinBLock.getPinBlock(
            context,
            request,
            getCommSetting(),
            requestCallback,
            enterPinCallBack
        )
        return completableResponse.await()
    }

    // Builds a debit AUTH PIN request with a PIN length of 4 to 12 digits, pinEncKeySlotIndex as
    // the key slot, and the title taken from the enter_pin string resource.
    @VisibleForTesting
    fun getPinBlockRequest(pinRequest: PinRequest): GetPINBlock.GetPINBlockRequest {
        return GetPINBlock.GetPINBlockRequest().apply {
            title = context.getString(R.string.enter_pin)
            transType = "AUTH"
            edcType = "DEBIT"
            keySlot = pinEncKeySlotIndex
            pinMinLength = "4"
            pinMaxLength = "12"
            pinAlgorithm = "0"
            encryptionType = "1"
            // FLAG_FALSE ("0") when PIN CVM is supported, otherwise PIN_BYPASS_TRUE ("1").
            pinBypassFlag = if (isPinCVMSupported) FLAG_FALSE else PIN_BYPASS_TRUE
            // The account number is set only when the card has a full or masked PAN. A null card,
            // or one without a PAN, leaves it unset.
            pinRequest.card?.takeIf { it.isFullOrMaskedPanExist() }?.let {
                accountNumber = it.fullOrMaskedPan
            }

            // When the last InputAccount used EXTERNAL_READ_FLAG ("2"), PIN entry is sent to
            // pinpad type PIN_PAD_TYPE_EXTERNAL ("1").
            if (inputAccount.lastRequestReadFlag == EXTERNAL_READ_FLAG) {
                pinpadType = PIN_PAD_TYPE_EXTERNAL
            }
        }
    }

    /**
     * Starts the PIN interaction and waits for a single result.
     */
    suspend fun getPINBlock(pinRequest: PinRequest): GetPINBlock.GetPINBlockResponse =
        requestPinBlock(getPinBlockRequest(pinRequest))

    // Emits PinKeyEntered mask updates while the PIN is typed, then one Success or Fail, and then
    // closes. The steps run in a fixed order: send the request, wait for the entry-start callback,
    // hook the key callbacks, and wait for the final response.
    override fun getPinBlock(pinRequest: PinRequest): Flow<IReader.PinBlockResults> =
        callbackFlow {
            val completableResponse = CompletableDeferred<GetPINBlock.GetPINBlockResponse>()
            val completableUnit = CompletableDeferred<Unit>()
            // A null response fails the response deferred, so the await below throws and the flow
            // emits Fail.
            val requestCallback = BasePOSLinkCallback<GetPINBlock.GetPINBlockResponse> {
                if (it == null) {
                    completableResponse.completeExceptionally(RuntimeException("No Response"))
                } else {
                    completableResponse.complete(it)
                }
                // A response before the entry start ends the wait for the start as a failure.
                completableUnit.completeExceptionally(RuntimeException("PIN entry not started"))
            }
            val enterPinCallBack = GetPINBlock.GetPINBlockCallback {
                completableUnit.complete(Unit)
            }
            // Keeps its own mask, separate from enterPINCallback. It uses trySend because these
            // callbacks cannot suspend; an update is dropped rather than blocking if the flow's
            // buffer is full.
            val inputCallback = object : POSLinkEnterPinCallback {
                private val pinAsterisk = StringBuilder("")
                override fun onAddedPinCharacter() {
                    pinAsterisk.append("*")
                    trySend(IReader.PinBlockResults.PinKeyEntered(pinAsterisk.toString()))
                }

                override fun onClearPin() {
                    pinAsterisk.clear()
                    trySend(IReader.PinBlockResults.PinKeyEntered(pinAsterisk.toString()))
                }
            }
            launch {
                try {
                    cardPinBLock.getPinBlock(
                        context,
                        getPinBlockRequest(pinRequest),
                        getCommSetting(),
                        requestCallback,
                        enterPinCallBack
                    )
                    // If the finish callback runs before entry starts, this await throws. Control
                    // then goes to the catch, which sends Fail without ever hooking key input.
                    completableUnit.await()
                    handlePINInteractionGetPINBlock(inputCallback, enterPinCurrentStepCallback)
                    val response = completableResponse.await()
                    // Any failure, including a null response, is sent as Fail, and the flow then
                    // closes; closing or cancelling the collector cancels the PIN block request.
                    // The card is updated in place with the PIN block and its KSN; without both,
                    // or without a card, the entry counts as no PIN.
                    val card = pinRequest.card
                    if (card != null && !response.pinBlock.isNullOrEmpty() && !response.ksn.isNullOrEmpty()) {
                        card.encryptedPinBlock = response.pinBlock
                        card.pinKey = response.ksn
                        card.setIsAskedForPin(true)
                        send(IReader.PinBlockResults.Success(card))
                    } else {
                        send(IReader.PinBlockResults.Fail(card, PinEntryResult.NO_PIN))
                    }
                } catch (e: Exception) {
                    NABLog.e(TAG, e)
                    send(IReader.PinBlockResults.Fail(pinRequest.card, PinEntryResult.NO_PIN))
                }
                // The awaitClose block also runs after this normal close, so cardPinBLock.cancel()
                // is called after every request, not only when the collector goes away.
                close()
            }
            awaitClose {
                cardPinBLock.cancel()
            }
        }


    override fun bypassPinEntry() {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override fun cancelPinEntry() {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    // Cancelling application selection cancels the whole card read through the same state
    // transitions as stopReader.
    override fun cancelSelectApplication() {
        cancelCardRead()
    }

    // Starting and CancelRestart abort the request and go straight to Idle. Reading goes to
    // Stopping when abort returns true, so the final account response's SetIdle finishes the stop;
    // it goes to Idle when abort returns false. Restart becomes CancelRestart, so the later Idle
    // is kept instead of turning into Starting.
    private fun cancelCardRead() {
        synchronized(readerState) {
            NABLog.d(TAG, "cancelCardReadRequest currentState: $readerState")
            when (readerState) {
                is ReaderState.CancelRestart, is ReaderState.Starting -> {
                    // The result of abort is not used here; the state becomes Idle whatever it
                    // returns.
                    inputAccount.abort()
                    setReaderState(ReaderState.Idle)
                }

                is ReaderState.Reading -> {
                    setReaderState(if (inputAccount.abort()) ReaderState.Stopping else ReaderState.Idle)
                }

                is ReaderState.Stopping, is ReaderState.Idle -> {
                    NABLog.d(TAG, "Already Stopped or stopping")
                }

                is ReaderState.Restart -> {
                    setReaderState(ReaderState.CancelRestart)
                }
            }
        }
    }

    // Builds a new keyed card from the typed PAN and expiry. It copies the KSN, CVV, PIN block and
    // reader brand from the parsed card; no other field of the parsed card is carried over.
    @VisibleForTesting
    fun createCardForManualEbt(
        fullPan: String,
        expirationDate: String,
        creditCard: CreditCard
    ): CreditCard {
        // A null or empty CVV becomes "".
        val cvv = if (creditCard.getCvv().isNotNullAndNotEmpty()) creditCard.getCvv() else ""
        // pan, expiry, KSN, CVV, then no zip and no street
        return CreditCard(
            fullPan,
            expirationDate,
            creditCard.getKsn(),
            cvv,
            "",
            "",
        ).apply {
            encryptedPinBlock = creditCard.getEncryptedPinBlock()
            inputType = InputType.KEYED
            readerBrand = creditCard.getReaderBrand()
        }
    }

    // The amount comes from the listener and is null when no listener is set. The timeout is
    // CARD_READ_TIMEOUT (600), merchant decision is "1", the tag list is EMV_TAG_LIST_SHORT, and
    // the PIN key slot and 4 to 12 length match getPinBlockRequest.
    fun getCardAuthRequest(): AuthorizeCard.AuthorizeRequest {
        return AuthorizeCard.AuthorizeRequest().apply {
            setAmount(readerListener?.getTransactionAmountForReader())
            setTimeOut(CARD_READ_TIMEOUT)
            setMerchantDecision(FLAG_TRUE)
            setTagList(EMV_TAG_LIST_SHORT)
            setKeySlot(pinEncKeySlotIndex)
            setPinMinLength("4")
            setPinMaxLength("12")
            setPinAlgorithm("0")
            setPinEncryptionType("1")
            // Uses different values from getPinBlockRequest: PIN_BYPASS_DISABLED ("4") when PIN
            // CVM is supported, otherwise FLAG_NONE ("0").
            setPinBypassFlag(if (isPinCVMSupported) PIN_BYPASS_DISABLED else FLAG_NONE)
            if (inputAccount.lastRequestReadFlag == EXTERNAL_READ_FLAG) {
                setPinpadType(PIN_PAD_TYPE_EXTERNAL)
            }
        }
    }

    // Asks the command factory for a command built from the response and records cardInputType
    // from which command came back before executing it. It runs on the response loop through
    // HandleAccountResponse, so the next queued response waits until execute returns.
    private suspend fun handleInputAccountResponse(response: InputAccount.InputAccountResponse) {
        NABLog.d(TAG, Thread.currentThread().name + " handleInputAccountResponse")
        val readerCommand = readerCommandFactory.getReaderCommand(
            ReaderCommandParams(
                this,
                readerListener,
                readerStatus,
                inputAccountResponse = response,
            )
        )
        cardInputType = CardInputType.getCardInputTypeFromReaderCommand(readerCommand)
        NABLog.d(TAG, "Card Input Type $cardInputType")
        readerCommand.execute()
    }

    // Moves the state machine toward a new read; the init collector starts the request itself once
    // the state becomes Starting.
    private fun sendCardReadRequestIfReady() {
        synchronized(readerState) {
            NABLog.d(TAG, "sendCardReadRequestIfReady currentState $readerState")
            // Built fresh on every call, so a read started or queued from here uses the current
            // EMV and PIN CVM flags.
            val cardDataRequest = getCardDetectRequest()
            when (val currentState = readerState) {
                is ReaderState.Starting -> NABLog.d(
                    TAG,
                    "Already starting ignore start request"
                )

                is ReaderState.Reading -> {
                    // A running read is restarted only when the amount it was started with differs
                    // from the listener's current amount. With the same amount, the read keeps
                    // running.
                    if (currentState.requestedAmount != readerListener?.getTransactionAmountForReader()) {
                        // Restart is set first so that the final account response's SetIdle
                        // becomes Starting with this request. If abort returns false, setting Idle
                        // at once turns Restart into Starting(cardDataRequest) through
                        // setReaderState.
                        setReaderState(ReaderState.Restart(cardDataRequest))
                        if (!inputAccount.abort()) {
                            setReaderState(ReaderState.Idle)
                        }
                    }
                }

                is ReaderState.Idle -> setReaderState(ReaderState.Starting(cardDataRequest))
                is ReaderState.Stopping,
                is ReaderState.Restart,
                is ReaderState.CancelRestart -> setReaderState(ReaderState.Restart(cardDataRequest))
            }
        }
    }

    // Runs synchronously on the calling thread. Any exception is logged and becomes null, which
    // sendOnlineProcessResultInternal reports as UNKNOWN_ERROR.
    private fun sendCompleteEMVRequest(request: CompleteOnlineEMV.CompleteOnlineEMVRequest): CompleteOnlineEMV.CompleteOnlineEMVResponse? {
        NABLog.d(TAG, "sendCompleteEMVRequest")
        return try {
            val response = CompleteOnlineEMV.completeOnlineEMV(context, request, getCommSetting())
            NABLog.d(
                TAG,
                "completeOnlineEMV resultCode ${response.getResultCode()}" +
                        " resultText ${response.getResultTxt()}" +
                        " authorizationResult ${response.getAuthorizationResult()}"
            )
            response
        } catch (ex: Exception) {
            NABLog.e(TAG, ex, true)
            null
        }
    }

    // Sends the chosen application to the running InputAccount. Only a failure is reported, as
    // READER_STATUS_ERROR; success does nothing.
    private fun sendEmvApplicationSelect(appId: String) {
        NABLog.d(TAG, "sendEmvApplicationSelectRequest")
        inputAccount.sendEmvApplicationSelectRequest(
            appId,
            getCurrentStepCallback(
                "sendEmvApplicationSelectRequest",
                {},
                {
                    readerListener?.onReaderStatusChanged(ReaderStatus.READER_STATUS_ERROR)
                }
            )
        )
    }

    // Final callback of an InputAccount request. A null response is replaced by an empty
    // InputAccountResponse, so it still passes through processResponse and yields an
    // AccountResponse, whose side effects end the read.
    @VisibleForTesting
    fun basePosLinkCallback(): BasePOSLinkCallback<InputAccount.InputAccountResponse> =
        BasePOSLinkCallback { response ->
            val accountResponse = response ?: InputAccount.InputAccountResponse()
            val posLinkResponse = requestResponseService.processResponse(accountResponse)
            responseChannel.trySend(PosResponse.AccountResponse(accountResponse, posLinkResponse))
        }

    // Turns each step callback into a PosResponse on the same queue as the final response, so
    // steps and the final result are handled in arrival order. requestedAmount is the amount
    // actually sent and is stored in the Reading state.
    @VisibleForTesting
    fun inputAccountCallback(
        cardDetectRequest: CardDetectRequest,
        requestedAmount: String,
    ): InputAccount.InputAccountCallback {
        return object : InputAccount.InputAccountCallback {
            override fun onInputAccountStart() {
                responseChannel.trySend(PosResponse.InputAccountResponse.Started(cardDetectRequest, requestedAmount))
            }

            override fun onEnterCVV() {
                responseChannel.trySend(PosResponse.InputAccountResponse.EnterCVV)
            }

            override fun onSelectEMVApp(p0: MutableList<String>?) {
                // A null list becomes empty. SelectEmvApp then asks the listener with that empty
                // list, because only a list of size one is selected automatically.
                responseChannel.trySend(PosResponse.InputAccountResponse.SelectEmvApp(p0 ?: listOf()))
            }

            override fun onEnterZip() {
                responseChannel.trySend(PosResponse.InputAccountResponse.EnterZip)
            }

            override fun onEnterExpiryDate() {
                responseChannel.trySend(PosResponse.InputAccountResponse.EnterExpiryDate)
            }

            override fun onWarnRemoveCard() {
                responseChannel.trySend(PosResponse.InputAccountResponse.WarnRemoveCard)
            }

            override fun onProcessing(code: String?, message: String?) {
                responseChannel.trySend(PosResponse.InputAccountResponse.Processing(code, message))
            }
        }
    }

    // Contact EMV is "1" or "0" from isProcessorEmvCapability. With PIN CVM supported the request
    // is Debit with kernel configuration "01", otherwise Credit with "08"; the key slot is
    // dataEncKeySlotIndex.
    @VisibleForTesting
    open fun getCardDetectRequest(): CardDetectRequest {
        return CardDetectRequest(
            contactEMVFlag = if (isProcessorEmvCapability) "1" else "0",
            requestEdcType = if (isPinCVMSupported) CardDetectRequest.EDCType.Debit else CardDetectRequest.EDCType.Credit,
            requestEmvKernelConfigSelection = if (isPinCVMSupported) "01" else "08",
            requestKeySlot = dataEncKeySlotIndex
        )
    }

    // Both fallback-swipe events report NOT_ICC and RETRY_INSERT reports EMV_TRY_AGAIN; any other
    // event string is only logged. These reports go straight to the listener rather than through
    // responseChannel.
    @VisibleForTesting
    fun getCardEventListener(): InputAccount.CardEventListener =
        InputAccount.CardEventListener { event ->
            NABLog.d(TAG, "CardEventListener onEvent $event")
            when (event) {
                "FALLBACK_SWIPE" -> {
                    readerListener?.onCardRead(
                        CardReadResult.NOT_ICC,
                        null
                    )
                }

                "FALLBACK_SWIPE_CHIP_NOT_ACCEPTED" -> {
                    readerListener?.onCardRead(
                        CardReadResult.NOT_ICC,
                        null
                    )
                }

                "RETRY_INSERT" -> {
                    readerListener?.onCardRead(
                        CardReadResult.EMV_TRY_AGAIN,
                        null
                    )
                }
            }
        }

    // Fetched from the provider on every request, so the settings are read again each time.
    internal fun getCommSetting(): CommSetting = paxProvider.getCommSetting()

    private fun buildCompleteEmvRequest(
        authorizationResponseCode: String,
        authorizationCode: String?,
        issuerAuthenticationData: String?,
        onlineAuthResult: String
    ): CompleteOnlineEMV.CompleteOnlineEMVRequest {
        return CompleteOnlineEMV.CompleteOnlineEMVRequest().apply {
            setResponseCode(authorizationResponseCode)
            setAuthorizationCode(authorizationCode)
            setIssuerAuthenticationData(issuerAuthenticationData)
            setOnlineAuthorizationResult(onlineAuthResult)
        }
    }

    // Built anew on each access: step success reports ENTERED and step failure reports CANCEL,
    // both with null data.
    val enterPinCurrentStepCallback: FullIntegrationBase.CurrentStepCallback
        get() = getCurrentStepCallback(
            "EnterPin", {
                readerListener?.onReturnPinEntryResult(PinEntryResult.ENTERED, null)
            },
            {
                readerListener?.onReturnPinEntryResult(PinEntryResult.CANCEL, null)
            }
        )

    // Hooks the key and step callbacks into the running GetPINBlock request; callers do this from
    // the entry-start callback.
    @VisibleForTesting
    fun handlePINInteractionGetPINBlock(
        enterPinCallback: POSLinkEnterPinCallback,
        currentStepCallback: FullIntegrationBase.CurrentStepCallback
    ) {
        NABLog.d(TAG, "handlePINInteractionGetPINBlock")
        cardPinBLock.handleInputPinStart(enterPinCallback, currentStepCallback)
    }

    // The AuthorizeCard counterpart, hooked from the enter-PIN-start lambda in
    // sendCardAuthRequest.
    @VisibleForTesting
    fun handlePINInteractionAuthorizeCard(
        enterPinCallback: POSLinkEnterPinCallback,
        currentStepCallback: FullIntegrationBase.CurrentStepCallback
    ) {
        NABLog.d(TAG, "handlePINInteractionAuthorizeCard")
        authorizeCard.handleInputPinStart(enterPinCallback, currentStepCallback)
    }

    // Attaches the step callback and card-event listener to the running InputAccount;
    // HandleInputAccount calls it right after the Started response.
    @VisibleForTesting
    fun handleInputAccount(
        currentStepCallback: FullIntegrationBase.CurrentStepCallback,
        cardEventListener: InputAccount.CardEventListener
    ) {
        NABLog.d(TAG, "handleInputAccount")
        inputAccount.handleInputAccount(currentStepCallback, cardEventListener)
    }

    // Adapts two lambdas to a step callback. The name, code and message are used only for logging
    // and are not passed to failAction.
    @VisibleForTesting
    fun getCurrentStepCallback(
        name: String,
        successAction: () -> Unit,
        failAction: () -> Unit
    ): FullIntegrationBase.CurrentStepCallback = object : FullIntegrationBase.CurrentStepCallback {
        override fun onSuccess() {
            NABLog.d(TAG, "$name onSuccess")
            successAction()
        }

        override fun onFail(code: String?, message: String?) {
            NABLog.d(TAG, "$name onFail $code $message")
            failAction()
        }
    }

    // A zero amount stops the reader. Any other amount restarts it unless a read is already
    // running; in that case nothing is done here.
    override fun restartReaderOnAmountChanged() {
        if (transactionAmountCents == 0L) {
            stopReader()
        } else if (readerStateFlow.value !is ReaderState.Reading) {
            restartAsync()
        }
    }

    // Fire and forget on coroutineScope; callers get no result or failure.
    fun restartAsync() {
        coroutineScope.launch {
            restartReader()
        }
    }

    // Waits up to 2000 ms for Idle after stopping, starts the reader, and then waits up to 2000 ms
    // for Reading. Timeouts return null and are ignored, so it returns within about 4 seconds
    // whether or not reading started.
    suspend fun restartReader() {
        NABLog.d(TAG, "restartReader")

        when (readerStateFlow.value) {
            is ReaderState.CancelRestart, is ReaderState.Stopping, is ReaderState.Idle -> {
                // startReader does nothing when transactionAmountCents is 0, so the wait below
                // then simply times out.
                startReader()
            }

            is ReaderState.Starting, is ReaderState.Restart -> {}
            is ReaderState.Reading -> {
                stopReader()
                withTimeoutOrNull(2000L) {
                    readerStateFlow.first {
                        it is ReaderState.Idle
                    }
                }
                // If Idle did not arrive in time, this start finds Stopping and queues a Restart,
                // which begins when the old read ends.
                startReader()
            }
        }

        withTimeoutOrNull(2000L) {
            readerStateFlow.first {
                it is ReaderState.Reading
            }
        }
    }

    // Only the string form of a selection is sent; any other form is logged as an error and
    // ignored.
    override fun selectApplication(emvApplicationSelection: EmvApplicationSelection) {
        when (emvApplicationSelection) {
            is EmvApplicationSelection.WithString -> sendEmvApplicationSelect(emvApplicationSelection.selection)
            else -> NABLog.e(TAG, "Invalid type sent to reader: $emvApplicationSelection", null, true)
        }
    }

    // The trailing lambda is the enter-PIN-start callback. It tells the listener to show PIN entry
    // and hooks the shared key and step callbacks into authorizeCard.
    fun sendCardAuthRequest(
        request: AuthorizeCard.AuthorizeRequest,
        callback: BasePOSLinkCallback<AuthorizeCard.AuthorizeResponse>
    ) {
        NABLog.d(TAG, "sendCardAuthRequest")
        authorizeCard.authorize(
            context,
            request,
            getCommSetting(),
            callback
        ) {
            NABLog.d(TAG, "sendCardAuthRequest onEnterPinStart")
            readerListener?.onRequestPinEntry()
            handlePINInteractionAuthorizeCard(
                enterPinCallback = enterPINCallback,
                currentStepCallback = enterPinCurrentStepCallback
            )
        }
    }

    // Sends nothing to the terminal. It only reports APPROVED for Approved or AvsCheckFailed, and
    // DECLINED for any other or null code; the other arguments are only logged.
    override fun sendOnlineProcessResult(
        tlv: String?,
        responseCode: TransactionResponse.ResponseCode?,
        receivedAuthorizationCode: String?,
        issuerAuthenticationData: String?,
        authorizationResponseCode: String?
    ) {
        NABLog.d(
            TAG,
            "sendOnlineProcessResult tlv $tlv" +
                    " responseCode $responseCode " +
                    " receivedAuthorizationCode $receivedAuthorizationCode " +
                    "authorizationResponseCode $authorizationResponseCode " +
                    " issuerAuthenticationData $issuerAuthenticationData"
        )

        readerListener?.apply {
            when (responseCode) {
                TransactionResponse.ResponseCode.Approved, TransactionResponse.ResponseCode.AvsCheckFailed -> onCardRead(
                    CardReadResult.APPROVED,
                    null
                )

                else -> onCardRead(CardReadResult.DECLINED, null)
            }
        }
    }

    // Maps the host result to a CompleteOnlineEMV request, sends it synchronously, and reads the
    // card's verdict. For example, Approved with an empty response code and a null auth code sends
    // response code "00", auth code "", issuer data or "", and result "0".
    open fun sendOnlineProcessResultInternal(
        tlv: String?,
        responseCode: TransactionResponse.ResponseCode,
        receivedAuthorizationCode: String?,
        issuerAuthenticationData: String?,
        receivedAuthorizationResponseCode: String,
    ): CardReadResult {
        NABLog.d(
            TAG,
            "sendOnlineProcessResultInternal tlv $tlv responseCode $responseCode " +
                    " receivedAuthorizationCode $receivedAuthorizationCode" +
                    " authorizationResponseCode $receivedAuthorizationResponseCode" +
                    " issuerAuthenticationData $issuerAuthenticationData"
        )

        var localAuthCode = receivedAuthorizationCode
        var localAuthResponseCode = receivedAuthorizationResponseCode
        // onlineAuthResult is the online authorization result sent to the reader: "0" approved, "1"
        // declined, "2" unable to go online. Approved defaults the response code to "00", a
        // decline to "05", and offline cases always send "Z3" with no authorization code.
        val onlineAuthResult: String = when (responseCode) {
            TransactionResponse.ResponseCode.Approved, TransactionResponse.ResponseCode.AvsCheckFailed -> {
                localAuthResponseCode = localAuthResponseCode.ifEmpty { "00" }
                // A null auth code is sent as "".
                localAuthCode = if (localAuthCode.isNullOrEmpty()) "" else localAuthCode
                "0"
            }

            TransactionResponse.ResponseCode.UnableToConnect,
            TransactionResponse.ResponseCode.UnableToGoOnline,
            TransactionResponse.ResponseCode.GeneralError -> {
                localAuthCode = ""
                localAuthResponseCode = "Z3"
                "2"
            }

            else -> {
                localAuthCode = ""
                // A response code given by the host is kept; "05" is used only when it is empty.
                localAuthResponseCode = localAuthResponseCode.ifEmpty { "05" }
                "1"
            }
        }


        // Null issuer data is sent as "".
        val localIssuerAuthenticationData = if (issuerAuthenticationData.isNullOrEmpty()) "" else issuerAuthenticationData
        NABLog.d(TAG, "onlineAuthResult $onlineAuthResult")
        NABLog.d(TAG, "authorizationResponseCode $localAuthResponseCode")
        NABLog.d(TAG, "authorizationCode $localAuthCode")
        NABLog.d(TAG, "issuerAuthenticationData $localIssuerAuthenticationData")
        val request = buildCompleteEmvRequest(
            localAuthResponseCode,
            localAuthCode,
            localIssuerAuthenticationData,
            onlineAuthResult
        )
        val response = sendCompleteEMVRequest(request)
        if (response != null) {
            val posResponse = requestResponseService.processResponse(response)
            NABLog.d(
                TAG,
                "posLinkResponse " +
                        " posLinkResponse.processTransResult.Code ${posResponse.processTransResult?.Code} " +
                        "posLinkResponse.processTransResult.Msg ${posResponse.processTransResult?.Msg} " +
                        "posLinkResponse.responseCode ${posResponse.responseCode} " +
                        "posLinkResponse.responseMsg ${posResponse.responseMsg} "
            )
            // Needs both an ok response and a parsed completeEMVResponse. Only an authorization
            // result of "0" gives APPROVED; everything else, including a non-ok response, is
            // DECLINED.
            return if (posResponse.isResponseOk && posResponse.completeEMVResponse != null) {
                val result = posResponse.completeEMVResponse?.authorizationResult

                NABLog.d(TAG, "AuthorizationResult $result")

                if (!result.isNullOrEmpty() && result == "0") {
                    CardReadResult.APPROVED
                } else {
                    CardReadResult.DECLINED
                }
            } else {
                CardReadResult.DECLINED
            }
        } else {
            return CardReadResult.UNKNOWN_ERROR
        }
    }

    override fun sendPin(pin: String?) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override fun setAmount(amount: String) {
        NABLog.d(TAG, "setAmount $amount")
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    // Every state change goes through here. Idle arriving while the state is Restart becomes
    // Starting with the stored request, which is how a queued restart begins once the old read
    // ends. CancelRestart has no such rule, so it goes to Idle.
    @VisibleForTesting
    fun setReaderState(v: ReaderState) {
        val oldReaderState = readerStateFlow.value
        NABLog.d(TAG, "set readerState $oldReaderState -> $v")
        if (v is ReaderState.Idle && oldReaderState is ReaderState.Restart) {
            readerStateFlow.value = ReaderState.Starting(oldReaderState.cardDataRequest)
        } else {
            readerStateFlow.value = v
        }
    }

    // Open for subclasses. The amount comes from the listener through toPosLinkRequest, and
    // posLinkRequest.amount is what the Started response records, so Reading holds the amount
    // actually sent.
    @VisibleForTesting
    open fun startInputAccountRequest(request: CardDetectRequest) {
        if (inputAccountRequestInProgress) {
            return
        }
        inputAccountRequestInProgress = true
        val posLinkRequest = request.toPosLinkRequest(readerListener?.getTransactionAmountForReader())
        inputAccount.inputAccountWithEMV(
            context,
            posLinkRequest,
            getCommSetting(),
            basePosLinkCallback(),
            inputAccountCallback(request, posLinkRequest.amount)
        )
    }

    // Callback-based PIN entry used by startPinEntry, whose result goes to
    // readerListener.onReturnPinEntryResult through handlePINBlockResponse. Timeout and cancel
    // both pass an empty response, so they are reported as CANCEL.
    @VisibleForTesting
    fun sendGetPINBlockRequest(request: GetPINBlock.GetPINBlockRequest) {
        cardPinBLock.getPinBlock(context, request, getCommSetting(),
            {
                NABLog.d(TAG, "sendGetPINBlockRequest onFinish")
                it.processTransResult?.apply {
                    NABLog.d(
                        TAG,
                        "sendGetPINBlockRequest processTransResult $Code $Msg $Response"
                    )
                }
                NABLog.d(
                    TAG,
                    "sendGetPINBlockRequest InputAccountResponse ${it.getResultCode()} ${it.getResultTxt()}"
                )
                // The processed response picks the branch; the raw response is passed on only when
                // it is ok.
                val response = requestResponseService.processResponse(it)
                if (response.isResponseOk) {
                    handlePINBlockResponse(it)
                } else if (response.isResponseTimeout) {
                    NABLog.d(TAG, "sendGetPINBlockRequest timeout")
                    handlePINBlockResponse(
                        GetPINBlock.GetPINBlockResponse()
                    )
                } else if (response.isResponseCancel) {
                    NABLog.d(TAG, "sendGetPINBlockRequest cancel")
                    handlePINBlockResponse(
                        GetPINBlock.GetPINBlockResponse()
                    )
                } else {
                    // Any other error ends the PIN entry with an empty response, reported as a cancel
                    NABLog.d(TAG, "sendGetPINBlockRequest response not ok")
                    handlePINBlockResponse(
                        GetPINBlock.GetPINBlockResponse()
                    )
                }
            },
            {
                readerListener?.onRequestPinEntry()
                handlePINInteractionGetPINBlock(
                    enterPinCallback = enterPINCallback,
                    currentStepCallback = enterPinCurrentStepCallback
                )
            }
        )
    }

    // Reports ENTERED with a map of "epb" to the PIN block and "ksn" to the KSN only when both are
    // present; otherwise it reports CANCEL with no data.
    @VisibleForTesting
    fun handlePINBlockResponse(response: GetPINBlock.GetPINBlockResponse) {
        NABLog.d(TAG, "handlePINBlockResponse")
        if (response.pinBlock.isNullOrEmpty() || response.ksn.isNullOrEmpty()) {
            NABLog.d(TAG, "handlePINBlockResponse pin-block & ksn doesn't exist")
            readerListener?.onReturnPinEntryResult(PinEntryResult.CANCEL, null)
        } else {
            NABLog.d(TAG, "handlePINBlockResponse pin-block & ksn exist")
            val pinBlockMap = mapOf(
                "epb" to response.pinBlock,
                "ksn" to response.ksn,
            )
            readerListener?.onReturnPinEntryResult(PinEntryResult.ENTERED, pinBlockMap)
        }
    }

    override fun hasBuiltInKeypadPad(): Boolean = true

    override fun startEMV(amount: String) {}

    // Only an EMV read talks to the terminal. It sends UnableToGoOnline, which
    // sendOnlineProcessResultInternal turns into response code "Z3" with result "2". Any other
    // input type just returns OFFLINE_DECLINED.
    fun performOfflineDeclineQuickEmv(): CardReadResult {
        NABLog.d(TAG, "performOfflineDeclineQuickEmv")
        val readResult = CardReadResult.OFFLINE_DECLINED

        if (cardInputType == CardInputType.EMV) {
            val op = sendOnlineProcessResultInternal(
                tlv = null,
                responseCode = TransactionResponse.ResponseCode.UnableToGoOnline,
                receivedAuthorizationCode = null,
                issuerAuthenticationData = null,
                receivedAuthorizationResponseCode = "Z3"
            )

            when (op) {
                // OFFLINE_DECLINED or DECLINED moves readerStatus to the EMV remove-card status;
                // APPROVED and UNKNOWN_ERROR leave it unchanged.
                readResult, CardReadResult.DECLINED -> readerStatus = ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD
                else -> {}
            }
            NABLog.d(TAG, "performOfflineDeclineQuickEmv $op")
            return op
        }
        return readResult
    }

    // Open for subclasses; resetReader calls it, and it restores the status and input type used by
    // the next read.
    open fun resetFlagsForEachTransaction() {
        readerStatus = ReaderStatus.SWIPER_CONNECTED
        cardInputType = CardInputType.NOT_SET
    }

    override fun resetReader() {
        resetFlagsForEachTransaction()
    }

    override fun stopSecondScreenReader() {
        cancelCardRead()
    }

    // Second-screen start and stop use the same state transitions as startReader and stopReader,
    // but without the zero-amount check.
    override fun startSecondScreenReader() {
        sendCardReadRequestIfReady()
    }

    // The amount is only logged. Unlike startReader, this starts a read even when
    // transactionAmountCents is 0.
    override fun startNFC(amount: String) {
        NABLog.d(TAG, "startNFC $amount")
        sendCardReadRequestIfReady()
    }

    override fun startPinEntry(pinRequest: PinRequest) {
        sendGetPINBlockRequest(getPinBlockRequest(pinRequest))
    }

    // A zero amount in cents starts no read at all.
    override fun startReader() {
        NABLog.d(TAG, "startReader")
        if (transactionAmountCents == 0L) {
            return
        }
        sendCardReadRequestIfReady()
    }

    override fun stopReader() {
        cancelCardRead()
    }

    override fun terminate() {}

    override fun connect(type: ReaderConnectionType) {}

    override fun disconnect() {}

    // Runs a one-off EBT InputAccount outside the readerStateFlow state machine, so it does not
    // touch readerState or inputAccountRequestInProgress. It waits for the start callback,
    // attaches step callbacks, optionally types in the card number and expiry, then waits for the
    // final response and parses it through the command factory.
    override suspend fun getEbtCardData(cardNumber: String?, expiryDate: String?): IReader.EncryptionResults {
        var result: IReader.EncryptionResults
        var fullPan = ""
        // Set before getCardDetectRequest, so the request picks kernel configuration "01" before
        // its EDC type is replaced with Ebt. The finally block sets it back to false, whatever its
        // value was before.
        isPinCVMSupported = true
        var cardDataRequest = getCardDetectRequest().copy(
            contactEMVFlag = "1",
            requestEdcType = CardDetectRequest.EDCType.Ebt,
            contactlessFlag = "1"
        ) // EBT
        val request: InputAccount.InputAccountRequest =
            cardDataRequest.toPosLinkRequest(readerListener?.getTransactionAmountForReader())
                .apply {
                    // Manual and swipe fallback are enabled and insert fallback is disabled for
                    // this read.
                    fallbackToManualEntryFlag = "1"
                    fallbackInsertEntryFlag = "0"
                    fallbackSwipeEntryFlag = "1"
                }

        // Abort the POSLink input once the calling coroutine completes, e.g. when it is cancelled
        currentCoroutineContext()[Job]?.invokeOnCompletion {
            inputAccount.abort()
        }

        val number = CompletableDeferred<InputAccount.InputAccountResponse>()
        val cardStartRead = CompletableDeferred<Unit>()
        val enterExpiredDate = CompletableDeferred<Unit>()
        // Used for handleInputAccount, card number entry and expiry entry. Any of these failing
        // fails the number deferred, so number.await throws and the result is Fail. Success does
        // nothing.
        val enterExpiryDate = getCurrentStepCallback(
            "num",
            {},
            { number.completeExceptionally(RuntimeException("Number error")) })
        // With a typed card number, a blank expiry defaults to one year from now in "MMyy" form,
        // and a given one has its slashes removed. Without a card number, the expiry is used as
        // given and may be null.
        val resolvedExpiry = if (!cardNumber.isNullOrBlank()) {
            if (expiryDate.isNullOrBlank()) {
                ZonedDateTime.now().plusYears(1).format(expiryFormatter)
            } else {
                expiryDate.replace("/", "")
            }
        } else {
            expiryDate
        }

        // The expiry prompt is turned on only when an expiry will be typed in; it is later sent in
        // reply to that prompt.
        if (!resolvedExpiry.isNullOrBlank()) {
            request.setExpiryDatePrompt("1")
        }

        inputAccount.inputAccountWithEMV(
            context, request, getCommSetting(),
            getPaxEbtResponseCallback(request, number, cardStartRead, enterExpiredDate),
            getPaxEbtCardListener(cardStartRead, enterExpiredDate)
        )
        try {
            // Step handlers can be attached only after the terminal reports that input started.
            cardStartRead.await()
            inputAccount.handleInputAccount(enterExpiryDate) { event ->
                NABLog.d(TAG, "onEvent $event")
            }
            if (!cardNumber.isNullOrEmpty()) {
                // Dashes are stripped, so "1234-5678" becomes "12345678". A number made only of
                // dashes becomes empty and throws, which ends as Fail.
                fullPan = cardNumber.replace("-", "")
                inputAccount.handleInputCardNumber(fullPan, enterExpiryDate)
                if (fullPan.isEmpty()) {
                    throw IllegalStateException("Missing EBT card number!!")
                }
            }

            if (!resolvedExpiry.isNullOrBlank()) {
                // Waits for the terminal to ask for the expiry before sending it.
                enterExpiredDate.await()
                inputAccount.handleInputExpDate(resolvedExpiry, enterExpiryDate)
            }

            val numberResponse: InputAccount.InputAccountResponse = number.await()

            // Only result code "000000" is parsed as card data; any other code gives Fail with the
            // code and text.
            result = if (numberResponse.resultCode == "000000") {
                // Parse card data from the EBT POSLink response via the command factory
                val command = readerCommandFactory.getReaderCommand(
                    ReaderCommandParams(
                        this,
                        readerListener,
                        readerStatus,
                        inputAccountResponse = numberResponse
                    )
                ) as IPaxReaderCommand
                val parsed = command.parseCardData()
                if (parsed != null) {
                    var cardModel = parsed
                    // Card number entered manually: build a keyed card from it
                    if (fullPan.isNotEmpty() && !resolvedExpiry.isNullOrEmpty()) {
                        cardModel = createCardForManualEbt(fullPan, resolvedExpiry, cardModel)
                    }
                    cardModel.creditCardNetwork = CreditCardNetwork.EBT
                    IReader.EncryptionResults.Success(cardModel)
                } else {
                    IReader.EncryptionResults.Fail(Exception("Could not parse card data."))
                }
            } else {
                // Only this exact code and text show TRY_INSERT_CARD, and then wait 2000 ms before
                // the Fail is returned.
                if (numberResponse.resultCode == "100003" && numberResponse.resultTxt == "Please Try Insert") {
                    readerListener?.onReaderStatusChanged(ReaderStatus.TRY_INSERT_CARD)
                    delay(2000)
                }
                IReader.EncryptionResults.Fail(
                    Exception(
                        "Card read error occurred. Code=${numberResponse.resultCode} Text=${numberResponse.resultTxt}"
                    )
                )
            }
        } catch (e: Exception) {
            // Any exception, including one from a failed deferred or the missing-number check,
            // becomes Fail.
            result = IReader.EncryptionResults.Fail(e)
        } finally {
            // Restore non-EBT settings
            isPinCVMSupported = false
        }
        return result
    }

    // Only the start and expiry prompts complete deferreds; other steps are ignored. A second
    // complete on an already completed deferred has no effect, so a retried request does not
    // disturb the waiting caller.
    private fun getPaxEbtCardListener(
        cardReadStart: CompletableDeferred<Unit>,
        enterExpiryDate: CompletableDeferred<Unit>,
    ): InputAccount.InputAccountCallback = object : InputAccount.InputAccountCallback {
        override fun onEnterZip() {}

        override fun onEnterCVV() {}

        override fun onInputAccountStart() {
            cardReadStart.complete(Unit)
        }

        override fun onEnterExpiryDate() {
            enterExpiryDate.complete(Unit)
        }

        override fun onProcessing(code: String?, message: String?) {}

        override fun onSelectEMVApp(appList: MutableList<String>?) {}

        override fun onWarnRemoveCard() {}
    }

    // On an external pinpad error, the same request is sent again with magnetic swipe enabled. The
    // new callbacks are bound to the same deferreds, so the caller sees only the retry's final
    // result. A null response fails the number deferred.
    private fun getPaxEbtResponseCallback(
        request: InputAccount.InputAccountRequest,
        number: CompletableDeferred<InputAccount.InputAccountResponse>,
        cardReadStart: CompletableDeferred<Unit>,
        enterExpiryDate: CompletableDeferred<Unit>,
    ): BasePOSLinkCallback<InputAccount.InputAccountResponse> =
        BasePOSLinkCallback { response ->
            if (response == null) {
                val runtimeException = RuntimeException("No Response")
                number.completeExceptionally(runtimeException)
            } else if (requestResponseService.processResponse(response).isExternalPinpadError) {
                // External pinpad error: start the input again with magnetic swipe entry enabled
                request.setMagneticSwipeEntryFlag("1")
                inputAccount.inputAccountWithEMV(
                    context, request, getCommSetting(),
                    getPaxEbtResponseCallback(request, number, cardReadStart, enterExpiryDate),
                    getPaxEbtCardListener(cardReadStart, enterExpiryDate)
                )
            } else {
                number.complete(response)
            }
        }

    // Waits up to 2000 ms for the read state to reach Idle and returns without a removal request
    // if it does not. Otherwise it sends RemoveCard, using pinpad type "3" when the last read was
    // external, and suspends with no timeout until the terminal reports the card removed.
    override suspend fun waitForCardRemoval() {
        NABLog.d(TAG, "waitForCardRemoval")
        val state = withTimeoutOrNull(2000L) {
            readerStateFlow.first {
                it is ReaderState.Idle
            }
        }
        if (state !is ReaderState.Idle) {
            NABLog.e("Someone found a way to request card removal during emv flow $this")
            return
        }
        val cardRemoved = CompletableDeferred<Unit>()
        val request = RemoveCard.RemoveCardRequest()
        if (inputAccount.lastRequestReadFlag == EXTERNAL_READ_FLAG) {
            NABLog.d(TAG, "waitForCardRemoval external keypad")
            request.setPinpadType(PIN_PAD_TYPE_EXTERNAL_FIRST)
        }
        // Written from the POSLink callback and read by the polling coroutine. getAndSet(false)
        // reports each warning once, and several warnings within one 100 ms tick are reported as
        // one.
        val warnedRemoveCard = AtomicBoolean(false)
        RemoveCard.removeCard(
            context,
            request,
            getCommSetting(),
            {
                NABLog.d(TAG, "waitForCardRemoval RemoveCardResponse - wait completed")
                cardRemoved.complete(Unit)
            },
            {
                NABLog.d(TAG, "warnRemoveCard")
                warnedRemoveCard.set(true)
            }
        )
        // coroutineScope returns only after the polling loop ends, which happens after the removal
        // callback, so the await below finds the deferred already complete.
        kotlinx.coroutines.coroutineScope {
            launch {
                while (!cardRemoved.isCompleted) {
                    if (warnedRemoveCard.getAndSet(false)) {
                        readerListener?.onReaderStatusChanged(ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD)
                    }
                    delay(SHORT_DELAY_MILLIS.toLong())
                }
            }
        }
        cardRemoved.await()
        NABLog.d(TAG, "After wait")
    }

    companion object {
        val TAG: String = PaxPosLinkSeriesReader::class.java.simpleName
        const val INTEGRATED_READ_FLAG = "1"
        /**
         * Compared with inputAccount.lastRequestReadFlag to route PIN, authorize and removal
         * requests to the external pinpad.
         */
        const val EXTERNAL_READ_FLAG = "2"
        const val NO_READ_FLAG = "0"
        const val PIN_PAD_TYPE_EXTERNAL = "1"
        const val CARD_READ_TIMEOUT = 600
        const val PIN_BYPASS_TRUE = "1"
        /**
         * Matched exactly against the onProcessing message; any other text adds no status change
         * in Processing.
         */
        const val PROCESSING_MSG = "Processing..."
        const val REMOVE_CARD_MSG = "Please Remove Card Quickly."
        /**
         * Concatenated tag identifiers; EMV_TAG_LIST_SHORT is the one sent by getCardAuthRequest.
         */
        const val REQUIRED_ALL_TAG_LIST =
            "4F505F205F245F255F2D5F305F349F119F129F395F24819A9F219C5F2A9F029F069F079F1E" +
                    "9F418284959B5F209C9F079F089F099F0D9F0E9F0F9F109F1A9F269F279F339F349F359F369F379F409F6E9F6C9F24"
        const val PIN_PAD_TYPE_EXTERNAL_FIRST = "3"
        const val CURRENCY_CODE = "840"
        private const val EMV_TAG_LIST_SHORT =
            "5F24819A9F219C5F2A9F029F069F079F1E9F418284959B5F209C9F079F089F099F0D" +
                    "9F0E9F0F9F109F1A9F269F279F339F349F359F369F379F409F6C9F24"
        private const val DELAY_MILLIS = 1000
        private const val SHORT_DELAY_MILLIS = 100
        private const val CARD_READ_TIMEOUT_SECONDS = 600
        private const val FLAG_TRUE = "1"
        private const val FLAG_NONE = "0"
        private const val FLAG_FALSE = "0"
        private const val PIN_BYPASS_DISABLED = "4"
    }

    // The operator lets each side effect be called like a function with the reader.
    interface SideEffect {
        suspend operator fun invoke(reader: PaxPosLinkSeriesReader)
    }

    // Each response carries an ordered list of side effects, run in sequence by
    // processSideEffects. The base list is empty, and the private constructor limits subclasses to
    // the nested ones.
    sealed class PosResponse private constructor() {
        protected open val sideEffects: List<SideEffects> = listOf()

        suspend fun processSideEffects(reader: PaxPosLinkSeriesReader) {
            for (sideEffect in sideEffects) {
                sideEffect(reader)
            }
        }

        sealed class InputAccountResponse private constructor() : PosResponse() {
            data class Started(val cardDataRequest: CardDetectRequest, val requestedAmount: String) :
                InputAccountResponse() {
                /**
                 * The order is Reading, then SWIPER_READY, then attaching the step handlers to the
                 * running request.
                 */
                override val sideEffects: List<SideEffects> = listOf(
                    SideEffects.SetReading(
                        cardDetectRequest = cardDataRequest,
                        requestedAmount = requestedAmount
                    ),
                    SideEffects.SetStatus(ReaderStatus.SWIPER_READY),
                    SideEffects.HandleInputAccount,
                )

            }

            /**
             * Only logged; the CVV, zip and expiry prompts change no state here.
             */
            object EnterCVV : InputAccountResponse() {
                override val sideEffects: List<SideEffects> =
                    listOf(SideEffects.Log("Enter CVV Response"))
            }

            object EnterZip : InputAccountResponse() {
                override val sideEffects: List<SideEffects> =
                    listOf(SideEffects.Log("Enter Zip Response"))
            }

            object EnterExpiryDate : InputAccountResponse() {
                override val sideEffects: List<SideEffects> =
                    listOf(SideEffects.Log("Enter Expiry Date Response"))
            }

            data class SelectEmvApp(val emvAppList: List<String>) :
                InputAccountResponse() {
                /**
                 * Exactly one application is selected automatically; zero or several are passed to
                 * the listener to choose from.
                 */
                override val sideEffects: List<SideEffects> by lazy {
                    listOf(
                        if (emvAppList.size == 1) {
                            SideEffects.SetEmvApp(emvAppList[0])
                        } else {
                            SideEffects.ShowEmvAppSelection(emvAppList)
                        }
                    )
                }

            }

            data class Processing(val code: String?, val message: String?) :
                InputAccountResponse() {
                override val sideEffects: List<SideEffects> by lazy {
                    buildList {
                        add(SideEffects.Log("Processing $code $message"))
                        // For example, "Processing..." adds the EMV card-present status and
                        // "Please Remove Card Quickly." adds REMOVE_CARD; any other message is
                        // only logged.
                        when (message) {
                            PROCESSING_MSG -> {
                                add(SideEffects.SetStatus(ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT))

                            }

                            REMOVE_CARD_MSG -> {
                                add(SideEffects.SetStatus(ReaderStatus.REMOVE_CARD))
                            }
                        }
                    }
                }

            }

            object WarnRemoveCard : InputAccountResponse() {
                override val sideEffects: List<SideEffects> =
                    listOf(
                        SideEffects.Log("Warn Remove Card Response"),
                        SideEffects.SetStatus(ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD)
                    )
            }
        }

        /**
         * Final response of an InputAccount. SetStopping always comes first, then the first
         * matching outcome branch in the listed order, then request-complete, SetIdle and
         * SWIPER_CONNECTED. For a timeout the list is SetStopping, Log, SWIPER_NOT_LISTENING,
         * InputAccountRequestComplete, SetIdle, SWIPER_CONNECTED.
         */
        data class AccountResponse(
            val inputAccountResponse: InputAccount.InputAccountResponse,
            val posLinkResponse: POSLinkResponse
        ) : PosResponse() {
            override val sideEffects: List<SideEffects> by lazy {
                buildList {
                    add(SideEffects.SetStopping)
                    when {
                        posLinkResponse.isResponseOk -> {
                            // A successful read is handled through the reader command before the
                            // state returns to Idle.
                            add(SideEffects.HandleAccountResponse(inputAccountResponse))
                        }

                        posLinkResponse.isResponseTryInsertCard -> {
                            add(SideEffects.Log("sendCardReadRequest try insert card"))
                            add(SideEffects.SetStatus(ReaderStatus.TRY_INSERT_CARD))
                        }

                        posLinkResponse.isResponseTimeout -> {
                            val message = "sendCardReadRequest timeout"
                            add(SideEffects.Log(message))
                            add(SideEffects.SetStatus(ReaderStatus.SWIPER_NOT_LISTENING))
                        }

                        posLinkResponse.isResponseCancel -> {
                            val message = "sendCardReadRequest cancel"
                            add(SideEffects.Log(message))
                        }

                        posLinkResponse.isResponseDecline -> {
                            add(SideEffects.Log("sendCardReadRequest decline"))
                            add(
                                SideEffects.CreateCardAndReportCardRead(
                                    CardReadResult.DECLINED,
                                    inputAccountResponse.getEmvData() ?: ""
                                )
                            )
                        }

                        posLinkResponse.isResponseBlockedCard -> {
                            add(SideEffects.Log("sendCardReadRequest blocked"))
                            add(SideEffects.ReportCardRead(CardReadResult.CARD_BLOCKED, null))
                        }

                        posLinkResponse.isResponseChipError -> {
                            add(SideEffects.Log("sendCardReadRequest chip error"))
                            add(
                                if (inputAccountResponse.getEntryMode() == "2") {
                                    SideEffects.ReportCardRead(CardReadResult.ICC_CARD_REMOVED, null)
                                } else {
                                    SideEffects.ReportCardRead(CardReadResult.NOT_ICC, null)
                                }
                            )

                        }

                        posLinkResponse.isResponseDataError -> {
                            add(SideEffects.Log("sendCardReadRequest dataError"))
                            add(SideEffects.SetStatus(ReaderStatus.SWIPER_TAP_READ_FAILED))
                        }

                        posLinkResponse.isCardNotSupported -> {
                            add(SideEffects.Log("sendCardReadRequest read error"))
                            add(SideEffects.ReportCardRead(CardReadResult.CARD_NOT_SUPPORTED, null))
                        }

                        posLinkResponse.isCheckPhone -> {
                            add(SideEffects.Log("sendCardRequest check phone"))
                            add(SideEffects.ReportCardRead(CardReadResult.SEE_PHONE, null))
                        }

                        posLinkResponse.isMultiCardDetected -> {
                            add(SideEffects.Log("sendCardRequest multiple cards detected"))
                            add(
                                SideEffects.ReportCardRead(
                                    CardReadResult.MULTIPLE_CARDS_READ,
                                    null
                                )
                            )
                        }

                        posLinkResponse.isExternalPinpadError -> {
                            add(SideEffects.Log("External Pinpad not connected"))
                            add(SideEffects.RestartWithoutExternalPinpad)

                        }

                        else -> {
                            add(SideEffects.Log("sendCardReadRequest response not ok $posLinkResponse"))
                            add(
                                SideEffects.SetStatus(ReaderStatus.READER_STATUS_ERROR)
                            )
                        }
                    }

                    // This order lets a restart go ahead: RestartWithoutExternalPinpad sets
                    // Restart, the in-progress flag is cleared, then SetIdle's Idle becomes
                    // Starting through setReaderState and the collector can issue the retried
                    // request.
                    add(SideEffects.InputAccountRequestComplete)
                    add(SideEffects.SetIdle)
                    add(SideEffects.SetStatus(ReaderStatus.SWIPER_CONNECTED))
                }
            }

            /**
             * The details are printed only when processTransResult is present; otherwise only the
             * prefix is printed.
             */
            override fun toString(): String {
                return buildString {
                    append("AccountRequestResponse: ")
                    inputAccountResponse.processTransResult?.apply {
                        append(
                            "AccountRequestResponse processTransResult.Code: $Code processTransResult.Msg: $Msg " +
                                    "processTransResult.Response: $Response " +
                                    "inputAccountResponse.resultCode: ${inputAccountResponse.resultCode} inputAccountResponse.resultTxt: ${inputAccountResponse.resultTxt}"
                        )
                    }
                }
            }
        }

    }

    // Every side effect runs on the response loop coroutine and receives the reader it acts on.
    sealed class SideEffects private constructor() : SideEffect {
        /**
         * Only Reading becomes Stopping. Other states, such as a Restart queued meanwhile or Idle
         * after a cancel, are kept so SetIdle can act on them.
         */
        object SetStopping : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                synchronized(reader.readerState) {
                    if (reader.readerState is ReaderState.Reading) {
                        reader.setReaderState(ReaderState.Stopping)
                    } else {
                        NABLog.d(
                            TAG,
                            "Not changing state to stopping it is currently ${reader.readerState}"
                        )
                    }
                }
            }
        }

        object InputAccountRequestComplete : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                reader.inputAccountRequestInProgress = false
            }
        }

        /**
         * Goes through setReaderState, so Restart becomes Starting and CancelRestart becomes Idle.
         */
        object SetIdle : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                NABLog.d(TAG, "setToIdle")
                synchronized(reader.readerState) {
                    if (reader.readerState != ReaderState.Idle) {
                        reader.setReaderState(ReaderState.Idle)
                    }
                }
            }
        }

        /**
         * Each branch sets the contact, contactless and magnetic flags to "1", switches
         * readerSubBrand to a fixed brand, and sets Restart. Starting and Restart keep their
         * request; other states take a fresh getCardDetectRequest.
         */
        object RestartWithoutExternalPinpad : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                synchronized(reader.readerState) {
                    NABLog.d("restarting without external pinpad state: ${reader.readerState}")
                    when (val state = reader.readerState) {
                        is ReaderState.Starting -> ReaderState.Restart(
                            state.cardDataRequest.copy(
                                contactEMVFlag = FLAG_TRUE,
                                contactlessFlag = FLAG_TRUE,
                                magneticFlag = FLAG_TRUE,
                            ).also{
                                reader.readerSubBrand = ReaderBrand.PAX_A80
                            }

                        )

                        is ReaderState.Restart -> ReaderState.Restart(
                            state.cardDataRequest.copy(
                                contactEMVFlag = FLAG_TRUE,
                                contactlessFlag = FLAG_TRUE,
                                magneticFlag = FLAG_TRUE,
                            ).also{
                                reader.readerSubBrand = ReaderBrand.PAX_A80
                            }
                        )

                        else -> ReaderState.Restart(reader.getCardDetectRequest().copy(
                            contactEMVFlag = FLAG_TRUE,
                            contactlessFlag = FLAG_TRUE,
                            magneticFlag = FLAG_TRUE,
                        ).also{
                            reader.readerSubBrand = ReaderBrand.PAX_A80
                        })
                    }.also { reader.setReaderState(it) }
                }
            }
        }

        /**
         * Attaches the step callback and card-event listener to the running InputAccount. A step
         * failure launches a main-dispatcher coroutine that reports a PIN cancel and then
         * UNKNOWN_ERROR, so the response loop is not held.
         */
        object HandleInputAccount : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                reader.handleInputAccount(
                    reader.getCurrentStepCallback(
                        "handleInputAccount",
                        successAction = {},
                        failAction = {
                            reader.coroutineScope.launch(reader.dispatchers.main) {
                                reader.readerListener?.apply {
                                    onReturnPinEntryResult(
                                        PinEntryResult.CANCEL,
                                        null
                                    )
                                    onCardRead(CardReadResult.UNKNOWN_ERROR, null)
                                }
                            }
                        }
                    ),
                    cardEventListener = reader.getCardEventListener()
                )
            }
        }

        data class HandleAccountResponse(
            val inputAccountResponse: InputAccount.InputAccountResponse
        ) : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                reader.handleInputAccountResponse(inputAccountResponse)
            }
        }

        /**
         * The stored amount is what sendCardReadRequestIfReady compares with the listener's amount
         * to decide on a restart.
         */
        data class SetReading(
            val cardDetectRequest: CardDetectRequest,
            val requestedAmount: String
        ) : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                synchronized(reader.readerState) {
                    reader.setReaderState(
                        ReaderState.Reading(
                            cardDetectRequest,
                            requestedAmount
                        )
                    )
                }
            }
        }

        data class SetEmvApp(val app: String) : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                reader.sendEmvApplicationSelect(app)
            }
        }

        /**
         * dispatchers.main { } switches context and suspends the response loop until the listener
         * call returns on the main dispatcher.
         */
        data class SetStatus(val readerStatus: ReaderStatus) : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                reader.dispatchers.main {
                    reader.readerListener?.onReaderStatusChanged(readerStatus)
                }
            }
        }

        data class Log(val message: String) : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                NABLog.d(TAG, message)
            }
        }

        /**
         * Builds a card from the raw EMV data and its parsed TLV with the reader's sub-brand; null
         * or empty data reports a null card.
         */
        data class CreateCardAndReportCardRead(
            val result: CardReadResult,
            val emvICCData: String?
        ) : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                NABLog.d(TAG, "CreateCardAndReportCardRead")
                ReportCardRead(
                    result,
                    if (emvICCData.isNotNullAndNotEmpty()) {
                        emvICCData?.let {
                            val emvTLVData = reader.emvTLVParser.parseTlvData(it)
                            CreditCard(it, emvTLVData, reader.readerSubBrand)
                        }
                    } else null
                ).invoke(reader)
            }
        }

        /**
         * Delivered on the main dispatcher, holding the response loop until the listener returns.
         */
        data class ReportCardRead(
            val result: CardReadResult,
            val creditCard: CreditCard?
        ) : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                reader.dispatchers.main {
                    reader.readerListener?.onCardRead(
                        result,
                        creditCard
                    )
                }
            }
        }

        data class ShowEmvAppSelection(val emvAppList: List<String>) : SideEffects() {
            override suspend fun invoke(reader: PaxPosLinkSeriesReader) {
                reader.dispatchers.main {
                    reader.readerListener?.onRequestSelectApplication(emvAppList)
                }
            }
        }
    }

    // One object can serve as the key callback for both GetPINBlock and AuthorizeCard.
    interface POSLinkEnterPinCallback : GetPINBlock.EnterPinCallBack, AuthorizeCard.EnterPinCallBack
}
