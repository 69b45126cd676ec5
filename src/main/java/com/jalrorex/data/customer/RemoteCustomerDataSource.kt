/*
 * Calls the customer API and turns its raw answers into result values, catching exceptions so that
 * callers get a value instead of a throw. Creation maps the strategy to two flags, reads a vector
 * by fixed index and picks a status from it. Deletion passes the API flag through, and update
 * passes the returned text through. Failures are logged under the class tag.
 */
package com.jalrorex.data.customer

import com.jalrorex.api.interfaces.CustomerInterface
import com.jalrorex.api.model.Customer
import com.jalrorex.core.log.NABLogger
import java.util.Vector

class RemoteCustomerDataSource(
    private val customersApi: CustomerInterface,
    private val logger: NABLogger
) {

    companion object {
        private val TAG = RemoteCustomerDataSource::class.simpleName

        /**
         * Positions within the vector returned by newCustomer: customer, error text and HTTP-style
         * status code.
         */
        private const val RESULT_CUSTOMER_INDEX = 0
        private const val RESULT_ERROR_INDEX = 1
        private const val RESULT_STATUS_INDEX = 2

        private const val HTTP_CONFLICT = 409
        private const val HTTP_BAD_REQUEST = 400
    }

    suspend fun postCreateCustomer(
        firstName: String,
        lastName: String,
        email: String,
        reference: String,
        strategy: CreateCustomerConflictStrategy? = null
    ): CreateCustomerResult {
        // A null strategy leaves both flags false, and the two flags are never both true.
        val overwrite = strategy == CreateCustomerConflictStrategy.Overwrite
        val useExisting = strategy == CreateCustomerConflictStrategy.UseExisting

        try {
            val result: Vector<Any> = customersApi.newCustomer(
                firstName,
                lastName,
                listOf(email),
                reference,
                false,
                overwrite,
                useExisting
            )
            // A slot that is not a Customer becomes null, but a status slot that is not an Int
            // throws ClassCastException, and the catch below turns that into a GeneralError
            // result.
            val customer : Customer? = result.get(RESULT_CUSTOMER_INDEX) as? Customer
            val status : Int = result.get(RESULT_STATUS_INDEX) as Int

            return CreateCustomerResult(
                customer = customer,
                status = when {
                    // A returned customer means Ok whatever the status. Otherwise status 409 gives
                    // ConflictError, 400 gives GenericNameError, and any other value gives
                    // GeneralError.
                    customer != null -> CreateCustomerResultStatus.Ok
                    status == HTTP_CONFLICT -> CreateCustomerResultStatus.ConflictError
                    status == HTTP_BAD_REQUEST -> CreateCustomerResultStatus.GenericNameError
                    else -> CreateCustomerResultStatus.GeneralError
                },
                errorMessage = result.get(RESULT_ERROR_INDEX) as? String
            )
        } catch (e: Exception) {
            logger.e(TAG, "Error creating customer customer", e)
            // The default values give GeneralError with no customer and no message.
            return CreateCustomerResult()
        }
    }

    suspend fun postCustomerDeletion(customer: Customer): Boolean {
        return try {
            customersApi.deleteCustomer(customer)
        } catch (e: Exception) {
            logger.e(TAG, "Error deleting customer", e)
            false
        }
    }

    suspend fun postCustomerUpdate(customer: Customer): String? {
        return try {
            customersApi.updateCustomer(customer)
        } catch (e: Exception) {
            logger.e(TAG, "Error updating customer", e)
            // The exception message becomes the error text and may be null.
            e.message
        }
    }
}
