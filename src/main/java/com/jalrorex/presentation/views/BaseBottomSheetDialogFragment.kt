/*
 * Base for bottom sheet dialog fragments that, while useDialog is true, fills the dialog with a
 * view from inflateView and hooks a state callback onto the sheet's BottomSheetBehavior. The
 * behavior is found through the content view's parent and its CoordinatorLayout params. Once the
 * sheet reaches the hidden or collapsed state, the callback dismisses the fragment and notifies
 * the listener. onDismiss then notifies the listener again, clears it and detaches the callback.
 */
package com.jalrorex.presentation.views

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.util.isTablet
import com.jalrorex.presentation.views.interfaces.IBottomSheetBehaviourListener

abstract class BaseBottomSheetDialogFragment @JvmOverloads constructor(
    @LayoutRes contentLayoutId: Int = 0,
) : BottomSheetDialogFragment(contentLayoutId) {

    /**
     * When false, onCreateDialog returns the plain superclass dialog, so inflateView is never
     * called; it has to be set before the dialog is created.
     */
    protected var useDialog = true

    protected var bottomSheetBehaviour: BottomSheetBehavior<*>? = null

    /**
     * A single stored instance, so the same object added in configureBottomSheet can be removed in
     * onDismiss.
     */
    protected val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(
                bottomSheet: View,
                newState: Int,
            ) {
                NABLog.d("BottomSheet", "onStateChanged $newState")

                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismissAllowingStateLoss()
                    bottomSheetBehaviourListener?.onDismiss()
                }

                // Collapsed is handled like hidden, so dragging the sheet down to its peek
                // position closes it instead of leaving it collapsed; peek height is zeroed first.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehaviour?.peekHeight = 0
                    dismissAllowingStateLoss()
                    bottomSheetBehaviourListener?.onDismiss()
                }
            }

            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float,
            ) {
                // ignored
            }
        }

    protected var bottomSheetBehaviourListener: IBottomSheetBehaviourListener? = null

    /** True while the fragment is visible, added, resumed or hidden. */
    val isActive: Boolean
        get() = isVisible || isAdded || isResumed || isHidden

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (useDialog.not()) {
            return super.onCreateDialog(savedInstanceState)
        }

        return super
            .onCreateDialog(savedInstanceState)
            .also {
                // The inflated view must get a parent from setContentView before
                // configureBottomSheet reads view.parent.
                val sheetView = inflateView()
                it.setContentView(sheetView)
                configureBottomSheet(sheetView)
            }
    }

    /**
     * The listener is notified before it is cleared, and after the callback is removed, later
     * behavior state changes no longer reach this fragment.
     */
    override fun onDismiss(dialog: DialogInterface) {
        bottomSheetBehaviourListener?.onDismiss()
        bottomSheetBehaviourListener = null
        bottomSheetBehaviour?.removeBottomSheetCallback(mBottomSheetBehaviorCallback)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only when the fragment creates its own view, as with a non-zero contentLayoutId.
        configureBottomSheet(view)
    }

    protected abstract fun inflateView(): View

    /**
     * The view must already have a parent, or the cast to View throws. If the parent's params are
     * not CoordinatorLayout params, or their behavior is not a BottomSheetBehavior, nothing is
     * stored or registered.
     */
    private fun configureBottomSheet(view: View) {
        val parent = view.parent as View
        val params = parent.layoutParams as? CoordinatorLayout.LayoutParams
        val behavior = params?.behavior
        val bottomSheetBehavior = (behavior as? BottomSheetBehavior<*>)
        if (bottomSheetBehavior != null) {
            this.bottomSheetBehaviour = bottomSheetBehavior
            bottomSheetBehavior.addBottomSheetCallback(mBottomSheetBehaviorCallback)
            // Only tablets get a peek height, taken from a dimension resource.
            if (isTablet()) {
                bottomSheetBehaviour?.setPeekHeight(resources.getDimensionPixelSize(R.dimen.four_hundred_small))
            }
        }
    }

    /**
     * onDismiss clears the listener, so it has to be set again each time the sheet is shown.
     */
    fun setListener(listener: IBottomSheetBehaviourListener?) {
        this.bottomSheetBehaviourListener = listener
    }
}
