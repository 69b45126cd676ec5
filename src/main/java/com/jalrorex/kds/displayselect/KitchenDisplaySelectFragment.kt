/*
 * Lets the user switch the kitchen display feature on or off, keeps the stored setting in step
 * with the switch, and runs display discovery through the view model while the feature is on and
 * the screen is in front. The view model reports back through a UI state flow that the fragment
 * collects only while resumed: display lists fill the adapter, and a loading state shows the
 * progress indicator. Each row's popup menu either applies all categories to that display or sends
 * the user to edit mode. When the category upload succeeds, or edit mode is chosen, the fragment
 * sets an activity result and finishes the host activity.
 */
package com.jalrorex.kds.displayselect

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrorex.api.SettingsApi
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.interfaces.OnPopupMenuClickedListener
import com.jalrorex.kds.R
import com.jalrorex.kds.databinding.FragmentKitchenDisplaySelectBinding
import com.jalrorex.kds.displayselect.vm.DisplaysUpdated
import com.jalrorex.kds.displayselect.vm.KitchenDisplaySelectUiState
import com.jalrorex.kds.displayselect.vm.KitchenDisplaySelectViewModel
import com.jalrorex.kds.displayselect.vm.Loading
import com.jalrorex.kds.displayselect.vm.UploadAllCategoriesResults
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.views.webview.WebActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class KitchenDisplaySelectFragment : Fragment(R.layout.fragment_kitchen_display_select), OnPopupMenuClickedListener {
    private val binding by viewBinding(FragmentKitchenDisplaySelectBinding::bind)
    /**
     * Created on first use in onViewCreated; the fragment is passed in so each row can call back
     * into onPopupMenuOptionClicked.
     */
    private val adapter by lazy {
        KitchenDisplayAdapter(this)
    }
    private val viewModel: KitchenDisplaySelectViewModel by viewModel()
    private val settings: SettingsApi by inject()
    private val dialogCreator: CommonDialogCreator by inject()
    private val dispatchers: CoroutineDispatchers by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initializeDisplays()

        binding.kitchenDisplayList.layoutManager = LinearLayoutManager(requireContext())
        binding.kitchenDisplayList.adapter = adapter

        // Initialize KDS state and discovery
        if (settings.kdsEnabled) {
            // The switch is checked here, before its listener is attached further down, so
            // restoring the saved state does not run onKdsSwitchToggled and does not write the
            // setting a second time.
            binding.enableKitchenDisplaySwitch.isChecked = true
            startDiscoveryAndLoad()
        }

        binding.toolbar.setNavigationIcon(R.drawable.arrow_back_24)
        binding.toolbar.setNavigationOnClickListener { onNavigationClicked(it) }

        binding.enableKitchenDisplaySwitch.setOnCheckedChangeListener { _, isChecked ->
            onKdsSwitchToggled(isChecked)
        }

        binding.buttonKdsIntro.setOnClickListener {
            onKdsIntroClicked(it)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below RESUMED and restarts on return, so
            // list updates and the finish-on-success step only happen while this screen is in
            // front.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(UiStateCollector(this@KitchenDisplaySelectFragment))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The setting is read on every resume, so a change made with the switch decides whether
        // discovery restarts.
        if (settings.kdsEnabled) {
            viewModel.startDiscovery()
        }
    }

    override fun onPause() {
        // Discovery is stopped before super.onPause, which mirrors the start in onResume.
        if (settings.kdsEnabled) {
            viewModel.stopDiscovery()
        }
        super.onPause()
    }

    private fun onKdsSwitchToggled(isChecked: Boolean) {
        applyKdsEnabled(isChecked)
    }

    /**
     * The setting is written before discovery starts or stops, so later onResume and onPause calls
     * see the new value.
     */
    private fun applyKdsEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            settings.setKdsEnabled(true)
            // After enabling, kick off discovery and populate
            startDiscoveryAndLoad()
        } else {
            settings.setKdsEnabled(false)
            hideLoading()
        }
    }

    private fun startDiscoveryAndLoad() {
        // The view model calls run on the io dispatcher, then the code switches to main because
        // views may only be touched on the main thread.
        viewLifecycleOwner.lifecycleScope.launch(dispatchers.io) {
            viewModel.initializeDisplays()
            viewModel.startDiscovery()
            // Show loading indicator and display list
            withContext(dispatchers.main) {
                binding.loading.isVisible = true
                binding.kitchenDisplayList.isVisible = true
            }
        }
    }

    private fun hideLoading() {
        // This is the reverse order of startDiscoveryAndLoad: the views are hidden on the main
        // thread at once, and only then is discovery stopped on io.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.loading.isVisible = false
            binding.kitchenDisplayList.isVisible = false
            withContext(dispatchers.io) {
                viewModel.stopDiscovery()
            }
        }
    }

    private fun onKdsIntroClicked(it: View?) {
        // Opens a web page in WebActivity, passing the address, a flag, and a localized message
        // under the "unableToLoadPageError" key.
        val intent = Intent(requireContext(), WebActivity::class.java).apply {
            putExtra("url", partnerUrl)
            putExtra("enableOutdatedJavascriptHandler", false)
            putExtra("unableToLoadPageError", getString(R.string.kds_get_started_error))
        }
        startActivity(intent)
    }

    override fun onPopupMenuOptionClicked(anchorView: View, id: String) {
        // The popup is anchored to the tapped row's view, and the display id is captured for the
        // item handler.
        PopupMenu(requireContext(), anchorView).apply {
            menuInflater.inflate(R.menu.categories_popup_menu, menu)
            setOnMenuItemClickListener {
                return@setOnMenuItemClickListener onCategoryMenuItemClicked(id, it)
            }
        }.show()
    }

    /**
     * Returns true for the two known items so the menu treats the click as consumed, and false for
     * any other item.
     */
    private fun onCategoryMenuItemClicked(id: String, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.allCategories -> {
                // The result comes back later through the UI state as UploadAllCategoriesResults.
                viewModel.updateCategoriesPreference(id)
                true
            }
            R.id.selectCategories -> {
                showSelectCategoriesDialog()
                true
            }
            else -> false
        }
    }

    private fun onNavigationClicked(view: View) {
        activity?.finish()
    }

    private fun showSelectCategoriesDialog() {
        // Nothing is shown once the fragment is detached and context is null. The current dialog
        // is dismissed first so that only one is open. The positive button returns
        // LAUNCH_EDIT_INVENTORY to the caller and closes the activity, while the negative button
        // only closes the dialog.
        context?.let { context ->
            dialogCreator.dismissCurrentDialog()
            dialogCreator.showBasicDialog(
                context,
                title = getString(R.string.kitchen_displays),
                message = getString(R.string.select_categories_instructions),
                buttonText = getString(R.string.edit_mode),
                negativeButtonText = getString(R.string.ok),
                cancelable = true,
                listener = { _, _ ->
                    requireActivity().setResult(KitchenDisplayActivity.LAUNCH_EDIT_INVENTORY)
                    requireActivity().finish()
                },
                negativeListener = null
            )
        }
    }

    /**
     * A new collector is created on each RESUMED run. It reaches the fragment's private binding,
     * adapter and dialogs through the reference it holds.
     */
    private class UiStateCollector(
        private val fragment: KitchenDisplaySelectFragment
    ) : FlowCollector<KitchenDisplaySelectUiState> {

        override suspend fun emit(value: KitchenDisplaySelectUiState) {
            when (value) {
                is DisplaysUpdated -> {
                    // A fresh display list means loading has ended, so the indicator is hidden
                    // before the list is handed to the adapter.
                    fragment.binding.loading.hide()
                    fragment.adapter.submitList(value.displays)
                }
                Loading -> {
                    fragment.binding.loading.show()
                }
                is UploadAllCategoriesResults -> {
                    // On success the caller receives SYNC_REQUIRED (111) and the activity closes.
                    // On failure the user stays on this screen and sees the general error dialog.
                    if (value.successful) {
                        fragment.requireActivity().setResult(SYNC_REQUIRED)
                        fragment.requireActivity().finish()
                    } else {
                        fragment.showLoadError()
                    }
                }
            }
        }
    }

    private fun showLoadError() {
        // As with the categories dialog, nothing is shown without a context, and any open dialog
        // is replaced.
        context?.let { context ->
            dialogCreator.dismissCurrentDialog()
            dialogCreator.showBasicDialog(
                context,
                title = getString(R.string.kitchen_displays),
                message = getString(R.string.general_error),
                buttonText = getString(R.string.ok),
                cancelable = true,
                listener = { _, _ -> /* Do nothing */ }
            )
        }
    }

    companion object {
        /**
         * This is the result code set on the activity after a successful category upload.
         */
        const val SYNC_REQUIRED = 111
        private const val partnerUrl = "https://www.fresh.technology/partners/payanywhere"
    }
}
