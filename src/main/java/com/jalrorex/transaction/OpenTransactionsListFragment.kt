/*
 * Shows the terminal's open transactions (manual batch close) or adjust-tips transactions (auto
 * batch close), and lets the user save new tips, close batches and, on smart terminals, print a
 * closed-batch report. onResume calls setUpViews, which rebuilds the adapter, scroll listener and
 * buttons and calls refresh; fetchTransactions then loads on the IO dispatcher, feeds the adapter,
 * and reports the count to the host listener. The adapter reports edited tips through
 * modifiedTransactionCountObserver, which sets pendingSaveTips, and closing is refused while that
 * flag is set. Batch-close results come back through the view model's uiState, and each event is
 * consumed with a handle* call after it is shown.
 */
package com.jalrorex.transaction

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.core.UICoreFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.FragmentAdjustTipsTransListBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.util.DeviceUtil
import com.jalrorex.utils.BatchPrintingUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.getDefaultScope
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Open Transactions Fragment contains listing of adjust tips and open transactions. It lets the user
 * view, close, save tips for, and print open transactions.
 *
 */
class OpenTransactionsListFragment : UICoreFragment() {
    /**
     * Listener to communicate with the activity and update the transactions count.
     */
    interface OpenTransactionListListener {
        /**
         * Called with the current number of open transactions.
         * @param count Number of transactions
         */
        fun updateTransactionsCount(count: Int)

        /**
         * Called when fetching transactions has completed.
         */
        fun postEventBusEmptyEvent()
    }

    /**
     * Bound to the view that onCreateView returns, so it is only read once that view exists.
     */
    private val binding by viewBinding(FragmentAdjustTipsTransListBinding::bind)

    private val deviceUtil: DeviceUtil by inject()

    private val batchPrintingUtil: BatchPrintingUtil by inject()

    private val settingsApi: SettingsApi by inject()

    /**
     * Appended with every transaction list from a successful close-with-details result; this class
     * never clears it.
     */
    private val accumulatedTransactions = mutableListOf<TransactionInfo>()

    private val coroutineDispatchers: CoroutineDispatchers by inject()

    private val connectivityVerifier: ConnectivityVerifier by inject()

    private val viewModel: OpenTransactionViewModel by viewModel()

    /**
     * Built on first use, which happens inside the IO-dispatched loaders; the factory is asked
     * with the flag false.
     */
    private val transactionService: ITransactionServiceCore by lazy {
        LegacyKoinProvider.getTransactionServiceFactory().getTransactionServiceCore(false)
    }

    /**
     * Resolved eagerly from the default Koin scope when the fragment is constructed, unlike the
     * inject delegates, which resolve on first access.
     */
    private val printerApi: IPrinterApi = getDefaultScope().get()

    /**
     * Same injected type as coroutineDispatchers; this one is handed to the batch printer and used
     * to post setUpViews back to the main dispatcher.
     */
    private val dispatchers: CoroutineDispatchers by inject()

    /**
     * Filled by collectBatchIds just before a close, with the distinct batch numbers of the listed
     * transactions.
     */
    lateinit var batchIds: Array<Long>

    private val featuresApi: FeaturesApi by inject()

    private val generalApi: GeneralApi by inject()

    /**
     * Handles the case where the attached context is not an [OpenTransactionListListener].
     */
    interface IOpenTransactionListenerErrorHandler {

        /**
         * @param context The context the fragment was attached to
         */
        fun handleError(context: Context)
    }

    /**
     * Called from onAttach when the host context does not implement OpenTransactionListListener.
     */
    private val errorHandler: IOpenTransactionListenerErrorHandler by inject()

