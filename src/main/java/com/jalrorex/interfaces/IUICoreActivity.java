/*
 * Declares the UI services an activity offers to shared code: snackbars, processing dialogs that
 * can be updated or given a progress value, alert dialogs in overloads that differ in how title,
 * message and buttons are given and whether cancelability and click listeners are set, and
 * customer receipt prompts. It also re-declares common Context and Activity methods, so code
 * holding only this type can broadcast, start activities, read strings and post to the UI thread.
 * Only showToastMessageLong has a body, and it builds on getApplicationContext from this same
 * interface.
 */
package com.jalrorex.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

public interface IUICoreActivity {

  void showSnackBarMessageLong(int message);

  /** Shows the text resource in a long toast. */
  default void showToastMessageLong(int message) {
    // Uses the implementer's own getApplicationContext and passes message to Toast.makeText as a
    // string resource id, so message must name a valid string resource.
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }

  void showOrUpdateSnackBar(@NonNull String message);

  Snackbar showSnackBar(String message, int duration);

  void showSnackBarMessageLong(@Nullable String message);

  void showSnackBarMessageShort(int message);

  void showOrUpdateSnackBar(int message);

  Snackbar showSnackBar(int message, int duration);

  void showSnackBarMessageShort(String message);

  void showProcessingDialog(String message);

  void showProcessingDialog(int message);

  void showAlertDialog(@NonNull String message);

  void updateProcessingDialog(int message);

  void updateProcessingDialog(String message);

  void closeProgressDialog();

  void dismissProcessingDialog();

  void showAlertDialog(int message);

  void showAlertDialog(int message,
      @Nullable DialogInterface.OnClickListener positiveListener);

  void showAlertDialog(int title, int message,
      int positiveBtn,
      boolean cancelable,
      @Nullable DialogInterface.OnClickListener onPositiveBtnClick,
      @Nullable DialogInterface.OnClickListener onNegativeBtnClick);

  void showAlertDialog(int title, int message,
      @Nullable DialogInterface.OnClickListener onPositiveBtnClick);

  void showAlertDialog(int title, int message,
      int posBtn, int negBtn,
      boolean cancelable,
      @Nullable DialogInterface.OnClickListener onPositiveBtnClick,
      @Nullable DialogInterface.OnClickListener onNegativeBtnClick);

  void showAlertDialog(@Nullable String title, String message,
      String posBtnTitle,
      String negBtnTitle,
      boolean cancelable,
      @Nullable DialogInterface.OnClickListener onPositiveBtnClick,
      @Nullable DialogInterface.OnClickListener onNegativeBtnClick);

  void showAlertDialog(@Nullable String title, String message,
      @Nullable DialogInterface.OnClickListener onPositiveBtnClick);

  void promptForCustomerReceiptCopy();

  void skipOrPromptForCustomerCopy(Object object);

    /**
     * These signatures match Context and Activity methods, so an Activity subclass that implements
     * this interface satisfies them with what it inherits.
     */
    Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

    void sendBroadcast(Intent intent);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void unregisterReceiver(BroadcastReceiver receiver);

    Object getSystemService(String name);

    Context getBaseContext();

    Context getApplicationContext();

    String getString(int resId, Object... formatArgs);

    String getString(int resId);

    void finish();

    void runOnUiThread(Runnable action);

    /**
     * Activity declares no getContext(), so an implementing activity has to define this one
     * itself.
     */
    Context getContext();

    void updateProcessingDialogWithProgress(String message, int progress);
}
