/*
 * Runs the keypad sale-entry screen, where the amount lives as text in amountTextView. Each key
 * press reparses that text into Money, passes it to the cart behaviour listener and checks it
 * against the transaction limit. When the layout has a reader instruction container, the screen
 * also shows a total due, switches the toolbar between cart and last-transaction items, and gives
 * the reader views to the reader activity. Updates arrive from the shared cart ViewModel's
 * LiveData, from the loyalty ViewModel's flow, and from CartApi callbacks, which are registered
 * only between onResume and onPause.
 */
package com.jalrorex.ui.terminal.sale

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import ban.card.payanywhere.databinding.FragmentTerminalSaleBinding

import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.api.CartApi
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.listeners.OnCartChangedListener
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.core.AbstractHomeActivity
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.data.interfaces.CardReadObserver
import com.jalrorex.data.interfaces.TransactionModeListener
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.dialog.restoreTransactionLimitAction
import com.jalrorex.presentation.dialog.showTransactionLimitFragment
import com.jalrorex.presentation.util.TransactionConstants
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewModel
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewState
import com.jalrorex.presentation.viewmodels.sale.terminal.cart.TerminalCartEvent
import com.jalrorex.presentation.viewmodels.sale.terminal.cart.TerminalCartViewModel
import com.jalrorex.presentation.views.terminal.sale.giftcard.GiftCardSwipeBottomSheetFragment
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.terminal.interfaces.ICartBehaviourListener
import com.jalrorex.ui.terminal.interfaces.IHomeBehaviour
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.listeners.DollarPercentTextWatcher
import com.jalrorex.util.listeners.HardwareKeyListener
import com.jalrorex.util.models.TextResizeModel

import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.java.KoinJavaComponent

import ban.card.payanywhere.R

import com.jalrorex.reader.utils.ReaderHelper

/**
 * Fragment for the terminal sale screen.
 */
