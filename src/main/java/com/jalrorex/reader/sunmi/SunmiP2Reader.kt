/*
 * Connects the Sunmi pay kernel's card, EMV, pin pad and security services to the app's reader
 * interface. A sale read comes from a queued Start, or from a direct call to startReader. It runs
 * a check-card producer, and each of its events becomes a swiped card, an EMV run for chip or tap,
 * or a status change. Results reach the reader listener on the main dispatcher. An EBT read uses
 * the same producer but resumes one suspended caller exactly once and then stops the read. Every
 * form of PIN entry goes through a single callbackFlow around the pin pad, where a bypass flag
 * turns a cancel into a bypass. readJob and pinJob hold the running read and PIN session;
 * startReader, getEbtCardData and startPinEntry cancel the job they replace.
 */
package com.jalrorex.reader.sunmi

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.bbpos.bbdevice.BBDeviceController
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.core.AbstractReader
import com.jalrorex.reader.enums.CardInputType
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.IReaderDefaults
import com.jalrorex.reader.interfaces.IReaderFirmwareUpdateController
import com.jalrorex.reader.interfaces.IReaderFirmwareUpdateListener
import com.jalrorex.reader.model.EmvApplicationSelection
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.reader.model.ReaderState
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.reader.utils.ReaderUtil
import com.jalrorex.reader.utils.SoundManager
import com.jalrorex.util.DeviceUtil
import com.sunmi.pay.hardware.aidl.AidlConstants
import com.sunmi.pay.hardware.aidlv2.emv.EMVOptV2
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadListenerV2
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import sunmi.paylib.SunmiPayKernel

/**
 * The card reader built into the Sunmi P2, P2 Lite, P3 and Paypad 3 terminals, driven through the
 * Sunmi pay kernel: swipe, chip and tap reads with the card data encrypted under the terminal's
 * DUKPT data key, PIN entry on the terminal's own pin pad, and EBT reads with their PIN.
 *
 * Start and stop requests are queued and run one at a time ([EmvEventCollector]); a read runs as a
 * flow of [CardReadEvent]s ([runCardReadProducer]) and a chip or tap card then as a flow of
 * [EmvCardEvent]s ([EmvListener]). Contact EMV ends with an offline decline once the card data is
 * read: the sale itself is authorised online by the backend.
 */
