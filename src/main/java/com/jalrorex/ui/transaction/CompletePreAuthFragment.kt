package com.jalrorex.ui.transaction

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentCompletePreauthBinding
import ban.card.payanywhere.databinding.ItemListRowBinding
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.util.getPricesList
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.RefundOrPreauthType
import com.jalrorex.factory.TipSignActivityFactory
import com.jalrorex.models.RefundOrPreauthModel
import com.jalrorex.paengine.databinding.CartItemOptionRowBinding
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.isTablet
import com.jalrorex.presentation.util.loadSaleItemImage
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import com.jalrorex.tasks.interfaces.TaskCallBack
import com.jalrorex.transactionstate.TransactionState
import com.jalrorex.util.toAbbrev
import java.math.BigDecimal
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Fragment that handles the pre-authorization completion process.
 *
 * This fragment allows the user to:
 * 1. Complete all items in a pre-authorization
 * 2. Complete only selected items with specific quantities
 * 3. Enter a custom adjustment amount
 * 4. Submit the completion request to process the transaction
 */
class CompletePreAuthFragment : BaseDialogFragment() {

    companion object {
        // Bundle argument keys
        private const val ARG_RECEIPT = "arg_receipt"
        private const val ARG_TRANSACTION_ID = "arg_transaction_id"
        private const val ARG_PREAUTH_TYPE = "arg_preAuth_type"

        // UI and timing constants
        private const val ENABLED_ALPHA = 1.0f    // Full opacity for enabled states
        private const val DIMMED_ALPHA = 0.3f     // Reduced opacity for disabled states
        /**
         * This is how long the approval overlay stays up before navigation starts.
         */
        private const val DELAY_MILLIS = 500L     // Delay before leaving the approval overlay

        /**
         * Factory method to create a new instance of the fragment with the required arguments.
         *
         * @param receipt The receipt containing preauthorization items
         * @param transactionId The ID of the preauthorization transaction
         * @param refundOrPreauthType The type of operation (itemized or custom)
         * @return A new fragment instance with arguments set
         */
        @JvmStatic
        fun newInstance(
            receipt: Receipt?,
            transactionId: Long,
            refundOrPreauthType: RefundOrPreauthType?
        ) = CompletePreAuthFragment().apply {
            // The type is read back in onViewCreated with BundleCompat.getParcelable, so the value
            // stored under this key has to be one that getParcelable can return.
            arguments = bundleOf(
                ARG_RECEIPT to receipt,
                ARG_TRANSACTION_ID to transactionId,
                ARG_PREAUTH_TYPE to refundOrPreauthType
            )
        }
    }

    // View binding for type-safe access to views
    private val binding by viewBinding(FragmentCompletePreauthBinding::bind)

    // Core data properties
    private var transactionId: Long = 0
    private var receipt: Receipt? = null
    private var refundOrPreauthModel: RefundOrPreauthModel? = null
    private var refundOrPreauthType: RefundOrPreauthType? = RefundOrPreauthType.ITEMIZED
    private var preAuthTransaction: ReceiptTransaction? = null

    // Collections for tracking selected items
    private val selectedItemIds = mutableListOf<Long>()
    private val selectedQuantities = mutableListOf<ItemQuantity>()

    // Dependency injection via Koin
    internal val viewModel: CompletePreAuthViewModel by viewModel()
    internal val dialogCreator: CommonDialogCreator by inject()
    private val inventoryApi: InventoryApi by inject()
    private val receiptOptionsNavHelper: ReceiptOptionsNavHelper by inject()
    private val dispatchers: CoroutineDispatchers by inject()
    private val transactionState: TransactionState by inject()

    /**
     * Gets the custom adjustment amount entered by the user.
     *
     * @return Money object representing the custom amount, or null if empty
     */
    private fun getCustomAmount(): Money? {
        val text = binding.customAmountEditText.text
        // Empty or null text gives null. Any other text is passed unchanged to the Money
        // constructor.
        return if (!text.isNullOrEmpty()) Money(text.toString()) else null
    }

    /**
     * Determines whether to show the receipt options screen based on settings.
     * Also checks if an on-screen signature is required.
     */
    private fun shouldShowReceiptOptions() =
        mSettingsApi.isReceiptOptionsScreenDefault ||
                mSettingsApi.combineTipSignEnabled ||
                mGeneralApi.isSignatureOnScreenRequired

