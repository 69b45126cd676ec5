/*
 * Declares a logged-in check and a login call that takes nullable credentials, device identifiers
 * and a remember-me flag, and always returns a non-null LoginResultBundle.
 */
package com.jalrorex.domain.interfaces;

import com.jalrorex.domain.login.LoginResultBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UserLoginComponent {

    boolean isUserLoggedIn();

    @NotNull
    LoginResultBundle logInUserAccount(@Nullable String email, @Nullable String password, @Nullable String deviceId, @Nullable String appGUID, boolean shouldRememberMe);
}
