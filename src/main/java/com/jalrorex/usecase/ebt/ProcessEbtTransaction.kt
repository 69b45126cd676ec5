/*
 * Runs an EBT sale through the credit card sale path and maps the outcome to
 * EbtTransactionResponse. The internet check comes first, so an offline call returns NoInternet
 * without touching the card or the service. Online, the card is flagged as debit and tagged with
 * the connected reader's serial number before the sale. A null response, an approved response, any
 * other response code and a thrown Exception each map to their own subtype.
 */
package com.jalrorex.usecase.ebt

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.ebt.Balance
import com.jalrorex.reader.core.UniversalReaderFactory

class ProcessEbtTransaction(private val generalApi: GeneralApi, private val connectivityVerifier: ConnectivityVerifier) : SuspendUseCase<PaymentRequest, ProcessEbtTransaction.EbtTransactionResponse> {
    override suspend fun run(params: PaymentRequest): EbtTransactionResponse {
        return when(connectivityVerifier.isConnectedToInternet()){
            true -> try{
                // When creditCard is null, both setters are skipped and the sale is still sent.
                params.creditCard?.setIsDebit(true)
                // If no reader is connected, the serial number passed is null.
                params.creditCard?.setReaderSerialNumber(UniversalReaderFactory.reader?.serialNumber)
                when(val transaction = generalApi.saleService.processCreditCardSale(params)){
                    null -> EbtTransactionResponse.FailWithNoResponse
                    else -> when(transaction.getResponseCode()){
                        TransactionResponse.ResponseCode.Approved -> EbtTransactionResponse.Success(transaction)
                        else -> EbtTransactionResponse.FailWithResponse(transaction)
                    }
                }
            } catch(e: Exception){
                EbtTransactionResponse.Fail(e)
            }
            false -> EbtTransactionResponse.NoInternet
        }
    }

    sealed class EbtTransactionResponse{
        /**
         * balance defaults to null and run never sets it, so a Success built here carries only the
         * transaction.
         */
        data class Success(val transaction: TransactionResponse?, val balance: Balance? = null): EbtTransactionResponse()
        data class Fail(val throwable: Throwable): EbtTransactionResponse()
        object NoInternet: EbtTransactionResponse()
        object FailWithNoResponse: EbtTransactionResponse()
        data class FailWithResponse(val transaction: TransactionResponse): EbtTransactionResponse()
    }
}
