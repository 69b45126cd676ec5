/*
 * Runs the credit-card leg of a split-tender sale, taking a card by reader swipe, insert or tap,
 * from the second-screen pay view, or by keyed entry. onCreateActions reads the receipt and amount
 * from the intent and hands the views to the BaseReaderActivity machinery. It then collects the
 * view model's uiState and viewEffects through UiStateCollector and ViewEffectCollector. Reader
 * events arrive through readerListener, and successful reads go to the view model; a
 * SplitTenderData state coming back through UiStateCollector enters processSplitCreditCard, then
 * startCreditCardProcessing. State is shared through inherited fields such as mCard,
 * paymentAmount, receipt, mAllowEmvProcessing and mIsWaitingForRemoveCardMessage, and results
 * leave through setActivityResult followed by finish.
 */
package com.jalrorex.ui.sale.split

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.IntentCompat
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivitySplitTenderCreditBinding
import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.api.CartApi
import com.jalrorex.api.Consts
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.transaction.util.TransactionUtil
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.handleKsnReaderStatus
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.validateKeyedEntryAndProcessTxn
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity
import com.jalrorex.ui.sale.split.viewmodel.SplitTenderCreditViewModel
import com.jalrorex.util.DeviceUtil
import java.math.BigDecimal
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplitTenderCreditActivity : BaseReaderActivity(), TaskCallBackWithResponse, ICreditCardProcessingActivity {

    private val viewBinding: ActivitySplitTenderCreditBinding by viewBinding {
        ActivitySplitTenderCreditBinding.inflate(layoutInflater)
    }

    /**
     * Resolved through Koin's viewModel delegate and left public so tests can reach it.
     */
    @VisibleForTesting
    val viewModel: SplitTenderCreditViewModel by viewModel()
    /**
     * Injected by Koin; its scanner is initialised and connected in onResume and released in
     * onDestroy.
     */
    private val barcodeScannerApi: BarcodeScannerFactory by inject()

    /** The contactless button, also the screen's contactless pay view. */
    private lateinit var mButtonContactless: View

    companion object {
        val TAG: String = SplitTenderCreditActivity::class.java.simpleName
    }

    /**
     * The order matters. initViewOfActivity assigns the lateinit mButtonContactless, and
     * initListener reads it, so swapping those two calls would throw
     * UninitializedPropertyAccessException. The receipt is read before any view is wired.
     */
    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(viewBinding.root)
        // The callback is created enabled, so the system default back action never runs here.
        // While the PIN-entry overlay is showing, back does nothing; otherwise it finishes the
        // activity.
        this.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.ENTER_PIN)) {
                    finish()
                }
            }
        })
        // A "receipt" extra wins. Only when it is absent or null is "activeReceipt" passed to
        // setActiveTicketReceipt, and receipt is then left null.
        if (intent != null && intent.extras != null) {
            val transaction = IntentCompat.getParcelableExtra(getIntent(), "receipt", Receipt::class.java)
            receipt = transaction
            if (transaction == null) {
                setActiveTicketReceipt(
                    IntentCompat.getParcelableExtra(getIntent(), "activeReceipt", Receipt::class.java)
                )
            }
        }
        isSplitTender = true
        initViewOfActivity()
        initListener()
        mCallBack = this
        // flowWithLifecycle uses its default STARTED state, so uiState is collected only while the
        // screen is started. The viewEffects collection in the outer coroutine lasts for the whole
        // lifecycleScope.
        lifecycleScope.launch {
            // The uiState collection runs in its own child coroutine, so the view-effect collection
            // below is gathered alongside it while the state flow is still active.
            launch {
                viewModel.uiState.flowWithLifecycle(lifecycle)
                    .collect(UiStateCollector(this@SplitTenderCreditActivity))
            }
            viewModel.viewEffects
                .collect(ViewEffectCollector(this@SplitTenderCreditActivity))
        }
        this.lifecycle.addObserver(dialogCreator)
    }

    /**
     * The checks run in a fixed order. A card rejected by force-PIN mode is declined first.
     * Otherwise nothing happens unless the cart is ready. A swiped card that should use EMV goes
     * to the insert-first fallback path. Any other card clears a damaged-card overlay and is
     * processed.
     */
    fun processSplitCreditCard(card: CreditCard) {
        if (shouldDeclineInForcePinMode(card)) {
            doDeclineForNonPinDebit(card)
        } else if (CartApi.isCartReady()) {
            if (card.inputType === InputType.SWIPED && card.shouldUseEMV) {
                viewBinding.editTextCardNumber.hideSoftKeyboard()
                handleFallbackSwipeAndInsertFirst(card, this)
            } else {
                if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.DAMAGED_CARD)) {
                    killDialog()
                }
                startCreditCardProcessing(card)
            }
        }
    }

    /**
     * Reads "paymentAmount" as a string extra into paymentAmount, which later feeds the toolbar
     * title, the reader amount and the payment request. It then hands the layout's reader, credit
     * and contactless views to the base class.
     */
    private fun initViewOfActivity() {
        val binding = viewBinding
        this.paymentAmount = Money(intent.extras?.getString("paymentAmount"))
        binding.toolbar.apply {
            this.setNavigationIcon(R.drawable.back_darkblue)
            this.title = "$paymentAmount ${getString(R.string.due)}"
            this.setNavigationOnClickListener {
                binding.editTextCardNumber.hideSoftKeyboard()
                finish()
            }
        }

        mReaderInstructionLayout = binding.readerInstructionViewContainer
        mReaderStatusTextView = binding.readerInstructionView.statusTextView
        mReaderInstructionImageView = binding.readerInstructionView.readerGif
        mReaderConnectButton = binding.readerInstructionView.readerConnectButton
        mButtonContactless = binding.contactlessButton
        mCreditPayView = binding.creditPayView

        setReaderInstructionLayout(mReaderInstructionLayout as ConstraintLayout)
        setCreditPayView(mCreditPayView)
        setContactlessPayView(mButtonContactless)

        // With an empty card-number field, the charge button starts disabled.
        if (binding.editTextCardNumber.text.toString().isEmpty()) {
            setChargeButtonEnabled(false)
        }
        checkKeyedTransactionCapability()
    }

    /**
     * The card-number watcher receives the charge button and the other card fields, and the expiry
     * watcher likewise, so those watchers react to edits across several fields.
     */
    private fun initListener() {
        val binding = viewBinding
        binding.apply {
            mButtonContactless.setOnClickListener {
                binding.editTextCardNumber.hideSoftKeyboard()
                enterContactlessMode()
            }
            this.editTextCardNumber.addTextChangedListener(
                getCardNumberTextWatcher(
                    binding.buttonCharge, this@SplitTenderCreditActivity,
                    this.editTextCardNumber,
                    this.editTextExpirationDate, this.editTextCVV, this.editTextZipCode
                )
            )
            this.editTextCVV.addTextChangedListener(
                getCVVTextWatcher(
                    this.editTextCVV, this.editTextBillingStreet,
                    this.editTextCardNumber
                )
            )
            // Focusing the expiration field, for example by moving focus from the keyboard, fires
            // the same click handling as tapping it. The focused check skips the focus-lost event.
            this.editTextExpirationDate.setOnFocusChangeListener { _, _ ->
                if (binding.editTextExpirationDate.isFocused) {
                    binding.editTextExpirationDate.callOnClick()
                }
            }
            this.editTextExpirationDate.addTextChangedListener(
                getExpDateTextWatcher(
                    binding.buttonCharge,
                    binding.editTextCardNumber, binding.editTextExpirationDate, binding.editTextCVV
                )
            )
            this.editTextZipCode.addTextChangedListener(
                getZipTextWatcher(this.editTextZipCode)
            )
            // Records the split-credit user action before starting the second-screen reader and
            // its awaiting-payment view.
            this.creditPayView.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_SPLIT_CREDIT)
                startSecondScreenReaderAndShowAwaitingPaymentView()
            }

            this.buttonCharge.setOnClickListener {
                when {
                    // In forced PIN-debit mode keyed entry is refused with an alert, and the
                    // button stays enabled.
                    this@SplitTenderCreditActivity.isForcePinDebitMode() -> {
                        showAlertDialog(
                            R.string.unable_to_process,
                            R.string.pin_debit_only_alert_msg, null
                        )
                    }

                    else -> {
                        // The button is disabled before validation to block a second submission.
                        // handleErrorState and handleCardReadResult re-enable it.
                        this.buttonCharge.isEnabled = false
                        binding.editTextCardNumber.hideSoftKeyboard()
                        // The getters at the end of the class strip separators, so a typed "05/30"
                        // reaches validation as "0530" and dashes vanish from the card number and
                        // ZIP.
                        validateKeyedEntryAndProcessTxn(
                            this@SplitTenderCreditActivity, cardNumber, expirationDate,
                            cvv, billingStreet, zipCode
                        )
                    }
                }
            }

        }
    }

    /**
     * When paymentAmount is null, an empty Money is returned and the event is logged instead of
     * failing.
     */
    override fun getAmountForReader(): Money {
        return paymentAmount ?: Money().also { NABLog.d(TAG, "getAmountForReader() paymentAmount=null") }
    }

    /**
     * Re-submits the held card mCard to the view model on each start. It does so only when a card
     * exists and either test-drive mode is on or the card is EMV contactless or mag-swipe, because
     * && binds tighter than ||.
     */
    override fun onStart() {
        super.onStart()
        val card = mCard
        if (card == null || !generalApi.isTestDrive && !card.isEmvContactlessOrMagSwipe()) {
            return
        }
        viewModel.handleCreditCardPaymentSplit(card)
    }

    /**
     * The Bluetooth scanner is connected and then disconnected again unless mTransactionBarcode
     * holds text, so it stays connected only while a transaction barcode exists.
     */
    override fun onResume() {
        super.onResume()
        barcodeScannerApi.initializeBarcodeScanner(
            true,
            CameraBarcodeCaptureActivity::class.java,
            barcodeScannerListener
        )
        barcodeScannerApi.connectBluetoothScanner()
        performAppResumeTask()
        if (isSinglePaymentViewMode()) {
            showAwaitingCustomerPaymentView()
        }
        if (mTransactionBarcode.isNullOrEmpty()) {
            barcodeScannerApi.disconnectBluetoothScanner()
        }
    }

    /**
     * The awaiting-payment view is hidden only when isEmvOrNfcTransaction() is exactly false, so
     * an EMV or NFC payment keeps its view across a pause. super.onPause runs last.
     */
    override fun onPause() {
        killDialog()
        performAppPauseTask()
        if (isSinglePaymentViewMode() && isEmvOrNfcTransaction() == false) {
            hideAwaitingCustomerPaymentView()
        }
        super.onPause()
    }

    /**
     * Camera barcode results go to the camera scanner. Any result carrying "receipt" ends this
     * screen: it copies the receipt and the declined flag, and it allows EMV again unless
     * "cardInserted" was true. A missing flag counts as false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == Consts.RESULT_BARCODE_CAPTURE) {
                barcodeScannerApi.cameraBarcodeScanner?.handleOnActivityResult(
                    requestCode, resultCode, data
                )
            }
            if (data.hasExtra("receipt")) {
                receipt = IntentCompat.getParcelableExtra(data, "receipt", Receipt::class.java)
                mIsTransactionDeclined = data.getBooleanExtra("cardDeclined", false)
                mAllowEmvProcessing = !data.getBooleanExtra("cardInserted", false)
                setActivityResult()
                finish()
            }
        }
    }

    /**
     * Does nothing while a decline overlay is up. Otherwise it clears any contactless, insert-card
     * or awaiting-payment overlay. An EMV case (card present on the reader, an EMV card with ICC
     * data, or isEmv) shows the processing view once. Any other case shows a progress dialog plus
     * second-screen processing text.
     */
    override fun showDialog() {
        NABLog.d(TAG, "showDialog")
        if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.DECLINED)) {
            val deviceUtil: DeviceUtil by inject()
            if (deviceUtil.isTablet()) {
                viewBinding.editTextCardNumber.hideSoftKeyboard()
            }
            lifecycleScope.launch {
                if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.CONTACTLESS) ||
                    overlayDialogManager.isOverlayDialogType(OverlayDialogType.EMV_INSERT_CARD) ||
                    overlayDialogManager.isOverlayDialogType(OverlayDialogType.AWAITING_CUSTOMER_PAYMENT)
                ) {
                    overlayDialogManager.dismissOverlayDialog()
                }
                val readerStatus = UniversalReaderFactory.getInstance().readerStatus
                val card = mCard
                if (readerStatus == ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT ||
                    card != null && card.inputType == InputType.EMV && card.iccData.isNotEmpty() ||
                    this@SplitTenderCreditActivity.isEmv
                ) {
                    if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.PROCESSING)) {
                        showProcessingView(ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT)
                    }
                } else {
                    dialogCreator.showProgressDialog(
                        this@SplitTenderCreditActivity.context,
                        getString(R.string.processing)
                    )
                    showSecondScreenProcessing(R.string.processing, R.string.empty_string)
                }
            }
        }
    }

    override fun taskCancelled() {}

    /**
     * Starting a task shows the processing UI through showDialog.
     */
    override fun taskStart() {
        showDialog()
    }

    /**
     * For an EMV card, sets mIsWaitingForRemoveCardMessage so that reader timeouts and card errors
     * stop clearing mAllowEmvProcessing until the remove-card status arrives. The dialog stays up
     * while the reader still has to approve the transaction.
     */
    override fun taskComplete() {
        isPaymentProcessing = false
        if (isEmvCard()) {
            mIsWaitingForRemoveCardMessage = true
        }
        if (isTransactionRequiredReaderApproval(mCurrentPaymentMode, mCard).not()) {
            killDialog()
        }
    }

    override fun handleResponse(response: Any?) {
        handleResponseCommon(response)
    }

    /**
     * Tells the view model whether a tip or signature screen is needed and whether the card is PIN
     * debit. It throws NullPointerException if paymentAmount is null.
     */
    override fun handlePaymentApproved(response: TransactionResponse?, responseClass: Class<*>?) {
        viewModel.handlePaymentApprovedNavigation(
            isTipOnScreenRequired() || isSignatureOnScreenRequired(),
            isPinDebitCard(mCard), response,
            paymentAmount ?: throw NullPointerException("paymentAmount shouldn't be null"),
            transaction
        )
    }

    /**
     * When the reader must approve, the online result is sent from the stored mTransactionResponse
     * and mResponseCode, not from the parameter. The charge button is re-enabled only when the
     * card exists and has a non-null, empty barcode.
     */
    override fun handleErrorState(transactionResponse: TransactionResponse) {
        if (isTransactionRequiredReaderApproval(mCurrentPaymentMode, mCard)) {
            mReaderFactory.sendOnlineProcessResult(
                mTransactionResponse.tlv, mResponseCode,
                mTransactionResponse.authCode, mTransactionResponse.emvData,
                mTransactionResponse.statusCode
            )
        }
        if (mCard?.barcode?.isEmpty() == true) {
            setChargeButtonEnabled(true)
        }
    }

    override fun getReaderListener(): IReaderListener {
        return readerListener
    }

    fun setChargeButtonEnabled(enabled: Boolean) {
        viewBinding.buttonCharge.isEnabled = enabled
    }

    /**
     * Releases the barcode scanner before the base class tears down.
     */
    override fun onDestroy() {
        barcodeScannerApi.disconnectAndReleaseScanner()
        super.onDestroy()
    }

    /**
     * Ignored while a decline overlay is showing. When a PIN is needed, it stores the card, asks
     * for the PIN and returns without building a request. Otherwise it sends a split-tender credit
     * request for paymentAmount on to tip handling and processing.
     */
    override fun startCreditCardProcessing(creditCard: CreditCard) {
        if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.DECLINED)) {
            mCard = creditCard
            if (shouldAskForPin()) {
                askForPin(mCard, this)
                return
            }
            handleTipsAndPaymentProcessing(
                PaymentRequest.Builder()
                    .creditCard(mCard)
                    .chargeAmount(paymentAmount)
                    .splitTender(true)
                    .payMode(PayMode.CREDIT)
                    .build()
            )
        }
    }

    /**
     * Reader callbacks for this screen. UI work is launched on lifecycleScope, so it is tied to
     * the activity's lifecycle.
     */
    private val readerListener = object : IReaderListener {
        // Acts only when the last response code was approved and a receipt exists. If the
        // transaction id is not in the receipt, the reversal finishes at once. Otherwise
        // processReverse runs on the IO dispatcher, and a null result becomes an empty
        // TransactionResponse. An approved reversal updates transactionId, keeping the old one
        // when the new id is null, and updates declinedReceipt. Every path ends in
        // onReversalFinished and its decline view.
        override fun onReversalData() {
            NABLog.d(TAG, "onReversalData")
            if (TransactionUtil.isTransactionApproved(mResponseCode) && receipt != null) {
                mIsReversalTransaction = true
                var transaction = receipt?.getTransactionById(mTransactionResponse.transactionId)
                if (transaction == null) {
                    onReversalFinished()
                    return
                }
                lifecycleScope.launch {
                    mTransactionResponse =
                        withContext(coroutineDispatchers.io) {
                            saleService.processReverse(transaction, null, false)
                        } ?: TransactionResponse()
                    if (mTransactionResponse?.mResponseCode == TransactionResponse.ResponseCode.Approved) {
                        transactionId = mTransactionResponse.transactionId ?: transactionId
                        if (mTransactionResponse?.transaction != null) {
                            declinedReceipt = mTransactionResponse.transaction?.receipt
                            if (declinedReceipt != null) {
                                transaction = declinedReceipt?.getTransactionById(transactionId)
                            }
                        }
                    }
                    onReversalFinished()
                }
            }
        }

        // Every read first clears mDeclinedCard. A successful read is checked in order:
        // contactless MSD is refused; a card that fails the forced-PIN rule is refused, and the
        // reader restarts after either alert; an approval with no card data goes to
        // approval-from-reader; an online device sends the card to the view model; an offline
        // device declines it.
        override fun onCardRead(resultCode: CardReadResult, creditCard: CreditCard?) {
            NABLog.d(TAG, "onCardRead $resultCode")
            mDeclinedCard = null
            if (resultCode === CardReadResult.SWIPE_SUCCESS ||
                resultCode === CardReadResult.APPROVED
            ) {
                when {
                    creditCard?.isContactlessMSD == true -> {
                        showAlertDialog(
                            R.string.unable_to_process,
                            R.string.contactless_msd_not_supported_msg
                        ) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            removeAllTransparentView()
                            mReaderFactory.startReader()
                        }
                    }

                    isForcedPinDebitOrIsNotDebitCardOnForcePin(creditCard) -> {
                        showAlertDialog(
                            R.string.unable_to_process,
                            R.string.pin_debit_only_alert_msg
                        ) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            removeAllTransparentView()
                            mReaderFactory.startReader()
                        }
                    }

                    resultCode == CardReadResult.APPROVED && creditCard == null -> {
                        handleApprovalFromReader(this@SplitTenderCreditActivity, true, false)
                    }

                    connectivityVerifier.isConnectedToInternet() -> {
                        viewModel.handleCreditCardPaymentSplit(creditCard)
                    }

                    else -> {
                        lifecycleScope.launch {
                            handleOfflineDeclineForNoConnectivity(resultCode, creditCard)
                        }
                    }
                }
                return
            }
            // Any other result is handled in handleCardReadResult. DECLINED and TERMINATED first
            // keep the card, so TERMINATED can use its ICC data there.
            lifecycleScope.launch {
                if (resultCode === CardReadResult.DECLINED || resultCode === CardReadResult.TERMINATED) {
                    mDeclinedCard = creditCard
                }
                handleCardReadResult(resultCode)
            }
        }

        // onReaderStatusChangeDefault runs before every status branch. The KSN branches and
        // unmatched statuses call it a second time.
        override fun onReaderStatusChanged(readerStatus: ReaderStatus?) {
            NABLog.d(TAG, "onReaderStatusChanged $readerStatus")
            lifecycleScope.launch {
                onReaderStatusChangeDefault()
                when (readerStatus) {
                    ReaderStatus.SWIPER_CONNECTED -> onReaderConnected()
                    ReaderStatus.SWIPER_DISCONNECTED -> onReaderDisconnected()
                    ReaderStatus.SWIPER_READY -> onReaderReady()
                    // An inserted card marks the insert first, then starts EMV processing for
                    // paymentAmount.
                    ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT -> {
                        onReaderCardInserted(this@SplitTenderCreditActivity)
                        startEmvProcess(readerStatus, paymentAmount)
                    }

                    // mAllowEmvProcessing is cleared on timeout only when no remove-card message
                    // is pending. Otherwise the flag is left for the remove-card status to reset.
                    ReaderStatus.SWIPER_CHECKCARD_TIMEOUT -> {
                        if (!mIsWaitingForRemoveCardMessage) {
                            mAllowEmvProcessing = false
                        }
                        // In single payment view mode, close the card payment view on the second screen.
                        if (isSinglePaymentViewMode()) {
                            stopSecondScreenReader()
                        }
                    }

                    ReaderStatus.SWIPER_STATUS_EMV_CARD_ERROR -> {
                        if (!mIsWaitingForRemoveCardMessage) {
                            mAllowEmvProcessing = false
                        }
                        // In single payment view mode, show the EMV error view on the second screen.
                        if (isSinglePaymentViewMode()) {
                            showEmvErrorView()
                        }
                    }

                    ReaderStatus.SWIPER_NOT_LISTENING -> onReaderIdle()
                    ReaderStatus.REMOVE_CARD -> showRemoveCardTryAgainSnackBar()
                    // Ends the EMV session state. It clears the pending-remove flag, EMV
                    // permission and contactless mode, then shows the remove-card view.
                    ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD -> {
                        mIsWaitingForRemoveCardMessage = false
                        updateReaderStatusDefault()
                        mAllowEmvProcessing = false
                        mIsContactlessMode = false
                        showRemoveCardOnEmvProcessingView()
                    }

                    // A reader still listening when this status arrives is stopped.
                    ReaderStatus.SWIPER_STILL_LISTENING -> mReaderFactory.stopReader()
                    ReaderStatus.TRY_INSERT_CARD -> onReaderTryInsertCard()
                    // After a failed tap the reader listens for NFC again with the same amount the
                    // reader callback supplies.
                    ReaderStatus.SWIPER_TAP_READ_FAILED -> {
                        showSnackBarMessageShort(R.string.error_reading_contactless)
                        mReaderFactory.startNFC(getTransactionAmountForReader())
                    }

                    ReaderStatus.SWIPER_TAP_PROCESS_FAILED -> {
                        killDialog()
                        paymentDeclined()
                    }

                    ReaderStatus.SWIPER_NOT_RESPONSIVE -> {
                        showAlertDialog(R.string.reconnect_card_reader)
                    }

                    ReaderStatus.SWIPER_USB_DEVICE_PERMISSION_DENIED -> {
                        showSnackBarMessageShort(R.string.swiper_usb_permission)
                    }

                    ReaderStatus.READER_FAILED_TO_OPEN_USB -> {
                        showSnackBarMessageLong(R.string.usb_unable_to_connect)
                    }

                    ReaderStatus.SWIPER_BATTERY_LOW -> {
                        showAlertDialog(R.string.battery_low_reader_sub_text)
                    }

                    ReaderStatus.READER_SESSION_ESTABLISH_ERROR -> {
                        showAlertDialog(R.string.reader_session_established_error)
                    }

                    // Acted on only in forced PIN-debit mode, where it reports termination and
                    // restarts the reader.
                    ReaderStatus.READER_CMD_NOT_AVAILABLE -> {
                        if (this@SplitTenderCreditActivity.isForcePinDebitMode()) {
                            showSnackBarMessageLong(R.string.pin_error_terminated)
                            mReaderFactory.startReader()
                        }
                    }

                    ReaderStatus.READER_STATUS_ERROR -> onReaderError()
                    ReaderStatus.READER_TAP_PLEASE_SEE_PHONE -> {
                        showContactlessError(R.string.please_see_phone)
                        mReaderFactory.startNFC(getTransactionAmountForReader())
                    }

                    ReaderStatus.READER_BAD_KSN,
                    ReaderStatus.READER_KSN_FIXED,
                    ReaderStatus.READER_KSN_FIX_FAILED -> {
                        handleKsnReaderStatus(readerStatus)
                        onReaderStatusChangeDefault()
                    }

                    else -> {
                        onReaderStatusChangeDefault()
                    }
                }
            }
        }

        override fun onRequestSelectApplication(aids: List<String?>?) {
            showOrSelectEMVApplication(this@SplitTenderCreditActivity, aids)
        }

        // Reader info of any content is treated as the reader becoming ready.
        override fun onReaderInfoReturned(cardCode: String?, info: String?, config: Map<String, String>?) {
            onReaderReady()
        }

        override fun onReturnPinEntryResult(
            pinEntryResult: PinEntryResult?,
            keySerialNumberKSN: Map<String, String>?
        ) {
            lifecycleScope.launch {
                checkPinEntryResult(pinEntryResult, keySerialNumberKSN, this@SplitTenderCreditActivity)
            }
        }

        override fun onRequestPinEntry() {
            lifecycleScope.launch {
                handlePinEntryRequest()
            }
        }

        override fun onPinKeyEntered(pinAsterisk: String) {
            lifecycleScope.launch {
                handlePinKeyEntered(pinAsterisk)
            }
        }

        override fun onNoDeviceDetected() {
        }

        override fun getTransactionAmountForReader(): String {
            return getTransactionAmountForReaderCallback()
        }

    }

    /**
     * Shows the decline view and clears processing state. The reversal flag is cleared last, after
     * killDialog.
     */
    private fun onReversalFinished() {
        paymentDeclined()
        isPaymentProcessing = false
        killDialog()
        mIsReversalTransaction = false
    }

    /**
     * A successful scan is only logged here. Connection, cancel and error events go to the base
     * handlers.
     */
    private val barcodeScannerListener = object : BarcodeScannerListener {
        override fun onBarcodeScanSuccessful(data: String?, caller: BarcodeScanner?, isBTScan: Boolean) {
            NABLog.d(TAG, "onBarcodeScanSuccessful $data from BTScan $isBTScan")
        }

        override fun onInitialize() {
            NABLog.d(TAG, "onInitialize")
        }

        override fun onConnected() {
            NABLog.d(TAG, "onConnected")
            handleBarcodeConnected()
        }

        override fun onDisconnected() {
            NABLog.d(TAG, "onDisconnected")
            handleBarcodeDisconnected()
        }

        override fun onBarcodeScanCancelled() {
            NABLog.d(TAG, "onBarcodeScanCancelled")
            handleBarcodeScanCancelled()
        }

        override fun onError(error: String?) {
            NABLog.d(TAG, "barcodeScannerListener onError $error")
            handleScanError(error)
        }
    }

    /**
     * Removes any overlay before showing the retail decline view, so the two do not stack.
     */
    override fun paymentDeclined() {
        overlayDialogManager.dismissOverlayDialog()
        showDeclineViewRetail()
    }

    /**
     * Keeps the dialog during a reversal. It re-enables charging and clears the pending-remove
     * flag, shows the view for the result, restarts the reader where allowed, and always drops
     * mCard at the end.
     */
    private fun handleCardReadResult(reason: CardReadResult?) {
        if (!mIsReversalTransaction) {
            killDialog()
        }
        viewBinding.buttonCharge.isEnabled = true
        mIsWaitingForRemoveCardMessage = false
        when (reason) {
            CardReadResult.EMV_TRY_AGAIN -> {
                showEmvErrorWithRetry()
            }
            CardReadResult.TERMINATED -> {
                // A terminated card with ICC data is first recorded through the offline-declined
                // receipt update, using paymentAmount, or an empty Money, and a zero amount.
                if (mDeclinedCard?.getIccData() != null) {
                    updateTransactionFromOfflineDeclinedReceipt(
                        paymentAmount ?: Money(), Money(
                            BigDecimal.ZERO
                        ), mDeclinedCard?.getIccData()
                    )
                }
                paymentDeclined()
                showSnackBarMessageLong(R.string.transaction_terminated)
            }
            CardReadResult.DECLINED -> handleEmvDeclined(
                this,
                paymentAmount ?: Money(), Money(
                    BigDecimal.ZERO
                )
            )
            CardReadResult.CARD_BLOCKED -> {
                handleEmvCardBlock(this)
            }
            CardReadResult.UNKNOWN_ERROR, CardReadResult.SWIPE_ERROR -> {
                val snackbarMessage =
                    getString(R.string.swipe_error_message)
                showOrUpdateSnackBar(snackbarMessage)
            }
            CardReadResult.SWIPE_READ_ERROR -> {
                val snackbarMessage = getString(R.string.swipe_read_error_message)
                showOrUpdateSnackBar(snackbarMessage)
            }
            CardReadResult.COMMUNICATION_ERROR -> {
                showAlertDialog(R.string.reconnect_card_reader)
            }
            // The card-removed-early overlay closes itself after 2000 ms on the main looper, and
            // EMV processing is allowed again so the card can be reinserted.
            CardReadResult.ICC_CARD_REMOVED -> {
                val emvRemovedEarlyDialog = OverlayDialogConfig.Builder(OverlayDialogType.EMV_CARD_REMOVED_EARLY)
                    .action1TextRes(null)
                    .build(resources)
                overlayDialogManager.showOverlayDialog(emvRemovedEarlyDialog)
                Handler(Looper.getMainLooper()).postDelayed(
                    { overlayDialogManager.dismissOverlayDialog() }, 2000L
                )
                mAllowEmvProcessing = true
            }
            // These results mark a fallback swipe and show the damaged-card overlay.
            // processSplitCreditCard later clears that overlay when a card proceeds.
            CardReadResult.NO_EMV_APPS,
            CardReadResult.INVALID_ICC_DATA,
            CardReadResult.NOT_ICC -> {
                mIsFallbackSwipe = true
                showDamagedCardOverlay()
            }
            CardReadResult.CARD_NOT_SUPPORTED -> {
                showSnackBarMessageLong(R.string.emv_card_not_accepted)
            }
            CardReadResult.SEE_PHONE -> {
                showContactlessError(R.string.please_see_phone)
            }
            CardReadResult.MULTIPLE_CARDS_READ -> {
                showContactlessError(R.string.one_card_only)
            }
            CardReadResult.NFC_ERROR -> {
                showContactlessError(R.string.contactless_error)
            }
            else -> {
                // do nothing
            }
        }
        // The reader is not restarted after retries, fallback or decline results, whose own views
        // drive the next step. Every other result, including unmatched ones, restarts it.
        when (reason) {
            CardReadResult.EMV_TRY_AGAIN,
            CardReadResult.NOT_ICC,
            CardReadResult.INVALID_ICC_DATA,
            CardReadResult.NO_EMV_APPS,
            CardReadResult.DECLINED,
            CardReadResult.TERMINATED,
            CardReadResult.CARD_BLOCKED -> {
                // Do nothing.
            }
            else -> mReaderFactory.startReader()
        }
        mCard = null
    }

    /**
     * Each getter reads the field's current text at call time.
     */
    private val billingStreet: String
        get() = viewBinding.editTextBillingStreet.text.toString()

    private val cvv: String
        get() = viewBinding.editTextCVV.text.toString()

    private val cardNumber: String
        get() = viewBinding.editTextCardNumber.text.toString().replace("-", "")

    private val expirationDate: String
        get() = viewBinding.editTextExpirationDate.text.toString().replace("/", "")

    private val zipCode: String
        get() = viewBinding.editTextZipCode.text.toString().replace("-", "")
}
