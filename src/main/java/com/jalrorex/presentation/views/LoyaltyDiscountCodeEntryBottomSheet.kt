/*
 * Shows a bottom sheet where a loyalty discount code can be typed, scanned or removed, with the
 * outcome applied through a view model shared with the host. Every state emitted by `uiState` is
 * pushed through `viewStateHandler`, which switches the sheet between an entry mode (code field
 * and scan button) and a verified mode (summary and remove button). A typed code is sent for
 * verification when the keyboard's done, search or back key is pressed. A hardware scanner is
 * supported through a two-step key sequence: its trigger key sets `scanKeyPressed`, and the next
 * multi-character key event supplies the code.
 */
package com.jalrorex.presentation.views

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.SheetLoyaltyDiscountCodeEntryBinding
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewModel
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewState
import com.jalrorex.util.DeviceUtil
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LoyaltyDiscountCodeEntryBottomSheet : BottomSheetDialogFragment(R.layout.sheet_loyalty_discount_code_entry) {

    val viewModel: LoyaltyProgramViewModel by sharedViewModel()
    /**
     * The entry pair and the summary/remove pair are always shown opposite each other. The
     * verified code is written into the field only when it is non-null, so a null leaves the
     * user's typed text untouched.
     */
    val viewStateHandler: FlowCollector<LoyaltyProgramViewState> =
        FlowCollector { value ->
            with(binding) {

                loyaltyDiscountWidget.loyaltyDiscountSummary.text =
                    value.discountDescription?.getString(requireContext()).orEmpty()
                loyaltyDiscountWidget.loyaltyDiscountCode.isVisible =
                    value.allowDiscountCodeEntry
                loyaltyDiscountWidget.scanLoyaltyQrCode.isVisible =
                    value.allowDiscountCodeEntry
                loyaltyDiscountWidget.loyaltyDiscountSummary.isVisible =
                    !value.allowDiscountCodeEntry
                loyaltyDiscountWidget.removeLoyaltyDiscount.isVisible =
                    !value.allowDiscountCodeEntry
                addRewardButton.isEnabled = value.allowAddReward
                value.verifiedDiscountCode?.let {
                    loyaltyDiscountWidget.loyaltyDiscountCode.setText(it)
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.loyaltyDiscountWidget.scanLoyaltyQrCode.setOnClickListener { onScanClick() }
        // Returning `handled` consumes the action only for done, search or back key-down. Any
        // other action falls through to the default editor behaviour.
        binding.loyaltyDiscountWidget.loyaltyDiscountCode.setOnEditorActionListener { v, actionId, event ->
            val handled = (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEARCH)
                    || (event != null && event.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_BACK)

            if (handled) {
                v.hideSoftKeyboard()
                v.clearFocus()
                viewModel.verifyDiscount(v.text.toString())
            }
            handled
        }

        binding.loyaltyDiscountWidget.removeLoyaltyDiscount.setOnClickListener {
            // The field is cleared here because the state handler only writes non-null verified
            // codes and so would never empty it.
            binding.loyaltyDiscountWidget.loyaltyDiscountCode.setText("")
            viewModel.removeDiscount()
        }
        binding.addRewardButton.setOnClickListener {
            // Whatever text is in the field is applied, whether or not it was verified, and the
            // sheet closes without waiting for a result.
            val text = binding.loyaltyDiscountWidget.loyaltyDiscountCode.text.toString()
            viewModel.applyDiscount(text)

            dismiss()
        }

        // Collection is cancelled with the fragment's `lifecycleScope`.
        lifecycleScope.launch {
            viewModel.uiState.collect(viewStateHandler)
        }
        // The dialog's key listener receives the hardware scanner keys. It is detached again in
        // `onDestroy`.
        dialog?.setOnKeyListener(keyListener)
    }

    override fun onDestroy() {
        dialog?.setOnKeyListener(null)
        super.onDestroy()
    }

    private val deviceUtil: DeviceUtil by inject()

    /**
     * This flag links the scanner's trigger key-down to the multi-character event that follows it.
     */
    private var scanKeyPressed = false

    private fun onScanClick() {
        viewModel.onScanLoyaltyRewardCodeClicked()
    }

    val keyListener = DialogInterface.OnKeyListener { _, keyCode, event ->
        if (event == null) {
            return@OnKeyListener false
        }
        // listen for keyCode to begin scanning
        if (event.action == KeyEvent.ACTION_DOWN
            && keyCode == deviceUtil.getHardwareBarcodeScannerKeyCode()
        ) {
            scanKeyPressed = true
            // The trigger key is consumed so that the dialog does not handle it.
            return@OnKeyListener true
        }
        // listen for CHARACTERS following scan to process result
        if (event.action == KeyEvent.ACTION_MULTIPLE && scanKeyPressed) {
            // The flag is reset so that a later multi-character event without a fresh trigger
            // press is ignored.
            scanKeyPressed = false
            binding.loyaltyDiscountWidget.loyaltyDiscountCode.setText(event.characters)
            viewModel.verifyDiscount(event.characters)
            return@OnKeyListener true
        }
        return@OnKeyListener false
    }

    private val binding: SheetLoyaltyDiscountCodeEntryBinding by viewBinding(
        SheetLoyaltyDiscountCodeEntryBinding::bind
    )
}
