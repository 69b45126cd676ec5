/*
 * Action that closes every modal view of a card-processing activity by posting that work onto the
 * activity's UI thread. perform returns true as soon as the work is posted, before the views have
 * actually closed, and false when the activity is null or not a card-processing one.
 */
package com.jalrorex.paengine.actions;

import com.jalrorex.interfaces.IUICoreActivity;
import com.jalrorex.paengine.actions.core.AbstractPACoreAction;
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivityBase;
import com.jalrorex.paengine.interfaces.IPACoreActivity;

import org.jetbrains.annotations.Nullable;

public final class CloseModalViewAction extends AbstractPACoreAction {

    public CloseModalViewAction(@Nullable IPACoreActivity paCoreActivity) {
        super(paCoreActivity);
    }

    /**
     * Static helper so the posted lambda captures only the cast activity.
     */
    private static final void closeModalViews(ICreditCardProcessingActivityBase cardProcessingActivity) {
        cardProcessingActivity.closeAllModalView();
    }

    @Override
    public boolean perform() {
        // Read once into a local, so the type check and the posted lambda both see the same
        // reference.
        IUICoreActivity activity = paCoreActivity;
        ICreditCardProcessingActivityBase cardProcessingActivity = activity instanceof ICreditCardProcessingActivityBase ? (ICreditCardProcessingActivityBase) activity : null;
        if (cardProcessingActivity != null) {
            if (activity != null) {
                activity.runOnUiThread(() -> closeModalViews(cardProcessingActivity));
            }
            return true;
        }
        return false;
    }
}
