package com.jalrorex.core

import android.content.DialogInterface
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.jalrorex.helpers.UICoreFragmentHelper
import com.jalrorex.interfaces.IUICoreFragmentHelper

/**
 * Base dialog fragment that routes progress, snack bar and alert requests to a helper; every call
 * becomes a no-op once the view is destroyed.
 */
open class UICoreDialogFragment : DialogFragment {

    /**
     * Nullable so it can be released in onDestroyView; each forwarding call uses a safe call and
     * silently does nothing after that.
     */
    private var fragmentService : IUICoreFragmentHelper? = UICoreFragmentHelper(this)

    constructor(@LayoutRes layoutRes: Int) : super(layoutRes)

    /**
     * Closes this dialog, preferring the dialog's own cancel path when one exists.
     */
    fun dialogDismiss(){
        val d = dialog
        if (d != null) {
            // Cancelling goes through the dialog, so any cancel listener runs before the fragment
            // is dismissed.
            d.cancel()
        } else {
            // With no dialog attached, the fragment is dismissed directly, and state loss is
            // tolerated so this works after state has been saved.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Close processing progress dialog
     */
    fun closeProgressDialog(){
        fragmentService?.closeProgressDialog()
    }

    /**
     * Show processing progress dialog
     * @param messageResId message resource id
     */
    fun showProcessingDialog(@StringRes messageResId: Int){
        fragmentService?.showProcessingDialog(messageResId)
    }

    /**
     * Show snack bar message dialog
     * @param msg message string
     */
    fun showSnackBarMessage(msg : String){
        fragmentService?.showSnackBarMessage(msg)
    }

    /**
     * Show snack bar message dialog
     * @param messageResId message resource id
     */
    fun showSnackBarMessage(@StringRes messageResId: Int){
        // The resource is resolved here, so this needs an attached context like any getString
        // call.
        showSnackBarMessage(getString(messageResId))
    }

    /**
     * Show alert dialog with message and a single OK action
     * @param messageStringResource message string resource
     */
    fun showAlertDialog(@StringRes messageStringResource : Int){
        // The title is passed as null so the alert shows the message only.
        showAlertDialog(null, getString(messageStringResource))
    }

    /**
     * Show alert dialog with title, message and a single OK action
     *
     * @param titleStringResource title string
     * @param msgStringResource message string
     */
    fun showAlertDialog(titleStringResource : String?, msgStringResource : String?){
        showAlertDialog(titleStringResource, msgStringResource, null)
    }

    /**
     * Show alert dialog with title, message and a single OK action
     *
     * @param titleStringResource title string resource
     * @param msgStringResource message string resource
     */
    fun showAlertDialog(@StringRes titleStringResource : Int, @StringRes msgStringResource : Int){
        showAlertDialog(titleStringResource, msgStringResource, null)
    }

    /**
     * Show alert dialog with title, message and a single OK action
     *
     * @param titleStringResource title string resource
     * @param msgStringResource message string resource
     * @param okListener listener for ok button action
     */
    fun showAlertDialog(@StringRes titleStringResource : Int, @StringRes msgStringResource : Int, okListener: DialogInterface.OnClickListener?) {
        // Both strings are resolved before forwarding, which requires the fragment to be attached.
        showAlertDialog(getString(titleStringResource), getString(msgStringResource), okListener)
    }

    /**
     * Show alert dialog with title, message and a single OK action
     *
     * @param titleStringResource title string resource
     * @param msgStringResource message string resource
     * @param okListener listener for ok button action
     */
    fun showAlertDialog(titleStringResource : String?, msgStringResource : String?, okListener: DialogInterface.OnClickListener?) {
        fragmentService?.showAlertDialog(titleStringResource, msgStringResource, okListener)
    }

    /**
     * Show alert dialog with title, message, ok and cancel action
     *
     * @param titleStringResource title string resource
     * @param msgStringResource message string resource
     * @param okStringResource ok string resource
     * @param cancelStringResource cancel string resource
     * @param cancelable to mark dialog as cancelable
     * @param okClickListener listener for ok button action
     * @param cancelClickListener listener for  cancel button action
     */
    fun showAlertDialog(@StringRes titleStringResource : Int,
                        @StringRes msgStringResource : Int,
                        @StringRes okStringResource : Int,
                        @StringRes cancelStringResource : Int,
                        cancelable : Boolean,
                        okClickListener: DialogInterface.OnClickListener?,
                        cancelClickListener: DialogInterface.OnClickListener?) {
        showAlertDialog(
                getString(titleStringResource),
                getString(msgStringResource),
                getString(okStringResource),
                getString(cancelStringResource),
                cancelable,
                okClickListener,
                cancelClickListener)
    }

    /**
     * Show alert dialog with title, message, ok and cancel action
     *
     * @param layoutId Custom layout id
     * @param titleStringResource title string resource
     * @param msgStringResource message string resource
     * @param okStringResource ok string resource
     * @param cancelStringResource cancel string resource
     * @param okClickListener listener for ok button action
     * @param cancelClickListener listener for  cancel button action
     * @param viewId Custom layout view id
     * @param cancelable to mark dialog as cancelable
     * @param containerId container id either window or view id
     * @param width width of dialog
     * @param isWindowContainer if we want to show dialog as container or window
     */
    fun showAlertDialog(@LayoutRes layoutId: Int,
                        @StringRes titleStringResource : Int,
                        @StringRes msgStringResource : Int,
                        @StringRes okStringResource : Int,
                        @StringRes cancelStringResource : Int,
                        okClickListener: DialogInterface.OnClickListener?,
                        cancelClickListener: DialogInterface.OnClickListener?,
                        @IdRes viewId: Int,
                        cancelable: Boolean,
                        @IdRes containerId: Int,
                        width: Int,
                        isWindowContainer: Boolean) {
        fragmentService?.showAlertDialog(
            layoutId,
            titleStringResource,
            msgStringResource,
            okStringResource,
            cancelStringResource,
            okClickListener,
            cancelClickListener,
            viewId,
            cancelable,
            containerId,
            width,
            isWindowContainer
        )
    }

    /**
     * Show alert dialog with title, message, ok and cancel action
     *
     * @param titleStringResource title string resource
     * @param msgStringResource message string resource
     * @param okStringResource ok string resource
     * @param cancelStringResource cancel string resource
     * @param cancelable to mark dialog as cancelable
     * @param okClickListener listener for ok button action
     * @param cancelClickListener listener for  cancel button action
     */
    fun showAlertDialog(titleStringResource : String?,
                        msgStringResource : String,
                        okStringResource : String,
                        cancelStringResource : String?,
                        cancelable : Boolean,
                        okClickListener: DialogInterface.OnClickListener?,
                        cancelClickListener: DialogInterface.OnClickListener?) {

        fragmentService?.showAlertDialog(
            titleStringResource,
            msgStringResource,
            okStringResource,
            cancelStringResource,
            cancelable,
            okClickListener,
            cancelClickListener)
    }

    /**
     * Finishes the host activity only while it is neither finishing nor destroyed, so repeated
     * calls do nothing.
     */
    fun finish(){
        activity?.let{
            if(!it.isFinishing) {
                // Reads the activity again rather than using the captured value; a detached
                // fragment returns null here and skips the finish.
                if(activity?.isDestroyed != true) {
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Drops the helper before the view goes away so it no longer holds this fragment; later show
     * or close calls are ignored.
     */
    override fun onDestroyView() {
        fragmentService = null
        super.onDestroyView()
    }

    // Skip showing once state is saved or the manager is gone
    override fun show(manager: FragmentManager, tag: String?) {
        // Showing after state is saved would throw from the commit, so the call returns without
        // showing.
        if (!isStateSaved &&
            !manager.isStateSaved &&
            !manager.isDestroyed
        ) {
            super.show(manager, tag)
        }
    }

    /**
     * Returns -1 instead of a back stack id when state is already saved, and nothing is committed.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        if (isStateSaved) {
            return -1
        }
        return super.show(transaction, tag)
    }
}