    /**
     * Adapter listing the adjust tips/open transactions
     */
    private var adapter: OpenTransactionsListAdapter? = null
    /**
     * Read from the FROM_FILTER argument; when true, onResume sets up the views even if
     * userVisibleHint is false.
     */
    private var fromFilter: Boolean = false
    /**
     * Recreated on every setUpViews call and passed to ProcessBatchTipsTask when tips are saved.
     */
    private var batchTipCallback: TaskCallBackWithResponse? = null
    /**
     * True while the adapter reports edited tips that have not been saved; showCloseConfirmDialog
     * refuses to close batches while it is set.
     */
    private var pendingSaveTips: Boolean = false
    /**
     * Stays null when the host context does not implement the interface, so count updates and
     * completion events are then skipped.
     */
    private var listener: OpenTransactionListListener? = null
    /**
     * Kept so setUpViews can remove the previous listener before adding a new one, so repeated
     * resumes do not stack listeners.
     */
    private var scrollListener: ScrollListener? = null

    /**
     * Classifies an untyped response by its shape and feeds it to the adapter; fetchTransactions
     * calls taskStart and taskComplete around each load to show and hide the overlay.
     */
    @VisibleForTesting
    val fetchTransactionsTaskCallback: TaskCallBackWithResponse = object : TaskCallBackWithResponse {
        override fun handleResponse(o: Any?) {
            // Results that arrive while the fragment is not visible are dropped.
            if (o == null || !isVisible) return
            // Both an empty list and any value that is not a List count as empty, so the buttons
            // are hidden.
            if (isEmptyResponse(o)) {
                hideAllButtons()
                notifyTransactionsCount()
                return
            }
            // Only the first element is checked; for example [[t1, t2], [t3]] makes two adapter
            // calls, one per batch.
            if (isListOfLists(o)) {
                @Suppress("UNCHECKED_CAST")
                val listOfLists = o as List<List<TransactionInfo>>
                listOfLists.forEach { transactions -> adapter?.addOpenTransactions(transactions) }
                notifyTransactionsCount()
                return
            }
            if (isTransactionList(o)) {
                @Suppress("UNCHECKED_CAST")
                val transactionList = o as List<TransactionInfo>
                adapter?.addOpenTransactions(transactionList)
                if (adapter?.openTransactionsList?.isEmpty() == true) hideAllButtons()
                notifyTransactionsCount()
                return
            }
            // Reached for a non-empty list whose first element is neither a list nor a
            // TransactionInfo.
            showSnackBarMessage(R.string.transaction_data_unavailable)
        }

        override fun taskComplete() {
            binding.layoutOverlayLoading.overlayLoading.visibility = View.GONE
            listener?.postEventBusEmptyEvent()
        }

        override fun taskStart() {
            // The overlay turns white only when the view model already holds rows, so the old list
            // is covered while the new one loads.
            if (viewModel.openTransactionData.isNotEmpty()) {
                binding.layoutOverlayLoading.overlayLoading.setBackgroundColor(Color.WHITE)
            }
            binding.layoutOverlayLoading.overlayLoading.visibility = View.VISIBLE
        }
    }

    /**
     * Handles a close-with-details result: it clears the pending-tips flag, gathers every batch's
     * transactions, then shows the success dialog and reloads.
     */
    @VisibleForTesting
    val fetchClosedBatchesWithDetailsCallback: TaskCallBackWithResponse = object : TaskCallBackWithResponse {
        override fun handleResponse(o: Any?) {
            if (o == null) return
            setPendingSaveTips(false)
            @Suppress("UNCHECKED_CAST")
            (o as List<List<TransactionInfo>>).forEach { transactions ->
                accumulatedTransactions.addAll(transactions)
            }
            showSuccessDialog()
            refresh()
        }

        override fun taskComplete() {
            closeProgressDialog()
        }

        override fun taskStart() {
            showProcessingDialog(R.string.processing)
        }
    }

    /**
     * Only the first element's type is inspected; later elements are cast without checking.
     */
    private fun isTransactionList(o: Any?) =
        o is List<*> && o.isNotEmpty() && o[0] is TransactionInfo

    private fun isEmptyResponse(o: Any?) = o !is List<*> || o.isEmpty()

    private fun isListOfLists(o: Any?) =
        o is List<*> && o.isNotEmpty() && o[0] is List<*>