    /**
     * Determines whether to navigate to the Sign/Add Tips screen
     * Returns true when: signatureRequiredEnabled = true AND signAndTipOnPaperEnabled = false and testDrive = false
     */
    private fun needsSignatureScreen(): Boolean =
        mSettingsApi.signatureRequiredEnabled &&
                !mSettingsApi.signAndTipOnPaperEnabled &&
                !mGeneralApi.isTestDrive

    /**
     * Handles the transaction response after submission.
     * Extracts the receipt and transaction objects.
     * Shows a success message for approved transactions, or an error dialog for declined transactions.
     *
     * @param response The transaction response from the API
     */
    internal fun handleTransactionResponse(response: TransactionResponse) {
        // The preauth id is replaced by the id of the completion response before the lookup below.
        // From here on, receipt, transaction and the extras refer to the completed transaction.
        transactionId = response.transactionId

        // Extract receipt differently depending on test drive mode
        receipt = if (mGeneralApi.isTestDrive) {
            Receipt(response.receipt)
        } else {
            response.transaction?.receipt
        }

        // Find the specific transaction related to this preauth
        preAuthTransaction = receipt?.getTransactionById(transactionId)

        // Handle response based on response code
        response.responseCode?.let { code ->
            when (code) {
                TransactionResponse.ResponseCode.Approved -> {
                    // Show approval message and navigate to the next screen
                    val config = OverlayDialogConfig.Builder(OverlayDialogType.APPROVED)
                        .titleRes(R.string.transaction_complete)
                        .build(resources)

                    overlayDialogManager.showOverlayDialog(config)

                    // Navigate after a short delay
                    lifecycleScope.launch(dispatchers.io) {
                        delay(DELAY_MILLIS)
                        withContext(dispatchers.main) {
                            navigateAfterTransaction(response)
                        }
                    }
                }

                else -> {
                    // Show error message for declined transactions
                    showAlertDialog(R.string.declined, R.string.transaction_declined, null)
                }
            }
        }
    }

    /**
     * Navigates to the appropriate screen after successful transaction.
     * May go to either the receipt options screen or transaction list screen.
     * Also handles inventory adjustments for purchased items.
     */
    internal fun navigateAfterTransaction(response: TransactionResponse) {
        // Determine which activity to navigate to based on settings
        if (shouldShowReceiptOptions()) {
            // Select the appropriate next activity based on settings
            val activityClass = if (needsSignatureScreen()) {
                // Navigate to Sign/Add Tips screen first
                TipSignActivityFactory.nextActivityForPreAuthComplete
            } else {
                // Navigate directly to Receipt Options
                receiptOptionsNavHelper.receiptOptionsActivityByTheme()
            }

            val activityIntent = Intent(activity, activityClass).apply {
                // Pass receipt data if available
                receipt?.let { receipt ->
                    // Handle custom amount if specified
                    val customAmount = getCustomAmount().takeIf { it?.isGreaterThanZero() == true }
                    customAmount?.let {
                        receipt.setCustomPreAuth(true)
                        receipt.subtotal = it
                    }

                    putExtra("receipt", receipt)
                }

                // Pass parameters to receipt activity
                putExtra("completePreauthAmount", refundOrPreauthModel?.saleTotal?.toPlainString())
                putExtra("transactionId", response.transactionId)
                putExtra("last4", refundOrPreauthModel?.lastFour ?: "")
                refundOrPreauthModel?.cCNetwork?.let { network ->
                    putExtra("network", network.name)
                }
                putExtra("rawName", "")
                putExtra("isSplitTenderTransaction", false)
                putExtra("returnToTransactionList", true)
            }
            startActivity(activityIntent)
            finishOrDismiss()

        } else {
            // Save transaction without showing receipt options
            saveTransactionAndExit()
        }

        // Update inventory quantities for sold non-express items
        receipt?.receiptItems
            ?.filter { !it.expressItem }
            ?.forEach { (activity as? BaseActivity)?.adjustStockOnSale(it) }
    }

