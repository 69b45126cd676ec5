/*
 * Shows a debit-pay bottom sheet that reveals its applicable-note text only when the settings
 * report a per-checkout service fee, and releases its listeners when its view is destroyed.
 */
package com.jalrorex.ui.terminal.sale

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import ban.card.payanywhere.R
import com.jalrorex.api.SettingsApi
import com.jalrorex.presentation.views.interfaces.IBottomSheetBehaviourListener
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject

class TerminalDebitPayBottomSheet : TerminalSaleBottomSheetFragment() {

    companion object {
        const val TAG = "tag_terminal_debit_pay_bottom_sheet"

        @JvmStatic
        fun newInstance(
            layoutId: Int,
            bottomSheetBehaviourListener: IBottomSheetBehaviourListener
        ): TerminalDebitPayBottomSheet {
            return TerminalDebitPayBottomSheet().apply {
                arguments = createArguments(layoutId)
                // The behaviour listener is held in a field rather than in the arguments bundle.
                this.bottomSheetBehaviourListener = bottomSheetBehaviourListener
            }
        }
    }

    private val settingsApi: SettingsApi by inject<SettingsApi>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val applicableNoteView: TextView? by lazy {
        contentView?.findViewById(R.id.cd_applicable_note)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The setting is read once, when the dialog is created; a false value keeps the note's
            // layout visibility.
            if (settingsApi.serviceFeeEnabledPerCheckout) {
                applicableNoteView?.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroyView() {
        // Both listener references are cleared before super.onDestroyView, so the sheet holds no
        // callbacks into its caller once its view is gone.
        setListener(null)
        bottomSheetBehaviourListener = null
        super.onDestroyView()
    }
}
