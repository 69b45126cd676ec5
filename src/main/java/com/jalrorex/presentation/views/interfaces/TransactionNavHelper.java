/*
 * Navigation after a transaction. afterTransactionSuccess is a Kotlin suspend function seen from
 * Java: its Continuation receives the resulting Intent, and the Object it returns is either that
 * Intent or the coroutine suspension marker. navigateHome returns an Intent directly.
 */
package com.jalrorex.presentation.views.interfaces;

import android.content.Intent;

import com.jalrorex.data.giftcard.TransactionBundle;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TransactionNavHelper {
    @Nullable
    Object afterTransactionSuccess(@NotNull TransactionBundle transactionBundle, @NotNull Continuation<? super Intent> continuation);

    @NotNull
    Intent navigateHome();
}
