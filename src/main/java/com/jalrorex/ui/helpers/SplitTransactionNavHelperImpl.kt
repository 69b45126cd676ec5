/*
 * Completes a split-tender transaction by always returning an Intent to the split-tender screen.
 * The transaction bundle's receipt is attached under the "receipt" extra, and the common base
 * class supplies the context.
 */
package com.jalrorex.ui.helpers

import android.content.Context
import android.content.Intent

import com.jalrorex.api.GeneralApi
import com.jalrorex.data.giftcard.TransactionBundle
import com.jalrorex.ui.sale.split.SplitTenderActivity

class SplitTransactionNavHelperImpl(
    context: Context,
    generalApi: GeneralApi
) : CommonTransactionNavHelper(context, generalApi) {

    override suspend fun afterTransactionSuccess(transactionBundle: TransactionBundle): Intent {
        return Intent(context, SplitTenderActivity::class.java)
            .putExtra("receipt", transactionBundle.receipt)
    }
}
