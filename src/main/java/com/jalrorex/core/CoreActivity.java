/*
 * Base activity that gives its subclasses shared navigation to the home and transaction-list
 * screens, an app-update prompt and camera-start handling. The dialog creator, device utility and
 * lock handler are resolved from Koin when each instance is built. The update receiver is
 * registered in onResume and unregistered in onPause, so update prompts reach only a resumed
 * activity. Each home-screen variant builds an Intent with its own flags and goes through
 * startHomeActivity, which resets tickets and the service-fee setting before launching; the
 * list-screen variants likewise go through startTransactionListActivity or its siblings.
 */
package com.jalrorex.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.ticketstabs.TicketsAndTabsApi;
import com.jalrorex.appaction.model.AppAction;
import com.jalrorex.barcodescanner.OnBeforeCameraStartListener;
import com.jalrorex.core.broadcast.BroadcastExtension;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.core_ui.util.DialogCreator;
import com.jalrorex.domain.common.UserActions;
import com.jalrorex.domain.ext.StringExtKt;
import com.jalrorex.factory.HomeActivityFactory;
import com.jalrorex.interfaces.ICoreActivity;
import com.jalrorex.interfaces.ILockHandler;
import com.jalrorex.paengine.core.PACoreActivity;
import com.jalrorex.transactionstate.TransactionState;
import com.jalrorex.ui.transaction.listSummary.TransactionListActivity;
import com.jalrorex.ui.transaction.listSummary.TransactionListOfflineSummaryActivity;
import com.jalrorex.ui.transaction.listSummary.funding.TransactionListInstantFundingActivity;
import com.jalrorex.util.DeviceUtil;
import com.jalrorex.util.DialogCreatorExtentionsKt;

import java.util.ArrayList;

import kotlin.Unit;

import org.koin.java.KoinJavaComponent;

public abstract class CoreActivity extends PACoreActivity implements ICoreActivity, OnBeforeCameraStartListener {

    /**
     * onCreate registers this as a lifecycle observer, and the update receiver shows its dialog
     * through it.
     */
    public DialogCreator mDialogCreator = (DialogCreator) KoinJavaComponent.get(DialogCreator.class);
    public DeviceUtil deviceUtil = (DeviceUtil) KoinJavaComponent.get(DeviceUtil.class);
    protected ILockHandler lockHandler = KoinJavaComponent.get(ILockHandler.class);
    public static final String TAG = "CoreActivity";

    /**
     * Static, so a value set by one activity is seen by every other; this class only sets it, to
     * true, in onBeforeStartCamera.
     */
    public static boolean mPreventSyncNextTime = false;

    /**
     * One receiver per activity instance, so the register in onResume and the unregister in
     * onPause act on the same object.
     */
    private final UpdateAppReceiver updateAppReceiver = new UpdateAppReceiver();

