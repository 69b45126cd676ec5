package com.jalrorex.ui.login;

import com.jalrorex.domain.login.LoginResultBundle;
import com.jalrorex.interfaces.IAction;

/**
 * Wraps an authentication request so it can be performed later as an action.
 */
public final class LoginAction implements IAction {
    public final LoginActivity activity;
    public final LoginResultBundle resultBundle;

    public LoginAction(LoginActivity activity, LoginResultBundle resultBundle) {
        this.activity = activity;
        this.resultBundle = resultBundle;
    }

    @Override
    public final boolean perform() {
        // Returns whatever the activity helper reports for this activity and result bundle.
        return LoginActivity.authenticateAndShowLogin(activity, resultBundle);
    }

}
