/*
 * An open base fragment that resolves its API and service dependencies from Koin when it is
 * constructed, optionally inflates a given layout, and passes cart, printing, cash drawer and
 * receipt calls on to the hosting PACoreActivity, doing nothing when the host is any other
 * activity. In onViewCreated it attaches the overlay dialog manager to the child fragment manager
 * and the view lifecycle, then shows or hides the test-drive banner. In onDestroyView it
 * unregisters from the event bus and cancels any pending tutorial launch.
 */
package com.jalrorex.paengine.core

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.jalrorex.api.ConnectionServiceUtil
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.interfaces.IHardwareApi
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.UICoreFragment
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.interfaces.SnackBarPresenter
import com.jalrorex.paengine.R
import com.jalrorex.paengine.models.PrintRequestWithAction
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.tutorial.TutorialActivity
import com.jalrorex.tutorial.TutorialData
import com.jalrorex.util.EventBusWrapper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

@Suppress("unused")
open class PACoreFragment @JvmOverloads constructor(@LayoutRes val layoutId: Int = -1) :
    UICoreFragment(), SnackBarPresenter {

    /**
     * Read only by updateTestDriveBanner during onViewCreated, so disableTestDriveBanner must be
     * called before the view is created to hide the banner.
     */
    private var testDriveBannerVisible: Boolean = true
    /**
     * Holds at most one pending tutorial launch; it is cancelled when a new launch is requested
     * and when the view is destroyed.
     */
    private var tutorialJob: Job? = null

    /**
     * Resolved lazily on first access, while the get() fields below are resolved while the
     * fragment is being constructed, so Koin must already be started before any instance is
     * created.
     */
    private val dispatchers: CoroutineDispatchers by inject()

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    @JvmField
    var mGeneralApi: GeneralApi = get()

    @JvmField
    var mSettingsApi: SettingsApi = get()

    @JvmField
    var mInventoryApi: InventoryApi = get()

    @JvmField
    var loginApi: LoginApi = get()

    @JvmField
    protected var mHardwareApi: IHardwareApi = get()

    @JvmField
    protected var mFeaturesApi: FeaturesApi = get()

    @JvmField
    var mPrinterApi: IPrinterApi = get()

    @JvmField
    protected var mSaleService: ISaleService = get()

    @JvmField
    protected var eventBusWrapper: EventBusWrapper = get()

    @JvmField
    protected var connectionServiceUtil: ConnectionServiceUtil = get()

    @JvmField
    protected val overlayDialogManager: OverlayDialogManager = get()

    @JvmField
    protected var mTransactionService: ITransactionServiceCore = LegacyKoinProvider.getTransactionServiceFactory().getTransactionServiceCore(false)

    var mReaderFactory: UniversalReaderFactory = UniversalReaderFactory.getInstance()

    private fun updateTestDriveBanner(view: View) {
        // Layouts without a test_drive_banner view are skipped; the banner is shown only when the
        // app is in test drive and the flag is still true.
        view.findViewById<View?>(R.id.test_drive_banner)?.let { banner ->
            banner.visibility = if (mGeneralApi.isTestDrive && testDriveBannerVisible)
                View.VISIBLE
            else
                View.GONE
        }
    }

    fun addAmountToCart(itemId: String?, itemName: String?, isWeighed: Boolean, category: Category?, quantity: ItemQuantity) {
        (activity as? PACoreActivity)?.addAmountToCart(itemId, itemName, isWeighed, category, quantity)
    }

    fun disableTestDriveBanner() {
        testDriveBannerVisible = false
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // -1 is the default constructor value and means no layout was given, so the superclass
        // supplies the view; attachToRoot is false because the fragment manager adds the returned
        // view itself.
        return if (layoutId != -1) inflater.inflate(layoutId, parent, false) else super.onCreateView(inflater, parent, savedInstanceState)
    }

    override fun onDestroyView() {
        eventBusWrapper.unregister(this)
        tutorialJob?.cancel()
        // Clearing the reference lets the next startTutorialActivity call begin without an
        // already-cancelled job.
        tutorialJob = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment manager is assigned before the observer is added, so the manager already
        // has it when view lifecycle events arrive.
        overlayDialogManager.dialogFragmentManager = childFragmentManager
        viewLifecycleOwner.lifecycle.addObserver(overlayDialogManager)

        super.onViewCreated(view, savedInstanceState)
        updateTestDriveBanner(view)
    }

    open fun openCashDrawer(printer: Printer?) {
        (activity as? PACoreActivity)?.openCashDrawer(printer)
    }

    open fun printReceipt(action: PrintRequestWithAction?) {
        (activity as? PACoreActivity)?.printReceipt(action)
    }

    /**
     * The receipt lives on the activity, so fragments hosted by the same PACoreActivity share it;
     * under any other host it reads as null and writes are dropped.
     */
    protected var receipt: Receipt?
        get() = (activity as? PACoreActivity)?.receipt
        set(value) {
            (activity as? PACoreActivity)?.receipt = value
        }

    protected fun isSecondScreenSupportedReader(): Boolean = mReaderFactory.isSecondScreenSupportedReader

    override fun showSnackBar(@StringRes messageId: Int, duration: Int): Snackbar? {
        // Returns null when mFragmentService is null.
        return mFragmentService?.showSnackBar(messageId, duration)
    }

    override fun showSnackBar(@StringRes messageId: Int) {
        showSnackBar(messageId, Snackbar.LENGTH_SHORT)
    }

    fun startTutorialActivity(tutorial: TutorialData) {
        tutorialJob?.cancel()
        // viewLifecycleOwner throws when the fragment has no view, so this may only be called
        // between onCreateView and onDestroyView.
        tutorialJob = viewLifecycleOwner.lifecycleScope.launch(dispatchers.main) {
            val intent = Intent(context, TutorialActivity::class.java)
            val extras = Bundle()
            extras.putSerializable("TUTORIAL_INFO", tutorial)
            intent.putExtras(extras)
            startActivity(intent)

            // The tutorial has been shown, so it no longer counts as a first time
            if (tutorial.isRetailTutorial()) {
                // The flags are cleared once startActivity returns, which is when the activity is
                // requested rather than when it is closed; each matching tutorial type is cleared
                // independently.
                mGeneralApi.isRetailTutorialFirstTime = false
            }
            if (tutorial.isTerminalTutorial()) {
                mGeneralApi.isTerminalTutorialFirstTime = false
            }
            if (tutorial.isQsrTutorial()) {
                mGeneralApi.isQsrTutorialFirstTime = false
            }
        }
    }
}
