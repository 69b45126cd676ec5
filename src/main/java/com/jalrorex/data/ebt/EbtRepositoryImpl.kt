/*
 * Fetches an EBT card balance. Card and transaction details are mapped into a BalanceRequest and
 * sent with the token through EbtService, and the BalanceResponse is turned into a domain Balance.
 * Failures anywhere along that path come back as Try.Fail instead of being thrown.
 */
package com.jalrorex.data.ebt

import com.jalrorex.domain.common.SimpleCreditCard
import com.jalrorex.domain.ebt.Balance
import com.jalrorex.domain.ebt.CardData
import com.jalrorex.domain.ebt.EbtRepository
import com.jalrorex.domain.ebt.TransactionData
import com.jalrorex.domain.ext.toMoney
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.util.Try

/** Default timestamp value, sent in place of an expiration date. */
private const val DEFAULT_TIMESTAMP = "2017-01-01T00:00:00UTC"

class EbtRepositoryImpl(
    private val ebtService: EbtService,
) : EbtRepository {

    /**
     * Each balance string goes through toMoney. The card summary comes from the caller's CardData
     * rather than from the response, and its network is always EBT.
     */
    private fun toBalance(
        response: BalanceResponse,
        data: CardData
    ) = Balance(
        availableBalance = response.availableBalance.toMoney(),
        foodBalance = response.foodBalance.toMoney(),
        cashBalance = response.cashBalance.toMoney(),
        card =
        SimpleCreditCard(
            name = data.name,
            lastFour = data.lastFour,
            cardNetwork = CreditCardNetwork.EBT,
            inputType = data.inputType
        )
    )

    /**
     * A missing swipe data or card number is sent as an empty string, and the expiration date is
     * always DEFAULT_TIMESTAMP.
     */
    private fun toCardInfo(data: CardData) = BalanceRequest.CardInfo(
        input_type = data.inputType.name,
        epb = data.encryptedPinBlock,
        magnetic_stripe_data = data.magneticSwipeData ?: "",
        pin_key = data.pinKey,
        card_number = data.number ?: "",
        expiration_date = DEFAULT_TIMESTAMP
    )

    /**
     * amount and is_external_notification are not passed, so they take the constructor defaults.
     */
    private fun toTransactionInfo(data: TransactionData) = BalanceRequest.TransactionInfo(
        device = data.readerBrand,
        app_name = data.appName,
        app_version = data.appVersion,
        transmission_type = data.transmissionType,
        transaction_source = data.appSource,
        swiper_serial_number = data.swiperSerial
    )


    /**
     * Any Throwable from mapping, the service call or toMoney becomes Try.Fail, so callers check
     * the result instead of catching.
     */
    override suspend fun getBalance(
        token: String,
        cardData: CardData,
        data: TransactionData
    ): Try<Balance> = try {
        val cardInfo = toCardInfo(cardData)
        val transactionInfo = toTransactionInfo(data)
        val req = BalanceRequest(
            credit_card = cardInfo,
            transaction_data = transactionInfo
        )
        val res = ebtService.getBalance(
            token = token,
            balanceRequest = req
        )
        Try.Success(toBalance(res, cardData))
    } catch (e: Throwable) {
        Try.Fail(e)
    }


}
