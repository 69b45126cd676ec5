/*
 * Runs the follow-up work after a card transaction and turns each TransactionResponse into a
 * snackbar, a prompt dialog or a completion callback on the processing screen. The tip and
 * signature methods build their callback through prepareCallback. That callback shows and hides
 * the processing dialog around the task and sends the task's result into handleResponsePrompts.
 * saveTransaction and saveTipsAfterTransactionComplete take a callback from the caller instead.
 * saleService can be replaced through setSaleService and is read each time a task is built, so a
 * change affects only tasks started afterwards.
 */
package com.jalrorex.ui.sale.services

import android.content.DialogInterface
import android.graphics.Bitmap

import ban.card.payanywhere.R

import com.jalrorex.api.ConnectionServiceUtil
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.CoreActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.paengine.core.PACoreActivity
import com.jalrorex.paengine.interfaces.ITransactionServicePost
import com.jalrorex.presentation.views.interfaces.IProcessingActivity
import com.jalrorex.tasks.interfaces.TaskCallBack
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.tasks.payment.ProcessSignatureTask
import com.jalrorex.tasks.payment.ProcessTipAndSignatureTask
import com.jalrorex.tasks.payment.ProcessTipTask
import com.jalrorex.tasks.transaction.SaveTransactionTask
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.ui.sale.split.IDialogCallBack

/**
 * This class is responsible for handling all post processing of a transaction.
 * Showing alert dialogs, saving the receipt to the backend, and picking up errors
 * from the response and relaying those errors to the user.
 */