    /**
     * Runs on the view lifecycle scope, so it stops when the view is destroyed; the button and
     * count updates after the branch run on every path, including offline.
     */
    private fun fetchTransactions(showProgressDialog: Boolean = false) {
        viewLifecycleOwner.lifecycleScope.launch {
            fetchTransactionsTaskCallback.taskStart()
            // Offline, nothing is loaded and all action buttons are hidden.
            if (connectivityVerifier.isConnectedToInternet()) {
                when {
                    // Manual batch close wins when the device supports both modes.
                    featuresApi.isManualBatchCloseSupported() -> loadOpenTransactions()
                    featuresApi.isAutoBatchCloseSupported() -> loadAdjustTipsTransactions(showProgressDialog)
                    else -> showSnackBarMessage(R.string.transaction_data_unavailable)
                }
            } else {
                hideAllButtons()
            }
            notifyTransactionsCount()
            fetchTransactionsTaskCallback.taskComplete()
            // Enabled state follows the view model's count rather than the adapter's list.
            binding.btnCloseAllTxns.isEnabled = viewModel.transactionCount() > 0
            binding.btnSaveAllTips.isEnabled = viewModel.transactionCount() > 0
            setSaveTipsEnabled(viewModel.hasTips())
        }
    }

    /**
     * Loads on the IO dispatcher; any exception is logged and treated as an empty list, so the
     * user sees the empty state rather than an error.
     */
    private suspend fun loadAdjustTipsTransactions(showProgressDialog: Boolean) {
        val transactions = withContext(coroutineDispatchers.io) {
            try {
                transactionService.getAdjustTipsTransactions(false)
            } catch (e: Exception) {
                NABLog.e(e)
                emptyList()
            }
        }
        // showProgressDialog is passed through to the adapter unchanged.
        adapter?.addOpenTransactions(transactions, showProgressDialog)
        // Buttons are hidden only when the adapter holds no transactions at all.
        if (adapter?.openTransactionsList?.isEmpty() == true) {
            hideAllButtons()
        }
        updateEmptyState()
    }

    /**
     * The service returns one list per batch, and each batch is added to the adapter separately; a
     * failure is logged and gives no batches.
     */
    private suspend fun loadOpenTransactions() {
        val batches = withContext(coroutineDispatchers.io) {
            try {
                transactionService.openTransactions
            } catch (e: Exception) {
                NABLog.e(e)
                emptyList()
            }
        }
        batches.forEach { transactions -> adapter?.addOpenTransactions(transactions) }
        updateEmptyState()
    }

    /**
     * Built fresh on every setUpViews call; the task drives the processing dialog through
     * taskStart and taskComplete.
     */
    private fun setupBatchTipCallback() {
        batchTipCallback = object : TaskCallBackWithResponse {
            override fun taskStart() {
                showProcessingDialog(R.string.processing)
            }

            override fun taskComplete() {
                closeProgressDialog()
            }

            override fun handleResponse(response: Any) {
                setPendingSaveTips(false)
                // The response must be a TransactionResponse; any other type makes this cast
                // throw.
                val transactionResponse = response as TransactionResponse
                val batchTipRequest = transactionResponse.batchTipRequest

                // A batchTipRequest that comes back with entries is treated as a failed save.
                if (!batchTipRequest.isNullOrEmpty()) {
                    showBatchTipErrorDialog()
                    return
                }

                // On success, the list is rebuilt and fetched again on the main dispatcher, so
                // saved tips show as the server now reports them.
                viewLifecycleOwner.lifecycleScope.launch(dispatchers.main) {
                    setUpViews()
                }
            }
        }
    }

    private fun showBatchTipErrorDialog() {
        // Confirming dismisses the dialog and then calls finish, so this dialog offers no way back
        // to the list.
        showAlertDialog(
            R.string.error,
            R.string.error_batch_tip,
        ) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
    }

    private fun hideAllButtons() {
        setButtonsVisibility(
            saveAllTips = View.GONE,
            saveTips = View.GONE,
            closeTxns = View.GONE,
            closeAllTxns = View.GONE,
        )
    }