    /**
     * Submits the preauth completion request to the API.
     *
     * @param itemIds List of selected item IDs (only in itemized mode)
     * @param quantities List of quantities for selected items (only in itemized mode)
     */
    private fun submitPreAuth(itemIds: List<Long>, quantities: List<ItemQuantity>) {
        // Set custom amount flag if applicable
        val customAmount = getCustomAmount()
        // The custom flag is set on the receipt before it is handed to the ViewModel, using the
        // same above-zero rule as navigateAfterTransaction.
        customAmount?.takeIf { it.isGreaterThanZero() }?.let {
            receipt?.setCustomPreAuth(true)
        }

        // Submit the completion request through the ViewModel
        viewModel.processCompletePreAuth(
            preAuthTransaction,
            receipt,
            refundOrPreauthModel?.notes,
            refundOrPreauthModel?.saleTotal,
            Money(),
            itemIds,
            quantities,
        )
    }

    /**
     * Resets all item quantity labels to zero in the UI.
     */
    private fun resetItemQuantityLabels() {
        // This assumes the container holds exactly one row per receipt item, in receipt order.
        // populateItemRows builds the rows in that order, so row i matches receipt item i.
        receipt?.let {
            for (i in it.receiptItems.indices) {
                binding.preauthItemsContainer
                    .getChildAt(i)
                    .findViewById<TextView>(R.id.quantityTextView)
                    .text = getString(R.string.number_zero)
            }
        }
    }

    /**
     * Saves the transaction and exits the fragment.
     * This is called when the user completes a preauth without showing receipt options.
     */
    private fun saveTransactionAndExit() {
        val taskCallBack = object : TaskCallBack {
            override fun taskCancelled() {}
            override fun taskStart() {
                // Do nothing
            }

            override fun taskComplete() {
                startTransactionListActivityClearTop()
                finishOrDismiss()
            }
        }

        // Leaving for the transaction list happens only in taskComplete. taskStart does nothing.
        mTransactionServicePost.saveTransaction(taskCallBack, preAuthTransaction, null)
    }

