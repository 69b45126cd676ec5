package com.jalrorex.data.repository.resetpassword;

import com.jalrorex.data.network.retrofit.ResetPasswordResponse;
import com.jalrorex.domain.util.Try;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository for reset password requests.
 *
 * Result is wrapped in 'Try' to support functional error handling.
 */
public interface ResetPasswordRepository {

    /**
     * Initiates a password reset.
     * @param email User's email address.
     * @return Result containing the response from the server.
     */
    @Nullable
    Object resetPassword(@NotNull String email, @NotNull Continuation<? super Try<ResetPasswordResponse>> continuation);
}
