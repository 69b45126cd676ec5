/*
 * Looks up an EBT card balance. run splits the card's fields into CardData (input type, PIN block,
 * PIN key, name, last four, encrypted track, full PAN). It gathers terminal facts into
 * TransactionData: app name, version and source, network type read through the Context, reader
 * brand and KSN. It then asks the repository for the balance under the logged-in merchant's key,
 * and the repository's Try is returned unchanged.
 */
package com.jalrorex.usecase.ebt

import android.content.Context
import com.jalrorex.api.LoginApi
import com.jalrorex.api.Validator
import com.jalrorex.api.model.CreditCard
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.AppSourceProvider
import com.jalrorex.domain.common.Brand
import com.jalrorex.domain.ebt.Balance
import com.jalrorex.domain.ebt.CardData
import com.jalrorex.domain.ebt.EbtRepository
import com.jalrorex.domain.ebt.TransactionData
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.VersionUtil

class GetEbtBalance(private val repo: EbtRepository, private val loginApi: LoginApi, private val appSourceProvider: AppSourceProvider, private val context: Context) : SuspendUseCase<CreditCard, Try<Balance>> {
    override suspend fun run(params: CreditCard): Try<Balance> {
        val cardData = CardData(inputType = params.inputType,
                encryptedPinBlock = params.encryptedPinBlock,
                pinKey = params.pinKey,
                name = params.rawName,
                lastFour = params.lastFour,
                magneticSwipeData = params.encryptedTrack,
                number = params.fullPan)
        // The app name comes from a fixed Brand constant, not from the card or the source
        // provider.
        val terminalData = TransactionData(appName = Brand.PAYANYWHERE.toString(),
                appVersion = VersionUtil.getAppVersion(),
                appSource = appSourceProvider.getAppSource(),
                transmissionType = Validator.getConnectedNetworkType(context),
                readerBrand = params.readerBrand.toString(),
                swiperSerial = params.ksn)
        // The merchant key is read when run executes, so the request uses whichever merchant is
        // logged in at that moment.
        return repo.getBalance(loginApi.loggedInMerchantNabPk.toString(), cardData, terminalData)
    }
}
