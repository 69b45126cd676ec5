/*
 * Action that, when the held activity is a card-processing activity, asks it to close properly and
 * reports true; otherwise nothing happens and perform returns false.
 */
package com.jalrorex.paengine.actions;

import com.jalrorex.paengine.actions.core.AbstractPACoreAction;
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivityBase;
import com.jalrorex.paengine.interfaces.IPACoreActivity;

import org.jetbrains.annotations.Nullable;

public final class ClearCartAndStartHomeAction extends AbstractPACoreAction {

	public ClearCartAndStartHomeAction(@Nullable IPACoreActivity paCoreActivity) {
		super(paCoreActivity);
	}

	@Override
	public boolean perform() {
		// A null activity fails instanceof too, so null and non-card activities both end in false.
		ICreditCardProcessingActivityBase cardProcessingActivity = (paCoreActivity instanceof ICreditCardProcessingActivityBase) ? (ICreditCardProcessingActivityBase) paCoreActivity : null;
		if (cardProcessingActivity != null) {
			cardProcessingActivity.closeProperly();
			return true;
		}
		return false;
	}
}
