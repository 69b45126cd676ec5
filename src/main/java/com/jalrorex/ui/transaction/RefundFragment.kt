/*
 * Runs the refund screen for one transaction of a receipt: the user picks an itemized or custom
 * refund, sets refund and restock quantities per item, and sends the refund. Lazy properties read
 * the receipt, transaction id, last-transaction flag and refund type from the arguments and wrap
 * the transaction in a RefundOrPreauthModel, which every handler reads and updates. onViewCreated
 * loads the item rows off the main thread, then builds the views, attaches listeners and starts
 * watching card reads. The refund button runs its limit and archived-item checks, then either
 * starts an EBT card and PIN read or calls startRefund. startRefund sends gift cards to
 * GiftCardRepository and everything else to ProcessRefundUseCase; the response handlers show the
 * outcome, and navigateAfterRefund puts restocked quantities back into local inventory and closes
 * the screen.
 */
package com.jalrorex.ui.transaction

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.BundleCompat
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentRefundBinding
import ban.card.payanywhere.databinding.RefundRestockItemListRowBinding
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.Validator
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.RefundRequest
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.UICoreDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.QuantityInputDialog
import com.jalrorex.data.giftcard.toTransactionResponseCode
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.common.toItemQuantity
import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.RefundOrPreauthType
import com.jalrorex.events.TransactionChangeEvent
import com.jalrorex.models.RefundItemData
import com.jalrorex.models.RefundOrPreauthModel
import com.jalrorex.paengine.databinding.CartItemOptionRowBinding
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogFragment
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.usecase.transaction.ProcessRefundUseCase
import com.jalrorex.presentation.usecase.transaction.ProcessRefundParams
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.loadSaleItemImage
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.ebt.CardResults
import com.jalrorex.reader.ebt.EbtCardReader
import com.jalrorex.reader.ebt.EbtReaderUtil
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.ui.transaction.details.TransactionDetailsActivity
import extensions.finishedOrFinishing
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

/**
 * Shown as a dialog on tablets and as a full screen otherwise, which several methods branch on
 * through deviceUtil.isTablet(). It must be created through newInstance, because the lazy argument
 * readers throw when the bundle or receipt is missing.
 */
class RefundFragment : BaseDialogFragment() {

    /**
     * Read on first use. readTransactionIdArg throws IllegalStateException when the fragment has
     * no arguments.
     */
    private val transactionId: Long by lazy { readTransactionIdArg() }
    internal val receipt: Receipt by lazy { readReceiptArg() }
    /**
     * Finds the transaction being refunded inside the receipt and throws when the id is not there.
     * model is built from it, so the first access of model can throw too.
     */
    private val receiptTransaction: ReceiptTransaction by lazy {
        receipt.getTransactionById(transactionId)
            ?: throw java.lang.IllegalStateException("Transaction for transactionId[$transactionId] cannot be found")
    }

    /**
     * Holds the refund type, the per-item refund amounts, tip, tax and sale totals and limits. Row
     * buttons, text watchers and the refund request all read and write this single instance.
     */
    val model: RefundOrPreauthModel by lazy { RefundOrPreauthModel(receiptTransaction) }

    /**
     * Only read through isLastTransaction. It decides whether closing the screen reports a result
     * or posts a change event.
     */
    private val lastTransaction: Boolean by lazy { readIsLastTransaction() }
    /**
     * Set to true after a Duplicate or unrecognized response. dismissOrFinish and handleBackKey
     * then post TransactionChangeEvent so other screens reload the transaction.
     */
    var transactionToRefundWasUpdatedSomewhereElse: Boolean = false
    /**
     * Stays null until loadTransaction finishes in onViewCreated. populateItemRows returns early
     * while it is null.
     */
    private var refundItems: List<RefundItemData>? = null
    /**
     * restockItemIds and restockQuantities are parallel lists: the quantity at index i belongs to
     * the item id at index i. Only updateRestockEntry adds or removes pairs, and every clear
     * empties both lists, so they stay aligned.
     */
    private val restockItemIds = ArrayList<Long>()
    private val restockQuantities = ArrayList<ItemQuantity>()
    /**
     * Shared by all rows. Each restock button first reloads it from its own row's text, so a value
     * left over from another row is never used.
     */
    private var restockCount = ItemQuantity.ZERO
    /**
     * Non-null only between taskStart and taskComplete.
     */
    private var progressDialog: ProgressDialog? = null

    internal val processRefundUseCase: ProcessRefundUseCase by inject()
    /**
     * Created on first use through getCardReader. onResume already calls stopReader, so the reader
     * exists as soon as the screen resumes.
     */
    private val ebtCardReader: EbtCardReader by lazy {
        createCardReader(this)
    }
    private val giftCardRepository: GiftCardRepository by inject()
    internal val inventoryApi: InventoryApi by inject()
    private val dispatchers: CoroutineDispatchers by inject()

    internal val binding by viewBinding(FragmentRefundBinding::bind)

    /**
     * Lets callers forward reader events. Calling it creates the EBT reader if it does not exist
     * yet.
     */
    fun getReaderListener(): IReaderListener = getCardReader().readerListener

    private fun getCardReader(): EbtCardReader {
        return ebtCardReader
    }

