/*
 * Action that hands stored receipt data to the activity, which then skips or prompts for a
 * customer copy.
 */
package com.jalrorex.paengine.actions.core;

import com.jalrorex.interfaces.IUICoreActivity;
import com.jalrorex.paengine.interfaces.IPACoreActivity;

import org.jetbrains.annotations.Nullable;

public final class CustomerCopyReceiptAction extends AbstractPACoreAction {

	/**
	 * Untyped and nullable; passed on as-is, so the activity decides what it accepts.
	 */
	@Nullable private final Object receiptData;

	public CustomerCopyReceiptAction(@Nullable IPACoreActivity activity, @Nullable Object data) {
		super(activity);
		receiptData = data;
	}

	@Override
	public boolean perform() {
		// The field already has the UI type, so this check rejects only a null activity.
		IUICoreActivity uiCoreActivity = (paCoreActivity instanceof IUICoreActivity) ? paCoreActivity : null;
		if (uiCoreActivity != null) {
			uiCoreActivity.skipOrPromptForCustomerCopy(receiptData);
			return true;
		}
		return false;
	}
}
