/*
 * Runs inventory item upload and delete requests for a screen and reports their progress and
 * outcome through AddItemUiState. Each request sets a processing message, runs its use case in
 * viewModelScope on the IO dispatcher, raises a dismiss flag, then sets either the success flag or
 * a failure message. Every state field works as a one-shot event that the view clears through the
 * matching public acknowledgement method once handled. A successful delete sets the same success
 * flag as an upload, so the state alone does not tell which one finished.
 */
package com.jalrorex.ui.inventory

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState
import com.jalrorex.ui.inventory.usecases.DeleteInventoryItemUseCase
import com.jalrorex.ui.inventory.usecases.UploadInventoryItemUseCase
import java.util.ArrayList
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AddItemViewModel
constructor(
  context: Context,
  dispatchers: CoroutineDispatchers,
  private val uploadInventoryItemUseCase: UploadInventoryItemUseCase,
  private val deleteInventoryItemUseCase: DeleteInventoryItemUseCase
) : BaseViewModel<AddItemViewModel.AddItemUiState>(context, dispatchers) {

  // Null messages and false flags mean no event is pending; the public acknowledgement methods
  // return each field to these values.
  data class AddItemUiState(
    @StringRes val processingMsg: Int? = null,
    val dismissProcessingDialog: Boolean = false,
    val useCaseCallFailedMessage: String? = null,
    val useCaseCallFinishedSuccessfully: Boolean = false,
    val deleteUseCaseCallFailedMessage: String? = null
  ) : UiState

    override fun initialState() = AddItemUiState()

    // Both upload and delete call this without an argument, so both show the uploading_changes
    // text.
    private fun showProcessingMessage(
      @StringRes message: Int? = R.string.uploading_changes
    ) {
      _uiState.update { it.copy(processingMsg = message) }
    }

    // Sets a flag instead of clearing processingMsg; the flag stays true until the view calls
    // processingDismissed.
    private fun dismissProcessing() {
      _uiState.update { it.copy(dismissProcessingDialog = true) }
    }

    fun processingShown() {
      _uiState.update { it.copy(processingMsg = null) }
    }

    fun processingDismissed() {
      _uiState.update { it.copy(dismissProcessingDialog = false) }
    }

    fun uploadInventoryItem(
      inventoryItem: InventoryItem,
      prices: List<DbPrices>,
      newOptionSetList: ArrayList<DbOptionSets>,
      existingOptionSetList: ArrayList<DbOptionSets>
    ) {
      // Set before the launch, on the caller's thread, so the dialog is requested before any use
      // case work starts.
      showProcessingMessage()
      viewModelScope.launch(dispatchers.io) {
        val result = uploadInventoryItemUseCase.run(
          UploadInventoryItemUseCase.UploadInventoryItemParams(
            inventoryItem = inventoryItem,
            prices = prices,
            newOptionSetList = newOptionSetList,
            existingOptionSetList = existingOptionSetList
          )
        )
        // Raised before the result is inspected, so the dialog closes on success and on every
        // failure path alike.
        dismissProcessing()
        when (result) {
          is Try.Success -> {
            val useCaseResultWrapper = result.data
            if (useCaseResultWrapper.result) {
              markUploadSucceeded()
            } else {
              // Barcode errors get a fixed localized message, while other rejections pass the use
              // case's own errorMessage through.
              if (useCaseResultWrapper.isBarcodeError) {
                showUseCaseFailedMessage(context.getString(R.string.barcode_constraint_error))
              } else {
                showUseCaseFailedMessage(useCaseResultWrapper.errorMessage)
              }
            }
          }
          is Try.Fail -> {
            // A throwable without a message falls back to the general_error string.
            showUseCaseFailedMessage(
              result.throwable.message ?: context.getString(R.string.general_error)
            )
          }
        }
      }
    }

    private fun markUploadSucceeded() {
      _uiState.update { it.copy(useCaseCallFinishedSuccessfully = true) }
    }

    private fun showUseCaseFailedMessage(message: String? = "") {
      _uiState.update { it.copy(useCaseCallFailedMessage = message) }
    }

    fun failedMessageShown() {
      _uiState.update { it.copy(useCaseCallFailedMessage = null) }
    }

    fun successfulUseCaseProcessed() {
      _uiState.update { it.copy(useCaseCallFinishedSuccessfully = false) }
    }

    fun deleteInventoryItem(item: InventoryItem) {
      showProcessingMessage()
      viewModelScope.launch(dispatchers.io) {
        val result = deleteInventoryItemUseCase.run(
          DeleteInventoryItemUseCase.DeleteInventoryItemParams(item)
        )
        dismissProcessing()
        when (result) {
          is Try.Success -> {
            if (result.data.result) {
              markUploadSucceeded()
            } else {
              // A false result brings no message of its own here, so the fixed
              // error_updating_database text is stored.
              showDeleteFailedMessage(context.getString(R.string.error_updating_database))
            }
          }
          is Try.Fail -> showDeleteFailedMessage(result.throwable.message)
        }
      }
    }

    private fun showDeleteFailedMessage(message: String? = "") {
      _uiState.update { it.copy(deleteUseCaseCallFailedMessage = message) }
    }

    fun deleteFailedMessageShown() {
      _uiState.update { it.copy(deleteUseCaseCallFailedMessage = null) }
    }
}