class TransactionServicePost(
    private val connectionServiceUtil: ConnectionServiceUtil,
    private val baseActivity: PACoreActivity,
    private var saleService: ISaleService?
)  : ITransactionServicePost {

  /**
   * Holds the callback most recently built by prepareCallback; each tip or signature save
   * overwrites it.
   */
  private var responseCallback: TaskCallBackWithResponse? = null

  override fun wrapProcessingActivityCallbacksWithTransactionResponseCallbacks(
      activity: IProcessingActivity?
  ): TaskCallBackWithResponse {
    // A new callback object is built on every call; taskCancelled does nothing, and a null
    // activity only skips showing and hiding the processing dialog.
    return object : TaskCallBackWithResponse {
      override fun taskCancelled() {}
      /**
       * A non-null result that is not a TransactionResponse makes the cast throw; a null result
       * reaches handleResponsePrompts, which returns at once.
       */
      override fun handleResponse(o: Any?) {
        if (o != null) {
          handleResponsePrompts(activity, o as TransactionResponse?)
        } else {
          handleResponsePrompts(activity, null)
        }
      }

      override fun taskStart() {
        if (activity != null) {
          activity.showDialog()
        }
      }

      override fun taskComplete() {
        if (activity != null) {
          activity.killDialog()
        }
      }
    }
  }

  /**
   * Builds the response callback for one task and also stores it in responseCallback before
   * handing it to the task.
   */
  private fun prepareCallback(activity: IProcessingActivity?): TaskCallBackWithResponse {
    return wrapProcessingActivityCallbacksWithTransactionResponseCallbacks(activity).also {
      responseCallback = it
    }
  }

  /**
   * Handles warning and prompting the user with various messages.
   */
  fun handleResponsePrompts(activity: IProcessingActivity?, response: TransactionResponse?) {
    if (null == response) {
      return
    }
    // Only Approved, TransactionLimitExceeded and GeneralError ever call activity.onCompleted; the
    // codes that open a dialog through showDialog wire no button callbacks, and any code not
    // listed does nothing.
    when (response.getResponseCode()) {
      TransactionResponse.ResponseCode.Approved ->
        activity?.onCompleted(response, true)
      // An AVS failure only shows a short snackbar chosen by the AVS code, without calling
      // onCompleted; an AVS code not listed shows nothing.
      TransactionResponse.ResponseCode.AvsCheckFailed -> {
        when (response.getAvsResponseCode()) {
          TransactionResponse.AvsResponseCode.X_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_x_9_digit_match)
          TransactionResponse.AvsResponseCode.Y_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_y_5_digit_match)
          TransactionResponse.AvsResponseCode.A_Partial_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_a_partial_match_bad_zips)
          TransactionResponse.AvsResponseCode.W_Partial_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_w_partial_match_9_digit_bad_street)
          TransactionResponse.AvsResponseCode.Z_Partial_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_z_partial_match_5_digit_bad_street)
          TransactionResponse.AvsResponseCode.N_No_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_n_no_match)
          TransactionResponse.AvsResponseCode.U_System_Unavailable ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_u_system_unavailable)
          TransactionResponse.AvsResponseCode.R_System_Unavailable ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_r_issuers_system_unavailable)
          TransactionResponse.AvsResponseCode.E_Invalid ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_e_invalid_avs)
          TransactionResponse.AvsResponseCode.S_Not_Supported ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_s_not_supported)
          TransactionResponse.AvsResponseCode.D_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_d_match)
          TransactionResponse.AvsResponseCode.M_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_m_match)
          TransactionResponse.AvsResponseCode.B_Partial_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_b_partial)
          TransactionResponse.AvsResponseCode.P_Partial_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_p_partial)
          TransactionResponse.AvsResponseCode.C_No_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_c_no_match)
          TransactionResponse.AvsResponseCode.I_No_Match ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_i_no_match)
          TransactionResponse.AvsResponseCode.G_Not_Supported ->
            baseActivity.showSnackBarMessageShort(R.string.avs_code_g_not_supported)
          else -> {
          }
        }
      }
      TransactionResponse.ResponseCode.Declined ->
        showDialog(
            BaseProcessTaskPromptsFragment
                .DialogId.DECLINED, response
        )
      TransactionResponse.ResponseCode.Duplicate ->
        showDialog(
            BaseProcessTaskPromptsFragment.DialogId.DUPLICATE, response
        )
      TransactionResponse.ResponseCode.HostError ->
        showDialog(
            BaseProcessTaskPromptsFragment.DialogId.HOST_ERROR, response
        )
      TransactionResponse.ResponseCode.InvalidField ->
        showDialog(
            BaseProcessTaskPromptsFragment.DialogId.INVALID_FIELD, response
        )
      // These server-side rejections all share the ILLEGAL_OPERATION dialog, so the user sees the
      // same prompt whichever of them occurred.
      TransactionResponse.ResponseCode.TestDriveMode,
      TransactionResponse.ResponseCode.Discount,
      TransactionResponse.ResponseCode.UsernameNotFound, TransactionResponse.ResponseCode
          .ChecksumFailed, TransactionResponse.ResponseCode.SignatureMismatch,
      TransactionResponse.ResponseCode.NonceInUse, TransactionResponse.ResponseCode
          .Validation,
      TransactionResponse.ResponseCode.InvalidOperation,
      TransactionResponse.ResponseCode.IllegalOperation ->
        showDialog(
            BaseProcessTaskPromptsFragment.DialogId.ILLEGAL_OPERATION, response
        )
      // Unlike showDialog, this dialog carries a button callback: the negative button reports the
      // response to the activity with false, and the positive button does nothing here.
      TransactionResponse.ResponseCode.TransactionLimitExceeded -> {
        baseActivity.supportFragmentManager.also {
          BaseProcessTaskPromptsFragment.newInstance(
              BaseProcessTaskPromptsFragment.DialogId.TRANSACTION_LIMIT_EXCEEDED, response
          ).apply {
            mCallBackDialog = object :
              IDialogCallBack {
              override fun onClickNegativeButton() {
                activity?.onCompleted(response, false)
              }

              override fun onClickPositiveButton() {}
            }
          }.show(it, "transactionLimitExceeded")
        }
      }
      // The dialog shows the unable_to_sign text; both buttons complete the activity with a null
      // response and differ only in the flag passed, true for positive and false for negative.
      TransactionResponse.ResponseCode.GeneralError ->
        baseActivity.supportFragmentManager.also {
          BaseProcessTaskPromptsFragment.newInstance(
              BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR,
              true,
              baseActivity.getString(R.string.unable_to_sign),
              object : IDialogCallBack {
                override fun onClickNegativeButton() {
                  activity?.onCompleted(null, false)
                }

                override fun onClickPositiveButton() {
                  activity?.onCompleted(null, true)
                }
              }
          ).show(it, "generalError")
        }
      TransactionResponse.ResponseCode.EntityNotFound ->
        showDialog(
            BaseProcessTaskPromptsFragment.DialogId.ENTITY_NOT_FOUND, response
        )
      // SaleItemChanged and OutOfStock both open the SALE_ITEM_CHANGED dialog.
      TransactionResponse.ResponseCode.SaleItemChanged, TransactionResponse.ResponseCode
          .OutOfStock ->
        showDialog(
            BaseProcessTaskPromptsFragment.DialogId.SALE_ITEM_CHANGED, response
        )
      else -> {
      }
    }
  }

  /**
   * Sends the signature bitmap for the receipt and transaction through the current saleService;
   * the result is routed to the response prompts for this activity.
   */
  override fun saveSignature(
    activity: IProcessingActivity?,
    receipt: Receipt?,
    transaction: ReceiptTransaction?,
    bitmap: Bitmap?
  ) {
    NABLog.d(TAG, "saveSignature()")
    ProcessSignatureTask(
        receipt, transaction, saleService,
        bitmap, prepareCallback(activity)
    ).execute()
  }

  /**
   * Same flow as saveSignature but saves tip and signature in one task, passing
   * ignoreDuplicateTransaction through to it.
   */
  override suspend fun saveTipWithSignature(
    activity: IProcessingActivity?,
    receipt: Receipt?,
    transaction: ReceiptTransaction?, bitmap: Bitmap?, ignoreDuplicateTransaction: Boolean
  ) {
    ProcessTipAndSignatureTask(
        prepareCallback(activity), receipt, transaction, saleService,
        bitmap, ignoreDuplicateTransaction
    ).execute()
  }

  /**
   * Saves the tip for the receipt and transaction; the result goes to the response prompts like
   * the other save methods.
   */
  override fun saveTips(activity: IProcessingActivity?, receipt: Receipt?, transaction: ReceiptTransaction?) {
    NABLog.d(TAG, "saveTips()")
    ProcessTipTask(
        prepareCallback(activity), receipt, transaction, saleService
    ).execute()
  }

  /**
   * Uses the caller's callback instead of prepareCallback, so no response prompts are shown and
   * responseCallback is left unchanged; the receipt argument is null.
   */
  override fun saveTipsAfterTransactionComplete(transaction: ReceiptTransaction?, response: TaskCallBackWithResponse?) {
    NABLog.d(TAG, "saveTipsAfterTransactionComplete()")
    ProcessTipTask(
        response, null,
        transaction, saleService
    ).execute()
  }

  /**
   * Saves the transaction with the caller's callback; a null transaction starts no task and can at
   * most show an error alert.
   */
  override fun saveTransaction(back: TaskCallBack?, transaction: ReceiptTransaction?, customer: Customer?) {
    NABLog.d(TAG, "saveTransaction()")
    NABLog.breadcrumb("TransactionServicePost saveTransaction")
    val task = SaveTransactionTask(connectionServiceUtil, back, transaction)
    transaction?.let {
      task.apply {
        // The receipt is always taken from the transaction itself. For the customer, the
        // transaction's own customer wins. Otherwise only the first and last names of the customer
        // argument are copied, and with neither no customer data is set.
        setReceipt(it.receipt)
        if (it.customer != null) {
          setCustomer(it.customer)
        } else if (customer != null) {
          setCustomerFirstName(customer.getFirstName())
          setCustomerLastName(customer.getLastName())
        }
      }.execute()
    }
        ?: run {
          // When baseActivity is not a CoreActivity, a null transaction does nothing at all and
          // back is never called.
          if (baseActivity is CoreActivity) {
            (baseActivity as CoreActivity).apply {
              val title = getString(R.string.error)
              val message = getString(R.string.error_try_again)
              // Dismissing the generic error alert calls closeProperly on the activity.
              showAlertDialog(title, message) { _: DialogInterface, _: Int ->
                closeProperly()
              }
            }
          }
        }
  }


  /**
   * Takes effect for tasks created after this call; a null value is stored and handed to later
   * tasks as is.
   */
  override fun setSaleService(saleService: ISaleService?) {
    this.saleService = saleService
  }

  /**
   * Opens a prompt dialog with no button callbacks, tagged with the lowercase dialog id, for
   * example DECLINED is shown under the tag "declined".
   */
  fun showDialog(dialogId: BaseProcessTaskPromptsFragment.DialogId, transactionResponse: TransactionResponse?) {
    baseActivity.supportFragmentManager.also {
      BaseProcessTaskPromptsFragment
          .newInstance(dialogId, transactionResponse)
          .show(it, dialogId.name.lowercase())
    }
  }

  companion object {
    /**
     * Log tag for NABLog calls, taken from the class's simple name.
     */
    private val TAG: String = TransactionServicePost::class.java.simpleName
  }
}
