package com.jalrorex.data.ebt

import com.jalrorex.domain.common.SimpleCreditCard
import com.jalrorex.domain.ebt.Balance
import com.jalrorex.domain.ebt.CardData
import com.jalrorex.domain.ebt.EbtRepository
import com.jalrorex.domain.ebt.TransactionData
import com.jalrorex.domain.ext.toMoney
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.util.Try

/**
 * Maps domain card and transaction data to EBT balance requests and maps the results back.
 */
class EbtRepositoryImpl(
    private val ebtService: EbtService,
) : EbtRepository {

    /**
     * The returned card always reports the EBT network, whatever the input card data says.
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
            network = CreditCardNetwork.EBT,
            type = data.inputType
        )
    )

    /**
     * A missing swipe track or card number is sent as an empty string rather than omitted.
     */
    private fun toCardInfo(data: CardData) = BalanceRequest.CardInfo(
        inputType = data.inputType.name,
        epb = data.encryptedPinBlock,
        magneticStripeData = data.magneticSwipeData ?: "",
        pinKey = data.pinKey,
        cardNumber = data.number ?: "",
        timestamp = "2017-01-01T00:00:00UTC"
    )

    /**
     * amount and is_external_notification are left at their class defaults for balance inquiries.
     */
    private fun toTransactionInfo(data: TransactionData) = BalanceRequest.TransactionInfo(
        device = data.readerBrand,
        app_name = data.appName,
        app_version = data.appVersion,
        transmission_type = data.transmissionType,
        transaction_source = data.appSource,
        swiper_serial_number = data.swiperSerial
    )


    override suspend fun getBalance(
        token: String,
        cardData: CardData,
        data: TransactionData
    ): Try<Balance> = try {
        val cardInfo = toCardInfo(cardData)
        val transactionInfo = toTransactionInfo(data)
        val req = BalanceRequest(
            cardInfo = cardInfo,
            transactionInfo = transactionInfo
        )
        val res = ebtService.getBalance(
            authHeader = token,
            request = req
        )
        // The response's money strings are parsed here, so malformed amounts also end up in
        // Try.Fail.
        Try.Success(toBalance(res, cardData))
    } catch (e: Throwable) {
        Try.Fail(e)
    }


}
