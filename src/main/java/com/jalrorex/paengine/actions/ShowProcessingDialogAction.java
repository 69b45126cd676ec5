/*
 * Action that asks the held activity to show a processing dialog chosen by the id given at
 * construction.
 */
package com.jalrorex.paengine.actions;

import com.jalrorex.interfaces.IUICoreActivity;
import com.jalrorex.paengine.actions.core.AbstractPACoreAction;
import com.jalrorex.paengine.interfaces.IPACoreActivity;

import org.jetbrains.annotations.Nullable;

public final class ShowProcessingDialogAction extends AbstractPACoreAction {

	/**
	 * Passed through unchanged to showProcessingDialog, with no range check here.
	 */
	private int dialogId;

	public ShowProcessingDialogAction(@Nullable IPACoreActivity paCoreActivity, int dialogId) {
		super(paCoreActivity);
		this.dialogId = dialogId;
	}


	@Override
	public boolean perform() {
		// The field's type is already assignable to IUICoreActivity, so this test fails only when
		// the field is null.
		IUICoreActivity uiCoreActivity = (paCoreActivity instanceof IUICoreActivity) ? paCoreActivity : null;
		if (uiCoreActivity != null) {
			uiCoreActivity.showProcessingDialog(dialogId);
			return true;
		}
		return false;
	}
}
