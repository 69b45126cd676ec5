package com.jalrorex.ui.login

import com.jalrorex.api.model.MerchantAccount
import com.jalrorex.presentation.usecase.merchantAccountsSignIn.MerchantAccountsSignInUseCase

/**
 * Merchant sign in coroutine worker, runs in its own coroutine
 */
internal suspend fun runMerchantSignIn(
    activity: LoginActivity,
    account: MerchantAccount
): Int {
    // Returns the use case's Int result unchanged. The second SignInParams argument is always
    // false for every call from here.
    return activity.merchantSignInUseCase.run(
        MerchantAccountsSignInUseCase.SignInParams(account, false)
    )
}
