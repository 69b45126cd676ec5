/*
 * Supplies an ITransactionServicePost by building a TransactionServicePost from the given
 * connection utility, activity and sale service, so callers depend only on the interface and the
 * concrete class is chosen here alone.
 */
package com.jalrorex.ui.transaction.factory

import com.jalrorex.api.ConnectionServiceUtil
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.paengine.core.PACoreActivity
import com.jalrorex.paengine.interfaces.ITransactionServicePost
import com.jalrorex.ui.sale.services.TransactionServicePost

object TransactionServicePostFactory {
    @JvmStatic
    fun getTransactionServicePost(
        connectionServiceUtil: ConnectionServiceUtil,
        activity: PACoreActivity,
        saleService: ISaleService
    ): ITransactionServicePost {
        return TransactionServicePost(connectionServiceUtil, activity, saleService)
    }
}
