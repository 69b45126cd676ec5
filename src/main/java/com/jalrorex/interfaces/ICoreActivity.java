/*
 * Declares what an activity offers for navigation: starting the home screen and the transaction
 * list screens in several variants, some taking a result Intent or a list position, plus recording
 * UserActions values, clearing the cart and closing.
 */
package com.jalrorex.interfaces;

import android.content.Intent;

import com.jalrorex.domain.common.UserActions;

public interface ICoreActivity {

  void startHomeActivityFresh(Intent resultIntent);

  void startHomeActivityClearTop();

  void startHomeActivityClearTopAndTask();

  void startHomeActivity(Intent resultIntent);

  void startHomeActivityClearTask();

  void startTransactionListActivity(int position);

  void startTransactionListActivity(Intent resultIntent);

  void startTransactionListActivityClearTop();

  void startTransactionListActivityClearTop(Intent resultIntent);

  void startTransactionListInstantFundingActivity(Intent resultIntent);

  void startTransactionListOfflineSummaryActivity(Intent resultIntent);

  void startTransactionListActivityOfflineSummaryClearTop();

  void setActionIdentifierByState(
      boolean flag, UserActions compleateOnState, UserActions compleateOnLeavingState);

  void appendMappedUserAction(UserActions userAction);

  void closeProperly();

  void clearCart();
}
