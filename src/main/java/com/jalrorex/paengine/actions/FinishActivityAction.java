/*
 * Action that finishes the held activity when one is present and returns true, or returns false
 * when the activity is null.
 */
package com.jalrorex.paengine.actions;

import com.jalrorex.paengine.actions.core.AbstractPACoreAction;
import com.jalrorex.paengine.interfaces.IPACoreActivity;

import org.jetbrains.annotations.Nullable;

public final class FinishActivityAction extends AbstractPACoreAction {

	public FinishActivityAction(@Nullable IPACoreActivity paCoreActivity) {
		super(paCoreActivity);
	}

	@Override
	public boolean perform() {
		if (paCoreActivity != null) {
			paCoreActivity.finish();
			return true;
		}
		return false;
	}
}
