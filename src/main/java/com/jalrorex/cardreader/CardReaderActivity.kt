package com.jalrorex.cardreader

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.ActivityCardReaderBinding
import com.jalrorex.presentation.util.UiStateFlowCollector
import com.jalrorex.presentation.util.viewBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Card reader screen: hosts the device selection list and the device details in a view pager.
 *
 * Drives the screen from [CardReaderViewModel.uiState]:
 * [CardReaderViewModel.ShowDetails] toggles between the list and the details, and
 * [CardReaderViewModel.ExitOrBackAllowed] either returns to the list (when details are showing)
 * or finishes the activity.
 */
@SuppressLint("MissingPermission")
class CardReaderActivity : AppCompatActivity(), UiStateFlowCollector<CardReaderViewModel.CardReaderUiState> {
    // Holder of the activity's view binding, exposed through the delegated property [binding].
    private val bindingDelegate = viewBinding { inflateBinding() }
    /**
     * Reading binding triggers inflateBinding on first access, so setContentView(binding.root)
     * creates the binding.
     */
    private val binding by bindingDelegate

    // The screen's view model, lazily resolved via Koin.
    private val viewModel by viewModel<CardReaderViewModel>()

    // Fragment hosted by the view pager for the details page.
    // Lazily resolved so both fragments are created only once they are first requested.
    private val detailsFragment by lazy { createDetailsFragment() }

    // Fragment hosted by the view pager for the list page.
    // Lazily resolved so both fragments are created only once they are first requested.
    private val selectionFragment by lazy { createSelectionFragment() }

    private fun inflateBinding() =
        ActivityCardReaderBinding.inflate(layoutInflater)

    // Handles a [ShowDetails] state by updating the toolbar title, menu, and pager page.
    private fun showDetailsState(state: CardReaderViewModel.ShowDetails) {
        binding.toolbar.setTitle(
            if (state.show) R.string.card_reader_details_title
            else R.string.card_reader_title
        )
        // The menu is invalidated first so the refresh item lookup below sees the current menu.
        binding.toolbar.invalidateMenu()
        // Page 0 is the selection list and page 1 is the details. This matches the order the
        // fragments are passed to CardReaderPagerAdapter.
        binding.viewPager.setCurrentItem(if (state.show) 1 else 0, true)
        // Update the visibility of the refresh menu item based on the new state.
        val menuItem = binding.toolbar.menu.findItem(R.id.action_refresh)
        // If the details show, the refresh item should be hidden, and vice versa.
        menuItem?.isVisible = !state.show
    }

    private fun createDetailsFragment(): CardReaderDetailsFragment {
        return CardReaderDetailsFragment()
    }

    private fun createSelectionFragment() = CardReaderSelectionFragment()

    // Sets up the toolbar menu and navigation, and the view pager with both fragments.
    private fun setUpViews() {
        binding.toolbar.apply {
            addMenuProvider(
                object : MenuProvider {
                    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                        // Add menu items here
                        menuInflater.inflate(R.menu.menu_refresh_activity, menu)
                    }

                    override fun onPrepareMenu(menu: Menu) {
                    }

                    override fun onMenuItemSelected(menuItem: MenuItem) = when (menuItem.itemId) {
                        R.id.action_refresh -> {
                            viewModel.refreshDeviceList()
                            // Returning false reports the item as not consumed, even though the
                            // refresh was triggered.
                            false
                        }

                        else -> false
                    }
                },
                this@CardReaderActivity, Lifecycle.State.RESUMED
            )

            title = getString(R.string.card_reader_title)
            setNavigationIcon(R.drawable.arrow_back_24)
            setNavigationContentDescription(R.string.back_arrow_description)
            setNavigationOnClickListener { onNavigationClick() }
        }
        binding.viewPager.apply {
            adapter = CardReaderPagerAdapter(
                this@CardReaderActivity,
                selectionFragment,
                detailsFragment
            )
            // Swiping is disabled, so pages change only through view model state.
            isUserInputEnabled = false
            setPageTransformer(ZoomOutPageTransformer())
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    invalidateOptionsMenu()
                }
            })
        }
    }

    // The toolbar's navigation icon leaves the back handling to the view model.
    private fun onNavigationClick() {
        viewModel.toolbarBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        lifecycleScope.launch {
            // Collection restarts on every resume and stops on pause, so states are not applied
            // while the screen is in the background.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(this@CardReaderActivity)
            }
        }
        // setUpViews runs after the launch call. The collector is only started at RESUMED, so the
        // views are set up before the first state is handled.
        setUpViews()
    }

    // Reacts to the UI states emitted by the view model.
    override suspend fun emit(value: CardReaderViewModel.CardReaderUiState) {
        when (value) {
            is CardReaderViewModel.ShowDetails -> runOnUiThread {
                showDetailsState(value)
            }

            is CardReaderViewModel.ExitOrBackAllowed -> {
                // Back from the details returns to the list, and back from the list finishes the
                // activity.
                if (value.detailsShowing) {
                    viewModel.hideDeviceDetails()
                } else {
                    finish()
                }
            }
        }
    }
}
