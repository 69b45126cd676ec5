/*
 * A bottom sheet dialog whose content comes from a layout resource chosen at creation. newInstance
 * stores the layout id in the arguments bundle and sets the behaviour listener. inflateView later
 * reads that id and keeps the inflated view in contentView for subclasses to use.
 */
package com.jalrorex.ui.terminal.sale

import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.VisibleForTesting
import androidx.core.os.bundleOf
import com.jalrorex.presentation.views.BaseBottomSheetDialogFragment
import com.jalrorex.presentation.views.interfaces.IBottomSheetBehaviourListener

open class TerminalSaleBottomSheetFragment : BaseBottomSheetDialogFragment() {

    /**
     * This is read on first access, so the arguments must be set before inflateView runs;
     * requireArguments throws if they are missing.
     */
    private val resourceId: Int by lazy { requireArguments().getInt(ARG_UI_RESOURCE_ID) }

    protected var contentView: View? = null

    override fun inflateView() = View.inflate(
        context,
        resourceId,
        null
    ).apply {
        contentView = this
    }

    companion object {

        const val TAG = "tag_terminal_sale_bottom_sheet"

        @VisibleForTesting
        const val ARG_UI_RESOURCE_ID = "arg_ui_resource_id"

        @JvmStatic
        fun newInstance(
            @LayoutRes uiResourceId: Int,
            bottomSheetBehaviourListener: IBottomSheetBehaviourListener
        ) =
            TerminalSaleBottomSheetFragment().apply {
                arguments = createArguments(uiResourceId)
                this.bottomSheetBehaviourListener = bottomSheetBehaviourListener
            }

        @JvmStatic
        internal fun createArguments(@LayoutRes uiResourceId: Int) =
            bundleOf(ARG_UI_RESOURCE_ID to uiResourceId)
    }

    /**
     * Both listeners are cleared before the base teardown runs.
     */
    override fun onDestroyView() {
        setListener(null)
        bottomSheetBehaviourListener = null
        super.onDestroyView()
    }
}
