/*
 * Gives transaction screens their post-sale actions: tip adjustment, refund, void, receipt sharing
 * and printing, kitchen resend and opening transaction details. On phones most actions start a
 * separate activity; on tablets they show a dialog fragment over the current screen. A void runs
 * straight through ProcessVoidTask unless the receipt's first credit-card transaction is flagged
 * EBT. In that case the note, callback and transaction are parked in pending fields until the EBT
 * card reader delivers a card and a PIN through onCardResult. The tip flow shares tipCallback,
 * totalAmount and tipAmount between openAddTipUI, the dialog's text watcher and
 * applyTipAdjustment. The card reader exists only between onCreateActions and onDestroy.
 */
package com.jalrorex.ui.transaction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import ban.card.payanywhere.R;

import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ITransactionServiceCore;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.DbPrices;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptItem;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.model.ReceiptRefundTransaction;
import com.jalrorex.api.model.ReceiptVoidTransaction;
import com.jalrorex.api.model.VoidRequest;
import com.jalrorex.api.util.Formatter;
import com.jalrorex.core.AbstractHomeActivity;
import com.jalrorex.core.BaseDialogFragment;
import com.jalrorex.core.BaseReaderActivity;
import com.jalrorex.core.BaseReaderActivityExt;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.UserActions;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.domain.payments.TransactionType;
import com.jalrorex.enums.RefundOrPreauthType;
import com.jalrorex.events.TransactionListRefreshEvent;
import com.jalrorex.factory.ReceiptOptionsActivityFactory;
import com.jalrorex.paengine.tasks.payment.ProcessVoidTask;
import com.jalrorex.paengine.view.PreventCursorPositionEditText;
import com.jalrorex.presentation.dialog.SaleDialogsKt;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType;
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener;
import com.jalrorex.reader.core.UniversalReaderFactory;
import com.jalrorex.reader.ebt.CardResults;
import com.jalrorex.reader.ebt.EbtCardReader;
import com.jalrorex.reader.ebt.EbtReaderUtil;
import com.jalrorex.reader.interfaces.IReaderListener;
import com.jalrorex.reader.model.PinRequest;
import com.jalrorex.reader.utils.ReaderHelper;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;
import com.jalrorex.transactionstate.TransactionState;
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment;
import com.jalrorex.ui.share.PrintActivity;
import com.jalrorex.ui.share.PrintDialogFragment;
import com.jalrorex.ui.share.ShareReceiptActivity;
import com.jalrorex.ui.share.ShareReceiptDialogFragment;
import com.jalrorex.ui.transaction.details.TransactionDetailsActivity;
import com.jalrorex.ui.transaction.details.TransactionDetailsFragment;
import com.jalrorex.ui.transaction.listSummary.TransactionListActivity;
import com.jalrorex.util.DeviceUtil;
import com.jalrorex.util.debug.DebugUtilsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;

/**
 * Abstract reader-enabled base activity. finishAfterTransaction checks whether the running
 * instance is an AbstractHomeActivity, TransactionDetailsActivity or TransactionListActivity to
 * decide how to close after a tip is saved.
 */
public abstract class BaseTransactionsActivity extends BaseReaderActivity {
  /**
   * Keys for intent extras and fragment tags. EXTRA_REFUND_FRAGMENT_TAG tags the tablet refund
   * dialog, and EXTRA_CUSTOMER_CONTACT_INFO carries the de-duplicated contact array built in
   * openShareReceipt.
   */
  public static final String EXTRA_REFUND_FRAGMENT_TAG = "refundFragment";
  public static final String EXTRA_CUSTOMER_CONTACT_INFO = "customerContactInfo";
  public static final String EXTRA_REFUND_PREAUTH_TYPE = "refundType";
  public static final String EXTRA_CURRENT_PAGE_POSITION = "currentPagePosition";
  public static final String EXTRA_RELOAD_HOME_ACTIVITY_ON_CLOSE = "reloadHomeActivityOnClose";
  public static final String EXTRA_SHOW_RELATED_TRANSACTION = "showRelatedTransactions";

  /**
   * Set by openAddTipUI just before the tip dialog opens, and handed to
   * saveTipsAfterTransactionComplete when OK is pressed. It stays null until openAddTipUI runs at
   * least once.
   */
  private TaskCallBackWithResponse tipCallback;

  private static final String logTag = "BaseTransactionsActivity";
  /**
   * Request code for the phone refund activity and for the tablet refund fragment's target
   * fragment; both paths in openRefundFragment use it only when fromView is true.
   */
  public static int REFUND_REQUEST_CODE = 3;
  /**
   * Resolved from Koin when the activity is constructed. Its isTablet result picks the activity or
   * dialog-fragment branch in most public methods here.
   */
  private final DeviceUtil deviceUtil2 = KoinJavaComponent.get(DeviceUtil.class);

  /**
   * Captured by handleVoidConfirm when an EBT void needs a card and PIN, and consumed by the
   * PinRead branch of onCardResult. Each new EBT confirmation overwrites all three.
   */
  private String pendingNote;
  private TaskCallBackWithResponse pendingCallback;
  private ReceiptTransaction pendingTransaction;

  /**
   * Null before onCreateActions and after onDestroy; getReaderListener, handleVoidConfirm and
   * onCardResult dereference it without a check.
   */
  private EbtCardReader cardReader;

  /**
   * Base sale total for the tip dialog, reset from the amount string each time
   * openTipFinalizeDialog runs; tipAmount is written by the dialog's text watcher and by
   * applyTipAdjustment.
   */
  private Money totalAmount = new Money();
  private Money tipAmount = new Money();

