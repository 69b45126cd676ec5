/*
 * Lets the user edit per-price stock counts and two tracking flags for an item, then returns them
 * to the caller. newInstance puts the list and flags into arguments, onCreate passes them to
 * ManageStockViewModel, and ManageStockStateCollector draws each ui state into the switches and
 * the row adapter. Switch changes and row edits, including the add or subtract dialog, go back to
 * the view model. Back navigation calls viewModel.setBackPress. A BackPress effect reaches
 * ManageStockEffectCollector, which calls finishWithResult to publish the result and close the
 * fragment, which is a dialog on tablets.
 */
package com.jalrorex.ui.inventory

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.core.os.BundleCompat
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.AdjustStockDialogBinding
import ban.card.payanywhere.databinding.FragmentManageStockBinding

import com.jalrorex.api.model.PriceWithStock
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.common.toItemQuantity
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding

import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ManageStockFragment : BaseDialogFragment() {

    internal val viewModel by viewModel<ManageStockViewModel>()

    val binding by viewBinding(ManageStockBindingFactory)

    /**
     * Created in setUpViews. ManageStockStateCollector calls refresh on it, so it must be set
     * before uiState is collected.
     */
    lateinit var adapter: ManageStockAdapter

    /**
     * Holds the adjust dialog now on screen, so the quantity TextWatcher, which is built before
     * the dialog exists, can reach its positive button.
     */
    private var adjustStockDialog: AlertDialog? = null

    internal val commonDialogCreator by inject<CommonDialogCreator>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = requireArguments()

        // A missing list becomes an empty list, and missing flags read as false, the Bundle
        // default.
        val stockItemList =
            BundleCompat.getParcelableArrayList(args, STOCK_ITEM_LIST_ARGS, PriceWithStock::class.java)
                .orEmpty()
        val trackItemFlag = args.getBoolean(TRACK_ITEM_ARGS)
        val allowOutOfStockFlag = args.getBoolean(ALLOW_OUT_OF_STOCK_ARG)
        val isFractionalQuantity = args.getBoolean(IS_FRACTIONAL_QUANTITY_ARG)

        // The view model gets its starting values here, before any view exists.
        viewModel.initValues(stockItemList, trackItemFlag, allowOutOfStockFlag, isFractionalQuantity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentManageStockBinding.inflate(inflater, container, false).run {
            // On tablets the fragment shows as a dialog. The title feature is requested here,
            // before the content view is set, because Window needs that order.
            if (deviceUtil.isTablet()) {
                dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
                dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
            root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUpViews runs first because it creates the adapter that state collection uses.
        setUpViews()
        observeFlows()
    }

    private fun observeFlows() {
        // UI state is collected only while the lifecycle is at least STARTED. View effects follow
        // the view lifecycle, so their collection stops when the view is destroyed.
        lifecycleScope.launch {
            viewModel.uiState.flowWithLifecycle(lifecycle)
                .collect(ManageStockStateCollector(this@ManageStockFragment))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.viewEffects.collect(ManageStockEffectCollector(this@ManageStockFragment))
        }

        // Ties the dialog creator used for DialogViewEffect to the view lifecycle as an observer.
        viewLifecycleOwner.lifecycle.addObserver(commonDialogCreator)
    }

    /**
     * The toolbar's navigation button and, on tablets, the back key both route through here to the
     * view model.
     */
    fun setBackPress() {
        viewModel.setBackPress()
    }

    private fun setUpViews() {
        with(binding) {
            // Each switch change records the user action for the new state and then passes the new
            // value to the view model.
            trackItemSwitch.setOnCheckedChangeListener { _, isChecked ->
                setActionIdentifierByState(
                    isChecked,
                    UserActions.ACTION_ENABLE_TRACK_ITEM,
                    UserActions.ACTION_DISABLE_TRACK_ITEM
                )
                viewModel.updateTrackItem(isChecked)
            }

            allowOutOfStockSwitch.setOnCheckedChangeListener { _, isChecked ->
                setActionIdentifierByState(
                    isChecked,
                    UserActions.ACTION_ENABLE_OUT_OF_STOCK_SALES,
                    UserActions.ACTION_DISABLE_OUT_OF_STOCK_SALES
                )
                viewModel.updateAllowOutOfStock(isChecked)
            }

            toolbar.apply {
                setTitle(R.string.manage_stock)
                setNavigationIcon(R.drawable.back_white)
                setTitleTextColor(Color.WHITE)
                setNavigationOnClickListener { setBackPress() }
            }

            if (deviceUtil.isTablet()) {
                // Returning false leaves the key unconsumed, so the dialog's own back handling
                // still runs after setBackPress.
                dialog?.setOnKeyListener { _, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        setBackPress()
                    }
                    false
                }
            }
        }

        // The adapter gets the fractional flag and two callbacks. The first opens the adjust
        // dialog for a row's EditText with the action and whether it adds. The second calls
        // updateStockDetailsState.
        adapter = ManageStockAdapter(viewModel.isFractionalQuantity,
            { action, isPositive, editText ->
                showAdjustStockDialog(
                    action,
                    isPositive,
                    editText)
            }) { viewModel.updateStockDetailsState() }

        binding.stockRowList.adapter = adapter
    }

    /**
     * Opens a non-cancelable dialog that asks for a whole quantity to add to or subtract from the
     * stock in a row's EditText. It then writes the result back to that row and to its item.
     */
    private fun showAdjustStockDialog(
        action: UserActions,
        isAdd: Boolean,
        editText: EditText
    ) {
        appendMappedUserAction(action)
        val builder = AlertDialog.Builder(requireContext())
            .setCancelable(false)

        val positiveButton: Int
        val toStockMessage: Int
        val dialogTitle: Int

        // The resource in dialogTitle labels the positive button, while positiveButton and
        // toStockMessage fill the dialog's two text lines.
        if (isAdd) {
            positiveButton = R.string.add_to_total
            toStockMessage = R.string.add_tostock_message
            dialogTitle = R.string.add_text
        } else {
            positiveButton = R.string.subtract_from_total
            toStockMessage = R.string.subtract_fromstock_message
            dialogTitle = R.string.subtract_text
        }

        val binding = AdjustStockDialogBinding.inflate(layoutInflater)

        val dialogView = binding.root
        binding.firstTextLine.setText(positiveButton)
        binding.secondTextLine.setText(toStockMessage)
        // Keeps the positive button disabled while the quantity field is empty.
        binding.quantityEditText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                adjustStockDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = s.toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        builder.setView(dialogView)

        builder.setPositiveButton(
            dialogTitle) { _, _ ->

            val stock = binding.quantityEditText.text.toString().toInt()


            // An empty row field counts as zero. Otherwise its text is parsed as a BigDecimal, so
            // a fractional stock such as 2.5 is kept, and adding 3 gives 5.5.
            val stringStock = editText.text
            var currentStock: BigDecimal

            currentStock = if (stringStock.isNotEmpty()) {
                BigDecimal(stringStock.toString())
            } else {
                BigDecimal.ZERO
            }

            var newStock = currentStock

            // Example: with a stock of 5, adding 3 gives 8, subtracting 3 gives 2, and subtracting
            // 7 leaves 5 unchanged. A stock of 0 is never reduced.
            if (isAdd) {
                newStock = currentStock + stock.toBigDecimal()
            } else {
                // Subtraction is only applied when it keeps the stock from going below zero
                if (currentStock > BigDecimal.ZERO) {
                    if (stock.toBigDecimal() <= currentStock) {
                        newStock = currentStock - stock.toBigDecimal()
                    }
                }
            }
            // The result goes into the row's EditText and into the row's item, which the view
            // model holds too, and marks the stock details as changed.
            editText.setText(newStock.toPlainString())
            // this.binding is the fragment's binding, because the local binding belongs to the
            // dialog. getPositionForView finds the row that holds editText, so that row's item
            // gets the same value.
            adapter.getItem(this.binding.stockRowList.getPositionForView(editText)).stock = newStock.toItemQuantity()
            viewModel.updateStockDetailsState()
        }
        // Cancel has a null listener, so the dialog just closes and nothing changes.
        builder.setNeutralButton(
            R.string.cancel,
            null)

        val dialog = builder.create()

        // The dialog is stored before show so the TextWatcher can find it. The button is only
        // looked up after show, which sets its first enabled state from the empty field.
        this.adjustStockDialog = dialog
        this.adjustStockDialog?.show()
        this.adjustStockDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled =
            binding.quantityEditText.text.toString().isNotEmpty()
    }

    /**
     * On tablets the fragment is a dialog, so it is cancelled and dismissed. Otherwise
     * finishOrDismiss closes it.
     */
    private fun dismissFragment() {
        if (deviceUtil.isTablet()) {
            dialog?.cancel()
            dismiss()
        } else {
            finishOrDismiss()
        }
    }

    /**
     * Packs the flags and the list into an Intent and publishes its extras twice: as a fragment
     * result under MANAGE_STOCK_FRAGMENT_RESULT and as the activity's RESULT_OK result.
     */
    fun setResult(
        trackItem: Boolean,
        allowOutOfStock: Boolean,
        stockItemList: List<PriceWithStock>
    ) {
        NABLog.d(
            TAG, """setResult()
            trackItem: $trackItem
            allowOutOfStock: $allowOutOfStock
            stockItemList: $stockItemList
            """.trimMargin()
        )

        val intent = Intent().apply {
            putExtra(DEF_TRACK_ITEM_RESULT_ARG, trackItem)
            putExtra(DEF_ALLOW_OUT_OF_STOCK_RESULT_ARG, allowOutOfStock)
            putExtra(FRAG_MANAGE_STOCK_RESULT_ARG, stockItemList as Serializable)
        }

        // extras is non-null here because three extras were just added.
        intent.extras?.let {
            setFragmentResult(MANAGE_STOCK_FRAGMENT_RESULT, it)
        }

        requireActivity().setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Hides the keyboard while the view still exists, sets the result, and only then closes the
     * screen.
     */
    fun finishWithResult(
        stockItemList: List<PriceWithStock>,
        trackItem: Boolean,
        allowOutOfStock: Boolean
    ) {
        hideSoftKeyboard(view)
        setResult(trackItem, allowOutOfStock, stockItemList)
        dismissFragment()
    }

    companion object {
        val TAG: String = ManageStockFragment::class.java.name

        /**
         * Argument keys written by newInstance and read back in onCreate.
         */
        const val STOCK_ITEM_LIST_ARGS = "STOCK_ITEM_LIST_ARGS"
        const val TRACK_ITEM_ARGS = "TRACK_ITEM_ARGS"
        const val ALLOW_OUT_OF_STOCK_ARG = "ALLOW_OUT_OF_STOCK_ARG"
        const val IS_FRACTIONAL_QUANTITY_ARG = "isFractionalQuantity"

        /**
         * Extra keys setResult uses for the returned list and flags.
         */
        private const val FRAG_MANAGE_STOCK_RESULT_ARG = "manageStock"
        private const val DEF_TRACK_ITEM_RESULT_ARG = "trackItem"
        private const val DEF_ALLOW_OUT_OF_STOCK_RESULT_ARG = "allowOutOfStock"

        const val MANAGE_STOCK_FRAGMENT_RESULT = "ManageStockFragmentResult"

        @JvmStatic
        fun newInstance(
            stockItemList: List<PriceWithStock>,
            trackItem: Boolean,
            allowOutOfStock: Boolean,
            isFractionalQuantity: Boolean
        ) = ManageStockFragment().apply {
            arguments = Bundle().apply {
                // The list is copied into an ArrayList because putParcelableArrayList accepts only
                // that type.
                putParcelableArrayList(STOCK_ITEM_LIST_ARGS, ArrayList(stockItemList))
                putBoolean(TRACK_ITEM_ARGS, trackItem)
                putBoolean(ALLOW_OUT_OF_STOCK_ARG, allowOutOfStock)
                putBoolean(IS_FRACTIONAL_QUANTITY_ARG, isFractionalQuantity)
            }
        }
    }
}
