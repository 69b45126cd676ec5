/*
 * Shows the options screen after a transaction and collects what goes with the receipt: change
 * due, invoice title, an ESN list, a note and the customer's loyalty status. onCreateActions sets
 * the layout, wires the buttons, starts a printer search when printer support is on, and renders
 * view-model state while the screen is resumed. Barcodes from the E600Mini key, the A920Pro/A77
 * key, a Bluetooth scanner or the camera all reach handleBarcodeScan, which appends them to the
 * ESN text. Both receipt buttons pass the note plus the ESN list to the base class. The scanner is
 * initialized on every resume and released in onDestroy.
 */
package com.jalrorex.ui.share

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityReceiptOptionsBinding
import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.api.Consts
import com.jalrorex.api.Vault
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.log.NABLog
import com.jalrorex.presentation.util.getCompatColor
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.share.ReceiptOptionsViewModel
import com.jalrorex.presentation.viewmodels.share.ReceiptOptionsViewModelState
import com.jalrorex.presentation.views.webview.WebActivity
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.ui.receipts.BaseReceiptOptionsActivity
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.atomic.AtomicBoolean

class ReceiptOptionsActivity : BaseReceiptOptionsActivity() {

  /**
   * Inflated lazily on first access. onCreateActions sets its root as the content view before any
   * view is set up.
   */
  private val binding: ActivityReceiptOptionsBinding by viewBinding { ActivityReceiptOptionsBinding.inflate(layoutInflater) }
  /**
   * Koin view-model delegate; the instance is resolved when the viewModel getter is first read.
   */
  private val viewModelLazy = viewModel<ReceiptOptionsViewModel>()

  /**
   * Barcode scanner factory injected by Koin
   */
  private val barcodeScannerApiLazy = inject<BarcodeScannerFactory>()

  /**
   * Guards against starting a second Q10 scan while one is in progress
   */
  private val scanInProgress = AtomicBoolean(false)

  /**
   * The first read resolves the Koin factory. That happens in onResume, onActivityResult or a key
   * press, whichever comes first.
   */
  val barcodeScannerApi: BarcodeScannerFactory
    get() = barcodeScannerApiLazy.value

