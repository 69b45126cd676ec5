/*
 * Action that shows one of two long toast messages, chosen by a Boolean passed in through setData.
 */
package com.jalrorex.paengine.actions

import com.jalrorex.paengine.actions.core.AbstractPACoreAction
import com.jalrorex.paengine.interfaces.IPACoreActivity

class ShowToastBooleanAction(
	activity: IPACoreActivity?,
	private val messageResId: Int,
	private val fallbackMessageResId: Int
) : AbstractPACoreAction(activity) {

	/**
	 * Defaults to false, so until setData runs the fallback message is shown.
	 */
	private var useFirstMessage: Boolean = false

	override fun perform(): Boolean {
		var result = false
		// With no attached activity nothing is shown and perform returns false.
		paCoreActivity?.let { activity ->
			if (useFirstMessage) {
				activity.showToastMessageLong(messageResId)
			} else {
				activity.showToastMessageLong(fallbackMessageResId)
			}

			result = true
		}
		return result
	}

	override fun setData(data: Any) {
		// The cast is unchecked, so non-Boolean data throws ClassCastException.
		this.useFirstMessage = data as Boolean
	}
}