    /**
     * Switches the UI to custom amount mode.
     * Hides item list and shows custom amount entry field.
     */
    private fun showCustomAmountMode() {
        // Show custom amount related views
        binding.lblPreAuthCustomNotIncludeCDTaxTip.visibility = View.VISIBLE
        binding.preauthItemsContainer.visibility = View.GONE
        // Unchecking the switch here fires its listener, so custom mode also runs
        // setCompleteAll(false) when complete-all was on.
        binding.completeAllSwitch.isChecked = false
        binding.customAmountRow.visibility = View.VISIBLE
        binding.completeAllSwitch.visibility = View.GONE

        // Update tab button styling to highlight custom mode
        binding.itemizedComplete.background = null
        binding.itemizedComplete.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.dark_gray
            )
        )
        binding.customComplete.setBackgroundColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.dark_gray
            )
        )
        binding.customComplete.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.white
            )
        )
    }

    /**
     * Binds item image to the item list row.
     * Uses a colored oval with the item name abbreviation if no image is available.
     *
     * @param itemListRowBinding The binding for the item row view
     * @param inventoryItem The inventory item to get the image from
     */
    private fun bindItemImage(
        itemListRowBinding: ItemListRowBinding,
        inventoryItem: InventoryItem?
    ) {
        val item = itemListRowBinding
        val inventItem = inventoryItem

        // Load the item image with Glide
        if (inventItem?.image != null) {
            item.itemImage.loadSaleItemImage(
                mGeneralApi.isTestDrive,
                inventItem.imagePath
            )
            item.itemNameAbbrev.visibility = View.GONE

        } else {
            // Create dynamic image based on category color if no image is available
            ContextCompat.getDrawable(requireActivity(), R.drawable.oval_button)?.mutate()
                .also { drawable ->
                    val color: Int = inventItem?.category?.color ?: Color.GRAY
                    drawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)

                    item.itemImage.setImageDrawable(drawable)
                }

            // Show item name abbreviation on top of the colored background
            item.itemNameAbbrev.apply {
                // The abbreviation comes from the inventory name, or from the express item label
                // when there is no inventory item.
                text = (inventItem?.name
                    ?: getString(R.string.express_item)).toAbbrev()
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Binds pricing information to the item list row.
     * Shows/hides price options based on whether multiple prices exist.
     * Displays item and option subtotals.
     *
     * @param itemListItemobinding The binding for the item row view
     * @param inventItem The inventory item containing price information
     * @param refundReceiptItem The receipt item containing the purchased quantity
     */
    private fun bindItemPrices(
        itemListItemobinding: ItemListRowBinding,
        inventItem: InventoryItem?,
        refundReceiptItem: ReceiptItem
    ) {
        val itemBinding = itemListItemobinding
        // The price list comes from inventoryApi. Its size decides whether the price-name row can
        // be hidden below.
        val prices: List<DbPrices> = inventItem.getPricesList(inventoryApi)
        val itemOptions = refundReceiptItem.itemModifiers

        // Only show pricing for itemized mode
        if (refundOrPreauthType == RefundOrPreauthType.ITEMIZED) {
            // Show all price views that are relevant for itemized mode
            listOf(
                itemBinding.multipriceRow,
                itemBinding.multipriceName,
                itemBinding.multipriceValue,
                itemBinding.optionsRow,
                itemBinding.subtotalRow,
                itemBinding.itemDiscountRow
            ).forEach {
                it.visibility = View.VISIBLE
            }

            // Calculate initial price without options
            var optionsSubTotal =
                Money.multiply(
                    refundReceiptItem.unitPrice,
                    refundReceiptItem.quantity.toBigDecimal()
                )

            // Show/hide multi-price row based on number of prices and options
            if (prices.size == 1 && itemOptions.isEmpty() && refundReceiptItem.discountValue > BigDecimal.ZERO) {
                // The price-name row is hidden only when there is a single price, no options, and
                // a discount. In every other case it is shown.
                itemBinding.multipriceRow.visibility = View.GONE
                itemBinding.transparentDivider.visibility = View.GONE
            } else {
                itemBinding.multipriceRow.visibility = View.VISIBLE
                itemBinding.transparentDivider.visibility = View.VISIBLE
                itemBinding.multipriceName.text = refundReceiptItem.priceName
                itemBinding.multipriceValue.text = Money.multiply(
                    refundReceiptItem.unitPrice,
                    refundReceiptItem.quantity.toBigDecimal()
                ).toString()

                // Add option rows if any
                if (itemOptions.isNotEmpty()) {
                    for (opt in itemOptions) {
                        val itemOptionBinding = CartItemOptionRowBinding.inflate(
                            requireActivity().layoutInflater,
                            itemBinding.optionsRow,
                            false
                        )
                        itemOptionBinding.optionName.text = opt.name
                        itemOptionBinding.optionName.setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.gps_options_grey
                            )
                        )
                        val optionPrice = Money.multiply(
                            opt.price,
                            refundReceiptItem.quantity.toBigDecimal()
                        )
                        // Each option price is multiplied by the item quantity and added to the
                        // running subtotal. For example, quantity 2 with a unit price of 5.00 and
                        // an option of 1.00 gives 10.00 + 2.00 = 12.00.
                        optionsSubTotal = Money.add(optionsSubTotal, optionPrice)
                        itemOptionBinding.optionValue.text = optionPrice.toString()
                        itemOptionBinding.optionValue.setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.gps_options_grey
                            )
                        )
                        itemBinding.optionsRow.addView(itemOptionBinding.root)
                    }
                }
            }

            // Show discounts, if any
            if (refundReceiptItem.discountValue > BigDecimal.ZERO) {
                itemBinding.itemDiscountRow.visibility = View.VISIBLE
                itemBinding.subtotalRow.visibility = View.VISIBLE
                // The subtotal, including options, is shown only when the item has a discount.
                itemBinding.subtotalValue.text = optionsSubTotal.toString()
                if (refundReceiptItem.isDiscountPercent) {
                    // A percent discount is shown with a literal percent sign in US format, for
                    // example 10 shown as "10%".
                    itemBinding.discountValue.text =
                        String.format(
                            Locale.US,
                            "%s%%",
                            refundReceiptItem.discountValue.toString()
                        )
                } else {
                    // A fixed discount is formatted as money.
                    itemBinding.discountValue.text = Money(refundReceiptItem.discountValue).toString()
                }
            } else {
                itemBinding.itemDiscountRow.visibility = View.GONE
                itemBinding.subtotalRow.visibility = View.GONE
            }
        } else {
            // Hide pricing details in custom mode
            listOf(
                itemBinding.multipriceRow,
                itemBinding.multipriceName,
                itemBinding.multipriceValue,
                itemBinding.optionsRow,
                itemBinding.subtotalRow,
                itemBinding.itemDiscountRow
            ).forEach {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Populates the item rows for the itemized view.
     * Creates a row for each receipt item with quantity controls.
     */
    private fun populateItemRows() {
        receipt?.let { receipt ->
            binding.preauthItemsContainer.removeAllViews()

            // Get the parent ViewGroup for inflating item rows
            val parentContentView = requireActivity().findViewById<View>(android.R.id.content)
            val insideParentView =
                (parentContentView as ViewGroup).getChildAt(0) as ViewGroup

            // Create a row for each receipt item
            for (refundReceiptItem in receipt.receiptItems) {
                val viewBinder = ItemListRowBinding.inflate(
                    requireActivity().layoutInflater,
                    insideParentView,
                    false
                )

                // Get inventory item for additional details
                val inventItem =
                    inventoryApi.getItemByNabPk(refundReceiptItem.salesItemId)

                // Set basic item information
                viewBinder.itemName.text = refundReceiptItem.name
                viewBinder.quantity.text =
                    refundReceiptItem.quantity.toDisplayString(
                        inventItem?.usesFractionalQuantity ?: false
                    )
                // The row shows the receipt item's total amount, and only in itemized mode.
                viewBinder.itemPrice.text = refundReceiptItem.totalAmount.toString()

                // Show/hide price based on completion mode
                viewBinder.itemPrice.visibility =
                    if (refundOrPreauthType == RefundOrPreauthType.ITEMIZED)
                        View.VISIBLE
                    else
                        View.GONE

                // Bind image, prices, and set event listeners
                bindItemImage(viewBinder, inventItem)
                bindItemPrices(viewBinder, inventItem, refundReceiptItem)
                bindRowListeners(viewBinder, inventItem, refundReceiptItem)

                // Add row to the container
                binding.preauthItemsContainer.addView(viewBinder.root)
            }
        }
    }

    /**
     * Binds event listeners to a row's quantity controls.
     *
     * @param itemBinding The binding for the item row view
     * @param inventItem The inventory item
     * @param refundReceiptItem The receipt item
     */
    private fun bindRowListeners(
        itemBinding: ItemListRowBinding,
        inventItem: InventoryItem?,
        refundReceiptItem: ReceiptItem
    ) {
        // Decrease quantity button
        itemBinding.decreaseQuantity.setOnClickListener {
            // Clicks launch in the view's lifecycle scope, so a pending quantity update is
            // cancelled when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                updateItemQuantity(
                    refundReceiptItem,
                    ItemQuantity.ZERO
                )
            }
        }

        // Increase quantity button
        itemBinding.increaseQuantity.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                // Increase does not add one. It selects the full quantity from the receipt, just
                // as decrease clears the item to zero.
                updateItemQuantity(
                    refundReceiptItem,
                    refundReceiptItem.quantity
                )
            }
        }

        // Quantity display
        itemBinding.quantityTextView.isClickable = true
        // With the view not focusable, a single tap fires the click instead of first taking focus.
        itemBinding.quantityTextView.isFocusable = false

        itemBinding.quantityTextView.setOnClickListener {
            // This uses the fragment's scope, not the view's, so the update can outlive the view
            // it changes.
            lifecycleScope.launch {
                updateItemQuantity(refundReceiptItem, refundReceiptItem.quantity)
            }
        }
    }

    /**
     * Updates the quantity of an item in the selection.
     * Handles both adding new items to selection and updating existing ones.
     * If all items match receipt quantities, automatically switches to "complete all" mode.
     *
     * @param refundReceiptItem The receipt item to update
     * @param quantity The new quantity value (ZERO means remove from selection)
     */
    internal suspend fun updateItemQuantity(
        refundReceiptItem: ReceiptItem,
        quantity: ItemQuantity
    ) {
        // Both inventory lookups run on the IO dispatcher. The caller resumes on its own
        // dispatcher before it touches the selection lists and views.
        val dbPrices = withContext(dispatchers.io) {
            inventoryApi.getDbPriceByPk(refundReceiptItem.priceId)
        }

        val itemIsStock = withContext(dispatchers.io) {
            inventoryApi.isStockItem(refundReceiptItem)
        }

        // Process only valid items (stock items or valid non-express items)
        if (itemIsStock ||
            (!refundReceiptItem.expressItem && dbPrices != null && refundReceiptItem.active)
        ) {
            // Check if this item is already in the selection
            val index = selectedItemIds.indexOf(refundReceiptItem.id)

            // selectedItemIds and selectedQuantities are parallel lists and must stay
            // index-aligned, so every add or remove touches both. A zero quantity for an item that
            // is not selected falls through with no change.
            when {
                // Add new item to selection
                index == -1 && quantity > ItemQuantity.ZERO -> {
                    selectedItemIds.add(refundReceiptItem.id)
                    selectedQuantities.add(quantity)
                }

                // Remove item from selection
                index != -1 && quantity == ItemQuantity.ZERO -> {
                    selectedItemIds.removeAt(index)
                    selectedQuantities.removeAt(index)
                }

                // Update quantity of existing selection
                index != -1 -> {
                    selectedQuantities[index] = quantity
                }
            }
        }

        // Update model and UI if in itemized mode
        if (refundOrPreauthType == RefundOrPreauthType.ITEMIZED) {
            // The model is updated even when the selection lists above were left unchanged because
            // the item did not qualify.
            refundOrPreauthModel?.updateQuantity(refundReceiptItem, quantity)

            // Check if all items now match the receipt quantities
            if (allItemsMatchReceipt()) {
                setCompleteAll(true) // Switch to "complete all" mode
            } else {
                updateTotals() // Just update the totals
            }
        }
    }

    /**
     * Checks if the quantities of all selected items match the original receipt quantities.
     * Used to determine if "complete all" mode should be activated.
     *
     * @return true if all selected quantities match receipt quantities, false otherwise
     */
    private fun allItemsMatchReceipt(): Boolean {
        // Both lists are sorted by id so that items are compared by position. For example, sale
        // items with ids 3 and 7 are compared with receipt items 3 and 7 in that order.
        val receiptSaleItems =
            refundOrPreauthModel?.saleItems?.sortedWith(RefundOrPreauthItemIdComparator())

        val receiptItems = receipt?.receiptItems?.sortedBy { it.id }

        // A size difference means the lists cannot match. Two empty lists pass and return true.
        if (receiptSaleItems?.size != receiptItems?.size) return false

        // Compare quantities for each item
        receiptItems?.forEachIndexed { index, lineItem ->
            val refundOrPreauthItem =
                receiptSaleItems?.get(index) ?: return false

            if (lineItem.quantity != refundOrPreauthItem.quantity) {
                return false
            }
        }
        return true
    }

    /**
     * Sets up all click and change listeners for the UI elements.
     */
    private fun setUpListeners() {
        // Itemized completion tab click
        binding.itemizedComplete.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_SELECT_ITEMIZED_COMPLETE)

            refundOrPreauthType = RefundOrPreauthType.ITEMIZED
            // Clearing the text fires afterTextChanged, which recalculates the totals before
            // resetSelection runs.
            binding.customAmountEditText.text = null
            resetSelection()
        }

        // Custom completion tab click
        binding.customComplete.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_SELECT_CUSTOM_COMPLETE)

            refundOrPreauthType = RefundOrPreauthType.CUSTOM
            resetSelection()
        }

        // "Complete All" switch toggle
        binding.completeAllSwitch.setOnCheckedChangeListener { _, isChecked ->
            setCompleteAll(isChecked)
        }

        // Custom amount input field
        binding.customAmountEditText.addTextChangedListener(
            afterTextChanged = {
                // Hide clear button when empty
                binding.btnClearCustomAmount.isVisible = !it.isNullOrEmpty()
                updateTotals()
            }
        )

        // Clear custom amount button
        binding.btnClearCustomAmount.setOnClickListener {
            binding.customAmountEditText.text = null
        }

        // Submit button click
        binding.submitButton.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_COMPLETE)

            // For "complete all" mode, include all items with their quantities
            if (refundOrPreauthType == RefundOrPreauthType.ITEMIZED &&
                binding.completeAllSwitch.isChecked
            ) {
                // Complete-all sends every receipt item at its full receipt quantity. The lists
                // are cleared first so that each item is sent once.
                selectedItemIds.clear()
                selectedQuantities.clear()
                receipt?.receiptItems?.forEach {
                    selectedItemIds.add(it.id)
                    selectedQuantities.add(it.quantity)
                }
            }

            // Set transaction mode to sale before processing
            transactionState.setTransactionMode(TransactionMode.SALE)

            // Submit the preauth completion
            submitPreAuth(
                itemIds = selectedItemIds,
                quantities = selectedQuantities
            )
        }
    }

    /**
     * Sets the initial state of the submit controls and the preauth limit,
     * then applies the current completion mode.
     */
    private fun setUpViews() {
        // Submit stays disabled until updateTotals finds a positive total within the limit.
        binding.submitButton.isEnabled = false
        binding.submitTextView.isEnabled = false

        receipt?.receiptTotal?.let {
            binding.preauthLimitAmount.text = it.toString()
        }

        // This clears the selection, recalculates the totals and then builds the layout for the
        // current mode.
        resetSelection()
    }

    /**
     * Updates the UI totals based on current selection and custom amount.
     * Updates the model's calculation and shows appropriate UI states based on validation.
     */
    internal fun updateTotals() {
        // The delegate is read once into a local so that the whole update works on the same
        // binding.
        val binding = binding
        val customAmount = getCustomAmount()

        refundOrPreauthModel?.run {
            // Update model with custom amount and recalculate
            setCustomAdjustmentAmount(customAmount)
            calculateTotals()

            // Update total display
            val saleTotal = saleTotal
            binding.preauthAmountTextView.text = saleTotal.toString()

            // Handle exceeding sale limit
            when {
                // A total over the limit disables submit whatever its sign. Otherwise submit is
                // enabled only for a total above zero, so an empty selection keeps it off.
                saleTotal.isGreaterThan(saleLimit) -> {
                    binding.submitTextView.setText(R.string.exceeds_sale_limit)
                    binding.submitButton.isEnabled = false
                    binding.submitTextView.isEnabled = false
                }

                else -> {
                    binding.submitTextView.setText(R.string.submit)
                    binding.submitButton.isEnabled = saleTotal.isGreaterThanZero()
                    binding.submitTextView.isEnabled = saleTotal.isGreaterThanZero()
                }
            }
        }
    }

    /**
     * Observes the UI state and view effects from the ViewModel using coroutines.
     */
    private fun observeFlows() {
        // Observe UI state
        viewLifecycleOwner.lifecycleScope.launch {
            // State collection stops whenever the view drops below RESUMED and starts again on
            // resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(UiStateCollector(this@CompletePreAuthFragment))
            }
        }

        // Observe one-time UI effects
        viewLifecycleOwner.lifecycleScope.launch {
            // Effects are collected for the whole view lifetime, not only while resumed, so a
            // completed-transaction effect still navigates when it arrives while the fragment is
            // paused.
            viewModel.viewEffects.collect(ViewEffectCollector(this@CompletePreAuthFragment))
        }
    }

    /**
     * Set enabled state for entire view tree recursively
     *
     * @param view The view to enable/disable
     * @param enabled The enabled state to set
     */
    private fun setViewTreeEnabled(view: View?, enabled: Boolean) {
        // Children are handled before the view itself. A null view is ignored.
        if (view is ViewGroup) {
            for (it in 0 until view.childCount) {
                setViewTreeEnabled(view.getChildAt(it), enabled)
            }
        }
        view?.isEnabled = enabled
    }

    /**
     * Sets "complete all" mode on/off and updates UI accordingly.
     * In "complete all" mode, the individual item selection is disabled.
     *
     * @param completeAll true to enable "complete all" mode, false to disable
     */
    private fun setCompleteAll(completeAll: Boolean) {
        // The delegate is read once into a local so that every change in this method uses the same
        // binding.
        val binding = binding
        appendMappedUserAction(UserActions.ACTION_SELECT_COMPLETE_ALL)

        // Clear current selections
        selectedItemIds.clear()
        // The selection is cleared in both directions. Turning complete-all on replaces any
        // partial selection, and turning it off starts again from none.
        selectedQuantities.clear()

        // Update UI based on mode
        if (completeAll) {
            // Dim UI elements to indicate disabled state
            binding.customAmountRow.alpha = DIMMED_ALPHA
            binding.preauthItemsContainer.alpha = DIMMED_ALPHA
        } else {
            // Restore UI elements to enabled state
            binding.customAmountRow.alpha = ENABLED_ALPHA
            binding.preauthItemsContainer.alpha = ENABLED_ALPHA

            // Reset quantity displays
            resetItemQuantityLabels()

            // Clear model if exists
            refundOrPreauthModel?.removeAllItems()
        }

        // Update checkbox state
        binding.completeAllSwitch.isChecked = completeAll

        // Dimming alone does not block input, so both trees are also disabled while complete-all
        // is on.
        setViewTreeEnabled(binding.customAmountRow, !completeAll)
        setViewTreeEnabled(binding.preauthItemsContainer, !completeAll)

        // Mirror state in model
        refundOrPreauthModel?.setRefundOrCompleteAll(completeAll)
        updateTotals()
    }

    /**
     * Resets the selection state and UI based on current mode.
     * Called when switching between modes or on initial setup.
     */
    private fun resetSelection() {
        // Clear selections
        selectedItemIds.clear()
        selectedQuantities.clear()
        refundOrPreauthModel?.removeAllItems()
        updateTotals()

        // Set UI based on current mode
        if (refundOrPreauthType == RefundOrPreauthType.ITEMIZED) {
            showItemizedMode()
        } else {
            showCustomAmountMode()
        }
    }

    /**
     * Switches the UI to itemized mode.
     * Shows item list and hides custom amount entry field.
     */
    private fun showItemizedMode() {
        // Show itemized related views
        binding.lblPreAuthCustomNotIncludeCDTaxTip.visibility = View.GONE
        binding.preauthItemsContainer.visibility = View.VISIBLE
        binding.customAmountRow.visibility = View.GONE
        binding.completeAllSwitch.visibility = View.VISIBLE

        // Update tab button styling to highlight itemized mode
        binding.itemizedComplete.setBackgroundColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.dark_gray
            )
        )
        binding.itemizedComplete.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.white
            )
        )
        binding.customComplete.background = null
        binding.customComplete.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.dark_gray
            )
        )

        // Populate the item list
        populateItemRows()
    }

    /**
     * Sets up toolbar title, icons, and behavior.
     */
    private fun setUpToolbar() {
        binding.toolbar.apply {
            setTitle(R.string.complete_preauth)
            visibility = View.VISIBLE

            // Set appropriate navigation icon based on device type
            if (this@CompletePreAuthFragment.isTablet()) {
                // Use X for tablets
                setNavigationIcon(R.drawable.close_darkblue)
            } else {
                // Use back arrow for phones
                setNavigationIcon(R.drawable.back_darkblue)
            }

            setNavigationOnClickListener {
                // Hide keyboard if visible
                it.hideSoftKeyboard(2)
                finishOrDismiss()
            }
        }
    }

    /**
     * After view initialisation this onViewCreated method is called to initialise all the view and listeners and updating the UI
     * @param view
     * @param savedInstanceState
     */
    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Extract arguments from the bundle
        arguments?.let {
            // A null or missing type argument makes this property null, and null is not ITEMIZED,
            // so resetSelection then shows the custom amount layout rather than the itemized one.
            refundOrPreauthType =
                BundleCompat.getParcelable(it, ARG_PREAUTH_TYPE, RefundOrPreauthType::class.java)
            transactionId = it.getLong(ARG_TRANSACTION_ID)
            // The transaction is looked up here, before RefundOrPreauthModel is built from it
            // below. Building the model first would hand it a null transaction.
            receipt =
                BundleCompat.getParcelable(it, ARG_RECEIPT, Receipt::class.java).also { r ->
                    preAuthTransaction = r?.getTransactionById(transactionId)
                }
        }

        // Initialize model with the transaction
        refundOrPreauthModel = RefundOrPreauthModel(
            preAuthTransaction
        )

        // Initialize services
        setTransactionServicePost()

        // Set up UI components
        setUpToolbar()
        // setUpViews runs before setUpListeners, so the first resetSelection (which unchecks the
        // switch and fills the rows) fires no switch or text listeners. Reversing the order would
        // run setCompleteAll and log a user action on startup.
        setUpViews()
        setUpListeners()

        // Begin observing state changes
        observeFlows()
    }

    /**
     * Inflates and initializes the fragment's view hierarchy.
     * Also configures tablet-specific window properties.
     *
     * @param inflater The LayoutInflater object to inflate the view
     * @param container The parent view that the fragment's UI should be attached to
     * @param savedInstanceState If non-null, this fragment is being reconstructed
     *                          from a previous saved state
     * @return The View for the fragment's UI
     */
    @Override
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment using ViewBinding
        val inflatedBinding = FragmentCompletePreauthBinding.inflate(inflater, container, false)

        // Configure window specifications for tablet
        setTabletWindowSpecs()

        // Only the root view is returned. The binding property binds to it later through
        // FragmentCompletePreauthBinding::bind.
        return inflatedBinding.root
    }
}
