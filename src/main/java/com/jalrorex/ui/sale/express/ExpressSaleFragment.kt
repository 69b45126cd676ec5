/*
 * Runs the express-sale screen, where an amount is typed on an on-screen keypad or hardware keys,
 * optionally named, marked taxable and given a category, and then added to the cart, charged or
 * sent to a ticket. Each digit or delete rewrites the amount text and then calls
 * isExpressAmountReady and proceedWithQuickSale, which set the quick-sale amount and the header
 * buttons. Adding an item reads the fields, writes the cart on the IO dispatcher, then resets the
 * fields and runs a follow-up such as charging or opening a ticket. Card, sale mode and ticket
 * state come from the arguments set by newInstance and can later be changed through setCreditCard
 * and setSaleMode. Layouts with a create-ticket button get a header, cart button and reader
 * instruction views; other layouts report charge state to HomeActivity instead.
 */
package com.jalrorex.ui.sale.express

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentExpressSaleBinding

import com.jalrorex.api.CartApi
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.dialog.restoreTransactionLimitAction
import com.jalrorex.presentation.dialog.showTransactionLimitFragment
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.TransactionConstants
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.sale.cart.CartEvent
import com.jalrorex.presentation.viewmodels.sale.cart.CartViewModel
import com.jalrorex.presentation.views.interfaces.NumericKeypadListener
import com.jalrorex.ui.navigation.HomeActivity
import com.jalrorex.ui.sale.cart.CartActivity
import com.jalrorex.ui.terminal.sale.BaseSaleFragment
import com.jalrorex.util.listeners.DollarPercentTextWatcher
import com.jalrorex.util.listeners.HardwareKeyListener
import com.jalrorex.util.spinner.CategorySpinnerAdapter