class TerminalSaleFragment : BaseSaleFragment(), OnCartChangedListener,
	TaskCallBackWithResponse, MenuProvider, HardwareKeyListener, TransactionModeListener {
	/**
	 * Cancelling the last-transaction task leaves the screen unchanged.
	 */
	override fun taskCancelled() {}

	companion object {
		@JvmStatic
		fun newInstance(
			cartBehaviour: ICartBehaviourListener,
			transactionMode: TransactionMode
		): TerminalSaleFragment {
			return TerminalSaleFragment().apply {
				arguments = Bundle().apply {
					// onViewCreated reads the mode back with this same key and uses SALE if the
					// key is absent.
					putSerializable("transactionMode", transactionMode)
				}
				// The listener is kept only in this field, not in the bundle, so every call
				// through it is null-safe.
				cartBehaviourListener = cartBehaviour
			}
		}
	}

	private val binding by viewBinding(FragmentTerminalSaleBinding::bind)

	private var cartBehaviourListener: ICartBehaviourListener? = null

	/**
	 * This is read once, when the fragment is built, so later changes to the setting do not reach
	 * it.
	 */
	var serviceFeeEnabled = mSettingsApi.serviceFeeEnabledPerCheckout

	var taxEnabled = true

	/**
	 * The container is nullable in the binding, so only some layout variants have it; this check
	 * is the switch for the total-due, toolbar-menu and menu-click behaviour.
	 */
	private fun hasReaderInstructionView(): Boolean {
		return with(binding) {
			readerInstructionViewContainer != null
		}
	}

	private val terminalCartViewModel: TerminalCartViewModel by sharedViewModel()
	private val loyaltyViewModel: LoyaltyProgramViewModel by sharedViewModel()
	private val cashDiscountingState: CashDiscountingState by inject()
	private val dispatchers by inject<CoroutineDispatchers>()

	/**
	 * This path takes the total from CartApi, while the viewState observer takes it from the
	 * calculated totals; onCartChanged uses this one.
	 */
	private fun updateTotalDue() {
		if (hasReaderInstructionView()) {
			binding.totalDueTextView?.text = CartApi.getTotal().toPlainString()
			updateTotalDueVisibility()
			updateToolbar()
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return FragmentTerminalSaleBinding.inflate(inflater, container, false).root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		terminalCartViewModel.viewState.observe(viewLifecycleOwner) { state ->
			val amount = when {
				// With cash discounting on, the full total is shown; otherwise it is the total
				// without the service fee. The amount field always shows chargeAmount.
				state.cdEnabled -> state.calculatedTotals.total
				else -> state.calculatedTotals.totalWoServiceFee
			}

			showAmount(
				amount = state.chargeAmount,
				totalDue = amount
			)
		}

		// With no arguments, mTransactionMode keeps the value it already held in the base class.
		arguments?.let {
			mTransactionMode =
				BundleCompat.getSerializable(it, "transactionMode", TransactionMode::class.java)
					?: TransactionMode.SALE
		}
		setUpViews()
		// The same callback is given to showTransactionLimitDialog, so accepting the limit behaves
		// the same whichever path led to the dialog.
		requireActivity().restoreTransactionLimitAction(::onTransactionLimitAccepted)

		/*
		 * Listen to updates from the loyalty Program ViewModel.
		 */
		viewLifecycleOwner.lifecycleScope.launch {
			// This is tied to the view lifecycle scope, so collection stops when the view is
			// destroyed; it is not paused while the fragment is merely stopped.
			loyaltyViewModel.uiState.collect(loyaltyStateCollector)
		}
	}

	/*
	 * Collector that handles UI updates from the loyalty module based on
	 * their content.
	 */
	private val loyaltyStateCollector = FlowCollector<LoyaltyProgramViewState> {
		/*
		 * The "Enter Reward Code" menu item should be visible if that UI state is enabled.
		 * Update the menu.
		 */
		with(binding) {
			// Before onCreateMenu has inflated the menu the item is missing, and this becomes a
			// no-op. onCreateMenu sets the same item from allowDiscountCodeEntry, while this line
			// uses loyaltyEnabled.
			toolbar.menu.findItem(R.id.action_enter_reward_code)?.isVisible = it.loyaltyEnabled

			// A null description clears the text instead of leaving an old value.
			loyaltyDescriptionWidget?.discountDescription?.text =
				it.discountDescription?.getString(requireContext()) ?: ""
			/*
			 * If a discount has been applied, display the "Reward Info" section.
			 */
			loyaltyDescriptionWidget?.root?.visibility =
				if (it.discountApplied) View.VISIBLE else View.GONE

		}

	}

	override fun onMenuClosed(menu: Menu) {
		super<MenuProvider>.onMenuClosed(menu)
	}

	override fun onPrepareMenu(menu: Menu) {
		super<MenuProvider>.onPrepareMenu(menu)
	}

	override fun onResume() {
		super.onResume()
		// Cart changes only reach updateTotalDue while the fragment is resumed.
		CartApi.addOnCartChangedListener(this)
	}

	override fun onPause() {
		super.onPause()
		CartApi.removeOnCartChangedListener(this)
	}

	private fun setAmountText(value: String) {
		binding.amountTextView.setText(value)
	}

	private fun setUpViews() {
		binding.apply {
			toolbar.setNavigationIcon(R.drawable.menu_darkblue)
			toolbar.setNavigationOnClickListener { onNavigationClicked() }

			// On this terminal, digits come from hardware keys through onKeyUp, so the on-screen
			// keyboard group is hidden.
			if (deviceUtil.isPaxA80Terminal()) {
				keyboardGroup?.visibility = View.GONE
			}

			updateToolbarTitle()
			// Tied to viewLifecycleOwner at STARTED, the provider's menu is added once the view
			// starts and removed when it drops below that state.
			toolbar.addMenuProvider(this@TerminalSaleFragment, viewLifecycleOwner, Lifecycle.State.STARTED)

			// Only the layout with the reader container gets a resize model; the others give the
			// watcher null.
			val textResizeModel = if (hasReaderInstructionView()) {
				TextResizeModel(
					8,
					72,
					48
				)
			} else {
				null
			}
			amountTextView.addTextChangedListener(
				DollarPercentTextWatcher(
					amountTextView, DollarPercentTextWatcher.EditMode.MODE_DOLLAR, textResizeModel
				)
			)

			if (hasReaderInstructionView()) {
				binding.totalDueTextView?.let {
					binding.totalDueTextView?.addTextChangedListener(
						DollarPercentTextWatcher(
							it,
							DollarPercentTextWatcher.EditMode.MODE_DOLLAR
						)
					)
				}

				// Hand the reader instruction views to the reader activity
				val baseReaderActivity = activity as? BaseReaderActivity
				val instructionContainer = binding.readerInstructionViewContainer
				// The views are handed over only if the activity is a BaseReaderActivity and the
				// container exists; the child views are passed even when null.
				if (baseReaderActivity != null && instructionContainer != null) {
					baseReaderActivity.setReaderInstructionLayout(instructionContainer)
					baseReaderActivity.setReaderStatusTextView(binding.readerInstructionView?.statusTextView)
					baseReaderActivity.setReaderInstructionImageView(binding.readerInstructionView?.readerGif)
					baseReaderActivity.setReaderConnectButton(binding.readerInstructionView?.readerConnectButton)
				}

				updateTotalDueVisibility()
			}

			// An amount set through setAmount before the view existed is shown here, and the
			// listener is told about it.
			if (!mAmount.isNullOrEmpty()) {
				mAmount?.let { setAmountText(it) }
				cartBehaviourListener?.onAmountChanged(amountMoney)
			}

			if (mGeneralApi.isTestDrive) {
				testDriveBanner.root.visibility = View.VISIBLE
			}

			loyaltyDescriptionWidget?.removeDiscount?.setOnClickListener {
				/*
				 * Remove any current Discount
				 */
				loyaltyViewModel.removeDiscount()
			}

		}

	}

	/* HardwareKeyListener implementation */

	override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
		// Returning false on other devices leaves the key unconsumed, so default handling applies.
		if (!deviceUtil.isPaxA80Terminal()) {
			return false
		}

		when (keyCode) {
			// If the user pressed the DELETE key...
			KeyEvent.KEYCODE_DEL -> {
				onDeleteKeyPressed()
				// onDeleteKeyPressed already notifies when the amount was nonzero; this call also
				// notifies when it was zero.
				cartBehaviourListener?.onAmountChanged(amountMoney)
				return true
			}
			// If the user pressed a number key...
			KeyEvent.KEYCODE_0,
			KeyEvent.KEYCODE_1,
			KeyEvent.KEYCODE_2,
			KeyEvent.KEYCODE_3,
			KeyEvent.KEYCODE_4,
			KeyEvent.KEYCODE_5,
			KeyEvent.KEYCODE_6,
			KeyEvent.KEYCODE_7,
			KeyEvent.KEYCODE_8,
			KeyEvent.KEYCODE_9 -> {
				// displayLabel gives the digit character to append; the limit check happens inside
				// onNumberKeyPressed.
				onNumberKeyPressed(event.displayLabel.toString())
				cartBehaviourListener?.onAmountChanged(amountMoney)
				return true
			}
			else -> return false
		}
	}

	/* TransactionModeListener implementation */

	override fun onTransactionModeChanged(transactionMode: TransactionMode) {
		// The mode is stored even while detached, but the title is only refreshed when the binding
		// can be touched.
		mTransactionMode = transactionMode
		if (isActivityAlive() && isAdded) {
			updateToolbarTitle()
		}
	}

	private fun notifyTransactionMode(transactionMode: TransactionMode) {
		mTransactionMode = transactionMode
		(activity as? TransactionModeListener)?.onTransactionModeChanged(transactionMode)
	}

	private fun updateToolbarTitle() {
		// Every mode other than PREAUTH and GIFT_CARD_LOAD gets the new-sale title.
		val titleStringResId = when (mTransactionMode) {
			TransactionMode.PREAUTH -> R.string.new_preauth
			TransactionMode.GIFT_CARD_LOAD -> R.string.load_gift_card
			else -> R.string.new_sale
		}
		binding.toolbar.setTitle(titleStringResId)
	}

	/**
	 * The phone toolbar offers the cart while a sale amount or cart exists and the last transaction
	 * otherwise, as the cart screen's toolbar does with its Clear item.
	 */
	private fun updateToolbar() {
		// Exactly one of the cart and last-transaction items is shown at a time. Example: "0.00"
		// with an empty cart shows last transaction.
		val amountOrCartReady = isAmountOrCartReady()
		binding.toolbar.menu.findItem(R.id.action_cart)?.isVisible = amountOrCartReady
		binding.toolbar.menu.findItem(R.id.action_show_last_transaction)?.isVisible = !amountOrCartReady
		updateCashDrawerVisibility()
	}

	private fun updateTotalDueVisibility() {

		binding.apply {
			// INVISIBLE keeps the views' space, so the layout does not shift when an amount
			// appears.
			if (isAmountOrCartReady()) {
				totalDueTextView?.visibility = View.VISIBLE
				includeTaxFeesNoteTV?.visibility = View.VISIBLE
			} else {
				totalDueTextView?.visibility = View.INVISIBLE
				includeTaxFeesNoteTV?.visibility = View.INVISIBLE
			}
		}
	}

	fun getToolbar(): MaterialToolbar? {
		// Callers get null unless the fragment is STARTED or RESUMED.
		if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
			return binding.toolbar
		}
		return null
	}

	/*
	* Handle navigation clicks
	* */
	private fun onNavigationClicked() {
		(activity as? IHomeBehaviour)?.openLeftDrawer()
	}

	override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
		// Layouts without the reader container inflate no menu, which matches onMenuItemSelected
		// returning false for them.
		if (hasReaderInstructionView()) {
			inflater.inflate(R.menu.menu_terminal_sale_phone, menu)
			binding.toolbar.menu.findItem(R.id.action_instant_funding)
				?.isVisible = mSettingsApi.isInstantFundingEnabled

			/*
			 * Enter Reward Code should not be displayed if not enabled.
			 */
			binding.toolbar.menu
				.findItem(R.id.action_enter_reward_code)
				?.isVisible = loyaltyViewModel.uiState.value.allowDiscountCodeEntry

			// When gift cards are disabled, these items keep whatever visibility the menu resource
			// gives them.
			if (mSettingsApi.giftCardEnabled) {
				binding.toolbar.menu.findItem(R.id.action_check_gift_card_balance)?.isVisible = true
				binding.toolbar.menu.findItem(R.id.action_load_gift_card)?.isVisible = true
			}

			updateToolbar()
		}
	}

	private fun showAmount(amount: Money, totalDue: Money) {
		// Money.toString is used here, while updateTotalDue formats with toPlainString.
		binding.amountTextView.text = amount.toString()
		if (hasReaderInstructionView()) {
			binding.totalDueTextView?.text = totalDue.toString()
			updateTotalDueVisibility()
			updateToolbar()
		}
	}

	override fun onMenuItemSelected(item: MenuItem): Boolean {
		// With the container present, every item, including ids not listed below, is reported as
		// handled.
		if (hasReaderInstructionView()) {
			when (item.itemId) {
				R.id.action_cart -> {
					terminalCartViewModel.dispatchEvent(TerminalCartEvent.CartButtonPressed)
				}
				R.id.action_show_last_transaction -> {
					executeOpenLastTransactionTask(this)
				}
				R.id.action_instant_funding -> {
					toggleInstantFundingFlagAndIcon(item)
				}
				R.id.action_cash_drawer -> {
					(activity as? AbstractHomeActivity)?.openCashDrawer(true)
				}
				R.id.action_load_gift_card -> {
					onLoadGiftCardClicked()
				}
				R.id.action_check_gift_card_balance -> {
					showCardReadUI(GiftCardMode.BALANCE_INQUIRY)
				}
				R.id.action_enter_reward_code -> {
					// Launch the "Show Enter Discount Code" screen.
					(activity as? TerminalHomeActivity)?.showLoyaltyCodeEntry()

				}
			}
			return true
		}

		return false
	}

	private fun onLoadGiftCardClicked() {
		// Order: switch to gift-card-load mode, turn off tax, update cash discounting, turn off
		// the service fee, put the typed amount into the cart, then open the load sheet.
		if (isAmountOrCartReady()) {
			notifyTransactionMode(TransactionMode.GIFT_CARD_LOAD)

			//	turn off tax, cash discounting and service fee for any load transaction
			cartBehaviourListener?.onTaxToggled(false)
			cashDiscountingState.updateCashDiscountingState()
			cartBehaviourListener?.onServiceFeeToggled(false)

			(activity as? TerminalHomeActivity)?.addTerminalSaleAmountToCart()

			// The amount is captured before the sheet opens, and that captured value is what goes
			// to showLoadCardReadUI.
			val copyAmount = quickSaleAmount
			(showLoadCardReadUI(
				GiftCardMode.LOAD,
				copyAmount,
				1
			) as? GiftCardSwipeBottomSheetFragment)?.setListener {
				// When the sheet calls back, the mode goes back to SALE only if no gift cards
				// remain to load; card-read listeners are re-enabled in either case.
				if (!CartApi.hasGiftCardsToLoad()) {
					notifyTransactionMode(TransactionMode.SALE)
				}

				val activity = (activity as? CardReadObserver)
				activity?.setCardReadListeners(true)
				if (!KoinJavaComponent.getKoin().get<DeviceUtil>().isSmartTerminal) {
					// This runs in the fragment's lifecycleScope, not the view's. It waits 500 ms
					// on the io dispatcher, then switches to main to force SALE mode and restart
					// the reader.
					lifecycleScope.launch(dispatchers.io) {
						//	delay 0.5 sec before restarting the reader
						delay(500)
						withContext(dispatchers.main) {
							notifyTransactionMode(TransactionMode.SALE)
							//	restart reader
							KoinJavaComponent.get<ReaderHelper>(ReaderHelper::class.java).readerFactory.restartReader()
						}
					}
				}
			}
		} else {
			// With no amount and no cart there is nothing to load, so only a message is shown.
			showSnackBarMessage(R.string.amount_zero_enter_amount)
		}
	}

	private val amountText: String
		get() = binding.amountTextView.text.toString()

	/**
	 * The text field is reparsed on every access, so whatever the watcher's formatting leaves in
	 * it is what becomes the Money value.
	 */
	private val amountMoney: Money
		get() = Money(amountText)

	fun setAmount(amount: String?) {
		mAmount = amount
	}

	private fun onDeleteKeyPressed() {
		val amount = amountText
		// A zero amount does nothing. Otherwise the last character is dropped: "12.34" becomes
		// "12.3", while "0.01" becomes "0.0", which is zero, so the field is reset to "0.00" and a
		// ready cart is cleared.
		if (!Money(amount).isEqualToZero) {
			val value = amount.substring(0, amount.length - 1)
			if (Money(value).isEqualToZero) {
				binding.amountTextView.setText("0.00")
				if (CartApi.isCartReady()) {
					cartBehaviourListener?.onClearTransactionClicked()
				}
			} else {
				binding.amountTextView.setText(value)
			}
			cartBehaviourListener?.onAmountChanged(amountMoney)
		}
	}

	private fun onNumberKeyPressed(sequence: CharSequence) {
		// The digit is appended and passed to the listener before the limit check, so the listener
		// sees the amount that triggers the dialog.
		binding.amountTextView.append(sequence)
		cartBehaviourListener?.onAmountChanged(amountMoney)
		checkTransactionLimit(amountMoney)
	}

	fun numberClicked(view: View) {
		// Any TextView other than the delete key supplies its text as the digit to append.
		if (view.id == R.id.numberPadDelete) {
			onDeleteKeyPressed()
		} else if (view is TextView) {
			onNumberKeyPressed(view.text)
		}
	}

	private fun showTransactionLimitDialog() {
		requireActivity().showTransactionLimitFragment(::onTransactionLimitAccepted)
	}

	private fun onTransactionLimitAccepted() {
		// checkTransactionLimit stopped the reader listener, so accepting the limit clears the
		// transaction and starts the listener again.
		cartBehaviourListener?.onClearTransactionClicked()
		cartBehaviourListener?.startReaderListener()
	}

	override fun onCartChanged(item: InventoryItem?) {
		// The update touches views, so it is posted to the UI thread; with no activity attached it
		// is skipped.
		activity?.runOnUiThread { updateTotalDue() }
	}

	override fun handleResponse(response: Any?) {
		// A null response is ignored; anything else is handed to the last-transaction handler.
		if (response != null) {
			handleOpenLastTransactionResponse(response)
		}
	}

	override fun taskComplete() {
		closeProgressDialog()
	}

	override fun taskStart() {
		showProcessingDialog(R.string.loading)
	}

	override fun updateCashDrawerVisibility() {
		// updateToolbar calls this, so the cash drawer item is refreshed each time the amount or
		// cart state changes.
		binding.toolbar.menu.findItem(R.id.action_cash_drawer)?.isVisible = isCashDrawerActive
	}

	fun clearCartClicked() {
		// After the reset, isAmountOrCartReady decides again whether the total due and the cart
		// item are shown.
		binding.amountTextView.setText(R.string.zero_dollar)
		if (hasReaderInstructionView()) {
			binding.totalDueTextView?.setText(R.string.zero_dollar)
			updateTotalDueVisibility()
			updateToolbar()
		}
	}

	private fun checkTransactionLimit(amount: Money) {
		// The comparison includes equality, so an amount exactly at the limit also stops the
		// reader listener and opens the dialog.
		if (amount.isGreaterThanEqual(TransactionConstants.TRANSACTION_AMOUNT_LIMIT)) {
			cartBehaviourListener?.stopReaderListener()
			showTransactionLimitDialog()
		}
	}


}
