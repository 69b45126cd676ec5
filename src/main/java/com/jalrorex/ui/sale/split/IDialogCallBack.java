/*
 * Receives clicks on a dialog's positive and negative buttons.
 */
package com.jalrorex.ui.sale.split;

public interface IDialogCallBack {
    void onClickPositiveButton();
    void onClickNegativeButton();
}
