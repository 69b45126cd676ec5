package com.jalrorex.domain.login

/**
 * Class to handle different type of data return from login api
 */
data class LoginResultBundle(
    var loginResult: LoginResult? = null,
    var userPk: Long = 0L,
    var targetAppVersion: String = "",
    var targetAppVersionCode: Int = 0,
    var loginErrorMessage: String = "",
    var isForceUpgrade: Boolean = false,
    var is2FAEnabled: Boolean = false,
    var is2FADeviceRemembered: Boolean = false,
    var is2FATokenSent: Boolean = false,
    var twoFactorAuthMessage: String = "",
    var frictionlessExists: Boolean = false
)