  /**
   * Holds the most recent AlertDialog from the void, refund-notice or tip flows so that onPause
   * can dismiss it.
   */
  private Dialog currentDialog = null;

  /**
   * Records the alert as shown right after displaying it, before the user picks a button.
   */
  public void checkAndShowAutoBatchCloseTipsAdjustAlert() {
    SettingsApi settings = getSettingsApi();
    boolean shouldDisplay = settings.shouldDisplayBatchCloseTipsAdjustAlert();

    if (shouldDisplay) {
      showAutoBatchCloseTipsAdjustAlert();
      settings.setBatchCloseTipsAdjustAlertShown(true);
    }
  }

  public void showAutoBatchCloseTipsAdjustAlert() {
    // The positive button opens the transaction list for tips; the negative lambda does nothing
    // beyond the dialog closing.
    showAlertDialog(R.string.tips_adjust_alert_title, R.string.tips_adjust_alert_description,
        R.string.add_tips_now, R.string.cancel, false,
        (dialog, which) -> openTransactionListForTips(dialog, which), (dialog, which) -> {
        });
  }

  @NonNull
  @Override
  public IReaderListener getReaderListener() {
    // Delegates to the EBT reader, so this must not be called before onCreateActions creates it or
    // after onDestroy clears it.
    return cardReader.getReaderListener();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  protected void onCreateActions() {
    super.onCreateActions();

    // The reader is bound to this activity's lifecycle scope. Its results come back through
    // LiveData observed with this activity as owner, so onCardResult stops being called once the
    // activity is destroyed.
    cardReader = new EbtCardReader(UniversalReaderFactory.getInstance(),
      EbtReaderUtil.lifecycleScopeHelper(this));
    cardReader.cardResultLiveData().observe(this, this::onCardResult);
  }

  @Override
  protected void onDestroy() {
    // Guards against onDestroy running when onCreateActions never created the reader. Nulling it
    // afterwards stops a second stop call.
    if (cardReader != null) {
      cardReader.stopReader();
      cardReader = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Dismisses a void or tip dialog still on screen before the window can be lost, and clears the
    // field so a later pause does not dismiss a stale dialog again.
    if (currentDialog != null) {
      currentDialog.dismiss();
      currentDialog = null;
    }
    super.onPause();
  }

  /**
   * Closes the UI after a tip is saved. Example: a phone on TransactionDetailsActivity posts a
   * list refresh and finishes. A tablet home activity with a receipt-options fragment only
   * dismisses that fragment and posts no refresh. A tablet list activity posts the refresh and
   * dismisses the fragment.
   */
  private void finishAfterTransaction(ReceiptTransaction receiptTransaction, BaseDialogFragment receiptOptionsFragment) {
    // The progress or alert dialog is dismissed first so nothing stays over the screen being
    // finished.
    mDialogCreator.dismissCurrentDialog();
    if (this instanceof AbstractHomeActivity && receiptOptionsFragment != null && deviceUtil2.isTablet()) {
      receiptOptionsFragment.finishOrDismiss();
    } else {
      BaseTransactionsActivity.this.postListRefreshEvent();
      //tablet can remain on the activity either standard view or split view
      //phone should close details activity
      if (! deviceUtil2.isTablet() && this instanceof TransactionDetailsActivity) {
        finish();
      } else if (receiptOptionsFragment != null && deviceUtil2.isTablet() && this instanceof TransactionListActivity) {
        receiptOptionsFragment.finishOrDismiss();
      }
    }
  }

  /**
   * The callback is built before the dialog opens because applyTipAdjustment passes tipCallback to
   * the save call. The amount string becomes the base total in openTipFinalizeDialog.
   */
  public void openAddTipUI(ReceiptTransaction receiptTransaction, String amount, BaseDialogFragment receiptOptionsFragment) {
    tipCallback = new TaskCallBackWithResponse() {
      @Override public void taskStart() {
        // Blocks the screen with a non-cancelable loading dialog while tips are saved.
        mDialogCreator.showProgressDialog(BaseTransactionsActivity.this,
            getString(R.string.loading), null, false, null);
      }

      @Override public void taskCancelled() {
        TaskCallBackWithResponse.super.taskCancelled();
      }

      @Override public void taskComplete() {
        killDialog();
      }

      // A null response is ignored. DCL shows the tip adjustment error, Approved and
      // AvsCheckFailed close the flow through finishAfterTransaction, and any other code shows the
      // response's error message or a generic one when that is empty.
      @Override public void handleResponse(Object obj) {
        if (obj != null) {
          try {
            TransactionResponse transactionResponse = (TransactionResponse) obj;
            switch (transactionResponse.getResponseCode()) {
              case DCL: {
                showAlertDialog(getString(R.string.error),
                    getString(R.string.adjust_tips_error));
                return;
              }
              case Approved:
              case AvsCheckFailed: {
                finishAfterTransaction(receiptTransaction, receiptOptionsFragment);
                break;
              }
              default: {
                if (!TextUtils.isEmpty(transactionResponse.getErrorMessage())) {
                  showAlertDialog(getString(R.string.error), transactionResponse.getErrorMessage(), null);
                } else {
                  showAlertDialog(getString(R.string.error), "An error occurred while adding tips to transaction.", null);
                }

                return;
              }
            }
          } catch (Exception e) {
            // A failed cast or UI error is logged and the progress dialog is removed, so the
            // screen is not left blocked.
            killDialog();
            NABLog.e(logTag, e);
          }
        }
      }
    };

    openTipFinalizeDialog(receiptTransaction, amount);
  }

  /**
   * Only the user action is logged when receiptTransaction is null. Both branches open an itemized
   * refund of the given receipt and transaction id.
   */
  public void openRefundFragment(Receipt receipt, ReceiptTransaction receiptTransaction, boolean fromView, BaseDialogFragment receiptOptionsFragment) {
    appendMappedUserAction(UserActions.ACTION_SELECT_REFUND);
    if (receiptTransaction != null) {
      if (!deviceUtil2.isTablet()) {
        Intent intent = new Intent(this, RefundActivity.class);
        intent.putExtra("receipt", receipt);
        intent.putExtra("transactionId", receiptTransaction.getId());
        intent.putExtra(EXTRA_REFUND_PREAUTH_TYPE, RefundOrPreauthType.ITEMIZED.name());
        // Only views that asked for a result get the fromLastTransaction flag and a
        // result-returning launch.
        if (fromView) {
          intent.putExtra("fromLastTransaction", true);
          startActivityForResult(intent, REFUND_REQUEST_CODE);
        } else {
          startActivity(intent);
        }
      } else {
        RefundFragment refundFragment = RefundFragment.newInstance(receipt, receiptTransaction.getId(), fromView, RefundOrPreauthType.ITEMIZED);
        // On tablets the receipt-options fragment becomes the target so it can receive the refund
        // result under REFUND_REQUEST_CODE.
        if (fromView && receiptOptionsFragment != null) {
          refundFragment.setTargetFragment(receiptOptionsFragment, REFUND_REQUEST_CODE);
        }
        refundFragment.show(getSupportFragmentManager(), EXTRA_REFUND_FRAGMENT_TAG);
      }
    }
  }

  public void openVoidDialog(ReceiptTransaction receiptTransaction, Money totalAmount, BaseDialogFragment receiptOptionsFragment, View receiptItemContainer, boolean reloadHomeActivityOnClose) {
    appendMappedUserAction(UserActions.ACTION_SELECT_VOID);
    // The helper returns a Vector whose first element is a Boolean. Example: a null Vector or
    // false first element goes to the void confirmation; true shows the cashier void-limit alert
    // instead.
    Vector<Object> v =
        shouldDisplayRefundVoidLimitExceed(totalAmount, receiptTransaction, false);
    if (v != null && (Boolean) v.get(0)) {
      showAlertDialog(R.string.cashier_void_limit_exceed);
    } else {
      showVoidDialog(receiptTransaction, totalAmount, receiptOptionsFragment, receiptItemContainer, reloadHomeActivityOnClose);
    }
  }

  /**
   * Builds the contact list in a fixed order, each entry at most once. The transaction phone (only
   * when SMS is allowed) comes first, then the transaction emails, then the customer phone (only
   * when non-empty and SMS is allowed), then the customer emails. An email on both the transaction
   * and the customer appears once, at its first position.
   */
  public void openShareReceipt(Receipt receipt, ReceiptTransaction receiptTransaction, Customer customer, BaseDialogFragment receiptOptionsFragment) {
    appendMappedUserAction(UserActions.ACTION_SELECT_SHARE_RECEIPT);
    SettingsApi settings = getSettingsApi();
    List<String> customersContactInfo = new ArrayList<>();
    if (receiptTransaction != null) {
      if (settings.isSMSAllowed() &&
          receiptTransaction.getPhoneNumber() != null &&
          !customersContactInfo.contains(receiptTransaction.getPhoneNumber())) {
        customersContactInfo.add(receiptTransaction.getPhoneNumber());
      }

      if (!receiptTransaction.getEmailList().isEmpty()) {
        for (String email : receiptTransaction.getEmailList()) {
          if (!customersContactInfo.contains(email)) {
            customersContactInfo.add(email);
          }
        }
      }

      if (customer != null) {
        if (settings.isSMSAllowed() && !TextUtils.isEmpty(customer.getPhoneNumber()) &&
            !customersContactInfo.contains(customer.getPhoneNumber())) {
          customersContactInfo.add(customer.getPhoneNumber());
        }

        if (!customer.getEmails().isEmpty()) {
          for (String email : customer.getEmails()) {
            if (!customersContactInfo.contains(email)) {
              customersContactInfo.add(email);
            }
          }
        }
      }
    }

    // Nothing opens unless both receipt and transaction are present. The contact list is then
    // passed as a String array to the fragment or activity, under request code 1 in both cases.
    if (receiptTransaction != null && receipt != null) {
      if (deviceUtil2.isTablet()) {
        ShareReceiptDialogFragment shareReceiptFragment = ShareReceiptDialogFragment.newInstance(
            customersContactInfo.toArray(new String[0]), receipt, receiptTransaction.getId());
        if (receiptOptionsFragment != null) {
          shareReceiptFragment.setTargetFragment(receiptOptionsFragment, 1);
        }
        shareReceiptFragment.show(getSupportFragmentManager(), "");
      } else {
        Intent intent = new Intent(this, ShareReceiptActivity.class);
        intent.putExtra(EXTRA_CUSTOMER_CONTACT_INFO, customersContactInfo.toArray(new String[0]));
        intent.putExtra("receipt", receipt);
        intent.putExtra("transactionId", receiptTransaction.getId());
        startActivityForResult(intent, 1);
      }
    }
  }

  /**
   * Tablets show the print dialog fragment; phones start PrintActivity with the same receipt and
   * transaction id.
   */
  public void openPrintReceipt(Receipt receipt, long transactionId) {
    appendMappedUserAction(UserActions.ACTION_SELECT_PRINT_RECEIPT);
    if (deviceUtil2.isTablet()) {
      PrintDialogFragment dialogFragment = PrintDialogFragment.newInstance(receipt, transactionId, false);
      dialogFragment.show(getSupportFragmentManager(), "");
    } else {
      Intent intent = new Intent(this, PrintActivity.class);
      intent.putExtra("receipt", receipt).putExtra("transactionId", transactionId);
      startActivity(intent);
    }
  }

  public void resendOrderToKitchen(Receipt receipt) {
    appendMappedUserAction(UserActions.ACTION_RESEND_ORDER_TO_KITCHEN);
    // Printing is delegated to the reader extension, which routes the receipt by each item's
    // associated category printer.
    BaseReaderActivityExt.printReceiptWithAssociatedCategoryPrinter(this, receipt);
  }

  /**
   * Builds the void callback and a confirmation dialog with a note field; Yes hands off to
   * handleVoidConfirm. For preauth sales the same flow is presented as a cancel rather than a
   * void.
   */
  public void showVoidDialog(final ReceiptTransaction transaction,
                             final Money totalAmount,
                             final BaseDialogFragment receiptOptionsFragment, final View receiptItemContainer, final boolean reloadHomeActivityOnClose) {
    // Created before the callback so that the Duplicate retry can read the same note the user
    // typed.
    final EditText editTextNote = new EditText(this);

    final TaskCallBackWithResponse callBack = new TaskCallBackWithResponse() {
      @Override
        public void taskStart() {
          // Shows a non-cancelable processing dialog while the void task runs; taskComplete
          // dismisses it whatever the outcome.
          mDialogCreator.showProgressDialog(BaseTransactionsActivity.this,
              getString(R.string.processing), null, false, null);
        }

        @Override
        public void taskCancelled() {
          TaskCallBackWithResponse.super.taskCancelled();
        }

        @Override
        public void taskComplete() {
          mDialogCreator.dismissCurrentDialog();
        }

        @Override
        public void handleResponse(Object obj) {
          OverlayDialogManager overlayDialogManager = BaseTransactionsActivity.this.getOverlayDialogManager();
          ReaderHelper readerHelper = getReaderHelper();
          TransactionResponse transactionResponse = (TransactionResponse) obj;
          // A null response maps to Unknown, so the switch never dereferences a missing response
          // outside the Approved path.
          TransactionResponse.ResponseCode responseCode = transactionResponse != null
              ? transactionResponse.getResponseCode()
              : TransactionResponse.ResponseCode.Unknown;
          switch (responseCode) {
            case Approved: {
              // With a receipt item container the approval is shown with an overlay animation
              // first; without one the receipt options open at once.
              if (receiptItemContainer != null) {
                // A Void cancellation type shows the voided or canceled overlay. Any other type
                // means the server processed the request as a refund, so the user must first
                // acknowledge the refund alert.
                if (transactionResponse.mCancellationType
                    == TransactionResponse.CancellationType.Void) {
                  // When a second screen is attached, the customer sees the completion message and
                  // the total, or an empty string if no total was given.
                  if (readerHelper.isSecondScreenAvailable()) {
                    String formattedTotalAmount =
                      (totalAmount != null) ? totalAmount.toDollarString() : "";
                    showSecondScreenApprovedView(getString(R.string.void_complete),
                        formattedTotalAmount, "", 1);
                  }

                  final OverlayDialogType overlayDialogType;
                  // Preauth sales show CANCELED, matching the cancel title used in the
                  // confirmation dialog.
                  if (transaction.isPreauthSale()) {
                    overlayDialogType = OverlayDialogType.CANCELED;
                  } else {
                    overlayDialogType = OverlayDialogType.VOIDED;
                  }

                  final OverlayDialogConfig voidCompleteModel = new OverlayDialogConfig.Builder(overlayDialogType)
                    .build(getResources());
                  overlayDialogManager.showOverlayDialog(voidCompleteModel);

                  // The overlay stays up for 1500 ms on the main thread, then is dismissed before
                  // the receipt options open.
                  new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    overlayDialogManager.dismissOverlayDialog();
                    openReceiptOptions(transactionResponse);
                  }, 1500L);
                } else {
                  AlertDialog.Builder builder = new AlertDialog.Builder(BaseTransactionsActivity.this);
                  builder.setTitle(R.string.refund);
                  builder.setMessage(R.string.processed_as_refund);
                  builder.setCancelable(false);

                  builder.setNeutralButton(R.string.ok, (dialog, which) -> {
                    if (readerHelper.isSecondScreenAvailable()) {
                        String formattedTotalAmount =
                          (totalAmount != null) ? totalAmount.toDollarString() : "";
                        showSecondScreenApprovedView(getString(R.string.refund_complete),
                            formattedTotalAmount, "", 1);
                    }

                    final OverlayDialogConfig voidCompleteModel = new OverlayDialogConfig.Builder(OverlayDialogType.REFUNDED)
                      .build(getResources());
                    overlayDialogManager.showOverlayDialog(voidCompleteModel);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                      overlayDialogManager.dismissOverlayDialog();
                      openReceiptOptions(transactionResponse);
                    }, 1500L);
                  });

                  // Skips showing the refund alert when the activity is finishing, since the
                  // window would be going away.
                  if (!isFinishing()) {
                    currentDialog = builder.show();
                  }
                }
              } else {
                openReceiptOptions(transactionResponse);
              }

              break;
            }

            case PickUpCard: {
              // Pick-up-card and referral responses each get their own prompt fragment, built with
              // the full response.
              BaseProcessTaskPromptsFragment
                  .newInstance(BaseProcessTaskPromptsFragment.DialogId.PICK_UP_CARD, transactionResponse)
                  .show(getSupportFragmentManager(), "pkpError");
              break;
            }
            case Referral: {
              BaseProcessTaskPromptsFragment
                  .newInstance(BaseProcessTaskPromptsFragment.DialogId.REFERRAL, transactionResponse)
                  .show(getSupportFragmentManager(), "refError");
              break;
            }
            case Duplicate: {
              // Asks whether to go on with a duplicate. Proceeding resubmits with
              // ignoreDuplicateTransaction set, restock on, the same trimmed note, no card and
              // this same callback, so the retry's response comes back through this switch.
              // Declining shows a declined alert.
              SaleDialogsKt.promptProceedWithDuplicateTransaction(getContext(), mDialogCreator,
                  proceed -> {
                    if (proceed) {
                      processVoidRequest(null, true, editTextNote.getText().toString().trim(),
                          this, transaction, true, null);
                    } else {
                      showAlertDialog(R.string.declined);
                    }

                    // The Kotlin function type expects a Unit result.
                    return Unit.INSTANCE;
                  });
              break;
            }
            case Declined: {
              final BaseProcessTaskPromptsFragment.DialogId dialogId;
              // Status code "30" selects the void-or-refund-not-supported prompt; a missing or
              // different status shows the plain declined prompt.
              if (transactionResponse!= null
                       && !TextUtils.isEmpty(transactionResponse.getStatusCode())
                       && transactionResponse.getStatusCode().equals("30")) {
                dialogId = BaseProcessTaskPromptsFragment.DialogId.VOID_OR_REFOUND_NOT_SUPPORTED;
              } else {
                dialogId = BaseProcessTaskPromptsFragment.DialogId.DECLINED;
              }

              BaseProcessTaskPromptsFragment
                  .newInstance(dialogId, transactionResponse)
                  .show(getSupportFragmentManager(), "declined");

              break;
            }

            // A null response maps to Unknown and gets the general error prompt.
            case Unknown:
            case AvsCheckFailed:
            default: {
              // Hides the debit pay view before showing the general error, covering responses that
              // came through the EBT card path.
              hideDebitPayView();
              BaseProcessTaskPromptsFragment
                  .newInstance(BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR, transactionResponse)
                  .show(getSupportFragmentManager(), "unhandledError");
              break;
            }
          }
        }

