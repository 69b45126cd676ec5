/*
 * Shows a dialog for editing one item already in the sale cart. It finds that item by the unique
 * cart id in its arguments and hands it to UpdateItemInCartViewModel. The listeners it attaches
 * pass every edit to the view model: quantity, express modifier, express discount, price level and
 * options. While resumed, it acts on the states the view model emits. LoadValues fills the whole
 * form, UpdateValues refreshes quantity, total, submit button and discount, ShowDialog shows a
 * message, and Exit closes the screen. If no cart item matches, it logs the lookup failure and
 * shows an error dialog that closes the screen.
 */
package com.jalrorex.ui.sale

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.core.view.forEach
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentItemDetailsSellBinding
import ban.card.payanywhere.databinding.ItemGpsSellOptionsListBinding
import ban.card.payanywhere.databinding.ItemListCheckBoxRowBinding
import ban.card.payanywhere.databinding.ItemListRadioButtonRowBinding

import com.jalrorex.api.CartApi
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.core_ui.util.QuantityInputDialog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.common.toItemQuantity
import com.jalrorex.domain.exceptions.InvalidUniqueIdException
import com.jalrorex.presentation.util.SimpleTextWatcher
import com.jalrorex.presentation.util.UiStateFlowCollector
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.loadSaleItemImage
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.util.applyTopPaddingForDialog
import com.jalrorex.util.setTextAndMoveCursorToEnd
import com.jalrorex.util.toAbbrev
import com.jalrorex.view.CustomDiscountEditText

import java.math.BigDecimal

import kotlinx.coroutines.launch

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

