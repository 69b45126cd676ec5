/*
 * Declares UI helpers tied to an optional Fragment: snackbars, a processing dialog, and alert
 * dialogs in overloads ranging from a bare message up to one with a neutral button, an icon,
 * button colours and two cancel flags. Click listeners are nullable in every overload that takes
 * them.
 */
package com.jalrorex.interfaces;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IUICoreFragmentHelper {
  void showSnackBarMessage(int message);

  void showSnackBarMessage(@NotNull String message);

  /**
   * May return null, so callers check the Snackbar before adjusting it.
   */
  @Nullable
  Snackbar showSnackBar(int message, int duration);

  /**
   * Nullable, so callers handle the case with no Fragment before using it.
   */
  @Nullable
  Fragment getFragment();

  void showProcessingDialog(int message);

  void closeProgressDialog();

  void showAlertDialog(int title, int message);

  void showAlertDialog(@NotNull String title,@NotNull String message);

  void showAlertDialog(int title, int message, int positiveButton, int negativeButton, boolean cancelableOnTouchOutside, @Nullable DialogInterface.OnClickListener positiveButtonClickListener, @Nullable DialogInterface.OnClickListener negativeButtonClickListener);

  /**
   * The only overload with a neutral button, an icon and button colours; cancelable and
   * cancelableOnTouchOutside are separate flags here.
   */
  void showAlertDialog(int title, int message, int positiveButton, int negativeButton, int neutralButton, @Nullable DialogInterface.OnClickListener positiveButtonClickListener, @Nullable DialogInterface.OnClickListener negativeButtonClickListener, int icon, boolean cancelable, int positiveButtonColor, int negativeButtonColor, boolean cancelableOnTouchOutside);

  void showAlertDialog(@Nullable String title, @NotNull String message, @NotNull String positiveButton, @Nullable String negativeButton, boolean cancelableOnTouchOutside, @Nullable DialogInterface.OnClickListener positiveButtonClickListener, @Nullable DialogInterface.OnClickListener negativeButtonClickListener);

  void showAlertDialog(int title, int message, @Nullable DialogInterface.OnClickListener positiveButtonClickListener);

  void showAlertDialog(@Nullable String title, @Nullable String message, @Nullable DialogInterface.OnClickListener positiveButtonClickListener);

  void showAlertDialog(int message);
}
