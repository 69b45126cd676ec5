/*
 * Saves or deletes an item option set and reports the outcome as a success flag paired with a
 * user-facing message. run takes one of three paths: deletion when isDeleted is set,
 * saveOptionSetByPk in test drive, or saveOptionSetWithNab otherwise. Each path changes local data
 * through itemOptionsApi. Where a path pushes to the server, a failed response becomes an
 * exception whose text is the inventory error message, or a generic upload error when that is
 * empty.
 */
package com.jalrorex.ui.inventory.usecases

import android.content.Context

import ban.card.payanywhere.R

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.inventory.InventoryResponse

class UpdateOptionSetsUseCase(
    private val context: Context,
    private val itemOptionsApi: ItemOptionsApi,
    private val inventoryApi: InventoryApi,
    private val generalApi: GeneralApi
) : SuspendUseCase<UpdateOptionSetsUseCase.UpdateOptionSetsParams, Pair<Boolean, String>> {

    /**
     * Every exception from the chosen path, including those thrown on purpose for bad responses,
     * becomes (false, message), and an exception without a message yields an empty string.
     */
    override suspend fun run(params: UpdateOptionSetsParams): Pair<Boolean, String> {
        try {
            val message =
                when (params.isDeleted) {
                    true -> deleteOptionSet(params)
                    false -> {
                        if (generalApi.isTestDrive) {
                            saveOptionSetByPk(params)
                        } else {
                            saveOptionSetWithNab(params)
                        }
                    }
                }
            return true to message
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            return false to (e.message ?: "")
        }
    }

    private fun saveOptionSetWithNab(params: UpdateOptionSetsParams): String {
        // A positive nabPk takes the update path; otherwise the set is checked for a duplicate
        // name and then created.
        if (params.optionSets.nabPk > 0) {
            val message =
                context.resources.getString(R.string.item_optionset_updated)

            val serverResponse =
                itemOptionsApi.updateOptionSet(
                    params.optionSets,
                    params.memberList,
                    params.memberToRemoveList
                )

            // A VALIDATION response is reported as a duplicate, and ERROR or
            // CREATE_NOT_FOUND_EXCEPTION as an upload failure. Any other response commits the set
            // locally, so the local commit only follows an accepted server update.
            if (serverResponse != InventoryResponse.VALIDATION) {
                if (serverResponse != InventoryResponse.ERROR && serverResponse != InventoryResponse.CREATE_NOT_FOUND_EXCEPTION) {
                    itemOptionsApi.commitOptionSet(params.optionSets)
                } else {
                    throw Exception(
                        inventoryApi.inventoryErrorMessage.ifEmpty {
                            context.resources.getString(R.string.upload_error_message)
                        }
                    )
                }
            } else {
                throw Exception(context.resources.getString(R.string.itemoptionset_duplicate_validation))
            }
            return message
        } else {
            var duplicateName = false
            var message = ""

            // A null list is treated as empty, so no duplicate is found.
            val optionSets = itemOptionsApi.allOptionSets ?: ArrayList()

            // duplicate names are only rejected outside test drive
            if (!generalApi.isTestDrive) {
                for (checkOptionSet in optionSets) {
                    // The comparison ignores case, so "Size" matches "size".
                    if (params.optionSets.name.equals(checkOptionSet.name, true)) {
                        duplicateName = true
                        message =
                            context.resources.getString(R.string.itemoptionset_duplicate)
                        break
                    }
                }
            }
            // On a duplicate, nothing is created or uploaded, and run still returns true along
            // with the duplicate message.
            if (!duplicateName) {
                // The local record is created before the upload and is not removed here if the
                // upload then fails.
                itemOptionsApi.createDbOptionSets(params.optionSets)
                message = context.resources.getString(R.string.item_optionset_added)
                val savedOptionSetRemote =
                    itemOptionsApi.updateOptionSet(
                        params.optionSets,
                        params.memberList,
                        params.memberToRemoveList
                    )
                // Only OK counts as success here, which is stricter than the update branch.
                if (savedOptionSetRemote != InventoryResponse.OK) {
                    throw Exception(
                        inventoryApi.inventoryErrorMessage.ifEmpty {
                            context.resources.getString(R.string.upload_error_message)
                        }
                    )
                }
            }
            return message
        }
    }

    /**
     * A positive pk commits and renames the existing local record, and any other pk creates a new
     * one. Either way the set is then pushed, and any response other than OK throws.
     */
    private fun saveOptionSetByPk(params: UpdateOptionSetsParams): String {
        val message: String
        if (params.optionSets.pk > 0) {
            itemOptionsApi.commitOptionSet(params.optionSets)
            // A null result from getOptionSetById skips the rename without error.
            itemOptionsApi.getOptionSetById(params.optionSets.pk)?.name = params.optionSets.name
            message =
                context.resources.getString(R.string.item_optionset_updated)
        } else {
            itemOptionsApi.createDbOptionSets(params.optionSets)
            message = context.resources.getString(R.string.item_optionset_added)
        }
        // push updated option set
        if (itemOptionsApi.updateOptionSet(
                params.optionSets,
                params.memberList,
                params.memberToRemoveList
            ) != InventoryResponse.OK
        ) {
            throw Exception(
                inventoryApi.inventoryErrorMessage.ifEmpty {
                    context.resources.getString(R.string.upload_error_message)
                }
            )
        }
        return message
    }

    /**
     * The local record is deleted first, and the deletion is uploaded only outside test drive, so
     * a failed upload throws after the local delete. Through context.run the if/else is the
     * function's value, so each branch either yields the message or throws.
     */
    private fun deleteOptionSet(params: UpdateOptionSetsParams): String = context.run {
        itemOptionsApi.deleteDbItemOptionSet(params.optionSets)
        if (!generalApi.isTestDrive) {
            val serverResponse =
                itemOptionsApi.uploadDeleteOptionSet(params.optionSets)
            if (serverResponse == InventoryResponse.OK) {
                context.resources.getString(R.string.item_optionset_deleted)
            } else {
                throw Exception(
                    inventoryApi.inventoryErrorMessage.ifEmpty {
                        context.resources.getString(R.string.upload_error_message)
                    }
                )
            }
        } else {
            context.resources.getString(R.string.item_optionset_deleted)
        }
    }

    /**
     * Both member lists default to empty, so a delete needs only the option set and isDeleted =
     * true.
     */
    data class UpdateOptionSetsParams(
        val optionSets: DbOptionSets,
        val memberList: ArrayList<DbOptionSetMembers> = ArrayList(),
        val memberToRemoveList: ArrayList<DbOptionSetMembers> = ArrayList(),
        val isDeleted: Boolean = false
    )

    companion object {
        private val TAG = UpdateOptionSetsUseCase::class.java.simpleName
    }
}
