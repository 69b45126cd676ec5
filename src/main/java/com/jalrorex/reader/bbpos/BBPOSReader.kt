package com.jalrorex.reader.bbpos

import com.bbpos.bbdevice.BBDeviceController
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.model.PinRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ProducerScope

private class DebugLogEnabler : suspend CoroutineScope.() -> Unit {
	override suspend fun invoke(coroutineScope: CoroutineScope) {
		BBDeviceController.setDebugLogEnabled(true)
	}
}

private class ReaderResultsReceiver(
	private val reader: BBPOSReader
) : suspend CoroutineScope.() -> IReader.EncryptionResults {

	override suspend fun invoke(coroutineScope: CoroutineScope): IReader.EncryptionResults {
		val linBuff = reader.readerResultsChannel.receive()
		return linBuff
	}
}

// Drops any stale PIN block, starts PIN entry and forwards the outcome to the producer.
private class PinBlockWaiter(
	private val reader: BBPOSReader,
	private val q: PinRequest,
	private val scope: ProducerScope<IReader.PinBlockResults>
) : suspend CoroutineScope.() -> Unit {

	override suspend fun invoke(coroutineScope: CoroutineScope) {
		// Discards a result left from an earlier entry so the receive below waits for this one.
		reader.pinBlockChannel.tryReceive()
		reader.startPinEntry(q)

		// Suspends until a PIN block result arrives on the channel.
		val iret = reader.pinBlockChannel.receive()
		val card = q.card
		// Without a card there is nothing to store the block on, so the result is NO_PIN.
		if (card == null) {
			scope.trySend(IReader.PinBlockResults.Fail(null, PinEntryResult.NO_PIN))
		} else {
			val pinBlockResult = if ( iret.pinEntryResult == PinEntryResult.ENTERED) {
				card.pinKey = iret.ksn
				card.encryptedPinBlock = iret.ebp
				card.setIsAskedForPin(true)
				IReader.PinBlockResults.Success(card)
			} else {
				IReader.PinBlockResults.Fail(q.card, iret.pinEntryResult)
			}
			scope.trySend(pinBlockResult)
		}
		// Closes the producer after exactly one result is sent.
		scope.close()
	}
}

private class ReaderStartDelay(
	private val reader: BBPOSReader
) : suspend CoroutineScope.() -> Unit {

	override suspend fun invoke(coroutineScope: CoroutineScope) {
		// Waits one second before starting the reader.
		delay(1000L)
		reader.startReader()
	}
}
