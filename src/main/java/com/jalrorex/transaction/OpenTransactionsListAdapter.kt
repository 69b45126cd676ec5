/*
 * Shows a list of open card transactions, each row with a tip field the user can edit, backed by
 * the list held in openTransactionViewModel.openTransactionData. addOpenTransactions appends
 * transactions not already present, flagging any that match an earlier voided entry, and the
 * adapter reads count and rows straight from the view model. While the user types, each row's
 * TipTextWatcher reformats the input as US currency, stores the parsed Money in that row's
 * OpenTransactionData.tip, and calls notifyModifiedTransactionCountChanged to report the view
 * model's modified count. Rows whose tip cannot be edited are recorded in disabledPositions so the
 * keyboard's "next" action skips them. transactionsWithNewTips later copies the entered tips into
 * their TransactionInfo objects.
 */
package com.jalrorex.transaction

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.util.toMoneyString
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.AdjustTipsRowBinding
import com.jalrorex.presentation.util.hideSoftKeyboard
import java.text.NumberFormat
import java.util.Locale

/**
 * softInputOnFocus is passed to every row's EditText.showSoftInputOnFocus, and hideTips is
 * inverted into the showTips flag used by bind.
 */
class OpenTransactionsListAdapter(
    private val softInputOnFocus: Boolean,
    private val hideTips: Boolean,
    private val openTransactionViewModel: OpenTransactionViewModel
) : RecyclerView.Adapter<OpenTransactionsListAdapter.OpenTransactionViewHolder>() {

    /**
     * Notified only when the modified count is above zero, so a drop back to zero is never
     * reported.
     */
    fun interface ModifiedTransactionCountObserver {
        fun onModifiedTransactionCountChanged(count: Int)
    }

    var modifiedTransactionCountObserver: ModifiedTransactionCountObserver? = null

    // Positions whose tip field is disabled; skipped when moving focus to the next row
    private val disabledPositions = mutableListOf<Int>()
    /**
     * Set between attach and detach so a row can look up the next row's holder when moving focus;
     * null otherwise.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Treats every typed digit as cents, with the digits shifting left as more are typed: typing
     * 1, 2, 5 gives "$0.01", then "$0.012" → "0012" → "$0.12", then "$0.125" → "125" → "$1.25".
     * The callback receives the formatted string.
     */
    class TipTextWatcher(val callback : (String) -> Unit) : TextWatcher{
        // Guards against re-entry while the text is replaced below
        private var updating = false
        /**
         * Strips everything except digits, including the "$", commas and the decimal point added
         * by earlier formatting.
         */
        private val nonDigitRegex = """[^\d]""".toRegex()
        /**
         * US currency format gives a dollar sign and two decimals, with comma grouping, e.g.
         * "$1,234.56".
         */
        private val currencyFormat = NumberFormat.getCurrencyInstance(Locale.US)

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        /**
         * Clearing and reinserting the text fires afterTextChanged again while the outer call is
         * still running; the updating flag makes that nested call do nothing. Empty input, or
         * input with no digits, becomes 0.0 and shows "$0.00".
         */
        override fun afterTextChanged(s: Editable?) {
            if (s != null && !updating) {
                val original = s.toString()
                val digitsOnly = original.replace(nonDigitRegex, "")
                val doubleValue = if (digitsOnly.isNotEmpty()) digitsOnly.toDouble() else 0.0
                val formatted = currencyFormat.format(doubleValue / 100)

                updating = true
                s.clear()
                s.insert(0, formatted)
                callback(formatted)
                updating = false
            }
        }
    }

    /**
     * tip stays null until the user types in that row, and a non-null tip is what marks the row
     * for transactionsWithNewTips.
     */
    data class OpenTransactionData(
        val transactionInfo: TransactionInfo,
        var tip: Money? = null)

    /**
     * Inner, so it can read the adapter's disabledPositions, itemCount and recyclerView.
     * onTipAdjusted is the adapter's notifyModifiedTransactionCountChanged.
     */
    inner class OpenTransactionViewHolder(
        val binding: AdjustTipsRowBinding,
        private val onTipAdjusted : () -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Kept so unbind can detach this watcher. Otherwise a recycled EditText would gather
         * watchers that write tips into rows it no longer shows.
         */
        private var textWatcher: TextWatcher? = null

        private fun applyEnteredTip(
            etTipAmount: EditText,
            data: OpenTransactionData,
            formattedTip: String
        ) {
            val money = Money(formattedTip)
            // The watcher replaced the whole text, so the cursor is moved to the end and the next
            // digit goes after the formatted value.
            etTipAmount.setSelection(etTipAmount.text.length)
            etTipAmount.setTextColor(ContextCompat.getColor(etTipAmount.context, R.color.black))
            data.tip = money
            onTipAdjusted()
        }



        /**
         * Rebuilds every piece of row state because recycled holders keep whatever the previous
         * row set.
         */
        fun bind(
            openTransaction: OpenTransactionData,
            showTips: Boolean,
            showSoftInputOnFocus: Boolean,
            position: Int
        ) {
            val etTipAmount = binding.etTipAmount
            binding.tipTV.visibility = if (showTips) View.VISIBLE else View.GONE
            etTipAmount.visibility = if (showTips) View.VISIBLE else View.GONE

            etTipAmount.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            // With false, focus alone does not raise the keyboard, although the focus listener
            // below still asks for it explicitly.
            etTipAmount.showSoftInputOnFocus = showSoftInputOnFocus

            etTipAmount.setSelection(etTipAmount.text.length)

            val transactionInfo = openTransaction.transactionInfo

            var idTypeStr = StringBuilder()

            // Checks whether the invoice text contains "void" or the row was flagged by
            // markRelatedToVoided.
            if (transactionInfo.invoiceNumber.contains("void") || transactionInfo.isRelatedToVoidedTrans) {
                etTipAmount.isFocusable = false
                etTipAmount.isEnabled = false
            } else {
                etTipAmount.isFocusable = true
                etTipAmount.isEnabled = true
            }

            // The details read "#<invoice>, <network> <lastFour>". The invoice prefix appears only
            // when both invoice number and network name are present, and for EBT "ccs" in the
            // invoice is replaced with "ebt".
            if (transactionInfo.invoiceNumber.isNotEmpty() && !transactionInfo.saleNetwork?.name.isNullOrEmpty()) {
                if (transactionInfo.saleNetwork?.name == "EBT") {
                    idTypeStr.append(String.format("#%s, ", transactionInfo.invoiceNumber.replace("ccs", "ebt")))
                } else {
                    idTypeStr.append(String.format("#%s, ", transactionInfo.invoiceNumber))
                }
            }

            // Appends the network's string form, or nothing when there is no network.
            idTypeStr.append(transactionInfo.saleNetwork ?: "")

            if (transactionInfo.lastFour.isNotEmpty()) {
                idTypeStr.append(String.format(" %s", transactionInfo.lastFour))
            }

            binding.detailsTV.text = idTypeStr

            // Total is the sale amount, treated as zero when null, plus any tip already recorded
            // on the transaction.
            val totalAmt = Money.add(transactionInfo.saleAmount ?: Money.ZERO, transactionInfo.tipAmount)

            // Voids and card or debit refunds are displayed as negative amounts.
            binding.totalTV.text = when (transactionInfo.saleType) {
                TransactionType.VOID,
                TransactionType.CC_REFUND,
                TransactionType.DEBIT_REFUND ->
                    totalAmt.toBigDecimal().negate().toMoneyString()

                else -> totalAmt.toString()
            }

            // A tip can be entered only when tips are allowed, none has been recorded, the network
            // is neither EBT nor debit, the sale is not a refund or void, and it is not tied to a
            // voided transaction.
            if (transactionInfo.tipAllowed &&
                transactionInfo.tipAmount.isEqualToZero &&
                transactionInfo.saleNetwork != CreditCardNetwork.EBT &&
                transactionInfo.saleNetwork != CreditCardNetwork.DEBIT &&
                transactionInfo.saleType != TransactionType.CC_REFUND &&
                transactionInfo.saleType != TransactionType.VOID &&
                !transactionInfo.isRelatedToVoidedTrans
            ) {
                // Restores the user's entered tip when a row is rebound, and shows an empty field
                // if none was entered.
                openTransaction.tip?.let {
                    etTipAmount.setText(it.toDollarString())
                } ?: etTipAmount.setText(null)

                // Re-enable interactions
                etTipAmount.isEnabled = true
                etTipAmount.background = ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.border_grey_round_corners
                )
            } else {
                // Disable input controls
                disabledPositions.add(position)
                etTipAmount.setText(transactionInfo.tipAmount.toString())
                etTipAmount.isEnabled = false
                etTipAmount.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                etTipAmount.setBackgroundColor(
                    ContextCompat.getColor(itemView.context, R.color.disabled_button_color)
                )
            }

            // Added after setText, so the text set during binding is not reformatted and does not
            // count as an entered tip.
            textWatcher = TipTextWatcher { tip -> applyEnteredTip(etTipAmount, openTransaction, tip) }.also {
                etTipAmount.addTextChangedListener(it)
            }

            // On "next", focus moves to the next editable row. If there is none, or that row has
            // no laid-out holder, the keyboard is hidden and focus cleared. Returning true
            // consumes every editor action, not only "next".
            etTipAmount.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    val nextPosition = nextEnabledPosition(position)
                    if (nextPosition == RecyclerView.NO_POSITION) {
                        etTipAmount.hideSoftKeyboard()
                        etTipAmount.clearFocus()
                    } else {
                        val nextHolder = recyclerView?.findViewHolderForAdapterPosition(nextPosition) as? OpenTransactionViewHolder
                        nextHolder?.binding?.etTipAmount?.requestFocus() ?: run {
                            etTipAmount.hideSoftKeyboard()
                            etTipAmount.clearFocus()
                        }
                    }
                }
                true
            }

            val imm = etTipAmount.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            etTipAmount.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Posted so the keyboard request runs after the focus change has finished.
                    etTipAmount.post { imm.showSoftInput(etTipAmount, InputMethodManager.SHOW_IMPLICIT) }
                }
            }
        }

        /**
         * Scans forward from the row after start. With start 2, itemCount 5 and row 3 disabled, it
         * returns 4; with rows 3 and 4 disabled, it returns NO_POSITION.
         */
        private fun nextEnabledPosition(start: Int): Int {
            var position = start + 1
            while (position < itemCount) {
                if (!disabledPositions.contains(position)) return position
                position++
            }
            return RecyclerView.NO_POSITION
        }

        fun unbind() {
            textWatcher?.let {
                binding.etTipAmount.removeTextChangedListener(it)
                textWatcher = null
            }
        }
    }

    val openTransactionsList: List<TransactionInfo>
        get() = openTransactionViewModel.openTransactionData.map { it.transactionInfo }

    /**
     * Each read writes every entered tip into its TransactionInfo.tipAmount, then returns only the
     * transactions that have an entered tip.
     */
    val transactionsWithNewTips: List<TransactionInfo>
        get() = openTransactionViewModel.openTransactionData.filter {
            it.tip != null
        }.onEach {
            it.transactionInfo.tipAmount = it.tip!!
        }.map {
            it.transactionInfo
        }

    /**
     * With clear, the count is taken before clearing so the removal notice covers every old row.
     * Incoming transactions equal to one already held are skipped.
     */
    public fun addOpenTransactions(transactions: List<TransactionInfo>, clear: Boolean = false) {
        if (clear) {
            val transactionCount = openTransactionViewModel.transactionCount()
            openTransactionViewModel.clearTransactions()
            notifyItemRangeRemoved(0, transactionCount)
        }

        transactions.filter {
            !openTransactionViewModel.openTransactionData.any { t -> t.transactionInfo == it }
        }.forEach { t ->
            markRelatedToVoided(t)
            openTransactionViewModel.addTransaction(OpenTransactionData(t))
            // The count is read after the add, so the new item's index is one less.
            notifyItemInserted(openTransactionViewModel.transactionCount() - 1)
        }
    }

    /**
     * Flags the transaction when an existing entry has the same invoice number, network and last
     * four digits and is itself a void.
     */
    private fun markRelatedToVoided(transactionInfo: TransactionInfo) {
        if (openTransactionViewModel.transactionCount() != 0) {
            openTransactionViewModel.openTransactionData.forEach { t ->
                if (transactionInfo.invoiceNumber == t.transactionInfo.invoiceNumber &&
                    transactionInfo.saleNetwork == t.transactionInfo.saleNetwork &&
                    transactionInfo.lastFour == t.transactionInfo.lastFour &&
                    t.transactionInfo.isVoidTransaction
                ) {
                    transactionInfo.isRelatedToVoidedTrans = true
                }
            }
        }
    }

    internal fun notifyModifiedTransactionCountChanged() {
        val modifiedTransactionCount = openTransactionViewModel.modifiedCount()
        if (modifiedTransactionCount > 0) modifiedTransactionCountObserver?.onModifiedTransactionCountChanged(modifiedTransactionCount)
    }

    override fun getItemCount() = openTransactionViewModel.transactionCount()

    override fun onBindViewHolder(holder: OpenTransactionViewHolder, position: Int) {
        holder.bind(openTransactionViewModel.openTransactionData[position], !hideTips, softInputOnFocus, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OpenTransactionViewHolder {
        val binding = AdjustTipsRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Each holder gets the adapter's notify function as its tip-changed callback.
        return OpenTransactionViewHolder(binding, ::notifyModifiedTransactionCountChanged)
    }

    override fun onViewRecycled(holder: OpenTransactionViewHolder) {
        // Detaches the row's tip watcher before the view is reused for another position.
        holder.unbind()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }
}
