/*
 * Describes dialog states that draw themselves through a CommonDialogCreator. Each subclass
 * resolves its ContextString texts against the Context given to display and forwards them in a
 * single creator call. An alert becomes a basic dialog with buttons, a progress state becomes a
 * progress dialog, and the dismiss state closes whatever dialog is current.
 */
package com.jalrorex.presentation.model

import android.content.Context
import android.content.DialogInterface
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly

/**
 * Unless overridden, the positive button shows the ok string resource and only dismisses the
 * dialog, while the negative text and action stay null.
 */
sealed class DialogContent(val message: ContextString,
                           val title: ContextString? = null,
                           val positiveButtonText: ContextString = stringRes(R.string.ok),
                           val negativeButtonText: ContextString? = null,
                           val positiveAction: (DialogInterface) -> Unit = { it.dismiss() },
                           val negativeAction: ((DialogInterface) -> Unit)? = null) {

    abstract fun display(context: Context, dialogCreator: CommonDialogCreator)

    class AlertDialogContent(
        message: ContextString,
        title: ContextString? = null,
        positiveButtonText: ContextString = stringRes(R.string.ok),
        negativeButtonText: ContextString? = null,
        positiveAction: (DialogInterface) -> Unit = { it.dismiss() },
        negativeAction: ((DialogInterface) -> Unit)? = null) : DialogContent(message, title, positiveButtonText, negativeButtonText, positiveAction, negativeAction) {

        override fun display(context: Context, dialogCreator: CommonDialogCreator) {
            // A negative listener is built only when negativeAction is non-null. The button index
            // the listeners receive is dropped, since the actions take only the dialog.
            dialogCreator.showBasicDialog(
                context,
                title?.getString(context),
                message.getString(context),
                positiveButtonText.getString(context),
                negativeButtonText?.getString(context),
                false,
                listener = { dialog, _ -> positiveAction.invoke(dialog) },
                negativeListener = negativeAction?.let { action -> DialogInterface.OnClickListener { dialog, _ -> action.invoke(dialog) } })
        }
    }

    // Only message and title reach the base class, so the button fields keep their defaults, but
    // display never reads them.
    class ProgressDialogContent(
        message: ContextString,
        title: ContextString? = null) : DialogContent(message, title) {

        override fun display(context: Context, dialogCreator: CommonDialogCreator) {
            dialogCreator.showProgressDialog(context,
                message.getString(context),
                title?.getString(context))
        }
    }

    // Its message is never read. Displaying this object only asks the creator to dismiss the
    // current dialog.
    data object DismissDialogContent: DialogContent(textOnly("")) {

        override fun display(context: Context, dialogCreator: CommonDialogCreator) {
            dialogCreator.dismissCurrentDialog()
        }
    }
}
