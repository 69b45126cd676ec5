/*
 * Hosts one report fragment at a time, picked from a bottom navigation bar, plus a toolbar whose
 * calendar item shows only when the current fragment offers comparison. Picking a tab builds a new
 * fragment, stores it in currentFragment, swaps it into the container and invalidates the menu so
 * the calendar item's visibility is worked out again. Child fragments reach the current fragment's
 * comparison view model through the provider interface this activity implements. While resumed,
 * the activity collects the view model's UI state to show or dismiss a processing dialog and an
 * error dialog, telling the view model each time it has acted.
 */
package com.jalrorex.presentation.views.nativereports

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalrorex.base.BaseViewBindingActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.ActivityNativeReportsBinding
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.util.NativeReportsChartsUtil
import com.jalrorex.presentation.util.showAlertDialog
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportViewModel
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportsComparisonViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

class NativeReportsActivity :
    BaseViewBindingActivity<ActivityNativeReportsBinding, NativeReportViewModel>(),
    NativeReportsComparisonOptionsFragment.IComparisonViewModelProvider {

    companion object {
        private val TAG = NativeReportsActivity::class.java.simpleName
    }

    /**
     * Fragment last placed in the container, or null before showReportType first runs from
     * onCreate; the menu checks and the provider method both read it.
     */
    private var currentFragment: NativeReportsTypeFragment? = null

    override val binding: ActivityNativeReportsBinding by viewBinding {
        ActivityNativeReportsBinding.inflate(layoutInflater)
    }

    /**
     * Resolved from Koin on first use, not at construction.
     */
    private val dialogCreator: DialogCreator by lazy {
        KoinJavaComponent.get(DialogCreator::class.java)
    }

    override val viewModel: NativeReportViewModel by viewModel()

    /**
     * Delegates to the current fragment and yields null when no fragment has been set.
     */
    override fun getNativeReportsComparisonViewModel(): NativeReportsComparisonViewModel? =
        currentFragment?.getNativeReportsComparisonViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startStateCollection()
        // Writes a static field on the chart helper from the theme color, so the value is shared
        // across the process rather than held per activity.
        NativeReportsChartsUtil.PRIMARY_DEFAULT_COLOR = ContextCompat.getColor(
            this,
            R.color.primaryColor
        )

        // Passing RESUMED means the provider adds its items only while the activity is resumed and
        // removes them when it drops below that state.
        addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_native_reports_toolbar, menu)
                // Calls onPrepareMenu so the calendar item starts with the right visibility as
                // soon as it is inflated.
                onPrepareMenu(menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem) = when (menuItem.itemId) {
                // Reports the click as consumed even when comparison is unsupported and nothing is
                // forwarded.
                R.id.action_item_calendar -> {
                    if (isComparisonOptionSupported()) {
                        viewModel.onShowVolumeFilterIconClicked()
                    }
                    true
                }

                else -> false
            }

            override fun onPrepareMenu(menu: Menu) {
                menu.findItem(R.id.action_item_calendar).isVisible = isComparisonOptionSupported()
            }
        }, this, Lifecycle.State.RESUMED)

        binding.toolbar.apply {
            title = getString(R.string.native_reports_title)
            setSupportActionBar(binding.toolbar)
            setNavigationOnClickListener(this@NativeReportsActivity::onNavigationClicked)
        }

        binding.bottomNavMenu.setOnItemSelectedListener(this@NativeReportsActivity::onBottomNavItemSelected)
        showReportType(NativeReportsTypeFragment.NativeReportsType.VOLUME)
    }

    /**
     * True only when a fragment is set, is added, exposes a comparison view model and says its
     * selected tab supports comparison; the first two failures are logged and return false before
     * the fragment is asked anything.
     */
    private fun isComparisonOptionSupported(): Boolean {
        if (currentFragment == null) {
            NABLog.e(
                TAG,
                "isCompareOptionSupportedByCurrentlySelectedFragment(): nativeReportTypeFragment is not set"
            )
            return false
        }
        if (!currentFragment!!.isAdded) {
            NABLog.e(
                TAG,
                "isCompareOptionSupportedByCurrentlySelectedFragment(): nativeReportTypeFragment is not attached and cannot access view model"
            )
            return false
        }
        return currentFragment?.getNativeReportsComparisonViewModel() != null &&
                currentFragment?.isComparisonSupportedBySelectedTab() == true
    }

    private fun showReportType(type: NativeReportsTypeFragment.NativeReportsType) {
        // Each call creates a new fragment instance; the when covers every enum value.
        val fragment = when (type) {
            NativeReportsTypeFragment.NativeReportsType.VOLUME -> NativeReportsVolumeFragment.newInstance()
            NativeReportsTypeFragment.NativeReportsType.MORE -> NativeReportsMoreFragment.newInstance()
            NativeReportsTypeFragment.NativeReportsType.PAYMENT_TYPES -> NativeReportsPaymentTypesFragment.newInstance()
            NativeReportsTypeFragment.NativeReportsType.TOP_SELLER -> NativeReportsTopSellersFragment.newInstance()
        }
        this.currentFragment = fragment
        fragment?.let {
            supportFragmentManager.beginTransaction().apply {
                // The fragment is tagged with the enum's name, for example VOLUME.
                replace(binding.fragmentContainerBottomNavItem.id, it, type.toString())
                commit()
            }
        }
        // Rebuilds the menu so the calendar item follows the newly chosen fragment.
        invalidateMenu()
    }

    private fun onNavigationClicked(view: View) {
        finish()
    }

    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        // Ignores taps unless resumed; returning false tells the bottom bar not to mark the item
        // selected.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return false

        when (item.itemId) {
            R.id.volume -> showReportType(NativeReportsTypeFragment.NativeReportsType.VOLUME)
            R.id.payment_types -> showReportType(NativeReportsTypeFragment.NativeReportsType.PAYMENT_TYPES)
            R.id.more -> showReportType(NativeReportsTypeFragment.NativeReportsType.MORE)
            R.id.top_seller -> showReportType(NativeReportsTypeFragment.NativeReportsType.TOP_SELLER)
            else -> {
                // An unknown item id shows a snackbar and refuses the selection.
                SnackbarContent(textOnly("Error. Please select a tab again.")).display(binding)
                return false
            }
        }
        return true
    }

    private fun startStateCollection() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect {
                    // For each emitted state the error dialog is handled before the processing
                    // dialog.
                    handleErrorDialog(it.showErrorDialog)
                    handleProcessingDialog(it.showProcessingDialog)
                }
            }
        }
    }

    private fun handleProcessingDialog(show: Boolean?) {
        NABLog.d(TAG, "handleOnProcessingDialog: $show")
        // A null value means nothing to do; true shows and false dismisses, and both then report
        // back to the view model.
        show?.let {
            if (show) {
                showProcessingDialog()
                viewModel.onProcessingDialogHandled()
            } else {
                dismissProcessingDialog()
                viewModel.onProcessingDialogHandled()
            }
        } ?: return
    }

    private fun handleErrorDialog(show: Boolean) {
        if (show) {
            // Pressing OK closes the whole activity.
            showAlertDialog(
                R.string.general_error,
                positiveButtonRes = R.string.ok,
                onPositiveClick = {
                    finish()
                }
            )
            // Reported as shown right after the dialog opens, not when the user dismisses it.
            viewModel.onErrorMessageShown()
        }
    }

    private fun showProcessingDialog() {
        dialogCreator.showProgressDialog(this, getString(R.string.processing))
    }

    private fun dismissProcessingDialog() {
        dialogCreator.dismissCurrentDialog()
    }
}
