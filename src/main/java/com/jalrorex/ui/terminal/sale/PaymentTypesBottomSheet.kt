/*
 * Shows a bottom sheet of payment-method rows (manual key entry, Apple Pay, Samsung Pay, Citi Pay,
 * gift card) and passes a tap on a row to the host activity. newInstance puts the layout id and
 * one visibility flag per row into the fragment arguments. The lazy flag fields read those flags
 * back, and onCreateDialog makes the matching rows visible and then attaches click listeners. Each
 * click handler checks the host's type: a TerminalHomeActivity gets the request directly, while
 * other hosts get a fallback path for the wallet and Citi rows. Every handler ends by dismissing
 * this sheet.
 */
package com.jalrorex.ui.terminal.sale

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.FragmentActivity
import ban.card.payanywhere.R
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.domain.common.UserActions
import com.jalrorex.ui.sale.citi.CitiPayActivity

class PaymentTypesBottomSheet : TerminalSaleBottomSheetFragment() {

    companion object {
        const val TAG = "tag_payment_types_bottom_sheet"

        /**
         * Bundle keys for the five row flags; newInstance writes them and the lazy flag fields
         * read them back.
         */
        @VisibleForTesting
        const val ARG_MANUAL_KEY_VISIBLE = "arg_manual_key_visible"
        @VisibleForTesting
        const val ARG_APPLE_PAY_VISIBLE = "arg_apple_pay_visible"
        @VisibleForTesting
        const val ARG_SAMSUNG_PAY_VISIBLE = "arg_samsung_pay_visible"
        @VisibleForTesting
        const val ARG_CITI_PAY_VISIBLE = "arg_citi_pay_visible"
        @VisibleForTesting
        const val ARG_GIFT_CARD_VISIBLE = "arg_gift_card_visible"

        @JvmStatic
        fun newInstance(arguments: PaymentTypesBottomSheetArguments): PaymentTypesBottomSheet {
            return PaymentTypesBottomSheet().apply {
                // createArguments builds the base bundle from the layout id, and the flags are
                // added to that same bundle, so one arguments object carries both.
                this.arguments = createArguments(arguments.layoutId).apply {
                    putBoolean(ARG_MANUAL_KEY_VISIBLE, arguments.manualKeyVisible)
                    putBoolean(ARG_APPLE_PAY_VISIBLE, arguments.applePayVisible)
                    putBoolean(ARG_SAMSUNG_PAY_VISIBLE, arguments.samsungPayVisible)
                    putBoolean(ARG_CITI_PAY_VISIBLE, arguments.citiPayVisible)
                    putBoolean(ARG_GIFT_CARD_VISIBLE, arguments.giftcardVisible)
                }
            }
        }

    }

    /**
     * With the JvmOverloads defaults, a caller that gives only layoutId leaves every row flag
     * false, so no row is forced visible.
     */
    data class PaymentTypesBottomSheetArguments @JvmOverloads constructor(
        val layoutId: Int,
        val manualKeyVisible: Boolean = false,
        val applePayVisible: Boolean = false,
        val samsungPayVisible: Boolean = false,
        val citiPayVisible: Boolean = false,
        val giftcardVisible: Boolean = false,
    )

    /**
     * Each row lookup runs once, on first access, and its result is cached; if contentView is
     * still null at that moment, null stays cached and that row gets no listener or visibility
     * change.
     */
    private val manualKeyView: LinearLayout? by lazy {
        contentView?.findViewById(R.id.manual_key_view)
    }
    private val applePayView: LinearLayout? by lazy {
        contentView?.findViewById(R.id.apple_pay_view)
    }
    private val samsungPayView: LinearLayout? by lazy {
        contentView?.findViewById(R.id.samsung_pay_view)
    }
    private val citiPayView: LinearLayout? by lazy {
        contentView?.findViewById(R.id.citi_pay_view)
    }
    private val giftCardView: LinearLayout? by lazy {
        contentView?.findViewById(R.id.gift_card_view)
    }

