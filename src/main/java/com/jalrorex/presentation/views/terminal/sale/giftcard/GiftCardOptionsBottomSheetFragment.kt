/*
 * Shows a bottom sheet offering three gift card actions: accept, load and balance inquiry. Each
 * button passes its GiftCardMode to the host activity through showCardReadUI, then closes the
 * sheet, so a choice triggers at most one call.
 */
package com.jalrorex.presentation.views.terminal.sale.giftcard

import android.os.Bundle
import android.view.View

import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.GiftCardOptionsFragmentBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.views.BaseBottomSheetDialogFragment
import com.jalrorex.presentation.views.interfaces.GiftCardHandler

import kotlin.jvm.JvmStatic

class GiftCardOptionsBottomSheetFragment : BaseBottomSheetDialogFragment(R.layout.gift_card_options_fragment) {

    companion object {

        const val FRAGMENT_TAG = "giftCardOptionsFragment"

        @JvmStatic
        fun newInstance(): GiftCardOptionsBottomSheetFragment {
            return GiftCardOptionsBottomSheetFragment()
        }

    }

    /**
     * Turns useDialog off during construction, before any lifecycle callback runs.
     */
    init {
        useDialog = false
    }

    private val binding by viewBinding(GiftCardOptionsFragmentBinding::bind)

    /**
     * Inflates the same layout passed to the base constructor, without attaching it to a parent.
     */
    override fun inflateView(): View {
        return GiftCardOptionsFragmentBinding.inflate(layoutInflater, null, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set after super.onViewCreated so the base setup runs first.
        binding.acceptGiftCard.setOnClickListener {
            sendModeAndDismiss(GiftCardMode.ACCEPT)
        }
        binding.loadGifCard.setOnClickListener {
            sendModeAndDismiss(GiftCardMode.LOAD)
        }
        binding.balanceInquiryGiftCard.setOnClickListener {
            sendModeAndDismiss(GiftCardMode.BALANCE_INQUIRY)
        }
    }

    /**
     * If the host activity does not implement GiftCardHandler, the mode is dropped without error,
     * but the sheet still dismisses.
     */
    private fun sendModeAndDismiss(mode: GiftCardMode) {
        (activity as? GiftCardHandler)?.showCardReadUI(mode)
        dismiss()
    }

}