import java.util.Locale
import java.util.Objects

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ExpressSaleFragment : BaseSaleFragment(), View.OnClickListener, HardwareKeyListener,
    NumericKeypadListener {

    /**
     * Supplies the main and IO dispatchers that addExpressItemFromFields and loadCategories switch
     * between.
     */
    private val dispatchers: CoroutineDispatchers by inject()

    /**
     * Null until the spinner reports a selection that resolves to an inventory category;
     * updateAddButtonState requires it only when categories exist and the category setting is on.
     */
    private var selectedCategory: Category? = null

    /**
     * Shared with the spinner adapter; while it is empty, adding and quick sale do not wait for a
     * category.
     */
    private val categories = mutableListOf<Category>()

    /**
     * Kept as one instance so setUpViews can attach it to the root view.
     */
    private val rootTouchListener = View.OnTouchListener { view, event ->
        handleRootTouch(view, event)
    }

    private val binding by viewBinding(FragmentExpressSaleBinding::bind)

    /**
     * Scoped to the host activity through Koin's sharedViewModel, so cart events reach the same
     * CartViewModel as other screens.
     */
    val cartSharedViewModel by sharedViewModel<CartViewModel>()

    private fun loadCategories() {
        // Runs on the fragment's lifecycle scope, so the fetch is dropped if the fragment is
        // destroyed first.
        lifecycleScope.launch {
            updateChargeButtons()
            // The list is cleared before the fetch, so while it runs the add button and quick sale
            // treat the category as not required.
            categories.clear()
            val newCategories = withContext(dispatchers.io) {
                mInventoryApi.getAllCategories()
            }
            categories.addAll(newCategories)
            // A new adapter is built on every load and told whether the setting makes a category
            // mandatory.
            val adapter = CategorySpinnerAdapter(categories)
            adapter.categoryRequired = mSettingsApi.isExpressCategoryEnabled
            binding.selectCategory.adapter = adapter
        }
    }

    private fun onTaxSwitchChanged(
        @Suppress("UNUSED_PARAMETER") _buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        appendMappedUserAction(UserActions.ACTION_EXPRESS_TAXABLE)
        // A taxable express item is refused while the tax rate is not above zero; setting the
        // switch back to false re-enters this handler once with isChecked false, which passes this
        // check.
        if (isChecked && !mSettingsApi.isTaxGreaterThanZero) {
            binding.taxSwitch.isChecked = false
            showAlertDialog(R.string.express_tax_not_allowed_note_on_sale)
        }
        // Toggling tax re-applies the quick-sale amount when one is typed.
        if (isExpressAmountReady()) {
            proceedWithQuickSale()
        }
    }

    private fun onAddItemClicked(view: View) {
        // Sends the amount as a BigDecimal and the tax flag to the shared cart view model before
        // the fields are read and reset by addExpressItemFromFields.
        cartSharedViewModel.dispatchEvent(
            CartEvent.ExpressItem(
                Money(binding.amountTextView.text.toString())
                    .toBigDecimal(),
                binding.taxSwitch.isChecked
            )
        )
        appendMappedUserAction(UserActions.ACTION_ADD_EXPRESS_ITEM)
        addExpressItemFromFields()
    }

    private fun hideKeyboardOnAmountTouch(
        view: View,
        _event: MotionEvent,
    ): Boolean {
        val imm = ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
        // The keyboard is hidden only when the input method is active for the item name field.
        if (imm?.isActive(binding.expressItemNameEditText) == true) {
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        // Returns false so the touch still reaches the amount view.
        return false
    }

    private fun onCreateTicketClicked(view: View) {
        // An active ticket is updated with its receipt instead of starting a new one. Otherwise
        // any typed amount is added to the cart first, and the ticket opens once it is in the
        // cart, so the new ticket includes it.
        if (this.isTicketActive) {
            (activity as? BaseReaderActivity)?.updateActiveTicket(activeTicketReceipt)
        } else {
            if (isQuickSaleAmountReady) {
                addExpressItemFromFields { openCreateTicket(mCard) }
            } else {
                openCreateTicket(mCard)
            }
        }
    }

    /**
     * The extras carry the card, ticket state, active receipt and sale mode; CartActivity is
     * expected to read them under these keys.
     */
    private fun onOpenCartClicked(view: View) {
        appendMappedUserAction(UserActions.ACTION_CART_EXPRESS_SALE)
        startActivity(Intent(activity, CartActivity::class.java).apply {
            putExtra("creditCard", mCard)
            putExtra("isTicketActive", this@ExpressSaleFragment.isTicketActive)
            putExtra("activeReceipt", this@ExpressSaleFragment.activeTicketReceipt)
            putExtra("saleMode", mTransactionMode)
        })
    }

    private fun proceedWithQuickSale() {
        // Quick sale runs only when no category choice is needed, either because none are loaded
        // or because the setting is off.
        if (categories.isEmpty() || !mSettingsApi.isExpressCategoryEnabled) {
            setQuickSaleAmount()
            // With items already in the cart the header state is left to the cart flow; with an
            // empty cart the typed amount alone enables charging.
            if (!CartApi.isCartHasItem()) {
                if (hasCreateTicketButton()) {
                    setHeaderButtonsEnabled(true)
                } else {
                    (activity as? HomeActivity)?.handleQuickSaleCartChargeButton("")
                }
                updateReaderStatusBasedOnCart()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The inflated binding only supplies the root view; later code reads views through the
        // binding property bound to that root.
        val bind = FragmentExpressSaleBinding.inflate(inflater, container, false)
        arguments?.let {
            // A missing or unreadable mode falls back to SALE; a missing card leaves mCard null.
            mTransactionMode = BundleCompat.getSerializable(
                it,
                "transactionMode",
                TransactionMode::class.java
            ) ?: TransactionMode.SALE
            mCard = BundleCompat.getParcelable(
                it,
                "creditCard",
                CreditCard::class.java
            )
        }
        isTicketActive = arguments?.getBoolean("isTicketActive") ?: false
        return bind.root
    }

    override fun onClick(view: View?) {
        // Every branch, including the sale header, is inside this block, so it is reached only
        // when the layout has a keypad.
        binding.keypadLayout?.let { keypad ->
            when (view) {
                keypad.numberPadDoubleZero,
                keypad.numberPadZero,
                keypad.numberPadOne,
                keypad.numberPadTwo,
                keypad.numberPadThree,
                keypad.numberPadFour,
                keypad.numberPadFive,
                keypad.numberPadSix,
                keypad.numberPadSeven,
                keypad.numberPadEight,
                keypad.numberPadNine -> {
                    (view as? TextView)?.let { onNumberKeyPressed(it.text) }
                }

                keypad.numberPadDelete -> onDeleteKeyPressed()

                binding.saleHeader -> {
                    if (isTicketActive && activeTicketReceipt != null) {
                        closeActiveTicket(activeTicketReceipt)
                    } else {
                        appendMappedUserAction(UserActions.ACTION_PROCEED_TO_CHECKOUT_EXPRESS)
                        // The ready amount is moved into the cart before charging, so the charge
                        // includes it: charging waits until the item is in the cart.
                        if (isAmountOrFreeItemOrCartReady()) {
                            if (isQuickSaleAmountReady) {
                                addExpressItemFromFields { chargeButtonClicked(binding.saleHeader, mCard, mTransactionMode) }
                            } else {
                                chargeButtonClicked(binding.saleHeader, mCard, mTransactionMode)
                            }
                        }
                    }
                }
            }
        }
        // Runs after any click so the add button follows the new amount.
        updateAddButtonState()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // While the item name field has focus, key presses are left for it so typed digits go into
        // the name, not the amount.
        if (view?.findFocus() == binding.expressItemNameEditText) {
            return false
        }
        return when (keyCode) {
            KeyEvent.KEYCODE_DEL -> {
                onDeleteKeyPressed()
                true
            }

            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                onNumberKeyPressed(event.displayLabel.toString())
                true
            }

            else -> false
        }
    }

    override fun onNumberKeyPressed(number: CharSequence) {
        // The new digit is appended, then the whole text is re-read as Money and written back in
        // Money's own string form, so the field always shows the parsed amount.
        binding.amountTextView.append(number)
        val amount = Money(binding.amountTextView.text.toString())
        binding.amountTextView.setText(amount.toString())
        // Checked on every digit, so the limit dialog appears as soon as the typed amount reaches
        // the limit.
        checkTransactionLimit(amount)
        if (isExpressAmountReady()) {
            proceedWithQuickSale()
        }
        updateAddButtonState()
    }

    override fun onDeleteKeyPressed() {
        // Drops the last character of the current amount text and lets the text watcher reformat
        // it.
        binding.amountTextView.setText(
            getExpressAmountETString().run { substring(0, length - 1) }
        )
        // Header state is adjusted only while the cart is empty and a quick-sale amount is set,
        // since the cart otherwise drives it.
        if (!CartApi.isCartHasItem() && isQuickSaleAmountReady) {
            if (hasCreateTicketButton()) {
                if (getExpressAmountETString() == getString(R.string.zero_dollar) && CartApi.getTotalItemCount() == 0) {
                    setHeaderButtonsEnabled(false)
                }
            } else {
                (activity as? HomeActivity)?.setQuickSaleCartTotalText()
            }

            // Once the amount is back to zero dollars the stored quick-sale amount is cleared and
            // the reader status follows the cart again.
            if (getExpressAmountETString() == getString(R.string.zero_dollar)) {
                clearQuickSaleAmount()
                updateReaderStatusBasedOnCart()
            }
        }
        updateAddButtonState()
    }

    private fun handleRootTouch(
        @Suppress("UNUSED_PARAMETER") _view: View,
        event: MotionEvent,
    ): Boolean {
        // Only a press that starts outside the name field while it has focus is handled; rawX and
        // rawY are screen coordinates, matching the global rect.
        if (binding.expressItemNameEditText.hasFocus() && event.actionMasked == MotionEvent.ACTION_DOWN) {
            val outRect = Rect()
            binding.expressItemNameEditText.getGlobalVisibleRect(outRect)
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            if (!outRect.contains(x, y)) {
                // Focus moves to a separate view so the name field loses focus along with the
                // keyboard.
                binding.focusView.requestFocus()
                hideSoftKeyboard(binding.focusView)
            }
        }
        // Always returns true, so the root view consumes every touch it receives.
        return true
    }

    override fun onResume() {
        super.onResume()
        // An amount still in the field when the screen returns is applied again as the quick-sale
        // amount.
        if (isExpressAmountReady()) {
            proceedWithQuickSale()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before listeners, so the tax switch state set in setUpViews does not
        // fire onTaxSwitchChanged.
        setUpViews()
        setUpListeners()
        updateChargeButtons()
        loadCategories()
        (activity as? ExpressSaleListener)?.stopReaderListener()
        // Passes the same cancel handler that showTransactionLimitDialog uses to the activity's
        // transaction-limit helper.
        requireActivity().restoreTransactionLimitAction(::onTransactionLimitCancelled)
    }

    private fun checkTransactionLimit(amount: Money) {
        // The reader listener is stopped before the dialog so a card read cannot start above the
        // limit.
        if (amount.isGreaterThanEqual(TransactionConstants.TRANSACTION_AMOUNT_LIMIT)) {
            (activity as? ExpressSaleListener)?.stopReaderListener()
            showTransactionLimitDialog()
        }
    }

    private fun showTransactionLimitDialog() {
        requireActivity().showTransactionLimitFragment { onTransactionLimitCancelled() }
    }

    private fun onTransactionLimitCancelled() {
        val activity = activity
        // A host implementing ExpressSaleListener handles the cancel itself; any other host just
        // has the amount text emptied.
        if (activity is ExpressSaleListener) {
            activity.onCancelClicked()
        } else {
            binding.amountTextView.text = ""
        }
    }

    private fun setUpListeners() {
        binding.taxSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            onTaxSwitchChanged(
                buttonView,
                isChecked
            )
        }
        binding.selectCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                appendMappedUserAction(UserActions.ACTION_ES_CATEGORY_LIST)
                // Recolors the name shown in the spinner's first child view black after each
                // selection.
                parent?.getChildAt(0)?.findViewById<TextView>(R.id.categoryName)
                    ?.let {
                        if (Objects.nonNull(it)) {
                            it.setTextColor(Color.BLACK)
                        }
                    }
                // A selection is resolved by name through the inventory, so selectedCategory holds
                // the inventory's category rather than the adapter item; with no item the spinner
                // goes back to position zero.
                if (binding.selectCategory.selectedItem != null) {
                    parent?.setSelection(position)
                    selectedCategory =
                        mInventoryApi.getCategory((binding.selectCategory.selectedItem as? Category)?.name)
                } else {
                    parent?.setSelection(0)
                    selectedCategory = null
                }

                updateAddButtonState()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        binding.buttonAdd.setOnClickListener { view -> onAddItemClicked(view) }

        binding.amountTextView.setOnTouchListener { view, event ->
            hideKeyboardOnAmountTouch(
                view,
                event
            )
        }

        binding.keypadLayout?.apply {
            numberPadDoubleZero.setOnClickListener(this@ExpressSaleFragment)
            numberPadZero.setOnClickListener(this@ExpressSaleFragment)
            numberPadOne.setOnClickListener(this@ExpressSaleFragment)
            numberPadTwo.setOnClickListener(this@ExpressSaleFragment)
            numberPadThree.setOnClickListener(this@ExpressSaleFragment)
            numberPadFour.setOnClickListener(this@ExpressSaleFragment)
            numberPadFive.setOnClickListener(this@ExpressSaleFragment)
            numberPadSix.setOnClickListener(this@ExpressSaleFragment)
            numberPadSeven.setOnClickListener(this@ExpressSaleFragment)
            numberPadEight.setOnClickListener(this@ExpressSaleFragment)
            numberPadNine.setOnClickListener(this@ExpressSaleFragment)
            numberPadDelete.setOnClickListener(this@ExpressSaleFragment)
        }

        // Keeps the amount text formatted as dollars as digits are added and removed.
        binding.amountTextView.addTextChangedListener(
            DollarPercentTextWatcher(
                binding.amountTextView,
                DollarPercentTextWatcher.EditMode.MODE_DOLLAR
            )
        )

        // The cart total, header, ticket and cart buttons exist only in layouts with a
        // create-ticket button, so their listeners are set only there.
        if (hasCreateTicketButton()) {
            binding.cartTotalTextView?.addTextChangedListener(
                DollarPercentTextWatcher(
                    binding.cartTotalTextView!!,
                    DollarPercentTextWatcher.EditMode.MODE_DOLLAR
                )
            )

            binding.saleHeader?.setOnClickListener(this)

            binding.createTicketButton?.setOnClickListener { v ->
                onCreateTicketClicked(v)
            }

            binding.cartButton?.setOnClickListener { v ->
                onOpenCartClicked(v)
            }
        }
    }

    private fun setUpViews() {
        // On the terminal model deviceUtil checks here the keypad is hidden and amounts come from
        // hardware keys through onKeyUp.
        if (deviceUtil.isPaxA80Terminal()) {
            binding.keypadLayout?.root?.visibility = View.GONE
        }
        binding.root.setOnTouchListener(rootTouchListener)
        // The reader instruction views are handed to the reader activity so it can show reader
        // status and the connect button on this screen.
        if (hasCreateTicketButton() && binding.readerInstructionViewContainer != null) {
            if (deviceUtil.isSmartTerminal() && mSettingsApi.isExpressCategoryEnabled) {
                binding.readerInstructionView?.root?.visibility = View.GONE
            }
            (activity as? BaseReaderActivity)?.apply {
                binding.readerInstructionView?.root.also {
                    this.setReaderInstructionLayout(
                        it
                    )
                }
                binding.readerInstructionView?.statusTextView.also {
                    this.setReaderStatusTextView(
                        it
                    )
                }
                binding.readerInstructionView?.readerGif.also {
                    this.setReaderInstructionImageView(
                        it
                    )
                }
                this.setReaderConnectButton(binding.readerInstructionView?.readerConnectButton)
            }
        }

        if (hasCreateTicketButton()) {
            setUpCommonViews(binding.getRoot())
        }
        refreshChargeLabel()

        // In pre-auth mode the cart total is aligned to the bottom of its view.
        if (mTransactionMode == TransactionMode.PREAUTH) {
            binding.cartTotalTextView?.gravity = Gravity.BOTTOM
        }

        if (hasCreateTicketButton()) {
            binding.saleHeader?.visibility = View.VISIBLE
            if (mSettingsApi.ticketsEnabled) {
                binding.createTicketButton?.visibility = View.VISIBLE
            } else {
                binding.createTicketButton?.visibility = View.GONE
            }
        }

        if (mSettingsApi.isExpressTaxApplicable) {
            // Setting isChecked here runs before any listener is attached, so no taxable action is
            // logged.
            binding.taxSwitch.isChecked = true
            binding.taxableToggleLayout.visibility = View.VISIBLE
        } else {
            binding.taxSwitch.isChecked = false
            // When tax is off by setting, cashiers lose the toggle but it keeps its space; other
            // users still see it.
            if (loginApi.isMerchantCashier) {
                binding.taxableToggleLayout.visibility = View.INVISIBLE
            } else {
                binding.taxableToggleLayout.visibility = View.VISIBLE
            }
        }
        // Skips the switch animation so the state set above shows at once.
        binding.taxSwitch.jumpDrawablesToCurrentState()

        if (mSettingsApi.isExpressCategoryEnabled) {
            binding.expressCategoryLayout.visibility = View.VISIBLE
            binding.spinnerDiv?.visibility = View.VISIBLE
        } else {
            // In tablet portrait the category row keeps its space as INVISIBLE; elsewhere GONE
            // removes it from the layout.
            if (deviceUtil.isTabletPortrait()) {
                binding.expressCategoryLayout.visibility = View.INVISIBLE
                binding.spinnerDiv?.visibility = View.INVISIBLE
            } else {
                binding.expressCategoryLayout.visibility = View.GONE
                binding.spinnerDiv?.visibility = View.GONE
            }
        }
    }

    /**
     * The first matching case wins: a card with last four digits names the card, pre-auth picks a
     * new or charge label by cart state, a cart item or active ticket uses the sale and ticket
     * label, and otherwise a ready quick-sale amount only enables charging.
     */
    fun refreshChargeLabel() {
        val lastFour = mCard?.lastFour
        if (lastFour != null && hasCreateTicketButton()) {
            binding.saleHeaderText?.let {
                setChargeCardLabel(it, lastFour)
            }
        } else if (mTransactionMode == TransactionMode.PREAUTH && hasCreateTicketButton()) {
            if (!CartApi.isCartHasItem()) {
                binding.saleHeaderText?.setText(R.string.new_preauth)
            } else {
                binding.saleHeaderText?.setText(R.string.charge_preauth)
            }
        } else if (hasCreateTicketButton() && (isCartHasRegularOrFreeItemForSale() || isTicketActive)) {
            binding.saleHeaderText?.setText(setSaleHeaderAndTicketLabelText())
        } else if (isQuickSaleAmountReady) {
            if (hasCreateTicketButton()) {
                binding.saleHeader?.isEnabled = true
                binding.createTicketButton?.isEnabled = true
            } else {
                (activity as? HomeActivity)?.handleQuickSaleCartChargeButton(
                    quickSaleAmount.toPlainString() ?: "0"
                )
            }
        }
    }

    /**
     * The create-ticket button doubles as the marker for the layout variant with a header, cart
     * button and reader views.
     */
    private fun hasCreateTicketButton() = binding.createTicketButton != null

    /**
     * Resets the amount to zero dollars and the name to blank, disables adding, then refreshes the
     * header buttons for the new cart state.
     */
    private fun resetInputFields() {
        binding.amountTextView.text = getString(R.string.zero_dollar)
        binding.expressItemNameEditText.setText("")
        binding.buttonAdd.isEnabled = false

        updateChargeButtons()
    }

    @VisibleForTesting
    fun getExpressAmountETString(): String {
        // Reads the amount field as shown, including its currency formatting.
        return (binding.amountTextView.text.toString() ?: getString(R.string.zero_dollar))
    }

    @VisibleForTesting
    fun isExpressAmountReady(): Boolean {
        // Non-digit characters other than dots are removed before parsing, so a field showing
        // $1,234.56 is read as 1234.56 and is ready, while $0.00 reads as 0.0 and is not.
        return try {
            getExpressAmountETString()
                .filter { it.isDigit() || it == '.' }
                .toDouble() > 0.0
        } catch (e: NumberFormatException) {
            NABLog.e(TAG, e, true)
            false
        }
    }

    private fun updateAddButtonState() {
        // Adding needs a nonzero amount, plus a category whenever categories are loaded and the
        // setting requires one.
        binding.buttonAdd.isEnabled = getExpressAmountETString() != getString(R.string.zero_dollar) &&
                (selectedCategory != null || categories.isEmpty() || !mSettingsApi.isExpressCategoryEnabled)
    }

    private fun setHeaderButtonsEnabled(enabled: Boolean) {
        binding.saleHeader?.isEnabled = enabled
        binding.createTicketButton?.isEnabled = enabled
    }

    /**
     * Only layouts with a create-ticket button have these views; with items in the cart the total,
     * count and cart button are shown, otherwise a quick-sale amount alone decides whether
     * charging is enabled.
     */
    private fun updateChargeButtons() {
        if (hasCreateTicketButton()) {
            if (isCartHasRegularOrFreeItemForSale()) {
                binding.cartTotalTextView?.text = CartApi.getTotal().toString()
                binding.cartButton?.visibility = View.VISIBLE
                // Locale.US keeps the item count in ASCII digits whatever the device locale.
                binding.cartQuantity?.text = String.format(
                    Locale.US,
                    "%d",
                    CartApi.getTotalItemCount()
                )
                if (isAmountOrFreeItemOrCartReady()) {
                    setHeaderButtonsEnabled(true)
                } else {
                    setHeaderButtonsEnabled(false)
                }
            } else if (isQuickSaleAmountReady) {
                setHeaderButtonsEnabled(true)
            } else {
                setHeaderButtonsEnabled(false)
            }
            refreshChargeLabel()
        }
    }

    /**
     * Unlike addExpressItemFromFields, this writes the cart on the calling thread and ignores the
     * name field, always using the default express item label.
     */
    fun addCertTestAmount(amount: String, certTestNo: String) {
        val itemName = activity?.getString(R.string.express_item)

        // Set amount
        binding.amountTextView.text = amount

        // Add item
        addAmountToCart(
            this.getExpressAmountETString(),
            itemName,
            binding.taxSwitch.isChecked,
            selectedCategory,
            ItemQuantity.ONE
        )

        // Reset inputs
        resetInputFields()

        // Open payment
        if (isCartHasRegularOrFreeItemForSale()) {
            (activity as? BaseReaderActivity)?.openPaymentActivity(mCard, null)
        }
    }

    /**
     * The fields are read up front, before the coroutine starts, so the amount, name and tax flag
     * stay fixed even if the user types while the cart write runs on the IO dispatcher. A blank
     * name falls back to the default express item label. [then] runs once the item is in the cart.
     */
    fun addExpressItemFromFields(then: () -> Unit = {}) {
        // Amount, tax flag and name are captured before the coroutine starts.
        val amount = binding.amountTextView.text.toString()
        val isTaxable = binding.taxSwitch.isChecked
        val itemName = binding.expressItemNameEditText.text.toString().ifBlank {
            getString(R.string.express_item)
        }

        lifecycleScope.launch(dispatchers.main) {
            // The quick-sale amount is cleared before the cart write, since the amount now goes in
            // as a cart item.
            clearQuickSaleAmount()
            withContext(dispatchers.io) {
                addAmountToCart(
                    amount,
                    itemName,
                    isTaxable,
                    selectedCategory,
                    ItemQuantity.ONE
                )
            }
            // Fields are reset only after the cart write returns, so the callback sees the updated
            // cart.
            resetInputFields()
            then()
        }
    }

    /**
     * Updates the card label only when the new card has last four digits; a null card leaves the
     * current label text.
     */
    fun setCreditCard(creditCard: CreditCard?) {
        mCard = creditCard

        mCard?.lastFour?.let {
            binding.saleHeaderText?.let { symbol ->
                setChargeCardLabel(symbol, it)
            }
        }
    }

    fun setQuickSaleAmount() {
        // Parses the current amount field as Money and stores it as the quick-sale amount.
        setQuickSaleAmount(Money(binding.amountTextView.text.toString()))
    }

    /**
     * Changing the mode refreshes the header, since pre-auth uses its own labels.
     */
    fun setSaleMode(saleMode: TransactionMode) {
        mTransactionMode = saleMode
        refreshChargeLabel()
    }

    companion object {

        /**
         * Log tag for the amount parse errors in isExpressAmountReady.
         */
        private val TAG = ExpressSaleFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(
            card: CreditCard?,
            saleMode: TransactionMode,
            isTicketActivity: Boolean,
        ): ExpressSaleFragment {
            // The keys must match the ones onCreateView reads back: transactionMode, creditCard
            // and isTicketActive.
            val args = Bundle()
            args.putSerializable("transactionMode", saleMode)
            args.putParcelable("creditCard", card)
            args.putBoolean("isTicketActive", isTicketActivity)
            return ExpressSaleFragment().apply {
                arguments = args
            }
        }
    }
}