class UpdateItemInCartDialogFragment : BaseDialogFragment(), MenuProvider,
    UiStateFlowCollector<UpdateItemInCartViewModel.UpdateItemInCartUiState> {

    /**
     * Bound from the root view that onCreateView returns, so it is only usable from onViewCreated
     * until the view is destroyed.
     */
    private val binding by viewBinding(FragmentItemDetailsSellBinding::bind)
    private val viewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel<UpdateItemInCartViewModel>()
    }
    private val dialogCreator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<DialogCreator>() }
    /**
     * Null only when no arguments were set; if arguments exist but lack the key, Bundle.getLong
     * gives 0.
     */
    private val inventoryId: Long? by lazy { arguments?.getLong(ARG_INVENTORY_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (deviceUtil.isTablet()) {
            setStyle(
                STYLE_NO_TITLE,
                R.style.Theme_AppCompat_Light_Dialog_MinWidth
            )
        }
        // Collection starts on each resume and is cancelled on pause, so states are drawn only
        // while the view exists and is visible; emit below is the collector.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) { viewModel.uiState.collect(this@UpdateItemInCartDialogFragment) }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.remove_item_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This local binding shadows the property; the property delegate binds to the same root
        // later.
        val binding = FragmentItemDetailsSellBinding.inflate(inflater, container, false)
        if (deviceUtil.isTablet()) {
            setTabletWindowSpecs()
            // Runs only on tablets and only if the dialog already exists at this point.
            dialog?.let { binding.root.applyTopPaddingForDialog(it) }
        }
        return binding.root
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // The menu comes from the toolbar's MenuProvider registration in onViewCreated; other
        // items are left unhandled by returning false.
        if (menuItem.itemId == R.id.action_remove_item) {
            viewModel.onRemoveItemClicked()
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Matches by uniqueCartId, so the same product added twice is told apart by its cart
        // entry, not its inventory record.
        val item = CartApi.getCartItems()
            .firstOrNull { it.uniqueCartId == inventoryId }

        if (item != null) {
            // The view model gets the item before any field listener is attached, so edits always
            // have an item to apply to.
            viewModel.initialize(item)
            bindItemEditing(item)
        } else {
            showItemNotFoundError()
        }

        with(binding.toolbar) {
            addMenuProvider(
                this@UpdateItemInCartDialogFragment,
                viewLifecycleOwner,
                Lifecycle.State.RESUMED
            )
            setTitle(R.string.edit_item)
            setNavigationIcon(R.drawable.close_darkblue)
            setNavigationOnClickListener { finishOrDismiss() }
        }
    }

    override suspend fun emit(value: UpdateItemInCartViewModel.UpdateItemInCartUiState) {
        // A state can arrive after detaching; without a context, requireContext below would throw,
        // so the state is dropped and logged.
        if (context == null) {
            NABLog.e(LOG_TAG, "Context is null unable to process $value")
            return
        }

        when (value) {
            is UpdateItemInCartViewModel.LoadValues -> bindLoadValues(value)
            is UpdateItemInCartViewModel.UpdateValues -> bindUpdateValues(value)
            is UpdateItemInCartViewModel.ShowDialog -> value.dialogContent.display(
                requireContext(),
                dialogCreator
            )

            is UpdateItemInCartViewModel.Exit -> finishOrDismiss()
        }
    }

    private fun bindLoadValues(values: UpdateItemInCartViewModel.LoadValues) {
        with(binding) {
            itemName.setText(values.itemName)
            quantityValueSell.setText(values.itemQuantity.toString())
            expressModifierNameEditText.setText(values.expressModifierName)
            // A null modifier price clears the field.
            expressModifierPriceEditText.setText(values.expressModifierPrice?.toPlainString())
            itemPrice.setText(values.totalPrice.toDollarString())
            // On first load, submitButtonVisibility enables or disables the button. Later updates
            // show or hide it and enable or disable it to match.
            btnAddItem.isEnabled = values.submitButtonVisibility
            btnAddItem.text = values.submitButtonText.getString(requireContext())
        }
        updateDiscountModeUi(
            values.hasPercentExpressDiscount,
            values.expressDiscountValue
        )
        // A null price list leaves the price section and stock alert untouched.
        bindPrices(values.pricesList, values.itemPriceId, values.showStockAlert)
        bindItemImage(values.itemImagePath, values.itemName, values.itemCategory)
        bindOptions(values.options, values.selectedOptions)
    }

    private fun bindUpdateValues(values: UpdateItemInCartViewModel.UpdateValues) {
        with(binding) {
            // Moving the cursor to the end keeps it after the digits when the view model rewrites
            // the quantity.
            quantityValueSell.setTextAndMoveCursorToEnd(values.itemQuantity.toString())
            itemPrice.setText(values.totalPrice.toDollarString())
            btnAddItem.text = values.submitButtonText.getString(requireContext())
            // Unlike the first load, updates also hide the button entirely when it is not to be
            // shown.
            btnAddItem.visibility = if (values.submitButtonVisibility) View.VISIBLE else View.GONE
            btnAddItem.isEnabled = values.submitButtonVisibility
        }
        updateDiscountModeUi(
            values.hasPercentExpressDiscount,
            values.expressDiscountValue
        )
    }

    /**
     * Highlights the active unit button with the brand drawable and greys the other, then switches
     * the discount field between percent and amount input.
     */
    private fun updateDiscountModeUi(isPercentMode: Boolean, incomingValue: BigDecimal?) {
        val brandColor =
            ContextCompat.getDrawable(requireContext(), R.drawable.dot_brand_color)
        val darkGrayColor = ContextCompat.getColor(requireContext(), R.color.dark_gray)

        if (isPercentMode) {
            binding.editTextExpressDiscount.setMode(
                CustomDiscountEditText.MoneyPickerMode.PERCENT
            )
            binding.buttonPercent.background = brandColor
            binding.buttonPercent.setTextColor(Color.WHITE)
            binding.buttonDollar.setBackgroundColor(Color.TRANSPARENT)
            binding.buttonDollar.setTextColor(darkGrayColor)
        } else {
            binding.editTextExpressDiscount.setMode(
                CustomDiscountEditText.MoneyPickerMode.AMOUNT
            )
            binding.buttonDollar.background = brandColor
            binding.buttonDollar.setTextColor(Color.WHITE)
            binding.buttonPercent.setBackgroundColor(Color.TRANSPARENT)
            binding.buttonPercent.setTextColor(darkGrayColor)
        }

        // A null value keeps whatever the user has typed; only a given value overwrites the field.
        if (incomingValue != null) {
            binding.editTextExpressDiscount.setValue(incomingValue)
        }
    }

    private fun bindDiscountListeners(binding: FragmentItemDetailsSellBinding) {
        with(binding) {
            // Four routes (typing, Done, focus change, IME key) all send the field's current
            // parsed value, so the view model sees the discount however editing ends.
            editTextExpressDiscount.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: String) {
                    viewModel.onExpressDiscountValueChanged(
                        this@with.editTextExpressDiscount.value
                    )
                }
            })
            editTextExpressDiscount.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    viewModel.onExpressDiscountValueChanged(
                        this@with.editTextExpressDiscount.value
                    )
                }
                // Returning false lets the default Done handling, such as closing the keyboard,
                // still happen.
                false
            }
            // Fires on both gaining and losing focus.
            editTextExpressDiscount.setOnFocusChangeListener { _, _ ->
                viewModel.onExpressDiscountValueChanged(
                    this@UpdateItemInCartDialogFragment.binding.editTextExpressDiscount.value
                )
            }
            editTextExpressDiscount.setKeyImeChangeListener { keyEvent ->
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    viewModel.onExpressDiscountValueChanged(
                        this@with.editTextExpressDiscount.value
                    )
                }
            }
            buttonPercent.setOnClickListener {
                viewModel.onPercentDiscountButtonClicked()
            }
            buttonDollar.setOnClickListener {
                viewModel.onDollarDiscountButtonClicked()
            }
        }
    }

    /**
     * Called once per view, after viewModel.initialize; it attaches listeners only and does not
     * set any field values.
     */
    private fun bindItemEditing(item: SaleTransactionItem) = with(binding) {
        setupQuantityControls(binding, item.usesFractionalQuantity)
        expressModifierPriceEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: String) {
                // When formatting fails, "$0.00" is both sent to the view model and written back
                // into the field.
                val text = Formatter.formatPrice(s) ?: "$0.00"
                viewModel.onExpressModifierPriceChanged(text)
                // Detach while rewriting the formatted text so this watcher is not triggered again
                expressModifierPriceEditText.removeTextChangedListener(this)
                expressModifierPriceEditText.setTextAndMoveCursorToEnd(text)
                expressModifierPriceEditText.addTextChangedListener(this)
            }
        })
        expressModifierNameEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: String) {
                viewModel.onExpressModifierNameChanged(s)
            }
        })
        bindDiscountListeners(binding)
        btnAddItem.setOnClickListener { viewModel.onSubmitButtonClicked() }
    }

    private fun populatePrices(list: List<DbPrices>, itemPriceId: Long) {
        // Rows are rebuilt from scratch on each load so old price rows never stack up.
        binding.pricesList.removeAllViews()
        for (price in list) {
            val bindingPrice = ItemListRadioButtonRowBinding.inflate(
                LayoutInflater.from(requireActivity()),
                this.binding.pricesList,
                false
            ).apply {
                // Starts checked but not selected; isSelected is only set once the user picks a
                // price through selectPrice.
                radioButton.isChecked = itemPriceId == price.nabPk
                nameField.setText(price.name)
                priceField.setText(Money(price.price).toString())
                // A direct tap on a RadioButton checks it before this listener runs, so the test
                // uses isSelected, which only selectPrice sets, instead of isChecked.
                radioButton.setOnClickListener {
                    if (!radioButton.isSelected) {
                        selectPrice(price, radioButton)
                    }
                }
                // A tap on the row does not toggle the button, so isChecked still shows the old
                // state here.
                root.setOnClickListener {
                    if (!radioButton.isChecked) {
                        selectPrice(price, radioButton)
                    }
                }
            }
            binding.pricesList.addView(bindingPrice.root)
        }
    }

    private fun selectPrice(price: DbPrices, radioButton: RadioButton) {
        // Clearing comes first so the newly picked button is not unchecked by the sweep.
        clearPriceSelection()
        viewModel.onItemPriceSelected(price)
        radioButton.isChecked = true
        radioButton.isSelected = true
    }

    private fun clearPriceSelection() {
        binding.pricesList.forEach { view ->
            val radioButton = view.findViewById<RadioButton>(R.id.radioButton)
            // Only rows that are currently checked are reset; the others are left as they are.
            if (radioButton.isChecked) {
                radioButton.isChecked = false
                radioButton.isSelected = false
            }
        }
    }

    private fun setupQuantityControls(
        binding: FragmentItemDetailsSellBinding,
        usesFractionalQuantity: Boolean
    ) = with(binding) {
        // Each tap records the user action before the view model changes the quantity, then hides
        // any keyboard.
        decrementQuantity.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_UPDATE_DEC_QUANTITY)
            viewModel.onDecrementQuantityClicked()
            hideQuantityKeyboard()
        }
        incrementQuantity.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_UPDATE_INC_QUANTITY)
            viewModel.onIncrementQuantityClicked()
            hideQuantityKeyboard()
        }

        with(quantityValueSell) {
            // The field never takes focus or opens the keyboard; a tap opens the quantity dialog
            // instead.
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = true
            setOnClickListener { showQuantityInputDialog(usesFractionalQuantity) }
        }
    }

    private fun showQuantityInputDialog(usesFractionalQuantity: Boolean) {
        // Text that does not parse as a number starts the dialog at 0.0.
        val currentQuantity =
            binding.quantityValueSell.text.toString().toDoubleOrNull() ?: 0.0
        QuantityInputDialog(
            requireContext(),
            usesFractionalQuantity,
            BigDecimal(currentQuantity.toString())
        ) { quantity -> viewModel.onQuantityTextChanged(quantity.toItemQuantity().toString()) }.show()
    }

    private fun hideQuantityKeyboard() {
        with(binding.quantityValueSell) {
            // Hides the cursor, closes the soft keyboard, then drops focus, so a step button
            // leaves no editing state on the quantity field.
            isCursorVisible = false
            hideSoftKeyboard()
            clearFocus()
        }
    }

    private fun showItemNotFoundError() {
        NABLog.e(
            LOG_TAG,
            "UniqueId Error",
            InvalidUniqueIdException(inventoryId),
            true
        )
        // Closing the dialog through its button ends this screen too.
        dialogCreator.showBasicDialog(
            requireActivity(),
            getString(R.string.error),
            getString(R.string.error_finding_item),
            false
        ) { _, _ -> finishOrDismiss() }
    }

    private fun bindPrices(list: List<DbPrices>?, itemPriceId: Long, showStockAlert: Boolean) {
        if (list != null) {
            // An empty list hides the prices section; a non-empty one shows it and rebuilds the
            // rows.
            if (list.isNotEmpty()) {
                binding.pricesContainer.visibility = View.VISIBLE
                populatePrices(list, itemPriceId)
            } else {
                binding.pricesContainer.visibility = View.GONE
            }
            // The stock alert is updated only when a price list was given.
            binding.stockAlert.visibility = if (showStockAlert) View.VISIBLE else View.GONE
        }
    }

    private fun bindOptions(
        map: Map<DbOptionSets, List<DbOptionSetMembers>>?,
        selected: List<DbOptionSetMembers>?
    ) {
        // Null and empty both hide the options section.
        if (map.isNullOrEmpty()) {
            binding.optionsList.visibility = View.GONE
            return
        }

        populateOptions(map, selected)
    }

    private fun populateOptions(
        optionSets: Map<DbOptionSets, List<DbOptionSetMembers>>,
        selectedOptionSets: List<DbOptionSetMembers>?
    ) {
        // Removes all option views first, so each load rebuilds the options section from scratch.
        binding.optionsList.removeAllViews()

        // Each option set gets its own container, whose member rows are siblings of one another.
        for ((optionSet, options) in optionSets) {
            val bindingOptionSet = ItemGpsSellOptionsListBinding.inflate(requireActivity().layoutInflater)
            for (option in options) {
                var checkBox: CheckBox? = null
                var radioButton: RadioButton? = null
                var optionNameTextView: TextView? = null
                var optionPriceTextView: TextView? = null
                // Sets that allow several choices use check box rows; all others use radio rows.
                // So exactly one of checkBox or radioButton ends up non-null.
                val binding = if (optionSet.canSelectMultiple) {
                    ItemListCheckBoxRowBinding.inflate(requireActivity().layoutInflater).apply {
                        checkBox = this.checkBox
                        optionNameTextView = this.nameField
                        optionPriceTextView = this.priceField
                    }
                } else {
                    ItemListRadioButtonRowBinding.inflate(requireActivity().layoutInflater).apply {
                        radioButton = this.radioButton
                        optionNameTextView = this.nameField
                        optionPriceTextView = this.priceField
                    }
                }

                optionNameTextView?.setText(option.option.name)
                // The member is stored on the name view so clearOtherRadioOptions can recover it
                // from a sibling row.
                optionNameTextView?.tag = option
                optionPriceTextView?.setText(Money(option.price).toString())
                // Selection is matched by equality against the view model's selected members; null
                // means nothing selected.
                val isSelected = selectedOptionSets?.contains(option) ?: false
                checkBox?.let { checkbox ->
                    bindCheckBoxOption(checkbox, option, binding, isSelected)
                }
                radioButton?.let { radio ->
                    bindRadioOption(radio, option, binding, isSelected)
                }
                // Inside the loop this binding is the row, not the fragment's; at the end of the
                // set, binding refers to the fragment again.
                bindingOptionSet.optionMembersList.addView(binding.root)
            }
            bindingOptionSet.optionSetName.setText(optionSet.name)
            binding.optionsList.addView(bindingOptionSet.root)
        }
        binding.optionsList.visibility = View.VISIBLE
    }

    private fun bindCheckBoxOption(
        checkBox: CheckBox,
        option: DbOptionSetMembers,
        binding: ViewBinding,
        isSelected: Boolean
    ) {
        // Set before the listener is attached, so the starting state is not reported as a user
        // change.
        checkBox.isChecked = isSelected
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.onItemOptionSelected(option)
            } else {
                viewModel.onItemOptionDeselected(option)
            }
        }
        binding.root.setOnClickListener {
            // Toggling from the row fires the checked-change listener above, so row and box report
            // the same way.
            checkBox.isChecked = !checkBox.isChecked
        }
    }

    private fun bindRadioOption(
        radioButton: RadioButton,
        option: DbOptionSetMembers,
        binding: ViewBinding,
        isSelected: Boolean
    ) {
        radioButton.isChecked = isSelected
        radioButton.isSelected = isSelected
        // isSelected holds the real choice, because a RadioButton cannot be unchecked by a tap.
        // Tapping a chosen option deselects it, so a single-choice set may end with none chosen.
        val listener = View.OnClickListener {
            if (radioButton.isSelected) {
                viewModel.onItemOptionDeselected(option)
            } else {
                viewModel.onItemOptionSelected(option)
                // Other rows in the same set are cleared only when a new option is chosen, not
                // when one is deselected.
                clearOtherRadioOptions(binding.root, radioButton)
            }

            // Both lines read isSelected before it flips. An unselected button ends checked and
            // selected; a selected one ends unchecked and unselected.
            radioButton.isChecked = !radioButton.isSelected
            radioButton.isSelected = !radioButton.isSelected
        }

        radioButton.setOnClickListener(listener)
        binding.root.setOnClickListener(listener)
    }

    /** Deselects the option chosen before in this single-choice set, so the set keeps one. */
    private fun clearOtherRadioOptions(row: View, radioButton: RadioButton) {
        (row.parent as? ViewGroup)?.forEach { view ->
            val other = view.findViewById<RadioButton>(R.id.radioButton)
            // Skips rows without a radio button, the tapped button itself, and rows not currently
            // selected.
            if (other != null && other !== radioButton && other.isSelected) {
                // The tag set in populateOptions gives back the member, so the view model drops
                // the old choice.
                viewModel.onItemOptionDeselected(view.findViewById<TextView>(R.id.nameField).tag as DbOptionSetMembers)
                other.isChecked = false
                other.isSelected = false
            }
        }
    }

    private fun bindItemImage(imagePath: String?, itemName: String, itemCategory: Category?) {
        if (imagePath != null) {
            // The test-drive flag is passed through to the image loader with the image path.
            val isTestMode = mGeneralApi.isTestDrive
            binding.itemImage.loadSaleItemImage(isTestMode, imagePath)
        } else {
            val drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.oval_button)
            // Without a category color the placeholder is gray.
            val color = itemCategory?.color ?: Color.GRAY
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same resource.
            drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
            binding.itemImage.setImageDrawable(drawable)
            // An empty name leaves the abbreviation view as laid out.
            if (itemName.isNotEmpty()) {
                binding.itemNameAbbrev.text = itemName.toAbbrev()
                binding.itemNameAbbrev.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * The Bundle given to newInstance must hold the cart item's unique id as a Long under this
         * key.
         */
        private const val ARG_INVENTORY_ID = "inventoryId"

        private val LOG_TAG = UpdateItemInCartDialogFragment::class.simpleName

        @JvmStatic
        fun newInstance(args: Bundle?): UpdateItemInCartDialogFragment =
            UpdateItemInCartDialogFragment().apply {
                // The Bundle is stored as given; a null Bundle leaves inventoryId null, so the
                // cart lookup finds no item.
                arguments = args
            }
    }
}
