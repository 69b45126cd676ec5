/*
 * Shows snackbars from string resource ids; the overload taking a duration returns the Snackbar,
 * possibly null.
 */
package com.jalrorex.interfaces;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

import org.jetbrains.annotations.Nullable;

public interface SnackBarPresenter  {

    @Nullable
    Snackbar showSnackBar(@StringRes int message, int duration);

    void showSnackBar(@StringRes int message);
}
