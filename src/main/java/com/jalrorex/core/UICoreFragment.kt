package com.jalrorex.core

import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.jalrorex.helpers.UICoreFragmentHelper
import com.jalrorex.interfaces.IUICoreFragmentHelper

/**
 * Base fragment that forwards progress, snack bar and alert calls to a helper until the view is
 * destroyed.
 */
open class UICoreFragment : Fragment() {

    /**
     * Open and nullable so subclasses can replace the helper; once it is null the
     * expression-bodied methods return null and show nothing.
     */
    open var mFragmentService : IUICoreFragmentHelper? = UICoreFragmentHelper(this)

    /**
     * Close processing progress dialog
     */
    fun closeProgressDialog() = mFragmentService?.closeProgressDialog()

    /**
     * Show processing progress dialog
     * @param messageResId message resource id
     */
    fun showProcessingDialog(@StringRes messageResId : Int) = mFragmentService?.showProcessingDialog(messageResId)

    /**
     * Show snack bar message dialog
     * @param msg message string
     */
    fun showSnackBarMessage(msg : String) = mFragmentService?.showSnackBarMessage(msg)

    /**
     * Show snack bar message dialog
     * @param messageResId message resource id
     */
    fun showSnackBarMessage(@StringRes messageResId: Int) = mFragmentService?.showSnackBarMessage(messageResId)

    /**
     * Show alert dialog with message and a single OK action
     * @param messageStringResource message string resource
     */
    fun showAlertDialog(@StringRes messageStringResource : Int) = mFragmentService?.showAlertDialog(messageStringResource)

    /**
     * Show alert dialog with title, message and a single OK action
     *
     * @param titleStringResource title string resource
     * @param msgStringResource message string resource
     * @param positiveListener listener for ok button action
     */
    fun showAlertDialog(@StringRes titleStringResource : Int, @StringRes msgStringResource : Int, positiveListener: DialogInterface.OnClickListener? = null) =
        mFragmentService?.showAlertDialog(titleStringResource, msgStringResource, positiveListener)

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
    fun showAlertDialog(@StringRes titleStringResource : Int, @StringRes msgStringResource : Int, @StringRes okStringResource : Int, @StringRes cancelStringResource : Int, cancelable : Boolean , okClickListener: DialogInterface.OnClickListener?, cancelClickListener: DialogInterface.OnClickListener? ) {
        // Resolves all four strings here and then forwards to the overload that takes plain
        // strings, so the fragment must be attached.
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
     * @param titleStringResource title string resource
     * @param msgStringResource message string resource
     * @param okStringResource ok string resource
     * @param cancelStringResource cancel string resource
     * @param cancelable to mark dialog as cancelable
     * @param okClickListener listener for ok button action
     * @param cancelClickListener listener for  cancel button action
     */
    fun showAlertDialog(titleStringResource : String,
                        msgStringResource : String,
                        okStringResource : String,
                        cancelStringResource : String,
                        cancelable : Boolean,
                        okClickListener: DialogInterface.OnClickListener?,
                        cancelClickListener: DialogInterface.OnClickListener?) {
        mFragmentService?.showAlertDialog(
            titleStringResource,
            msgStringResource,
            okStringResource,
            cancelStringResource,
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
    fun showAlertDialog(
        layoutId: Int,
        titleStringResource : Int,
        msgStringResource : Int,
        okStringResource : Int,
        cancelStringResource : Int,
        okClickListener: DialogInterface.OnClickListener?,
        cancelClickListener: DialogInterface.OnClickListener?,
        viewId: Int,
        cancelable: Boolean,
        containerId: Int,
        width: Int,
        isWindowContainer: Boolean
    ) {
        mFragmentService?.showAlertDialog(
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
     * Unlike the dialog version, this does not check whether the activity is already finishing or
     * destroyed.
     */
    fun finish() = activity?.finish()

    /**
     * False when the fragment is detached, because the null activity fails the comparison with
     * false.
     */
    fun isActivityAlive(): Boolean = activity?.isFinishing == false

    /**
     * Releases the helper before the base teardown, so any call made afterward is a no-op.
     */
    override fun onDestroyView() {
        mFragmentService = null
        super.onDestroyView()
    }
}