        // Finds the receipt, restocks inventory, then opens receipt options. In test drive the
        // receipt is rebuilt from the response; otherwise it comes from the response transaction
        // and may be null, which skips restocking.
        private void openReceiptOptions(TransactionResponse transactionResponse) {
          Receipt receipt = null;

          if (getGeneralApi().isTestDrive()) {
            receipt = new Receipt(transactionResponse.getReceipt());
          } else {
            if (transactionResponse.getTransaction() != null) {
              receipt = transactionResponse.getTransaction().getReceipt();
            }
          }

          if (transactionResponse.getTransaction() instanceof ReceiptVoidTransaction && receipt != null) {
            // A void returns every non-express item to stock.
            for (ReceiptItem item : receipt.getReceiptItems()) {
              if (!item.getExpressItem()) {
                adjustStockOnRefundVoid(item);
              }
            }
          } else {
            // A refund restocks only listed items. The restock id list and quantity list are read
            // in parallel by index. Example: ids [7, 9] with quantities [1, 2] add 2 to the stock
            // of the default price of item 9, if that item is trackable, non-express and its price
            // has stock enabled.
            if (transactionResponse.getTransaction() instanceof ReceiptRefundTransaction && receipt != null &&
                ((ReceiptRefundTransaction) transactionResponse.getTransaction()).getRestockItemIdList() != null) {
              InventoryApi inventoryApi = KoinJavaComponent.get(InventoryApi.class);
              for (int i = 0; i < ((ReceiptRefundTransaction) transactionResponse.getTransaction()).getRestockItemIdList().size(); i++) {
                for (ReceiptItem item : receipt.getReceiptItems()) {
                  if ((((ReceiptRefundTransaction) transactionResponse.getTransaction()).getRestockItemIdList().get(i).equals(item.getId()))) {
                    if (!item.getExpressItem()) {
                      DbPrices defaultPrice = inventoryApi.getDbPriceByPk(item.getPriceId());
                      if (item.getTrackable() && defaultPrice != null && defaultPrice.getStockEnabled()) {
                        defaultPrice.setStockQuantity(defaultPrice.getStockQuantity()
                            .add(((ReceiptRefundTransaction) transactionResponse.getTransaction()).getRestockQuantityList().get(i)));
                        inventoryApi.editInventoryPrices(defaultPrice);
                      }
                    }
                  }
                }
              }
            }
          }

          // The activity class depends on the theme. It gets the original transaction passed in,
          // while transactionId comes from the void response.
          Intent intent = new Intent(BaseTransactionsActivity.this, ReceiptOptionsActivityFactory.getReceiptOptionsActivityByTheme());
          intent.putExtra("returnToTransactionList", true);
          intent.putExtra("receipt", receipt);
          intent.putExtra("transaction", transaction);
          intent.putExtra("transactionId", transactionResponse.getTransactionId());
          // Preauth transactions also carry whether they are now cancelled.
          if (transaction instanceof ReceiptPreAuthTransaction) {
            intent.putExtra("transactionPreAuthCancel",
                ((ReceiptPreAuthTransaction) transaction).isCancelled());
          }
          startActivity(intent);

          // After launching receipt options, closes the fragment if there is one, otherwise this
          // activity.
          if (reloadHomeActivityOnClose) {
            if (receiptOptionsFragment != null) {
              receiptOptionsFragment.finishOrDismiss();
            } else {
              finish();
            }
          }
        }
      };

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LinearLayout ll = new LinearLayout(this);
    ll.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Margins are in pixels and leave room around the note field inside the vertical layout.
    lp.setMargins(50, 60, 50, 50);

    editTextNote.setId(R.id.editTextVoidNotes);
    editTextNote.setHint(R.string.notes);
    editTextNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

    ll.addView(editTextNote, lp);
    builder.setView(ll);
    if (transaction.isPreauthSale()) {
      builder.setTitle(R.string.are_you_sure_cancel);
    } else {
      builder.setTitle(R.string.are_you_sure_void);
    }
    // Not cancelable, so only Yes or No close it; No has no listener and just dismisses.
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.yes, (dialog, id) -> handleVoidConfirm(transaction, editTextNote, callBack, dialog, id));

    builder.setNegativeButton(R.string.no, null);

    try {
      currentDialog = builder.show();
      // getWindow may return null. The resulting exception is logged while the dialog stays shown,
      // and when it succeeds the keyboard stays hidden until the note field is tapped.
      currentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    } catch (NullPointerException npe) {
      NABLog.e(logTag, npe);
    }
  }

    /**
     * Only the first credit-card transaction on the receipt decides the path. When its EBT flag
     * check passes, the confirmation is closed, the note, callback and transaction are stored for
     * onCardResult, the EBT overlay is shown and a card is requested. Otherwise the void runs at
     * once with restock on.
     */
    private void handleVoidConfirm(ReceiptTransaction transaction, EditText editTextNote,
                                   TaskCallBackWithResponse callBack, DialogInterface temp, int id) {
        if (transaction != null && transaction.getReceipt() != null &&
                transaction.getReceipt().getCreditCardTransactions() != null &&
                !transaction.getReceipt().getCreditCardTransactions().isEmpty() &&
                transaction.getReceipt().getCreditCardTransactions().get(0).isEBTFlagOrNetworkOrSaleType()) {
            temp.cancel();

            pendingNote = editTextNote.getText().toString().trim();
            pendingCallback = callBack;
            pendingTransaction = transaction;
            showEbtPayDialog();

            if (transaction.getReceipt() != null) {
                // The reader is given the receipt total as a plain string before the card request
                // so it can show the amount.
                cardReader.setTransactionAmount(transaction.getReceipt().getReceiptTotal().toPlainString());
            }
            cardReader.requestCard();
        } else {
            processVoidRequest(temp, true, editTextNote.getText().toString().trim(), callBack, transaction, false, null);
        }
    }

  /**
   * Switches the shared TransactionState to VOID mode before building the request, then runs the
   * void task with the callback. temp is null for the duplicate retry and for the EBT path, whose
   * dialog was already cancelled.
   */
  private void processVoidRequest(DialogInterface temp, boolean restockItem, String note,
      TaskCallBackWithResponse callBack, ReceiptTransaction transaction,
      boolean ignoreDuplicateTransaction, CreditCard creditCard) {
    appendMappedUserAction(UserActions.ACTION_VOID);
    TransactionState transactionState = KoinJavaComponent.get(TransactionState.class);
    transactionState.setTransactionMode(TransactionMode.VOID);
    VoidRequest voidRequest = new VoidRequest.Builder().creditCard(creditCard)
        .transaction(transaction)
        .note(note)
        .restockItem(restockItem)
        .ignoreDuplicateTransaction(ignoreDuplicateTransaction)
        .build();

    ProcessVoidTask pvt = new ProcessVoidTask(voidRequest, saleService, callBack);
    pvt.execute();

    if (temp != null) {
      // The confirmation dialog is cancelled only after the task has started.
      temp.cancel();
    }
  }

  private void setTipTotalText(TextView tv, String text) {
    tv.setText(getString(R.string.finalize_tip_total_amount, text));
  }

  /**
   * Sets the base total from the amount string and returns the shown dialog, or null when the
   * activity is finishing. Rows top to bottom: tip input, label, sale amount, running total; the
   * total first shows the plain sale amount.
   */
  public Dialog openTipFinalizeDialog(final ReceiptTransaction receiptTransaction,
      String amount) {
    totalAmount = new Money(amount);

    if (!isFinishing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setTitle(R.string.finalize);
      builder.setMessage(R.string.declare_and_finalize_message);
      builder.setCancelable(false);

      LinearLayout ll = new LinearLayout(this);
      ll.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams tipInputLp =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      tipInputLp.setMargins(60, 30, 50, 0);

      final TextView tv = new TextView(this);
      tv.setId(R.id.finalizeTipDialogTotalAmount);

      final PreventCursorPositionEditText tipInput = new PreventCursorPositionEditText(this);
      tipInput.setId(R.id.finalizeTipDialogTipInput);
      tipInput.setLayoutParams(tipInputLp);
      // Number input only; the watcher reformats what is typed as a price.
      tipInput.setInputType(InputType.TYPE_CLASS_NUMBER);
      tipInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      tipInput.setPadding(25, 0, 0, 20);
      tipInput.setHint(R.string.zero_dollar);
      tipInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          if (!(s.toString().isEmpty())) {
            // When Formatter returns a value, the field is rewritten with it. The running total is
            // then the base sale total plus that tip, for example 20.00 plus 3.00 shows 23.00.
            String value = Formatter.formatPrice(s.toString());
            if (value != null) {
              // setText re-enters this watcher with the formatted text.
              tipInput.setText(value);

              tipAmount = new Money(value);
              // Adds onto a new Money built from the sale total so that totalAmount is not the
              // object the tip is added to.
              Money newTotal = new Money(totalAmount.toBigDecimal());
              newTotal.add(tipAmount);
              setTipTotalText(tv, newTotal.toString());
            }
          }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          // When the field is emptied the zero-dollar hint is put back and the total text is
          // refreshed.
          if (tipInput.getText().toString().isEmpty()) {
            tipInput.setHint(R.string.zero_dollar);
            setTipTotalText(tv, tipAmount.toString());
          }
        }
      });

      ll.addView(tipInput, tipInputLp);

      LinearLayout.LayoutParams llp =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      llp.setMargins(70, 0, 0, 0);
      final TextView tipLable = new TextView(this);
      tipLable.setLayoutParams(llp);
      tipLable.setText(R.string.enter_tip_amount);
      ll.addView(tipLable, llp);

      LinearLayout.LayoutParams lp =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.setMargins(70, 40, 50, 20);
      lp.gravity = Gravity.CENTER_HORIZONTAL;

      final TextView salesAmount = new TextView(this);
      salesAmount.setId(R.id.finalizeTipDialogSalesAmount);
      salesAmount.setLayoutParams(lp);
      salesAmount.setText("Sale Amount           " + amount);
      salesAmount.setTextColor(Color.BLACK);
      ll.addView(salesAmount, lp);

      tv.setLayoutParams(lp);
      setTipTotalText(tv, amount);
      tv.setTextColor(Color.BLACK);
      ll.addView(tv, lp);

      builder.setView(ll);
      // OK applies and saves the tip; Cancel has no listener and closes without saving.
      builder.setPositiveButton(R.string.ok, (dialog, id) -> {
        applyTipAdjustment(tipInput, tv, receiptTransaction, dialog, id);
      });

      builder.setNegativeButton(R.string.cancel, null);
      // Kept in currentDialog so onPause can dismiss it, and returned to the caller.
      currentDialog = builder.create();
      currentDialog.show();

      return currentDialog;
    } else {
      return null;
    }
  }

  /**
   * Empty input only closes the dialog. Otherwise the typed tip replaces tipAmount when it
   * differs, and the total grows by it. Only tips above zero are saved, through tipCallback, for
   * credit-card or preauth transactions; other types save nothing. Example: sale 20.00 with 3.00
   * typed gives a total of 23.00 and saves a 3.00 tip.
   */
  private void applyTipAdjustment(PreventCursorPositionEditText tipInput, TextView tv,
      ReceiptTransaction receiptTransaction, DialogInterface dialog, int which) {
    if (!TextUtils.isEmpty(tipInput.getText().toString())) {
      if (!(tipAmount.equals(new Money(tipInput.getText().toString())))) {
        tipAmount = new Money(tipInput.getText().toString());
        totalAmount = Money.add(totalAmount, tipAmount);
        tv.setText("Total Amount          " + totalAmount.toString());
      }

      if (tipAmount.isGreaterThanZero()) {
        if (receiptTransaction instanceof ReceiptCreditCardTransaction) {
          ((ReceiptCreditCardTransaction) receiptTransaction).setTipAmount(tipAmount);
          mTransactionServicePost.saveTipsAfterTransactionComplete(receiptTransaction,
              tipCallback);
        } else if (receiptTransaction instanceof ReceiptPreAuthTransaction) {
          final ReceiptPreAuthTransaction preAuthTxn = (ReceiptPreAuthTransaction) receiptTransaction;
          // Debug-only check that the preauth transaction is a card sale before its tip is set.
          DebugUtilsKt.debugAssert(preAuthTxn.isCardSale(), "Tried to adjust tips on a non-preauth sale");
          preAuthTxn.setTipAmount(tipAmount);
          mTransactionServicePost.saveTipsAfterTransactionComplete(receiptTransaction, tipCallback);
        }
      }
    }

    // Runs in every case, whether or not a tip was saved.
    dialog.dismiss();
  }

  /**
   * Opens the transaction list from the tips adjust alert so tips can be added.
   */
  private void openTransactionListForTips(DialogInterface temp, int id) {
    startTransactionListActivity(2);
  }

  /**
   * On phones starts TransactionDetailsActivity; on tablets shows a non-cancelable details
   * fragment. The ACH batch state and settled date are passed only when present.
   */
  public void viewTransactionDetails(TransactionInfo transactionInfo, boolean showRelatedTransactions, ITransactionServiceCore mTransactionService, boolean showProcessView) {
    if (!deviceUtil2.isTablet()) {
      Intent intent = new Intent(this, TransactionDetailsActivity.class);
      intent.putExtra("receiptId", transactionInfo.getReceiptId());

      // Split-tender or incomplete transactions are opened with transaction id -1 and only their
      // receipt id; others use getNabPk.
      if (transactionInfo.getSaleType() != TransactionType.SPLIT_TENDER &&
          transactionInfo.isComplete()) {
        intent.putExtra("transactionId", transactionInfo.getNabPk());
      } else {
        intent.putExtra("transactionId", -1L);
      }

      intent.putExtra(EXTRA_SHOW_RELATED_TRANSACTION, showRelatedTransactions);
      intent.putExtra("showProcessView", showProcessView);
      if (transactionInfo.isAchBatchOpen() != null) {
        intent.putExtra("ach_is_batch_open", transactionInfo.isAchBatchOpen());
      }
      if (transactionInfo.getAchSettledDate() != null) {
        intent.putExtra("ach_settled_date", transactionInfo.getAchSettledDate());
      }
      startActivity(intent);
    } else {
      long transactionId = -1;

      if (transactionInfo.getSaleType() != TransactionType.SPLIT_TENDER &&
          transactionInfo.isComplete()) {
        transactionId = transactionInfo.getNabPk();
      }

      Boolean isAchBatchOpen = null;
      String achSettledDate = null;
      if (transactionInfo.isAchBatchOpen() != null) {
        isAchBatchOpen = transactionInfo.isAchBatchOpen();
      }
      if (transactionInfo.getAchSettledDate() != null) {
        achSettledDate = transactionInfo.getAchSettledDate();
      }

      TransactionDetailsFragment transactionDetailsFragment = TransactionDetailsFragment.
          newInstance(transactionInfo.getReceiptId(), transactionId, false, showRelatedTransactions,
              mTransactionService, showProcessView, isAchBatchOpen, achSettledDate);
      transactionDetailsFragment.setCancelable(false);
      transactionDetailsFragment.show(getSupportFragmentManager(), "");
    }
  }

  public void postListRefreshEvent() {
    // Posts the shared refresh event on the default EventBus so subscribed lists reload.
    EventBus.getDefault().post(TransactionListRefreshEvent.INSTANCE);
  }

  /**
   * Runs the EBT void card flow. CardRead stores the card and asks for a PIN with a zero amount.
   * ErrorRead shows the error and stops the reader. PinRead attaches the key serial number and
   * encrypted PIN block to the card stored by the earlier CardRead, then voids using the pending
   * fields. PinEntered updates the masked PIN, and PinRequest shows the enter-PIN overlay.
   */
  private void onCardResult(CardResults cardResults) {
    // Only the result type is logged; results may carry card or PIN data
    NABLog.d("onCardRead " + (cardResults != null ? cardResults.getClass().getSimpleName() : "null"));
    if (cardResults instanceof CardResults.CardRead) {
      hideDebitPayView();
      this.mCard = ((CardResults.CardRead) cardResults).getResult();
      // The PIN request reuses the card just read.
      cardReader.requestPin(new PinRequest(Money.ZERO, ((CardResults.CardRead) cardResults).getResult()));
    } else if (cardResults instanceof CardResults.ErrorRead) {
      showError(((CardResults.ErrorRead) cardResults).getResultCode());
      hideDebitPayView();
      cardReader.stopReader();
    } else if (cardResults instanceof CardResults.PinRead) {
      mCard.setPinKey(((CardResults.PinRead) cardResults).getKsn());
      mCard.setEncryptedPinBlock(((CardResults.PinRead) cardResults).getEpb());

      // Restock is on and duplicates are not ignored, matching the non-EBT void path; pendingNote,
      // pendingCallback and pendingTransaction must have been set by handleVoidConfirm.
      processVoidRequest(null, true, pendingNote, pendingCallback, pendingTransaction, false, mCard);
    } else if (cardResults instanceof CardResults.PinError) {
      // PIN errors need no handling here
    } else if (cardResults instanceof CardResults.PinEntered) {
      CardResults.PinEntered pinEntered = (CardResults.PinEntered) cardResults;
      handlePinKeyEntered(pinEntered.getPinAsterisk());
    } else if (cardResults instanceof CardResults.PinRequest) {
      NABLog.d(logTag, "onCreate: PinRequest show enter pin stuff");
      // Smart terminals get no PIN instruction subtitle; other devices show it, and the tertiary
      // title is left empty.
      final OverlayDialogConfig enterPinModel = new OverlayDialogConfig.Builder(OverlayDialogType.ENTER_PIN)
        .subtitleRes(mDeviceUtil.isSmartTerminal() ? null : R.string.enter_pin_instruction)
        .tertiaryTitle("")
        .build(getResources());
      getOverlayDialogManager().showOverlayDialog(enterPinModel);
    }
  }

  /**
   * Shows the EBT pay overlay with a subtitle picked from settings. Cash discount takes precedence
   * over the per-checkout service fee, and -1 is passed when neither is on. PIN CVM support is
   * switched on before the overlay appears.
   */
  private void showEbtPayDialog() {
    NABLog.d(logTag, "showEbtPayView");
    SettingsApi settings = getSettingsApi();

    @StringRes
    int subtitleRes;
    if (settings.getCashDiscountEnabled()) {
      subtitleRes = R.string.ebt_cd_message;
    } else if (settings.getServiceFeeEnabledPerCheckout()) {
      subtitleRes = R.string.cd_debit_not_applicable;
    } else {
      subtitleRes = -1;
    }

    final OverlayDialogManager overlayDialogManager = getOverlayDialogManager();
    OverlayDialogConfig payModel = new OverlayDialogConfig.Builder(OverlayDialogType.EBT_PAY)
      .subtitleRes(subtitleRes)
      .build(getResources());
    setReaderPinCVMSupport(true);
    overlayDialogManager.showOverlayDialog(payModel, new SimpleOverlayDialogActionListener() {
      @Override
      public void onAction1Clicked() {
        exitPinDebitMode();
        overlayDialogManager.dismissOverlayDialog();
      }
    });
  }
}
