/*
 * Action that tells a card-processing activity to set its activity result; any other or null
 * activity makes perform return false so the caller can tell nothing happened.
 */
package com.jalrorex.paengine.actions;

import com.jalrorex.paengine.actions.core.AbstractPACoreAction;
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivityBase;
import com.jalrorex.paengine.interfaces.IPACoreActivity;

import org.jetbrains.annotations.Nullable;

public final class SetActivityResultAction extends AbstractPACoreAction {

	public SetActivityResultAction(@Nullable IPACoreActivity paCoreActivity) {
		super(paCoreActivity);
	}

	@Override
	public boolean perform() {
		ICreditCardProcessingActivityBase cardProcessingActivity = (paCoreActivity instanceof ICreditCardProcessingActivityBase) ? (ICreditCardProcessingActivityBase) paCoreActivity : null;
		if (cardProcessingActivity != null) {
			// Runs on the calling thread; unlike the modal-close action, nothing is posted to the
			// UI thread.
			cardProcessingActivity.setActivityResult();
			return true;
		}
		return false;
	}
}
