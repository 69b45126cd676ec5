/*
 * Task callback for the feedback flow: when the task completes it dismisses the feedback dialog
 * and shows a thank-you alert. The alert text depends on whether feedback was submitted.
 */
package com.jalrorex.core

import androidx.appcompat.app.AlertDialog
import ban.card.payanywhere.R
import com.jalrorex.domain.common.UserActions
import com.jalrorex.tasks.interfaces.TaskCallBack

class SubmitFeedbackCallBack(
    private val dialog: AlertDialog,
    private val submitted: Boolean,
    private val activity: BaseActivity,
) : TaskCallBack {

    /**
     * Nothing happens at start.
     */
    override fun taskStart() {}

    override fun taskComplete() {
        dialog.dismiss()
        if (submitted) {
            activity.showAlertDialog(R.string.thank_you, R.string.feedback_submitted, null)
        } else {
            // When not submitted, records the "not now" action and shows the brand's feedback
            // email address in the message.
            activity.appendMappedUserAction(UserActions.ACTION_FEEDBACK_NOT_NOW)
            activity.showAlertDialog(
                activity.getString(R.string.thank_you),
                activity.getString(R.string.send_feedback_message, activity.generalApi.cSFeedbackEmailByBrand),
                null,
            )
        }
    }

    override fun taskCancelled() {
        super.taskCancelled()
    }
}
