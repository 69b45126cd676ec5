/*
 * Shows an invoice QR code built from the current cart, then lets the user save or print it and,
 * on some PAX terminals, mirror it to a second screen. onCreateActions calls startQrProcess when
 * online, or showQrError when offline. startQrProcess turns the cart into an invoice receipt that
 * requests a QR link, then loads that link through Glide twice: once into the view and once as a
 * bitmap. The bitmap callback fills qrCode and receiptForQr, which printing and saving both
 * require, and may start an ML Kit decode whose text goes to the second screen. Any failure sets
 * qrLoadFailed, which hides the share item when the menu is rebuilt.
 */
package com.jalrorex.ui.sale.invoice

import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityGenerateQrCodeBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.jalrorex.api.ReceiptResponse
import com.jalrorex.api.Util
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.reader.pax.eseries.service.PaxESeriesSecondScreenService
import com.jalrorex.usecase.printing.PrintQrReceipt
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class GenerateQrCodeActivity : BaseActivity(), MenuProvider {
    val coroutineDispatchers: CoroutineDispatchers by inject()
    private val secondScreenService: PaxESeriesSecondScreenService by inject()
    private val printQrReceiptUseCase: PrintQrReceipt by inject()
    val binding by viewBinding { ActivityGenerateQrCodeBinding.inflate(layoutInflater) }
    /**
     * Saving and printing check isInitialized on this field and quietly do nothing until the
     * bitmap has arrived.
     */
    lateinit var qrCode: Bitmap
    lateinit var fileName: String
    lateinit var receiptForQr: Receipt
    /**
     * Read by updateMenuItems; nothing in this class sets it back to false, so the share item
     * stays hidden for the life of the activity.
     */
    private var qrLoadFailed = false

    /**
     * Runs the network work on the io dispatcher. When saveCartToCurrentReceipt returns null,
     * createReceipt is skipped and the null-response error path runs.
     */
    @VisibleForTesting
    fun startQrProcess() {
        dialogCreator.showProgressDialog(getContext(), getString(R.string.generating_qr_code))
        lifecycleScope.launch(coroutineDispatchers.io) {
            resetPaxSecondScreen()
            val newReceipt: Receipt? =
                generalApi.saleService.saveCartToCurrentReceipt(null, settingsApi.serviceFeeEnabledPerCheckout)
            val receiptResponseMono: ReceiptResponse? = newReceipt?.let { receipt ->
                generalApi.saleService.createReceipt(
                    null,
                    PaymentRequest.Builder()
                        .receipt(receipt)
                        .invoiceName(receipt.invoiceCustomerName)
                        .isInvoice(true)
                        .invoiceDueDate(Util.getTodayDate())
                        .invoiceNumber(receipt.invoiceNumber)
                        .addServiceFee(settingsApi.serviceFeeEnabledPerCheckout)
                        .requestQrCode(true)
                        .build()
                )
            }
            // Null here means the cart produced no receipt or createReceipt returned nothing.
            if (receiptResponseMono != null) {
                withContext(coroutineDispatchers.main) {
                    val binding = binding
                    // A non-empty error message or a missing link counts as failure, so a response
                    // with no error text but an empty qrCodeLink still shows the error. The early
                    // return skips the rest of the block, so fileName stays unset.
                    if (!receiptResponseMono.errorMessage.isNullOrEmpty() || !receiptResponseMono.qrCodeLink.isNotNullAndNotEmpty()) {
                        return@withContext launch {
                            showQrError(receiptResponseMono)
                        }
                    }
                    // Set before either image load, so saving needs only the bitmap to arrive.
                    fileName = buildFileName(receiptResponseMono)
                    // This first load only displays the code; both caches are off, so each run
                    // fetches the link fresh.
                    Glide.with(this@GenerateQrCodeActivity)
                        .load(receiptResponseMono.qrCodeLink)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(binding.qrCodeContainer)
                    // The second load gets the raw bitmap that is used for saving, printing and
                    // decoding.
                    Glide.with(this@GenerateQrCodeActivity)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .load(receiptResponseMono.qrCodeLink)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) {}

                            // qrCode and receiptForQr are assigned only here, after the bitmap
                            // arrives; printing or saving before this point does nothing.
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                lifecycleScope.launch(coroutineDispatchers.io) {
                                    receiptForQr = receiptResponseMono.receipt
                                    qrCode = resource
                                    // Decoding runs only on PAX terminals that are not A80s and
                                    // that support a second screen, because its only use is
                                    // showSecondScreen output.
                                    if (deviceUtil.isPaxTerminal && !deviceUtil.isPaxA80Terminal && deviceUtil.isSecondScreenSupportedDevice) {
                                        scanQrInBackground(resource)
                                    }
                                }
                            }
                        })
                }
            } else {
                // With no response, showQrError logs "receiptResponse is null." as the reason.
                showQrError()
            }
            // Reached on success and on failure alike, so the dialog closes while the bitmap may
            // still be loading.
            dialogCreator.dismissCurrentDialog()
        }
    }

    /**
     * Switches to main, marks the failure, invalidates the toolbar menu so updateMenuItems runs
     * again, and swaps the image for an error icon. Calling it with the default null argument logs
     * a null-response error.
     */
    suspend fun showQrError(response: ReceiptResponse? = null) {
        withContext(coroutineDispatchers.main) {
            qrLoadFailed = true
            binding.toolbar.invalidateMenu()
            showSnackBarMessageShort(getString(R.string.error_displaying_qr_code))
            binding.scanQrDescTv.text = getString(R.string.error_displaying_qr_code)
            Glide.with(this@GenerateQrCodeActivity)
                .load(R.drawable.ic_error_red)
                .into(binding.qrCodeContainer)
            // Both checks can log for one response, for example when there is an error message and
            // also no link.
            response?.apply {
                if (errorMessage.isNotNullAndNotEmpty()) {
                    NABLog.e(TAG, errorMessage.orEmpty(), report = true)
                }
                if (qrCodeLink.isNullOrEmpty()) {
                    NABLog.e(TAG, "", QrCodeGenerationException(), report = true)
                }
            } ?: NABLog.e(TAG, "receiptResponse is null.", report = true)
        }
    }

    private fun printQrReceipt() {
        if (!::qrCode.isInitialized || !::receiptForQr.isInitialized) return
        dialogCreator.showProgressDialog(getContext(), getString(R.string.printing))
        // Printing runs on io, and the progress dialog is dismissed on main after the use case
        // returns.
        lifecycleScope.launch(coroutineDispatchers.io) {
            runPrintQrReceipt(
                qrCode,
                receiptForQr,
                ReceiptOptionInfo()
            )
            withContext(coroutineDispatchers.main) {
                dialogCreator.dismissCurrentDialog()
            }
        }
    }

    /**
     * The other request fields are passed as null; the caller supplies a default
     * ReceiptOptionInfo.
     */
    private suspend fun runPrintQrReceipt(qrCodeBitmap: Bitmap, receipt: Receipt, receiptInfo: ReceiptOptionInfo) {
        printQrReceiptUseCase.run(PrintQrReceipt.PrintQrReceiptRequest(null, qrCodeBitmap, receipt, null, null, receiptInfo))
    }

    /**
     * Blank text, which includes a scan that found no barcode, leaves the second screen untouched;
     * the log line is written either way.
     */
    private fun showQrOnSecondScreen() {
        if (decodedQrText.isNotBlank()) {
            lifecycleScope.launch {
                secondScreenService.displayQrCode(
                    getString(R.string.scan_qr_to_pay),
                    getString(R.string.scan_qr_message),
                    decodedQrText
                )
            }
        }
        NABLog.d(TAG, "QRCODE decoded is $decodedQrText")
    }

    /**
     * Called when the process starts and on exit, so a QR code left over on the second screen is
     * cleared both times.
     */
    private fun resetPaxSecondScreen() {
        if (deviceUtil.isPaxTerminal && !deviceUtil.isPaxA80Terminal && readerHelper.isSecondScreenAvailable()) {
            secondScreenService.resetAndCancel()
        }
    }

    /**
     * From Android Q onward the image goes into MediaStore Downloads; on older versions it is
     * written to the app's external pictures folder and registered with DownloadManager.
     */
    private fun saveQrImage() {
        if (!::qrCode.isInitialized || !::fileName.isInitialized) return
        lifecycleScope.launch(coroutineDispatchers.io) {
            val success: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveQrToMediaStore()
            } else {
                saveQrToDownloads()
            }
            withContext(coroutineDispatchers.main) {
                showSnackBarMessageShort(if (success) R.string.saved_qr_successful else R.string.saved_qr_failed)
            }
        }
    }

    /**
     * Returns false when the insert gives no URI, when no stream opens, or when an IOException is
     * thrown.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveQrToMediaStore(): Boolean {
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        val contentResolver = getContext().contentResolver
        val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        return uri?.let {
            try {
                // The return inside use exits the function with the compress result after use
                // closes the stream.
                contentResolver.openOutputStream(uri)?.use { outputStream ->
                    return qrCode.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                }
            } catch (e: IOException) {
                NABLog.e(e)
            }
            false
        } ?: false
    }

    /**
     * Compresses to memory first, so the file write is a single byte copy.
     */
    private fun saveQrToDownloads(): Boolean {
        val imageBytes = ByteArrayOutputStream()
        qrCode.compress(Bitmap.CompressFormat.PNG, 100, imageBytes)
        val directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()
        try {
            val file = File(directory + File.separator + fileName)
            FileOutputStream(file).use {
                it.write(imageBytes.toByteArray())
                it.flush()
            }
            val downloadManager =
                getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The arguments are title, description, media-scannable, MIME type, path, length and
            // show-notification, so the file appears in the system downloads list with a
            // notification.
            downloadManager.addCompletedDownload(
                fileName, "qr invoice", true, "image/png",
                file.absolutePath, file.length(), true
            )
            file.deleteOnExit()
            return true
        } catch (e: IOException) {
            NABLog.e(e)
        }
        return false
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.qr_menu_share, menu)
        updateMenuItems(menu)
    }

    /**
     * Print is hidden when no printer is online. Share is hidden once loading has failed.
     */
    private fun updateMenuItems(menu: Menu) {
        if (!get<IPrinterApi>().isAnyPrinterOnline()) {
            menu.findItem(R.id.printQrIcon).isVisible = false
        }
        if (qrLoadFailed) {
            menu.findItem(R.id.shareButton).isVisible = false
        }
    }

    /**
     * Only save and print are handled; other ids return false so other handlers can act on them.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.saveQrIcon -> {
                saveQrImage()
                return true
            }
            R.id.printQrIcon -> {
                printQrReceipt()
                return true
            }
        }
        return false
    }

    /**
     * The repeatOnLifecycle block runs again each time the activity comes back to STARTED, so
     * returning from the background builds and requests a new receipt each time.
     */
    override fun onCreateActions() {
        setContentView(binding.root)
        setupToolbar()
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                if (this@GenerateQrCodeActivity.connectivityVerifier.isConnectedToInternet) {
                    startQrProcess()
                } else {
                    showQrError()
                }
            }
        }
    }

    private fun setupToolbar() {
        val binding = binding
        // Registered with RESUMED, so the menu items exist only while the activity is resumed.
        binding.toolbar.addMenuProvider(this, this, Lifecycle.State.RESUMED)
        binding.toolbar.apply {
            setNavigationIcon(R.drawable.close_darkblue)
            setTitle(getString(R.string.empty_string))
            setNavigationOnClickListener { exitScreen() }
        }
    }

    /**
     * Clears the second screen, starts a fresh home activity, and then finishes this one.
     */
    private fun exitScreen() {
        resetPaxSecondScreen()
        startHomeActivityFresh(null)
        finish()
    }

    /**
     * Invoice number 42 gives the invoice label followed by "42_", then the due date as the
     * receipt holds it, then ".png".
     */
    fun buildFileName(receiptResponseMono: ReceiptResponse): String {
        return getString(R.string.invoice) + receiptResponseMono.receipt.invoiceNumber + "_" +
                receiptResponseMono.receipt.invoiceDueDate + ".png"
    }

    /**
     * Starts empty, so showQrOnSecondScreen does nothing until a decode succeeds.
     */
    private var decodedQrText: String = ""

    private fun setDecodedQrText(text: String) {
        decodedQrText = text
        showQrOnSecondScreen()
    }

    /**
     * Scans for QR format only, with rotation 0. The failure listener logs the error, and the
     * complete listener then returns early. On success the first barcode's rawValue is used; an
     * empty list gives "".
     */
    private fun scanQrCode(bitmap: Bitmap) {
        val options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
        BarcodeScanning.getClient(options).process(InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener { barcodes ->
                // the decoded value is read in the complete listener
            }.addOnFailureListener { NABLog.e(TAG, "Unable to decode QR code image") }
            .addOnCompleteListener { decodedData: Task<List<Barcode>> ->
                if (!decodedData.isSuccessful) return@addOnCompleteListener
                val list = decodedData.result
                setDecodedQrText(if (!list.isNullOrEmpty()) decodedData.result?.get(0)?.rawValue.orEmpty() else "")
            }
    }

    /**
     * Called from the io coroutine in onResourceReady. lifecycleScope's default main dispatcher
     * starts the scan, and the scan's own Task then reports back through its listeners.
     */
    fun scanQrInBackground(qrBitmap: Bitmap) {
        lifecycleScope.launch { scanQrCode(qrBitmap) }
    }

    /**
     * super handles the back press before exitScreen clears the second screen and opens home.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        exitScreen()
    }

    companion object {
        val TAG = GenerateQrCodeActivity::class.java.simpleName
    }
}
