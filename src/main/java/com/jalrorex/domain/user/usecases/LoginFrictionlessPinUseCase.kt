/*
 * Use case that logs in with a PIN by passing it unchanged to the user repository and returning
 * the repository's result. It adds no validation or mapping, so any checks on an empty or
 * malformed PIN are left to the repository.
 */
package com.jalrorex.domain.user.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.user.LoginFrictionlessPinResult
import com.jalrorex.domain.user.UserRepository

class LoginFrictionlessPinUseCase(private val userRepo: UserRepository) :
	SuspendUseCase<LoginFrictionlessPinUseCase.LoginFrictionlessPinParam, LoginFrictionlessPinResult>
{

	/**
	 * Wraps the PIN so it fits the use case's single-parameter contract.
	 */
	data class LoginFrictionlessPinParam(val pin: String)

	override suspend fun run(param: LoginFrictionlessPinParam): LoginFrictionlessPinResult {
		return userRepo.loginFrictionlessPin(param.pin)
	}
}
