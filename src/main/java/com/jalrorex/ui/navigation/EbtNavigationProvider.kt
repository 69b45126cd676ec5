/*
 * Gives EbtSnapVM the navigation targets for EBT SNAP payments. One is an intent to the card
 * reader screen. The other is the follow-up screen once a transaction is approved. Settings choose
 * between the receipt options screen and a home screen. The approved transaction's fields are then
 * packed into the intent by prepareCommonIntent.
 */
package com.jalrorex.ui.navigation

import android.content.Context
import android.content.Intent
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.sale.TransactionRequest
import com.jalrorex.cardreader.CardReaderActivity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.factory.ReceiptOptionsActivityFactory
import com.jalrorex.presentation.util.prepareCommonIntent
import com.jalrorex.presentation.viewmodels.ebt.EbtSnapVM
import com.jalrorex.ui.terminal.sale.TerminalHomeActivity
import com.jalrorex.usecase.ebt.ProcessEbtTransaction

class EbtNavigationProvider(
    private val context: Context,
    private val generalApi: GeneralApi,
    private val settingsApi: SettingsApi
) : EbtSnapVM.NavigationProvider {

    /**
     * Each call wraps a new CardReaderActivity intent in a SingleEvent.
     */
    override fun bluetoothReaderScreen(): SingleEvent<Intent> {
        return SingleEvent(
            Intent(context, CardReaderActivity::class.java)
        )
    }

    override suspend fun onTransactionApproved(
        ebtRequest: TransactionRequest?,
        success: ProcessEbtTransaction.EbtTransactionResponse.Success,
        paymentCard: CreditCard,
        totalOrderAmount: Money
    ): Intent {
        // Example: if this is true, the target is the themed receipt options activity. If it is
        // false and the app is in retail mode, the target is HomeActivity. Otherwise it is
        // TerminalHomeActivity.
        val isReceiptOptionsEnable = settingsApi.isReceiptOptionsScreenDefault
        val activity = if (isReceiptOptionsEnable) {
            ReceiptOptionsActivityFactory.receiptOptionsActivityByTheme
        } else {
            // This setting is changed only on the home-screen path, where the per-checkout service
            // fee flag is copied from cashDiscountEnabled.
            settingsApi.serviceFeeEnabledPerCheckout = settingsApi.cashDiscountEnabled
            if (generalApi.isRetailMode) HomeActivity::class.java else TerminalHomeActivity::class.java
        }
        val intent = Intent(context, activity)

        // The pay mode is always EBT, the sale mode is always SALE, and the partial-auth,
        // split-tender and tab flags are always false. If success.transaction is null, the invoice
        // number, receipt, transaction id and unique id are all passed as null.
        return prepareCommonIntent(
            bundle = null,
            authorizedAmount = totalOrderAmount,
            // The card is only handed on when the receipt options screen is shown
            creditCard = if (isReceiptOptionsEnable) paymentCard else null,
            payMode = PayMode.EBT,
            invoiceNumber = success.transaction?.mRecordNumber,
            isPartialAuthTransaction = false,
            isSplitTenderTransaction = false,
            isTabActive = false,
            receipt = success.transaction?.transaction?.receipt,
            receiptTransaction = success.transaction?.transaction,
            transactionId = success.transaction?.mTransactionId,
            saleMode = TransactionMode.SALE,
            uniqueId = success.transaction?.transactionUniqueId,
            intent = intent,
        )
    }
}
