/*
 * Use case with no input that returns the employee list straight from the user repository, adding
 * no logic.
 */
package com.jalrorex.domain.user.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.user.UserRepository
import com.jalrorex.domain.user.model.Employee

class GetEmployeesUseCase(
  private val userRepo: UserRepository
) : SuspendUseCase<Unit, List<Employee>> {
  override suspend fun run(param: Unit) = userRepo.getEmployees()
}