    /**
     * Manual close shows a fixed notice; otherwise the configured or default auto-close time, in
     * ET, is put into the message.
     */
    private fun updateOpenTxnsMessage() {
        binding.tvOpenTxnsMessage.run {
            if (settingsApi.isManualBatchCloseEnabled) {
                setText(R.string.manual_close_informational)
            } else {
                val etCloseTimeStr = settingsApi.autoOrDefaultBatchCloseTimeInET
                text = getString(R.string.open_txns_message, etCloseTimeStr)
            }
        }
    }

    /**
     * Shows the printing dialog, loads closed transactions, joins all batches into one list and
     * prints them. Any exception while loading closes the dialog and shows the print error. It
     * runs in the fragment's lifecycle scope rather than the view's.
     */
    @VisibleForTesting
    fun printBatchReport() {
        showProcessingDialog(R.string.printing)
        lifecycleScope.launch(coroutineDispatchers.main) {
            val transactions = try {
                fetchManualCloseClosedTransactions().flatten() as ArrayList<TransactionInfo>
            } catch (e: Exception) {
                NABLog.e(e)
                closeProgressDialog()
                showSnackBarMessage(R.string.print_error)
                return@launch
            }
            // The returned boolean picks the success or error snackbar.
            val result = batchPrintingUtil.printClosedBatchReport(
                transactions,
                printerApi,
                dispatchers,
                true,
            )
            closeProgressDialog()
            showSnackBarMessage(if (result) R.string.report_print_success else R.string.print_error)
        }
    }

    /**
     * Rebuilds the list, listeners and buttons, and starts a fetch. Called from onResume and after
     * a successful tip save.
     */
    @SuppressLint("NotifyDataSetChanged")
    internal fun setUpViews() {
        updateOpenTxnsMessage()
        refresh()
        val isManualCaptureEnabled = settingsApi.manualCaptureEnabled
        val signatureOnPaperEnabled = settingsApi.signAndTipOnPaperEnabled
        val layoutManager = LinearLayoutManager(binding.adjustTipsTransRV.context)
        scrollListener?.let { binding.adjustTipsTransRV.removeOnScrollListener(it) }
        // The old listener is removed first so that only one pagination listener is attached.
        scrollListener = ScrollListener(layoutManager).also { binding.adjustTipsTransRV.addOnScrollListener(it) }
        layoutManager.orientation = RecyclerView.VERTICAL
        binding.adjustTipsTransRV.layoutManager = layoutManager
        // The first flag is true when the device has no built-in keypad; the second is true when
        // tipping on paper is off.
        adapter = OpenTransactionsListAdapter(
            !deviceUtil.isBuildInKeypadSupportedDevice(), !settingsApi.signAndTipOnPaperEnabled, viewModel,
        )
        // Hooks edited-tip counts into onTransactionCountChanged.
        adapter?.modifiedTransactionCountObserver = modifiedTransactionCountObserver
        binding.adjustTipsTransRV.adapter = adapter
        val dividerItemDecoration = DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
        binding.adjustTipsTransRV.addItemDecoration(dividerItemDecoration)

        setupBatchTipCallback()

        // Both close buttons open the same confirmation, which is gated on pending tips.
        binding.btnCloseAllTxns.setOnClickListener { showCloseConfirmDialog() }
        binding.btnCloseTxns.setOnClickListener { showCloseConfirmDialog() }

        binding.btnSaveAllTips.setOnClickListener { saveTipsToTransactions() }
        binding.tvSaveTips.setOnClickListener { saveTipsToTransactions() }

        when {
            !isManualCaptureEnabled && signatureOnPaperEnabled -> {
                setButtonsVisibility(
                    saveAllTips = View.GONE,
                    saveTips = View.GONE,
                    closeTxns = View.GONE,
                    closeAllTxns = View.GONE,
                )
                setSaveTipsEnabled(false)
            }
            isManualCaptureEnabled && signatureOnPaperEnabled -> {
                setButtonsVisibility(
                    saveAllTips = View.GONE,
                    saveTips = View.VISIBLE,
                    closeTxns = View.VISIBLE,
                    closeAllTxns = View.GONE,
                )
                setSaveTipsEnabled(false)
            }
            else -> {
                setButtonsVisibility(
                    saveAllTips = View.GONE,
                    saveTips = View.GONE,
                    closeTxns = View.GONE,
                    closeAllTxns = View.VISIBLE,
                )
            }
        }
    }

