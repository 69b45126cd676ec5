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

    /** Goes on with the login: the 2FA form when it is needed, else the account sign-in. */
    @Override
    public final boolean perform() {
        activity.showAuthenticationOrLogin(resultBundle);
        return true;
    }

    @Override
    public void setData(Object data) {
    }

}
