package com.jalrorex.presentation.views.sale

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.CardReadObserver
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.FragmentAddGiftCardToCartBinding
import com.jalrorex.presentation.util.AmountTextWatcher
import com.jalrorex.presentation.util.QuantityTextWatcher
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.sale.AddGiftCardToCartViewModel
import com.jalrorex.presentation.views.interfaces.GiftCardHandler
import com.jalrorex.presentation.views.interfaces.IBottomSheetBehaviourListener
import com.jalrorex.presentation.views.terminal.sale.giftcard.GiftCardSwipeBottomSheetFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Dialog where the user picks one of up to four preset gift card amounts or types a custom amount,
 * sets a quantity, and adds the gift card to the cart; the view model holds the state, and the
 * fragment also acts as the radio buttons' checked listener and as the handler that opens the card
 * swipe sheet.
 */
class AddGiftCardToCartFragment: DialogFragment(R.layout.fragment_add_gift_card_to_cart),
    CompoundButton.OnCheckedChangeListener, GiftCardHandler {


    private val binding by viewBinding (FragmentAddGiftCardToCartBinding::bind)

    /**
     * Public so tests can reach the injected view model directly.
     */
    @VisibleForTesting
    val viewModel by inject<AddGiftCardToCartViewModel>()

    companion object {
        val FRAGMENT_TAG: String = AddGiftCardToCartFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): AddGiftCardToCartFragment {
            return AddGiftCardToCartFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment only applies a style set before its dialog is built, so this has to
        // happen in onCreate rather than in onViewCreated.
        setStyle(viewModel.getDialogStyle(), viewModel.getDialogTheme())
    }

    /**
     * Each button is checked only when its index matches, so any index outside 0 to 3, such as -1,
     * unchecks all four. A change in checked state also fires onCheckedChanged, which reports the
     * newly checked option back to the view model.
     */
    fun selectPresetOption(giftCardOptionIdx: Int){
        binding.apply{
            giftCardOptionOne.isChecked =   giftCardOptionIdx == 0
            giftCardOptionTwo.isChecked =   giftCardOptionIdx == 1
            giftCardOptionThree.isChecked =   giftCardOptionIdx == 2
            giftCardOptionFour.isChecked = giftCardOptionIdx == 3
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The text watchers and click listeners exist before observeState starts rendering, so the
        // first rendered state already passes through them.
        setupViews()
        setupListeners()
        observeState()
    }

    override fun onDismiss(dialog: DialogInterface) {
        (activity as? CardReadObserver)?.setCardReadListeners(true)
        super.onDismiss(dialog)
    }

    private fun setupViews() = binding.apply {
        toolbar.setNavigationOnClickListener {
            // Dismisses even if the activity state has already been saved, where a plain dismiss
            // would throw.
            dismissAllowingStateLoss()
        }
        giftCardCustomAmount.apply {
            addTextChangedListener(object : AmountTextWatcher(this@apply) {
                override fun afterTextChanged(s: Editable?) {
                    val old = s?.toString()
                    super.afterTextChanged(s)
                    // The base watcher may reformat the text in place; forwarding only when the text
                    // was left as is keeps the view model from seeing its own reformatting as new input.
                    if(s?.toString() == old) {
                        viewModel.onCustomAmountChanged(s.toString())
                    }
                }
            })
        }
        giftCardQuantity.apply {
            addTextChangedListener(object : QuantityTextWatcher(this@apply){
                // Every change is forwarded, including the text that observeState writes. For
                // example, a state with quantity "2" sets the field, and this watcher then sends
                // "2" back to onGiftCardQuantityUpdated.
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    viewModel.onGiftCardQuantityUpdated(s.toString())
                } } )
        }

    }

    private fun observeState() {
        lifecycleScope.launch {
            // Collection runs only while the fragment is resumed: it is cancelled on pause and
            // restarts on resume, which re-renders the latest state.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
            viewModel.uiState.collect { state ->
                renderGiftCardOptions(state.giftCardOptions)
                selectPresetOption(state.selectedIdx)
                binding.giftCardQuantity.setText(state.quantityText.getString(requireContext()))
                binding.btnAddItem.isEnabled = state.addToCartButtonEnabled
            }
            }
        }
        // The event is observed with the fragment itself as the owner, and only a non-null value
        // from consume() opens the sheet. The pair's first value is the amount and its second is
        // the quantity.
        viewModel.loadGiftCardEvent.observe(this){ event ->
            event.consume()?.let{ pair ->
                (showLoadCardReadUI(GiftCardMode.LOAD, pair.first, pair.second) as? GiftCardSwipeBottomSheetFragment)?.setListener(object :
                    IBottomSheetBehaviourListener {
                    override fun onDismiss() {
                        if (!requireActivity().isFinishing) { // close this dialog too once the swipe sheet is dismissed
                            dismissAllowingStateLoss()
                        }
                    }
                })
            }
        }
    }

    override fun showCardReadUI(mode: GiftCardMode) {
        // Only the load flow is supported here, so any call to this method throws.
        throw NotImplementedError("This is an invalid call for this fragment")
    }

    override fun showLoadCardReadUI(mode: GiftCardMode, amount: Money, loadQuantity: Int): Fragment {


        val giftCardSwipeBottomSheetFragment = GiftCardSwipeBottomSheetFragment.newInstance(
            mode,
            loadQuantity,
            amount
        )
        // The sheet is shown from the parent fragment manager, not as a child of this dialog.
        giftCardSwipeBottomSheetFragment.show(parentFragmentManager, "giftCardSwipeFragment")

        // The sheet is returned so the caller can attach a dismiss listener to it.
        return giftCardSwipeBottomSheetFragment
    }

    private fun renderGiftCardOptions(list: List<AddGiftCardToCartViewModel.GiftCardOptionState>) = binding.apply {
        // Options map to the four fixed rows by index. With fewer than four options, the remaining
        // rows keep whatever they showed before.
        list.forEachIndexed { idx, s ->
            if(idx <= 3) {
                val (group,  optionTv, priceTv) = when(idx ) {
                    0 -> Triple(giftCardOptionOneGroup, giftCardOptionOne, giftCardOptionOnePrice)
                    1 -> Triple(giftCardOptionTwoGroup, giftCardOptionTwo, giftCardOptionTwoPrice)
                    2 -> Triple(giftCardOptionThreeGroup, giftCardOptionThree, giftCardOptionThreePrice)
                    else -> Triple(giftCardOptionFourGroup, giftCardOptionFour, giftCardOptionFourPrice)// 3
                }
                group.visibility = if (s.visible) View.VISIBLE  else View.GONE
                optionTv.apply {
                    text =  s.optionText.getString(requireContext())
                    // The tag holds the option state so onCheckedChanged can pass it to the view
                    // model without looking up the index.
                    tag = s
                    isEnabled = s.enabled
                    }
                priceTv.apply {
                    text = s.secondaryText.getString(requireContext())
                    isEnabled = s.enabled
                }
            }
            else {
                // Any option past the fourth has no row, so it is logged and not shown.
                NABLog.e("GC: Invalid number of preset giftcard options[$idx] = $s")
            }
        }

    }

    private fun setupListeners() = binding.apply {
        giftCardOptionOne.setOnCheckedChangeListener(this@AddGiftCardToCartFragment)
        giftCardOptionTwo.setOnCheckedChangeListener(this@AddGiftCardToCartFragment)
        giftCardOptionThree.setOnCheckedChangeListener(this@AddGiftCardToCartFragment)
        giftCardOptionFour.setOnCheckedChangeListener(this@AddGiftCardToCartFragment)

        giftCardItemDecrement.setOnClickListener {
            // Dropping the keyboard and focus keeps a half-typed quantity from staying in the
            // field while the view model changes the count.
            hideSoftKeyboard(giftCardItemDecrement)
            giftCardQuantity.clearFocus()
            viewModel.onDecrementQuantityClicked()
        }
        giftCardItemIncrement.setOnClickListener {
            hideSoftKeyboard(giftCardItemIncrement)
            giftCardQuantity.clearFocus()
            viewModel.onIncrementQuantityClicked()
        }
        btnAddItem.setOnClickListener {
            viewModel.onAddGiftCardClicked()
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only a button becoming checked counts. Unchecking events, and buttons whose tag has not
        // yet been set by renderGiftCardOptions, are ignored.
        if(buttonView is RadioButton && isChecked) {
            (buttonView.tag as? AddGiftCardToCartViewModel.GiftCardOptionState)?.let {
                viewModel.onPredefinedGiftCardAmountSelected(it)
            }
        }
    }


}
