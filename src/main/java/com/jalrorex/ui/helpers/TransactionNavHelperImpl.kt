/*
 * Builds the Intent shown after a successful transaction. afterTransactionSuccess loads user
 * settings on the IO dispatcher, then sends a partial authorization to tip-sign or split tender,
 * or asks getNextActivity to weigh pre-auth, on-screen signature, tip prompting and the
 * receipt-options default. Home destinations get a cleared task and an emptied cart. Every other
 * destination receives the transaction details through BaseReaderActivity.prepareIntentStatic.
 */
package com.jalrorex.ui.helpers

import android.content.Context
import android.content.Intent

import androidx.annotation.VisibleForTesting

import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.giftcard.TransactionBundle
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.settings.SettingsRepository
import com.jalrorex.domain.settings.UserSettings
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.factory.TipSignActivityFactory
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.ui.navigation.HomeActivity
import com.jalrorex.ui.sale.SignatureActivity
import com.jalrorex.ui.sale.TipActivity
import com.jalrorex.ui.sale.split.SplitTenderActivity
import com.jalrorex.ui.secondscreen.sale.SecondScreenSignatureActivity
import com.jalrorex.ui.terminal.sale.TerminalHomeActivity

import kotlinx.coroutines.withContext

class TransactionNavHelperImpl(
    context: Context,
    generalApi: GeneralApi,
    private val settingsRepository: SettingsRepository,
    private val dispatchers: CoroutineDispatchers,
    private val receiptOptionsNavHelper: ReceiptOptionsNavHelper,
    private val readerFactory: UniversalReaderFactory,
) : CommonTransactionNavHelper(context, generalApi) {

    override suspend fun afterTransactionSuccess(transactionBundle: TransactionBundle): Intent {
        // Settings are read off the main thread. A failed read is logged and becomes null, which
        // later counts as no tipping and no receipt-options default.
        val settings = withContext(dispatchers.io) {
            settingsRepository.getUserSettings()
        }.getOrNull()
            .also { if (it == null) NABLog.e("Get User Settings failed", null, true) }
        val cardTransaction = (transactionBundle.transaction as? ReceiptCreditCardTransaction)
        // Only a credit card transaction can be a partial authorization, so any other transaction
        // type, or a null one, gives false.
        val isPartialAuthorization = cardTransaction?.isPartialAuthorization() == true
        // A partial authorization bypasses getNextActivity, so the pre-auth, tip and receipt rules
        // never apply to it.
        val activityToNavigate = if (isPartialAuthorization) {
            if (generalApi.isSignatureOnScreenRequired) {
                TipSignActivityFactory.getTipSignActivityByTheme("", true)
            } else {
                SplitTenderActivity::class.java
            }
        } else {
            // Non-card transactions pass a null tip amount, which getNextActivity treats the same
            // as a zero tip.
            getNextActivity(
                settings,
                transactionBundle.paymentMode,
                transactionBundle.transactionMode,
                (transactionBundle.transaction as? ReceiptCreditCardTransaction)?.tipAmount,
                transactionBundle.tipPrompted
            )
        }
        val intent = Intent(context, activityToNavigate)
        // The home screens end the sale, so the back stack and cart are cleared and no transaction
        // extras are attached.
        if (intent.component?.className == HomeActivity::class.java.name ||
            intent.component?.className == TerminalHomeActivity::class.java.name
        ) {
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
            CartApi.clearCart()
            return intent
        }

        // The split-tender flag is set when the receipt is already split or this was a partial
        // authorization.
        BaseReaderActivity.prepareIntentStatic(
            transactionBundle.extras,
            transactionBundle.authorizedAmount,
            transactionBundle.creditCard,
            transactionBundle.paymentMode,
            transactionBundle.recordNumber,
            isPartialAuthorization,
            transactionBundle.receipt.isSplitTender() || isPartialAuthorization,
            transactionBundle.tabActive,
            transactionBundle.receipt,
            transactionBundle.transaction,
            transactionBundle.transactionId,
            transactionBundle.transactionMode,
            transactionBundle.transactionUniqueId,
            intent
        )
        return intent
    }

    @VisibleForTesting
    fun getNextActivity(
        settings: UserSettings?,
        payMode: PayMode,
        transactionMode: TransactionMode,
        tipAmount: Money?,
        tipPrompted: Boolean,
        isPartialAuthorization: Boolean = false
    ): Class<*> {
        // Example: a credit sale with tips enabled, tipPrompted false and a zero tip gives true. A
        // tip of 5, or tipPrompted true, gives false.
        val isTipNeeded =
            !tipPrompted && shouldPromptTip(settings, payMode, transactionMode) && (tipAmount == null || tipAmount.isEqualToZero())
        val withLocalSignature = generalApi.businessSignatureOnScreenRequired(false)

        return when {
            // Branches are tried in order, so pre-auth goes to receipt options even when a
            // signature or tip would otherwise be due.
            transactionMode == TransactionMode.PREAUTH -> {
                receiptOptionsNavHelper.receiptOptionsActivityByTheme()
            }

            // Only credit payments get a signature screen, and a needed tip is folded into it
            // rather than shown separately.
            payMode == PayMode.CREDIT && withLocalSignature -> {
                signatureActivityFor(isTipNeeded)
            }

            isTipNeeded -> {
                tipActivityFor(payMode)
            }

            // Null settings fail this check, so a failed settings read falls through to a home
            // screen.
            settings?.receiptOptionsDefault == true -> {
                receiptOptionsNavHelper.receiptOptionsActivityByTheme()
            }

            // Either home screen makes afterTransactionSuccess clear the task and the cart.
            generalApi.isRetailMode -> {
                HomeActivity::class.java
            }

            else -> {
                TerminalHomeActivity::class.java
            }
        }
    }

    @VisibleForTesting
    fun shouldPromptTip(
        settings: UserSettings?,
        payMode: PayMode,
        transactionMode: TransactionMode
    ): Boolean {
        // Cash, EBT, unknown payments and gift card loads never prompt for a tip. Otherwise a null
        // settings object or a tipEnabled other than true means no prompt.
        return when {
            (payMode == PayMode.CASH || payMode == PayMode.EBT || payMode == PayMode.UNKNOWN) -> false
            transactionMode == TransactionMode.GIFT_CARD_LOAD -> false
            settings != null -> settings.tipEnabled == true
            else -> false
        }
    }

    /**
     * A needed tip takes precedence over the second-screen signature activity.
     */
    private fun signatureActivityFor(showTip: Boolean): Class<*> = when {
        showTip -> {
            TipSignActivityFactory.getTipSignActivityByTheme(null, false)
        }

        readerFactory.isSecondScreenSupportedReader -> {
            SecondScreenSignatureActivity::class.java
        }

        else -> {
            SignatureActivity::class.java
        }
    }

    /**
     * Gift card payments use the plain TipActivity, and every other mode gets the theme-dependent
     * tip screen.
     */
    private fun tipActivityFor(mode: PayMode): Class<*> = when (mode) {

        PayMode.GIFTCARD -> {
            TipActivity::class.java
        }

        else -> {
            TipSignActivityFactory.getTipActivityByTheme()
        }
    }
}
