/*
 * Hosts the cart screen: it places a CartFragment built from intent extras, sets up the toolbar
 * menu, and listens to a card reader and to barcode scanners while the cart is shown. Reader
 * callbacks are routed by status or read result, and a successful read passes account, card-type
 * and ticket checks before processCard opens payment, which happens only if the cart has items and
 * a positive total. Barcode scans started from the menu, hardware keys or scanner callbacks run on
 * the IO dispatcher and end in handleBarcodeScan. onResume attaches the reader listener and starts
 * the reader, and onPause detaches and stops it; both skip this when the screen was opened from
 * checkout or while the tab drop-down is in use. The isEmv flag is shared by reader status
 * handling, the processing overlay and the overlay action listener.
 */
package com.jalrorex.ui.sale.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.BarcodeScanResult;
import com.jalrorex.BarcodeScannerFactory;
import com.jalrorex.api.CartApi;
import com.jalrorex.api.Consts;
import com.jalrorex.api.membership.interfaces.IMembershipApi;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.barcodescanner.enums.BarcodeType;
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner;
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener;
import com.jalrorex.core.BaseReaderActivity;
import com.jalrorex.core.BaseReaderActivityExt;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.di.AppRunningModeScope;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.UserActions;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.util.ApplicationScope;
import com.jalrorex.domain.util.CoroutineDispatchers;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogFragment;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType;
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener;
import com.jalrorex.presentation.viewmodels.sale.cart.CartEvent;
import com.jalrorex.presentation.viewmodels.sale.cart.CartViewModel;
import com.jalrorex.presentation.views.interfaces.IProcessingActivity;
import com.jalrorex.reader.core.UniversalReaderFactory;
import com.jalrorex.reader.enums.CardReadResult;
import com.jalrorex.reader.enums.PinEntryResult;
import com.jalrorex.reader.enums.ReaderStatus;
import com.jalrorex.reader.interfaces.IReaderListener;
import com.jalrorex.reader.paxexternal.Tools;
import com.jalrorex.ui.membership.profile.MembershipProfileActivity;
import com.jalrorex.ui.membership.profile.MembershipProfileFragment;
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity;
import com.jalrorex.utils.JavaCoroutineHelper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.text.StringsKt;

import org.koin.android.compat.ViewModelCompat;

/**
 * This activity is used to manage the cart. Also, it's a container for the cart fragment and card
 * swiping functions.
 */
@SuppressWarnings({"PMD.NcssMethodCount", "PMD.CyclomaticComplexity"})
public class CartActivity extends BaseReaderActivity implements IProcessingActivity {
    // Intent extra key read in onCreateActions to set fromCheckout.
    public static final String FROM_CHECKOUT = "isFromCheckout";

    private static final String TAG = CartActivity.class.getSimpleName();

    // When true, onPause and onResume leave the reader alone, and the clear-cart and barcode menu
    // items stay hidden.
    private boolean fromCheckout;

    // Resolved lazily through the view-model helper; it is only read when clearing the cart.
    private final Lazy<CartViewModel> cartViewModel = ViewModelCompat.viewModel(this, CartViewModel.class);

    private MaterialToolbar toolbar;
    protected final BarcodeScannerFactory barcodeScannerApi = AppRunningModeScope.get(BarcodeScannerFactory.class);

    private CartFragment cartFragment;
    private CoroutineDispatchers coroutineDispatchers = AppRunningModeScope.get(CoroutineDispatchers.class);

    // Guards the menu-started scan on one terminal model so that a second tap cannot start a
    // second scan; it is reset in scanQ10BarcodeFromMenu once the scan returns.
    AtomicBoolean scanInProgress = new AtomicBoolean(false);

    private void handleCardReadResult(CardReadResult result) {
        showCardReadErrorMessage(result);
    }

    // Dismisses the rejection alert and restarts the reader so the customer can present another
    // card.
    private void restartReaderAfterContactlessMsd(DialogInterface dialog, int which) {
        dialog.dismiss();
        removeAllTransparentView();
        mReaderFactory.startReader();
    }

    private void restartReaderAfterPinDebitAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
        removeAllTransparentView();
        mReaderFactory.startReader();
    }

    // Reader callbacks; status, PIN and PIN-result callbacks are moved onto the UI thread with
    // runOnUiThread, while onCardRead and application selection are passed on as they arrive.
    private final IReaderListener readerListener = new IReaderListener() {
        @Override
        public void onCardRead(@NonNull final CardReadResult result, @Nullable final CreditCard creditCard) {
            handleCardRead(result, creditCard);
        }

        @Override
        public String getTransactionAmountForReader() {
            return getTransactionAmountForReaderCallback();
        }

        @Override
        public void onReaderStatusChanged(ReaderStatus status) {
            NABLog.d(TAG, "onReaderStatusChanged " + status);
            runOnUiThread(() -> dispatchReaderStatus(status));
        }

        private void dispatchReaderStatus(ReaderStatus status) {
            OverlayDialogManager overlayDialogManager = getOverlayDialogManager();
            // SWIPER_READY also dismisses any overlay; a check-card timeout or an EMV card error
            // only sets isEmv, which later makes showProcessingOverlay display the processing
            // overlay.
            switch (status) {
                case SWIPER_CONNECTED:
                    onReaderConnected();
                    break;
                case SWIPER_DISCONNECTED:
                    onReaderDisconnected();
                    break;
                case SWIPER_READY://the reader is up and ready
                    onReaderReady();
                    overlayDialogManager.dismissOverlayDialog();
                    break;
                case SWIPER_NOT_LISTENING://the reader is up but not listening for reads
                    onReaderIdle();
                    break;
                case SWIPER_NOT_RESPONSIVE:
                    showAlertDialog(R.string.reconnect_card_reader);
                    break;
                case SWIPER_BATTERY_LOW:
                    showAlertDialog(R.string.battery_low_reader_sub_text);
                    break;
                case SWIPER_CHECKCARD_TIMEOUT:
                case SWIPER_STATUS_EMV_CARD_ERROR:
                    isEmv = true;
                    break;
                case SWIPER_STATUS_EMV_CARD_PRESENT:
                    onReaderCardInserted(CartActivity.this);
                    startEmvProcess(status, null);
                    break;
                case SWIPER_STATUS_EMV_REMOVE_CARD:
                    break;

                // The three key-serial statuses run handleKsnReaderStatus and then continue into
                // the default branch, so the overlay is dismissed and onReaderStatusChangeDefault
                // runs as well.
                case READER_BAD_KSN:
                case READER_KSN_FIXED:
                case READER_KSN_FIX_FAILED:
                    BaseReaderActivityExt.handleKsnReaderStatus(CartActivity.this, status);
                default:
                    overlayDialogManager.dismissOverlayDialog();
                    onReaderStatusChangeDefault();
                    break;
                case READER_SESSION_ESTABLISH_ERROR: {
                    showAlertDialog(R.string.reader_session_established_error);
                    break;
                }
                case READER_STATUS_ERROR:
                    onReaderError();
                    break;
            }
        }

        @Override
        public void onPinKeyEntered(final String pinKey) {
            runOnUiThread(() -> {
                dispatchPinKey(pinKey);
            });
        }

        private void dispatchPinKey(final String pinKey) {
            handlePinKeyEntered(pinKey);
        }

        @Override
        public void onRequestPinEntry() {
            runOnUiThread(this::dispatchPinRequest);
        }

        private void dispatchPinRequest() {
            handlePinEntryRequest();
        }

        @Override
        public void onReturnPinEntryResult(final PinEntryResult pinEntryResult, final Map<String, String> result) {
            runOnUiThread(() -> dispatchPinResult(pinEntryResult, result));
        }

        private void dispatchPinResult(PinEntryResult pinEntryResult, Map<String, String> result) {
            checkPinEntryResult(pinEntryResult, result, null);
        }

        @Override
        public void onReaderInfoReturned(String deviceName, String deviceHash, Map<String, String> info) {
            onReaderReady();
        }

        @Override
        public void onReversalData() {
            //No-op
        }

        @Override
        public void onNoDeviceDetected() {
            //No-op
        }

        @Override
        public void onRequestSelectApplication(final List<String> appNames) {
            showOrSelectEMVApplication(CartActivity.this, appNames);
        }
    };

    private void scanQ10BarcodeFromButton() {
        NABLog.d(TAG, "Starting Q10 barcode scan from the orange button for E600Mini");
        BarcodeScanResult result = CartActivityExt.handleQ10BarcodeScan(this);
        handleBarcodeScan(result.getBarCodeScanner(), result.getBarcodeScanned(), result.getFromBTScan());
    }

    private void scanCameraBarcodeFromButton() {
        NABLog.d(TAG, "Starting barcode scan from the orange button for A920Pro or A77");
        barcodeScannerApi.cameraScanBarcode();
    }


    private void onNavigationClicked(View v) {
        finish();
    }

    // Shows the processing overlay when the reader reports an inserted EMV card or isEmv is set,
    // unless a processing overlay is already shown, which avoids stacking a second one.
    private void showProcessingOverlay(OverlayDialogManager overlayDialogManager) {

        boolean shouldShowProcessingOverlay = false;
        if (UniversalReaderFactory.getInstance().getReaderStatus() == ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT) {
            shouldShowProcessingOverlay = true;
        } else if (isEmv) {
            shouldShowProcessingOverlay = true;
        }
        if (shouldShowProcessingOverlay && !overlayDialogManager.isOverlayDialogType(OverlayDialogType.PROCESSING)) {

            overlayDialogManager.showOverlayDialog(new OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
                    .subtitleRes(R.string.emv_do_not_remove_card)
                    .build(getResources()));
        }
    }

    private void showMembershipProfileFragment(String membershipProfileId) {
        // Waits through Tools.delay before showing the profile dialog on the tablet path.
        Tools.delay(500);
        MembershipProfileFragment.Companion.getInstance(membershipProfileId)
                .show(getSupportFragmentManager(), "membershipProfileFragment");
    }

    // Routes a card read: SWIPE_SUCCESS and DECLINED/TERMINATED return early, while
    // ICC_CARD_REMOVED and every other result end in showCardReadErrorMessage on the UI thread.
    // For example, ICC_CARD_REMOVED shows the early-removal overlay, then reaches the default
    // branch there, which shows the unknown-error snackbar and restarts the reader.
    private void handleCardRead(final CardReadResult result, final CreditCard creditCard) {

        // An unsupported account stops all card handling, including error messages and reader
        // restarts.
        if (!getGeneralApi().isSupportedAccount()) {
            showAccountSetupErrorDialog(CartActivity.this);
            return;
        }

        OverlayDialogManager overlayDialogManager = getOverlayDialogManager();

        switch (result) {
            case SWIPE_SUCCESS:
                // Contactless MSD cards and cards rejected by the forced-PIN-debit rule get an
                // alert whose button restarts the reader; neither one reaches processCard.
                if (creditCard != null && creditCard.isContactlessMSD()) {
                    showAlertDialog(R.string.unable_to_process,
                            R.string.contactless_msd_not_supported_msg, (dialog, which) -> restartReaderAfterContactlessMsd(dialog, which));
                } else if (isForcedPinDebitOrIsNotDebitCardOnForcePin(creditCard)) {
                    showAlertDialog(R.string.unable_to_process,
                            R.string.pin_debit_only_alert_msg, (dialog, which) -> restartReaderAfterPinDebitAlert(dialog, which));
                } else {
                    // Don't proceed while the active ticket has unsaved changes
                    if (mActiveTicketReceipt != null && isTicketChanged(mActiveTicketReceipt)) {
                        overlayDialogManager.dismissOverlayDialog();
                        showSnackBarMessageLong(R.string.please_save_ticket);
                        return;
                    }
                    processCard(creditCard);
                }
                return;
            case DECLINED:
            case TERMINATED:
                // handleDeclinedCardOffline runs on the UI thread because this method can be
                // called from the reader's callback thread.
                runOnUiThread(() -> handleDeclinedCardOffline(creditCard, result));
                return;
            case ICC_CARD_REMOVED:
                overlayDialogManager.showOverlayDialog(new OverlayDialogConfig.Builder(OverlayDialogType.EMV_CARD_REMOVED_EARLY)
                        .action1TextRes(null)
                        .build(getResources()));
                break;
            default:
                break;
        }
        runOnUiThread(() -> handleCardReadResult(result));
    }

    // Updates the reader status from the cart and shows the matching instruction; called on each
    // resume.
    private void refreshReaderState() {
        updateReaderStatusBasedOnCart();
        showReaderInstruction();
    }

    private void setUpToolbarAndMenu() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull final Menu menu, @NonNull final MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.cart_menu, menu);
                //Hide clear cart option if from checkout or active ticket
                menu.findItem(R.id.action_clear_cart).setVisible(!fromCheckout && !mIsTicketActive);
                // The barcode item is shown only when the device is not a tablet, the screen is
                // not from checkout, and the setting is enabled.
                if (!deviceUtil.isTablet() && !fromCheckout && getSettingsApi().isLavaEnabled()) { // Lava barcode is not allowed on tablets
                    menu.findItem(R.id.action_lava).setVisible(true);
                }
                setUpDisableTaxOnCartMenuItem(menu.findItem(R.id.actionEnableOrDisableTax), mIsTicketActive);
            }

            @Override
            public void onPrepareMenu(Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull final MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_clear_cart) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.dialog_clear_cart_title);
                    builder.setMessage(R.string.dialog_clear_cart_message);
                    builder.setPositiveButton(R.string.yes, (dialog, which) -> clearCart(dialog, which))
                            .setNegativeButton(R.string.no, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                } else if (menuItem.getItemId() == R.id.action_lava) {
                    appendMappedUserAction(UserActions.ACTION_NEW_SALE_SCAN_BARCODE);
                    // On this terminal model a progress dialog is shown and the scan is started
                    // only if no scan is already running; other devices start the camera scan with
                    // no guard.
                    if (mDeviceUtil.isPaxE600MTerminal()) {
                        // if barcode scan is not in progress then start scanning
                        if (scanInProgress.compareAndSet(false, true)) {
                            mDialogCreator.showProgressDialog(CartActivity.this,
                                    CartActivity.this.getString(R.string.scan_upc_cancel), null, false, null);

                            // The scan runs on the IO dispatcher so that waiting for it does not
                            // block the UI thread.
                            JavaCoroutineHelper.launch(ApplicationScope.INSTANCE, coroutineDispatchers.getIo(), this::scanQ10BarcodeFromMenu);
                        }
                    } else {
                        JavaCoroutineHelper.launch(ApplicationScope.INSTANCE, coroutineDispatchers.getIo(), this::scanCameraBarcodeFromMenu);
                    }

                    return true;
                } else if (menuItem.getItemId() == R.id.actionEnableOrDisableTax) {

                    handleTaxDisableOnCartToggle(menuItem);

                    return true;
                } else {
                    return false;
                }
            }

            private void scanCameraBarcodeFromMenu() {
                BarcodeScanResult result = CartActivityExt.handleCameraBarcodeScan(CartActivity.this, CartActivity.this);
                if (result != null) {
                    handleBarcodeScan(result.getBarCodeScanner(), result.getBarcodeScanned(), result.getFromBTScan());
                }
            }

            // Clears the in-progress flag and dismisses the progress dialog before looking at the
            // result, so a cancelled or empty scan still unlocks the next one; only a non-blank
            // barcode reaches handleBarcodeScan.
            private void scanQ10BarcodeFromMenu() {
                NABLog.d(TAG, "Starting Q10 barcode scan for E600Mini");
                BarcodeScanResult result = CartActivityExt.handleCameraBarcodeScan(CartActivity.this, CartActivity.this);
                scanInProgress.set(false);
                mDialogCreator.dismissCurrentDialog();
                if (result != null && result.getBarcodeScanned() != null && !result.getBarcodeScanned().trim().isEmpty()) {
                    handleBarcodeScan(result.getBarCodeScanner(), result.getBarcodeScanned(), result.getFromBTScan());
                } else if (result == null || result.getBarcodeScanned() == null || StringsKt.isBlank(result.getBarcodeScanned())) {
                    NABLog.d(TAG, "Q10 UPC scan was cancelled");
                }
            }

            // Dispatches the clear event to the view model and then returns to the home screen,
            // leaving the emptied cart screen.
            private void clearCart(final DialogInterface dialog, final int which) {
                cartViewModel.getValue().dispatchEvent(CartEvent.ClearCart.INSTANCE);
                startHomeActivityClearTop();
            }
        });

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_darkblue);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    // Uses two switches: the first picks a snackbar message or shows an alert or overlay instead,
    // and the second decides whether to restart the reader. For example, SWIPE_READ_ERROR gives
    // the read-error snackbar and a restart, while NOT_ICC marks a fallback swipe, shows the
    // damaged-card overlay, gives no snackbar and no restart. TERMINATED gets a message but no
    // restart.
    private void showCardReadErrorMessage(final CardReadResult result) {
        String message;
        switch (result) {
            case TERMINATED:
                message = getString(R.string.transaction_terminated);
                break;
            case SWIPE_ERROR:
            case UNKNOWN_ERROR:
                message = getString(R.string.swipe_error_message);
                break;
            case SWIPE_READ_ERROR:
                message = getString(R.string.swipe_read_error_message);
                break;
            case COMMUNICATION_ERROR:
                showAlertDialog(R.string.reconnect_card_reader);
                message = null;//no snackbar for this error
                break;
            case EMV_TRY_AGAIN:
                showEmvErrorWithRetry();
                message = null;//no snackbars if showing overlay
                break;
            case NO_EMV_APPS:
            case INVALID_ICC_DATA:
            case NOT_ICC:
                // Marks the next swipe as a fallback after a chip failure; processCard also
                // switches the card to swiped input while the damaged-card overlay is showing.
                mIsFallbackSwipe = true;
                showDamagedCardOverlay();
                message = null;//no snackbars if showing overlay
                break;
            default:
                message = getString(R.string.decode_unknown_error);
                break;
        }
        switch (result) {
            case DECLINED:
            case TERMINATED:
                break;
            case NO_EMV_APPS:
            case INVALID_ICC_DATA:
            case NOT_ICC:
            case CANCEL:
            case CARD_BLOCKED:
                //reader is not restarted for these results
                break;
            default:
                mReaderFactory.startReader();
                break;
        }
        if (message != null) {
            showOrUpdateSnackBar(message);
        }
    }

    // On tablets the profile opens as a dialog fragment; on other devices
    // MembershipProfileActivity is started with the API and the profile id as extras.
    private void openMembershipProfile(IMembershipApi membershipApi, @Nullable String membershipProfileId) {
        if (mDeviceUtil.isTablet()) {
            JavaCoroutineHelper.launch(() ->
                    showMembershipProfileFragment(membershipProfileId)
            );
        } else {
            Intent intent = new Intent(this, MembershipProfileActivity.class);
            intent.putExtra("MEMBERSHIP_API", membershipApi);
            intent.putExtra("MEMBERSHIP_PROFILE_ID", membershipProfileId);
            startActivity(intent);
        }
    }

    // A barcode whose type is BarcodeType.LAVA is parsed to an id and opens that profile; any
    // other barcode shows a not-found alert only when the setting is enabled, and is otherwise
    // ignored silently.
    public void checkBarcodeForMembership(@Nullable String barcode) {
        if (BarcodeType.Companion.getBarcodeType(barcode) == BarcodeType.LAVA) {
            String lavaId = BarcodeType.Companion.parseLavaBarcode(barcode);
            openMembershipProfile(AppRunningModeScope.get(IMembershipApi.class), lavaId);
        } else if (getSettingsApi().isLavaEnabled()) {
            showAlertDialog(R.string.lava_barcode_not_found);
        }
    }


    @NonNull
    @Override
    public IReaderListener getReaderListener() {
        return readerListener;
    }

    // Scanner callbacks; a successful scan is moved to the IO dispatcher before handleBarcodeScan,
    // and the other callbacks are handled where they arrive.
    BarcodeScannerListener barcodeScannerListener = new BarcodeScannerListener() {
        @Override
        public void onInitialize() {
            NABLog.d(TAG, "onInitialize");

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
        public void onBarcodeScanSuccessful(@Nullable final String barcode, @Nullable final BarcodeScanner barcodeScanner, final boolean fromBTScan) {
            NABLog.d(TAG, "onBarcodeScanSuccessful $barcode from BTScan $fromBTScan");
            JavaCoroutineHelper.launch(ApplicationScope.INSTANCE, coroutineDispatchers.getIo(), () -> dispatchBarcodeScan(barcodeScanner, barcode, fromBTScan));
        }

        private void dispatchBarcodeScan(BarcodeScanner barcodeScanner, String barcode, boolean fromBTScan) {
            handleBarcodeScan(barcodeScanner, barcode, fromBTScan);
        }

        @Override
        public void onBarcodeScanCancelled() {
            NABLog.d(TAG, "onBarcodeScanCancelled");
            handleBarcodeScanCancelled();
        }

        @Override
        public void onError(@Nullable String error) {
            NABLog.d(TAG, "barcodeScannerListener onError $errorMessage");
            handleScanError(error);
        }
    };

    // Attached to decline overlays by addDeclineActionListener.
    private final SimpleOverlayDialogActionListener overlayActionListener = new SimpleOverlayDialogActionListener() {

        @Override
        public void onAction1Clicked() {
            OverlayDialogManager overlayDialogManager = getOverlayDialogManager();
            // The overlay type is read before dismissing so that the check refers to the overlay
            // whose button was pressed; the damaged-card overlay is the one case where the reader
            // is not restarted here.
            boolean isDamagedCard = overlayDialogManager.isOverlayDialogType(OverlayDialogType.DAMAGED_CARD);
            overlayDialogManager.dismissOverlayDialog();
            if (!isDamagedCard) {
                //reader is not restarted from the damaged card overlay
                mReaderFactory.startReader();
            }
            // isEmv is reset here, so the processing overlay will not show again for the finished
            // attempt; the decline-receipt prompt appears only when a declined receipt exists.
            if (CartActivity.this.isEmv) {
                CartActivity.this.isEmv = false;
                if (CartActivity.this.declinedReceipt != null) {
                    showPrintDeclineReceiptDialog(false);
                }
            }


        }
    };

    // While the damaged-card overlay is showing, the card is forced to swipe input with EMV off.
    // Payment opens only when the cart has at least one item and a total above zero; for example,
    // two items that sum to zero give the negative-total snackbar instead.
    private void processCard(final CreditCard card) {
        if (getOverlayDialogManager().isOverlayDialogType(OverlayDialogType.DAMAGED_CARD)) {
            card.setShouldUseEMV(false);
            card.setInputType(InputType.SWIPED);
        }
        if (CartApi.getTotalItemCount() > 0 && CartApi.getTotal().isGreaterThanZero()) {
            mCard = card;
            openPaymentActivity(card, mTransactionMode);
        } else {
            showSnackBarMessageLong(R.string.cart_total_negative_swipe_error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the camera capture result to the camera scanner, which delivers the barcode
        // through barcodeScannerListener; other request codes are left to the superclass.
        if (requestCode == Consts.RESULT_BARCODE_CAPTURE && barcodeScannerApi.getCameraBarcodeScanner() != null) {
            barcodeScannerApi.getCameraBarcodeScanner().handleOnActivityResult(requestCode, resultCode, data);
        }
    }


    @CallSuper
    @Override
    protected void onCreateActions() {
        super.onCreateActions();
        setContentView(R.layout.activity_cart);
        setInitialServiceFeeFlag(getSettingsApi().getServiceFeeEnabledPerCheckout());
        // Each extra is read only when present, so missing keys keep the field defaults.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(FROM_CHECKOUT)) {
                fromCheckout = getIntent().getExtras().getBoolean(FROM_CHECKOUT);
            }
            if (getIntent().getExtras().containsKey("isTicketActive")) {
                mIsTicketActive = getIntent().getBooleanExtra("isTicketActive", false);
            }
            if (getIntent().getExtras().containsKey("activeReceipt")) {
                setActiveTicketReceipt(getIntent().getParcelableExtra("activeReceipt"));
            }
        }
        mCard = getIntent().getParcelableExtra("creditCard");

        toolbar = findViewById(R.id.toolbar);
        setUpToolbarAndMenu();

        // The bundle carries the card, sale mode, active receipt and ticket flag to CartFragment,
        // and it is set as the fragment's arguments before the fragment is placed in the
        // container.
        Bundle bundle = new Bundle();
        bundle.putParcelable("creditCard", mCard);
        bundle.putSerializable("saleMode", mTransactionMode);
        bundle.putParcelable("activeReceipt", getActiveTicketReceipt());
        bundle.putBoolean("isTicketActive", mIsTicketActive);
        cartFragment = CartFragment.newInstance(fromCheckout, mIsTicketActive, getActiveTicketReceipt());

        cartFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, cartFragment);
        fragmentTransaction.commit();
    }

    @CallSuper
    @SuppressWarnings({"SuspiciousMethodCalls"})
    @Override
    public void onDestroy() {
        // Detaches the listener and releases the scanner before the superclass teardown.
        if (mReaderFactory != null) {
            mReaderFactory.removeReaderListener(getReaderListener());
        }
        barcodeScannerApi.disconnectAndReleaseScanner();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        final boolean keyEventHandled;
        // On one terminal model the camera key starts the scan; on two others F8 does. Either scan
        // runs on the IO dispatcher, and the key counts as handled, so the superclass never sees
        // it.
        if (deviceUtil.isPaxE600MTerminal() && keyCode == KeyEvent.KEYCODE_CAMERA) {
            keyEventHandled = true;
            JavaCoroutineHelper.launch(ApplicationScope.INSTANCE, coroutineDispatchers.getIo(), this::scanQ10BarcodeFromButton);
        } else if (deviceUtil.isPaxA920ProTerminal() || deviceUtil.isPaxA77Terminal()) {
            if (keyCode == KeyEvent.KEYCODE_F8) {
                keyEventHandled = true;
                JavaCoroutineHelper.launch(ApplicationScope.INSTANCE, coroutineDispatchers.getIo(), this::scanCameraBarcodeFromButton);
            } else {
                keyEventHandled = super.onKeyUp(keyCode, event);
            }
        } else {
            keyEventHandled = super.onKeyUp(keyCode, event);
        }
        return keyEventHandled;
    }

    @Override
    public void onPause() {
        // Skipped when opened from checkout or while the tab drop-down is in use; a running EMV or
        // NFC transaction detaches the listener but keeps the reader running.
        if (!fromCheckout && !getIsTabActive()) {//don't deactivate if tab drop down in use
            if (getReaderListener() != null) {
                mReaderFactory.removeReaderListener(getReaderListener());
            }
            if (!isEmvOrNfcTransaction()) {//don't interrupt NFC or EMV transactions
                mReaderFactory.stopReader();
            }
        }

        super.onPause();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause: the listener is set again and the reader started only under the same
        // conditions.
        if (!fromCheckout && !getIsTabActive()) {//don't activate if tab drop down in use
            mReaderFactory.setReaderListener(readerListener);
            mReaderFactory.startReader();
        }

        refreshReaderState();
        // The scanner is set up on every resume and released in onDestroy.
        barcodeScannerApi.initialize(true, CameraBarcodeCaptureActivity.class, barcodeScannerListener, null);
        barcodeScannerApi.connectBluetoothScanner();
        // Checked after setup, so an empty cart closes the screen right after resuming.
        if (CartApi.isCartEmpty()) {
            finish();
        }
    }

    @CallSuper
    @Override
    public void showDeclineViewRetail() {
        super.showDeclineViewRetail();
        addDeclineActionListener();
    }

    @CallSuper
    @Override
    public void showDeclineViewSimple() {
        super.showDeclineViewSimple();
        addDeclineActionListener();
    }

    @CallSuper
    @Override
    public void showDeclinedView() {
        super.showDeclinedView();
        addDeclineActionListener();
    }

    private void setDeclineActionListener(OverlayDialogFragment overlayDialogFragment) {
        overlayDialogFragment.setActionListener(overlayActionListener);
    }

    // Only a card with ICC data is stored and used to update the transaction from the offline
    // decline, using the cart total and a zero amount; paymentDeclinedOffline runs for every card,
    // including null.
    private void handleDeclinedCardOffline(final CreditCard card, final CardReadResult result) {
        if (card != null && card.getIccData() != null) {
            mDeclinedCard = card;
            updateTransactionFromOfflineDeclinedReceipt(CartApi.getTotal(), new Money(BigDecimal.ZERO), mDeclinedCard.getIccData());
        }
        paymentDeclinedOffline(result, card);
    }

    // Attaches overlayActionListener to the current overlay; each decline-view override calls this
    // after the base view is shown, so the dialog already exists.
    protected void addDeclineActionListener() {
        getOverlayDialogManager().updateDialog(this::setDeclineActionListener);
    }

    @Override
    public void showDialog() {
        OverlayDialogManager overlayDialogManager = getOverlayDialogManager();
        // A decline overlay that is showing is not replaced by the processing overlay.
        if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.DECLINED)) {
            runOnUiThread(() -> showProcessingOverlay(overlayDialogManager));
        }
    }

    // Every scan path ends here, and the only handling is the membership check.
    public void handleBarcodeScan(BarcodeScanner barcodeScanner, String barcode, boolean fromBTScan) {
        checkBarcodeForMembership(barcode);
    }
}
