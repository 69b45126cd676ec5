/*
 * Moves input to one fixed view when the keyboard's Next action fires, looking that view up in the
 * activity on each event.
 */
package com.jalrorex.util.listeners;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

public class GenericNextFieldActionListener implements TextView.OnEditorActionListener {
    private Activity activity;
    private int viewId;
    public GenericNextFieldActionListener(Activity activity, int viewId) {
        this.activity = activity;
        this.viewId = viewId;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            View nextView = this.activity.findViewById(this.viewId);
            // A spinner is clicked so that its dropdown opens; any other view just takes focus.
            if (nextView instanceof Spinner) {
                nextView.performClick();
            } else {
                nextView.requestFocus();
            }
            // Returning true consumes Next; every other action returns false so the default
            // handling still runs.
            return true;
        }
        return false;
    }
}