  val viewModel: ReceiptOptionsViewModel
    get() = viewModelLazy.value
  /**
   * Passed to initializeBarcodeScanner on each resume. Each callback logs, then hands off to a
   * base-class handler. Only a successful scan is wrapped in a lifecycleScope coroutine, so that
   * work is cancelled if the activity is destroyed.
   */
  private var barcodeScannerListener = object: BarcodeScannerListener {
      override fun onConnected() {
        NABLog.d(TAG, "onConnected")
        handleBarcodeConnected()
      }

      override fun onDisconnected() {
        NABLog.d(TAG, "onDisconnected")
        handleBarcodeDisconnected()
      }

      override fun onInitialize() {
        NABLog.d(TAG, "onInitialize")
      }

      override fun onBarcodeScanSuccessful(
        barcode: String?,
        barcodeScanner: BarcodeScanner?,
        fromBTScan: Boolean
      ) {
        NABLog.d(TAG, "onBarcodeScanSuccessful $barcode from BTScan $fromBTScan")
        lifecycleScope.launch {
          handleBarcodeScan(barcodeScanner, barcode, fromBTScan)
        }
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

  @SuppressLint("SetTextI18n")
  override fun handleBarcodeScan(barcodeScanner: BarcodeScanner?, barcode: String?, fromBTScanner: Boolean) {
    super.handleBarcodeScan(barcodeScanner, barcode, fromBTScanner)
    // Append to ESN Numbers, on the main thread: the scan button and the scanner listener hand
    // the barcode over on the IO dispatcher.
    runOnUiThread {
      // Example: the field is empty and "A" arrives, so it shows "A". Then "B" arrives, so it
      // shows "A, B".
      if (mESNTextView.text.isEmpty()) mESNTextView.text = barcode
      else mESNTextView.text = "${mESNTextView.text.toString()}, $barcode"
      // The clear button is shown as soon as the field has text, and is hidden again by
      // handleClearEsnClick.
      binding.clearESN.visibility = View.VISIBLE
    }
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    NABLog.d(TAG, "onActivityResult requestCode $requestCode resultCode $resultCode")
    // Only camera-capture results go to the camera scanner, and only when it is non-null. Every
    // result still goes on to the superclass.
    if (requestCode == Consts.RESULT_BARCODE_CAPTURE) {
      barcodeScannerApi
        .cameraBarcodeScanner?.handleOnActivityResult(requestCode, resultCode, data)
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onCreateActions() {
    super.onCreateActions()
    // The layout has to be the content view before setUpViews and setUpListeners touch its views.
    setContentView(binding.root)
    setUpViews()
    setUpListeners()
    if (settingsApi.isPrinterSupportEnabled) {
      // Clears any earlier printer selection and rows, so the new search fills an empty list.
      mSelectedPrintersList.clear()
      mPrinterContainerLL.removeAllViews()
      val printerApi = get<IPrinterApi>()
      startPrinterSearch(printerApi, printerChangeListener)
    }

    lifecycleScope.launch {
      // Collection stops when the activity leaves RESUMED and restarts on return, so state is only
      // rendered while the screen is in front.
      repeatOnLifecycle(Lifecycle.State.RESUMED) {
        viewModel.uiState.collect(UiStateCollector(this@ReceiptOptionsActivity))
      }
    }
  }

  @SuppressLint("SetTextI18n")
  private fun setUpViews() {
    binding.apply {
      // The change-due row appears only for a cash transaction that is not split tender. Every
      // other case hides it.
      if (!isSplitTender && transaction is ReceiptCashTransaction) {
        changeDueRow.visibility = View.VISIBLE
        val changeAmount = (transaction as ReceiptCashTransaction).changeAmount
        changeDueAmountTextView.text = changeAmount.toString()
      } else {
        changeDueRow.visibility = View.GONE
      }

      // In test drive the counter is post-incremented: with 5 the invoice is "5" and the counter
      // becomes 6. Otherwise a present receipt supplies its invoice number, or "" when that is
      // null.
      if (generalApi.isTestDrive) invoiceNumber =
        testDriveAutoInvoice++.toString()
      else if (receipt != null) {
        invoiceNumber = receipt?.invoiceNumber ?: ""
      }
      // Only null gives the generic title, so an empty string still goes through the
      // invoice-number format.
      if (invoiceNumber == null) {
        toolbar.setTitle(R.string.receipt_options)
      } else {
        toolbar.title =
          resources.getString(R.string.invoice_num_symbol, invoiceNumber)
      }
      toolbar.setTitleTextColor(
        ContextCompat.getColor(context, R.color.navigation_drawer_gray))

      setUpCommonViews()

      // The ESN setting controls the scan button's visibility and which hint the ESN field shows.
      if (!settingsApi.esnEnabled) {
        mScanESNView.visibility = View.GONE
        mESNTextView.setHint(R.string.receipt_esn_hint_sf)
      } else {
        mScanESNView.visibility = View.VISIBLE
        mESNTextView.setHint(R.string.receipt_esn_hint)
      }
      // Do not show ESN if it is not enabled
      if (settingsApi.esnEnabled) {
        mReceiptESNRow.visibility = View.VISIBLE
        // Matches the clear button to whether the ESN field already holds text.
        if (mESNTextView.text.isEmpty()) clearESN.visibility = View.GONE
        else clearESN.visibility = View.VISIBLE
      } else {
        mReceiptESNRow.visibility = View.GONE
      }

      // Adds a line separator after the transaction comment so any further text starts on a new
      // line.
      transaction?.comment?.let { receiptNote.setText("$it ${System.lineSeparator()}") }

      // A required invoice number starts out invalid. The field gets a red outline, a
      // required-error hint and focus until the user fills it in.
      if (customInvoiceNumberRequired) {
        invoiceNumberValid = false
        optionalInvoiceSublabel.visibility = View.GONE
        invoiceNumberLayout.hint = getString(R.string.star_invoice)
        invoiceNumberLayout.setBoxStrokeColor(this@ReceiptOptionsActivity.getCompatColor(R.color.red))
        invoiceNumberEditText.hint = getString(R.string.invoice_numbering_required_error)
        invoiceNumberEditText.requestFocus()
      }

      handleCustomerSetupByTransaction()
    }
  }

  private fun setUpListeners() {
    setUpCommonListeners()
    binding.apply {
      buttonNoReceipt.setOnClickListener { view: View -> handleNoReceiptClick(this@ReceiptOptionsActivity, view) }
      mSendReceipt.setOnClickListener { view: View -> handleSendReceiptClick(this@ReceiptOptionsActivity, view) }
      clearESN.setOnClickListener { view: View -> handleClearEsnClick(this@ReceiptOptionsActivity, view) }
      privacyPolicy.setOnClickListener { view: View -> openPaymentsHubPrivacyPolicy(this@ReceiptOptionsActivity, view) }
      smsTerms.setOnClickListener { view: View -> openSmsTermsAndConditions(this@ReceiptOptionsActivity, view) }
    }
  }

  /**
   * Both receipt buttons pass the same note built by buildNoteWithEsn.
   */
  private fun handleNoReceiptClick(activity: ReceiptOptionsActivity, view: View) {
    activity.onNoReceiptSelected(activity.buildNoteWithEsn())
  }

  private fun handleSendReceiptClick(activity: ReceiptOptionsActivity, view: View) {
    activity.onReceiptSendSelected(activity.buildNoteWithEsn())
  }

  /**
   * v is the clear button itself, so it hides once the field is emptied.
   */
  private fun handleClearEsnClick(activity: ReceiptOptionsActivity, v: View) {
    activity.mESNTextView.text = ""
    v.visibility = View.GONE
  }

  private fun openPaymentsHubPrivacyPolicy(activity: ReceiptOptionsActivity, v: View) {
    val url = Vault.getPaymentsHubPrivacyPolicyUrl()
    activity.openWebPage(url)
  }

  private fun openSmsTermsAndConditions(activity: ReceiptOptionsActivity, v: View) {
    val url = Vault.getSmsTermsAndConditionUrl()
    activity.openWebPage(url)
  }

  private fun openWebPage(url: String) {
    val webSiteIntent = Intent(this, WebActivity::class.java)
    webSiteIntent.putExtra("url", url)
    startActivity(webSiteIntent)
  }

  /**
   * Concat ESN to note if ESN is enabled.
   * @return A new String with ESN concatenated to the present receipt note.
   */
  private fun buildNoteWithEsn(): String {
    // Example: note "Thanks" and ESN field "A, B" give "Thanks" + " " + the esn string + " " + "A,
    // B". With ESN off or empty, the note is returned unchanged.
    var note = binding.receiptNote.text.toString()
    if (settingsApi.esnEnabled && mESNTextView.text.isNotEmpty()) {
      note += " " + getString(R.string.esn) + " " + mESNTextView.text
    }
    return note
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
    // Scan a barcode with the Q10 scanner when the orange button is pressed on an E600Mini
    if (deviceUtil.isPaxE600MTerminal() && keyCode == KeyEvent.KEYCODE_CAMERA) {
      // Only one Q10 scan can run. A key press while a scan is running is still consumed but
      // starts nothing.
      if (scanInProgress.compareAndSet(false, true)) {
        dialogCreator.showProgressDialog(context, getString(R.string.scan_upc_cancel))
        lifecycleScope.launch {
          NABLog.d(TAG, "Starting Q10 barcode scan from the orange button for E600Mini")
          val result = withContext(coroutineDispatchers.io) { barcodeScannerApi.scanQ10BarCode() } // suspends until a result is available
          scanInProgress.set(false) // okay to start another scan now :)
          dialogCreator.dismissCurrentDialog()
          // A null or blank result counts as a cancel and leaves the ESN field untouched.
          if (!result.barcodeScanned.isNullOrBlank()) {
            handleBarcodeScan(result.barCodeScanner, result.barcodeScanned, result.fromBTScan)
          } else {
            NABLog.d(TAG, "Q10 UPC scan was cancelled")
          }
        }
      }

      // The key is consumed whether or not a scan started.
      return true
    } else if ((deviceUtil.isPaxA920ProTerminal() || deviceUtil.isPaxA77Terminal()) && keyCode == 138) {
      lifecycleScope.launch(coroutineDispatchers.io) {
        NABLog.d(TAG, "Starting barcode scan from the orange button for A920Pro or A77")
        barcodeScannerApi.cameraScanBarcode()
      }
      return true
    }

    // Every other key and device combination falls through to the default handling.
    return super.onKeyUp(keyCode, event)
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume with the same listener object, so callbacks keep reaching this activity
    // after it returns to the foreground.
    barcodeScannerApi.initializeBarcodeScanner(
      true,
      CameraBarcodeCaptureActivity::class.java,
      barcodeScannerListener
    )

    // Connect an external Bluetooth scanner
    barcodeScannerApi.connectBluetoothScanner()
  }

  override fun onDestroy() {
    // Drops the customer reference before the scanner is released and the superclass tears down.
    mCustomer = null
    // Disconnect and release the barcode scanner
    barcodeScannerApi.disconnectAndReleaseScanner()
    super.onDestroy()
  }

  /**
   * Holds the activity, and each emission writes straight to its views. It sets the loyalty
   * container's visibility and text. A linked customer replaces mCustomer, but the receipt form is
   * re-rendered only when neither an email nor a phone number has been selected, so a contact the
   * user already picked is not overwritten.
   */
  private class UiStateCollector(private val activity: ReceiptOptionsActivity): FlowCollector<ReceiptOptionsViewModelState> {
    override suspend fun emit(value: ReceiptOptionsViewModelState) {
      activity.binding.apply {
        loyaltyStatusContainer.visibility = if (value.showLoyaltyStatusForCustomer) View.VISIBLE else View.GONE
        loyaltyStatus.text = value.loyaltyStatusForCustomer
        value.linkedCustomer?.let { customerFromLoyalty ->
          activity.mCustomer = customerFromLoyalty
          if (activity.mSelectedCustomerEmail == null && activity.mSelectedCustomerPhoneNumber == null) {
            activity.renderFormReceiptData(null, activity.transaction, customerFromLoyalty)
          }
        }
      }
    }
  }
}