    private fun setSaveAllButtonVisibility(visibility: Int) {
        binding.btnSaveAllTips.visibility = visibility
    }

    private fun setButtonsVisibility(
        saveAllTips: Int,
        saveTips: Int,
        closeTxns: Int,
        closeAllTxns: Int,
    ) {
        binding.run {
            btnSaveAllTips.visibility = saveAllTips
            tvSaveTips.visibility = saveTips
            btnCloseTxns.visibility = closeTxns
            btnCloseAllTxns.visibility = closeAllTxns
        }
    }

    /**
     * Sets the enabled state and a matching text colour; the colour is skipped when the fragment
     * has no context.
     */
    private fun setSaveTipsEnabled(enabled: Boolean) {
        binding.apply {
            tvSaveTips.isEnabled = enabled
            context?.let { context ->
                when {
                    enabled -> tvSaveTips.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.primaryColor,
                        ),
                    )
                    else -> tvSaveTips.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.button_gray_new,
                        ),
                    )
                }
            }
        }
    }

    /**
     * When the adapter holds no items, the list is swapped for the empty layout, and the long text
     * is set only for auto close. A null adapter gives a null itemCount, which is not 0, so the
     * list stays shown.
     */
    private fun updateEmptyState() {
        if (adapter?.itemCount == 0) {
            binding.adjustTipsTransRV.visibility = View.GONE
            binding.emptyContentLayout.visibility = View.VISIBLE
            binding.emptyContentImageView.setBackgroundResource(R.drawable.no_transactions)
            when {
                settingsApi.isAutoBatchCloseEnabled -> {
                    binding.emptyContentTextShort.setText(R.string.no_transactions)
                    binding.emptyContentTextLong.setText(R.string.no_adjusttips_long)
                }
                else -> binding.emptyContentTextShort.setText(R.string.no_open_transactions)
            }
            return
        }
        binding.adjustTipsTransRV.visibility = View.VISIBLE
        binding.emptyContentLayout.visibility = View.GONE
    }

    /**
     * Receives the adapter's count of transactions with edited tips.
     */
    private val modifiedTransactionCountObserver = OpenTransactionsListAdapter.ModifiedTransactionCountObserver { transactionCount ->
        onTransactionCountChanged(transactionCount)
    }

    private fun onTransactionCountChanged(transactionCount: Int) {
        // Ignored unless the view is resumed, so counts reported during setup or after a pause
        // leave the buttons alone.
        if (!viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return

        // For example, a count of 3 under auto close marks tips pending, enables Save Tips, shows
        // Save All and labels it with the plural string for 3; a count of 0 clears all of that.
        when {
            transactionCount > 0 -> {
                setPendingSaveTips(true)
                setSaveTipsEnabled(true)
                if (settingsApi.isAutoBatchCloseEnabled) {
                    setSaveAllButtonVisibility(View.VISIBLE)
                    updateSaveAllTipsText(transactionCount)
                }
            }
            else -> {
                setPendingSaveTips(false)
                setSaveTipsEnabled(false)
                setSaveAllButtonVisibility(View.GONE)
            }
        }
    }

    private fun updateSaveAllTipsText(transactionCount: Int) {
        // The label changes only while the button is visible: 1 uses the singular string, more
        // than 1 uses the plural, and 0 leaves the text as it is.
        if (binding.btnSaveAllTips.visibility == View.VISIBLE) when {
            transactionCount == 1 -> binding.btnSaveAllTips.text = getString(
                R.string.save_tips_to_txn,
                transactionCount.toString(),
            )
            transactionCount > 1 -> binding.btnSaveAllTips.text = getString(
                R.string.save_tips_to_txns,
                transactionCount.toString(),
            )
        }
    }

    /**
     * Does nothing when no transaction has new tips.
     */
    private fun saveTipsToTransactions() {
        val transactionsWithNewTips = adapter?.transactionsWithNewTips
        if (!transactionsWithNewTips.isNullOrEmpty()) {
            ProcessBatchTipsTask(
                transactionsWithNewTips,
                batchTipCallback,
            ).execute()
            // The view model is cleared and the list redrawn right after the task starts, before
            // batchTipCallback reports the result.
            viewModel.clearTransactions()
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Runs only when both the listener and the adapter's list exist; an empty list also hides the
     * buttons.
     */
    private fun notifyTransactionsCount() {
        listener?.let { listener ->
            adapter?.openTransactionsList?.let { openTransactionsList ->
                listener.updateTransactionsCount(openTransactionsList.size)
                if (openTransactionsList.isEmpty())
                    hideAllButtons()
            }
        }
    }

    fun setPendingSaveTips(pendingSaveTips: Boolean) {
        this.pendingSaveTips = pendingSaveTips
    }

    /**
     * Hosts that do not implement the listener are passed to errorHandler and leave listener null.
     */
    public override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OpenTransactionListListener) {
            listener = context
        } else {
            errorHandler.handleError(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Missing arguments or a missing key give false.
        fromFilter = arguments?.getBoolean(FROM_FILTER) == true

        // Inflated without attaching, and returned for the fragment manager to add.
        return FragmentAdjustTipsTransListBinding.inflate(inflater, container, false).root
    }

    override fun onResume() {
        // The views are set up before super.onResume runs.
        if (userVisibleHint || fromFilter) {
            setUpViews()
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // uiState is collected only while the view is resumed, and collection restarts on every
        // resume, so each event is consumed after it is handled to keep it from showing again.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { uiState ->
                    uiState.batchCloseResponse?.let { response ->
                        when {
                            response.isSuccess -> showSuccessDialog()
                            else -> showBatchCloseError()
                        }
                        viewModel.handleCloseBatches()
                    }
                    // A failed details response shows nothing; it is only consumed.
                    uiState.batchCloseDetailsResponse?.let { response ->
                        when {
                            response.isSuccess -> {
                                setPendingSaveTips(false)
                                response.transactionList.forEach {
                                    accumulatedTransactions.addAll(it)
                                }
                                showSuccessDialog()
                                refresh()
                            }
                        }
                        viewModel.handleCloseBatchesWithDetails()
                    }
                    // A null value leaves the dialog as it is; false closes it and resets the
                    // flag.
                    uiState.showProcessing?.let { showProcessing ->
                        when {
                            showProcessing -> showProcessingDialog(R.string.processing)
                            else -> {
                                closeProgressDialog()
                                viewModel.handleShowProcessing()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On smart terminals the title changes and the positive button becomes Print Report, which
     * prints; on other devices the positive button reloads the list.
     */
    internal fun showSuccessDialog() {
        var title = R.string.success_alert_message
        var positiveLabel = R.string.ok
        val positiveListener = DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
            when {
                deviceUtil.isSmartTerminal() -> printBatchReport()
                else -> refresh()
            }
        }

        val negativeListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

        if (deviceUtil.isSmartTerminal()) {
            title = R.string.close_batches_success
            positiveLabel = R.string.print_report
        }

        showAlertDialog(
            R.layout.alert_dialog_success,
            R.string.success_alert_title,
            title,
            positiveLabel,
            R.string.dismiss,
            positiveListener,
            negativeListener,
            R.id.alertMessageTV,
            deviceUtil.isSmartTerminal(),
            R.id.successIV,
            0,
            false,
        )
    }

    /**
     * Pending unsaved tips block closing with a snackbar, and an empty view model shows no dialog
     * at all.
     */
    private fun showCloseConfirmDialog() {
        if (pendingSaveTips) {
            showSnackBarMessage(R.string.save_pending_tips_before_closing)
            return
        }
        if (viewModel.openTransactionData.isEmpty().not()) {
            showAlertDialog(
                R.layout.alert_dialog_success,
                R.string.open_txns_alert_title,
                R.string.open_txn_alert_message,
                R.string.open_txns_alert_ok,
                R.string.dismiss,
                { _: DialogInterface?, _: Int ->
                    collectBatchIds()
                    when {
                        // Smart terminals use the close-with-details path so the success dialog
                        // can offer a printed report.
                        deviceUtil.isSmartTerminal() -> viewModel.closeBatchesWithDetails(batchIds)
                        else -> closeBatches()
                    }
                    setPendingSaveTips(false)
                    // The view model is cleared and the list redrawn right away; the outcome comes
                    // back later through uiState.
                    viewModel.clearTransactions()
                    adapter?.notifyDataSetChanged()
                },
                { dialog, _ -> dialog.dismiss() },
                R.id.alertMessageTV,
                true,
                R.id.successIV,
                View.GONE,
                false,
            )
        }
    }

    private fun closeBatches() {
        viewModel.closeBatches(batchIds)
    }

    /**
     * Runs on Dispatchers.IO. The source follows the setting: manual close reads manual-close
     * batches, otherwise auto-close batches with a null argument; a null or empty result becomes
     * an empty list.
     */
    private suspend fun fetchManualCloseClosedTransactions() = withContext(Dispatchers.IO) {
        val batch = when {
            settingsApi.isManualBatchCloseEnabled -> transactionService.getManualCloseClosedTransactions()
            else -> transactionService.getAutoCloseClosedTransactions(null)
        }

        when {
            !batch.isNullOrEmpty() -> batch
            else -> emptyList()
        }
    }

    private fun showBatchCloseError() {
        // Confirming dismisses the dialog and then calls finish.
        showAlertDialog(
            R.string.error,
            R.string.batch_closing_error,
        ) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Refresh technique is for fetching the open transactions just-in-time
     * and avoid old outdated ones.
     *
     */
    fun refresh() = fetchTransactions(true)

    /**
     * Fetches more transactions when the user scrolls to the end of the list.
     */
    inner class ScrollListener(private val mLayoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {
        // Set on the first change in scroll state and never reset, so layout-only scroll callbacks
        // before any user scroll are ignored.
        var userScrolled = false
        // Stops a second load for the same total when the end is reached again before new items
        // arrive.
        var previousTotalItemCount = 0

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            userScrolled = true
        }

        // For example, with 30 items, 22 as the first visible position and 8 children, 22 + 8 >=
        // 30, so a load happens if 30 differs from the last total. Test-drive mode never loads
        // more.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val visibleItemCount = recyclerView.childCount
            val totalItemCount = mLayoutManager.itemCount
            val firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()
            when {
                !userScrolled || generalApi.isTestDrive -> Unit
                totalItemCount > 0 &&
                    firstVisibleItemPosition + visibleItemCount >= totalItemCount &&
                    totalItemCount != previousTotalItemCount -> {
                    previousTotalItemCount = totalItemCount
                    // Load more only once the list holds at least 25 transactions
                    when ((adapter?.openTransactionsList?.size ?: 0) >= 25) {
                        // Called without the progress flag, unlike refresh.
                        true -> fetchTransactions()
                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * Removes repeated batch numbers, so [7, 7, 9] becomes [7, 9]; with no adapter or list, it
     * returns early and batchIds keeps its previous value.
     */
    private fun collectBatchIds() {
        batchIds =
            adapter?.openTransactionsList
                ?.map(TransactionInfo::batchNumber)
                ?.distinct()
                ?.toTypedArray() ?: return
    }

    companion object {
        /**
         * Argument key read in onCreateView to set fromFilter.
         */
        const val FROM_FILTER = "fromFilter"
    }
}
