/*
 * A base dialog fragment that takes its shared services from the default Koin scope at
 * construction, picks up a second-screen service only when the reader factory reports support, and
 * forwards second-screen prompts to an optional fragment helper. Transaction state and the cash
 * drawer are delegated to the hosting PACoreActivity, so they do nothing under any other host.
 * View setup attaches the overlay dialog manager to the child fragment manager and view lifecycle
 * before the superclass runs, then shows or hides a test-drive banner. View teardown drops the
 * second-screen service and unregisters from the event bus.
 */
package com.jalrorex.paengine.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.ConnectionServiceUtil
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.helpers.ShareReceiptHelper
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.api.model.Printer
import com.jalrorex.core.UICoreDialogFragment
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.paengine.R
import com.jalrorex.paengine.interfaces.IFragmentHelper
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.EventBusWrapper
import org.koin.android.ext.android.getDefaultScope

open class PACoreDialogFragment @JvmOverloads constructor(
    @LayoutRes layoutId: Int = 0
) : UICoreDialogFragment(layoutId) {

    /**
     * Never assigned in this class, and while it is null every second-screen forwarding method
     * below does nothing.
     */
    @JvmField
    protected var fragmentService: IFragmentHelper? = null
    /**
     * Set in onCreateView only when the reader factory reports second-screen support, and cleared
     * in onDestroyView, so it can be non-null only between those two callbacks.
     */
    @JvmField
    protected var mSecondScreenService: ISecondScreenService? = null

    @JvmField
    var mGeneralApi: GeneralApi = getDefaultScope().get()
    @JvmField
    protected var loginApi: LoginApi = getDefaultScope().get()
    @JvmField
    var mSettingsApi: SettingsApi = getDefaultScope().get()
    protected var mFeaturesApi: FeaturesApi = getDefaultScope().get()
    @JvmField
    var mPrinterApi: IPrinterApi = getDefaultScope().get()
    @JvmField
    var mSaleService: ISaleService = getDefaultScope().get()
    @JvmField
    var deviceUtil: DeviceUtil = getDefaultScope().get()

    /**
     * This field has no initializer because the init block assigns it.
     */
    @JvmField
    @VisibleForTesting
    var mTransactionService : ITransactionServiceCore

    @JvmField
    var mReaderFactory: UniversalReaderFactory = getDefaultScope().get()
    @JvmField
    protected val eventBusWrapper: EventBusWrapper = getDefaultScope().get()

    /**
     * Read only in onViewCreated, so disableTestDriveBanner has to be called before the view is
     * created to hide the banner.
     */
    private var testDriveBannerEnabled = true

    @JvmField
    protected var shareReceiptHelper: ShareReceiptHelper = getDefaultScope().get()
    @JvmField
    protected var connectionServiceUtil: ConnectionServiceUtil = getDefaultScope().get()

    @JvmField
    val overlayDialogManager: OverlayDialogManager = getDefaultScope().get()

    /**
     * Runs after the property initializers above it, which run in declaration order, and fills
     * mTransactionService from the legacy provider's factory, passing false.
     */
    init {
        val transactionServiceFactory = LegacyKoinProvider.getTransactionServiceFactory()
        mTransactionService = transactionServiceFactory.getTransactionServiceCore(false)
    }

    /**
     * The safe call skips layouts without a test_drive_banner view. For example, test drive on
     * with the banner enabled gives VISIBLE, and if either is false the result is GONE.
     */
    private fun updateTestDriveBanner(view: View) {
        view.findViewById<View>(R.id.test_drive_banner)
            ?.visibility = if (mGeneralApi.isTestDrive && testDriveBannerEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    protected val isSecondScreenSupportedReader: Boolean
        get() = mReaderFactory.isSecondScreenSupportedReader

    /**
     * True only when all three hold: the reader supports PIN and has a built-in keypad, the
     * force-PIN-debit setting is on, and isEPX is true.
     */
    protected val isForcePinDebitMode: Boolean
        get() = isPinAndKeyPadSupportedReader
                && mSettingsApi.forcePinDebitEnabled
                && mGeneralApi.isEPX

    protected val isPinAndKeyPadSupportedReader: Boolean
        get() = mReaderFactory.reader?.isPinSupported == true && mReaderFactory.reader?.hasBuiltInKeypadPad() == true

    protected val isSecondScreenAvailable: Boolean
        get() = mSecondScreenService != null

    /**
     * Returns null when the host is not a PACoreActivity, and setTransaction then silently drops
     * the value.
     */
    val transaction: ReceiptTransaction?
        get() = (activity as? PACoreActivity)?.transaction

    fun setTransaction(transaction: ReceiptTransaction?) {
        (activity as? PACoreActivity)?.transaction = transaction
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mReaderFactory.isSecondScreenSupported) {
            mSecondScreenService = mReaderFactory.secondScreenService
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        mSecondScreenService = null
        // The event bus registration is removed on every view teardown, together with the
        // second-screen reference.
        eventBusWrapper.unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These steps run before super.onViewCreated, so the overlay manager already has the child
        // fragment manager and observes the view lifecycle when the superclass handles the view.
        overlayDialogManager.dialogFragmentManager = childFragmentManager
        viewLifecycleOwner.lifecycle.addObserver(overlayDialogManager)
        super.onViewCreated(view, savedInstanceState)

        updateTestDriveBanner(view)
    }

    fun cancelSecondScreenRequest() {
        fragmentService?.cancelRequestSecondScreen()
    }

    fun showSecondScreenApprovedView(
        line1: String?,
        line2: String?,
        line3: String?,
        timeoutSeconds: Int
    ) {
        fragmentService?.showSecondScreenApprovedView(
            line1,
            line2,
            line3,
            timeoutSeconds
        )
    }

    fun showSecondScreenDeclineView(line1ResId: Int, line2ResId: Int, line3ResId: Int, timeoutSeconds: Int) {
        fragmentService?.showSecondScreenDeclineView(line1ResId, line2ResId, line3ResId, timeoutSeconds)
    }

    fun disableTestDriveBanner() {
        testDriveBannerEnabled = false
    }

    fun showSecondScreenInputOptionDialog(
        title: String?,
        message: String?,
        button1Text: String?,
        button2Text: String?,
        button3Text: String?,
        timeoutSeconds: Int
    ) {
        fragmentService?.showSecondScreenInputOptionDialog(
            title,
            message,
            button1Text,
            button2Text,
            button3Text,
            timeoutSeconds
        )
    }

    fun resetSecondScreen() {
        fragmentService?.resetSecondScreen()
    }

    /**
     * Open so subclasses can replace it. The base version does nothing unless the host is a
     * PACoreActivity.
     */
    open fun openCashDrawer(printer: Printer?) {
        (activity as? PACoreActivity)?.openCashDrawer(printer)
    }
}