    /**
     * A missing arguments bundle or an absent key reads as false, which leaves the row as the
     * layout defines it.
     */
    private val manualKeyVisible: Boolean by lazy {
        arguments?.getBoolean(ARG_MANUAL_KEY_VISIBLE) == true
    }
    private val applePayVisible: Boolean by lazy {
        arguments?.getBoolean(ARG_APPLE_PAY_VISIBLE) == true
    }
    private val samsungPayVisible: Boolean by lazy {
        arguments?.getBoolean(ARG_SAMSUNG_PAY_VISIBLE) == true
    }
    private val citiPayVisible: Boolean by lazy {
        arguments?.getBoolean(ARG_CITI_PAY_VISIBLE) == true
    }
    private val giftCardVisible: Boolean by lazy {
        arguments?.getBoolean(ARG_GIFT_CARD_VISIBLE) == true
    }

    /**
     * Only a TerminalHomeActivity host acts on this tap; with any other host the sheet just
     * closes.
     */
    private fun onManualKeyClick(view: View) {
        (activity as? TerminalHomeActivity)?.openManualCCActivity(view)
        dismiss()
    }

    private fun onApplePayClick(view: View) {
        activity?.let {
            if (it is TerminalHomeActivity) {
                it.openApplePay(view)
            } else if (!isActive && it is BaseActivity) {
                it.appendMappedUserAction(UserActions.ACTION_TERMINAL_APPLE_PAY)
                TerminalSaleBottomSheetFragment.newInstance(R.layout.fragment_apple_pay_bottom_sheet) {
                    exitContactlessAfterApplePay(it)
                }.also { tsbsf ->
                    tsbsf.show(it.supportFragmentManager, tsbsf.tag)
                }
            }
        }
        // Runs on every path, so the sheet closes even when no branch acted.
        dismiss()
    }

    /**
     * Leaves contactless mode only when the activity is a BaseReaderActivity; any other
     * FragmentActivity is left unchanged.
     */
    private fun exitContactlessAfterApplePay(activity: FragmentActivity) {
        if (activity is BaseReaderActivity) {
            activity.exitContactlessMode()
        }
    }

    private fun onSamsungPayClick(view: View) {
        activity?.let {
            if (it is TerminalHomeActivity) {
                it.openSamsungPay(this.view)
            } else if (!isActive && it is BaseActivity) {
                it.appendMappedUserAction(UserActions.ACTION_TERMINAL_SAMSUNG_PAY)
                TerminalSaleBottomSheetFragment.newInstance(R.layout.fragment_samsung_pay_bottom_sheet) {
                    exitContactlessAfterSamsungPay(it)
                }.also { tsbsf ->
                    tsbsf.show(it.supportFragmentManager, tsbsf.tag)
                }
            }
        }
        dismiss()
    }

    private fun exitContactlessAfterSamsungPay(activity: FragmentActivity) {
        if (activity is BaseReaderActivity) {
            activity.exitContactlessMode()
        }
    }

    private fun onCitiPayClick(view: View) {
        activity?.let { fa ->
            if (fa is TerminalHomeActivity) {
                fa.openCitiPay(this.view)
            } else {
                (fa as? BaseActivity)?.appendMappedUserAction(UserActions.ACTION_TERMINAL_CITI)
                startActivity(Intent(fa, CitiPayActivity::class.java))
            }
        }
        dismiss()
    }

    private fun onGiftCardClick(view: View) {
        (activity as? TerminalHomeActivity)?.openGiftCard(view)
        dismiss()
    }

    private fun setUpListeners() {
        manualKeyView?.setOnClickListener { onManualKeyClick(it) }
        applePayView?.setOnClickListener { onApplePayClick(it) }
        samsungPayView?.setOnClickListener { onSamsungPayClick(it) }
        citiPayView?.setOnClickListener { onCitiPayClick(it) }
        giftCardView?.setOnClickListener { onGiftCardClick(it) }
    }

    /**
     * Rows are only ever switched to VISIBLE here, never hidden, so a false flag keeps whatever
     * visibility the layout gives that row.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            if (manualKeyVisible) {
                manualKeyView?.visibility = View.VISIBLE
            }
            if (applePayVisible) {
                applePayView?.visibility = View.VISIBLE
            }
            if (samsungPayVisible) {
                samsungPayView?.visibility = View.VISIBLE
            }
            if (citiPayVisible) {
                citiPayView?.visibility = View.VISIBLE
            }
            if (giftCardVisible) {
                giftCardView?.visibility = View.VISIBLE
            }
            // Listeners are attached to every row that was found, visible or not, after the
            // visibility pass.
            setUpListeners()
        }
    }
}