    /**
     * Adds one row per item modifier into optionsRow, showing the modifier name in grey with the
     * value hidden. Rows are appended, so the function expects a freshly inflated row binding.
     */
    private fun bindItemOptions(binding: RefundRestockItemListRowBinding, item: ReceiptItem) {
        val itemModifiers = item.itemModifiers
        if (itemModifiers.isEmpty()) {
            binding.optionsRow.visibility = View.GONE
        } else {
            binding.optionsRow.visibility = View.VISIBLE
            for (modifier in itemModifiers) {
                val optionBinding =
                    CartItemOptionRowBinding.inflate(layoutInflater, binding.optionsRow, false)
                optionBinding.optionName.text = modifier.name
                optionBinding.optionName.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.gps_options_grey,
                        null
                    )
                )
                optionBinding.optionValue.visibility = View.GONE
                binding.optionsRow.addView(optionBinding.root)
            }
        }

        binding.discountValue.visibility = View.GONE
        binding.optionsRow.visibility =
            if (BigDecimal.ZERO == item.discountValue) View.GONE else View.VISIBLE
    }

    /**
     * When the inventory item has an image, loads it and hides the text badge. Otherwise it shows
     * a badge drawn from the item name. The badge removes spaces and uppercases the first
     * character, so "iced tea" becomes "Icedtea".
     */
    private fun bindItemImage(binding: RefundRestockItemListRowBinding, item: InventoryItem?) {
        if (item?.image != null) {
            binding.itemImage.loadSaleItemImage(mGeneralApi.isTestDrive, item.imagePath)
            binding.itemNameAbbrev.visibility = View.GONE
        } else {
            // An oval tinted with the category colour, or gray when there is no category, is drawn
            // only when an inventory item exists. Express items keep whatever image the layout has
            // and use the express_item string as their name.
            if (item != null) {
                val itemViewImage = binding.itemImage
                val drawable =
                    ContextCompat.getDrawable(binding.root.context, R.drawable.oval_button)?.mutate()
                        ?.also {
                            DrawableCompat.setTint(
                                it, item.category?.color
                                    ?: Color.GRAY
                            )
                        }
                itemViewImage.setImageDrawable(drawable)
            }
            val itemNameAbbrevTextView = binding.itemNameAbbrev
            val name: String = item?.name ?: getString(R.string.express_item)
            itemNameAbbrevTextView.text =
                name.replace(" ", "").replaceFirstChar { it.uppercase() }
            itemNameAbbrevTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Wires the refund and restock plus/minus buttons and the tap-to-edit quantity fields for one
     * row. Every handler reads the current quantity back from the row's TextView text, so that
     * text is the only per-row store of the chosen quantity.
     */
    private fun bindItemControls(binding: RefundRestockItemListRowBinding, data: RefundItemData) {
        val receiptItem = data.receiptItem
        bindRefundQuantityClick(binding, data)
        bindRestockQuantityClick(binding, data)
        binding.decreaseRefundQuantity.setOnClickListener {
            val count = binding.refundQuantity.text.toString().toItemQuantity()
            if (count >= ItemQuantity.ZERO) {
                if (model.refundOrPreauthType == RefundOrPreauthType.ITEMIZED) {
                    // Lowers the quantity by one but never below zero: 2 becomes 1, and 0 stays 0.
                    val newCount = (count - ItemQuantity.ONE).takeIf { it >= ItemQuantity.ZERO }
                        ?: ItemQuantity.ZERO
                    binding.refundQuantity.text = "$newCount"
                    // The model recomputes this item's refund amount for the new quantity and
                    // returns the line amounts. The boolean compares the receipt's cdVersion with
                    // 4, the same value as TRANSACTION_CD_VERSION.
                    val amounts = model.updateItemRefund(
                        receiptItem,
                        receipt.cdVersion == 4,
                        receipt.isTransactionFromMobileApp,
                        newCount
                    )

                    val totalText = amounts.total.toString()
                    binding.itemPrice.text = totalText
                    // The refund quantity also becomes the restock quantity for this item.
                    // Reaching zero removes the item from the restock lists. updateRefundAmounts
                    // then refreshes the totals and the button state.
                    updateRestockEntry(receiptItem.id, newCount)
                    updateRefundAmounts()
                }
            } else {
                binding.itemPrice.setText(R.string.zero_dollar)
            }
        }
        binding.increaseRefundQuantity.setOnClickListener {
            val count = binding.refundQuantity.text.toString().toItemQuantity()
            // Capped at the item's remaining stock. With 3 remaining and "3" shown, the tap does
            // nothing. The text changes for every refund type, but only ITEMIZED pushes the new
            // quantity into the model.
            if (count < receiptItem.remainingStock) {
                val newCount = count + ItemQuantity.ONE
                binding.refundQuantity.text = "$newCount"
                if (model.refundOrPreauthType == RefundOrPreauthType.ITEMIZED) {
                    val amounts = model.updateItemRefund(
                        receiptItem,
                        receipt.cdVersion == 4,
                        receipt.isTransactionFromMobileApp,
                        newCount
                    )

                    binding.itemPrice.text = amounts.total.toString()
                    updateRestockEntry(receiptItem.id, newCount)
                    updateRefundAmounts()
                }
            }
            // Turns the Refund All switch on once every row shows its full quantity. The switch's
            // listener runs only when its checked state actually changes.
            updateRefundAllSwitch()
        }
        binding.decreaseRestockQuantity.setOnClickListener {
            // Loads the shared counter from this row first, then lowers both the displayed restock
            // quantity and the stored restock entry by one.
            restockCount = binding.restockQuantity.text.toString().toItemQuantity()
            if (restockCount > ItemQuantity.ZERO) {
                restockCount -= ItemQuantity.ONE
                binding.restockQuantity.text = "$restockCount"
                decrementRestock(receiptItem, data.prices)
            }
            updateRefundAllSwitch()
        }
        binding.increaseRestockQuantity.setOnClickListener {
            restockCount = binding.restockQuantity.text.toString().toItemQuantity()
            // Restocking is allowed up to the remaining stock only for trackable, stock-enabled,
            // non-express items. Any other item gets a maximum of zero, which blocks the increase.
            val max =
                if (receiptItem.trackable && data.prices?.stockEnabled == true && !receiptItem.expressItem) {
                    receiptItem.remainingStock
                } else ItemQuantity.ZERO

            if (restockCount < max) {
                restockCount += ItemQuantity.ONE
                binding.restockQuantity.text = "$restockCount"
                // Unlike decrease, this records the new quantity only when the row is a stock item
                // or an archived item with no prices.
                updateRestockIfNeeded(
                    receiptItem,
                    restockCount,
                    data.prices,
                    data.isStockItem
                )
            }
        }
    }

    /**
     * Rebuilds the item list from scratch, one row per loaded RefundItemData, in list order.
     * onRefundAllChanged and updateRefundAllSwitch walk the container's children by position, so
     * they depend on this order.
     */
    private fun populateItemRows() {
        val items = refundItems ?: return
        val viewBinding = binding
        viewBinding.refundItemsContainer.removeAllViews()
        // The activity's content root is passed as the inflation parent only so the row's layout
        // params resolve. attachToRoot is false, and the row is added to refundItemsContainer at
        // the end of the loop.
        val root = requireActivity().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup

        items.forEach { data ->
            val receiptItem: ReceiptItem = data.receiptItem
            val binding = RefundRestockItemListRowBinding.inflate(layoutInflater, root, false)
            // Shows the purchased quantity with decimals only when the inventory item uses
            // fractional quantities.
            binding.quantity.text =
                receiptItem.quantity.toDisplayString(data.inventoryItem?.usesFractionalQuantity == true)
            binding.itemName.text = receiptItem.name

            binding.itemPrice.visibility = View.VISIBLE
            binding.itemPrice.setText(R.string.zero_dollar)

            // The taxable label appears for any item with a nonzero tax rate.
            if (BigDecimal.ZERO != receiptItem.taxRate) {
                binding.taxableLabel.visibility = View.VISIBLE
            } else {
                binding.taxableLabel.visibility = View.GONE
            }
            bindItemOptions(binding, receiptItem)
            bindItemImage(binding, data.inventoryItem)

            // ITEMIZED rows start at a zero refund amount and let the user pick quantities. Every
            // other type shows the unit price and the receipt's full tax, and keeps only the
            // restock controls usable.
            when (model.refundOrPreauthType) {
                RefundOrPreauthType.ITEMIZED -> {
                    viewBinding.refundTaxValue.setText(R.string.zero_dollar)
                    binding.amountHeader.setText(R.string.refund_amount)

                    // A row is active when stock remains to be refunded. Test drive mode enables
                    // every row. Restock controls are dimmed for untracked items even when the row
                    // is active.
                    if (receiptItem.remainingStock.compareTo(ItemQuantity.ZERO) > 0 || mGeneralApi.isTestDrive) {
                        binding.root.isEnabled = true
                        binding.root.alpha = VIEW_ALPHA_ENABLED
                        if (receiptItem.trackable) {
                            binding.restockControllers.isEnabled = true
                            binding.restockControllers.alpha = VIEW_ALPHA_ENABLED
                        } else {
                            binding.restockControllers.isEnabled = false
                            binding.restockControllers.alpha = VIEW_ALPHA_DISABLED
                        }
                        bindItemControls(binding, data)
                    } else {
                        // Fully refunded rows are dimmed, and bindItemControls is skipped, so
                        // their buttons get no handlers.
                        binding.root.isEnabled = false
                        binding.root.alpha = VIEW_ALPHA_DISABLED
                        binding.restockControllers.isEnabled = false
                        binding.restockControllers.alpha = VIEW_ALPHA_DISABLED
                    }
                }
                else -> {
                    // For non-itemized refunds the quantity controls are only dimmed and disabled.
                    // The amount is the whole transaction, so the tax shows the receipt total, or
                    // zero when the receipt has none.
                    binding.refundControllers.alpha = VIEW_ALPHA_DISABLED
                    binding.refundControllers.isEnabled = false
                    viewBinding.refundTaxValue.text = receipt.taxTotal?.toString()
                        ?: Money.ZERO.toString()

                    binding.amountHeader.setText(R.string.unit_price)
                    binding.itemPrice.text = receiptItem.unitPrice.toString()

                    // Restocking is offered only for a trackable item with loaded prices, stock
                    // tracking on, not an express item, and stock still remaining. Otherwise the
                    // whole row is dimmed and gets no handlers.
                    var applyRestockControllers = false
                    if (receiptItem.trackable) {
                        val prices = data.prices
                        if (prices != null) {
                            applyRestockControllers =
                                prices.stockEnabled &&
                                        !receiptItem.expressItem &&
                                        receiptItem.remainingStock.compareTo(ItemQuantity.ZERO) > 0
                        }
                    }
                    if (applyRestockControllers) {
                        binding.root.isEnabled = true
                        binding.root.alpha = VIEW_ALPHA_ENABLED
                        bindItemControls(binding, data)
                    } else {
                        binding.root.isEnabled = false
                        binding.root.alpha = VIEW_ALPHA_DISABLED
                    }
                }
            }
            viewBinding.refundItemsContainer.addView(binding.root)
        }
    }

    /**
     * Attached on tablets only. It always returns false, so the dialog's normal back handling
     * still dismisses it after this code posts the change event or closes a last-transaction
     * screen.
     */
    private fun handleBackKey(
        dialog: DialogInterface?,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (transactionToRefundWasUpdatedSomewhereElse) {
                EventBus.getDefault().post(
                    TransactionChangeEvent(true)
                )
            } else if (isLastTransaction) {
                dismissOrFinish()
            }
        }
        return false
    }

    /**
     * Clearing the custom amount runs its TextWatcher, which recomputes the amounts before
     * updateViewForRefundType resets the view.
     */
    private fun selectItemizedRefund(view: View) {
        appendMappedUserAction(UserActions.ACTION_SELECT_ITEMIZED_REFUND)
        model.refundOrPreauthType = RefundOrPreauthType.ITEMIZED
        binding.customAmountEditText.setText(null)
        updateViewForRefundType()
    }

    /**
     * Clears the itemized tip entry before switching the screen to a custom amount.
     */
    private fun selectCustomRefund(view: View) {
        appendMappedUserAction(UserActions.ACTION_SELECT_CUSTOM_REFUND)
        model.refundOrPreauthType = RefundOrPreauthType.CUSTOM
        binding.refundTipEditText.setText(null)
        updateViewForRefundType()
    }

    /**
     * Also runs when code changes the switch (updateRefundAllSwitch, or the CUSTOM branch of
     * updateViewForRefundType). The restock lists are emptied either way; with the switch on,
     * onRefundClicked fills them again from the remaining stock.
     */
    private fun onRefundAllChanged(buttonView: CompoundButton, isChecked: Boolean) {
        appendMappedUserAction(UserActions.ACTION_SELECT_REFUND_ALL)
        restockItemIds.clear()
        restockQuantities.clear()
        if (isChecked) {
            // For card transactions, the remaining tip becomes the tip to refund, or zero when
            // none remains. It is shown in the tip field, which is then locked.
            if (receiptTransaction is ReceiptCreditCardTransaction) {
                model.tipAmount =
                    (receiptTransaction as ReceiptCreditCardTransaction).remainingTipAmount
                        ?: Money.ZERO
                binding.refundTipEditText.setText(model.tipAmount.toString())
            }
            // The model sets the refund to the full allowed amount. The tip limit matches the tip
            // just chosen, and the labels show the limit and the receipt tax.
            model.setTotalToSaleLimit()
            model.tipLimitAmount = model.tipAmount
            binding.refundAmountTextView.text = model.saleLimit.toString()
            binding.refundTaxValue.text = (receipt.taxTotal?.toString() ?: "")

            binding.refundTipRow.alpha = VIEW_ALPHA_DISABLED
            binding.refundTipEditText.isEnabled = false
            binding.customAmountRow.alpha = VIEW_ALPHA_DISABLED
            binding.refundItemsContainer.alpha = VIEW_ALPHA_DISABLED
            updateRefundButtonState()
        } else {
            // Unchecking resets the tip and tax to zero and re-enables editing.
            model.tipAmount = Money(0L)
            binding.refundTipEditText.isEnabled = true
            binding.refundTipEditText.setText(R.string.zero_dollar)
            binding.refundTaxValue.setText(R.string.zero_dollar)

            binding.refundTipRow.alpha = VIEW_ALPHA_ENABLED
            binding.customAmountRow.alpha = VIEW_ALPHA_ENABLED
            binding.refundItemsContainer.alpha = VIEW_ALPHA_ENABLED
            // Resets each row to zero refund and zero restock by index. This assumes container
            // child i shows receipt item i; elementAt throws if the container has fewer rows than
            // the receipt has items.
            receipt.receiptItems.forEachIndexed { index, _ ->
                val curItem = receipt.receiptItems[index]
                val rowBinding =
                    RefundRestockItemListRowBinding.bind(binding.refundItemsContainer.children.elementAt(
                        index
                    ))
                val amounts =
                    model.updateItemRefund(
                        curItem,
                        receipt.cdVersion == 4,
                        receipt.isTransactionFromMobileApp,
                        ItemQuantity.ZERO
                    )
                rowBinding.restockQuantity.text = "0"
                rowBinding.refundQuantity.text = "0"
                rowBinding.itemPrice.text = amounts.total.toString()
            }
            updateRefundAmounts()
        }
        // Disables or re-enables every nested view of the custom row and the item rows, not only
        // their containers.
        setViewTreeEnabled(binding.customAmountRow, !isChecked)
        setViewTreeEnabled(binding.refundItemsContainer, !isChecked)
        // Tells the model whether the whole transaction is being refunded, after the views and
        // per-item amounts have been updated.
        model.setRefundOrCompleteAll(isChecked)
    }

    /**
     * Runs, in order: the cashier limit check, the itemized restock and split-tender checks, the
     * archived-item prompt, the over-amount error, then an EBT card read or a direct refund.
     */
    private fun onRefundClicked(view: View) {
        appendMappedUserAction(UserActions.ACTION_REFUND)
        // The service answers with a list: a Boolean "denied" flag, then a message. For [true,
        // "Limit reached"] that message is shown. A list shorter than two, or no service, counts
        // as allowed.
        val (denied, message) = fragmentService?.shouldDisplayRefundVoidLimitExceed(
            model.saleTotal,
            receiptTransaction,
            true
        )?.let { if (it.size >= 2) (it[0] as? Boolean == true) to (it[1] as? String ?: "") else false to "" }
            ?: (false to "")

        if (denied) {
            if (message.isNotEmpty()) {
                showAlertDialog(
                    getString(R.string.permission_denied),
                    message
                )
            } else {
                showAlertDialog(
                    R.string.permission_denied,
                    R.string.cashier_refund_limit_exceed,
                    null
                )
            }
            return
        }
        with(binding) {
            var exceeds = false
            var overallAmount = Money()
            // These checks apply to itemized refunds only. With Refund All on, every stock-tracked
            // item, or archived item with no prices, is restocked at its full remaining stock
            // before the refund is sent.
            if (model.refundOrPreauthType == RefundOrPreauthType.ITEMIZED)
                when {
                    refundAllSwitch.isChecked -> {
                        refundItems?.forEach { data ->
                            val item = data.receiptItem
                            val prices = data.prices
                            if ((item.trackable && prices?.stockEnabled == true) || prices == null && !item.active && !item.expressItem) {
                                updateRestockEntry(item.id, item.remainingStock)
                            }
                        }
                    }
                    // In a split-tender receipt, the amount without the tip must fit this tender.
                    // A 30.00 refund with a 5.00 tip gives 25.00, which exceeds a card
                    // authorization of 20.00. Other transaction types are never flagged.
                    receipt.isSplitTender && model.saleTotal != Money.ZERO -> {
                        overallAmount = Money.subtract(model.saleTotal, model.tipAmount)
                        when (receiptTransaction) {
                            is ReceiptCreditCardTransaction -> {
                                if (overallAmount.isGreaterThan((receiptTransaction as ReceiptCreditCardTransaction).authorizedAmount)) {
                                    exceeds = true
                                }
                            }
                            is ReceiptCashTransaction -> {
                                if (overallAmount.isGreaterThan((receiptTransaction as ReceiptCashTransaction).dueAmount)) {
                                    exceeds = true
                                }
                            }
                        }
                    }
                }
            // Restocking an inactive item needs confirmation first. The exceeds check and the card
            // read then run in onArchivedItemsConfirmed once the user accepts.
            val hasArchivedItem =
                receipt.receiptItems.filter { !it.active }
                    .any { item ->
                        item.id in restockItemIds
                    }
            if (hasArchivedItem) {
                showAlertDialog(
                    R.string.app_name,
                    R.string.refund_void_archived_items_note,
                    { _, _ -> onArchivedItemsConfirmed(exceeds, overallAmount) })
                return
            }
            if (exceeds) {
                showAlertDialog(
                    getString(R.string.unable_to_refund),
                    getString(R.string.exceeds_subtotal, overallAmount.toString()),
                    null
                )
                return
            }

            // The EBT path is chosen from the receipt's first credit card transaction, which need
            // not be the transaction being refunded. It returns early, because startRefund is then
            // called from the PIN result.
            val creditCardTransaction = receipt.creditCardTransactions
            if (creditCardTransaction.isNotEmpty()) {
                val ccTrans = creditCardTransaction.firstOrNull()
                if (ccTrans is ReceiptCCSaleAndPreAuthTransactionBase && ccTrans.isEBTFlagOrNetworkOrSaleType) {
                    startEbtCardRead()
                    return
                }
            }
            // No card data is sent, restocking is requested, and duplicate checks stay on.
            startRefund(null, true, false)
        }
    }

    /**
     * Repeats the exceeds check and the EBT-or-direct choice after the user confirms the
     * archived-item note, using the values computed in onRefundClicked.
     */
    private fun onArchivedItemsConfirmed(
        exceeds: Boolean,
        overallAmount: Money
    ) {
        if (exceeds) {
            showAlertDialog(
                getString(R.string.unable_to_refund),
                getString(
                    R.string.exceeds_subtotal,
                    overallAmount.toString()
                ),
                null
            )
            return
        }
        val ccTrans = receipt.creditCardTransactions.firstOrNull()
        if (ccTrans is ReceiptCCSaleAndPreAuthTransactionBase && ccTrans.isEBTFlagOrNetworkOrSaleType) {
            startEbtCardRead()
            return
        }
        startRefund(null, true, false)
    }

    /**
     * Hides the keyboard before closing, so it does not stay open over the previous screen.
     */
    private fun onCloseClicked(view: View) {
        hideSoftKeyboard(view, InputMethodManager.HIDE_NOT_ALWAYS)
        dismissOrFinish()
    }

    /**
     * Depth-first: children are changed before the view itself, recursively through every nested
     * ViewGroup.
     */
    private fun setViewTreeEnabled(view: View, enabled: Boolean) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setViewTreeEnabled(view.getChildAt(i), enabled)
            }
        }
        view.isEnabled = enabled
    }

    /**
     * Tapping the refund quantity opens a numeric dialog. Decimal input is allowed only for
     * fractional-quantity items, and the entered value is capped at the remaining stock: entering
     * 5 with 2 remaining gives 2.
     */
    private fun bindRefundQuantityClick(binding: RefundRestockItemListRowBinding, data: RefundItemData) {
        val receiptItem = data.receiptItem
        with(binding.refundQuantity) {
            isClickable = true
            isFocusable = true
            setOnClickListener {
                val current = text.toString().toItemQuantity()
                val maxQuantity = receiptItem.remainingStock
                QuantityInputDialog(
                    requireContext(),
                    data.inventoryItem?.usesFractionalQuantity == true,
                    current.toBigDecimal()
                ) { newValue ->
                    val clamped = newValue.toItemQuantity().min(maxQuantity)
                    binding.refundQuantity.text = "$clamped"
                    // As with the plus/minus buttons, only ITEMIZED refunds push the quantity into
                    // the model and copy it to the restock entry.
                    if (model.refundOrPreauthType == RefundOrPreauthType.ITEMIZED) {
                        val amounts = model.updateItemRefund(
                            receiptItem,
                            receipt.cdVersion == 4,
                            receipt.isTransactionFromMobileApp,
                            clamped
                        )
                        binding.itemPrice.text = amounts.total.toString()
                        updateRestockEntry(receiptItem.id, clamped)
                        updateRefundAmounts()
                    }
                    updateRefundAllSwitch()
                }.show()
            }
        }
    }

    /**
     * Compares the receipt's total purchased quantity with the sum of all row refund quantities
     * and checks the switch only when they are equal. For example, items bought 2 and 1 with rows
     * showing 2 and 1 turn it on.
     */
    private fun updateRefundAllSwitch() {
        val totalQuantity = receipt.receiptItems
            .fold(BigDecimal.valueOf(0L)) { acc, item -> acc + item.quantity.toBigDecimal() }
        val currentQuantity =
            binding.refundItemsContainer.children.map { RefundRestockItemListRowBinding.bind(it) }
                .fold(BigDecimal.valueOf(0L)) { acc, binding ->
                    acc + BigDecimal(binding.refundQuantity.text.toString())
                }
        binding.refundAllSwitch.isChecked = currentQuantity == totalQuantity
    }

    /**
     * Tapping the restock quantity opens the same dialog, capped by the same rule as the plus
     * button, so non-stock items always clamp to 0.
     */
    private fun bindRestockQuantityClick(binding: RefundRestockItemListRowBinding, data: RefundItemData) {
        val receiptItem = data.receiptItem
        with(binding.restockQuantity) {
            isClickable = true
            isFocusable = true
            setOnClickListener {
                val current = text.toString().toItemQuantity()
                val maxQuantity =
                    if (receiptItem.trackable && data.prices?.stockEnabled == true && !receiptItem.expressItem) {
                        receiptItem.remainingStock
                    } else {
                        ItemQuantity.ZERO
                    }

                QuantityInputDialog(
                    requireContext(),
                    data.inventoryItem?.usesFractionalQuantity == true,
                    current.toBigDecimal()
                ) { newValue ->
                    val clamped = newValue.toItemQuantity().min(maxQuantity)
                    binding.restockQuantity.text = "$clamped"
                    // Records the typed quantity directly, without the isStockItem check used by
                    // the plus button, and keeps the shared counter in step.
                    updateRestockEntry(receiptItem.id, clamped)
                    restockCount = clamped
                }.show()
            }
        }
    }

    /**
     * Inserts, updates or removes the restock pair for an item. With ids [7] and quantities [2],
     * (7, 0) empties both lists, (7, 3) changes the quantity to 3, and (9, 1) appends a new pair.
     */
    private fun updateRestockEntry(itemId: Long, quantity: ItemQuantity) {
        val index = restockItemIds.indexOf(itemId)
        if (quantity > ItemQuantity.ZERO) {
            if (index == -1) {
                restockItemIds.add(itemId)
                restockQuantities.add(quantity)
            } else {
                restockQuantities[index] = quantity
            }
        } else if (index != -1) {
            // Removes at the same index in both lists so the pairs stay aligned.
            restockQuantities.removeAt(index)
            restockItemIds.removeAt(index)
        }
    }

    private fun updateRestockIfNeeded(
        receiptItem: ReceiptItem,
        quantity: ItemQuantity,
        prices: DbPrices?,
        isStockItem: Boolean
    ) {
        // Restock entries are kept for stock items, and also for archived items whose prices are
        // gone.
        if (isStockItem || prices == null && !receiptItem.active) {
            updateRestockEntry(receiptItem.id, quantity)
        }
    }

    /**
     * Lowers the stored restock quantity by one, under the same eligibility rule used when the
     * refund is sent. An entry that reaches zero is removed by updateRestockEntry.
     */
    private fun decrementRestock(receiptItem: ReceiptItem, prices: DbPrices?) {
        if ((receiptItem.trackable && prices?.stockEnabled == true) || prices == null && !receiptItem.active) {
            val id = receiptItem.id
            val index = restockItemIds.indexOf(id)
            // The row shows a positive restock count but no stored entry exists, so the mismatch
            // is logged and nothing is changed.
            if (index == -1) {
                NABLog.e(
                    IllegalStateException("Unable to find item ID in restock item ID list"),
                    true
                )
                return
            }
            updateRestockEntry(receiptItem.id, restockQuantities[index] - ItemQuantity.ONE)
        }
    }

    /**
     * Builds the EBT reader from the shared reader factory, with a scope helper bound to this
     * fragment.
     */
    private fun createCardReader(fragment: RefundFragment): EbtCardReader {
        return EbtCardReader(
            UniversalReaderFactory.getInstance(),
            EbtReaderUtil.lifecycleScopeHelper(fragment)
        )
    }

    /**
     * Shows the EBT pay overlay and turns on PIN as a cardholder verification method. A service
     * fee message takes precedence over the cash discount note; with neither setting on, there is
     * no subtitle.
     */
    private fun showEbtPayView() {
        NABLog.d("showEbtPayView")
        val serviceFee = mSettingsApi.serviceFeeEnabledPerCheckout
        val cashDiscount = mSettingsApi.cashDiscountTransactionEnabled
        var subTitle: Int? = null
        if (serviceFee) {
            subTitle = R.string.ebt_cd_message
        } else if (cashDiscount) {
            subTitle = R.string.cd_debit_not_applicable
        }
        val config = OverlayDialogConfig.Builder(OverlayDialogType.EBT_PAY)
            .subtitleRes(subTitle)
            .build(resources)
        mReaderFactory.setPinCVMSupported(true)
        overlayDialogManager.showOverlayDialog(
            config,
            object : SimpleOverlayDialogActionListener() {
                // The overlay's first action cancels the debit read.
                override fun onAction1Clicked() {
                    exitPinDebitMode()
                }
            })
    }

    /**
     * Exit debit mode
     */
    private fun exitPinDebitMode() {
        NABLog.d("exitPinDebitMode")
        overlayDialogManager.dismissOverlayDialog()
        mReaderFactory.setPinCVMSupported(false)

        // Closes the overlay, turns PIN verification back off, then stops the second-screen reader
        // in single payment view mode and the main reader otherwise.
        if (isSinglePaymentViewMode)
            mReaderFactory.stopSecondScreenReader()
        else mReaderFactory.stopReader()
    }

    /**
     * The overlay is shown first, then the reader gets the refund total as a plain decimal string
     * before the card is requested. Results arrive through observeCardReads.
     */
    private fun startEbtCardRead() {
        showEbtPayView()
        getCardReader().transactionAmount = model.saleTotal.toPlainString()
        getCardReader().requestCard()
    }


    /**
     * Resets every refund choice (restock lists and model items) before recomputing amounts, then
     * restyles the toggle buttons and rebuilds the rows. Runs at setup and whenever the type
     * changes.
     */
    private fun updateViewForRefundType() {
        with(binding) {
            restockItemIds.clear()
            restockQuantities.clear()
            model.removeAllItems()
            updateRefundAmounts()
            when (model.refundOrPreauthType) {
                RefundOrPreauthType.ITEMIZED -> {
                    // Itemized card refunds with tip remaining show an editable tip field,
                    // labelled with the remaining tip limit, which also becomes the model's tip
                    // limit.
                    if (receiptTransaction is ReceiptCreditCardTransaction) {
                        val ccTransaction = receiptTransaction as ReceiptCreditCardTransaction
                        if (ccTransaction.remainingTipAmount?.isGreaterThanZero == true) {
                            customRefundTipTextView.visibility = View.GONE
                            refundTipEditText.visibility = View.VISIBLE
                            tipLimitLabel.text =
                                getString(R.string.tip_limit, ccTransaction.remainingTipAmount.toString())
                            model.tipLimitAmount = ccTransaction.remainingTipAmount
                        }
                    }
                    customAmountRow.visibility = View.GONE
                    refundAllRow.visibility = View.VISIBLE
                    refundSubtotalRow.visibility = View.VISIBLE
                    itemizedRefund.setBackgroundColor(
                        ContextCompat.getColor(
                            itemizedRefund.context,
                            R.color.gray
                        )
                    )
                    itemizedRefund.setTextColor(
                        ContextCompat.getColor(itemizedRefund.context, R.color.white)
                    )
                    customRefund.setBackgroundColor(
                        ContextCompat.getColor(
                            customRefund.context,
                            R.color.white
                        )
                    )
                    customRefund.setTextColor(
                        ContextCompat.getColor(customRefund.context, R.color.dark_gray)
                    )
                }
                RefundOrPreauthType.CUSTOM -> {
                    // Unchecking the switch may run onRefundAllChanged(false), which resets the
                    // existing rows. populateItemRows rebuilds them afterwards anyway.
                    refundAllSwitch.isChecked = false
                    customAmountRow.visibility = View.VISIBLE
                    refundAllRow.visibility = View.GONE
                    refundSubtotalRow.visibility = View.GONE

                    // In custom mode the remaining tip is shown read-only instead of being
                    // editable.
                    val preAuthTransaction = receiptTransaction as? ReceiptCreditCardTransaction
                    if (preAuthTransaction?.remainingTipAmount?.isGreaterThanZero == true) {
                        customRefundTipTextView.visibility = View.VISIBLE
                        refundTipEditText.visibility = View.GONE
                        customRefundTipTextView.text = preAuthTransaction.remainingTipAmount.toString()
                        tipLimitLabel.setText(R.string.tip)
                    }
                    val context = binding.root.context
                    itemizedRefund.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                    itemizedRefund.setTextColor(
                        ContextCompat.getColor(context, R.color.dark_gray)
                    )
                    customRefund.setBackgroundColor(ContextCompat.getColor(context, R.color.gray))
                    customRefund.setTextColor(
                        ContextCompat.getColor(context, R.color.white)
                    )
                }
            }
            // Rows are rebuilt last, so they reflect the refund type that was just set.
            populateItemRows()
        }
    }

    private fun readTransactionIdArg(): Long {
        // A missing bundle throws. A bundle without the key yields Bundle's default of 0.
        val arguments = arguments ?: throw java.lang.IllegalStateException("Transaction Id required")
        return arguments.getLong(ARG_TRANSACTION_ID)
    }

    private fun readReceiptArg(): Receipt {
        // Reads the receipt as a Parcelable through BundleCompat for all API levels, and throws
        // when it is absent.
        val receipt: Receipt? = arguments?.let { BundleCompat.getParcelable(it, ARG_RECEIPT, Receipt::class.java) }
        return receipt ?: throw java.lang.IllegalStateException("Receipt cannot be null")
    }

    private fun readIsLastTransaction(): Boolean {
        // Missing arguments or a missing key both count as false.
        return arguments?.getBoolean(ARG_IS_LAST_TRANSACTION) == true
    }

    /**
     * Recomputes the custom amount, tax and displayed total from the text fields, then refreshes
     * the limit label and the refund button. Called after every quantity or text change.
     */
    fun updateRefundAmounts() {
        val binding = binding

        val amount: Money = if (binding.customAmountEditText.text.toString().isEmpty()) {
            Money()
        } else {
            var tempTip = Money(binding.customAmountEditText.text.toString())
            if (binding.refundTipEditText.text.toString().isNotEmpty()) {
                val eneteredTip = Money(binding.refundTipEditText.text.toString())
                if (eneteredTip.isGreaterThanZero) {
                    tempTip = eneteredTip
                }
            }
            tempTip
        }
        // An empty custom field hands the model a zero amount.
        model.setCustomAdjustmentAmount(amount)
        binding.refundTaxValue.text = model.taxTotal.toString()
        // A custom refund never displays more than the limit. With a limit of 40.00 and 55.00
        // entered, the label shows 40.00. Itemized refunds display the model's sale total.
        binding.refundAmountTextView.text = if (model.refundOrPreauthType == RefundOrPreauthType.CUSTOM) {
            if (amount.isGreaterThan(model.saleLimit)) {
                model.saleLimit.toString()
            } else {
                amount.toString()
            }
        } else {
            model.saleTotal.toString()
        }
        updateRefundButtonState()
    }

    /**
     * A total over the limit replaces the limit label with a warning and disables the button.
     * Otherwise the button is enabled only for a total above zero, so a 0.00 refund cannot be
     * sent.
     */
    private fun updateRefundButtonState() {
        binding.apply {
            val exceed = model.saleTotal.isGreaterThan(model.saleLimit)
            if (exceed) {
                refundLabelTextView.setText(R.string.exceeds_refund_limit)
                refundButton.isEnabled = false
            } else {
                showRefundLimit(model.saleLimit.toString())
                refundButton.isEnabled = model.saleTotal.isGreaterThanZero
            }
        }
    }

    /**
     * Maps the gift card result code into the common response codes and shows the matching
     * outcome. A null result matches none of the named codes and reaches the else branch.
     */
    private fun handleGiftCardResult(
        transactionResponse: GiftCardRefundResult?,
        transaction: ReceiptTransaction
    ) {
        val activity = activity ?: return
        // Results that arrive after the fragment is finishing are dropped.
        if (finishedOrFinishing()) return
        when (transactionResponse?.responseCode?.toTransactionResponseCode()) {
            // A code can only match here when the result is non-null. REFUND shows the refunded
            // overlay, and VOID shows an alert first. Both show the remaining card balance.
            TransactionResponse.ResponseCode.Approved -> if (transactionResponse!!.refundType == GiftCardRefundResult.RefundType.REFUND) {
                // The customer-facing second screen is updated only when that service is present.
                if (mSecondScreenService != null) {
                    val total = model.saleTotal.toDollarString()
                    showSecondScreenApprovedView(
                        getString(R.string.refund_complete),
                        total,
                        getString(
                            R.string.gift_card_available_balance_format,
                            Money(transactionResponse.availableBalance).toDollarString()
                        ),
                        1
                    )
                }
                val config = OverlayDialogConfig.Builder(OverlayDialogType.REFUNDED)
                    .subtitle(
                        getString(
                            R.string.gift_card_available_balance_format,
                            Money(transactionResponse.availableBalance).toDollarString()
                        )
                    )
                    .action1TextRes(com.jalrorex.panywhere.presentation.R.string.continue_caps)
                    .build(resources)
                // Closing happens only when the user taps continue, which then restocks inventory
                // and dismisses.
                overlayDialogManager.showOverlayDialog(
                    config,
                    object : SimpleOverlayDialogActionListener() {
                        override fun onAction1Clicked() {
                            overlayDialogManager.dismissOverlayDialog()
                            navigateAfterRefund(
                                transactionResponse.id,
                                transaction.receipt,
                                transaction
                            )
                        }
                    })
            } else if (transactionResponse.refundType == GiftCardRefundResult.RefundType.VOID) {
                // The void alert cannot be cancelled. Its OK button leads to the voided overlay
                // and then the same navigation as a refund.
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.void_)
                builder.setMessage(R.string.processed_as_void)
                builder.setCancelable(false)
                builder.setNeutralButton(
                    R.string.ok
                ) { _, _ ->
                    if (mSecondScreenService != null) {
                        val total = model.saleTotal.toDollarString()
                        showSecondScreenApprovedView(
                            getString(R.string.void_complete),
                            total,
                            getString(
                                R.string.gift_card_available_balance_format,
                                Money(transactionResponse.availableBalance).toDollarString()
                            ),
                            1
                        )
                    }
                    val config = OverlayDialogConfig.Builder(OverlayDialogType.VOIDED)
                        .subtitle(
                            getString(
                                R.string.gift_card_available_balance_format,
                                Money(transactionResponse.availableBalance).toDollarString()
                            )
                        )
                        .action1TextRes(com.jalrorex.panywhere.presentation.R.string.continue_caps)
                        .build(resources)
                    overlayDialogManager.showOverlayDialog(
                        config,
                        object : SimpleOverlayDialogActionListener() {
                            override fun onAction1Clicked() {
                                overlayDialogManager.dismissOverlayDialog()
                                navigateAfterRefund(
                                    transactionResponse.id,
                                    transaction.receipt,
                                    transaction
                                )
                            }
                        })
                }
                builder.show()
            }
            TransactionResponse.ResponseCode.Declined -> {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.declined)
                builder.setMessage(getString(R.string.transaction_declined))
                builder.setNeutralButton(android.R.string.ok, null)
                builder.show()
            }
            TransactionResponse.ResponseCode.Duplicate -> {
                // The flag makes closing the screen post a change event, so other screens reload
                // the already refunded transaction.
                transactionToRefundWasUpdatedSomewhereElse = true
                showAlertDialog(R.string.duplicate, R.string.already_refunded)
            }
            // Referral and pick-up-card results open a prompt dialog built from the status
            // message.
            TransactionResponse.ResponseCode.Referral -> {
                val refError: UICoreDialogFragment =
                    BaseProcessTaskPromptsFragment.newInstance(
                        BaseProcessTaskPromptsFragment.DialogId.REFERRAL,
                        transactionResponse!!.statusMessage
                    )
                refError.show(
                    activity.supportFragmentManager,
                    "refError"
                )
            }
            TransactionResponse.ResponseCode.PickUpCard -> {
                val pkpError: UICoreDialogFragment =
                    BaseProcessTaskPromptsFragment.newInstance(
                        BaseProcessTaskPromptsFragment.DialogId.PICK_UP_CARD,
                        transactionResponse!!.statusMessage
                    )
                pkpError.show(
                    activity.supportFragmentManager,
                    "pkpError"
                )
            }
            else -> {
                transactionToRefundWasUpdatedSomewhereElse = true
                // A null result means the repository call failed. Its dialog offers a retry
                // prompt; any other unmatched code shows a general error.
                if (transactionResponse == null) {
                    showAlertDialog(R.string.error, R.string.error_try_again) { dialog, _ -> dialog.dismiss() }
                } else {
                    showAlertDialog(R.string.error, R.string.general_error)
                }
            }
        }
    }

    /**
     * Adds each restocked quantity back to the stored stock of its price record. It reads and
     * writes the inventory database, so callers run it off the main thread.
     */
    internal fun restoreInventoryStock(
        receiptItems: List<ReceiptItem>,
        itemIds: List<Long>,
        quantities: List<ItemQuantity>
    ) {
        // Each index pairs an id with its quantity. Ids that are not on the receipt are skipped.
        itemIds.forEachIndexed { index, id ->
            val item = receiptItems.firstOrNull { it.id == id }
            if (item != null) {
                val prices = inventoryApi.getDbPriceByPk(item.priceId)
                // Only trackable items whose price record exists and has stock tracking on are
                // changed. A stock of 5 with 2 restocked is saved as 7.
                if (item.trackable && prices != null && prices.stockEnabled) {
                    prices.stockQuantity += quantities[index]
                    inventoryApi.editInventoryPrices(prices)
                }
            }
        }
    }

    /**
     * Shows the outcome of a non-gift-card refund. A null response is replaced by one with code
     * Unknown, so it reaches the else branch.
     */
    private fun handleRefundResponse(transactionResponse: TransactionResponse?) {
        if (finishedOrFinishing()) {
            return
        }
        val activity = activity ?: return
        val transactionResponse =
            transactionResponse ?: TransactionResponse().apply { mResponseCode = TransactionResponse.ResponseCode.Unknown }
        when (transactionResponse.responseCode) {
            // A response with no code is ignored.
            null -> {}
            // A Refund cancellation type, or none at all, counts as a refund. Void gets its own
            // alert. Any other cancellation type matches neither branch, so nothing is shown.
            TransactionResponse.ResponseCode.Approved -> if (transactionResponse.mCancellationType == TransactionResponse.CancellationType.Refund || transactionResponse.mCancellationType == null) {
                if (mSecondScreenService != null) {
                    val total =
                        model.saleTotal.toDollarString()
                    showSecondScreenApprovedView(
                        getString(R.string.refund_complete),
                        total,
                        "",
                        1
                    )
                }
                val config = OverlayDialogConfig.Builder(OverlayDialogType.REFUNDED)
                    .build(resources)
                overlayDialogManager.showOverlayDialog(config)
                // Leaves the refunded overlay on screen for 1.5 seconds, then closes it and
                // navigates.
                Handler(Looper.getMainLooper()).postDelayed(
                    { onRefundDelayDone(transactionResponse) },
                    1500
                )
            } else if (transactionResponse.mCancellationType == TransactionResponse.CancellationType.Void) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.void_)
                builder.setMessage(R.string.processed_as_void)
                builder.setCancelable(false)
                builder.setNeutralButton(
                    R.string.ok
                ) { _, _ ->
                    if (mSecondScreenService != null) {
                        val total =
                            model.saleTotal.toDollarString()
                        showSecondScreenApprovedView(
                            getString(R.string.void_complete),
                            total,
                            "",
                            1
                        )
                    }
                    val config = OverlayDialogConfig.Builder(OverlayDialogType.VOIDED)
                        .build(resources)
                    overlayDialogManager.showOverlayDialog(config)
                    Handler(Looper.getMainLooper()).postDelayed(
                        { onRefundDelayDone(transactionResponse) },
                        1500
                    )
                }
                builder.show()
            }
            TransactionResponse.ResponseCode.Declined -> {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.declined)
                // The server's decline reason, if any, is appended to the standard declined text.
                if (!transactionResponse.errorMessage.isNullOrEmpty()) {
                    builder.setMessage(getString(R.string.transaction_declined) + transactionResponse.errorMessage)
                } else {
                    builder.setMessage(getString(R.string.transaction_declined))
                }
                builder.setNeutralButton(android.R.string.ok, null)
                builder.show()
            }
            TransactionResponse.ResponseCode.Duplicate -> {
                transactionToRefundWasUpdatedSomewhereElse = true
                showAlertDialog(R.string.duplicate, R.string.already_refunded)
            }
            TransactionResponse.ResponseCode.Referral -> {
                val refError: UICoreDialogFragment =
                    BaseProcessTaskPromptsFragment.newInstance(
                        BaseProcessTaskPromptsFragment.DialogId.REFERRAL,
                        transactionResponse
                    )
                refError.show(
                    activity.supportFragmentManager,
                    "refError"
                )
            }
            TransactionResponse.ResponseCode.PickUpCard -> {
                val pkpError: UICoreDialogFragment =
                    BaseProcessTaskPromptsFragment.newInstance(
                        BaseProcessTaskPromptsFragment.DialogId.PICK_UP_CARD,
                        transactionResponse
                    )
                pkpError.show(
                    activity.supportFragmentManager,
                    "pkpError"
                )
            }
            else -> {
                // Unknown and other codes mark the transaction as changed, so closing the screen
                // posts a refresh event.
                transactionToRefundWasUpdatedSomewhereElse = true
                showAlertDialog(R.string.general_error)
            }
        }
    }

    /**
     * Restores local stock on the IO dispatcher, then closes the screen on the main dispatcher.
     * Stock is restored only when both the receipt and the transaction are present. The lists read
     * are the ones still held by the fragment when the coroutine runs.
     */
    internal fun navigateAfterRefund(
        transactionId: Long,
        receipt: Receipt?,
        transaction: ReceiptTransaction?
    ) {
        // Without an activity there is nothing to close, so the stock restore is skipped as well.
        val activity = activity ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(dispatchers.io) {
                // Put the restocked quantities back into the local inventory
                if (receipt != null && transaction != null) {
                    restoreInventoryStock(receipt.receiptItems, restockItemIds, restockQuantities)
                }
            }
            withContext(dispatchers.main) {
                // Skips closing if the activity is already finishing.
                if (!activity.isFinishing) {
                    dismissOrFinish()
                }
            }
        }
    }

    private fun navigateAfterResponse(transactionResponse: TransactionResponse) {
        val transactionId = transactionResponse.transactionId
        // In test drive mode the receipt is rebuilt from the response's receipt data. Otherwise it
        // comes from the returned transaction, which may be null and then skips the stock restore.
        val receipt: Receipt? = if (mGeneralApi.isTestDrive) {
            Receipt(transactionResponse.receipt)
        } else {
            transactionResponse.transaction?.receipt
        }
        navigateAfterRefund(transactionId, receipt, transactionResponse.transaction)
    }

    /**
     * Inflates the layout. On tablets it also keeps the dialog open on outside touches and sets
     * its window to have no title bar, using the soft input modes shown.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentRefundBinding.inflate(inflater, container, false)
        if (deviceUtil.isTablet()) {
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.window?.apply {
                requestFeature(Window.FEATURE_NO_TITLE)
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
        }
        return binding.root
    }

    /**
     * Stops any card read left running. Card reads start only from the refund button, and onStop
     * stops them again when the screen leaves.
     */
    override fun onResume() {
        super.onResume()
        getCardReader().stopReader()
    }

    override fun onStop() {
        super.onStop()
        getCardReader().stopReader()
    }

    /**
     * The refund type from the arguments, when present, overrides the model's default before
     * anything is drawn.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.setSupportActionBar(binding.toolbar)
        arguments?.let { BundleCompat.getSerializable(it, ARG_REFUND_OR_PREAUTH_TYPE, RefundOrPreauthType::class.java) }
            ?.let { model.refundOrPreauthType = it }
        // A progress dialog covers the row loading on the IO dispatcher. Views are built before
        // listeners are attached, so the initial state settings do not fire the listeners.
        viewLifecycleOwner.lifecycleScope.launch {
            taskStart()
            refundItems = withContext(dispatchers.io) { loadTransaction() }
            taskComplete()
            setUpViews()
            setUpListeners()
            // Card results are observed last, after the views and handlers exist.
            observeCardReads()
        }
    }

    companion object {
        /**
         * Same value as the literal 4 compared with receipt.cdVersion throughout this class.
         */
        const val TRANSACTION_CD_VERSION = 4
        const val ARG_RECEIPT = "arg_receipt"
        const val ARG_TRANSACTION_ID = "arg_transaction_id"
        const val ARG_IS_LAST_TRANSACTION = "arg_is_last_transaction"
        const val ARG_REFUND_OR_PREAUTH_TYPE = "arg_refund_or_preauth_type"
        /**
         * Alpha for dimmed rows and controls; VIEW_ALPHA_ENABLED restores full opacity.
         */
        const val VIEW_ALPHA_DISABLED = 0.3F
        const val VIEW_ALPHA_ENABLED = 1.0F

        /**
         * Packs everything the lazy properties read into the argument bundle. The refund type is
         * stored as a Serializable and read back in onViewCreated.
         */
        @JvmStatic
        fun newInstance(
            receipt: Receipt,
            transactionId: Long,
            isLastTransaction: Boolean,
            refundOrPreauthType: RefundOrPreauthType
        ): RefundFragment {
            val fragment = RefundFragment()
            val args = Bundle()
            args.putParcelable(ARG_RECEIPT, receipt)
            args.putLong(ARG_TRANSACTION_ID, transactionId)
            args.putBoolean(ARG_IS_LAST_TRANSACTION, isLastTransaction)
            args.putSerializable(ARG_REFUND_OR_PREAUTH_TYPE, refundOrPreauthType)
            fragment.arguments = args
            return fragment
        }
    }

    private suspend fun loadTransaction(): List<RefundItemData> {
        // One row per receipt item, together with the stock prices of the item
        return RefundItemsLoader(this).load()
    }

    /**
     * Runs after the 1.5 second delay: closes the overlay, then restocks inventory and dismisses.
     */
    private fun onRefundDelayDone(transactionResponse: TransactionResponse) {
        overlayDialogManager.dismissOverlayDialog()
        navigateAfterResponse(transactionResponse)
    }

    private fun observeCardReads() {
        // The EBT flow runs through these results: CardRead stores the card and asks for a PIN for
        // the sale total, PinRequest shows the PIN overlay, PinEntered updates its masked digits,
        // and PinRead attaches the PIN data and starts the refund. Both error results close the
        // overlay and stop the reader.
        getCardReader().cardResultLiveData().observe(this) { cardResults ->
            NABLog.d("onCardRead $cardResults")
            when (cardResults) {
                is CardResults.CardRead -> {
                    overlayDialogManager.dismissOverlayDialog()
                    val creditCard = cardResults.result
                    // Stored on the fragment so the later PinRead result can add the PIN key and
                    // block to the same card.
                    this.creditCard = creditCard

                    getCardReader().requestPin(PinRequest(model.saleTotal, creditCard))
                }

                is CardResults.ErrorRead -> {
                    // Read errors are shown only when the host is a BaseReaderActivity.
                    overlayDialogManager.dismissOverlayDialog()
                    (activity as? BaseReaderActivity)?.showError(cardResults.resultCode)
                    getCardReader().stopReader()
                }

                is CardResults.PinRead -> {
                    // The PIN KSN and encrypted block are added to the stored card. The refund
                    // then starts with that card, restocking on and duplicate checks kept.
                    creditCard?.pinKey = cardResults.ksn
                    creditCard?.encryptedPinBlock = cardResults.epb
                    startRefund(creditCard, true, false)
                }

                is CardResults.PinError -> {
                    overlayDialogManager.dismissOverlayDialog()
                    getCardReader().stopReader()
                }

                is CardResults.PinEntered -> {
                    updatePinEntry(cardResults)
                }

                is CardResults.PinRequest -> {
                    // Non-smart terminals add a PIN instruction line. The empty tertiary title is
                    // later filled with asterisks by updatePinEntry.
                    val config = OverlayDialogConfig.Builder(OverlayDialogType.ENTER_PIN)
                        .subtitleRes(
                            if (!deviceUtil.isSmartTerminal) R.string.enter_pin_instruction else null
                        )
                        .tertiaryTitle("")
                        .build(resources)
                    overlayDialogManager.showOverlayDialog(config)
                }
            }
        }
    }

    /**
     * Must be called only with a PinEntered result, because of the unchecked cast. It writes the
     * masked PIN into the overlay that is currently shown.
     */
    private fun updatePinEntry(cardResults: CardResults) {
        overlayDialogManager.updateDialog { overlayDialog: OverlayDialogFragment ->
            overlayDialog.tertiaryTitle = (cardResults as CardResults.PinEntered).pinAsterisk
        }
    }

    /**
     * Set by CardRead and read by PinRead. It stays null for refunds that need no card.
     */
    private var creditCard: CreditCard? = null

    private val isLastTransaction: Boolean
        get() = lastTransaction

    /**
     * Called once the rows are loaded. It connects the back key (on tablets), the type toggle
     * buttons, the Refund All switch, both text fields and the refund button.
     */
    private fun setUpListeners() {
        with(binding) {
            if (deviceUtil.isTablet()) {
                dialog?.setOnKeyListener { dialog, keyCode, event ->
                    return@setOnKeyListener handleBackKey(dialog, keyCode, event)
                }
            }

            itemizedRefund.setOnClickListener { view ->
                selectItemizedRefund(view)
            }
            customRefund.setOnClickListener { view ->
                selectCustomRefund(view)
            }
            refundAllSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                onRefundAllChanged(buttonView, isChecked)
            }

            customAmountEditText.addTextChangedListener(object : TextWatcher {
                // formatPrice returns null when it has nothing to change. Calling setText here
                // re-enters this watcher, so reformatting stops only once formatPrice returns
                // null.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val validated = Formatter.formatPrice(s.toString())
                    validated?.let { customAmountEditText.setText(it) }
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    // An invalid price shows an inline error and skips the model update, but the
                    // totals are recomputed either way.
                    if (!Validator.validatePrice(customAmountEditText.text.toString())) {
                        customAmountEditText.error = getString(R.string.invalid_price)
                    } else {
                        model.updateRefundForCustomAmount()
                    }
                    updateRefundAmounts()
                }
            })
            refundTipEditText.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Parses the tip text into Money. A positive tip clears the field's error, and
                    // the parsed value becomes the model's tip limit before the totals are
                    // recomputed.
                    val tip = Money(s.toString())
                    if (tip.isGreaterThanZero) {
                        refundTipEditText.error = null
                    }
                    model.tipLimitAmount = tip
                    updateRefundAmounts()
                }
            })
            refundButton.setOnClickListener { view ->
                onRefundClicked(view)
            }
        }
    }

    /**
     * Sets up the toolbar, subtotal, limit and tip labels and the tax row, then applies the refund
     * type, which builds the item rows.
     */
    private fun setUpViews() {
        with(binding) {
            // Phones get a close icon and tablets a back icon. Both call onCloseClicked.
            if (!deviceUtil.isTablet()) {
                toolbar.setNavigationIcon(R.drawable.close_darkblue)
            } else {
                toolbar.setNavigationIcon(R.drawable.back_darkblue)
            }
            toolbar.setTitle(R.string.refund)
            toolbar.setNavigationOnClickListener { view ->
                onCloseClicked(view)
            }
            // Split-tender receipts get their subtotal from the tender amount in setUpRefundLabels
            // instead of from the receipt subtotal.
            val isSplitTender = receipt.isSplitTender
            if (!isSplitTender) {
                refundSubtotalRow.text =
                    getString(R.string.subtotal_s, receipt.subtotal.toString())
            }
            // The button stays off until updateRefundButtonState sees a positive total within the
            // limit.
            refundButton.isEnabled = false

            showRefundLimit(model.saleLimit.toString())

            setUpRefundLabels()

            // Set after setUpRefundLabels, so this overrides the tax row visibility chosen by
            // showPreviousRefunds. The row shows only for a positive receipt tax on a receipt that
            // is not split-tender.
            refundTaxRow.visibility =
                if (receipt.taxTotal?.isGreaterThanZero == true && !receipt.isSplitTender) View.VISIBLE else View.GONE

            updateViewForRefundType()
        }
    }

    /**
     * Sends the refund for the current model total. Gift card transactions use the gift card
     * repository. All others build a RefundRequest and run the use case on the IO dispatcher while
     * a progress dialog is shown.
     */
    private fun startRefund(
        creditCard: CreditCard?,
        restockItem: Boolean,
        ignoreDuplicateTransaction: Boolean
    ) {
        val receiptTransaction = receiptTransaction
        val ccTransaction = receiptTransaction as? ReceiptCreditCardTransaction
        if (ccTransaction?.isGiftCard == true) {
            refundGiftCard(restockItem)
            return
        }
        // The request's ACH flag is either true or null, never false.
        val isAch = if (receiptTransaction is AchTransaction) true else null
        // The restock lists are passed as they stand at this moment, with the card (if any),
        // notes, total and duplicate setting.
        val request =
            RefundRequest.Builder().creditCard(creditCard).transaction(receiptTransaction)
                .note(model.notes).refundTotal(model.saleTotal).restockItem(restockItem)
                .ignoreDuplicateTransaction(ignoreDuplicateTransaction)
                .restockItemIdList(restockItemIds).restockQuantityList(restockQuantities)
                .isAch(isAch).build()

        viewLifecycleOwner.lifecycleScope.launch(dispatchers.main) {
            taskStart()
            val responseData = withContext(dispatchers.io) { processRefundWithRequest(request) }
            // The response is handled while the progress dialog is still up; it is dismissed
            // afterwards.
            handleRefundResponse(responseData)
            taskComplete()
        }
    }

    private suspend fun processRefundWithRequest(request: RefundRequest): TransactionResponse? {
        return processRefundUseCase(ProcessRefundParams(request))
    }

    /**
     * Safe to call when no dialog is showing.
     */
    private fun taskComplete() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Not shown once the activity is finishing or gone. The dialog cannot be cancelled, so the
     * user waits for taskComplete.
     */
    private fun taskStart() {
        if (!finishedOrFinishing()) {
            activity?.let {
                progressDialog = ProgressDialog(it)
                progressDialog?.apply {
                    setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    setMessage(getString(R.string.please_wait))
                    setCancelable(false)
                    show()
                }
            }
        }
    }

    /**
     * Builds the gift card refund parameters with an item-id-to-quantity map when restocking is
     * requested. updateRestockEntry keeps each id once, so no map key is lost.
     */
    private fun refundGiftCard(restockItem: Boolean) {
        val idQuantityMap =
            if (restockItem) restockItemIds.zip(restockQuantities)
                .toMap() else null

        val refundParams = GiftCardRepository.GiftCardRefundParams(
            receiptTransaction.id.toLong(), model.saleTotal.toBigDecimal(), model.notes, idQuantityMap
        )
        viewLifecycleOwner.lifecycleScope.launch {
            taskStart()
            // A failed call is logged and becomes null, and the progress dialog is closed in every
            // case.
            val refundTransaction = try {
                giftCardRepository.processRefund(refundParams).getOrThrow()
            } catch (e: Exception) {
                NABLog.e(e)
                null
            } finally {
                taskComplete()
            }
            // Builds a local refund record for the result screens. A failed call gets id -1, and
            // its response code falls back to Unknown.
            val receiptRefundTransaction = ReceiptRefundTransaction()
            receiptRefundTransaction.setId(refundTransaction?.id ?: -1L)
            receiptRefundTransaction.date = Date()
            receiptRefundTransaction.refundAmount = model.saleTotal
            receiptRefundTransaction.customer = receiptTransaction.customer
            receiptRefundTransaction.setEmailList(receiptTransaction.emailList)
            receiptRefundTransaction.setComment(model.notes)
            val ccTransaction = receiptTransaction as? ReceiptCreditCardTransaction
            // Card transactions get the refund linked in both directions and take over the
            // parent's receipt.
            if (ccTransaction != null) {
                receiptRefundTransaction.setCreditCardParentTransaction(ccTransaction)
                ccTransaction.addRefundTransaction(receiptRefundTransaction)
                receiptRefundTransaction.receipt = ccTransaction.receipt
            }
            receiptRefundTransaction.setRestockItemIdList(restockItemIds)
            receiptRefundTransaction.setRestockQuantityList(restockQuantities)
            receiptRefundTransaction.transactionResponse =
                refundTransaction?.responseCode?.toTransactionResponseCode()
                    ?: TransactionResponse.ResponseCode.Unknown
            handleGiftCardResult(refundTransaction, receiptRefundTransaction)
        }
    }

    /**
     * When earlier refunds exist, shows their total and hides the tax row; otherwise hides the
     * previous-refund row and shows the tax row. setUpViews sets the tax row again afterwards.
     */
    private fun showPreviousRefunds(refundTransactions: List<ReceiptRefundTransaction>) {
        with(binding) {
            if (refundTransactions.isNotEmpty()) {
                prevRefundRow.visibility = View.VISIBLE
                refundTaxRow.visibility = View.GONE
                val previousRefundTotal: Money = Money(0L)
                refundTransactions.forEach { refundTransaction ->
                    previousRefundTotal.add(refundTransaction.refundAmount)
                }
                prevRefundRow.text = getString(R.string.prev_refund_amt_s, previousRefundTotal)
            } else {
                prevRefundRow.visibility = View.GONE
                refundTaxRow.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null or non-positive limit leaves the tip row untouched. A positive one shows the row and
     * becomes the model's tip limit.
     */
    private fun showTipLimit(tipLimit: Money?) {
        with(binding) {
            if (tipLimit != null && tipLimit.isGreaterThanZero) {
                refundTipRow.visibility = View.VISIBLE
                tipLimitLabel.text = getString(R.string.tip_limit, tipLimit.toString())
                model.tipLimitAmount = tipLimit
            }
        }
    }

    private fun showRefundLimit(refundLimit: String) {
        with(binding) {
            refundLabelTextView.text = getString(R.string.total_refund_limit, refundLimit)
        }
    }

    /**
     * Cash and card transactions show their own refundable amount and earlier refunds. Pre-auth
     * keeps the model limit shown by setUpViews. Other types show the receipt total as the limit.
     */
    private fun setUpRefundLabels() {
        when (val transaction = receiptTransaction) {
            is ReceiptCashTransaction -> {
                showRefundLimit(transaction.getRefundableAmount().toString())
                showPreviousRefunds(transaction.refundTransactions)
                // For split tender the subtotal label shows this tender's due amount instead of
                // the receipt subtotal.
                if (receipt.isSplitTender) {
                    binding.refundSubtotalRow.text =
                        getString(R.string.subtotal_s, transaction.dueAmount)
                }
            }
            is ReceiptCreditCardTransaction -> {
                showTipLimit(transaction.remainingTipAmount)
                showPreviousRefunds(transaction.refundTransactions)
                showRefundLimit(transaction.getRefundableAmount().toString())

                if (receipt.isSplitTender) {
                    binding.refundSubtotalRow.text =
                        getString(R.string.subtotal_s, transaction.authorizedAmount.toString())
                }
            }
            is ReceiptPreAuthTransaction -> {
                showTipLimit(transaction.remainingTipAmount)
                showPreviousRefunds(transaction.refundTransactions)
            }
            else -> {
                showRefundLimit(receipt.receiptTotal.toString())
            }
        }
    }

    /**
     * On phones: a last transaction sets RESULT_OK on the activity, otherwise a changed
     * transaction posts TransactionChangeEvent, and the screen then closes in either case.
     */
    fun dismissOrFinish() {
        if (!deviceUtil.isTablet()) {
            if (isLastTransaction) {
                activity?.setResult(Activity.RESULT_OK, null)
            } else if (transactionToRefundWasUpdatedSomewhereElse) {
                EventBus.getDefault().post(TransactionChangeEvent(true))
            }
            finishOrDismiss()
        } else if (isLastTransaction) {
            val targetFragment = targetFragment
            targetFragment?.onActivityResult(
                TransactionDetailsActivity.REFUND_REQUEST_CODE,
                Activity.RESULT_OK,
                null
            )
            finishOrDismiss()
        } else {
            // Other tablet cases close only when nothing changed. When the transaction changed,
            // the event is posted and the dialog stays open.
            if (transactionToRefundWasUpdatedSomewhereElse) {
                EventBus.getDefault().post(TransactionChangeEvent(true))
            } else {
                finishOrDismiss()
            }
        }
    }
}
