/*
 * Runs a receipt options screen after a payment. It reads the receipt and transaction from the
 * launching intent and fills the customer name, email and phone fields. It lets the user pick
 * printers, then saves the transaction and carries out the chosen receipt actions. Field edits,
 * switch toggles and printer checks all pass through afterReceiptOptionDetailChanged, which
 * enables or disables the send button. prepareSendReceiptTaskQueue fills mSendReceiptQueue, and
 * executeSendReceiptTasks removes one task at a time; each print or share callback calls it again
 * until the queue is empty. Second-screen prompts, barcode scans and customer lookups write their
 * results back into the same fields.
 */
package com.jalrorex.ui.receipts;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewKt;
import androidx.fragment.app.Fragment;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrorex.BarcodeScanResult;
import com.jalrorex.BarcodeScannerFactory;
import com.jalrorex.api.OfflineSaleServiceFactory;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.ShareReceiptResult;
import com.jalrorex.api.Util;
import com.jalrorex.api.Validator;
import com.jalrorex.api.helpers.ShareReceiptHelper;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.Printer;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.model.ReceiptRefundTransaction;
import com.jalrorex.api.model.ReceiptVoidTransaction;
import com.jalrorex.api.transaction.util.TransactionUtil;
import com.jalrorex.barcodescanner.OnBeforeCameraStartListener;
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner;
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener;
import com.jalrorex.core.BaseReaderActivity;
import com.jalrorex.core.CoreActivity;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.loyalty.LoyaltyProgram;
import com.jalrorex.data.loyalty.LoyaltyStatusDisplayInfo;
import com.jalrorex.di.util.LegacyKoinProvider;
import com.jalrorex.domain.common.UserActions;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.payments.PayMode;
import com.jalrorex.domain.util.ApplicationScope;
import com.jalrorex.enums.ReceiptTaskType;
import com.jalrorex.events.CustomerSelectedEvent;
import com.jalrorex.paengine.core.PACoreActivity;
import com.jalrorex.paengine.interfaces.ExitReceiptListener;
import com.jalrorex.paengine.tasks.receipt.PrintTask;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogActionListener;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType;
import com.jalrorex.presentation.util.DebouncedCode;
import com.jalrorex.presentation.util.SimpleTextWatcher;
import com.jalrorex.presentation.util.TextViewExtensionsKt;
import com.jalrorex.presentation.views.CustomEditText;
import com.jalrorex.printer.interfaces.IPrinterApi;
import com.jalrorex.printer.model.ReceiptOptionInfo;
import com.jalrorex.reader.enums.SecondScreenInputType;
import com.jalrorex.reader.interfaces.ISecondScreenService;
import com.jalrorex.reader.model.ReceiptPromptInfo;
import com.jalrorex.reader.utils.ReaderHelper;
import com.jalrorex.reader.utils.SecondScreenAction;
import com.jalrorex.tasks.interfaces.SaveTransactionCallbackWithCustomerError;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResults;
import com.jalrorex.tasks.transaction.SaveTransactionTask;
import com.jalrorex.transactionstate.TransactionState;
import com.jalrorex.transactionstate.TransactionStateKt;
import com.jalrorex.ui.customer.CustomerListActivity;
import com.jalrorex.ui.customer.CustomerListDialogFragment;
import com.jalrorex.ui.customer.CustomerSearchFragment;
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity;
import com.jalrorex.ui.settings.receipt.ReceiptSettingsFragment;
import com.jalrorex.ui.share.ReceiptOptionsActivity;
import com.jalrorex.ui.terminal.receipt.AddNotesActivity;
import com.jalrorex.ui.transaction.details.TransactionDetailsPromptsFragment;
import com.jalrorex.ui.transaction.factory.TransactionServicePostFactory;
import com.jalrorex.util.DeviceUtil;
import com.jalrorex.util.StringExtKt;
import com.jalrorex.utils.JavaCoroutineHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;

import kotlinx.coroutines.DelicateCoroutinesApi;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.java.KoinJavaComponent;

/**
 * Abstract base for receipt option screens: subclasses supply the layout and call the shared setup
 * methods, and exitReceipt and onBeforeStartCamera fulfil the two listener interfaces. The
 * receipt, transaction, customer and dialog helpers it uses are inherited from BaseReaderActivity
 * and its parents.
 */
@DelicateCoroutinesApi
public abstract class BaseReceiptOptionsActivity extends BaseReaderActivity implements ExitReceiptListener, OnBeforeCameraStartListener {
    protected static final String TAG = "BaseReceiptOptionsActivity";
    /**
     * Passed unchanged to every second-screen dialog and text prompt in this class; its unit is
     * whatever ISecondScreenService expects.
     */
    public static final int SECOND_SCREEN_RECEIPT_OPTION_TIMEOUT = 80;
    /**
     * Both invoice listeners reject text longer than this, so 50 characters is accepted and 51
     * marks the field invalid and clears invoiceNumber.
     */
    protected final int MAX_INVOICE_LENGTH = 50;
    /**
     * Resolved from Koin when the activity is constructed; sendReceipt uses it to deliver email
     * and SMS receipts and gets the outcome back through onShareReceiptResult.
     */
    protected ShareReceiptHelper shareReceiptHelper = KoinJavaComponent.get(ShareReceiptHelper.class, null, null);
    protected final DeviceUtil deviceUtil = KoinJavaComponent.get(DeviceUtil.class);
    LoyaltyProgram loyaltyProgram = KoinJavaComponent.get(LoyaltyProgram.class);
    protected EditText mCustomerFirstNameET;
    protected EditText mCustomerLastNameET;
    protected ImageButton mCustomerLookUpIcon;
    protected CustomEditText mEmailAddressET;

    protected MaterialToolbar toolbar;
    protected View customerEnrollLoyaltyProgramLayout;
    protected SwitchCompat customerEnrollLoyaltyProgramSwitch;
    protected SwitchCompat mEmailAddressSwitch;
    protected CustomEditText phoneNumberEditText;
    protected SwitchCompat mSMSSwitch;
    protected LinearLayout mPrinterContainerLL;
    /**
     * Filled in onPrinterRefreshCompleted; populatePrinters iterates it without a null check, so
     * it must be set before rows are built.
     */
    protected List<Printer> mAvailablePrinters;
    protected TextView mESNTextView;
    protected Button mSendReceipt;
    /**
     * Holds the raw invoice text while it is valid and "" after a rejected entry; the save tasks
     * send it trimmed, and only when it is non-empty.
     */
    protected String invoiceNumber = "";
    /**
     * Starts true and is set to false in setUpCommonViews when an invoice number is required, so
     * the send button stays disabled until the invoice listener accepts some text.
     */
    protected boolean invoiceNumberValid = true;
    protected Button promptReceiptOptions;
    @Nullable
    protected Button noReceiptButton;
    protected Button promptEnrollLoyaltyProgramOnSecondScreenButton;
    protected TextInputLayout invoiceNumberLayout;
    protected TextInputEditText materialThemeInvoiceNumberEditText;
    protected CustomEditText invoiceNumberEditText;
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public String mSelectedCustomerEmail;
    protected TaskCallBackWithResults mCallBackForSaveTransaction;
    protected TaskCallBackWithResponse mCallBackForSendReceipt;
    /**
     * A single mode shared by the save, send, print and customer lookup flows. Callbacks and
     * showDialog read it when they run, so it reflects whichever task set it most recently, not
     * necessarily the task that started the callback.
     */
    protected ReceiptTaskType mTaskMode = ReceiptTaskType.TASK_PRINT;

    /**
     * Set when a list of matching customers is shown for picking; the receipt actions use it to
     * close that picker and take the sole match before saving.
     */
    protected boolean mIsCustomerSelectionStarted;
    /**
     * Set once the user picks No Receipt or Send. After that, customer lookup callbacks stop
     * opening pickers and stop prefilling fields.
     */
    protected boolean mIsReceiptActionSelected;
    /**
     * While true, prepareSendReceiptTaskQueue queues no print tasks; checking any printer switch
     * clears it.
     */
    protected boolean mPreventReceiptPrinting;
    protected int testDriveAutoInvoice = 1000;
    /**
     * Printers whose switches are on. The print index fields below point into this list, so it
     * must not be reordered while the queue runs.
     */
    protected List<Printer> mSelectedPrintersList = new ArrayList<>();
    /**
     * Pending receipt actions in run order. executeSendReceiptTasks removes the head and each
     * task's completion callback calls it again, so the queue drives itself until it is empty.
     */
    protected Queue<ReceiptTaskType> mSendReceiptQueue = new LinkedList<>();
    protected Queue<Printer> mSelectedPrinterQueue = new LinkedList<>();
    /**
     * Index into mSelectedPrintersList for the next merchant-copy or plain print. The print
     * callback moves it forward after each such task; customer copies use the separate counter
     * below.
     */
    protected int mSelectedPrinterPosition = 0;
    protected int mSelectedPrinterPositionForCustomerCopy = 0;
    /**
     * Set at the end of onPrinterRefreshCompleted. Until then prepareSendReceiptTaskQueue may fall
     * back to the built-in printer on devices that have one.
     */
    protected boolean printerRefreshComplete = false;
    /**
     * Starts true and is overwritten by each share result. When the queue runs empty, the screen
     * closes only if the last share succeeded, so a failed send keeps the user here.
     */
    protected boolean receiptOptionProcessedSuccessfully = true;
    protected boolean isPreAuthCancelledTrans = false;
    /**
     * Mirrors the loyalty switch and is passed both to the save task and to shareReceiptAsync.
     */
    public Boolean enrollCustomerInLoyaltyProgram = false;
    public String mSelectedCustomerPhoneNumber;
    protected LinearLayout mOverlayFetchCustomerInfo;
    protected TextView testDriveBanner;

    /**
     * Starts true and changes only when the formatted phone text is non-empty, so clearing the
     * field keeps the last value; the SMS switch is unchecked in that case, which keeps the gate
     * closed.
     */
    public boolean isPhoneNumberValid = true;
    /**
     * Starts false and is recomputed only for non-empty email text;
     * afterReceiptOptionDetailChanged also requires the email switch to be checked.
     */
    private boolean isEmailValid = false;
    /**
     * Read from settings at the end of onCreateActions. It decides whether blank invoice text
     * blocks the receipt buttons.
     */
    protected boolean customInvoiceNumberRequired = false;

    public LoyaltyStatusDisplayInfo loyaltyStatus = null;

    /**
     * Chooses the customer-facing prompt by terminal type. Q20-supported terminals get a dialog
     * offering SMS only; other devices get one offering email and SMS. Both include the print
     * label and a no-receipt choice.
     */
    private void showStandardReceiptPromptOnSecondScreen(final ReaderHelper _readerHelper, final String printOnMerchantCopyButtonLabel) {
        if (mDeviceUtil.isQ20SupportedTerminal()) {
            _readerHelper.performSecondScreenAction((SecondScreenAction<Object>) (thisService, _continuation) ->
                    showSmsReceiptDialog(printOnMerchantCopyButtonLabel, thisService, _continuation)
            );
        } else {
            _readerHelper.performSecondScreenAction((SecondScreenAction<Object>) (thisService, _continuation) ->
                    showEmailAndSmsReceiptDialog(printOnMerchantCopyButtonLabel, thisService, _continuation)
            );
        }
    }

    /**
     * Variant used for merchants flagged by isMJMerchant or isCbdMerchant. It offers only the
     * print label and no receipt on Q20-supported terminals, and print plus email elsewhere, with
     * no SMS option.
     */
    private void showMerchantReceiptPromptOnSecondScreen(final ReaderHelper _readerHelper, final String printButtonLabel) {
        if (mDeviceUtil.isQ20SupportedTerminal()) {
            _readerHelper.performSecondScreenAction((SecondScreenAction<Object>) (thisService, _continuation) ->
                    showSingleReceiptDialog(printButtonLabel, thisService, _continuation)
            );
        } else {
            _readerHelper.performSecondScreenAction((SecondScreenAction<Object>) (thisService, _continuation) ->
                    showEmailReceiptDialog(printButtonLabel, thisService, _continuation)
            );
        }
    }

    /**
     * Positional arguments to ISecondScreenService.showDialog: the title, then labels in fixed
     * slots, with empty strings in the slots this variant leaves out, then the shared timeout and
     * the coroutine continuation.
     */
    private void showSmsReceiptDialog(final String summaryLabel, final ISecondScreenService thisService, final Continuation _continuation) {
        thisService.showDialog(
                getString(R.string.would_like_receipt),
                getString(R.string.sms_title),
                summaryLabel,
                "", "",
                getString(R.string.no_receipt),
                SECOND_SCREEN_RECEIPT_OPTION_TIMEOUT,
                _continuation
        );
    }

    /**
     * Same call shape as showSmsReceiptDialog, but email and SMS occupy the first two label slots
     * and the summary label moves to the third.
     */
    private void showEmailAndSmsReceiptDialog(final String summaryLabel, final ISecondScreenService thisService, final Continuation _continuation) {
        thisService.showDialog(
                getString(R.string.would_like_receipt),
                getString(R.string.email), getString(R.string.sms_title),
                summaryLabel,
                "",
                getString(R.string.no_receipt),
                SECOND_SCREEN_RECEIPT_OPTION_TIMEOUT,
                _continuation
        );
    }

