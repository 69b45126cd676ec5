/*
 * Creates an option set through ItemOptionsApi from a name, a member list and a multiple-selection
 * flag, and reports success as a plain Boolean.
 */
package com.jalrorex.ui.inventory.usecases

import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.inventory.InventoryResponse
import java.util.ArrayList

class InventoryOptionSetUseCase(private val itemOptionsApi: ItemOptionsApi,
                                private val loginApi: LoginApi) :
    SuspendUseCase<InventoryOptionSetUseCase.InventoryOptionSetParams, Boolean> {

    data class InventoryOptionSetParams(val modifierSetName: String,
                                        val membersList: ArrayList<DbOptionSetMembers>,
                                        val isMultiple: Boolean)

    override suspend fun run(params: InventoryOptionSetParams): Boolean {
        /**
         * Exceptions from createOptionSet are not caught here and propagate to the caller.
         */
        val response = itemOptionsApi.createOptionSet(params.modifierSetName, params.isMultiple,
                                                      params.membersList)
        /**
         * Test-drive users always get true, even when createOptionSet returns something other than
         * OK. The create call still runs for them first.
         */
        return (InventoryResponse.OK == response || loginApi.isTestDriveUser)
    }
}
