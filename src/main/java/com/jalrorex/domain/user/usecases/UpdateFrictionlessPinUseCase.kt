/*
 * Hands the user id and new PIN to the user repository, which produces the success or failure
 * result.
 */
package com.jalrorex.domain.user.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.user.UserRepository

/**
 * Use case for changing a user's PIN.
 */
class UpdateFrictionlessPinUseCase(
    private val userRepo: UserRepository,
) : SuspendUseCase<UpdateFrictionlessPinUseCase.UpdateFrictionlessPinParams, UpdateFrictionlessPinResult> {

    /**
     * Adds no checks or mapping; the repository's answer is returned unchanged.
     */
    override suspend fun run(params: UpdateFrictionlessPinParams): UpdateFrictionlessPinResult =
        userRepo.updateFrictionlessPin(params)

    data class UpdateFrictionlessPinParams(
        val userId: String,
        val newPin: String,
    )
}
