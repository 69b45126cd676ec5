/*
 * A base activity through which screens show alert dialogs, progress dialogs and snackbars. Alert
 * overloads turn string resources into text with getString and pass it to a few core overloads.
 * Those overloads launch on lifecycleScope, check that the activity is not finishing or destroyed,
 * then give the content to the injected DialogCreator, with a default title when none is set. The
 * creator is added as a lifecycle observer in onCreate, and its current dialog is dismissed in
 * onDestroy. Snackbars attach to the content root view, and showOrUpdateSnackBar keeps its last
 * bar in a field so a later call can reuse it.
 */
package com.jalrorex.core

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.jalrorex.R
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.interfaces.IUICoreActivity
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

open class UICoreActivity : AppCompatActivity(), IUICoreActivity {

    /**
     * Holds only the bar made by showOrUpdateSnackBar, since the other snackbar calls return their
     * bar without storing it. It is cleared in onDestroy so this field no longer points at a view
     * of the destroyed activity.
     */
    private var snackBar: Snackbar? = null
    /**
     * Koin resolves this lazily on first access, which is the addObserver call in onCreate.
     */
    protected val coreDialogCreator: DialogCreator by inject()

    override fun getContext(): Context = this

    /**
     * isProcessingDialogTag compares tags against this value, ignoring case.
     */
    var processingDialogTag: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adding the creator as an observer lets it receive this activity's lifecycle events
        // directly.
        lifecycle.addObserver(coreDialogCreator)
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps a dialog from outliving the window it was
        // attached to.
        coreDialogCreator.dismissCurrentDialog()
        snackBar = null
        super.onDestroy()
    }

    override fun showAlertDialog(@StringRes messageRes: Int) {
        showAlertDialog(null, getString(messageRes), null)
    }

    override fun showAlertDialog(msg: String) {
        showAlertDialog(null, msg, null)
    }

    override fun showAlertDialog(@StringRes messageRes: Int, listener: DialogInterface.OnClickListener?) {
        showAlertDialog(null, getString(messageRes), listener)
    }

    /**
     * The message-only and title-plus-message string overloads end here, with cancelable set to
     * true.
     */
    override fun showAlertDialog(title: String?, msg: String, listener: DialogInterface.OnClickListener?) {
        showAlertDialog(title, msg, true, listener)
    }

    fun showAlertDialog(title: String?, msg: String, cancelable: Boolean, listener: DialogInterface.OnClickListener?) {
        val dispatchers: CoroutineDispatchers = get()
        // The dialog is shown from lifecycleScope on the main dispatcher, so callers on other
        // threads can ask for it. The launched block is cancelled if the activity is destroyed
        // first.
        lifecycleScope.launch(dispatchers.main) {

            // The state is checked inside the coroutine because the activity may start finishing
            // between the call and the moment the block runs.
            if (!isDestroyed && !isFinishing) {
                // A null or blank title such as "  " becomes the app's default title string
                // resource. Any non-blank title is passed on unchanged.
                coreDialogCreator.showBasicDialog(
                        this@UICoreActivity,
                        if (title.isNullOrBlank()) getString(R.string.payanywhere) else title,
                        msg,
                        cancelable,
                        listener
                )
            }
        }
    }

    override fun showAlertDialog(@StringRes titleRes: Int, @StringRes messageRes: Int, listener: DialogInterface.OnClickListener?) {
        showAlertDialog(getString(titleRes), getString(messageRes), listener)
    }

    fun showAlertDialog(@StringRes messageRes: Int, cancelable: Boolean, @StringRes positiveRes: Int, listener: DialogInterface.OnClickListener?) {
        coreDialogCreator.showBasicDialog(this, null, getString(messageRes), getString(positiveRes), cancelable, listener)
    }

    fun showAlertDialog(@StringRes titleRes: Int, @StringRes messageRes: Int) {
        showAlertDialog(getString(titleRes), getString(messageRes), null)
    }

    override fun showAlertDialog(
            @StringRes messageRes: Int,
            @StringRes positiveRes: Int,
            @StringRes negativeRes: Int,
            cancelable: Boolean,
            listener: DialogInterface.OnClickListener?,
            negativeListener: DialogInterface.OnClickListener?
    ) {
        showAlertDialog(null, getString(messageRes), getString(positiveRes), getString(negativeRes), cancelable, listener,
                negativeListener)
    }

    fun showAlertDialog(title: String, msg: String) {
        showAlertDialog(title, msg, null)
    }

    fun showAlertDialog(
            msg: String,
            ok: String,
            cancel: String,
            cancelable: Boolean,
            listener: DialogInterface.OnClickListener?,
            negativeListener: DialogInterface.OnClickListener?
    ) {
        showAlertDialog(null, msg, ok, cancel, cancelable, listener, negativeListener)
    }

    /**
     * The two-button overloads, including the resource-ID ones, end here. This overload uses the
     * same finishing check and default-title rule as the single-button path.
     */
    override fun showAlertDialog(
            title: String?,
            msg: String,
            okButtonText: String,
            negative: String?,
            cancelable: Boolean,
            positiveListener: DialogInterface.OnClickListener?,
            negativeListener: DialogInterface.OnClickListener?
    ) {
        lifecycleScope.launch() {
            if (!isDestroyed && !isFinishing) {
                coreDialogCreator.showBasicDialog(this@UICoreActivity,
                        if (title.isNullOrBlank()) getString(R.string.payanywhere) else title, msg,
                        okButtonText, negative, cancelable, positiveListener, negativeListener)
            }
        }
    }

    override fun showAlertDialog(
            @StringRes titleRes: Int,
            @StringRes messageRes: Int,
            @StringRes positiveRes: Int,
            @StringRes negativeRes: Int,
            cancelable: Boolean,
            listener: DialogInterface.OnClickListener?,
            negativeListener: DialogInterface.OnClickListener?
    ) {
        showAlertDialog(getString(titleRes), getString(messageRes), getString(positiveRes), getString(negativeRes),
                cancelable, listener, negativeListener)
    }

    /**
     * Inflates layoutRes as the dialog body, then finds the image and message views in it by ID. A
     * lookup that finds nothing skips its step, because both results are null-safe.
     */
    fun showAlertDialog(
            @LayoutRes layoutRes: Int,
            @StringRes titleRes: Int,
            @StringRes messageRes: Int,
            @StringRes positiveRes: Int,
            @StringRes negativeRes: Int,
            positiveListener: DialogInterface.OnClickListener?,
            negativeListener: DialogInterface.OnClickListener?,
            @IdRes messageViewId: Int,
            showNegative: Boolean,
            @IdRes imageViewId: Int,
            imageVisibility: Int,
            cancelable: Boolean
    ) {
        if (isFinishing) {
            return
        }
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context)
        // Inflating with a null root means layout params on the layout's top element are not
        // resolved against a parent.
        val view = LayoutInflater.from(context).inflate(layoutRes, null)
        alertDialog.setView(view)
        alertDialog.setTitle(titleRes)
        // imageVisibility takes a View visibility constant, such as View.GONE to hide the image.
        view.findViewById<ImageView>(imageViewId)?.visibility = imageVisibility
        val text = view.findViewById<TextView>(messageViewId)
        // Without showNegative the dialog has only the positive button.
        if (showNegative) {
            alertDialog.setNegativeButton(negativeRes, negativeListener)
        }
        alertDialog.setCancelable(cancelable)
        alertDialog.setPositiveButton(positiveRes, positiveListener)
        text?.setText(messageRes)
        alertDialog.show()
    }

    /** Screens that print receipts ask here whether to print the customer's copy. */
    override fun promptForCustomerReceiptCopy() {}

    /** The customer's copy is asked for only when the merchant chose to be asked each time. */
    override fun skipOrPromptForCustomerCopy(receiptCopy: Any?) {
        if (get<SettingsApi>().dbSettings.isCustomerCopyReceiptAskEachTransaction) promptForCustomerReceiptCopy()
    }

    override fun showProcessingDialog(msg: String) {
        // dismissProcessingDialog closes this by asking the same creator to dismiss its current
        // dialog.
        coreDialogCreator.showProgressDialog(context, msg)
    }

    override fun showProcessingDialog(@StringRes messageRes: Int) {
        coreDialogCreator.showProgressDialog(context, getString(messageRes))
    }

    fun showProcessingDialog(@StringRes messageRes: Int, tag: String?) {
    }

    fun showProcessingDialog(msg: String, tag: String?) {
    }

    override fun dismissProcessingDialog() {
        coreDialogCreator.dismissCurrentDialog()
    }

    override fun updateProcessingDialog(msg: String) {
        coreDialogCreator.updateProgressMessage(msg)
    }

    override fun closeProgressDialog() {
    }

    override fun updateProcessingDialog(@StringRes messageRes: Int) {
    }

    override fun updateProcessingDialogWithProgress(msg: String, progress: Int) {

    }

    /**
     * Kotlin's nullable equals with ignoreCase treats two nulls as equal. "ABC" matches a stored
     * "abc" because case is ignored.
     */
    fun isProcessingDialogTag(tag: String?) = tag.equals(processingDialogTag, true)

    override fun showSnackBarMessageShort(@StringRes messageRes: Int) {
        showSnackBar(messageRes, Snackbar.LENGTH_SHORT)
    }

    override fun showSnackBarMessageShort(msg: String) {
        showSnackBar(msg, Snackbar.LENGTH_SHORT)
    }

    override fun showSnackBarMessageLong(message: String?) {
        showSnackBar(message, Snackbar.LENGTH_LONG)
    }

    override fun showSnackBarMessageLong(@StringRes messageRes: Int) {
        showSnackBar(messageRes, Snackbar.LENGTH_LONG)
    }

    override fun showSnackBar(@StringRes messageRes: Int, duration: Int): Snackbar? {
        // Returns null while the activity is finishing, before the string is looked up.
        if(isFinishing) return null
        return showSnackBar(getString(messageRes), duration)
    }

    override fun showSnackBar(message: String?, duration: Int): Snackbar? {
        // A null or empty message shows nothing and returns null, so callers must handle a null
        // bar.
        if (isFinishing || message.isNullOrEmpty()) {
            return null
        }
        try {
            // The bar is anchored to android.R.id.content, the activity's content root. MAX_LINES
            // (5) lets long messages wrap further than the Material default before they are cut
            // off.
            val bar = Snackbar.make(findViewById(android.R.id.content), message, duration).setTextMaxLines(MAX_LINES)
            bar.show()
            return bar
        } catch (e: Exception) {
            NABLog.e(TAG, "Unable to show snack bar", e)
            return null
        }
    }

    fun showSnackBarInCenter(@StringRes messageRes: Int) {
        if(isFinishing || isDestroyed) return
        showSnackBarInCenter(getString(messageRes))
    }

    fun showSnackBarInCenter(message: String) {
        if (isFinishing || isDestroyed) {
            return
        }
        try {
            val bar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
            // The Material snackbar_text view is fetched directly so its text can be centred
            // horizontally. The change applies only to this bar.
            val textView: TextView = bar.getView().findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            textView.gravity = Gravity.CENTER_HORIZONTAL
            bar.setTextMaxLines(MAX_LINES)
            bar.show()
        } catch (e: Exception) {
            NABLog.e(TAG, "Unable to show snack bar", e)
        }
    }

    override fun showOrUpdateSnackBar(message: String) {
        // Nothing is shown unless the lifecycle is at least RESUMED. Calls from a paused or
        // stopped screen are dropped, not queued.
        if (isFinishing || isDestroyed || lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED).not()) {
            return
        }
        try {
            // A new bar is made when none is stored or the stored bar's window is not visible, for
            // example after it timed out. The stored result may be null when showSnackBar declines
            // to show anything.
            if (snackBar == null || snackBar?.getView()?.windowVisibility != View.VISIBLE) {
                snackBar = showSnackBar(message, Snackbar.LENGTH_SHORT)
                return
            }
            val textView = snackBar?.getView()?.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            // The safe cast gives null when the text is not a plain String, such as a Spanned. In
            // that case the incoming message counts as different.
            val currentMessage = textView?.text as? String

            // A different message replaces the text and shows the same bar again. Repeating the
            // current message dismisses the bar, so a second identical call hides it.
            if (message != currentMessage) {
                snackBar?.setText(message)
                snackBar?.show()
            } else {
                snackBar?.dismiss()
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "Unable to show toast with message -> $message", e)
        }

    }

    override fun showOrUpdateSnackBar(@StringRes messageRes: Int) {
        showOrUpdateSnackBar(getString(messageRes))
    }


    companion object {
        /**
         * The class's simple name, used as the log tag when a snackbar fails.
         */
        private val TAG = UICoreActivity::class.simpleName

        /**
         * Snackbar text may wrap to at most this many lines before it is cut off.
         */
        private const val MAX_LINES = 5
    }
}