class SunmiP2Reader(
    sunmiPayKernel: SunmiPayKernel,
    private val sunmiScope: CoroutineScope,
    private val coroutineDispatchers: CoroutineDispatchers,
    generalApi: GeneralApi,
    deviceUtil: DeviceUtil,
    tlvParser: EmvTLVParser,
    soundManager: SoundManager,
    private val readerUtil: ReaderUtil,
    readerBrand: ReaderBrand = ReaderBrand.SUNMI_P2,
) : AbstractReader(
    generalApi,
    deviceUtil,
    tlvParser,
    soundManager,
    readerBrand,
    readerBrand,
    ReaderConnectionType.BUILT_IN,
    ReaderStatus.SWIPER_DISCONNECTED,
    null,
    null,
) {
    /**
     * disconnect calls destroyPaySDK on this kernel and connect calls initPaySDK on it again, so
     * its services are bound again on each connect.
     */
    val payKernel: SunmiPayKernel = sunmiPayKernel

    /** Key slot of the DUKPT key the card data is encrypted under. */
    val dataKeySlot: Int = DATA_KEY_SLOT

    /** US common debit AIDs; with PIN CVM the card's debit application is chosen by them. */
    val supportedAids: List<String> = US_COMMON_DEBIT_AIDS

    /** Set after a chip the card cannot be read by, so that one swipe of a chip card is taken. */
    var chipFallback = false

    /**
     * startReader sets this back to Idle at the start of every sale read.
     */
    override val readerStateFlow = MutableStateFlow<ReaderState>(ReaderState.Idle)
    /**
     * A single check-card read waits for swipe, tap and chip together (see CARD_TYPE_MASK), so the
     * three are never started one by one.
     */
    override val isSwipeNfcEmvSimultaneously = true
    override val isFirmwareUpdateSupported = false
    override val isPinSupported = true
    override val isManualPinEntryStartSupported = true
    override val isSecondScreenSupported = false
    override val readerFirmwareUpdateController: IReaderFirmwareUpdateController?
        get() = IReaderDefaults.getFirmwareUpdateController(this)
    /**
     * Read anew on every access, so startReader, processEmvTransaction and
     * restartReaderOnAmountChanged each see the amount as it is at that moment.
     */
    override val transactionAmountCents: Long
        get() = IReaderDefaults.getTransactionAmount(this)
    /**
     * Built on each access. A missing serial number is sent as an empty string, so both keys are
     * always present.
     */
    override val deviceInfo: Map<String, String>
        get() = mapOf(
            "serialNumber" to (serialNumber ?: ""),
            "readerBrand" to readerSubBrand.name,
        )

    /**
     * The channel has unlimited capacity, so trySend from the methods below does not fail for lack
     * of space. The collector started in init takes the commands in the order they were sent, so a
     * Stop queued before a Start is handled first.
     */
    private val commands = Channel<ReaderCommand>(Channel.UNLIMITED)
    /**
     * The running sale or EBT read. stopReaderInternal cancels it, and so does every new read.
     */
    private var readJob: Job? = null
    /**
     * The startPinEntry session. cancelPinEntry cancels it, and so does the next startPinEntry.
     */
    private var pinJob: Job? = null

    /**
     * Written by bypassPinEntry and read in the pin pad's onCancel callback, which may run on
     * another thread. createPinFlow clears it at the start of every entry, so an old bypass cannot
     * turn a later cancel into a bypass.
     */
    @Volatile
    private var pinBypassRequested = false

    /**
     * The collector is created once and lives as long as sunmiScope. Commands are passed to it one
     * after another, in the order they were sent.
     */
    init {
        isNfcSupported = true
        sunmiScope.launch {
            val collector = EmvEventCollector(this@SunmiP2Reader)
            for (command in commands) {
                collector(command)
            }
        }
    }

    /**
     * The reader is marked connected and ready as soon as initPaySDK returns. The connection type
     * argument is only logged.
     */
    override fun connect(readerConnectionType: ReaderConnectionType) {
        NABLog.d(TAG, "connect $readerConnectionType")
        // The application Context comes from Koin, so callers don't need to pass one.
        payKernel.initPaySDK(KoinJavaComponent.get<Context>(Context::class.java), KernelInitCallback(this))
        isReaderConnected = true
        isReaderReady = true
        readerStatus = ReaderStatus.SWIPER_CONNECTED
        readerListener?.onReaderStatusChanged(readerStatus)
    }

    override fun disconnect() {
        // The read is stopped while the kernel is still bound, because stopReaderInternal calls
        // cancelCheckCard on it. Only after that is the SDK destroyed.
        stopReaderInternal()
        payKernel.destroyPaySDK()
        isReaderConnected = false
        isReaderReady = false
        readerStatus = ReaderStatus.SWIPER_DISCONNECTED
        readerListener?.onReaderStatusChanged(readerStatus)
    }

    /**
     * Starts a card read for the current amount; the events go to the sale's listener. Runs from
     * the command queue (see [restartReaderOnAmountChanged]) or directly.
     */
    override fun startReader() {
        // An amount of zero or less starts nothing and leaves any earlier readJob as it is.
        if (transactionAmountCents <= 0L) {
            NABLog.d(TAG, "startReader: no amount")
            return
        }
        // Only one read runs at a time: the old job is cancelled before the new one replaces it.
        readJob?.cancel()
        // The read runs on io. Everything that reaches the listener is moved to main by
        // reportCardRead, reportStatus or the TransactionComplete handler.
        readJob = sunmiScope.launch(coroutineDispatchers.io) {
            readerStateFlow.value = ReaderState.Idle
            // Events are handled one at a time. A chip or tap event runs the whole EMV process
            // inside handleSaleCardEvent, so no further check-card event is taken until that run
            // ends.
            callbackFlow { runCardReadProducer(this) }.collect { handleSaleCardEvent(it) }
        }
    }

    override fun stopReader() {
        // Stopping is queued rather than done at once, so it stays in order with any Start that is
        // waiting.
        commands.trySend(ReaderCommand.Stop)
    }

    /**
     * Stops directly, outside the queue; disconnect and the EBT read call it. The kernel's card
     * search is cancelled along with the job. cardInputType is reset to NOT_SET, so the next read
     * starts without an input type.
     */
    fun stopReaderInternal() {
        readJob?.cancel()
        readJob = null
        payKernel.mReadCardOptV2.cancelCheckCard()
        cardInputType = CardInputType.NOT_SET
        readerStatus = ReaderStatus.SWIPER_CONNECTED
    }

    /**
     * Stop is always queued first, and Start only when there is an amount. For example, an amount
     * changed to 0 leaves the reader stopped.
     */
    override fun restartReaderOnAmountChanged() {
        commands.trySend(ReaderCommand.Stop)
        if (transactionAmountCents > 0L) {
            commands.trySend(ReaderCommand.Start)
        }
    }

    override fun setAmount(transactionAmount: String) {
        // The string is not used. The queued Start reads transactionAmountCents when it runs.
        restartReaderOnAmountChanged()
    }

    override fun startEMV(transactionAmount: String) {
        // Chip and tap are not started separately: both queue the same Start, and its read waits
        // for every card type.
        commands.trySend(ReaderCommand.Start)
    }

    override fun startNFC(transactionAmount: String) {
        commands.trySend(ReaderCommand.Start)
    }

    override fun terminate() = stopReader()

    /**
     * A reset works like an amount change: stop, then start again if there is an amount.
     */
    override fun resetReader() = restartReaderOnAmountChanged()

    private suspend fun handleSaleCardEvent(event: CardReadEvent) {
        NABLog.d(TAG, "cardReadEvent=$event")
        when (event) {
            is CardReadEvent.SwipeEvent -> reportCardRead(CardReadResult.SWIPE_SUCCESS, createSwipeCard(event))
            CardReadEvent.EmvInsertedEvent -> processEmvTransaction(AidlConstants.CardType.IC, saleEmvHandler)
            CardReadEvent.NFCReadEvent -> processEmvTransaction(AidlConstants.CardType.NFC, saleEmvHandler)
            // The status asks the customer to insert the card instead.
            CardReadEvent.EmvSwipeNotAllowedEvent -> reportStatus(ReaderStatus.TRY_INSERT_CARD)
            CardReadEvent.EmvChipErrorEvent -> {
                // The flag is set before NOT_ICC is reported, so the next read already takes one
                // swipe of this chip card.
                chipFallback = true
                reportCardRead(CardReadResult.NOT_ICC, null)
            }
            CardReadEvent.TimeoutEvent -> reportStatus(ReaderStatus.SWIPER_CHECKCARD_TIMEOUT)
        }
    }

    /**
     * Handles the EMV events of a sale: the card-present status, the card that was read, and the
     * kernel's final result.
     */
    private val saleEmvHandler = object : EmvCardEventHandler {
        override suspend fun handleEmvCardEvent(event: EmvCardEvent) {
            NABLog.d(TAG, "emvCardEvent=$event")
            when (event) {
                EmvCardEvent.StartEmvTransaction -> reportStatus(ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT)
                is EmvCardEvent.ICCReadEvent -> reportCardRead(CardReadResult.SWIPE_SUCCESS, createEmvCard(event))
                is EmvCardEvent.TransactionComplete -> withContext(coroutineDispatchers.main) {
                    // The kernel's final result is handled on main by EmvTransactionCoroutine.
                    EmvTransactionCoroutine(event, this@SunmiP2Reader).execute()
                }
            }
        }
    }

    /**
     * Listener calls always run on main, whatever dispatcher the read uses. With no listener set,
     * nothing happens.
     */
    private suspend fun reportCardRead(result: CardReadResult, card: CreditCard?) =
        withContext(coroutineDispatchers.main) { readerListener?.onCardRead(result, card) }

    /**
     * readerStatus is also changed on main, before the listener hears of it.
     */
    private suspend fun reportStatus(status: ReaderStatus) = withContext(coroutineDispatchers.main) {
        readerStatus = status
        readerListener?.onReaderStatusChanged(status)
    }

    /**
     * Runs the kernel's EMV process on the card found ([cardType]) and hands each of its events to
     * [handler], until the kernel reports the result.
     */
    suspend fun processEmvTransaction(cardType: AidlConstants.CardType, handler: EmvCardEventHandler) {
        // Set before the kernel runs, so anything that reads cardInputType during the run sees NFC
        // for a tap and EMV for a chip.
        cardInputType = if (cardType == AidlConstants.CardType.NFC) CardInputType.NFC else CardInputType.EMV
        // The handler is wrapped once and then called for every event in the collect below.
        val handle = EmvCardEventHandlerRef(handler)
        callbackFlow<EmvCardEvent> {
            // StartEmvTransaction is put into the flow before the kernel is started, so it always
            // reaches the handler first.
            trySend(EmvCardEvent.StartEmvTransaction)
            // The amount goes in as cents in a string. A tap gets FLOW_TYPE_NFC and CARD_TYPE_NFC;
            // any other card type gets FLOW_TYPE_EMV and CARD_TYPE_IC.
            payKernel.mEMVOptV2.transactProcessEx(
                bundleOf(
                    "amount" to transactionAmountCents.toString(),
                    "transType" to "00",
                    "flowType" to if (cardType == AidlConstants.CardType.NFC) FLOW_TYPE_NFC else FLOW_TYPE_EMV,
                    "cardType" to if (cardType == AidlConstants.CardType.NFC) CARD_TYPE_NFC else CARD_TYPE_IC,
                ),
                EmvListener(this@SunmiP2Reader, this),
            )
            // Keeps the flow open until the ProducerScope given to EmvListener is closed or the
            // collecting job is cancelled. processEmvTransaction returns only then.
            awaitClose { }
        }.collect { handle(it) }
    }

    fun configureEmv(emvOptV2: EMVOptV2) {
        // Only starts the kernel's EMV process. addAidsAndCapks loads the AIDs separately.
        emvOptV2.initEmvProcess()
    }

    /**
     * Each read's producer gets its own listener, bound to that read's ProducerScope.
     */
    fun createCheckCardListener(producerScope: ProducerScope<CardReadEvent>) =
        CheckCardListener(this, producerScope)

    /** Loads the AIDs the kernel may select: the card networks and the US common debit ones. */
    fun addAidsAndCapks(emvOptV2: EMVOptV2) {
        (NETWORK_AIDS + US_COMMON_DEBIT_AIDS).forEach { aid ->
            val result = emvOptV2.addAid(aid)
            // A failed add is only logged, and the remaining AIDs are still added.
            NABLog.d(TAG, "addAid $aid: $result")
        }
    }

    /** The current KSN of the data key, or null when the kernel cannot give it. */
    fun readDataKsn(): ByteArray? {
        val ksn = ByteArray(KSN_LENGTH)
        // The buffer is returned only when the kernel reports 0. Any other result gives null, so a
        // caller never receives an unfilled buffer.
        return ksn.takeIf { payKernel.mSecurityOptV2.dukptCurrentKSN(dataKeySlot, it) == 0 }
    }

    /**
     * Each byte becomes two upper-case hex digits, masked to 0..255 so negative bytes are not
     * sign-extended. For example, bytes 0x0A and -1 give "0AFF". null gives null, and an empty
     * array gives "".
     */
    fun bytesToHex(bytes: ByteArray?): String? =
        bytes?.joinToString("") { "%02X".format(it.toInt() and 0xFF) }

    /** The TLV data as a map from tag (e.g. "5F20") to its value in hex. */
    fun parseTlv(tlv: ByteArray): Map<String, String> =
        BBDeviceController.decodeTlv(bytesToHex(tlv) ?: "")

    /**
     * The kernel's TLV operation code for the card: the contact kernel for a chip, the network's
     * contactless kernel for a tap, chosen by the AID.
     */
    fun resolveCardNetworkCode(cardInputType: CardInputType, aid: String): Int = when {
        // Every contact read uses OP_NORMAL, whatever the AID. Only a tap is split by network, and
        // a tap whose AID matches none of the prefixes also gets OP_NORMAL.
        cardInputType != CardInputType.NFC -> OP_NORMAL
        // For example, a tap with AID A0000000041010 starts with A000000004 and gives OP_PAYPASS,
        // while the same AID inserted gives OP_NORMAL.
        aid.startsWith(AID_MASTERCARD) -> OP_PAYPASS
        aid.startsWith(AID_VISA) -> OP_PAYWAVE
        // The US common debit AID does not start with AID_VISA, so it needs its own prefix check
        // to reach OP_PAYWAVE.
        aid.startsWith(AID_VISA_US_DEBIT) -> OP_PAYWAVE
        aid.startsWith(AID_AMEX) -> OP_AMEX
        aid.startsWith(AID_JCB) -> OP_JCB
        aid.startsWith(AID_DISCOVER) -> OP_DPAS
        else -> OP_NORMAL
    }

    fun createSwipeCard(event: CardReadEvent.SwipeEvent): CreditCard {
        // A missing PAN becomes "", so last4 is "" rather than null. A PAN shorter than four
        // digits is taken whole.
        val pan = event.pan ?: ""
        val last4 = pan.takeLast(4)
        // The kernel gives the expiry as on the track (YYMM); the card takes MMYY.
        val expiry = event.expirationDate?.takeIf { it.length == 4 }?.let { it.substring(2) + it.substring(0, 2) }
        // For example, "2512" becomes "1225". An expiry that is null or not four characters long
        // leaves the card's expiry null.
        return CreditCard(
            last4, event.name, event.track2Data, event.ksn, SWIPE_FORMAT_ID,
            expiry, event.name, "", readerSubBrand, InputType.SWIPED,
        ).apply {
            // maskedPan is set only when there is a PAN; otherwise the constructor's value stays.
            if (pan.isNotEmpty()) {
                maskedPan = pan
            }
            // A swipe taken after a chip failure carries the fallback chip condition code.
            if (event.isFallback) {
                chipConditionCode = CHIP_CONDITION_FALLBACK
            }
        }
    }

    fun createEmvCard(event: EmvCardEvent.ICCReadEvent): CreditCard {
        // A tap is recorded as CONTACTLESS, and every other EMV read as EMV.
        val inputType = if (event.inputType == CardInputType.NFC) InputType.CONTACTLESS else InputType.EMV
        return CreditCard(
            event.name, event.ksn, event.track2Data, event.iccData,
            inputType, readerSubBrand, event.pan ?: "",
        ).apply {
            // With PIN data, the card gets the PIN block and the PIN key's KSN and is marked as
            // asked-for-PIN and debit. Without PIN data, these stay as the constructor left them.
            event.pinData?.let { pin ->
                encryptedPinBlock = pin.pinBlock
                pinKey = pin.ksn
                setIsAskedForPin(true)
                setIsDebit(true)
            }
        }
    }

    /**
     * Shows the terminal's pin pad for a PIN of [pinType] (0 online, 1 offline) and gives what the
     * customer did; the digits typed so far are shown as asterisks to the listener.
     */
    fun createPinFlow(pinType: Int, last4: String?): Flow<PinEvent> = callbackFlow {
        // Cleared at the start of each entry, so only a bypass requested during this entry counts.
        pinBypassRequested = false
        val listener = object : PinPadListenerV2.Stub() {
            override fun onPinLength(length: Int) {
                // Only the number of digits reaches the listener, never the digits themselves:
                // three digits give "***".
                readerListener?.onPinKeyEntered("*".repeat(length))
            }

            override fun onConfirm(type: Int, pinBlock: ByteArray?) {
                // A confirm with no PIN block means the customer confirmed without digits, which
                // counts as a bypass.
                if (pinBlock == null || pinBlock.isEmpty()) {
                    trySend(PinEvent.PinBypassEvent)
                } else {
                    val ksn = ByteArray(KSN_LENGTH)
                    // The KSN is read from the PIN key slot, not the data key slot.
                    payKernel.mSecurityOptV2.dukptCurrentKSN(PIN_KEY_SLOT, ksn)
                    // bytesToHex returns null only for a null array, and both arrays here are
                    // non-null.
                    trySend(PinEvent.PinEnteredEvent(PinData(bytesToHex(pinBlock)!!, bytesToHex(ksn)!!)))
                }
                // Each callback sends one event and then closes the flow, so a collector gets at
                // most one PinEvent.
                close()
            }

            override fun onCancel() {
                // A cancel caused by bypassPinEntry is reported as a bypass; any other cancel is
                // reported as cancelled.
                trySend(if (pinBypassRequested) PinEvent.PinBypassEvent else PinEvent.PinCancelledEvent)
                close()
            }

            override fun onError(code: Int) {
                // A timeout has its own event. Any other code is passed on inside PinErrorEvent.
                trySend(if (code == PIN_TIMEOUT_ERROR) PinEvent.PinTimeoutEvent else PinEvent.PinErrorEvent(code))
                close()
            }
        }
        // The pin pad gets the last four digits passed in, or "" when there are none. The digit
        // limits and the timeout come from MIN_PIN_DIGIT, MAX_PIN_DIGIT and PINTIMEOUT.
        payKernel.mPinPadOptV2.initPinPad(
            bundleOf(
                "pinType" to pinType,
                "pinKeyIndex" to PIN_KEY_SLOT,
                "pan" to (last4 ?: ""),
                "minInput" to MIN_PIN_DIGIT.toInt(),
                "maxInput" to MAX_PIN_DIGIT.toInt(),
                "timeout" to PINTIMEOUT,
            ),
            listener,
        )
        // Nothing needs releasing on close. The flow stays open until a pin pad callback closes it
        // or the collector stops.
        awaitClose { }
    }

    /** Takes the EBT PIN for [card] on the pin pad; the card comes back with its PIN block. */
    suspend fun requestEbtPin(card: CreditCard): IReader.EncryptionResults =
        when (val event = createPinFlow(PIN_TYPE_ONLINE, card.lastFour).first()) {
            is PinEvent.PinEnteredEvent -> {
                // Any event other than an entered PIN fails the EBT read, including a bypass. The
                // card is not marked as debit here.
                card.encryptedPinBlock = event.pinData.pinBlock
                card.pinKey = event.pinData.ksn
                card.setIsAskedForPin(true)
                IReader.EncryptionResults.Success(card)
            }
            else -> IReader.EncryptionResults.Fail(Exception("EBT PIN not entered: $event"))
        }

    /**
     * Both parameters are ignored: the card data comes from a new card read on this terminal. The
     * call suspends until one of the handlers below resumes it.
     */
    override suspend fun getEbtCardData(
        electronicBenefitTransferCardData: String?,
        electronicBenefitTransferPinData: String?,
    ): IReader.EncryptionResults = suspendCancellableCoroutine { continuation ->
        readJob?.cancel()
        readJob = sunmiScope.launch(coroutineDispatchers.io) {
            // Both ResultContinuations share this guard, so the caller is resumed only once; any
            // later result is dropped.
            var delivered = false
            val resume: (IReader.EncryptionResults) -> Unit = { result ->
                if (!delivered) {
                    delivered = true
                    EncryptionResultResumer(continuation)(result)
                }
            }
            // cardHandler receives every check-card event and is also given emvHandler.
            val emvHandler = CheckCardCallback(ResultContinuation(resume), this@SunmiP2Reader)
            val cardHandler = EbtCallbackListener(ResultContinuation(resume), this@SunmiP2Reader, emvHandler)
            callbackFlow { runCardReadProducer(this) }.collect {
                cardHandler.handleCard(it)
                // Once the result is delivered, the read is stopped. That cancels this very job
                // and ends the collect.
                if (delivered) stopReaderInternal()
            }
        }
        // Cancelling the caller queues a Stop rather than stopping directly, so it stays in order
        // with other commands.
        continuation.invokeOnCancellation { stopReader() }
    }

    /**
     * Runs on main. The listener first hears that PIN entry is requested and then gets one result.
     * If cancelPinEntry cancels the job first, no result is sent.
     */
    override fun startPinEntry(pinRequest: PinRequest) {
        pinJob?.cancel()
        pinJob = sunmiScope.launch(coroutineDispatchers.main) {
            readerListener?.onRequestPinEntry()
            val (result, data) = when (val event = createPinFlow(PIN_TYPE_ONLINE, pinRequest.card?.lastFour).first()) {
                is PinEvent.PinEnteredEvent -> PinEntryResult.ENTERED to mapOf("epb" to event.pinData.pinBlock, "ksn" to event.pinData.ksn)
                PinEvent.PinBypassEvent -> PinEntryResult.BYPASS to null
                PinEvent.PinCancelledEvent -> PinEntryResult.CANCEL to null
                PinEvent.PinTimeoutEvent -> PinEntryResult.TIMEOUT to null
                is PinEvent.PinErrorEvent -> PinEntryResult.KEY_ERROR to null
            }
            readerListener?.onReturnPinEntryResult(result, data)
        }
    }

    /**
     * The flow is returned unstarted: the pin pad opens when the caller collects it, and at most
     * one result follows.
     */
    override fun getPinBlock(pinRequest: PinRequest): Flow<IReader.PinBlockResults> =
        createPinFlow(PIN_TYPE_ONLINE, pinRequest.card?.lastFour).map { event ->
            val card = pinRequest.card
            when {
                // An entered PIN with no card in the request falls through to else and fails with
                // NO_PIN, the same as a pin pad error.
                event is PinEvent.PinEnteredEvent && card != null -> {
                    card.pinKey = event.pinData.ksn
                    card.encryptedPinBlock = event.pinData.pinBlock
                    card.setIsAskedForPin(true)
                    IReader.PinBlockResults.Success(card)
                }
                event is PinEvent.PinBypassEvent -> IReader.PinBlockResults.Fail(card, PinEntryResult.BYPASS)
                event is PinEvent.PinCancelledEvent -> IReader.PinBlockResults.Fail(card, PinEntryResult.CANCEL)
                event is PinEvent.PinTimeoutEvent -> IReader.PinBlockResults.Fail(card, PinEntryResult.TIMEOUT)
                else -> IReader.PinBlockResults.Fail(card, PinEntryResult.NO_PIN)
            }
        }

    override fun cancelPinEntry() {
        // The job is cancelled first, so no result reaches the listener; then the pin pad is
        // closed.
        pinJob?.cancel()
        payKernel.mPinPadOptV2.cancelInputPin()
    }

    override fun bypassPinEntry() {
        // The flag must be set before cancelInputPin, so the pin pad's onCancel reports a bypass
        // instead of a cancel.
        pinBypassRequested = true
        payKernel.mPinPadOptV2.cancelInputPin()
    }

    /** The PIN is typed on the terminal's own pin pad, so nothing is sent from the app. */
    override fun sendPin(pin: String?) {}

    override fun hasBuiltInKeypadPad(): Boolean = true

    override fun selectApplication(emvApplicationSelection: EmvApplicationSelection) {
        // A string selection that is not a number selects index 0.
        val index = when (emvApplicationSelection) {
            is EmvApplicationSelection.WithInt -> emvApplicationSelection.selection
            is EmvApplicationSelection.WithString -> emvApplicationSelection.selection.toIntOrNull() ?: 0
        }
        payKernel.mEMVOptV2.importAppSelect(index)
    }

    /**
     * Cancelling application selection stops the whole read.
     */
    override fun cancelSelectApplication() = stopReader()

    /**
     * The card data is read before the kernel asks to go online and the contact transaction ends
     * there with an offline decline, so the host's answer is not passed back to the card.
     */
    override fun sendOnlineProcessResult(
        resultCode: String?,
        hostResponseCode: TransactionResponse.ResponseCode?,
        eciFlag: String?,
        authCode: String?,
        message: String?,
    ) {
        NABLog.d(TAG, "sendOnlineProcessResult $resultCode $hostResponseCode")
    }

    /**
     * Returns at once, without waiting for the card to be taken out.
     */
    override suspend fun waitForCardRemoval() {}

    override fun invokeGetDeviceInfo() {
        readerListener?.onReaderInfoReturned(readerSubBrand.name, serialNumber, deviceInfo)
    }

    override fun runIsDeviceHere() {}

    override fun setReaderFirmwareUpdateListener(listener: IReaderFirmwareUpdateListener?) =
        IReaderDefaults.setFirmwareUpdateListener(this, listener)

    /**
     * A tap is read in a single stage.
     */
    override fun shouldPerformTwoStageContactlessRead(): Boolean = false

    override fun startSecondScreenReader() {}

    override fun stopSecondScreenReader() {}

    /** Lets a listener written as a callback resume the caller once. */
    private class ResultContinuation(
        private val resume: (IReader.EncryptionResults) -> Unit,
    ) : kotlin.coroutines.Continuation<IReader.EncryptionResults> {
        override val context = kotlin.coroutines.EmptyCoroutineContext
        override fun resumeWith(result: Result<IReader.EncryptionResults>) {
            // A failed result becomes a Fail holding its exception, so the resume function always
            // receives an EncryptionResults.
            resume(result.getOrElse { IReader.EncryptionResults.Fail(it) })
        }
    }

    companion object {
        val TAG: String = SunmiP2Reader::class.java.simpleName

        /** Magnetic, contactless and chip: the card types a read waits for. */
        const val CARD_TYPE_MASK = 0x01 or 0x02 or 0x04

        /** Service code first digits of chip cards: they are not taken by swipe. */
        val PIN_TYPES = setOf(2, 6)

        /** The tags whose data comes back encrypted: track 2 equivalent data and the PAN. */
        val ACCOUNT_SEC_DATA_PARAM = arrayOf("57", "5A")

        /** The EMV tags sent to the backend with a chip or tap read. */
        val EMV_TAG_LIST = listOf(
            "4F", "50", "5F20", "5F24", "5F2A", "5F34", "82", "84", "8E", "95", "9A", "9B", "9C",
            "9F02", "9F03", "9F06", "9F07", "9F09", "9F10", "9F12", "9F1A", "9F1E", "9F26", "9F27",
            "9F33", "9F34", "9F35", "9F36", "9F37", "9F39", "9F40", "9F41", "9F53",
        )

        /**
         * The data key slot is used for card data and its KSN (readDataKsn). The PIN key slot is
         * used by the pin pad and for the KSN read after a PIN is confirmed.
         */
        private const val DATA_KEY_SLOT = 1
        private const val PIN_KEY_SLOT = 0
        /**
         * A 10-byte KSN becomes 20 hex characters through bytesToHex.
         */
        private const val KSN_LENGTH = 10
        private const val PIN_TYPE_ONLINE = 0
        /**
         * The error code onError gives for a timeout; it is mapped to PinTimeoutEvent.
         */
        private const val PIN_TIMEOUT_ERROR = -50008
        private const val SWIPE_FORMAT_ID = "-10"
        /**
         * Set on swiped cards only when the swipe is a chip fallback.
         */
        private const val CHIP_CONDITION_FALLBACK = "2"
        /**
         * Sent in the transactProcessEx bundle. CARD_TYPE_IC and CARD_TYPE_NFC are the 0x04 and
         * 0x02 bits of CARD_TYPE_MASK.
         */
        private const val FLOW_TYPE_EMV = 1
        private const val FLOW_TYPE_NFC = 2
        private const val CARD_TYPE_IC = 0x04
        private const val CARD_TYPE_NFC = 0x02

        /**
         * The operation codes that resolveCardNetworkCode returns.
         */
        private const val OP_NORMAL = 0
        private const val OP_PAYPASS = 1
        private const val OP_PAYWAVE = 2
        private const val OP_AMEX = 4
        private const val OP_JCB = 5
        private const val OP_DPAS = 6

        /**
         * resolveCardNetworkCode matches these as prefixes of the selected AID.
         */
        private const val AID_VISA = "A000000003"
        private const val AID_VISA_US_DEBIT = "A0000000980840"
        private const val AID_MASTERCARD = "A000000004"
        private const val AID_AMEX = "A000000025"
        private const val AID_JCB = "A000000065"
        private const val AID_DISCOVER = "A000000152"

        /**
         * addAidsAndCapks loads these first, then US_COMMON_DEBIT_AIDS.
         */
        private val NETWORK_AIDS = listOf(
            "A0000000031010", "A0000000032010", "A0000000041010", "A0000000043060",
            "A00000002501", "A0000000651010", "A0000001523010",
        )
        /**
         * Also exposed as supportedAids.
         */
        private val US_COMMON_DEBIT_AIDS = listOf(
            "A0000000980840", "A0000000042203", "A0000001524010", "A0000006200620",
        )
    }
}