    /**
     * The summary label takes the first slot and no receipt the second, leaving the rest empty, so
     * the customer sees only two choices.
     */
    private void showSingleReceiptDialog(final String summaryLabel, final ISecondScreenService thisService, final Continuation _continuation) {
        thisService.showDialog(
                getString(R.string.would_like_receipt),
                summaryLabel,
                getString(R.string.no_receipt),
                "", "",
                "",
                SECOND_SCREEN_RECEIPT_OPTION_TIMEOUT,
                _continuation
        );
    }

    /**
     * Matches showEmailAndSmsReceiptDialog with the SMS title removed from the second slot.
     */
    private void showEmailReceiptDialog(final String summaryLabel, final ISecondScreenService thisService, final Continuation _continuation) {
        thisService.showDialog(
                getString(R.string.would_like_receipt),
                getString(R.string.email),
                summaryLabel,
                "", "",
                getString(R.string.no_receipt),
                SECOND_SCREEN_RECEIPT_OPTION_TIMEOUT,
                _continuation
        );
    }

    /**
     * Runs when a printer row switch toggles. A check adds a printer not yet in the list and
     * clears mPreventReceiptPrinting; an uncheck removes it. The send button gate is then
     * re-evaluated.
     */
    private void onPrinterSelectionChanged(Printer printer, CompoundButton buttonView, boolean isChecked) {

        if (mSelectedPrintersList == null) {
            mSelectedPrintersList = new ArrayList<>();
        }

        if (isChecked) {
            mPreventReceiptPrinting = false;
        }

        if (isChecked && !mSelectedPrintersList.contains(printer)) {
            mSelectedPrintersList.add(printer);
        } else {
            mSelectedPrintersList.remove(printer);
        }

        afterReceiptOptionDetailChanged();
    }

    /**
     * Asks the second screen for free text typed as an email, starting from an empty value.
     */
    private void requestEmailInputOnSecondScreen(ISecondScreenService thisService, Continuation _continuation) {
        thisService.getText(
                getString(R.string.email_receipt),
                SecondScreenInputType.EMAIL,
                "",
                SECOND_SCREEN_RECEIPT_OPTION_TIMEOUT,
                _continuation
        );
    }

    /**
     * Issues the same phone-number text request as requestTextReceiptPhoneInput;
     * promptForPhoneNumberOnSecondScreen uses this one on Q20-supported terminals.
     */
    private void requestPhoneInputOnSecondScreen(ISecondScreenService thisService, Continuation _continuation) {
        thisService.getText(
                getString(R.string.text_receipt),
                SecondScreenInputType.PHONE,
                "",
                SECOND_SCREEN_RECEIPT_OPTION_TIMEOUT,
                _continuation
        );
    }

    /**
     * Sends the known customer phone number to the second screen instead of asking for one. It
     * reads mCustomer directly, so callers must have checked that it has a phone number.
     */
    private void showCustomerPhoneOnSecondScreen(ISecondScreenService thisService, Continuation _continuation) {
        thisService.setPhoneNumberText(
                mCustomer.getPhoneNumber(),
                _continuation
        );
    }

    private void requestTextReceiptPhoneInput(ISecondScreenService thisService, Continuation _continuation) {
        thisService.getText(
                getString(R.string.text_receipt),
                SecondScreenInputType.PHONE,
                "",
                SECOND_SCREEN_RECEIPT_OPTION_TIMEOUT,
                _continuation
        );
    }

    protected List<Customer> mCustomerList;
    protected LinearLayout mCustomInvoiceLayout;
    protected View mReceiptESNRow;
    protected ImageView mScanESNView;
    protected ViewGroup mViewGroup;

    /**
     * Guards the E600M scan path so a second tap while a scan is running does not start another
     * scan or another progress dialog.
     */
    AtomicBoolean scanInProgress = new AtomicBoolean(false);
    protected BarcodeScannerFactory barcodeScannerApi = KoinJavaComponent.get(BarcodeScannerFactory.class);

    private final IPrinterApi printerApi = KoinJavaComponent.get(IPrinterApi.class);
    /**
     * Taps on the customer lookup icon go through this debouncer with a 250 ms delay, so rapid
     * repeated taps do not each open a lookup screen.
     */
    private final long debounceDelayMs = 250;
    private DebouncedCode debouncer = new DebouncedCode(debounceDelayMs);

    /**
     * Callback given to shareReceiptAsync. It passes the result to handleResponse before calling
     * taskComplete, so the success flag and any error dialog are settled before the next queued
     * task runs.
     */
    private Unit onShareReceiptResult(ShareReceiptResult shareReceiptResult) {
        mCallBackForSendReceipt.handleResponse(shareReceiptResult);
        mCallBackForSendReceipt.taskComplete();
        return Unit.INSTANCE;
    }

    /**
     * Shared by the email and SMS switches; any toggle only re-evaluates the send button.
     */
    private void onReceiptOptionToggled(CompoundButton buttonView, boolean isChecked) {
        afterReceiptOptionDetailChanged();
    }

    /**
     * The customer's flag and the field are updated before validation. If both email and phone are
     * blank, setChecked(false) fires this listener again with false, which clears both flags back,
     * and then the alert explains why.
     */
    private void onLoyaltyEnrollChanged(CompoundButton buttonView, boolean isChecked) {
        Customer currentCustomer = getLinkedOrTransactionCustomer();
        if (currentCustomer != null) {
            currentCustomer.enrolledInLoyaltyProgram = isChecked;
        }
        enrollCustomerInLoyaltyProgram = isChecked;
        // Don't show an error message to the user until the Enroll in Loyalty Program switch has been
        // toggled and it's being set to true.
        if (isChecked) {
            // Preventing user from enrolling a customer to the loyalty program when
            // the email and phone number are empty.
            if (TextUtils.isEmpty(mEmailAddressET.getText().toString().trim()) &&
                    TextUtils.isEmpty(phoneNumberEditText.getText().toString().trim())) {
                customerEnrollLoyaltyProgramSwitch.setChecked(false);
                String loyaltyProgramTitle = getString(R.string.loyalty_status_title_loyalty_program);
                String pleaseEnterEmailAddressOrCelNumberToEnrollTheCustomerInLoyaltyProgram = getString(R.string.loyalty_email_phone_required);
                showAlertDialog(loyaltyProgramTitle, pleaseEnterEmailAddressOrCelNumberToEnrollTheCustomerInLoyaltyProgram);
            }
        }
    }

    /**
     * On E600M terminals the atomic flag admits one scan at a time and a progress dialog stays up
     * until runPaxE600BarcodeScan resets the flag. Other devices launch a camera scan on the IO
     * dispatcher with no guard.
     */
    private void onScanEsnClicked(View view) {
        if (mDeviceUtil.isPaxE600MTerminal()) {
            if (scanInProgress.compareAndSet(false, true)) {
                String cancelScanMessage = getString(R.string.scan_upc_cancel);
                mDialogCreator.showProgressDialog(this, cancelScanMessage, null, false, null);
                JavaCoroutineHelper.launch(ApplicationScope.INSTANCE, getCoroutineDispatchers().getIo(), () -> runPaxE600BarcodeScan());
            }
        } else {
            JavaCoroutineHelper.launch(ApplicationScope.INSTANCE, getCoroutineDispatchers().getIo(), () -> runCameraBarcodeScan());
        }
    }

    /**
     * Tablets show the customer list as a dialog fragment; other devices start
     * CustomerListActivity. Either way the choice comes back as a CustomerSelectedEvent handled in
     * onEventMainThread.
     */
    private Unit openCustomerLookup() {
        appendMappedUserAction(UserActions.ACTION_CUSTOMER_LOOKUP);
        if (deviceUtil.isTablet()) {
            CustomerListDialogFragment.newInstance(true, false, false, true, false, false).show(getSupportFragmentManager(), "");
        } else {
            startActivity(new Intent(this, CustomerListActivity.class).putExtra("postCustomerPrimaryEmailAddress", true));
        }

        return null;
    }

    private void onCustomerLookUpClicked(View view) {
        debouncer.execute(this::openCustomerLookup);
    }

