/*
 * Callback that receives a non-null MerchantAccount when one is selected.
 */
package com.jalrorex.ui.interfaces;

import com.jalrorex.api.model.MerchantAccount;

import org.jetbrains.annotations.NotNull;

public interface OnMerchantSelectedListener {
    void onMerchantSelected(@NotNull MerchantAccount merchant);
}
