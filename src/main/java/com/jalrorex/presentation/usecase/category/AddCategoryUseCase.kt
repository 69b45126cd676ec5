/*
 * Creates, edits or deletes one inventory category and returns a user-facing message describing
 * the outcome. run picks its path from the params: delete when isDeleted is set, create when nabPk
 * is zero or below, otherwise an edit that commits locally and then uploads. An upload failure
 * stores the API error text, or a fallback string, in msg and throws. The catch then logs and
 * returns that message and skips the category refresh. A path that finishes without an exception
 * ends by repopulating categories from inventoryApi.items.
 */
package com.jalrorex.presentation.usecase.category

import android.content.Context
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.inventory.InventoryResponse
import com.jalrorex.panywhere.presentation.R

class AddCategoryUseCase(private val ctx: Context,
                         private val loginApi: LoginApi,
                         private val generalApi: GeneralApi,
                         private val inventoryApi: InventoryApi) : SuspendUseCase<AddCategoryParams, String> {


    /**
     * Exceptions raised inside are logged, not rethrown, so the caller tells outcomes apart only
     * by the returned string.
     */
    override suspend fun run(params: AddCategoryParams): String {

        var msg = ""
        try {
            if (params.isDeleted) {
                // Test-drive users are matched by name and others by nabPk; a null result only
                // skips the local delete.
                val category = if (loginApi.isTestDriveUser) inventoryApi.getCategory(params.category.name)
                else
                    inventoryApi.getCategory(params.category.nabPk)
                msg = if (loginApi.isTestDriveUser) {
                    if (category != null) {
                        inventoryApi.deleteDbCategory(category)
                    }
                    ctx.resources.getString(R.string.category_delete_success)
                } else {
                    // Outside test drive, the server delete must succeed before the local row is
                    // removed, so a failed upload leaves the local category in place.
                    if (inventoryApi.uploadDeleteCategory(params.category) == InventoryResponse.OK) {
                        if (category != null) {
                            inventoryApi.deleteDbCategory(category)
                        }
                        ctx.resources.getString(R.string.category_delete_success)
                    } else {
                        msg = inventoryApi.inventoryErrorMessage
                        if (msg.isEmpty()) {
                            msg = ctx.resources.getString(R.string.upload_error_message)
                        }
                        // The throw skips the outer assignment, so msg keeps the error text set
                        // just above and the catch returns it.
                        throw Exception("There was an error uploading your changes. Please try again later.")
                    }
                }
            } else {
                var uploaded = false
                // A nabPk of zero or below marks a category not yet on the server, so this is the
                // create path.
                if (params.category.nabPk <= 0) {
                    val items = inventoryApi.categoryState.items

                    if (!generalApi.isTestDrive) {
                        for (category in items) {
                            // For example, adding "drinks" when "Drinks" exists sets the duplicate
                            // message and uploaded, so nothing is sent, yet the refresh still
                            // runs.
                            if (category.name.equals(params.category.name, ignoreCase = true)) {

                                msg = ctx.resources.getString(R.string.category_duplicate)
                                uploaded = true
                                break
                            }
                        }
                    } else if (params.category.pk > 0) {
                        inventoryApi.commit(params.category)
                        val dbCat = inventoryApi.getCategory(params.category.nabPk)
                        dbCat?.name = params.category.name
                        dbCat?.color = params.category.color
                        msg = ctx.resources.getString(R.string.category_edit_success)
                        uploaded = true
                    }
                    if (!uploaded) {
                        // A blank or whitespace-only name gets an error message without throwing.
                        if (params.category.name.trim().isNotEmpty()) {
                            if (inventoryApi.uploadCategory(params.category) != InventoryResponse.OK) {
                                msg = inventoryApi.inventoryErrorMessage
                                if (msg.isEmpty()) {
                                    msg = ctx.resources.getString(R.string.upload_error_message)
                                }
                                throw Exception("There was an error uploading your changes. Please try again later.")
                            }
                            inventoryApi.createDbCategory(params.category, true)
                            msg = ctx.resources.getString(R.string.category_add_success)
                        } else {
                            msg = ctx.resources.getString(R.string.category_add_error)
                        }
                    }
                } else {
                    // The local commit comes before the upload, so a failed upload leaves the
                    // local edit in place while the returned message reports the error.
                    inventoryApi.commit(params.category)
                    val dbCat = inventoryApi.getCategory(params.category.nabPk)
                    dbCat?.name = params.category.name
                    dbCat?.color = params.category.color
                    msg = ctx.resources.getString(R.string.category_edit_success)
                    val response = inventoryApi.uploadCategory(params.category, params.isKdsUpdateDetected, params.isPrinterChangeDetected)
                    if (response != InventoryResponse.OK) {
                        msg = inventoryApi.inventoryErrorMessage
                        if (msg.isEmpty()) {
                            msg = ctx.resources.getString(R.string.upload_error_message)
                        }
                        throw Exception("There was an error uploading your changes. Please try again later.")
                    }
                }
            }
        } catch (e: Exception) {
            NABLog.e(tag, e)
            return msg
        }
        try {
            // This runs only when nothing above threw; its own failure is logged and leaves the
            // message unchanged.
            inventoryApi.populateCategories(inventoryApi.items)
        } catch (e: Exception) {
            NABLog.e(tag, e)
        }
        return msg
    }
}
