/*
 * Gives CoreDbHelper ORMLite access to Printer rows, limited to the merchant and user currently
 * logged in through the Koin LoginApi.
 */
package com.jalrorex.util

import com.j256.ormlite.dao.CloseableWrappedIterable
import com.j256.ormlite.dao.Dao
import com.jalrorex.api.LoginApi
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.Printer
import org.koin.java.KoinJavaComponent

//region Printers
fun CoreDbHelper.getPrinterDao(): Dao<Printer, Long> {
    return this.getDao(Printer::class.java)
}

fun CoreDbHelper.getPrinterIterable(): CloseableWrappedIterable<Printer> {
    val loginApi : LoginApi = KoinJavaComponent.get(LoginApi::class.java)

    // Both current merchant and current user are force-unwrapped, so calling this with no login
    // throws. The caller must close the returned iterable.
    return this.getPrinterDao()
            .getWrappedIterable(this.getPrinterDao().queryBuilder()
                    .where().eq("_merchant_reference_id", loginApi.currentMerchant!!.pk)
                    .and().eq("_user_reference_id", loginApi.currentUser!!.pk)
                    .prepare()
            )
}

//endregion Printers
