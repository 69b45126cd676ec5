/*
 * Connects a card reader to LiveData observers for EBT card and PIN entry. Construction registers
 * readerListener with the factory. Callers then call requestCard, and requestPin once a PIN is
 * asked for. Each reader callback that produces a result becomes a CardResults posted to one
 * LiveData. transactionAmount is read back by the reader through the listener.
 */
package com.jalrorex.reader.ebt

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.model.PinRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EbtCardReader(
    private val readerFactory: UniversalReaderFactory,
    private val scope: CoroutineScope,
) : EbtUtil{

    /**
     * Callbacks post with postValue, so they may come from any thread, and only the latest value
     * before the main thread runs is delivered.
     */
    private val resultData = MutableLiveData<CardResults>()
    override fun cardResultLiveData(): LiveData<CardResults> = resultData

    /**
     * Returned to the reader when it asks for the amount; empty until a caller sets it.
     */
    var transactionAmount: String = ""

    fun requestCard(){
        readerFactory.startReader(true)
    }

    /**
     * Launched in the supplied scope, so this work ends if that scope is cancelled.
     */
    fun requestPin( pinRequest: PinRequest ) {
        scope.launch {
            readerFactory.startPinEntry(pinRequest)
        }
    }

    fun stopReader(){
        readerFactory.stopReader()
    }


    val readerListener = object : IReaderListener{

        // The log tag comes from the EbtUtil interface name, not this class.
        val TAG = EbtUtil::class.simpleName
        override fun getTransactionAmountForReader(): String {
            return transactionAmount
        }

        override fun onCardRead(resultCode: CardReadResult, card: CreditCard?) {
            NABLog.d(TAG, "onCardRead $resultCode")
            // A null card becomes ErrorRead with the result code and no throwable.
            card?.let { resultData.postValue(CardResults.CardRead(it)) }?: run {
                resultData.postValue(CardResults.ErrorRead(resultCode, null))
            }
        }

        override fun onNoDeviceDetected() {
            NABLog.d(TAG, "onNoDeviceDetected")
        }

        override fun onPinKeyEntered(pinAsterisk: String) {
            NABLog.d(TAG, "onPinKeyEntered: $pinAsterisk")
            resultData.postValue(CardResults.PinEntered(pinAsterisk))
        }

        override fun onReaderInfoReturned(firstValue: String?, secondValue: String?, details: Map<String, String>?) {
            NABLog.d(TAG, "onReaderInfoReturned: $firstValue $secondValue")
        }

        override fun onReaderStatusChanged(readerStatus: ReaderStatus?) {
            NABLog.d(TAG, "onReaderStatusChanged $readerStatus")
        }

        override fun onRequestPinEntry() {
            NABLog.d(TAG, "onRequestPinEntry")
            resultData.postValue(CardResults.PinRequest(""))
        }

        override fun onRequestSelectApplication(list: MutableList<String>?) {
            NABLog.d(TAG, "onRequestSelectApplication $list")
        }

        override fun onReturnPinEntryResult(
            pinEntryResult: PinEntryResult?,
            pinEntryFields: Map<String, String>?
        ) {
            NABLog.d(TAG, "onReturnPinEntryResult $pinEntryResult")
            // Only ENTERED with both epb and ksn keys yields PinRead; ENTERED with null fields
            // posts nothing, and a null result posts nothing either.
            if( pinEntryResult == PinEntryResult.ENTERED ){
                pinEntryFields?.let {
                    if( it.containsKey("epb") && it.containsKey("ksn") ){
                        resultData.postValue(CardResults.PinRead(
                            it["epb"]?: "",
                            it["ksn"]?: ""))
                    }
                    else{
                        resultData.postValue(CardResults.PinError(pinEntryResult))
                    }

                }
            } else {
                pinEntryResult?.let{
                    resultData.postValue(CardResults.PinError(pinEntryResult))
                }
            }

        }

        override fun onReversalData() {
            NABLog.d(TAG, "onReversalData")
        }

    }

    /**
     * This runs after readerListener is set, because properties and init blocks run in declaration
     * order; placed earlier, it would pass null.
     */
    init {
        readerFactory.setReaderListener(readerListener)
    }

}