    /**
     * Shows the app-update dialog when the UPDATE_APP broadcast carries a non-empty
     * newUpdateVersion extra.
     */
    class UpdateAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NABLog.d(TAG, "UpdateAppReceiver: onReceive: ");
            // Ignores the broadcast once the activity is finishing or destroyed, or when the
            // intent is null or lacks newUpdateVersion; those cases only log.
            if (!isFinishing() && !isDestroyed() && intent != null && intent.hasExtra("newUpdateVersion")) {
                var newVersion = intent.getStringExtra("newUpdateVersion");

                // An extra that is present but null or empty returns quietly, without reaching the
                // log in the else branch.
                if (StringExtKt.isNullOrEmptyValue(newVersion)) return;

                // forceUpdateMessage is optional; when absent getStringExtra yields null and that
                // null is passed on to the update action.
                var forceMessage = intent.getStringExtra("forceUpdateMessage");
                NABLog.d(TAG, "UpdateAppReceiver: Prompting for dialog for version: " + newVersion);

                var updateAction = new AppAction.AppUpdateAction(newVersion, -1, true, forceMessage);
                DialogCreatorExtentionsKt.showUpdateAppDialog(mDialogCreator, CoreActivity.this, updateAction, null);
            } else {
                NABLog.d(TAG, "UpdateAppReceiver: required params are not available");
            }
        }

    }

    @Override
    public void closeProperly() {
        // Clears the cart first, then returns to the home screen with CLEAR_TOP.
        clearCart();
        startHomeActivityClearTop();
    }

    @Override
    public void startHomeActivity(Intent intent) {
        // A null intent is replaced with an empty one; CLEAR_TOP is then added to any flags set by
        // callers.
        if (intent == null) intent = new Intent();
        // On every home launch, whichever variant called, active tickets are reset to an empty
        // list and the per-checkout service-fee flag is re-seeded from the cash-discount setting.
        TicketsAndTabsApi api = KoinJavaComponent.get(TicketsAndTabsApi.class);
        api.setActiveTickets(new ArrayList<>());
        SettingsApi settingsApi = getSettingsApi();
        settingsApi.setServiceFeeEnabledPerCheckout(settingsApi.getCashDiscountEnabled());

        // The target class is chosen from the business theme, so callers never name the home
        // activity directly.
        intent.setClass(this, HomeActivityFactory.getHomeActivityForBusinessTheme());
        // addFlags keeps any flags already set, so CLEAR_TASK from the ClearTask variants is
        // kept here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void startHomeActivityClearTopAndTask() {
        Intent intent = new Intent();
        // NEW_TASK with CLEAR_TASK starts the home screen as the root of a fresh task;
        // startHomeActivity then ORs CLEAR_TOP in again, which changes nothing here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startHomeActivity(intent);
    }

    @Override
    public void startHomeActivityClearTask() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startHomeActivity(intent);
    }

    @Override
    public void startHomeActivityFresh(Intent intent) {
        // Unlike startHomeActivity alone, this also clears the cart and unlinks the customer and
        // its loyalty discount before launching.
        clearCart();
        TransactionState tState = KoinJavaComponent.get(TransactionState.class);
        tState.setLinkedCustomer(null);
        tState.setLinkedCustomerLoyaltyDiscountApplied(false);
        startHomeActivity(intent);
    }

    @Override
    public void startHomeActivityClearTop() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startHomeActivity(intent);
    }

    @Override
    public void startTransactionListActivityClearTop() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startTransactionListActivity(intent);
    }

    @Override
    public void startTransactionListActivityClearTop(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        // setFlags replaces any flags the caller put on the intent, unlike startHomeActivity's
        // addFlags; for example a caller's NEW_TASK is dropped here and only CLEAR_TOP remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startTransactionListActivity(intent);
    }

    @Override
    public void startTransactionListActivity(int defaultPagePosition) {
        // Example: position 2 puts currentPagePosition=2; the Intent overload then sets the same
        // class again and keeps the extra.
        Intent intent = new Intent(this, TransactionListActivity.class);
        intent.putExtra("currentPagePosition", defaultPagePosition);
        startTransactionListActivity(intent);
    }

    @Override
    public void startTransactionListActivity(Intent intent) {
        // No flags are added here, so whatever flags the caller set pass through unchanged.
        if (intent == null) intent = new Intent();


        intent.setClass(this, TransactionListActivity.class);
        startActivity(intent);

    }

    @Override
    public void startTransactionListInstantFundingActivity(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(this, TransactionListInstantFundingActivity.class);
        startActivity(intent);
    }

    @Override
    public void startTransactionListActivityOfflineSummaryClearTop() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startTransactionListOfflineSummaryActivity(intent);
    }

    @Override
    public void startTransactionListOfflineSummaryActivity(Intent intent) {
        if (intent == null) intent = new Intent();
        intent.setClass(this, TransactionListOfflineSummaryActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBeforeStartCamera() {
        // Only on smart terminals does starting the camera ask the lock handler to skip the next
        // lock and raise the shared sync flag; on other devices nothing changes.
        if (deviceUtil.isSmartTerminal()) {
            lockHandler.preventLockNextTime();
            mPreventSyncNextTime = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the dialog creator follow this activity's lifecycle events.
        getLifecycle().addObserver(mDialogCreator);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The error handler only returns Unit, so any error reported by the unregister attempt is
        // dropped and onPause carries on.
        BroadcastExtension.attemptUnregisterReceiver(this, updateAppReceiver, e -> Unit.INSTANCE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so only a resumed activity receives UPDATE_APP
        // broadcasts.
        BroadcastExtension.registerSafeReceiver(this, updateAppReceiver, new IntentFilter("com.jalrorex.ui.UPDATE_APP"));
    }

    @Override
    public void setActionIdentifierByState(boolean state, UserActions isTrueId, UserActions isFalseId) {
        // Exactly one action is appended per call: isTrueId when state is true, otherwise
        // isFalseId.
        if (state) {
            this.appendMappedUserAction(isTrueId);
        } else {
            this.appendMappedUserAction(isFalseId);
        }
    }
}