    /**
     * Validates when the keyboard's Done action is pressed. Returning false lets the editor's
     * default handling still run.
     */
    private boolean onEmailEditorAction(TextView emailAddressET1, int id, KeyEvent event) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            isEmailFieldValid();
        }
        return false;
    }

    private void onEmailFocusChanged(View emailView, boolean hasFocus) {
        isEmailFieldValid();
    }

    /**
     * Only key-down events trigger validation, so a single key press validates once rather than
     * twice.
     */
    private void onEmailKeyImeChanged(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            isEmailFieldValid();
        }
    }

    /**
     * Callback from formatAsPhoneNumber with the formatted text. Empty text disables and unchecks
     * SMS without an error. Otherwise the SMS switch is enabled and checked exactly when the
     * number validates, and an invalid number shows an error in red.
     */
    private Unit onPhoneNumberTextFormatted(String text) {
        if (text.isEmpty()) {
            mSMSSwitch.setEnabled(false);
            mSMSSwitch.setChecked(false);
            phoneNumberEditText.setError(null);
            phoneNumberEditText.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            isPhoneNumberValid = Validator.isPhoneNumber(text);
            mSMSSwitch.setEnabled(isPhoneNumberValid);
            mSMSSwitch.setChecked(isPhoneNumberValid);
            if (isPhoneNumberValid) {
                phoneNumberEditText.setError(null);
                phoneNumberEditText.setTextColor(ContextCompat.getColor(this, R.color.black));
            } else {
                phoneNumberEditText.setError(getString(R.string.invalid_phone));
                phoneNumberEditText.setTextColor(ContextCompat.getColor(this, R.color.red));
            }
        }

        afterReceiptOptionDetailChanged();

        return Unit.INSTANCE;
    }

    /**
     * Runs on the IO dispatcher. The scan call returns when the scan ends, after which the guard
     * flag is released and the dialog dismissed; a null result means the scan was cancelled and
     * nothing is filled in.
     */
    private void runPaxE600BarcodeScan() {
        NABLog.d(TAG, "Starting Q10 barcode scan for E600Mini");
        BarcodeScanResult barcodeScanResult = BaseReceiptOptionsActivityExt.handleCameraBarcodeScan(this, this);
        scanInProgress.set(false);
        mDialogCreator.dismissCurrentDialog();
        if (barcodeScanResult != null) {
            handleBarcodeScan(barcodeScanResult.getBarCodeScanner(), barcodeScanResult.getBarcodeScanned(),
                    barcodeScanResult.getFromBTScan());
        } else {
            NABLog.d(TAG, "Q10 UPC scan was cancelled");
        }
    }

    /**
     * Camera path for other devices; a null result is ignored silently.
     */
    private void runCameraBarcodeScan() {
        BarcodeScanResult barcodeScanResult = BaseReceiptOptionsActivityExt.handleCameraBarcodeScan(this, this);
        if (barcodeScanResult != null) {
            handleBarcodeScan(barcodeScanResult.getBarCodeScanner(), barcodeScanResult.getBarcodeScanned(), barcodeScanResult.getFromBTScan());
        }
    }

    /**
     * Lowercase full names that card data may carry instead of a real person. fillCustomerName
     * compares the whole lowercased name for an exact match, so "Preferred Customer" matches but
     * "Preferred Customers" does not.
     */
    String[] cardholderPlaceholderNames = {
            "visa paywave", "csl cardholder", "cardholder", "capital one customer", "valued client",
            "our valued customer", "prepaid cardholder", "amex gift customer", "bank customer", "preferred cardholder",
            "grifols cardholder", "valued employee", "preferred customer", "cardholder valued", "readyfunds cardholder",
            "anthem mastercard", "retail customer", "customer capital one", "jpay cardholder", "instant visa card",
            "valuedcardholder", "customer bank", "powercash cardholder", "readycard cardholder", "customer valued",
            "myvanilla customer", "client valued", "customer preferred", "numi cardholder", "scotiabank cardholder",
            "humana visa", "customer", "valued participant", "freedom cardholder", "interstate cardholder",
            "valued member", "mastercard cardholder", "card mastercard", "visa mcc card", "valued associate",
            "horizon visa", "preferred 001customer", "simon visa volume gift pro", "harmar cardholder",
            "electron cardholder", "aaa cardholder", "abo cardholder", "aetna mastercard", "dayforce cardholder",
            "bbva visa paywave", "credomatic visa paywave", "visa cardholder/", "keybank customer", "loyal customer",
            "blood center cardholder", "cardholder readyfunds", "customer our valued", "customer/capital one",
            "bcbs mastercard", "caresource visa", "amazon cardholder", "cardholder prepaid", "home bank customer",
            "cigna mastercard", "mastercard gift", "valued team member", "kpf valued customer", "visa gift card",
            "vip cardholder", "adma cardholder", "cardholder powercash", "visa flag debit card", "cardholder\\visa",
            "simon visa corporate rewar", "instant mastercard", "instant valued customer", "visa card",
            "customer kpf valued", "cardholder jpay", "gift_card", "gift card", "valued", "valued customer1",
            "visa cardholder", "unnamed customer", "chase visa cardholder", "valued cardholder",
            "scotiabank visa signature", "nexis cardholder", "fp customer", "test customer", "olgam cardholder",
            "uba cardholder", "immunotek cardholder", "cardholder mastercard", "bhfcu valued mem", "debit mastercard",
            "underwriters mastercard", "united world life mastercard", "customer/bank undefined",
            "kwik staff valued employee", "cardholder name", "001customer preferred", "mastercard debit",
            "bac visa paywave", "fbt cardholder", "cardholder visa", "visa debit", "valued guest", "navy cardholder",
            "valued customer instant", "cardholder numi", "anz cardholder", "cardholder/valued undefined",
            "cardholder nexis", "true health cardholder", "kemi mastercard", "gift card recipient"
    };

    /**
     * Retry button of the save-customer failure dialog. It reruns the save with the exit flag and
     * note that saveTransaction stored, this time through startSaveTransactionTask, which skips
     * customer creation.
     */
    private void onRetrySaveCustomer(DialogInterface dialogInterface, int whichButton) {
        mDialogCreator.dismissCurrentDialog();
        startSaveTransactionTask(pendingFinishTransaction, pendingNote);
    }

    private void onCancelSaveCustomer(DialogInterface dialogInterface, int whichButton) {
        mDialogCreator.dismissCurrentDialog();
    }

    /**
     * In test drive mode the test-drive prompt replaces every error. Otherwise send and print
     * failures open the receipt error prompt, email failures the email prompt, and SMS failures
     * only a snackbar. Touch input blocked by the save flows is then re-enabled.
     */
    private void showReceiptTaskError(ReceiptTaskType taskType) {
        if (getGeneralApi().isTestDrive()) {
            showTestDriveReceiptPrompt();
            return;
        }

        if (taskType == ReceiptTaskType.TASK_SEND_RECEIPT) {
            TransactionDetailsPromptsFragment.newInstance(TransactionDetailsPromptsFragment.DialogId.RECEIPT_ERROR)
                    .show(getSupportFragmentManager(), "receiptError");
        } else if (taskType == ReceiptTaskType.TASK_SEND_EMAIL) {
            TransactionDetailsPromptsFragment.newInstance(TransactionDetailsPromptsFragment.DialogId.EMAIL_ERROR)
                    .show(getSupportFragmentManager(), "emailReceiptError");
        } else if (taskType == ReceiptTaskType.TASK_SEND_SMS) {
            showSnackBarMessageLong(R.string.unable_to_send_sms_receipt);
        } else if (taskType == ReceiptTaskType.TASK_PRINT) {
            TransactionDetailsPromptsFragment.newInstance(TransactionDetailsPromptsFragment.DialogId.RECEIPT_ERROR)
                    .show(getSupportFragmentManager(), "receiptError");

        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }// showReceiptTaskError

    /**
     * Only share task modes count as success here, and nothing happens once the activity is
     * finishing; an empty or null message sets the flag without showing a snackbar.
     */
    private void showReceiptSuccessMessage(String message) {
        if (!isFinishing()) {
            if (mTaskMode == ReceiptTaskType.TASK_BCC_EMAIL || mTaskMode == ReceiptTaskType.TASK_SEND_RECEIPT || mTaskMode == ReceiptTaskType.TASK_SEND_EMAIL
                    || mTaskMode == ReceiptTaskType.TASK_SEND_SMS) {
                receiptOptionProcessedSuccessfully = true;
                if (message != null && !message.isEmpty()) {
                    showSnackBarMessageLong(message);
                }
            }
        }
    }

    /**
     * Run on the IO dispatcher from onPrinterRefreshCompleted. Only smart terminals have a
     * built-in printer to refresh, and a missing one is skipped.
     */
    private void refreshBuiltInPrinterStatus() {
        if (deviceUtil.isSmartTerminal()) {
            Printer builtInPrinter = printerApi.getConnectedAndSelectedBuiltInPrinter();
            if (builtInPrinter != null) {
                builtInPrinter.refreshStatus();
            }
        }
    }

    /**
     * Saved by saveTransaction so the retry path after a failed customer save can repeat the same
     * request.
     */
    private String pendingNote = null;
    private boolean pendingFinishTransaction = false;

    /**
     * Initiate the task to save the transaction without creating a customer.
     *
     * @param exit If {@code true} exit on completion.
     */
    private void startSaveTransactionTask(final boolean exit, final String transactionNote) {
        // Sets the same task modes as saveTransaction, so negativeResults treats a failed retry
        // like any other save failure.
        if (exit) {
            mTaskMode = ReceiptTaskType.TASK_SAVE_TRANSACTION_FINISH;
        } else {
            mTaskMode = ReceiptTaskType.TASK_SAVE_TRANSACTION_NO_FINISH;
        }

        // Build and run the save transaction task.
        SaveTransactionTask task = new SaveTransactionTask(getConnectionServiceUtil(), mCallBackForSaveTransaction, transaction);
        // Unlike saveTransaction, this path attaches no customer, names, email or phone; it only
        // keeps the receipt, invoice number and note.
        task.setSkipCustomerCreation(true);
        task.setReceipt(receipt);
        if (!TextUtils.isEmpty(invoiceNumber)) {
            task.setInvoiceNumber(invoiceNumber.trim());
        }
        task.setNote(transactionNote);
        task.execute();
    }

    private void fillCustomerName(String firstName, String lastName) {
        // The full name is joined with a space, trimmed and lowercased before comparison. For
        // example, first "Cardholder" and last "" gives "cardholder", which matches, so both
        // fields are cleared and enabled for manual entry. Any other name is copied as given,
        // without changing whether the fields are enabled.
        String customerFullName = String.join(" ", firstName, lastName).trim();
        customerFullName = customerFullName.toLowerCase();
        boolean nameMatchesPlaceholders = false;
        for (String name : cardholderPlaceholderNames) {
            if (customerFullName.equals(name)) {
                nameMatchesPlaceholders = true;
                break;
            }
        }
        if (nameMatchesPlaceholders) {
            mCustomerFirstNameET.setText("");
            mCustomerFirstNameET.setEnabled(true);
            mCustomerLastNameET.setText("");
            mCustomerLastNameET.setEnabled(true);
        } else {
            mCustomerFirstNameET.setText(firstName);
            mCustomerLastNameET.setText(lastName);
        }
    }

    /**
     * The invoice field in use depends on the device, so one of two identical watchers is
     * attached. Text over 50 characters is rejected. When an invoice is required, blank text
     * disables the receipt buttons and non-blank text re-enables them. Otherwise any text is
     * accepted and shown in the toolbar title. The raw text is copied to the receipt on every
     * change, including rejected text.
     */
    private void setUpInvoiceNumberListener() {
        if (deviceUtil.isSecondScreenSupportedDevice() || getGeneralApi().isTerminalMode()) {
            invoiceNumberEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(@NonNull String s) {
                    if (s.length() > MAX_INVOICE_LENGTH) {
                        toolbar.setTitle(R.string.send_a_receipt);
                        invoiceNumberEditText.setError(getString(R.string.invoice_invalid_length));
                        invoiceNumberValid = false;
                        invoiceNumber = "";
                    } else if (customInvoiceNumberRequired && !StringsKt.isBlank(s)) {
                        toolbar.setTitle(getString(R.string.invoice_num_symbol, s));
                        invoiceNumberEditText.setError(null);
                        invoiceNumberValid = true;
                        invoiceNumber = s;
                        if (!mSendReceipt.isEnabled()) {
                            enableReceiptButtons(true);
                        }
                    } else if (customInvoiceNumberRequired && StringsKt.isBlank(s)) {
                        toolbar.setTitle(R.string.send_a_receipt);
                        invoiceNumberEditText.setError(getString(R.string.invoice_numbering_required_error));
                        invoiceNumberValid = false;
                        invoiceNumber = "";
                        enableReceiptButtons(false);
                    } else if (!customInvoiceNumberRequired && StringsKt.isBlank(s)) {
                        toolbar.setTitle(R.string.send_a_receipt);
                        invoiceNumberEditText.setError(null);
                        invoiceNumberValid = true;
                        invoiceNumber = s;
                    } else {
                        toolbar.setTitle(getString(R.string.invoice_num_symbol, s));
                        invoiceNumberEditText.setError(null);
                        invoiceNumberValid = true;
                        invoiceNumber = s;
                    }
                    if (receipt != null) {
                        receipt.setInvoiceNumber(s);
                    }
                }
            });
        } else {
            // Mirror of the branch above for the material text field; changes to the rules must be
            // made in both watchers.
            materialThemeInvoiceNumberEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(@NonNull String s) {
                    if (s.length() > MAX_INVOICE_LENGTH) {
                        toolbar.setTitle(R.string.send_a_receipt);
                        materialThemeInvoiceNumberEditText.setError(getString(R.string.invoice_invalid_length));
                        invoiceNumberValid = false;
                        invoiceNumber = "";
                    } else if (customInvoiceNumberRequired && !StringsKt.isBlank(s)) {
                        toolbar.setTitle(getString(R.string.invoice_num_symbol, s));
                        materialThemeInvoiceNumberEditText.setError(null);
                        invoiceNumberValid = true;
                        invoiceNumber = s;
                        if (!mSendReceipt.isEnabled()) {
                            enableReceiptButtons(true);
                        }
                    } else if (customInvoiceNumberRequired && StringsKt.isBlank(s)) {
                        toolbar.setTitle(R.string.send_a_receipt);
                        materialThemeInvoiceNumberEditText.setError(getString(R.string.invoice_numbering_required_error));
                        invoiceNumberValid = false;
                        invoiceNumber = "";
                        enableReceiptButtons(false);
                    } else if (!customInvoiceNumberRequired && StringsKt.isBlank(s)) {
                        toolbar.setTitle(R.string.send_a_receipt);
                        materialThemeInvoiceNumberEditText.setError(null);
                        invoiceNumberValid = true;
                        invoiceNumber = s;
                    } else {
                        toolbar.setTitle(getString(R.string.invoice_num_symbol, s));
                        materialThemeInvoiceNumberEditText.setError(null);
                        invoiceNumberValid = true;
                        invoiceNumber = s;
                    }
                    if (receipt != null) {
                        receipt.setInvoiceNumber(s);
                    }
                }
            });
        }
    }

    /**
     * Retail mode on a device without a second screen uses the material text field. Every other
     * case uses the custom field, which the invoice watcher, the offline hiding and the
     * required-invoice setup then read.
     */
    private void findInvoiceNumberViews() {
        if (getGeneralApi().isRetailMode() && !deviceUtil.isSecondScreenSupportedDevice()) {
            invoiceNumberLayout = findViewById(R.id.invoiceNumberLayout);
            materialThemeInvoiceNumberEditText = findViewById(R.id.invoiceNumberEditText);
        } else {
            invoiceNumberEditText = findViewById(R.id.invoiceNumberEditText);
        }
    }

    /**
     * Clears the touch block that the save flows set, so the dialog buttons can be pressed. One
     * handler retries the save without customer creation; the other only dismisses.
     */
    private void showSaveCustomerFailedDialog() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        String title = getString(R.string.payanywhere);
        String message = getString(R.string.unable_to_save_customer);
        String positiveButtonText = getString(R.string.continue_lower_case);
        String negativeButtonText = getString(R.string.try_again_button);
        mDialogCreator.showBasicDialog(getContext(), title, message, positiveButtonText, negativeButtonText, false, (dialog, which) -> onRetrySaveCustomer(dialog, which), (dialog, which) -> onCancelSaveCustomer(dialog, which));
    }

    /**
     * Chooses the test-drive prompt by the current task mode. A print task reuses the receipt
     * error prompt, and any other mode shows nothing.
     */
    private void showTestDriveReceiptPrompt() {
        if (mTaskMode == ReceiptTaskType.TASK_SEND_RECEIPT) {
            TransactionDetailsPromptsFragment.newInstance(TransactionDetailsPromptsFragment.DialogId.RECEIPT_TESTDRIVE)
                    .show(getSupportFragmentManager(), "receipt_test_drive");
        } else if (mTaskMode == ReceiptTaskType.TASK_SEND_EMAIL) {
            TransactionDetailsPromptsFragment.newInstance(TransactionDetailsPromptsFragment.DialogId.EMAIL_TESTDRIVE)
                    .show(getSupportFragmentManager(), "emailReceiptTestDrive");
        } else if (mTaskMode == ReceiptTaskType.TASK_SEND_SMS) {
            TransactionDetailsPromptsFragment.newInstance(TransactionDetailsPromptsFragment.DialogId.SMS_TESTDRIVE)
                    .show(getSupportFragmentManager(), "smsReceiptTestDrive");
        } else if (mTaskMode == ReceiptTaskType.TASK_PRINT) {
            TransactionDetailsPromptsFragment.newInstance(TransactionDetailsPromptsFragment.DialogId.RECEIPT_ERROR)
                    .show(getSupportFragmentManager(), "receiptError");
        }
    }

    /**
     * Returns the customer linked to the transaction state, or the customer of the current transaction.
     */
    Customer getLinkedOrTransactionCustomer() {
        // The customer linked in TransactionState takes priority; the transaction's customer is
        // used only when none is linked, and the result may be null.
        Customer linkedCustomer = KoinJavaComponent.<TransactionState>get(TransactionState.class).getLinkedCustomer();
        if (linkedCustomer == null) {
            if (transaction != null) {
                linkedCustomer = transaction.getCustomer();
            }
        }
        return linkedCustomer;
    }

    /**
     * The send button is enabled only if the invoice is valid and at least one channel is ready.
     * For example, a valid email with its switch off, an invalid phone and no printer leaves it
     * disabled; checking any printer enables it. The local isPhoneNumberValid hides the field and
     * also requires the SMS switch. The loyalty state is refreshed afterwards.
     */
    public void afterReceiptOptionDetailChanged() {
        boolean emailValid = mEmailAddressSwitch.isChecked() && isEmailValid;
        boolean isPhoneNumberValid = mSMSSwitch.isChecked() && this.isPhoneNumberValid;
        boolean printerSelected = mSelectedPrintersList != null && !mSelectedPrintersList.isEmpty();

        this.mSendReceipt.setText(R.string.send_receipt);
        this.mSendReceipt.setEnabled(this.invoiceNumberValid && (emailValid || isPhoneNumberValid || printerSelected));
        updateEnrollLoyaltyState();
    }

    /**
     * Takes the customer only when the search found exactly one, then closes any picker, so a
     * pending multi-match choice is dropped without selecting anyone.
     */
    public void chooseDefaultCusAndCloseCusSelection() {
        setFirstCustomerFromList();
        closeCustomerSelectionScreen();
    }

    /**
     * Tablets dismiss any customer list or search dialog fragments; other devices finish the
     * running CustomerListActivity, logging any failure. No work is done once the activity is
     * being torn down.
     */
    public void closeCustomerSelectionScreen() {
        if (!this.isDestroyed() && !this.isFinishing()) {
            if (deviceUtil.isTablet()) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof CustomerListDialogFragment) {
                        ((CustomerListDialogFragment) fragment).dismiss();
                    } else if (fragment instanceof CustomerSearchFragment) {
                        ((CustomerSearchFragment) fragment).dismiss();
                    }
                }
            } else // close the customer list screen, if the customer lookup is done from Lookup customer ICON in the receipt option screen
            {
                if (CustomerListActivity.Companion.getInstance() != null) {
                    try {
                        CustomerListActivity.Companion.getInstance().finish();
                    } catch (Exception ex) {
                        NABLog.e(TAG, ex);
                    }
                }
            }
            mIsCustomerSelectionStarted = false;
        }
    }

    /**
     * Sets the enabled state and background of the send button together. The second-screen prompt
     * button is handled only on second-screen devices, and only when setUpCommonViews found it,
     * which it does only when an invoice is required.
     */
    public void enableReceiptButtons(boolean b) {
        if (b) {
            mSendReceipt.setEnabled(true);
            mSendReceipt.setBackgroundResource(R.drawable.primary_color_round_button);
            if (deviceUtil.isSecondScreenSupportedDevice()) {
                if (promptReceiptOptions != null) {
                    promptReceiptOptions.setEnabled(true);
                    promptReceiptOptions.setBackgroundResource(R.drawable.primary_color_round_button);
                }
            }
            if (noReceiptButton != null) {
                noReceiptButton.setEnabled(true);
            }
        } else {
            mSendReceipt.setEnabled(false);
            mSendReceipt.setBackgroundResource(R.drawable.selectable_secondary_round_button);
            if (deviceUtil.isSecondScreenSupportedDevice()) {
                if (promptReceiptOptions != null) {
                    promptReceiptOptions.setEnabled(false);
                    promptReceiptOptions.setBackgroundResource(R.drawable.selectable_secondary_round_button);
                }
            }
            if (noReceiptButton != null) {
                noReceiptButton.setEnabled(false);
            }
        }
    }

    /**
     * Removes one task per call. Share tasks, and a copy email task while the email switch is off,
     * go to sendReceipt; print, copy and ask tasks are handled here. Example with two printers,
     * merchant and customer copies: MERCHANT prints on index 0, CUSTOMER on index 0, MERCHANT on
     * index 1, CUSTOMER on index 1, each started from the previous callback.
     */
    protected void executeSendReceiptTasks() {
        if (!mSendReceiptQueue.isEmpty()) {
            this.mTaskMode = mSendReceiptQueue.remove();
            if ((mTaskMode != ReceiptTaskType.TASK_BCC_EMAIL || mEmailAddressSwitch.isChecked()) && (mTaskMode != ReceiptTaskType.TASK_SEND_RECEIPT && mTaskMode != ReceiptTaskType.TASK_SEND_EMAIL && mTaskMode != ReceiptTaskType.TASK_SEND_SMS)) {
                if (mTaskMode == ReceiptTaskType.TASK_PRINT || mTaskMode == ReceiptTaskType.TASK_PRINT_MERCHANT_COPY) {
                    // An index past the end of the printer list starts no print, so no callback
                    // arrives to run the next task.
                    if (mSelectedPrinterPosition < mSelectedPrintersList.size()) {
                        printReceipt(mSelectedPrintersList.get(mSelectedPrinterPosition));
                    }
                } else if (mTaskMode == ReceiptTaskType.TASK_PRINT_CUSTOMER_COPY) {
                    if (mSelectedPrinterPositionForCustomerCopy < mSelectedPrintersList.size()) {
                        printReceipt(mSelectedPrintersList.get(mSelectedPrinterPositionForCustomerCopy));
                    }
                } else if (mTaskMode == ReceiptTaskType.TASK_ASK_FOR_CUSTOMER_COPY) {
                    promptForCustomerReceiptCopy();
                }
            } else {
                sendReceipt(mTaskMode);
            }
        } else {
            // Empty queue: the screen closes only if the last share succeeded; after a failed send
            // the user stays on the error prompt.
            if (receiptOptionProcessedSuccessfully) {
                BaseReceiptOptionsActivityExt.closeReceiptOptionProperly(this);
            }
        }
    }

    @Override
    public void exitReceipt() {
        // Saves with exit set, then clears the shared note and transaction state and returns home
        // at once, without waiting for the save callback.
        mIsReceiptActionSelected = true;
        appendMappedUserAction(UserActions.ACTION_NO_RECEIPT);
        // Touch input is blocked so nothing else can be pressed while the save runs; the failure
        // paths of the save callbacks clear this flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        this.saveTransaction(true, PACoreActivity.transactionNote);
        PACoreActivity.transactionNote = null;
        TransactionStateKt.resetTransactionState();
        startHomeActivityClearTop();
    }

    /**
     * Returns the customer of the receipt's first pre-auth transaction, or null when
     * isPreAuthTransactionWithAtLeastOneCustomer is false.
     */
    @Nullable
    public Customer getPreAuthTransactionCustomerFromReceipt(Receipt receipt) {
        if (isPreAuthTransactionWithAtLeastOneCustomer(receipt)) {
            return receipt.getPreAuthTransaction().get(0).getCustomer();
        }
        return null;
    }

    /**
     * Util.formatRawCreditCardName splits the raw card name. With two or more parts, the second is
     * used as first name and the first as last name; a single part becomes the first name. A null
     * or empty result leaves the fields untouched.
     */
    public void handleCustomerSetupByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            String[] customerName = Util.formatRawCreditCardName(name);
            if (customerName != null && customerName.length > 0) {
                if (customerName.length > 1) {
                    fillCustomerName(customerName[1], customerName[0]);
                } else {
                    fillCustomerName(customerName[0], "");
                }
            }
        }//if
    }//handleCustomerSetupByName

    /**
     * The raw card name comes from the rawName intent extra. A pre-auth customer is looked up only
     * for credit card transactions, and renderFormReceiptData then fills the form from all three
     * sources.
     */
    public void handleCustomerSetupByTransaction() {
        String name = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            name = bundle.getString("rawName", null);
        }
        Customer customer = null;
        if (transaction instanceof ReceiptCreditCardTransaction) {
            customer = getPreAuthTransactionCustomerFromReceipt(receipt);
        }
        renderFormReceiptData(name, transaction, customer);
    }//handleCustomerSetupByTransaction


    /**
     * Stops either receipt action with an alert; nothing is saved, so the user can fill the ESN
     * field and try again.
     */
    public void handleInvalidESN(String transactionNote) {
        showAlertDialog(R.string.esn_dialog_title, R.string.invalid_esn_error, null);
    }

    /**
     * Runs on every text change, focus change, Done press and key-down. Empty text disables and
     * unchecks the email switch and shows an error, leaving isEmailValid unchanged. Otherwise the
     * switch is enabled and checked only for a valid address, and the text turns black or red.
     */
    public void isEmailFieldValid() {
        String email = mEmailAddressET.getText().toString();
        if (email.isEmpty()) {
            mEmailAddressSwitch.setEnabled(false);
            mEmailAddressSwitch.setChecked(false);
            mEmailAddressET.setError(getString(R.string.invalid_email));
            mEmailAddressET.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            isEmailValid = Validator.validateEmail(email);
            mEmailAddressSwitch.setEnabled(isEmailValid);
            mEmailAddressSwitch.setChecked(isEmailValid);
            if (isEmailValid) {
                mEmailAddressET.setError(null);
                mEmailAddressET.setTextColor(ContextCompat.getColor(this, R.color.black));
            } else {
                mEmailAddressET.setError(getString(R.string.invalid_email));
                mEmailAddressET.setTextColor(ContextCompat.getColor(this, R.color.red));
            }
        }

        afterReceiptOptionDetailChanged();
    }

    /**
     * Returns true when the ESN setting is on and the ESN field exists but is empty, meaning a
     * required ESN is missing.
     */
    public boolean isEsnCheckRequiredOk() {
        return getSettingsApi().getEsnEnabled() && mESNTextView != null && TextUtils.isEmpty(mESNTextView.getText().toString());
    }

    /**
     * Each condition guards the next, so a null receipt, a non-pre-auth receipt, or an empty or
     * missing pre-auth list returns false instead of failing.
     */
    public boolean isPreAuthTransactionWithAtLeastOneCustomer(Receipt receipt) {
        return receipt != null && isPreAuthReceipt(receipt) && receipt.getPreAuthTransaction() != null && !receipt.getPreAuthTransaction().isEmpty() && receipt.getPreAuthTransaction().get(0).getCustomer() != null;
    }

    /**
     * The fetch-customer overlay is hidden even while the activity is finishing; only the dialog
     * dismissal is skipped then.
     */
    @Override
    public void killDialog() {
        if (mOverlayFetchCustomerInfo != null) {
            mOverlayFetchCustomerInfo.setVisibility(View.GONE);
        }

        if (!this.isDestroyed() && !this.isFinishing()) {
            NABLog.d(TAG, "killDialog");
            mDialogCreator.dismissCurrentDialog();
        }
    }

    /**
     * Enrolment needs a name (either field non-empty is enough) and a contact. The phone counts
     * when non-empty and flagged valid; otherwise a valid email counts. Example: first "A", blank
     * last, invalid phone, valid email gives canEnroll true. The switch stays usable, but the
     * second-screen button follows canEnroll, and a checked switch is turned off as soon as the
     * inputs fail.
     */
    void updateEnrollLoyaltyState() {
        String firstName = mCustomerFirstNameET.getText().toString();
        String lastName = mCustomerLastNameET.getText().toString();
        String phone = phoneNumberEditText.getText().toString();
        String email = mEmailAddressET.getText().toString();

        boolean hasFullName = !firstName.isEmpty() || !lastName.isEmpty();
        boolean hasPhoneOrEmail = false;
        if (!phone.isEmpty() && isPhoneNumberValid) {
            hasPhoneOrEmail = true;
        } else if (!email.isEmpty() && Validator.validateEmail(email)) {
            hasPhoneOrEmail = true;
        }

        boolean canEnroll = hasFullName && hasPhoneOrEmail;

        // The "Enroll in Loyalty Program" switch should always be enabled.
        customerEnrollLoyaltyProgramSwitch.setEnabled(true);
        // The "Enroll in Loyalty Program" button on the second screen should only be enabled when
        // all customer information fields are valid.
        promptEnrollLoyaltyProgramOnSecondScreenButton.setEnabled(canEnroll);
        // Automatically toggle the "Enroll in Loyalty Program" switch to the off position when
        // customer information fields contain invalid values.
        if (customerEnrollLoyaltyProgramSwitch.isChecked() && (!hasFullName || !hasPhoneOrEmail)) {
            customerEnrollLoyaltyProgramSwitch.setChecked(false);
        }
    }

    /**
     * Only smart terminals skip the next lock screen and the next sync, so opening the camera
     * scanner does not trigger either.
     */
    @Override
    public void onBeforeStartCamera() {
        // Prevent the lock screen and sync from starting while the camera scanner is open.
        if (deviceUtil.isSmartTerminal()) {
            lockHandler.preventLockNextTime();
            CoreActivity.mPreventSyncNextTime = true;
        }
    }

    /**
     * Reads the receipt and the transaction with the given id from the extras, adopting the
     * transaction's customer. Without a receipt, a bare transaction extra is used. Callbacks and
     * event bus registration are skipped for AddNotesActivity. Offline transactions are rebuilt as
     * offline objects. The invoice rule is read last.
     */
    @Override
    protected void onCreateActions() {
        super.onCreateActions();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            receipt = bundle.getParcelable("receipt");
            if (receipt != null) {
                long transactionId = bundle.getLong("transactionId");
                transaction = receipt.getTransactionById(transactionId);
                if (transaction != null) {
                    if (transaction.getCustomer() != null) {
                        mCustomer = transaction.getCustomer();
                    }
                }
                // The pre-auth cancel flag is read only when the receipt has pre-auth
                // transactions; it is later applied to pre-auth transactions before printing or
                // sharing.
                if (!receipt.getPreAuthTransaction().isEmpty()) {
                    isPreAuthCancelledTrans = bundle.getBoolean("transactionPreAuthCancel");
                }
                if (transaction != null && (transaction instanceof ReceiptRefundTransaction || transaction instanceof ReceiptVoidTransaction)) {
                    if (transaction == null) {
                        transaction = bundle.getParcelable("transaction");
                    }
                } else {
                    // Refund and void transactions skip this, so isSplitTender keeps its previous
                    // value for them.
                    isSplitTender = receipt.isSplitTender();
                }

            } else {
                transaction = bundle.getParcelable("transaction");

            }
        }


        if ((getClass() != AddNotesActivity.class)) {
            setupCallbacks();
        }

        // For offline sales the receipt is converted to its offline form. A missing transaction is
        // rebuilt as credit when the pay mode is unknown, null or credit, and as cash otherwise.
        // transactionId here is the class-level field, since the local of that name is scoped to
        // the bundle block.
        if (isOfflineTransaction) {
            saleService = OfflineSaleServiceFactory.getOfflineSaleService();
            mTransactionServicePost = TransactionServicePostFactory.getTransactionServicePost(getConnectionServiceUtil(), this, saleService);
            if (receipt != null) {
                if (transaction == null) {
                    if (mCurrentPaymentMode == null || mCurrentPaymentMode == PayMode.CREDIT || mCurrentPaymentMode == PayMode.UNKNOWN) {
                        transaction = TransactionUtil.prepareCreditTransactionAsOffline(transactionId, receipt, getIntent().getExtras());
                    } else {
                        transaction = TransactionUtil.prepareCashTransactionAsOffline(transactionId, receipt);
                    }
                }
                receipt = TransactionUtil.prepareReceiptAsOffline(receipt);
            }
        }
        // Any failure to register is swallowed, so the screen still opens but will not receive
        // CustomerSelectedEvent.
        if ((getClass() != AddNotesActivity.class)) {
            try {
                getEventBusWrapper().register(this);
            } catch (Throwable e) {
                // Ignored
            }
        }
        customInvoiceNumberRequired = getSettingsApi().getCustomInvoiceNumberingRequiredEnabled();
    }//onCreateActions

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the barcode scanner after the parent teardown; onResume initializes it again on
        // each return.
        BaseReceiptOptionsActivityExt.releaseBarcodeScanner(this);
    }

    /**
     * Handles a customer chosen in the lookup screens. An empty selected email becomes null so
     * setCustomerDetails falls back to the customer's first stored email, and a phone number is
     * remembered only when present. A null customer still dismisses the dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CustomerSelectedEvent e) {
        killDialog();
        mIsCustomerSelectionStarted = false;
        mCustomer = e.getCustomer();
        if (mCustomer != null) {
            if (!e.getSelectedCustomerEmail().equals("")) {
                mSelectedCustomerEmail = e.getSelectedCustomerEmail();
            } else {
                mSelectedCustomerEmail = null;
            }
            if (!TextUtils.isEmpty(mCustomer.getPhoneNumber())) {
                mSelectedCustomerPhoneNumber = mCustomer.getPhoneNumber();
            }
            if (mCustomer != null) {
                setCustomerDetails(mCustomer);
            }
        }
        // Tablet pickers are fragments of this activity, so they are dismissed here once a
        // customer is chosen.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof CustomerListDialogFragment) {
                ((CustomerListDialogFragment) fragment).dismiss();
            } else if (fragment instanceof CustomerSearchFragment) {
                ((CustomerSearchFragment) fragment).dismiss();
            }
        }

        // On phones the lookup is a separate activity, so onPause stopped the printer search; it
        // is started again when the selection comes back.
        if (!deviceUtil.isTablet() && getSettingsApi().isPrinterSupportEnabled()) {
            startPrinterSearch(printerApi, printerChangeListener);
        }

    }

    /**
     * Same preparation as onReceiptSendSelected, but it blocks touches and saves with exit set. A
     * still-running customer search is cancelled so it cannot refill fields after the choice.
     */
    public void onNoReceiptSelected(String transactionNote) {
        mIsReceiptActionSelected = true;
        appendMappedUserAction(UserActions.ACTION_NO_RECEIPT);
        if (mIsCustomerSelectionStarted) {
            chooseDefaultCusAndCloseCusSelection();
        }

        if (isFindCustomerTaskRunning()) {
            cancelFindCustomerTask();
        }

        if ((this instanceof ReceiptOptionsActivity) && isEsnCheckRequiredOk()) {
            handleInvalidESN(transactionNote);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            this.saveTransaction(true, transactionNote);
        }
    }

    @Override
    protected void onPause() {

        // The search is stopped before the parent pause and only when printer support is on,
        // matching where it is started.
        if (getSettingsApi().isPrinterSupportEnabled())
            stopPrinterSearch(printerApi);
        super.onPause();
    }

    /**
     * The built-in printer status is refreshed on IO. When a selected printer is online, the rows
     * are shown and the default printer is preselected if nothing is chosen yet and it is not a
     * kitchen printer. Otherwise the printer section is hidden.
     */
    @Override
    public void onPrinterRefreshCompleted() {
        JavaCoroutineHelper.launch(ApplicationScope.INSTANCE, getCoroutineDispatchers().getIo(), () -> refreshBuiltInPrinterStatus());
        if (printerApi.isAnyPrinterOnlineAndSelected() && getSettingsApi().isPrinterSupportEnabled()) {
            mPrinterContainerLL.setVisibility(View.VISIBLE);
            mAvailablePrinters = printerApi.getSelectedAndAvailableMainPrinters();
            // Select the default printer when no printer is selected yet
            if (mSelectedPrintersList.size() == 0 && !printerApi.isDefaultPrinterOfTypeKitchen())
                mSelectedPrintersList.add(printerApi.getDefaultPrinter());
            populatePrinters();
            afterReceiptOptionDetailChanged();
        } else
            mPrinterContainerLL.setVisibility(View.GONE);
        printerRefreshComplete = true;
    }

    /**
     * Unlike the no-receipt path, this saves without exit and without blocking touches, so the
     * receipt actions can follow the save.
     */
    public void onReceiptSendSelected(String transactionNote) {
        mIsReceiptActionSelected = true;
        appendMappedUserAction(UserActions.ACTION_SEND_RECEIPT);
        if (mIsCustomerSelectionStarted) {
            chooseDefaultCusAndCloseCusSelection();
        }
        if (isFindCustomerTaskRunning()) {
            cancelFindCustomerTask();
        }

        if ((this instanceof ReceiptOptionsActivity) && isEsnCheckRequiredOk()) {
            handleInvalidESN(transactionNote);
        } else {
            this.saveTransaction(false, transactionNote);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-initialized on every resume because onDestroy releases the scanner and the activity
        // may return from the camera screen.
        barcodeScannerApi.initialize(true, CameraBarcodeCaptureActivity.class, barcodeScannerListener, null);
    }

    /**
     * Receives scanner events. Only successful scans are passed to handleBarcodeScan, on the IO
     * dispatcher; the other events go to the inherited handlers on the calling thread.
     */
    BarcodeScannerListener barcodeScannerListener = new BarcodeScannerListener() {

        private void processScan(BarcodeScanner barCodeScanner, String barcodeScanned, boolean fromBTScan) {
            handleBarcodeScan(barCodeScanner, barcodeScanned, fromBTScan);
        }

        @Override
        public void onBarcodeScanCancelled() {
            NABLog.d(TAG, "onBarcodeScanCancelled");
            handleBarcodeScanCancelled();
        }

        @Override
        public void onBarcodeScanSuccessful(@Nullable String barcodeScanned, @Nullable final BarcodeScanner barCodeScanner, final boolean fromBTScan) {
            NABLog.d(TAG, "onBarcodeScanSuccessful $barcode from BTScan $fromBTScan");
            // Work runs on IO, so a subclass handleBarcodeScan must switch to the main thread
            // before touching views.
            JavaCoroutineHelper.launch(ApplicationScope.INSTANCE, getCoroutineDispatchers().getIo(), () -> processScan(barCodeScanner, barcodeScanned, fromBTScan));
        }

        @Override
        public void onConnected() {
            NABLog.d(TAG, "onConnected");
            handleBarcodeConnected();
        }

        @Override
        public void onDisconnected() {
            NABLog.d(TAG, "onDisconnected");
            handleBarcodeDisconnected();
        }

        @Override
        public void onError(@Nullable String err) {
            NABLog.d(TAG, "barcodeScannerListener onError $errorMessage");
            handleScanError(err);

        }

        @Override
        public void onInitialize() {
            NABLog.d(TAG, "onInitialize");

        }
    };

    /**
     * Populate the printer list
     */
    public void populatePrinters() {
        // Rebuilds every row from mAvailablePrinters. A row's switch starts checked when any
        // selected printer has the same alias, compared as exact strings; a null entry in the
        // selected list is skipped.
        mPrinterContainerLL.removeAllViews();
        ViewGroup viewGroup = mViewGroup;
        for (final Printer printer : mAvailablePrinters) {


            ViewGroup printerRow = (ViewGroup) getLayoutInflater().inflate(R.layout.receipt_printer_row, viewGroup, false);
            TextView printerName = printerRow.findViewById(R.id.printerNameTV);
            SwitchCompat printerSwitch = printerRow.findViewById(R.id.printerSwitch);

            printerName.setText(printer.getAlias());
            printerName.setTag(printer);
            printerName.setSingleLine(true);

            if (!mSelectedPrintersList.isEmpty()) {

                for (Printer selectedPrinter : mSelectedPrintersList) {
                    // Aliases are compared as plain text.
                    if (selectedPrinter != null && selectedPrinter.getAlias().equals(printer.getAlias())) {
                        printerSwitch.setChecked(true);
                    }
                }

            } else {
                printerSwitch.setChecked(false);
            }

            // The listener is attached after the initial setChecked calls, so building the rows
            // does not fire onPrinterSelectionChanged or change the selection.
            printerSwitch.setOnCheckedChangeListener((v, b) -> onPrinterSelectionChanged(printer, v, b));

            mPrinterContainerLL.addView(printerRow);
        }
    }

    protected void prepareSendReceiptTaskQueue() {
        //-----------------------------
        // Prepare queue
        //-----------------------------

        if (mEmailAddressSwitch.isChecked() && mSMSSwitch.isChecked()) {
            // Share tasks go first: both switches on gives one combined send task, otherwise email
            // only or SMS only, and neither queues nothing.
            mSendReceiptQueue.add(ReceiptTaskType.TASK_SEND_RECEIPT);
        } else if (mEmailAddressSwitch.isChecked() && !mSMSSwitch.isChecked()) {
            mSendReceiptQueue.add(ReceiptTaskType.TASK_SEND_EMAIL);
        } else if (!mEmailAddressSwitch.isChecked() && mSMSSwitch.isChecked()) {
            mSendReceiptQueue.add(ReceiptTaskType.TASK_SEND_SMS);
        }

        SettingsApi settingsApi = getSettingsApi();
        if (!mPreventReceiptPrinting) {
            // Covers the user acting before the printer refresh finishes. On devices with a
            // built-in printer, a connected and selected one is added so a print still happens.
            if (!printerRefreshComplete && mSelectedPrintersList.isEmpty() && deviceUtil.isPaxWithBuiltInPrinter()) {
            /*
              Incase user lands on screen directly before receipt screen initializes the printer.
              Load the builtin printer if it is available
             */
                NABLog.d(TAG, "Selected Printer List Empty Attempt to Load Built-In Printer");
                Printer builtInPrinter = printerApi.getConnectedAndSelectedBuiltInPrinter();
                if (builtInPrinter != null) {
                    NABLog.d(TAG, "Loading Built-In Printer");
                    mSelectedPrintersList.add(builtInPrinter);
                }
            }
            if (!mSelectedPrintersList.isEmpty()) {
                // One group of tasks per selected printer. With the customer copy feature on and
                // the transaction neither void nor refunded, an eligible transaction gets a
                // merchant copy, followed by either a forced customer copy or an ask-each-time
                // prompt; otherwise a plain print is queued.
                for (int i = 0; i < mSelectedPrintersList.size(); i++) {
                    if (ReceiptSettingsFragment.isCustomerCopyFeatureEnabled(settingsApi, mDeviceUtil) && !Printer.isVoidOrRefundedTransaction(this.transaction)) {
                        if (Printer.isTransactionEligibleForMerchantCopy(transaction, null, receipt)) {
                            mSendReceiptQueue.add(ReceiptTaskType.TASK_PRINT_MERCHANT_COPY);
                        }
                        // A forced customer copy is queued when settings always print it, or when
                        // the cash-receipt exception applies; the open ticket or tab is passed to
                        // that check only when one is active.
                        if (settingsApi.isCustomerCopyReceiptAlwaysPrint() || Printer.isTransactionCashReceiptException(transaction, mIsTicketActive || mIsTabActive ? getTicketTabToClose() : null, settingsApi)) {
                            mSendReceiptQueue.add(ReceiptTaskType.TASK_PRINT_CUSTOMER_COPY);
                        } else if (settingsApi.isCustomerCopyReceiptAskEachTransaction()) {
                            mSendReceiptQueue.add(ReceiptTaskType.TASK_ASK_FOR_CUSTOMER_COPY);
                        }
                    } else {
                        mSendReceiptQueue.add(ReceiptTaskType.TASK_PRINT);
                    }
                    mSelectedPrinterQueue.add(mSelectedPrintersList.get(i));
                }
            }
        }

        // The copy email goes last, and only when copies are enabled, addresses are configured,
        // and the customer email switch is off.
        if (settingsApi.getReceiptCopyEnabled() && !TextUtils.isEmpty(settingsApi.getReceiptCopyEmails()) && !mEmailAddressSwitch.isChecked()) {
            mSendReceiptQueue.add(ReceiptTaskType.TASK_BCC_EMAIL);
        }

    }

    /**
     * Method to print receipt on printer. This method includes everything to initiate PrintTask.
     *
     * @param printer Printer object for which we are preparing receipt.
     */
    public void printReceipt(Printer printer) {
        // Falls back to the receipt's first sale transaction. With none, it returns before
        // starting a task, so no callback runs to advance the queue. Pre-auth transactions carry
        // the cancel flag into the printout.
        if (mSelectedPrintersList != null && mSelectedPrintersList.size() != 0) {
            // Check if there is transaction available
            if (transaction == null) {
                if (receipt == null || receipt.getAllSaleTransactions().isEmpty()) {
                    // No transaction
                    NABLog.d("printReceipt: No transaction to print");
                    return;
                }
                // Fall back to the first sale transaction of the receipt.
                transaction = receipt.getAllSaleTransactions().get(0);
            }

            if (transaction instanceof ReceiptPreAuthTransaction) {
                ((ReceiptPreAuthTransaction) transaction).setIsCancelled(isPreAuthCancelledTrans);
            }

            // Print callback. A successful print shows a short snackbar when an ask-for-copy
            // prompt is still queued, so it does not linger over that prompt, and a long one
            // otherwise. A false result asks the user to check the printer.
            TaskCallBackWithResponse callBack = new TaskCallBackWithResponse() {
                @Override
                public void handleResponse(Object response) {
                    Boolean printed = (Boolean) response;
                    if (printed) {
                        if (mSendReceiptQueue.contains(ReceiptTaskType.TASK_ASK_FOR_CUSTOMER_COPY)) {
                            showSnackBarMessageShort(R.string.print_success);
                        } else {
                            showSnackBarMessageLong(R.string.print_success);
                        }
                    } else {
                        if (mSendReceiptQueue.contains(ReceiptTaskType.TASK_ASK_FOR_CUSTOMER_COPY)) {
                            showSnackBarMessageShort(R.string.check_printer);
                        } else {
                            showSnackBarMessageLong(R.string.check_printer);
                        }
                    }// else
                }//handleResponse

                @Override
                public void taskStart() {
                    NABLog.d(TAG, "showDialog printReceipt taskStart");
                    showDialog();
                }

                @Override
                public void taskComplete() {
                    // After a merchant or plain print, the merchant index moves to the next
                    // printer; any other print moves the customer-copy index. The queue then
                    // continues with the next task.
                    if (isFinishing()) {
                        // Don't do a thing
                        return;
                    }
                    killDialog();
                    if (mTaskMode == ReceiptTaskType.TASK_PRINT_MERCHANT_COPY || mTaskMode == ReceiptTaskType.TASK_PRINT) {
                        mSelectedPrinterPosition++;
                    } else {
                        mSelectedPrinterPositionForCustomerCopy++;
                    }
                    executeSendReceiptTasks();
                }
            };
            // Starts from the configured copy count. Merchant and customer copy modes mark the
            // printout as split; a plain print keeps the defaults.
            ReceiptOptionInfo receiptOptionInfo = new ReceiptOptionInfo(printerApi.getNumberCopies(), false, isOfflineTransaction, true);
            if (mTaskMode == ReceiptTaskType.TASK_PRINT_MERCHANT_COPY) {
                receiptOptionInfo.shouldSplitCustomerVsMerchantCopy = true;
                receiptOptionInfo.isMerchantCopy = true;
            } else if (mTaskMode == ReceiptTaskType.TASK_PRINT_CUSTOMER_COPY) {
                receiptOptionInfo.shouldSplitCustomerVsMerchantCopy = true;
                receiptOptionInfo.isMerchantCopy = false;
            }

            final PrintTask printTask = new PrintTask(this, callBack, printer, transaction, null, receiptOptionInfo);
            printTask.execute();
        }//if
    }//printReceipt

    /**
     * Shows the customer-copy overlay. Choosing a copy appends a customer print task to the end of
     * the queue before continuing; declining just continues, so the queue keeps moving either way.
     */
    @Override
    public void promptForCustomerReceiptCopy() {
        OverlayDialogManager overlayDialogManager = getOverlayDialogManager();
        overlayDialogManager.showOverlayDialog(new OverlayDialogConfig.Builder(OverlayDialogType.CUSTOMER_RECEIPT_COPY).build(getResources()), new OverlayDialogActionListener() {
            @Override
            public void onAction1Clicked() {
                overlayDialogManager.dismissOverlayDialog();
                mSendReceiptQueue.add(ReceiptTaskType.TASK_PRINT_CUSTOMER_COPY);
                executeSendReceiptTasks();

            }

            @Override
            public void onAction2Clicked() {
                overlayDialogManager.dismissOverlayDialog();
                executeSendReceiptTasks();

            }
        });
    }

    /**
     * Shows the waiting view and asks the second screen for an email; the reply is handled by the
     * reader helper's second-screen flow.
     */
    public void promptForEmailOnSecondScreen() {
        showAwaitingCustomerReceiptInputView();
        getReaderHelper().performSecondScreenAction((SecondScreenAction<Object>) (thisService, _continuation) ->
                requestEmailInputOnSecondScreen(thisService, _continuation)
        );
    }

    /**
     * On Q20-supported terminals a known customer phone is displayed without the waiting view;
     * otherwise, and on other devices, the waiting view appears and a phone number is requested.
     */
    public void promptForPhoneNumberOnSecondScreen() {
        if (mDeviceUtil.isQ20SupportedTerminal()) {
            if (mCustomer != null && mCustomer.hasPhoneNumber()) {
                getReaderHelper().performSecondScreenAction((SecondScreenAction<Object>) (thisService, _continuation) ->
                        showCustomerPhoneOnSecondScreen(thisService, _continuation)
                );
            } else {
                showAwaitingCustomerReceiptInputView();
                getReaderHelper().performSecondScreenAction((SecondScreenAction<Object>) (thisService, _continuation) ->
                        requestPhoneInputOnSecondScreen(thisService, _continuation)
                );
            }
        } else {
            showAwaitingCustomerReceiptInputView();
            getReaderHelper().performSecondScreenAction((SecondScreenAction<Object>) (thisService, _continuation) ->
                    requestTextReceiptPhoneInput(thisService, _continuation)
            );
        }
    }

    /**
     * E600M terminals get a receipt type chooser with prefilled contact data. Merchants flagged by
     * isMJMerchant or isCbdMerchant get the reduced merchant prompt, and everyone else the
     * standard prompt.
     */
    public void promptForReceiptOptionOnSecondScreen() {
        NABLog.d(TAG, "promptForReceiptOptionOnSecondScreen");
        showAwaitingCustomerReceiptInputView(this);

        SettingsApi settingsApi = getSettingsApi();
        ReaderHelper readerHelper = getReaderHelper();

        // The print choice appears only when printer support is on; an empty label leaves that
        // slot out.
        final String printOnMerchantCopyButtonLabel = getSettingsApi().isPrinterSupportEnabled() ? getString(R.string.print) : "";

        if (deviceUtil.isPaxE600MTerminal()) {
            String emailAddress =
                    Validator.validateEmail(mEmailAddressET.getText().toString().trim()) ?
                            StringExtKt.toObfuscatedEmail(mEmailAddressET.getText().toString()) : "";

            boolean shouldObfuscate = !settingsApi.isMJMerchant() && !settingsApi.isCbdMerchant();

            final String cellNumber =
                    shouldObfuscate && Validator.isPhoneNumber(phoneNumberEditText.getText().toString()) ?
                            StringExtKt.toObfuscatedPhone(StringExtKt.toFormattedPhone(phoneNumberEditText.getText().toString())) : "";

            ReceiptPromptInfo _receiptPromptInfo = new ReceiptPromptInfo(
                    "pa://receiptType",
                    getString(R.string.would_like_receipt),
                    getString(R.string.continue_lower_case),
                    getString(R.string.no_receipt),
                    cellNumber,
                    emailAddress,
                    settingsApi.isPrinterSupportEnabled(),
                    getString(R.string.sms_title),
                    getString(R.string.email),
                    shouldObfuscate ?
                            getString(R.string.enter_on_main_display) : null,
                    getString(R.string.enter_on_main_display),
                    getString(R.string.print)
            );
            readerHelper.performSecondScreenAction((SecondScreenAction<Object>) (service, continuation) ->
                    service.showQ10ReceiptTypeChooser(_receiptPromptInfo, continuation));
        } else if (settingsApi.isMJMerchant() || settingsApi.isCbdMerchant()) {
            showMerchantReceiptPromptOnSecondScreen(readerHelper, printOnMerchantCopyButtonLabel);
        } else {
            showStandardReceiptPromptOnSecondScreen(readerHelper, printOnMerchantCopyButtonLabel);
        }
    }

    /**
     * Fills the form from three sources in order: the raw card name, the transaction's phone and
     * email, then the customer, whose data overwrites earlier values. Name fields remain editable
     * only when empty, unless credit was issued. The lookup icon shows only for a fully empty form
     * or issued credit. Each switch ends up checked exactly when its field has text.
     */
    public void renderFormReceiptData(String autoPopulateName, ReceiptTransaction transaction, Customer customer) {
        NABLog.d(TAG, "renderFormReceiptData() with " + customer);
        SettingsApi settings = this.getSettingsApi();
        if (!TextUtils.isEmpty(autoPopulateName)) {
            handleCustomerSetupByName(autoPopulateName);
        }

        if (transaction != null) {
            // The transaction phone is used only when SMS is allowed; its first email wins over
            // the customer's first email.
            if (settings.isSMSAllowed() && !TextUtils.isEmpty(transaction.getPhoneNumber())) {
                phoneNumberEditText.setText(transaction.getPhoneNumber());
            }

            if (transaction.getEmailList() != null && !transaction.getEmailList().isEmpty()) {
                // Customer has email address(es).
                mEmailAddressET.setText(transaction.getEmailList().get(0));
            } else if (transaction.getCustomer() != null && !transaction.getCustomer().getEmails().isEmpty()) {
                mEmailAddressET.setText(transaction.getCustomer().getEmails().get(0));
            }

            // A customer on the transaction replaces the one passed in.
            if ((transaction.getCustomer() != null)) {
                customer = transaction.getCustomer();
            }
        }

        if (customer != null) {
            fillCustomerName(customer.getFirstName(), customer.getLastName());

            List<String> email = customer.getEmails();
            if (!email.isEmpty()) {
                mEmailAddressET.setText(email.get(0));

                // Validates straight away so the switch and error state match the filled email.
                isEmailFieldValid();
            }

            if (settings.isSMSAllowed()) {
                String phone = customer.getPhoneNumber();
                if (!TextUtils.isEmpty(phone)) {
                    phoneNumberEditText.setText(phone);
                }
            }
            setEnrollLoyaltyProgramSwitchVisibilityForCustomer(customer);
        }

        boolean isFirstNameEmpty = mCustomerFirstNameET.getText().toString().isEmpty();
        boolean isLastNameEmpty = mCustomerLastNameET.getText().toString().isEmpty();
        boolean isEmailEmpty = mEmailAddressET.getText().toString().isEmpty();
        boolean isPhoneNumberEmpty = phoneNumberEditText.getText().toString().isEmpty();

        boolean isCreditIssued = receipt != null && receipt.isIssueCredit();

        mCustomerFirstNameET.setEnabled(isFirstNameEmpty || isCreditIssued);

        mCustomerLastNameET.setEnabled(isLastNameEmpty || isCreditIssued);

        // Example: a name from the card but no email or phone hides and disables the lookup icon,
        // since the form is not empty.
        boolean isEmpty = isFirstNameEmpty && isLastNameEmpty && isEmailEmpty && isPhoneNumberEmpty;

        mCustomerLookUpIcon.setEnabled(isEmpty || isCreditIssued);
        ViewKt.setVisible(mCustomerLookUpIcon, isEmpty || isCreditIssued);

        mEmailAddressSwitch.setChecked(!isEmailEmpty);
        mSMSSwitch.setChecked(!isPhoneNumberEmpty);
    }//renderFormReceiptData

    /**
     * Used to set up for saving the transaction.
     * <p>
     * For an online receipt the customer entered in the form is attached to the
     * transaction before the save task runs.
     *
     * @param exit If {@code true} exit after saving transaction.
     */
    public void saveTransaction(final boolean exit, String transactionNote) {

        // Stored before anything else so a failed customer save can be retried with the same flag
        // and note.
        this.pendingFinishTransaction = exit;
        this.pendingNote = transactionNote;

        if (exit) {
            mTaskMode = ReceiptTaskType.TASK_SAVE_TRANSACTION_FINISH;
        } else {
            mTaskMode = ReceiptTaskType.TASK_SAVE_TRANSACTION_NO_FINISH;
        }

        // Customer handling applies only to online receipts. Typed names create a new customer
        // when none is selected.
        if (receipt != null && !receipt.isOfflineReceipt()) {
            NABLog.d(TAG, "In save transaction - mCustomer " + ((mCustomer == null) ? " null " : "not null"));
            NABLog.d(TAG, "In save transaction - mTransaction " + ((transaction == null) ? " null " : "not null"));
            String customerFirst = mCustomerFirstNameET.getText().toString().trim();
            String customerLast = mCustomerLastNameET.getText().toString().trim();
            boolean nameManuallyEntered = false;
            if ((mCustomer == null) && ((!customerFirst.isEmpty()) || (!customerLast.isEmpty()))) {
                mCustomer = new Customer();
                mCustomer.setFirstName(customerFirst);
                mCustomer.setLastName(customerLast);
                NABLog.d(TAG, "In save transaction - created new customer first " + customerFirst + " last " + customerLast);
                nameManuallyEntered = true;
            }

            if (mCustomer != null) {
                /*
                 * Attach the customer to the transaction, or to every sale transaction of the
                 * receipt that has no customer yet.
                 */
                if (transaction != null) {
                    // The selected customer is kept only if the fields still show its exact name,
                    // or if the name was typed just now. For example, a customer named "Preferred
                    // Customer" has its fields cleared by fillCustomerName, so the comparison
                    // fails and the transaction's customer is set to null.
                    String customerFirstCompare = ((!TextUtils.isEmpty(mCustomer.getFirstName())) ? mCustomer.getFirstName() : "");
                    String customerLastCompare = ((!TextUtils.isEmpty(mCustomer.getLastName())) ? mCustomer.getLastName() : "");
                    if ((customerFirstCompare.equals(mCustomerFirstNameET.getText().toString()) && customerLastCompare.equals(mCustomerLastNameET.getText().toString())) || nameManuallyEntered) {
                        transaction.setCustomer(mCustomer);
                        NABLog.d(TAG, "Used customer override " + nameManuallyEntered);
                    } else {
                        transaction.setCustomer(null);
                    }
                } else if (receipt != null) {
                    // With no single transaction, the customer goes to every sale transaction of
                    // the receipt that has none, leaving existing customers alone.
                    for (ReceiptTransaction transaction : receipt.getAllSaleTransactions()) {
                        if (transaction.getCustomer() == null)
                            transaction.setCustomer(mCustomer);
                    }
                }
            }
        }

        // Build and run the save transaction task.
        SaveTransactionTask task = new SaveTransactionTask(getConnectionServiceUtil(), mCallBackForSaveTransaction, transaction);
        // Invoice and note are sent for every receipt; customer, names, loyalty choice and contact
        // details only for online receipts.
        task.setReceipt(receipt);
        if (!TextUtils.isEmpty(invoiceNumber)) {
            task.setInvoiceNumber(invoiceNumber.trim());
        }
        task.setNote(transactionNote);
        if (receipt != null && !receipt.isOfflineReceipt()) {
            if (mCustomer != null) {
                task.setCustomer(mCustomer);
            }
            task.setCustomerFirstName(mCustomerFirstNameET.getText().toString());
            task.setCustomerLastName(mCustomerLastNameET.getText().toString());
            task.enrollCustomerInLoyaltyProgram = enrollCustomerInLoyaltyProgram;
            // Only add the contacted email when it is valid, selected and a receipt is being sent.
            if (mEmailAddressET.getError() == null && !mEmailAddressET.getText().toString().isEmpty() && mEmailAddressSwitch.isChecked() && !exit) {
                // Because this requires exit to be false, the no-receipt path never records the
                // typed email.
                task.setContactedEmail(mEmailAddressET.getText().toString());
            }
            // Non-digits other than dots are stripped, so "(555) 010-0199" becomes "5550100199".
            if (getSettingsApi().isSMSAllowed() && phoneNumberEditText.getError() == null && !phoneNumberEditText.getText().toString().isEmpty() && mSMSSwitch.isChecked()) {
                task.setPhoneNumber(phoneNumberEditText.getText().toString().replaceAll("[^\\d.]", ""));
            }
        }
        task.execute();
    }// saveTransaction

    /**
     * Collects the recipients and shares the receipt asynchronously. A copy email task replaces
     * the recipient list with the configured copy addresses and gets no SMS numbers. With no
     * transaction available, nothing is started and no callback runs.
     */
    public void sendReceipt(ReceiptTaskType taskType) {
        SettingsApi settings = this.getSettingsApi();
        mTaskMode = taskType;
        List<String> emails = new ArrayList<>();
        if (mEmailAddressSwitch.isChecked()) {
            if (mEmailAddressET != null && !TextUtils.isEmpty(mEmailAddressET.getText())) {
                emails.add(mEmailAddressET.getText().toString());
            }
        }
        if (mTaskMode == ReceiptTaskType.TASK_BCC_EMAIL && settings.getReceiptCopyEnabled() && !TextUtils.isEmpty(settings.getReceiptCopyEmails())) {
            emails = Util.emailStringToList(settings.getReceiptCopyEmails());
        }
        List<String> smsNumbers = new ArrayList<>();
        // The phone is cleaned the same way as in saveTransaction, so both receive the same
        // digits.
        if (settings.isSMSAllowed() && mSMSSwitch.isChecked() && mTaskMode != ReceiptTaskType.TASK_BCC_EMAIL) {
            smsNumbers.add(phoneNumberEditText.getText().toString().replaceAll("[^\\d.]", ""));
        }
        if (transaction == null) {
            if (receipt != null) {
                if (receipt.getAllSaleTransactions() != null && !receipt.getAllSaleTransactions().isEmpty()) {
                    // Fall back to the first sale transaction of the receipt.
                    transaction = receipt.getAllSaleTransactions().get(0);
                }
            }
        }

        if (transaction instanceof ReceiptPreAuthTransaction) {
            ((ReceiptPreAuthTransaction) transaction).setIsCancelled(isPreAuthCancelledTrans);
        }


        if (transaction != null) {
            // taskStart shows the progress dialog before the asynchronous share, and
            // onShareReceiptResult completes the task later.
            mCallBackForSendReceipt.taskStart();
            shareReceiptHelper.shareReceiptAsync(smsNumbers, transaction, emails, enrollCustomerInLoyaltyProgram, this::onShareReceiptResult);
        }
    }

    /**
     * Locks the name fields and fills them. The email comes from the picker's choice first, then
     * the customer's first stored email, else it is cleared and switched off. The phone is filled
     * only when SMS is allowed.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public void setCustomerDetails(Customer customer) {
        mCustomerLastNameET.setEnabled(false);
        mCustomerFirstNameET.setEnabled(false);
        fillCustomerName(customer.getFirstName(), customer.getLastName());
        if (mSelectedCustomerEmail != null) {
            mEmailAddressSwitch.setChecked(true);
            mEmailAddressET.setText(mSelectedCustomerEmail);
        } else if (mCustomer != null && !mCustomer.getEmails().isEmpty()) {
            mEmailAddressSwitch.setChecked(true);
            mEmailAddressET.setText(customer.getEmails().get(0));
        } else {
            mEmailAddressSwitch.setChecked(false);
            mEmailAddressET.setText("");
        }
        if (getSettingsApi().isSMSAllowed()) {
            if (!TextUtils.isEmpty(customer.getPhoneNumber())) {
                mSMSSwitch.setChecked(true);
                phoneNumberEditText.setText(customer.getPhoneNumber());
            } else {
                mSMSSwitch.setChecked(false);
                phoneNumberEditText.setText("");
            }
        }
        setEnrollLoyaltyProgramSwitchVisibilityForCustomer(customer);
    }

    /**
     * A customer whose enrolment flag is null leaves the layout as set up. When the program is
     * enabled, an enrolled customer hides the enrol option and a non-enrolled one shows it.
     */
    public void setEnrollLoyaltyProgramSwitchVisibilityForCustomer(Customer customer) {
        if (customer.enrolledInLoyaltyProgram == null) {
            return;
        }
        if (loyaltyProgram.getEnabled()) {
            ViewKt.setVisible(customerEnrollLoyaltyProgramLayout, !customer.enrolledInLoyaltyProgram);
        }
    }

    /**
     * Uses the search result only when exactly one customer matched; with several, nothing is
     * chosen.
     */
    public void setFirstCustomerFromList() {
        if (!this.isDestroyed() && !this.isFinishing()) {

            if (mCustomerList != null && !mCustomerList.isEmpty()) {
                // only one customer found
                if (mCustomerList.size() == 1) {
                    mCustomer = mCustomerList.get(0);
                    if (mCustomer != null) {
                        setCustomerDetails(mCustomer);
                    }
                }// only one customer found
            }// non-empty customer list
        }//if
    }//setFirstCustomerFromList

    /**
     * Must run after setUpCommonViews, since every listener is attached to a view that method
     * looks up.
     */
    public void setUpCommonListeners() {
        CompoundButton.OnCheckedChangeListener checkboxListener = this::onReceiptOptionToggled;
        mEmailAddressSwitch.setOnCheckedChangeListener(checkboxListener);
        mSMSSwitch.setOnCheckedChangeListener(checkboxListener);
        customerEnrollLoyaltyProgramSwitch.setOnCheckedChangeListener(this::onLoyaltyEnrollChanged);
        mCustomerLookUpIcon.setOnClickListener(this::onCustomerLookUpClicked);
        mEmailAddressET.setOnEditorActionListener(this::onEmailEditorAction);
        mEmailAddressET.setOnFocusChangeListener(this::onEmailFocusChanged);
        // Validation runs on every change, which also re-evaluates the send button through
        // isEmailFieldValid.
        mEmailAddressET.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(@NonNull String text) {
                isEmailFieldValid();
            }
        });
        mEmailAddressET.setKeyImeChangeListener(this::onEmailKeyImeChanged);
        // The formatter reports each formatted value to onPhoneNumberTextFormatted, which drives
        // the SMS switch and the send gate.
        TextViewExtensionsKt.formatAsPhoneNumber(phoneNumberEditText, this::onPhoneNumberTextFormatted);
        mScanESNView.setOnClickListener(this::onScanEsnClicked);
        setUpInvoiceNumberListener();
    }

    /**
     * Looks up the shared views and applies the settings. It disables channels whose field is
     * empty, locks the buttons when an invoice is required, and hides invoice, contact, ESN and
     * note rows for offline sales. It reads customInvoiceNumberRequired and mCustomer, so
     * onCreateActions must have run first.
     */
    public void setUpCommonViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mOverlayFetchCustomerInfo = findViewById(R.id.overlayLoading);
        testDriveBanner = findViewById(R.id.test_drive_banner);
        if (testDriveBanner != null) {
            ViewKt.setVisible(testDriveBanner, getGeneralApi().isTestDrive());
        }

        mCustomerFirstNameET = findViewById(R.id.customerFirstName);
        // Name edits only refresh loyalty eligibility; they do not affect the send button gate.
        mCustomerFirstNameET.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(@NonNull String s) {
                updateEnrollLoyaltyState();
            }
        });
        mCustomerLastNameET = findViewById(R.id.customerLastName);
        mCustomerLastNameET.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(@NonNull String s) {
                updateEnrollLoyaltyState();
            }
        });

        mCustomerLookUpIcon = findViewById(R.id.customerLookUpIcon);
        mEmailAddressET = findViewById(R.id.emailAddress);
        mEmailAddressSwitch = findViewById(R.id.emailAddressSwitch);
        phoneNumberEditText = findViewById(R.id.smsField);
        mSMSSwitch = findViewById(R.id.smsSwitch);

        customerEnrollLoyaltyProgramLayout = findViewById(R.id.enroll_loyalty_program_layout);
        // The loyalty row is visible only while the program is enabled;
        // setEnrollLoyaltyProgramSwitchVisibilityForCustomer may hide it again for an enrolled
        // customer.
        ViewKt.setVisible(customerEnrollLoyaltyProgramLayout, loyaltyProgram.getEnabled());

        customerEnrollLoyaltyProgramSwitch = findViewById(R.id.enroll_loyalty_program);
        promptEnrollLoyaltyProgramOnSecondScreenButton = findViewById(R.id.prompt_enroll_loyalty_program_second_screen);

        printersLoadingLL = findViewById(R.id.printerLoadingContainer);
        mPrinterContainerLL = findViewById(R.id.printerContainer);
        // The loading container is assigned to the inherited printersLoadingLL, and both printer
        // views are hidden when printing is off.
        if (!getSettingsApi().isPrinterSupportEnabled()) {
            printersLoadingLL.setVisibility(View.GONE);
            mPrinterContainerLL.setVisibility(View.GONE);
        }

        mESNTextView = findViewById(R.id.receiptESN);
        mReceiptESNRow = findViewById(R.id.receiptESNRow);
        mScanESNView = findViewById(R.id.scanESNView);

        if (mEmailAddressET.getText().toString().isEmpty()) {
            mEmailAddressSwitch.setEnabled(false);
        }

        if (phoneNumberEditText.getText().toString().isEmpty()) {
            mSMSSwitch.setEnabled(false);
        }

        mSendReceipt = findViewById(R.id.buttonSendReceipt);
        noReceiptButton = findViewById(R.id.buttonNoReceipt);

        findInvoiceNumberViews();

        // With a required invoice, the screen starts with an invalid invoice and locked buttons;
        // the invoice watcher unlocks them once text is entered.
        if (customInvoiceNumberRequired) {
            invoiceNumberValid = false;
            if (deviceUtil.isSecondScreenSupportedDevice()) {
                promptReceiptOptions = findViewById(R.id.promptReceiptOption);
            }
            enableReceiptButtons(false);
        }

        mCustomInvoiceLayout = findViewById(R.id.esnInvoiceLL);
        // Second-screen devices hide the invoice row unless showing or requiring an invoice is
        // enabled; all other devices show it.
        if (mCustomInvoiceLayout != null) {
            // Hide the invoice layout on second screen devices unless showing or requiring an invoice number is enabled
            if (LegacyKoinProvider.getDeviceUtil().isSecondScreenSupportedDevice() && !getSettingsApi().getShowInvoiceEnabled() && !getSettingsApi().getCustomInvoiceNumberingRequiredEnabled()) {
                mCustomInvoiceLayout.setVisibility(View.GONE);
            } else {
                mCustomInvoiceLayout.setVisibility(View.VISIBLE);
            }
        }

        if (isOfflineTransaction) {

            mCustomerLookUpIcon.setVisibility(View.GONE);

            View emailAddressRow = findViewById(R.id.emailAddressRow);
            View smsRow = findViewById(R.id.smsRow);
            View receiptNoteRow = findViewById(R.id.receiptNoteRow);

            if (emailAddressRow != null)
                emailAddressRow.setVisibility(View.GONE);
            if (smsRow != null)
                smsRow.setVisibility(View.GONE);
            if (invoiceNumberLayout != null)
                invoiceNumberLayout.setVisibility(View.GONE);
            if (materialThemeInvoiceNumberEditText != null)
                materialThemeInvoiceNumberEditText.setVisibility(View.GONE);
            if (invoiceNumberEditText != null) {
                invoiceNumberEditText.setVisibility(View.GONE);
            }

            if (mReceiptESNRow != null)
                mReceiptESNRow.setVisibility(View.GONE);
            if (receiptNoteRow != null)
                receiptNoteRow.setVisibility(View.GONE);

        }//if


        // The SMS row is hidden when SMS is disabled in settings, whether or not the sale is
        // offline.
        if (!getSettingsApi().isSMSEnabled()) {
            View smsRow = findViewById(R.id.smsRow);
            smsRow.setVisibility(View.GONE);
        }

        // A customer taken from the transaction in onCreateActions is shown right away with locked
        // name fields.
        if (mCustomer != null) {
            setCustomerDetails(mCustomer);
        }

    }// setUpCommonViews

    /**
     * Builds the three callbacks. The send callback records success, shows a message or an error,
     * then continues the queue. The save callback closes the screen or reports errors. The
     * find-customer callback opens a picker or prefills the form. Each ignores results once the
     * activity is finishing.
     */
    public void setupCallbacks() {
        mCallBackForSendReceipt = new TaskCallBackWithResponse() {
            @Override
            public void handleResponse(Object response) {
                // Responses that are not a ShareReceiptResult are ignored, leaving the previous
                // success flag in place.
                if (response instanceof ShareReceiptResult) {
                    ShareReceiptResult result = (ShareReceiptResult) response;
                    // Save success flag.
                    receiptOptionProcessedSuccessfully = result.getSuccess();
                    if (receiptOptionProcessedSuccessfully) {
                        showReceiptSuccessMessage(result.getMessage());
                    } else {
                        showReceiptTaskError(mTaskMode);
                    }
                }
            }

            @Override
            public void taskStart() {
                NABLog.d(TAG, "showDialog mCallBackForSendReceipt taskStart");
                showDialog();
            }

            @Override
            public void taskComplete() {
                // If activity is finishing then no flow.
                if (isFinishing()) {
                    // Don't do a thing
                    return;
                }

                // Dismiss the dialog(s).
                killDialog();

                executeSendReceiptTasks();
            }//taskComplete
        };//callBack
        // Save callback shared by saveTransaction and startSaveTransactionTask. noResults closes
        // the screen, a positive result is handed to the extension helper with the current
        // receipt, and a failed customer save offers a retry.
        mCallBackForSaveTransaction = new SaveTransactionCallbackWithCustomerError() {
            @Override
            public void noResults() {
                // If activity is finishing then no flow.
                if (isFinishing()) {
                    // Don't do a thing
                    return;
                }

                // Close the receipt options screen.
                BaseReceiptOptionsActivityExt.closeReceiptOptionProperly(BaseReceiptOptionsActivity.this);
            }// noResults

            @Override
            public void negativeResults() {
                // If activity is finishing then no flow.
                if (isFinishing()) {
                    // Don't do a thing
                    return;
                }

                // Only save modes show the receipt error prompt, whose button closes the screen;
                // touches are re-enabled in every case so the prompt can be used.
                if ((mTaskMode == ReceiptTaskType.TASK_SAVE_TRANSACTION_FINISH) || (mTaskMode == ReceiptTaskType.TASK_SAVE_TRANSACTION_NO_FINISH)) {
                    TransactionDetailsPromptsFragment frg = TransactionDetailsPromptsFragment.newInstance(TransactionDetailsPromptsFragment.DialogId.RECEIPT_ERROR);
                    frg.setMOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If activity is finishing then no flow.
                            if (isFinishing()) {
                                // Don't do a thing
                                return;
                            }
                            BaseReceiptOptionsActivityExt.closeReceiptOptionProperly(BaseReceiptOptionsActivity.this);
                        }
                    });
                    frg.show(getSupportFragmentManager(), "receiptError");
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }// negativeResults

            @Override
            public void positiveResults() {
                Receipt updatedReceipt = BaseReceiptOptionsActivity.this.receipt;
                BaseReceiptOptionsActivityExt.saveTransactionCallbackPositiveResult(BaseReceiptOptionsActivity.this, updatedReceipt, getCoroutineDispatchers());
            }// positiveResults

            @Override
            public void taskStart() {
                NABLog.d(TAG, "showDialog mCallBackForSaveTransaction taskStart");
                showDialog();
            }// taskStart

            @Override
            public void taskComplete() {
                // If activity is finishing then no flow.
                if (isFinishing()) {
                    // Don't do a thing
                    return;
                }

                // Dismiss the dialog(s).
                killDialog();
            }//taskComplete

            @Override
            public void onCustomerCreationFailed() {
                if (isFinishing()) {
                    // Don't do a thing
                    return;
                }
                showSaveCustomerFailedDialog();
            }
        };//callBack
        // Find-customer callback. Several matches before any receipt action open a non-cancelable
        // tablet dialog or CustomerListActivity, with second-screen interaction turned off on the
        // phone path. One match, or a match after an action, is applied directly.
        mCallBackForFindCustomer = new TaskCallBackWithResponse() {
            @Override
            public void handleResponse(Object response) {
                if (isFinishing()) {
                    return;
                }
                mIsFindCustomerTaskRunning = false;
                if (response instanceof ArrayList) {
                    mCustomerList = (ArrayList<Customer>) response;
                    if (mCustomerList != null && !mCustomerList.isEmpty()) {
                        // Several matches: let the user pick a customer
                        if (mCustomerList.size() != 1 && !mIsReceiptActionSelected) {
                            mIsCustomerSelectionStarted = true;
                            if (deviceUtil.isTablet()) {
                                CustomerListDialogFragment fragment = CustomerListDialogFragment.newInstance(mCustomerList);
                                fragment.setCancelable(false);
                                fragment.show(getSupportFragmentManager(), "");
                                return;
                            }
                            // Turned off before the picker starts so the second screen is not
                            // driven while the list is shown.
                            if (getReaderHelper().isSecondScreenAvailable()) {
                                shouldInteractWithSecondScreen = false;
                            }
                            Intent intent = new Intent(BaseReceiptOptionsActivity.this, CustomerListActivity.class);
                            intent.putParcelableArrayListExtra("matchedCustomersList", (ArrayList) mCustomerList);
                            intent.putExtra("postCustomerPrimaryEmailAddress", true);
                            startActivity(intent);
                            return;
                        }
                        // The first match is taken, either because it is the only one or because a
                        // receipt action was already chosen; the overlay then stays up only when
                        // an action is in progress.
                        mCustomer = mCustomerList.get(0);
                        if (mCustomer != null) {
                            setCustomerDetails(mCustomer);
                        }
                        if (!mIsReceiptActionSelected) {
                            killDialog();
                        }
                    } else {
                        killDialog();
                    }
                }
            }

            @Override
            public void taskCancelled() {
                NABLog.d(TAG, "FindCustomerTask taskCancelled");
            }

            // Prefills from the transaction once lookup ends, unless a receipt action was already
            // chosen. Refunds use the transaction email and customer. Card transactions use the
            // customer only for swiped, contactless or chip input. Pre-auths use the card name.
            @Override
            public void taskComplete() {
                if (isFinishing()) {
                    return;
                }
                NABLog.d(TAG, "In task complete");
                if (mIsReceiptActionSelected) {
                    return;
                }
                String email = "";
                String phone = "";
                if (transaction instanceof ReceiptRefundTransaction) {
                    email = !transaction.getEmailList().isEmpty() ? transaction.getEmailList().get(0) : "";
                    Customer customer = transaction.getCustomer();
                    if (customer != null) {
                        fillCustomerName(customer.getFirstName(), customer.getLastName());
                        if (email.isEmpty() && !customer.getEmails().isEmpty()) {
                            email = customer.getEmails().get(0);
                        }
                    }
                } else if (transaction instanceof ReceiptCreditCardTransaction) {
                    NABLog.d(TAG, "In task complete and it is a ReceiptCreditCardTransaction");
                    // Card input types other than these four leave email and phone empty, so only
                    // existing field values remain.
                    InputType inputType = ((ReceiptCreditCardTransaction) transaction).getInputType();
                    if (inputType != InputType.SWIPED && inputType != InputType.CONTACTLESS_EMV
                            && inputType != InputType.CONTACTLESS && inputType != InputType.EMV) {
                        NABLog.d("In task complete but  not the proper input type for doing much");
                    } else if (transaction.getCustomer() != null) {
                        email = !transaction.getCustomer().getEmails().isEmpty() ? transaction.getCustomer().getEmails().get(0) : "";
                        if (!TextUtils.isEmpty(transaction.getCustomer().getPhoneNumber())) {
                            phone = transaction.getCustomer().getPhoneNumber();
                        }
                    }
                } else if (transaction instanceof ReceiptPreAuthTransaction) {
                    ReceiptCCSaleAndPreAuthTransactionBase preAuthTransaction = (ReceiptPreAuthTransaction) transaction;
                    email = !transaction.getEmailList().isEmpty() ? transaction.getEmailList().get(0) : "";
                    String nameOnCard = preAuthTransaction.getNameOnCard();
                    if (nameOnCard != null) {
                        NABLog.d(TAG, "in task complete and they have a card holder name");
                        // The card name is split at its first space: "FIRST MIDDLE LAST" gives
                        // first "FIRST" and last "MIDDLE LAST"; a name without a space becomes the
                        // first name only.
                        if (nameOnCard.contains(" ")) {
                            String firstName = nameOnCard.substring(0, nameOnCard.indexOf(" ")).trim();
                            String lastName = nameOnCard.substring(nameOnCard.indexOf(" ")).trim();
                            fillCustomerName(firstName, lastName);
                        } else {
                            fillCustomerName(nameOnCard, "");
                        }
                    } else if (transaction.getCustomer() != null) {
                        NABLog.d(TAG, "In task complete and they had a customer");
                        Customer customer = transaction.getCustomer();
                        fillCustomerName(customer.getFirstName(), customer.getLastName());
                    } else {
                        NABLog.d(TAG, "In task complete and they did not have a customer");
                    }
                }
                // A typed or prefilled email is never overwritten; the cursor is then moved to its
                // end.
                if (mEmailAddressET.getText().toString().isEmpty()) {
                    mEmailAddressET.setText(email);
                }
                mEmailAddressET.setSelection(mEmailAddressET.getText().toString().length());
                if (getSettingsApi().isSMSAllowed() && !TextUtils.isEmpty(phone)) {
                    phoneNumberEditText.setText(phone);
                    mSMSSwitch.setChecked(true);
                }
                // The email switch is enabled and checked only for a valid address; otherwise it
                // is disabled and unchecked.
                if (!TextUtils.isEmpty(mEmailAddressET.getText().toString())
                        && Validator.validateEmail(mEmailAddressET.getText().toString())) {
                    if (Validator.validateEmail(mEmailAddressET.getText().toString())) {
                        mEmailAddressSwitch.setEnabled(true);
                        mEmailAddressSwitch.setChecked(true);
                    }
                } else {
                    mEmailAddressSwitch.setEnabled(false);
                    mEmailAddressSwitch.setChecked(false);
                }
                afterReceiptOptionDetailChanged();
                if (mOverlayFetchCustomerInfo != null) {
                    mOverlayFetchCustomerInfo.setVisibility(View.GONE);
                }
            }

            // Marks the lookup as running so receipt actions can cancel it, and shows the lookup
            // overlay text.
            @Override
            public void taskStart() {
                mTaskMode = ReceiptTaskType.TASK_SETUP_CUSTOMER;
                mIsFindCustomerTaskRunning = true;
                if (mOverlayFetchCustomerInfo != null) {
                    mOverlayFetchCustomerInfo.setVisibility(View.VISIBLE);
                    ((TextView) mOverlayFetchCustomerInfo.findViewById(R.id.loadingText))
                            .setText(R.string.customer_lookup_details);
                }
            }
        };

    }

    /**
     * Shows a sending message for combined or copy email tasks, a generating message for plain
     * prints, and a generic wait message for all other modes. Failures are logged so a dialog
     * error does not crash the screen.
     */
    @Override
    public void showDialog() {
        try {
            if (!this.isDestroyed() && !this.isFinishing()) {
                NABLog.d(TAG, "showDialog");
                if ((mTaskMode == ReceiptTaskType.TASK_BCC_EMAIL) || (mTaskMode == ReceiptTaskType.TASK_SEND_RECEIPT)) {
                    mDialogCreator.showProgressDialog(this, getString(R.string.sending), null, false, null);
                } else if (mTaskMode == ReceiptTaskType.TASK_PRINT) {
                    mDialogCreator.showProgressDialog(this, getString(R.string.generating_receipt), null, false, null);
                } else {
                    mDialogCreator.showProgressDialog(this, getString(R.string.please_wait), null, false, null);
                }
            }
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }

    }

    /**
     * Empty hook for subclasses. It is called on the IO dispatcher from both scan paths and the
     * scanner listener, so overriders must switch threads for UI work.
     */
    public void handleBarcodeScan(BarcodeScanner barCodeScanner, @Nullable String barcodeScan, boolean fromBTScan) {

    }

    /**
     * Back presses are ignored, so the screen can only be left through the receipt actions; the
     * lint suppression covers not calling super.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

}
