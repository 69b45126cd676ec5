/*
 * Shows login alert dialogs built from string resources and displayed through a DialogCreator.
 */
@file:JvmName("LoginDialogsKt")

package com.jalrorex.presentation.views.login

import android.content.Context
import android.content.DialogInterface

import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.stringRes

private fun dismissDialog(dialog: DialogInterface) {
    dialog.dismiss()
}

/**
 * Warns that the account is not activated, with a single OK button whose action only dismisses the
 * dialog.
 */
fun promptActivateAccount(context: Context, dialogCreator: DialogCreator) {
    DialogContent.AlertDialogContent(
        title = stringRes(R.string.prompt_activate_demo_account),
        message = stringRes(R.string.account_not_activated),
        positiveButtonText = stringRes(R.string.ok),
        positiveAction = { dismissDialog(it) }
    ).display(context, dialogCreator)
}
