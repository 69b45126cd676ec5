/*
 * Shows either a flash report or a product sales report for a date range and request type read
 * from the launching intent, and lets the user save that report as a file and view or share it.
 * onCreate sets up the toolbar and list, starts collecting the view model's uiState while the
 * screen is resumed, and asks the view model to load the chosen report. Each collected state is
 * split into parts: processing dialog, report items, error flag, download status and date text.
 * Every non-null part is acted on and then acknowledged through the view model's matching
 * on...Handled call. The share menu item starts the download, and its result comes back through
 * the same state flow as a FileDownloadStatus.
 */
package com.jalrorex.presentation.views.nativereports

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrorex.base.BaseViewBindingActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.DownloadType
import com.jalrorex.domain.reports.FlashReportsBaseItem
import com.jalrorex.domain.reports.ProductSalesReportsBaseItem
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.ActivityNativeReportsFlashAndProductSalesBinding
import com.jalrorex.presentation.util.isValid
import com.jalrorex.presentation.util.showAlertDialog
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.nativereports.FileDownloadStatus
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportViewModel
import com.jalrorex.util.DeviceUtil
import java.time.LocalDateTime
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Report kind, dates and request type are read lazily from the intent extras once, so the load
 * call and any later download call use the same values.
 */
class NativeReportsFlashAndProductSalesActivity :
    BaseViewBindingActivity<ActivityNativeReportsFlashAndProductSalesBinding, NativeReportViewModel>() {

    override val viewModel by viewModel<NativeReportViewModel>()
    override val binding by viewBinding {
        ActivityNativeReportsFlashAndProductSalesBinding.inflate(
            layoutInflater
        )
    }

    private val merchantIdProvider by inject<MerchantIdProvider>()
    private val dialogCreator by inject<DialogCreator>()
    private val deviceUtil by inject<DeviceUtil>()
    private val connectivityVerifier by inject<ConnectivityVerifier>()

    /**
     * Any value other than FLASH_REPORT is treated as product sales everywhere in this class; with
     * no extras bundle the screen defaults to FLASH_REPORT.
     */
    private val reportType: Int by lazy {
        intent.extras?.getInt(KEY_REPORT_TYPE_PARAM) ?: FLASH_REPORT
    }

    // Falls back to the current date and time when no start date was passed
    private val startDate: LocalDateTime by lazy {
        val extras = intent.extras
        // Being inside a lazy block, "today" is fixed at the first access, not at each use.
        val defaultValue = NativeReportsDateTimeCalculator.getTodayDateAndTime()
        val value = extras?.let {
            BundleCompat.getSerializable(it, KEY_START_DATE_PARAM, LocalDateTime::class.java)
        } ?: defaultValue
        NABLog.d(
            "getSerializableOrDefault",
            """
            Default Value: $defaultValue
            Return Value: $value
        """.trimIndent()
        )
        value
    }

    // Falls back to the current date and time when no end date was passed
    private val endDate: LocalDateTime by lazy {
        val extras = intent.extras
        val defaultValue = NativeReportsDateTimeCalculator.getTodayDateAndTime()
        val value = extras?.let {
            BundleCompat.getSerializable(it, KEY_END_DATE_PARAM, LocalDateTime::class.java)
        } ?: defaultValue
        NABLog.d(
            "getSerializableOrDefault",
            """
            Default Value: $defaultValue
            Return Value: $value
        """.trimIndent()
        )
        value
    }

    /**
     * The request type must be passed as a Parcelable; a missing extra falls back to DAILY.
     */
    private val requestType: NativeReportViewModel.NativeReportsRequestType by lazy {
        val extras = intent.extras
        val defaultValue = NativeReportViewModel.NativeReportsRequestType.DAILY
        val value = extras?.let {
            BundleCompat.getParcelable(
                it,
                KEY_REQUEST_TYPE,
                NativeReportViewModel.NativeReportsRequestType::class.java
            )
        } ?: defaultValue
        NABLog.d(
            "getParcelableOrDefault",
            """
            Default Value: $defaultValue
            Return Value: $value
        """.trimIndent()
        )
        value
    }

    /**
     * setUpViews runs before observeUiState so the list already has its layout manager when the
     * first adapter arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpViews()
        setUpListeners()
        observeUiState()
    }

    private fun setUpViews() {
        binding.apply {
            if (reportType == FLASH_REPORT) {
                toolbar.title = getString(R.string.native_reports_flash_report)
            } else {
                toolbar.title = getString(R.string.native_reports_product_sales_report)
            }
            toolbar.addMenuProvider(object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.menu_native_reports_toolbar, menu)
                    // Calling onPrepareMenu right after inflating applies the item visibility
                    // rules as soon as the menu exists.
                    onPrepareMenu(menu)
                }

                override fun onPrepareMenu(menu: Menu) {
                    // The calendar item is always hidden here. The share item, which starts the
                    // download, is shown only when isSmartTerminal() is false.
                    menu.findItem(R.id.action_item_calendar).isVisible = false
                    menu.findItem(R.id.action_item_share).isVisible =
                        !deviceUtil.isSmartTerminal()
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    if (menuItem.itemId == R.id.action_item_share) {
                        // The download type mirrors reportType and reuses the dates and request
                        // type from the initial load, so the file matches what is on screen.
                        viewModel.downloadReport(
                            startDate,
                            endDate,
                            if (reportType == FLASH_REPORT) DownloadType.FLASH else DownloadType.PRODUCT_SALES,
                            requestType
                        )
                    }
                    // Returning false reports the item as not consumed, for share and any other
                    // item alike.
                    return false
                }
            })
            toolbarExtensionMid.text =
                getString(R.string.native_reports_mid, merchantIdProvider.merchantMid)
            // The layout manager is set once; later states only swap the adapter.
            itemsList.layoutManager = LinearLayoutManager(baseContext)
        }
    }

    private fun setUpListeners() {
        binding.apply {
            // The method reference fits View.OnClickListener, which is why closeOnNavigate takes
            // an unused View.
            toolbar.setNavigationOnClickListener(::closeOnNavigate)
        }
    }

    private fun closeOnNavigate(view: View) {
        finish()
    }


    private fun observeUiState() {
        lifecycleScope.launch {
            // Collection is cancelled when the activity leaves RESUMED and starts again when it
            // returns, so handlers run only while the screen is in front.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { uiState ->
                    handleProcessingDialog(uiState.showProcessingDialog)
                    handleFlashReportsItems(uiState.moreState.flashReportsItems)
                    handleProductSalesReportsItems(uiState.moreState.productSalesReportsItems)
                    handleErrorState(uiState.moreState.showMoreStateError)
                    handleFileDownload(uiState.moreState.fileDownloadStatus)
                    // An empty date string leaves whatever text the toolbar extension already
                    // shows.
                    if (uiState.moreState.formattedFromToDate.isNotEmpty()) {
                        binding.toolbarExtensionDates.text =
                            uiState.moreState.formattedFromToDate
                    }
                }
            }
        }
        // The load is requested from onCreate, so it runs again whenever the activity is
        // recreated; its results arrive through the collector launched above.
        if (reportType == FLASH_REPORT) {
            viewModel.getFlashReports(
                startDate,
                endDate,
                requestType
            )
        } else {
            viewModel.getProductSalesReports(
                startDate,
                endDate,
                requestType
            )
        }
    }

    /**
     * Null means there is nothing to do. True shows the dialog and false dismisses it, and both
     * are acknowledged to the view model.
     */
    private fun handleProcessingDialog(showProgress: Boolean?) {
        if (showProgress != null) {
            if (showProgress) {
                showProcessingDialog()
                viewModel.onProcessingDialogHandled()
            } else {
                dismissProcessingDialog()
                viewModel.onProcessingDialogHandled()
            }
        }
    }

    /**
     * Null means no new list. Any list, even an empty one, replaces the adapter and is
     * acknowledged.
     */
    private fun handleFlashReportsItems(flashReportsItems: List<FlashReportsBaseItem>?) {
        NABLog.d(TAG, "handleFlashReportsItems: $flashReportsItems")
        if (flashReportsItems == null) {
            return
        }
        showFlashReports(flashReportsItems)
        viewModel.onFlashReportsItemsHandled()
    }

    /**
     * Same pattern as the flash handler, but for product sales items.
     */
    private fun handleProductSalesReportsItems(productSalesReportsItems: List<ProductSalesReportsBaseItem>?) {
        NABLog.d(TAG, "handleFlashReportsItems: $productSalesReportsItems")
        if (productSalesReportsItems == null) {
            return
        }
        showProductSalesReports(productSalesReportsItems)
        viewModel.onProductSalesReportsItemsHandled()
    }

    private fun showFlashReports(flashReports: List<FlashReportsBaseItem>) {
        // A new adapter is built each time, so the whole list is replaced rather than updated.
        binding.itemsList.adapter = NativeReportsFlashReportsAdapter(flashReports)
    }

    private fun showProductSalesReports(productSalesReports: List<ProductSalesReportsBaseItem>) {
        binding.itemsList.adapter = NativeReportsProductSalesReportsAdapter(productSalesReports)
    }

    private fun handleErrorState(showErrorState: Boolean?) {
        NABLog.d(TAG, "handleErrorState: $showErrorState")
        // Any non-null value, false included, shows the error dialog.
        if (showErrorState != null) {
            // Connectivity is checked when the error is handled. For example, when offline the
            // network error text is shown; when online the general error text is shown.
            val errorMessage: Int = if (connectivityVerifier.isConnectedToInternet()) {
                R.string.general_error
            } else R.string.network_error
            showAlertDialog(
                errorMessage,
                positiveButtonRes = R.string.ok,
                onPositiveClick = ::finishOnDismiss
            )
            // The OK button closes the screen through finishOnDismiss, and the error is
            // acknowledged right after the dialog is requested.
            viewModel.onMoreStateErrorHandled()
        }
    }

    private fun handleFileDownload(fileDownloadStatus: FileDownloadStatus?) {
        NABLog.d(TAG, "handleFileDownload: $fileDownloadStatus")
        if (fileDownloadStatus == null) {
            return
        }
        // Failure shows its own message resource; every other status goes to the else branch and
        // is handled as Success.
        when (fileDownloadStatus) {
            is FileDownloadStatus.Failure -> {
                showAlertDialog(
                    fileDownloadStatus.errorId
                )
            }

            else -> {
                val success = fileDownloadStatus as FileDownloadStatus.Success
                // When viewIntent passes isValid, the dialog offers View as the positive button
                // and Share as the negative one; otherwise Share is the only button.
                if (success.viewIntent.isValid(this)) {
                    showAlertDialog(
                        R.string.success_alert_title,
                        message = getString(
                            R.string.report_save_success,
                            success.fileName
                        ),
                        cancelable = true,
                        positiveButtonRes = R.string.view_report,
                        onPositiveClick = { viewSuccessFile(success) },
                        negativeButtonRes = R.string.share,
                        onNegativeClick = { shareSuccessFileFromAlert(success) },
                    )
                } else {
                    showAlertDialog(
                        R.string.success_alert_title,
                        message = getString(
                            R.string.report_save_success,
                            success.fileName
                        ),
                        cancelable = true,
                        positiveButtonRes = R.string.share,
                        onPositiveClick = { shareSuccessFile(success) },
                    )
                }
            }
        }

        // Acknowledged after either branch, so each download result leads to one dialog.
        viewModel.onFileDownloadStatusHandled()
    }

    private fun viewSuccessFile(success: FileDownloadStatus.Success) {
        startActivity(success.viewIntent)
    }

    private fun shareSuccessFile(success: FileDownloadStatus.Success) {
        startActivity(success.shareIntent)
    }

    /**
     * Starts the same shareIntent as shareSuccessFile; only the dialog button that calls it
     * differs.
     */
    private fun shareSuccessFileFromAlert(success: FileDownloadStatus.Success) {
        startActivity(success.shareIntent)
    }

    private fun finishOnDismiss() {
        finish()
    }

    /**
     * The progress dialog is owned by dialogCreator, and dismissProcessingDialog closes whichever
     * dialog it currently holds.
     */
    private fun showProcessingDialog() {
        dialogCreator.showProgressDialog(
            this,
            getString(R.string.processing)
        )
    }

    private fun dismissProcessingDialog() {
        dialogCreator.dismissCurrentDialog()
    }

    companion object {
        private val TAG = NativeReportsFlashAndProductSalesActivity::class.java.simpleName

        /**
         * Values for the KEY_REPORT_TYPE_PARAM extra; only FLASH_REPORT is compared in this class.
         */
        const val FLASH_REPORT = 0
        const val PRODUCT_SALES_REPORT = 1
        const val KEY_REPORT_TYPE_PARAM = "KEY_REPORT_TYPE_PARAM"

        /**
         * Extra keys for callers. Start and end dates are read as Serializable LocalDateTime, and
         * each falls back to the current date and time when missing.
         */
        const val KEY_START_DATE_PARAM = "KEY_START_DATE_PARAM"
        const val KEY_END_DATE_PARAM = "KEY_END_DATE_PARAM"
        const val KEY_REQUEST_TYPE = "KEY_REQUEST_TYPE"
    }
}
