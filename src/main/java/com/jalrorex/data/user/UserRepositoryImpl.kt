/*
 * Fetches employee data and performs frictionless PIN login and update calls through two Retrofit
 * APIs. Every outcome becomes a domain result instead of an exception reaching the caller.
 * Merchant-scoped calls pass the merchant key from MerchantIdProvider as a string. Login goes
 * through the v4 API and sends no merchant key.
 */
package com.jalrorex.data.user

import com.jalrorex.core.log.NABLog
import com.jalrorex.data.user.retrofit.LoginFrictionlessPinRequest
import com.jalrorex.data.user.retrofit.UserRetrofitApi
import com.jalrorex.data.user.retrofit.UserV4RetrofitApi
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.user.EmployeeSettings
import com.jalrorex.domain.user.GetEmployeeSettingsResult
import com.jalrorex.domain.user.LoginFrictionlessPinResult
import com.jalrorex.domain.user.UserRepository
import com.jalrorex.domain.user.model.Employee
import com.jalrorex.domain.user.usecases.UpdateFrictionlessPinResult
import com.jalrorex.domain.user.usecases.UpdateFrictionlessPinUseCase
import retrofit2.HttpException
import java.io.IOException

class UserRepositoryImpl(
    private val merchantIdProvider: MerchantIdProvider,
    private val userApi: UserRetrofitApi,
    private val userv4Api: UserV4RetrofitApi,
) : UserRepository {
    companion object {
        private const val HTTP_UNAUTHORIZED = 401
    }

    override suspend fun getEmployeeSettings(employeeId: String): GetEmployeeSettingsResult = try {
        val response = userApi.getEmployeeSettings(
            merchantIdProvider.requireMerchantNabPk.toString(),
            employeeId,
        )
        GetEmployeeSettingsResult.Success(response)
    } catch (err: Exception) {
        // Any error, including one from the merchant key lookup, yields default settings, and a
        // null message becomes the text "null".
        GetEmployeeSettingsResult.Failure(EmployeeSettings(), err.message.toString())
    }

    override suspend fun getEmployees(): List<Employee> {
        return try {
            val response = userApi.getEmployees(merchantIdProvider.requireMerchantNabPk.toString())
            response.map {
                it.toDomain()
            }
        } catch (e: Exception) {
            NABLog.e(e)
            // Errors are logged and reported as an empty list, which callers cannot tell apart
            // from having no employees.
            listOf()
        }
    }

    override suspend fun loginFrictionlessPin(pin: String): LoginFrictionlessPinResult = try {
        val response = userv4Api.loginFrictionlessPin(LoginFrictionlessPinRequest(pin))
        // The presence of token decides success; otherwise the map must hold code and message.
        if (response.containsKey("token")) {
            val token = response.getValue("token").toString()
            val uid = response.getValue("uid").toString()
            LoginFrictionlessPinResult.Success(token, uid)
        } else {
            // A missing key or a non-numeric code throws here and ends in the generic catch with
            // code -1.
            val code = Integer.parseInt(response.getValue("code").toString())
            val message = response.getValue("message").toString()

            LoginFrictionlessPinResult.Failure(code, message)
        }
    } catch (e: HttpException) {
        val code = e.code()
        val message = e.message()
        // Only HTTP 401 is flagged as unauthorized; HttpException and IOException must be caught
        // before Exception, or they would fall into the generic branch.
        LoginFrictionlessPinResult.Failure(code, message, code == HTTP_UNAUTHORIZED)
    } catch (e: IOException) {
        LoginFrictionlessPinResult.Failure(-2, e.message ?: "")
    } catch (e: Exception) {
        NABLog.e(e, true)
        LoginFrictionlessPinResult.Failure(-1, "")
    }

    override suspend fun updateFrictionlessPin(params: UpdateFrictionlessPinUseCase.UpdateFrictionlessPinParams): UpdateFrictionlessPinResult = try {
        val response = userApi.updateFrictionlessPin(
            merchantIdProvider.requireMerchantNabPk.toString(),
            params.userId,
            UpdateFrictionlessPinRequest(params.newPin),
        )
        // An empty response map throws on first() and becomes a Failure.
        UpdateFrictionlessPinResult.Success(response.values.first().toString())
    } catch (err: Exception) {
        UpdateFrictionlessPinResult.Failure(err)
    }
}
